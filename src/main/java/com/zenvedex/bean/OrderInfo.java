/*
 * Serializable order snapshot whose fields are typed differently from OrderCenterBean: id, status,
 * order_from and the two flags are ints, the fee fields are doubles and the rest stay strings.
 * Only the no-argument constructor and the setters fill it, so numeric fields left unset read as 0
 * or 0.0.
 */
package com.zenvedex.bean;

import java.io.Serializable;

// 订单（结算页、未支付订单）
public class OrderInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * id is an int, so 0 means either never set or an actual id of 0.
	 */
	private int id;
	private String order_sn;
	/**
	 * status is an int here but a string in OrderCenterBean, so moving a value between the two
	 * needs Integer.parseInt or String.valueOf.
	 */
	private int status;
	private String servicetype;
	private int order_from;
	private String pay_type;
	private String subcribe_time;
	private String add_time;
	private String consignee;
	private String mobile;
	private String customer_id;
	private String driver_id;
	/**
	 * mileage and customer_late_time remain strings even though the amounts below them are
	 * numeric.
	 */
	private String mileage;
	private String customer_late_time;
	/**
	 * Amounts are doubles, so a sum such as pay_fee plus tip is a binary floating result, e.g. 0.1
	 * + 0.2 gives 0.30000000000000004.
	 */
	private double pay_fee;
	private double tip;
	private double taxifare;
	private double company_income;
	private double reward_fee;
	private double waiting_fee;
	/**
	 * iscommission and issettlement are int codes rather than booleans; an unset value reads as 0,
	 * the same as an explicit 0.
	 */
	private int iscommission;
	private int issettlement;

	public OrderInfo() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getOrder_sn() {
		return order_sn;
	}

	public void setOrder_sn(String order_sn) {
		this.order_sn = order_sn;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getServicetype() {
		return servicetype;
	}

	public void setServicetype(String servicetype) {
		this.servicetype = servicetype;
	}

	public int getOrder_from() {
		return order_from;
	}

	public void setOrder_from(int order_from) {
		this.order_from = order_from;
	}

	public String getPay_type() {
		return pay_type;
	}

	public void setPay_type(String pay_type) {
		this.pay_type = pay_type;
	}

	public String getSubcribe_time() {
		return subcribe_time;
	}

	public void setSubcribe_time(String subcribe_time) {
		this.subcribe_time = subcribe_time;
	}

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public String getConsignee() {
		return consignee;
	}

	public void setConsignee(String consignee) {
		this.consignee = consignee;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getCustomer_id() {
		return customer_id;
	}

	public void setCustomer_id(String customer_id) {
		this.customer_id = customer_id;
	}

	public String getDriver_id() {
		return driver_id;
	}

	public void setDriver_id(String driver_id) {
		this.driver_id = driver_id;
	}

	public String getMileage() {
		return mileage;
	}

	public void setMileage(String mileage) {
		this.mileage = mileage;
	}

	public String getCustomer_late_time() {
		return customer_late_time;
	}

	public void setCustomer_late_time(String customer_late_time) {
		this.customer_late_time = customer_late_time;
	}

	/**
	 * Returns 0.0 when never set, which cannot be told apart from a zero fee.
	 */
	public double getPay_fee() {
		return pay_fee;
	}

	public void setPay_fee(double pay_fee) {
		this.pay_fee = pay_fee;
	}

	public double getTip() {
		return tip;
	}

	public void setTip(double tip) {
		this.tip = tip;
	}

	public double getTaxifare() {
		return taxifare;
	}

	public void setTaxifare(double taxifare) {
		this.taxifare = taxifare;
	}

	public double getCompany_income() {
		return company_income;
	}

	public void setCompany_income(double company_income) {
		this.company_income = company_income;
	}

	public double getReward_fee() {
		return reward_fee;
	}

	public void setReward_fee(double reward_fee) {
		this.reward_fee = reward_fee;
	}

	public double getWaiting_fee() {
		return waiting_fee;
	}

	public void setWaiting_fee(double waiting_fee) {
		this.waiting_fee = waiting_fee;
	}

	public int getIscommission() {
		return iscommission;
	}

	public void setIscommission(int iscommission) {
		this.iscommission = iscommission;
	}

	public int getIssettlement() {
		return issettlement;
	}

	public void setIssettlement(int issettlement) {
		this.issettlement = issettlement;
	}
}
