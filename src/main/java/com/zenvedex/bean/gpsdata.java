package com.zenvedex.bean;

/**
 * Public mutable fields with no accessors; a new instance holds zeros and a null GpsTime.
 */
public class gpsdata {
	public int InfoType;//信息类型
	public double High;//高程
	public double Speed;//速度
	public double Direct;//方向
	public int Latitude;//纬度
	public int Longitude;//经度
	public String GpsTime;//GPS时间
	public gpsdata()
	{	
	}
}
