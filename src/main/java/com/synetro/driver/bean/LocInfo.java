/*
 * Serializable holder of a point's coordinates as strings, with address, city and a time value.
 */
package com.synetro.driver.bean;

import java.io.Serializable;

public class LocInfo implements Serializable {
	public String lon; // 经度
	public String lat; // 纬度
	public long time;
	public String addr;
	public String city;
	
	
}
