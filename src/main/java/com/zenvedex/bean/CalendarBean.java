/*
 * Pairs a day number with a Date for one cell; nothing ties day to the Date's own day of month.
 */
package com.zenvedex.bean;

import java.util.Date;

// 日历中的一格
public class CalendarBean {
	private int day;
	private Date date;

	public CalendarBean() {
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}
}
