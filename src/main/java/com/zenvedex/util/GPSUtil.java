/*
 * Filters a stream of location fixes into accepted and rejected points, and builds those points
 * from whichever location source passes its quality checks. getMyPoint picks one fix from a Baidu
 * result or from the last Android GPS or network fix. It returns a MyPoint with coordinates and
 * the source's own speed and time. checkData then stamps that point with the wall clock, derives
 * distance, speed and acceleration against the last accepted point, and runs the speed and
 * acceleration checks. All callers share the static state: validList, allList and mInvalidCount, a
 * running failure tally that wipes everything through clear() once it reaches 5.
 */
package com.zenvedex.util;

import android.location.Location;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.List;

public class GPSUtil {
	public static final String TAG = "GPSUtil";

	 /**
     * 最大的坏点
     */
    static int  maxDistance = 0;
    /**
     * 最小非坏点
     */
    static int minDistance = 10;
    /**
     * 最大的坏速度
     */
    static int maxSpeed = 50;
    /**
     * 最小的坏速度
     */
    static int minSpeed = 1;
    /**
     * Upper bound, in metres per second squared, on the derived acceleration that
     * checkBacceleration compares against.
     */
    static int maxAcceleration = 10;
    
    private static int locationNetWorkRadius = 300;
    /**
     * Accuracy cap in metres. The two network branches of getMyPoint divide it by 1.35 and 1.5,
     * giving about 80 m and 72 m.
     */
    private static int locationGPSRadius = 108;
    
    /**
     * Accepted points in arrival order. Its last entry is the reference that checkData measures
     * each new point against, so emptying it makes the next point count as a first point.
     */
    static List<MyPoint> validList ;
    /**
     * Every point that checkData has tested against a predecessor, whether accepted or rejected.
     * The first point of a run goes only into validList.
     */
    static List<MyPoint> allList ;
    /**
     * Running tally of failed checks. Passing checks lower it, failing ones raise it, an accepted
     * point resets it to 0, and reaching 5 triggers clear(). checkData returns true while it is 0
     * or below.
     */
    static int mInvalidCount = 0;
	
	  public static void addDataToallList(MyPoint map) {
		  allList.add(map);
	  }
	  public static void addDataTovalidList(MyPoint map) {
		  validList.add(map);
	  }
	  public static void clearallList() {
		  if(allList != null){
			  allList.clear();
		  }
	  }
	  public static void clearvalidList() {
		  if(validList != null){
			  validList.clear();
		  }
	  }
      /**
       * Resets the whole filter, so the next checkData call starts a fresh run and takes its point
       * as a first point.
       */
      public static void clear() {
    	  mInvalidCount = 0;
    	  clearvalidList();
    	  clearallList();
      }
      static {
    	  // The lists are created when the class loads, so the add methods and checkData can use
    	  // them before any clear call.
    	  allList = new ArrayList<MyPoint>();
    	  validList = new ArrayList<MyPoint>();
    	  
      }
     
