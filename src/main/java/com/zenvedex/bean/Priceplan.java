/*
 * Mutable holder for one fare rule and the pricing scheme it belongs to, with a plain getter and
 * setter per field and no logic; nothing checks ranges or consistency, so zero, negative or
 * reversed values are kept exactly as set.
 */
package com.zenvedex.bean;

public class Priceplan {
	private int id;// 收费项id
	/**
	 * Start and end are plain ints with no unit or ordering enforced; an end earlier than the
	 * start is stored as given.
	 */
	private int starttime;// 开始时间
	private int endtime;// 结束时间
	private double startprice;// 费用基数
	private double startkm;// 起步公里数
	private double perprice;// 每公里加收
	/**
	 * Separate from id: id identifies this charge item, while this value links it to its pricing
	 * scheme.
	 */
	private int priceplanid;// 计价方案id
	private String priceplanname;// 计价方案名称
	private int waitetime;// 等待超时时间
	/**
	 * Unlike the other charges this is an int, so callers must round or truncate fractional
	 * amounts before setting it.
	 */
	private int waitprice;// 等待超时收费
	private double perkm;// 超里程里程数
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getStarttime() {
		return starttime;
	}
	public void setStarttime(int starttime) {
		this.starttime = starttime;
	}
	public int getEndtime() {
		return endtime;
	}
	public void setEndtime(int endtime) {
		this.endtime = endtime;
	}
	public double getStartprice() {
		return startprice;
	}
	public void setStartprice(double startprice) {
		this.startprice = startprice;
	}
	public double getStartkm() {
		return startkm;
	}
	public void setStartkm(double startkm) {
		this.startkm = startkm;
	}
	public double getPerprice() {
		return perprice;
	}
	public void setPerprice(double perprice) {
		this.perprice = perprice;
	}
	public int getPriceplanid() {
		return priceplanid;
	}
	public void setPriceplanid(int priceplanid) {
		this.priceplanid = priceplanid;
	}
	public String getPriceplanname() {
		return priceplanname;
	}
	public void setPriceplanname(String priceplanname) {
		this.priceplanname = priceplanname;
	}
	public int getWaitetime() {
		return waitetime;
	}
	public void setWaitetime(int waitetime) {
		this.waitetime = waitetime;
	}
	public int getWaitprice() {
		return waitprice;
	}
	public void setWaitprice(int waitprice) {
		this.waitprice = waitprice;
	}
	public double getPerkm() {
		return perkm;
	}
	public void setPerkm(double perkm) {
		this.perkm = perkm;
	}
	
}
