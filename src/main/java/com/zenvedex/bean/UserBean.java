/*
 * Serializable holder for a logged-in driver's data, which can also carry just the status and msg
 * of a server reply. Every field is a string, so numbers, flags, times and coordinates all need
 * parsing by whoever reads them. The empty constructor leaves everything null, the nine-argument
 * one sets basic login fields, and the long one adds contact, service and contract fields. msg and
 * every field from merchantid on can be set only through setters.
 */
package com.zenvedex.bean;

import java.io.Serializable;

// 登录司机信息，也用作接口返回的 {status,msg}
public class UserBean implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * status and msg carry a reply's outcome; neither argument constructor sets msg, and only the
	 * long one sets status.
	 */
	private String status;
	private String msg;
	private String driverId;
	private String account;
	private String password;
	private String time;
	private String driver_number;
	private String work_status;
	/**
	 * driver_name and name, driver_rank and rank, phonenumber and mobile are separate fields;
	 * setting one never updates its counterpart, so readers must use the one that was actually
	 * filled.
	 */
	private String driver_name;
	private String driver_rank;
	private String money;
	private String phonenumber;
	private String photo;
	private String arrive_time;
	private String arr_departure_time;
	/**
	 * servicetype and its three suffixed variants are separate strings, with no link between them
	 * enforced here.
	 */
	private String servicetype;
	private String huangguantime;
	private String servicetype_dj;
	private String servicetype_ks;
	private String servicetype_xc;
	/**
	 * loglevel is stored as text; nothing here maps it to a logging level.
	 */
	private String loglevel;
	/**
	 * create_time and time are unparsed text, so comparing them needs a parse using the format the
	 * data arrives in.
	 */
	private String create_time;
	/**
	 * contract_status, contract_id and contract_version are separate strings, and the long
	 * constructor sets only contract_status.
	 */
	private String contract_status;
	private String merchantid;
	private String posid;
	private String branchid;
	private String pub;
	/**
	 * minimum_amount is text; compare it with an amount only after parsing, since "100" sorts
	 * before "20" as text.
	 */
	private String minimum_amount;
	private String contract_id;
	private String contract_version;
	/**
	 * iselectromobile, like isjointask, is a string flag; compare it with equals, since == on
	 * strings tests identity.
	 */
	private String iselectromobile;
	private String name;
	private String rank;
	private String mobile;
	private String dri_count;
	/**
	 * distance is a string here, whereas OrderCenterBean keeps its distance as a double.
	 */
	private String distance;
	private String isjointask;
	private String task_sum_first;
	private String task_sum_second;
	/**
	 * loc_x and loc_y are text coordinates and must be parsed before any map or distance use.
	 */
	private String loc_x;
	private String loc_y;

	public UserBean() {
	}

	/** The login the older version's screens store. */
	public UserBean(String driverId, String account, String password, String time, String driver_number, String work_status, String driver_name, String driver_rank, String money) {
		// Leaves status, msg, phonenumber and every later field null; all nine parameters are
		// Strings, so a swapped argument still compiles and lands in the wrong field.
		this.driverId = driverId;
		this.account = account;
		this.password = password;
		this.time = time;
		this.driver_number = driver_number;
		this.work_status = work_status;
		this.driver_name = driver_name;
		this.driver_rank = driver_rank;
		this.money = money;
	}

	/**
	 * Takes twenty-two String parameters in a row, so a misplaced argument still compiles; status
	 * comes seventh, between work_status and driver_name, not first as in the field order.
	 */
	public UserBean(String driverId, String account, String password, String time, String driver_number, String work_status, String status, String driver_name, String driver_rank, String money, String phonenumber, String photo, String arrive_time, String arr_departure_time, String servicetype, String huangguantime, String servicetype_dj, String servicetype_ks, String servicetype_xc, String loglevel, String create_time, String contract_status) {
		this.driverId = driverId;
		this.account = account;
		this.password = password;
		this.time = time;
		this.driver_number = driver_number;
		this.work_status = work_status;
		this.status = status;
		this.driver_name = driver_name;
		this.driver_rank = driver_rank;
		this.money = money;
		this.phonenumber = phonenumber;
		this.photo = photo;
		this.arrive_time = arrive_time;
		this.arr_departure_time = arr_departure_time;
		this.servicetype = servicetype;
		this.huangguantime = huangguantime;
		this.servicetype_dj = servicetype_dj;
		this.servicetype_ks = servicetype_ks;
		this.servicetype_xc = servicetype_xc;
		this.loglevel = loglevel;
		this.create_time = create_time;
		this.contract_status = contract_status;
	}

	/**
	 * Getters return null for fields never set; calling equals on such a value throws
	 * NullPointerException, while calling equals on a constant and passing the getter's value does
	 * not.
	 */
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	/**
	 * driverId is camelCase, unlike the snake_case fields around it, so any name-based mapping
	 * must use driverId exactly.
	 */
	public String getDriverId() {
		return driverId;
	}

	public void setDriverId(String driverId) {
		this.driverId = driverId;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getDriver_number() {
		return driver_number;
	}

	public void setDriver_number(String driver_number) {
		this.driver_number = driver_number;
	}

	public String getWork_status() {
		return work_status;
	}

	public void setWork_status(String work_status) {
		this.work_status = work_status;
	}

	public String getDriver_name() {
		return driver_name;
	}

	public void setDriver_name(String driver_name) {
		this.driver_name = driver_name;
	}

	public String getDriver_rank() {
		return driver_rank;
	}

	public void setDriver_rank(String driver_rank) {
		this.driver_rank = driver_rank;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getPhonenumber() {
		return phonenumber;
	}

	public void setPhonenumber(String phonenumber) {
		this.phonenumber = phonenumber;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getArrive_time() {
		return arrive_time;
	}

	public void setArrive_time(String arrive_time) {
		this.arrive_time = arrive_time;
	}

	public String getArr_departure_time() {
		return arr_departure_time;
	}

	public void setArr_departure_time(String arr_departure_time) {
		this.arr_departure_time = arr_departure_time;
	}

	public String getServicetype() {
		return servicetype;
	}

	public void setServicetype(String servicetype) {
		this.servicetype = servicetype;
	}

	public String getHuangguantime() {
		return huangguantime;
	}

	public void setHuangguantime(String huangguantime) {
		this.huangguantime = huangguantime;
	}

	public String getServicetype_dj() {
		return servicetype_dj;
	}

	public void setServicetype_dj(String servicetype_dj) {
		this.servicetype_dj = servicetype_dj;
	}

	public String getServicetype_ks() {
		return servicetype_ks;
	}

	public void setServicetype_ks(String servicetype_ks) {
		this.servicetype_ks = servicetype_ks;
	}

	public String getServicetype_xc() {
		return servicetype_xc;
	}

	public void setServicetype_xc(String servicetype_xc) {
		this.servicetype_xc = servicetype_xc;
	}

	public String getLoglevel() {
		return loglevel;
	}

	public void setLoglevel(String loglevel) {
		this.loglevel = loglevel;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getContract_status() {
		return contract_status;
	}

	public void setContract_status(String contract_status) {
		this.contract_status = contract_status;
	}

	public String getMerchantid() {
		return merchantid;
	}

	public void setMerchantid(String merchantid) {
		this.merchantid = merchantid;
	}

	public String getPosid() {
		return posid;
	}

	public void setPosid(String posid) {
		this.posid = posid;
	}

	public String getBranchid() {
		return branchid;
	}

	public void setBranchid(String branchid) {
		this.branchid = branchid;
	}

	public String getPub() {
		return pub;
	}

	public void setPub(String pub) {
		this.pub = pub;
	}

	public String getMinimum_amount() {
		return minimum_amount;
	}

	public void setMinimum_amount(String minimum_amount) {
		this.minimum_amount = minimum_amount;
	}

	public String getContract_id() {
		return contract_id;
	}

	public void setContract_id(String contract_id) {
		this.contract_id = contract_id;
	}

	public String getContract_version() {
		return contract_version;
	}

	public void setContract_version(String contract_version) {
		this.contract_version = contract_version;
	}

	public String getIselectromobile() {
		return iselectromobile;
	}

	public void setIselectromobile(String iselectromobile) {
		this.iselectromobile = iselectromobile;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRank() {
		return rank;
	}

	public void setRank(String rank) {
		this.rank = rank;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getDri_count() {
		return dri_count;
	}

	public void setDri_count(String dri_count) {
		this.dri_count = dri_count;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getIsjointask() {
		return isjointask;
	}

	public void setIsjointask(String isjointask) {
		this.isjointask = isjointask;
	}

	/**
	 * task_sum_first and task_sum_second are strings and must be parsed before they are added or
	 * compared.
	 */
	public String getTask_sum_first() {
		return task_sum_first;
	}

	public void setTask_sum_first(String task_sum_first) {
		this.task_sum_first = task_sum_first;
	}

	public String getTask_sum_second() {
		return task_sum_second;
	}

	public void setTask_sum_second(String task_sum_second) {
		this.task_sum_second = task_sum_second;
	}

	public String getLoc_x() {
		return loc_x;
	}

	public void setLoc_x(String loc_x) {
		this.loc_x = loc_x;
	}

	public String getLoc_y() {
		return loc_y;
	}

	public void setLoc_y(String loc_y) {
		this.loc_y = loc_y;
	}
}