	 /**
	  * 判断是否坏点
	  */
	 public static boolean checkData(MyPoint point) {
		 // The wall-clock time overwrites any time already on the point. Speed and acceleration
		 // below use this time, not gpstime, so two calls in the same millisecond give speed 0.
		 point.setTime(System.currentTimeMillis());
		 double distance = 0;
	     double speed = 0;
	     double acceleration = 0;
         // With no accepted point there is nothing to compare against. The point is stored with
         // zero metrics and accepted without any check, and it is not added to allList.
         if (validList == null || validList.size() < 1) {
               // 第一个点直接作为有效点
              validList = new ArrayList<MyPoint>();
              point.setAcceleration(acceleration);
		      point.setDistance(distance);
		      point.setSpeed(speed);
              validList.add(point);
              return true;
         }else{
        	 // 与上一个有效点比较
        	 MyPoint lastPoint = validList.get(validList.size() - 1);
        	 // Distance in metres is measured from the last accepted point, not the last checked
        	 // one, so rejected points never become the reference.
        	 distance = DistanceUtil.getDistance(new LatLng(lastPoint.getLat(), lastPoint.getLng()), new LatLng(point.getLat(), point.getLng()));
        	
        	 if(point.getTime() == lastPoint.getTime()){
        		 speed = 0;
                 acceleration = 0;
             }else{
            	 // The millisecond difference is taken in seconds. For example, 12 900 ms
            	 // and 13 100 ms give 0.2 s, so speed is distance / 0.2 in metres per second.
            	 speed = distance / ((point.getTime() - lastPoint.getTime()) / 1000.0);
            	 // Compared with the last accepted point's speed over the same span.
            	 acceleration =   (speed - lastPoint.speed)  / ((point.getTime() - lastPoint.getTime()) / 1000.0);
             }
        	 
        	 point.setAcceleration(acceleration);
		     point.setDistance(distance);
		     point.setSpeed(speed);
               
        	 double gpsacceleration = 0;
             //根据GPS数据
        	 if(point.getGpstime() == lastPoint.getGpstime()){
        		 gpsacceleration = 0;
             }else{
            	 // Both source times are cut to whole seconds before subtracting. For example,
            	 // gpstime 12 900 and 15 100 ms give 15 - 12 = 3 s, so a gpsspeed change from 4 to
            	 // 10 yields 2.
            	 gpsacceleration =   (point.getGpsspeed() - lastPoint.getGpsspeed())  / (point.getGpstime() / 1000 - lastPoint.getGpstime() / 1000);
             }
        	 
        	 
        	 point.setGpsacceleration(gpsacceleration);
        	 boolean isCheck = false;
        	 // The three checks run in order: too fast, too slow, then too much acceleration. The
        	 // loop stops at the first failure, so later checks neither run nor touch the counter.
        	 for(int i = 0 ; i < 3 ;i++){
		    	switch (i) {
				case 0:
					// A pass lowers the counter by one and a failure raises it by one.
					isCheck = checkBspeed(point);
					
					if(isCheck){
						mInvalidCount --;
					}else{
						mInvalidCount ++;
					}
					break;
				case 1:
		    	    // Here a failure leaves the counter unchanged; only a pass lowers it.
		    	    isCheck = checkSspeed(point);
		    	    if(isCheck){
						mInvalidCount --;
					}
					break;
				case 2:
		    	    isCheck = checkBacceleration(point);
		    	    if(isCheck){
						mInvalidCount --;
					}else{
						mInvalidCount ++;
					}
					break;

				default:
					break;
				}
	        	if(!isCheck){
	        		break;
	        	}
        	 }
        	 // A rejected point records the current counter in its valid field and stays out of
        	 // validList. Example: with the counter at 2, a speed of 60 m/s fails the first check,
        	 // the counter becomes 3, the point stores valid 3, and checkData returns false.
        	 if(!isCheck){
 		    	point.setValid(mInvalidCount);
 		     }else{
 		    	// Whatever the earlier decrements left, an accepted point ends with the counter at
 		    	// 0. It stores 0 as its valid value and becomes the new reference in validList.
 		    	mInvalidCount --;
 		    	mInvalidCount --;
 		    	mInvalidCount = 0;
 		    	if(mInvalidCount > 0){
 		    	}else{
 		    		mInvalidCount = 0;
 		    	}
 		    	
 		    	point.setValid(mInvalidCount);
 		    	
 		    	validList.add(point);
 		    }
 		    // Accepted and rejected points alike are appended to allList.
 		    allList.add(point);
     		if(validList.size() > 0){
     			
     		}
     		
     		// Five or more net failures discard both lists and the counter, so the next fix
     		// restarts the run as a first point. Example: with the counter at 4, one more too-fast
     		// point brings it to 5, the lists are cleared, and false is returned.
     		if(mInvalidCount >= 5){
     			clear();
     		}
     		return mInvalidCount <= 0;
         }
	 }
    
	
	
	   
	
	 
	  /**
	   * Holds one fix. getMyPoint sets lat and lng plus the source speed and time. checkData fills
	   * in distance, speed, acceleration, wall-clock time and a snapshot of the counter.
	   */
	  public static class MyPoint{
		    double lat = 0;
		    double lng = 0;
	    	double acceleration = 0;
		    double speed = 0;
		    long time = 0;
		    
