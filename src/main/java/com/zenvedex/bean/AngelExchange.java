/*
 * Serializable record with an int id, long add_time and duration, and an int status; the units of
 * the longs and the meaning of status codes are not fixed here, and unset numeric fields read as
 * 0.
 */
package com.zenvedex.bean;

import java.io.Serializable;

// 天使兑换记录
public class AngelExchange implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private long add_time;
	private long duration;
	private int status;

	public AngelExchange() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public long getAdd_time() {
		return add_time;
	}

	public void setAdd_time(long add_time) {
		this.add_time = add_time;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
