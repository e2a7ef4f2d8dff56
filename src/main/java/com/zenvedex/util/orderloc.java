/*
 * A plain data holder for one track point of an order. It has an empty constructor, one that sets
 * every field, and a getter and setter for each field.
 */
package com.zenvedex.util;

// 订单轨迹点，表 ORDERLOC 的实体（见 orderlocDao）
public class orderloc {
	/**
	 * Every field is boxed, so any getter may return null, and unboxing such a value throws a
	 * NullPointerException.
	 */
	private Long id;
	private String servicetype;
	private String driver_id;
	private String order_id;
	private Double loc_x;
	private Double loc_y;
	/**
	 * driver_time is an Integer while phone_time is a Long, so values stored in driver_time must
	 * fit in an int.
	 */
	private Integer driver_time;
	private Long phone_time;
	private Integer count;
	private String something1;
	private String something2;

	public orderloc() {
	}

	/**
	 * The arguments follow field order and several share a type. Swapping loc_x and loc_y, or the
	 * two id strings, still compiles and goes unnoticed.
	 */
	public orderloc(Long id, String servicetype, String driver_id, String order_id, Double loc_x, Double loc_y, Integer driver_time, Long phone_time, Integer count, String something1, String something2) {
		this.id = id;
		this.servicetype = servicetype;
		this.driver_id = driver_id;
		this.order_id = order_id;
		this.loc_x = loc_x;
		this.loc_y = loc_y;
		this.driver_time = driver_time;
		this.phone_time = phone_time;
		this.count = count;
		this.something1 = something1;
		this.something2 = something2;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getServicetype() {
		return servicetype;
	}

	public void setServicetype(String servicetype) {
		this.servicetype = servicetype;
	}

	public String getDriver_id() {
		return driver_id;
	}

	public void setDriver_id(String driver_id) {
		this.driver_id = driver_id;
	}

	public String getOrder_id() {
		return order_id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public Double getLoc_x() {
		return loc_x;
	}

	public void setLoc_x(Double loc_x) {
		this.loc_x = loc_x;
	}

	public Double getLoc_y() {
		return loc_y;
	}

	public void setLoc_y(Double loc_y) {
		this.loc_y = loc_y;
	}

	public Integer getDriver_time() {
		return driver_time;
	}

	public void setDriver_time(Integer driver_time) {
		this.driver_time = driver_time;
	}

	public Long getPhone_time() {
		return phone_time;
	}

	public void setPhone_time(Long phone_time) {
		this.phone_time = phone_time;
	}

	public Integer getCount() {
		return count;
	}

	public void setCount(Integer count) {
		this.count = count;
	}

	public String getSomething1() {
		return something1;
	}

	public void setSomething1(String something1) {
		this.something1 = something1;
	}

	public String getSomething2() {
		return something2;
	}

	public void setSomething2(String something2) {
		this.something2 = something2;
	}
}