		    double gpsacceleration = 0;
		    double gpsspeed = 0;
		    long gpstime = 0;
		    
		    double distance = 0;
		    boolean isvalid = true;
		    /**
		     * Copy of mInvalidCount taken when checkData judged this point; it is 0 for accepted
		     * points.
		     */
		    int valid = 0;
		    
			public int getValid() {
				return valid;
			}
			public void setValid(int valid) {
				this.valid = valid;
			}
			public double getLat() {
				return lat;
			}
			public void setLat(double lat) {
				this.lat = lat;
			}
			public double getLng() {
				return lng;
			}
			public void setLng(double lng) {
				this.lng = lng;
			}
			public double getAcceleration() {
				return acceleration;
			}
			public void setAcceleration(double acceleration) {
				this.acceleration = acceleration;
			}
			public double getSpeed() {
				return speed;
			}
			public void setSpeed(double speed) {
				this.speed = speed;
			}
			public long getTime() {
				return time;
			}
			public void setTime(long time) {
				this.time = time;
			}
			public double getGpsacceleration() {
				return gpsacceleration;
			}
			public void setGpsacceleration(double gpsacceleration) {
				this.gpsacceleration = gpsacceleration;
			}
			public double getGpsspeed() {
				return gpsspeed;
			}
			public void setGpsspeed(double gpsspeed) {
				this.gpsspeed = gpsspeed;
			}
			
			public long getGpstime() {
				return gpstime;
			}
			public void setGpstime(long gpstime) {
				this.gpstime = gpstime;
			}
			public double getDistance() {
				return distance;
			}
			public void setDistance(double distance) {
				this.distance = distance;
			}
			public boolean isIsvalid() {
				return isvalid;
			}
			public void setIsvalid(boolean isvalid) {
				this.isvalid = isvalid;
			}
			
		    
		}
	
	  /**
	     * 速度大于最大速度为坏点
	     */
	    public static boolean checkBspeed(MyPoint point) {
	        boolean flag = true;
	        // A speed above maxSpeed (50 m/s) fails. Before returning false, the point's fields
	        // and the current counter are sent as a debug record through CrashHandler.
	        if (point.speed > maxSpeed) {
	        	CrashHandler.uncaughtException2Task("debug", "checkBspeed", "代驾订单经纬度和上一记录速度大于50米/秒   speed  " + point.getLat() + " " + point.getLng()
	        				+ " " + point.getSpeed() + " " + point.getDistance() + " " + point.getAcceleration() + " " + point.getValid() + " " + mInvalidCount + " " + point.getTime() + " " ,"" ,"" ,"" ,"");
	             flag = false;
	        }
	        return flag;
	    }
	    /**
	     * 速度不大于最小速度为坏点
	     */
	    public static boolean checkSspeed(MyPoint point) {

	        boolean flag = true;
	        // A speed at or below 1 m/s fails. This includes speed 0, which checkData gives to a
	        // point stamped in the same millisecond as its reference.
	        if (point.speed <= minSpeed) {
	        	CrashHandler.uncaughtException2Task("debug", "checkSspeed", "代驾订单经纬度和上一记录速度小于1米/秒    speed  " + point.getLat() + " " + point.getLng()
        				+ " " + point.getSpeed() + " " + point.getDistance() + " " + point.getAcceleration() + " " + point.getValid() + " " + mInvalidCount + " " + point.getTime() + " " ,"" ,"" ,"" ,"");
	             flag = false;
	        }
	        return flag;
	    }
	    /**
	     * 加速度大于最大加速度为坏点
	     */
	    public static boolean checkBacceleration(MyPoint point) {

	        boolean flag = true;
	        // Only a rise in speed faster than 10 is rejected. Slowing down by any amount gives a
	        // negative value and passes.
	        if (point.acceleration > maxAcceleration) {
	        	CrashHandler.uncaughtException2Task("debug", "checkBacceleration", "代驾订单经纬度和上一记录加速度大于10米/秒    speed  " + point.getLat() + " " + point.getLng()
        				+ " " + point.getSpeed() + " " + point.getDistance() + " " + point.getAcceleration() + " " + point.getValid() + " " + mInvalidCount + " " + point.getTime() + " " ,"" ,"" ,"" ,"");
	            flag = false;
	        }
	        return flag;
	    }
	
	

