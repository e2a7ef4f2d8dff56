/*
 * Holds one driver location record as private serializable fields with matching getters and
 * setters and no other logic.
 */
package com.zenvedex.bean;

import java.io.Serializable;

public class DriverLocation implements Serializable{


	/**
	 * The fixed serialVersionUID lets serialized instances be read back after recompiling, as long
	 * as field changes stay compatible. Changing the value makes previously serialized objects
	 * fail to deserialize.
	 */
	private static final long serialVersionUID = -3893192309833659078L;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getDriver_id() {
		return driver_id;
	}
	public void setDriver_id(int driver_id) {
		this.driver_id = driver_id;
	}
	public double getLoc_x() {
		return loc_x;
	}
	public void setLoc_x(double loc_x) {
		this.loc_x = loc_x;
	}
	public double getLoc_y() {
		return loc_y;
	}
	public void setLoc_y(double loc_y) {
		this.loc_y = loc_y;
	}
	public int getTime_point() {
		return time_point;
	}
	public void setTime_point(int time_point) {
		this.time_point = time_point;
	}
	public int getOrder_id() {
		return order_id;
	}
	public void setOrder_id(int order_id) {
		this.order_id = order_id;
	}
	public double getDis() {
		return dis;
	}
	public void setDis(double dis) {
		this.dis = dis;
	}
	public long getPhone_time() {
		return phone_time;
	}
	public void setPhone_time(long phone_time) {
		this.phone_time = phone_time;
	}
	public double getPay_fee() {
		return pay_fee;
	}
	public void setPay_fee(double pay_fee) {
		this.pay_fee = pay_fee;
	}
	public int getDriver_time() {
		return driver_time;
	}
	public void setDriver_time(int driver_time) {
		this.driver_time = driver_time;
	}
	/**
	 * Numeric fields default to 0 or 0.0 until set. phone_time is the only long, while the other
	 * time-related fields are ints, so callers must not mix their ranges.
	 */
	private int id;
	private int driver_id;
	private double loc_x;
	private double loc_y;
	private int time_point;
	private int order_id;
	private double dis;
	private long phone_time;
	private double pay_fee;
	private int driver_time;

}
