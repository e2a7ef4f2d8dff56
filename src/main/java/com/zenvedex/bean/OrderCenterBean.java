/*
 * Holds one order as flat fields, filled either through setters or by the JSON constructor, which
 * walks this class's own declared fields by reflection and copies each value whose key matches a
 * field name. Every field is a String except distance, which is read as a double, so JSON keys
 * must match the exact snake_case names declared below. Renaming a field silently changes which
 * key it reads, and keys with no matching field are ignored. The getters and setters only pass
 * values through; no numeric or date parsing happens here.
 */
package com.zenvedex.bean;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

// 订单（字段沿用 com.synetro.driver.bean.OrderCenterBean 的命名）
public class OrderCenterBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String order_sn;
	private String status;
	private String servicetype;
	/**
	 * Coordinates for both ends are kept as strings exactly as received and must be parsed before
	 * any map or distance math.
	 */
	private String departure_x;
	private String departure_y;
	private String departure_place;
	private String arrive_x;
	private String arrive_y;
	private String arrive_place;
	private String mobile;
	private String customer_id;
	private String customerphone;
	private String customername;
	private String consignee;
	private String consigneephone;
	private String consigneename;
	private String parentorder_id;
	private String parent_mobile;
	private String parent_name;
	/**
	 * subcribe_time, expected_time and the other time fields are stored as unparsed strings, so
	 * their format is whatever the JSON supplied.
	 */
	private String subcribe_time;
	private String expected_time;
	/**
	 * pay_fee, tip and taxifare are strings here, unlike the doubles in OrderInfo, so summing them
	 * needs parsing and a non-numeric value fails at that point rather than when the bean is
	 * filled.
	 */
	private String pay_fee;
	private String tip;
	private String taxifare;
	private String mileage;
	/**
	 * The is-prefixed flags are strings too; compare them with equals, since == on strings tests
	 * identity.
	 */
	private String issettlement;
	private String iscommission;
	private String issendorbuy;
	private String isimmediately;
	private String audit;
	private String auditremarks;
	private String order_errortype;
	private String order_from;
	private String pay_mode;
	private String province;
	private String city;
	/**
	 * driver_num and ks_count are counts held as text; Integer.parseInt throws on empty or missing
	 * values, so check before converting.
	 */
	private String driver_num;
	private String ks_count;
	private String compensationfee;
	private String company_income;
	private String end_time;
	private String arr_departure_time;
	private String arrive_time;
	private String servicecontent;
	private String serviceitem;
	private String serviceitem_text;
	private String driver_id;
	private String price;
	private String pay;
	private String customer_late_time;
	private String member_id;
	private String member_account;
	private String perprice;
	private String startprice;
	private String plate_no;
	private String whethertopay;
	/**
	 * distance is the only double, so the JSON constructor reads it with getDouble; a missing key
	 * leaves 0.0, which cannot be told apart from a real zero.
	 */
	private double distance;

	public OrderCenterBean() {
	}

	// 取 JSON 中与字段同名的值
	public OrderCenterBean(JSONObject json) throws JSONException {
		// getDeclaredFields returns only fields declared in this class, private ones included, in
		// no guaranteed order; fields of a superclass would not be read.
		for (Field f : OrderCenterBean.class.getDeclaredFields()) {
			// The static serialVersionUID is skipped so a JSON key of that name cannot be written
			// into it; a field whose key is absent keeps its default, null or 0.0.
			if (!Modifier.isStatic(f.getModifiers()) && json.has(f.getName())) {
				try {
					// set works on these private fields without setAccessible because the calling
					// code is the declaring class. Android's getString turns a JSON number such as
					// 3 into "3", and getDouble turns a string such as "2.5" into 2.5 but throws
					// JSONException when the text is not a number, which aborts the whole
					// constructor.
					f.set(this, f.getType() == double.class ? json.getDouble(f.getName()) : json.getString(f.getName()));
				} catch (IllegalAccessException e) {
					// Rewrapping keeps the constructor's only checked exception JSONException,
					// with the reflection error's text as the message.
					throw new JSONException(e.toString());
				}
			}
		}
	}

	/**
	 * The accessors below are plain pass-throughs; values set through them are not re-validated,
	 * and fields the JSON constructor filled can be overwritten the same way.
	 */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOrder_sn() {
		return order_sn;
	}

	public void setOrder_sn(String order_sn) {
		this.order_sn = order_sn;
	}

	/**
	 * status is returned as the text received, so a JSON number arrives here in string form.
	 */
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getServicetype() {
		return servicetype;
	}

	public void setServicetype(String servicetype) {
		this.servicetype = servicetype;
	}

	public String getDeparture_x() {
		return departure_x;
	}

	public void setDeparture_x(String departure_x) {
		this.departure_x = departure_x;
	}

	public String getDeparture_y() {
		return departure_y;
	}

	public void setDeparture_y(String departure_y) {
		this.departure_y = departure_y;
	}

	public String getDeparture_place() {
		return departure_place;
	}

	public void setDeparture_place(String departure_place) {
		this.departure_place = departure_place;
	}

	public String getArrive_x() {
		return arrive_x;
	}

	public void setArrive_x(String arrive_x) {
		this.arrive_x = arrive_x;
	}

	public String getArrive_y() {
		return arrive_y;
	}

	public void setArrive_y(String arrive_y) {
		this.arrive_y = arrive_y;
	}

	public String getArrive_place() {
		return arrive_place;
	}

	public void setArrive_place(String arrive_place) {
		this.arrive_place = arrive_place;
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

	public String getCustomerphone() {
		return customerphone;
	}

	public void setCustomerphone(String customerphone) {
		this.customerphone = customerphone;
	}

	public String getCustomername() {
		return customername;
	}

	public void setCustomername(String customername) {
		this.customername = customername;
	}

	public String getConsignee() {
		return consignee;
	}

	public void setConsignee(String consignee) {
		this.consignee = consignee;
	}

	public String getConsigneephone() {
		return consigneephone;
	}

	public void setConsigneephone(String consigneephone) {
		this.consigneephone = consigneephone;
	}

	public String getConsigneename() {
		return consigneename;
	}

	public void setConsigneename(String consigneename) {
		this.consigneename = consigneename;
	}

	public String getParentorder_id() {
		return parentorder_id;
	}

	public void setParentorder_id(String parentorder_id) {
		this.parentorder_id = parentorder_id;
	}

	public String getParent_mobile() {
		return parent_mobile;
	}

	public void setParent_mobile(String parent_mobile) {
		this.parent_mobile = parent_mobile;
	}

	public String getParent_name() {
		return parent_name;
	}

	public void setParent_name(String parent_name) {
		this.parent_name = parent_name;
	}

	/**
	 * subcribe_time keeps its spelling because the JSON constructor matches keys to field names;
	 * renaming the field would stop it from being filled.
	 */
	public String getSubcribe_time() {
		return subcribe_time;
	}

	public void setSubcribe_time(String subcribe_time) {
		this.subcribe_time = subcribe_time;
	}

	public String getExpected_time() {
		return expected_time;
	}

	public void setExpected_time(String expected_time) {
		this.expected_time = expected_time;
	}

	public String getPay_fee() {
		return pay_fee;
	}

	public void setPay_fee(String pay_fee) {
		this.pay_fee = pay_fee;
	}

	public String getTip() {
		return tip;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}

	public String getTaxifare() {
		return taxifare;
	}

	public void setTaxifare(String taxifare) {
		this.taxifare = taxifare;
	}

	public String getMileage() {
		return mileage;
	}

	public void setMileage(String mileage) {
		this.mileage = mileage;
	}

	public String getIssettlement() {
		return issettlement;
	}

	public void setIssettlement(String issettlement) {
		this.issettlement = issettlement;
	}

	public String getIscommission() {
		return iscommission;
	}

	public void setIscommission(String iscommission) {
		this.iscommission = iscommission;
	}

	public String getIssendorbuy() {
		return issendorbuy;
	}

	public void setIssendorbuy(String issendorbuy) {
		this.issendorbuy = issendorbuy;
	}

	public String getIsimmediately() {
		return isimmediately;
	}

	public void setIsimmediately(String isimmediately) {
		this.isimmediately = isimmediately;
	}

	public String getAudit() {
		return audit;
	}

	public void setAudit(String audit) {
		this.audit = audit;
	}

	public String getAuditremarks() {
		return auditremarks;
	}

	public void setAuditremarks(String auditremarks) {
		this.auditremarks = auditremarks;
	}

	public String getOrder_errortype() {
		return order_errortype;
	}

	public void setOrder_errortype(String order_errortype) {
		this.order_errortype = order_errortype;
	}

	public String getOrder_from() {
		return order_from;
	}

	public void setOrder_from(String order_from) {
		this.order_from = order_from;
	}

	public String getPay_mode() {
		return pay_mode;
	}

	public void setPay_mode(String pay_mode) {
		this.pay_mode = pay_mode;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDriver_num() {
		return driver_num;
	}

	public void setDriver_num(String driver_num) {
		this.driver_num = driver_num;
	}

	public String getKs_count() {
		return ks_count;
	}

	public void setKs_count(String ks_count) {
		this.ks_count = ks_count;
	}

	public String getCompensationfee() {
		return compensationfee;
	}

	public void setCompensationfee(String compensationfee) {
		this.compensationfee = compensationfee;
	}

	public String getCompany_income() {
		return company_income;
	}

	public void setCompany_income(String company_income) {
		this.company_income = company_income;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public String getArr_departure_time() {
		return arr_departure_time;
	}

	public void setArr_departure_time(String arr_departure_time) {
		this.arr_departure_time = arr_departure_time;
	}

	public String getArrive_time() {
		return arrive_time;
	}

	public void setArrive_time(String arrive_time) {
		this.arrive_time = arrive_time;
	}

	public String getServicecontent() {
		return servicecontent;
	}

	public void setServicecontent(String servicecontent) {
		this.servicecontent = servicecontent;
	}

	public String getServiceitem() {
		return serviceitem;
	}

	public void setServiceitem(String serviceitem) {
		this.serviceitem = serviceitem;
	}

	public String getServiceitem_text() {
		return serviceitem_text;
	}

	public void setServiceitem_text(String serviceitem_text) {
		this.serviceitem_text = serviceitem_text;
	}

	public String getDriver_id() {
		return driver_id;
	}

	public void setDriver_id(String driver_id) {
		this.driver_id = driver_id;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getPay() {
		return pay;
	}

	public void setPay(String pay) {
		this.pay = pay;
	}

	public String getCustomer_late_time() {
		return customer_late_time;
	}

	public void setCustomer_late_time(String customer_late_time) {
		this.customer_late_time = customer_late_time;
	}

	public String getMember_id() {
		return member_id;
	}

	public void setMember_id(String member_id) {
		this.member_id = member_id;
	}

	public String getMember_account() {
		return member_account;
	}

	public void setMember_account(String member_account) {
		this.member_account = member_account;
	}

	public String getPerprice() {
		return perprice;
	}

	public void setPerprice(String perprice) {
		this.perprice = perprice;
	}

	public String getStartprice() {
		return startprice;
	}

	public void setStartprice(String startprice) {
		this.startprice = startprice;
	}

	public String getPlate_no() {
		return plate_no;
	}

	public void setPlate_no(String plate_no) {
		this.plate_no = plate_no;
	}

	public String getWhethertopay() {
		return whethertopay;
	}

	public void setWhethertopay(String whethertopay) {
		this.whethertopay = whethertopay;
	}

	public double getDistance() {
		return distance;
	}

	/**
	 * Any double is accepted here, including negative values or NaN.
	 */
	public void setDistance(double distance) {
		this.distance = distance;
	}
}