	 /**
	  * Tries sources in this priority order: a Baidu result of loc type 61, the last Android GPS
	  * fix, a Baidu result of loc type 161, then the last Android network fix. Each later branch
	  * runs only while no coordinate has been taken yet. If none passes, lat, lng, speed and time
	  * stay 0. mLocationManager is dereferenced whenever the first branch is not taken.
	  */
	 public static MyPoint getMyPoint(BDLocation location, MyLocationManager mLocationManager) {
         
        double gpsspeed = 0.0;
		long gpstime = 0L;
		double lat = 0.0;
		double lng = 0.0;

		LatLng ll = null;
		String msg = "";
		// 优先使用百度GPS定位结果，其次android GPS，再次百度网络定位，最后android网络定位
		if (location != null  && location.getLatitude() != 0.0 && location.getLatitude() != Double.MIN_VALUE && !(location.getRadius() > locationGPSRadius) && !(location.getSpeed() >= 180.0F) && location.getLocType() == 61) {
			ll = new LatLng(location.getLatitude(), location.getLongitude());
			gpsspeed = location.getSpeed();
			// The Baidu time from StringUtil.getTimeSeconds is multiplied by 1000 to match the
			// millisecond getTime values used by the Android branches.
			gpstime = StringUtil.getTimeSeconds(location.getTime()) * 1000L;
			lat = ll.latitude ;
			lng = ll.longitude ;
			msg = "使用百度GPS数据 " ;
			msg += "GPSUtil location.getLocType=" + location.getLocType() +" location.getNetworkLocationType="
					+ location.getNetworkLocationType() + " location.getGpsAccuracyStatus()=" +  location.getGpsAccuracyStatus()
					+ " location.getRadius()=" + location.getRadius() + "location.getSpeed()=" + location.getSpeed()
					+ " location.getAddrStr()=" + location.getAddrStr()+ " location.getProvince()=" + location.getProvince()
					+ " location.getCity()=" + location.getCity() + " location.getDistrict()=" + location.getDistrict()
					+ " location.getStreet()=" + location.getStreet() + " location.getStreetNumber()=" + location.getStreetNumber()
					+ " location.getLongitude()=" + location.getLongitude() + " location.getLatitude()=" + location.getLatitude()
					+ " location.getTime()=" + location.getTime() + " location.getSatelliteNumber()=" + location.getSatelliteNumber() ;
		}
		if(ll == null){
			android.location.Location gpsLocation = mLocationManager.getLastGPSLocation();
			// The Android fix needs accuracy under 108 m and a timestamp strictly within 10 whole
			// seconds of now. For example, at now = 1 000 s, fix times from 991 to 1 009 s pass.
			if(gpsLocation != null  && gpsLocation.getAccuracy() < locationGPSRadius
					&& gpsLocation.getTime() / 1000 > System.currentTimeMillis() / 1000 -10
					&& gpsLocation.getTime() / 1000 < System.currentTimeMillis() / 1000 +10){
				
				// Android coordinates are converted from GPS into the Baidu map coordinate system,
				// so every branch yields a point in the frame that DistanceUtil measures in.
				CoordinateConverter converter =  new CoordinateConverter();
				LatLng sourceLatLng =  new LatLng(gpsLocation.getLatitude(),gpsLocation.getLongitude());
				converter.from(CoordinateConverter.CoordType.GPS);
				converter.coord(sourceLatLng);
				ll =  converter.convert();
				gpsspeed = gpsLocation.getSpeed();
				gpstime = gpsLocation.getTime();
				lat = ll.latitude;
				lng = ll.longitude;
				msg = "百度gps数据弃用 使用android gps数据 ";
				msg += " LatLng.latitude= " + ll.latitude + " LatLng.longitude= " + ll.longitude
						+ " gpsLocation.getLatitude()= " + gpsLocation.getLatitude()
						+ " gpsLocation.getLongitude()= " + gpsLocation.getLongitude()
						+ " gpsLocation.getTime()/1000= " + gpsLocation.getTime() / 1000
						+ " System.currentTimeMillis()/1000 = " + System.currentTimeMillis() / 1000
						+ " gpsLocation != null   " + (gpsLocation != null)
						+ " gpsLocation.getTime()/1000 > System.currentTimeMillis()/1000-10 " + (gpsLocation.getTime() / 1000 > System.currentTimeMillis() / 1000 -10)
						+ " gpsLocation.getTime()/1000 < System.currentTimeMillis()/1000+10 " + (gpsLocation.getTime() / 1000 < System.currentTimeMillis() / 1000 +10) ;
			}else if (gpsLocation != null){
				msg = "百度gps数据弃用 android gps弃用 ";
				msg += "GPSUtil gpsLocation != null  " + (gpsLocation != null)
						+ " gpsLocation.getTime()/1000 > System.currentTimeMillis()/1000-10 " + (gpsLocation.getTime() / 1000 > System.currentTimeMillis() / 1000 -10)
						+ " gpsLocation.getTime()/1000 < System.currentTimeMillis()/1000+10 " + (gpsLocation.getTime() / 1000 < System.currentTimeMillis() / 1000 +10)
						+ " gpsLocation.getLatitude()= " + gpsLocation.getLatitude() 
						+ " gpsLocation.getLongitude()= " + gpsLocation.getLongitude() 
						+ " gpsLocation.getTime()/1000= " + gpsLocation.getTime() / 1000 
						+ " System.currentTimeMillis()/1000 = " + System.currentTimeMillis() / 1000;
			} else{
				msg = "百度gps数据弃用 android gps弃用 ";
				msg += "GPSUtil gpsLocation != null  " + (gpsLocation != null);
			}
		}
		// A loc type 161 Baidu result gets a tighter radius cap, 108 / 1.35, which is about 80 m.
		if(ll == null && location != null  && location.getLatitude() != 0.0 && location.getLatitude() != Double.MIN_VALUE && !(location.getRadius() > locationGPSRadius / 1.35) && !(location.getSpeed() >= 180.0F) && location.getLocType() == 161){
			ll = new LatLng(location.getLatitude(), location.getLongitude());
			gpsspeed = location.getSpeed();
			gpstime = StringUtil.getTimeSeconds(location.getTime()) * 1000L;
			lat = ll.latitude ;
			lng = ll.longitude ;
			msg = "使用百度 network数据 ";
			msg += "GPSUtil location.getLocType=" + location.getLocType() +" location.getNetworkLocationType="
					+ location.getNetworkLocationType() + " location.getGpsAccuracyStatus()=" +  location.getGpsAccuracyStatus()
					+ " location.getRadius()=" + location.getRadius() + "location.getSpeed()=" + location.getSpeed()
					+ " location.getAddrStr()=" + location.getAddrStr()+ " location.getProvince()=" + location.getProvince()
					+ " location.getCity()=" + location.getCity() + " location.getDistrict()=" + location.getDistrict()
					+ " location.getStreet()=" + location.getStreet() + " location.getStreetNumber()=" + location.getStreetNumber()
					+ " location.getLongitude()=" + location.getLongitude() + " location.getLatitude()=" + location.getLatitude()
					+ " location.getTime()=" + location.getTime() + " location.getSatelliteNumber()=" + location.getSatelliteNumber() ;
		}
		if(ll == null){
			Location gpsLocation = mLocationManager.getLastNetWorkLocation();
			// The Android network fix also needs a speed strictly between 1 and 180 and accuracy
			// under 108 / 1.5 = 72 m, within the same 10 second window.
			if(gpsLocation != null  && gpsLocation.getSpeed() > 1 && gpsLocation.getSpeed() < 180 && gpsLocation.getAccuracy() < locationGPSRadius / 1.5
					&& gpsLocation.getTime() / 1000 > System.currentTimeMillis() / 1000 -10
					&& gpsLocation.getTime() / 1000 < System.currentTimeMillis() / 1000 +10){
				
				CoordinateConverter converter =  new CoordinateConverter();
				LatLng sourceLatLng =  new LatLng(gpsLocation.getLatitude(),gpsLocation.getLongitude());
				converter.from(CoordinateConverter.CoordType.GPS);
				converter.coord(sourceLatLng);
				ll =  converter.convert();
				gpsspeed = gpsLocation.getSpeed();
				gpstime = gpsLocation.getTime();
				lat = ll.latitude;
				lng = ll.longitude;
				msg = "百度network数据弃用  android network数据 ";
				msg += " LatLng.latitude= " + ll.latitude + " LatLng.longitude= " + ll.longitude
						+ " gpsLocation.getLatitude()= " + gpsLocation.getLatitude()
						+ " gpsLocation.getLongitude()= " + gpsLocation.getLongitude()
						+ " gpsLocation.getTime()/1000= " + gpsLocation.getTime() / 1000
						+ " System.currentTimeMillis()/1000 = " + System.currentTimeMillis() / 1000
						+ " gpsLocation != null   " + (gpsLocation != null)
						+ " gpsLocation.getTime()/1000 > System.currentTimeMillis()/1000-10 " + (gpsLocation.getTime() / 1000 > System.currentTimeMillis() / 1000 -10)
						+ " gpsLocation.getTime()/1000 < System.currentTimeMillis()/1000+10 " + (gpsLocation.getTime() / 1000 < System.currentTimeMillis() / 1000 +10)
						+ " gpsLocation.getProvider()=" + gpsLocation.getProvider()
						+ " gpsLocation.getAccuracy()=" + gpsLocation.getAccuracy()
						+ " gpsLocation.getAltitude()=" + gpsLocation.getAltitude()
						+ " gpsLocation.getBearing()=" + gpsLocation.getBearing()
						+ " gpsLocation.getSpeed()=" + gpsLocation.getSpeed()
						+ " gpsLocation.getExtras()=" + gpsLocation.getExtras();
			}else if (gpsLocation != null){
				msg = "百度network数据弃用 android network弃用 ";
				msg += "GPSUtil gpsLocation != null  " + (gpsLocation != null)
						+ " gpsLocation.getTime()/1000 > System.currentTimeMillis()/1000-10 " + (gpsLocation.getTime() / 1000 > System.currentTimeMillis() / 1000 -10)
						+ " gpsLocation.getTime()/1000 < System.currentTimeMillis()/1000+10 " + (gpsLocation.getTime() / 1000 < System.currentTimeMillis() / 1000 +10)
						+ " gpsLocation.getLatitude()= " + gpsLocation.getLatitude() 
						+ " gpsLocation.getLongitude()= " + gpsLocation.getLongitude() 
						+ " gpsLocation.getTime()/1000= " + gpsLocation.getTime() / 1000 
						+ " System.currentTimeMillis()/1000 = " + System.currentTimeMillis() / 1000
						+ " gpsLocation.getProvider()=" + gpsLocation.getProvider()
						+ " gpsLocation.getAccuracy()=" + gpsLocation.getAccuracy()
						+ " gpsLocation.getAltitude()=" + gpsLocation.getAltitude()
						+ " gpsLocation.getBearing()=" + gpsLocation.getBearing()
						+ " gpsLocation.getSpeed()=" + gpsLocation.getSpeed()
						+ " gpsLocation.getExtras()=" + gpsLocation.getExtras();
			} else{
				msg = "百度network数据弃用 android network弃用 ";
				msg += "GPSUtil gpsLocation != null  " + (gpsLocation != null);
			}
		}
		String method = "getLocationLL";
		// The message from whichever branch last set it is sent once as a debug record, including
		// when no source was accepted.
		CrashHandler.uncaughtException2Task("debug",method, msg ,"" ,"" ,"" ,"");
		// Only coordinates, source speed and source time are filled in here; checkData supplies
		// the rest.
		MyPoint mMyPoint = new MyPoint();
		mMyPoint.setGpsspeed(gpsspeed);
		mMyPoint.setGpstime(gpstime);
		mMyPoint.setLat(lat);
		mMyPoint.setLng(lng);
		
		return mMyPoint;
	}
	    

}
