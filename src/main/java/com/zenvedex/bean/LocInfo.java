/*
 * Holds a location result as public fields, with strings for coordinates and address parts and a
 * long time, plus a toString for logging.
 */
package com.zenvedex.bean;

import java.io.Serializable;

public class LocInfo implements Serializable {
	public String lon;		//经度
	public String lat;		//纬度
	public String addr;		//地址名称如五道口
	
	public String city;
	public String province;
	public String district;
	public String describe;	//位置描述
	public String poi;
	public String streetnumber;
	public String street;
	public long time;
	public String citycode;	//城市编号 010
	
	@Override
	public String toString(){
		// province, district and citycode are left out of this string, and any null field prints
		// as "null".
		return " LocInfo: "+
				" lon="+lon+
				" lat="+lat+
				" addr="+addr+
				" city="+city+
				" describe="+describe+
				" poi="+poi+
				" streetnumber="+streetnumber+
				" street="+street+
				" time="+time;
	}
}
