/*
 * Counts elapsed wall-clock time into hour, minute, second and tenth-of-second fields, plus a
 * millisecond remainder below one tenth. Each elapseTime call samples System.currentTimeMillis,
 * adds the gap since the previous sample and carries overflow upward; lapTime returns the span
 * since its previous call, and pause makes the next sample begin a fresh interval.
 */
package com.synetro.driver.activity;

//计时器
public class Timer {
	private long curTimeInMills = -1;
	private long lastTimeInMills = -1;

    // 为了准确性，我们在内部将计时器的值保存为millseconds
    // 但只显示十分之秒。
    private int millSecond;
    private int decSecond = 0;
    private int second;
    private int minute;
    private int hour;

    private long lastLapend;
   
    /**
     * curTimeInMills starts at -1, so the first elapseTime call adds nothing and counting starts
     * from it.
     */
    Timer(int h, int m, int s){
    	setHour(h);
    	setMinute(m);
    	setSecond(s);
    	setDecSecond(0);
    	lastLapend = 0;
    }
    
    public int[] elapseTime(){
        setTimeInMills();
        elaspeTime();
        int[] times = {getHour(), getMinute(), getSecond(), getDecSecond()};
        return times;
    }
    
    public long[] lapTime(){
        // 获取上一圈时间
        long curTime = getHour()* 3600*1000 + getMinute()*60*1000 + getSecond()*1000+getDecSecond()*100+millSecond;
        long ret = curTime - lastLapend;
        lastLapend = curTime;
        
        long[] lap = new long[4];
        lap[3] = ret % 1000 / 100;//十分之秒
        lap[0] = ret / 1000/3600;//小时
        lap[1] = ret / 1000%3600/60;//分钟
        lap[2] = ret/1000%60;//秒
        return lap;
    }
    
    public void pause(){
    	// Only the gap up to the next elapseTime call is dropped; that call restarts counting.
    	curTimeInMills = -1;
    }
    
    public void resume(){
        curTimeInMills = System.currentTimeMillis();
    }
    
    public void reset(){
        pause();
        init(0, 0, 0, 0);
        millSecond = 0;
        lastLapend = 0;
    }
    
    public String toString() {
    	return String.format("%02d:%02d:%02d.%d", getHour(), getMinute(), getSecond(), getDecSecond());
    }
    
    public void init(int hour, int minute, int second, int decSecond){
    	setHour(hour);
    	setMinute(minute);
    	setSecond(second);
    	setDecSecond(decSecond);
    }
    public int getHour() {
		return hour;
	}

	public void setHour(int hour) {
		this.hour = hour;
	}

	public int getMinute() {
		return minute;
	}

	public void setMinute(int minute) {
		this.minute = minute;
	}

	public int getSecond() {
		return second;
	}

	public void setSecond(int second) {
		this.second = second;
	}

	public int getDecSecond() {
		return decSecond;
	}

	public void setDecSecond(int decSecond) {
		this.decSecond = decSecond;
	}

	
    private void setTimeInMills(){
    	// pause()将curTimeInMills重置为-1，
    	// 不检测的话tick值会等于系统时间（大值）
        // 这就是为什么需要检测的原因
        if(curTimeInMills == -1){
            curTimeInMills = System.currentTimeMillis();
        }
        
        lastTimeInMills = curTimeInMills;
        curTimeInMills = System.currentTimeMillis(); // 获取System Time in
                                    // Milliseconds
    }
    
    private void elaspeTime(){
    	long tick = curTimeInMills - lastTimeInMills;
    	// Carry example: millSecond 250 adds 2 tenths and leaves 50; a higher field changes only
    	// when the one below reaches its limit.
    	millSecond += tick;  
        
        if(millSecond >=100){
            decSecond += millSecond/100;
            millSecond %= 100;
            
            if(decSecond >= 10){
                second += decSecond/10;
                decSecond %= 10;
                
                if(second >= 60){
                    minute += second/60;
                    second %= 60;

                    if(minute >= 60){
                        hour += minute/60;
                        minute %= 60;
                    }//if
                }//if
            }//if
        }//if
    }
    
    /**
     * Waits for one byte of input, then samples and prints about every 10 ms forever, starting
     * from 00:00:05.0.
     */
    public static void main(String[] args){
    	Timer t = new Timer(0, 0, 5);
		try {
			System.in.read();
			for(;;){
				t.elapseTime();
				System.out.println(t.toString());
				Thread.sleep(10);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
}
