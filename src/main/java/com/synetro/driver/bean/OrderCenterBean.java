/*
 * Models one order as the driver app receives it from the server: the JSON constructor parses it,
 * and getters and setters expose it. Most fields are strings read with getString. price, distance,
 * dis_price, stay_price and total_time are read with getDouble into doubles. constractList maps a
 * JSON array to a list of beans in array order and rethrows parse failures as SystemException.
 * Being Serializable, instances can be written and read with standard Java serialization.
 */
package com.synetro.driver.bean;

import com.zenvedex.driver.SystemException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderCenterBean implements Serializable{
	/**
	 * Explicit version ID, so serialized instances stay readable across builds while field changes
	 * remain compatible. Changing a field's type, for example price from double to String, breaks
	 * reading older serialized data.
	 */
	private static final long serialVersionUID = 1L;

	private String id; //订单表主键
	private String order_sn; // 订单号
	private String status; //订单状态
	private String consignee; //下单乘客姓名
	private String mobile; //下单乘客手机号
	private String subcribe_time; //预约时间
	private String departure_place; //出发地点
	private String start_time; //开始计费时间
	private String used_time; //服务时间
	private String mileage; //行程公里数
	private String stay_time;//等候时间数
	private String stay_count; //服务人数
	private String terminal; //平台
	private String pay_fee; //需要支付给司机费用
	/**
	 * Read with getDouble, so a numeric string such as "12.5" becomes 12.5 and a missing key
	 * leaves 0.0. The string pay field is filled separately from its own key, and nothing in this
	 * class keeps the two equal.
	 */
	private double price; //总费用
	private double distance; // 距离
	private double dis_price; // 距离费
	private double stay_price; // 停留费
	private String end_time; // 订单结束时间
	private double total_time; //总耗时
	private String departure_x;//订单出发点x坐标
	private String departure_y;//订单出发点y坐标
	private String member_id;//用户id
	private String record_message;//录音口令
	private String car_type;//车型
	private String money;//原价
	
	private String pay;//总费用
	private String perprice;//超里程单价
	private String perkm;//里程
	private String actual_pay;//实付款金额
	private String member_account;//用户分配的帐号
	
	private String driver_num;// 司机编号
	private String startprice;// 起步价
	
	private String company_income; //公司收入
	private String other_money; // 其他费用

	public OrderCenterBean() {
	}

	/**
	 * Fields are copied one by one from keys with the same names, each guarded by json.has. A
	 * partial JSON object therefore gives a partial bean, with strings null and doubles 0.0. The
	 * first key whose value cannot be read as the needed type aborts construction with
	 * JSONException, and no bean is produced.
	 */
	public OrderCenterBean(final JSONObject json) throws JSONException {
		if (json.has("id")) {
			this.id = json.getString("id");
		}
		if (json.has("order_sn")) {
			this.order_sn = json.getString("order_sn");
		}
		if (json.has("status")) {
			this.status = json.getString("status");
		}
		if (json.has("consignee")) {
			this.consignee = json.getString("consignee");
		}
		if (json.has("mobile")) {
			this.mobile = json.getString("mobile");
		}
		if (json.has("subcribe_time")) {
			this.subcribe_time = json.getString("subcribe_time");
		}
		if (json.has("departure_place")) {
			this.departure_place = json.getString("departure_place");
		}
		if (json.has("start_time")) {
			this.start_time = json.getString("start_time");
		}
		if (json.has("used_time")) {
			this.used_time = json.getString("used_time");
		}
		if (json.has("mileage")) {
			this.mileage = json.getString("mileage");
		}
		if (json.has("stay_time")) {
			this.stay_time = json.getString("stay_time");
		}
		if (json.has("stay_count")) {
			this.stay_count = json.getString("stay_count");
		}
		if (json.has("terminal")) {
			this.terminal = json.getString("terminal");
		}
		if (json.has("pay_fee")) {
			this.pay_fee = json.getString("pay_fee");
		}
		// getDouble also accepts numeric strings, but text such as "abc" throws JSONException and
		// aborts the whole constructor.
		if (json.has("price")) {
			this.price = json.getDouble("price");
		}

		if (json.has("distance")) {
			this.distance = json.getDouble("distance");
		}

		if (json.has("dis_price")) {
			this.dis_price = json.getDouble("dis_price");
		}

		if (json.has("stay_price")) {
			this.stay_price = json.getDouble("stay_price");
		}

		if (json.has("end_time")) {
			this.end_time = json.getString("end_time");
		}
		// total_time is the only time value stored as a double; start_time, used_time, stay_time
		// and end_time stay strings.
		if (json.has("total_time")) {
			this.total_time = json.getDouble("total_time");
		}
		if (json.has("departure_x")) {
			this.departure_x = json.getString("departure_x");
		}
		if (json.has("departure_y")) {
			this.departure_y = json.getString("departure_y");
		}
		if (json.has("member_id")) {
			this.member_id = json.getString("member_id");
		}
		if (json.has("record_message")) {
			this.record_message = json.getString("record_message");
		}
		if (json.has("car_type")) {
			this.car_type = json.getString("car_type");
		}
		if (json.has("money")) {
			this.money = json.getString("money");
		}
		
		if (json.has("pay")) {
			this.pay = json.getString("pay");
		}
		if (json.has("perprice")) {
			this.perprice = json.getString("perprice");
		}
		
		if (json.has("perkm")) {
			this.perkm = json.getString("perkm");
		}
		if (json.has("actual_pay")) {
			this.actual_pay = json.getString("actual_pay");
		}
		
		if (json.has("member_account")) {
			this.member_account = json.getString("member_account");
		}
		if (json.has("driver_num")) {
			this.driver_num = json.getString("driver_num");
		}
		if (json.has("startprice")) {
			this.startprice = json.getString("startprice");
		}
		
		if (json.has("company_income")) {
			this.company_income = json.getString("company_income");
		}
		
		if (json.has("other_money")) {
			this.other_money = json.getString("other_money");
		}
		
		
	}

	/**
	 * Builds the list in index order, so list element i comes from array element i. An empty array
	 * gives an empty list, and one malformed element throws away all beans built before it.
	 */
	public  static List<OrderCenterBean> constractList(final JSONArray jsonArray) throws SystemException{
        try {
            List<OrderCenterBean> list = new ArrayList<OrderCenterBean>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject shopJson = jsonArray.getJSONObject(i);
                list.add(new OrderCenterBean(shopJson));
            }
            return list;
        } catch (JSONException je) {
            throw new SystemException(je.getMessage());
        }
    }

	
	
	public String getPay() {
		return pay;
	}

	/**
	 * Changing pay does not touch the double price field, and setPrice does not touch pay.
	 */
	public void setPay(String pay) {
		this.pay = pay;
	}

	public String getPerprice() {
		return perprice;
	}

	public void setPerprice(String perprice) {
		this.perprice = perprice;
	}

	public String getPerkm() {
		return perkm;
	}

	public void setPerkm(String perkm) {
		this.perkm = perkm;
	}

	public String getActual_pay() {
		return actual_pay;
	}

	public void setActual_pay(String actual_pay) {
		this.actual_pay = actual_pay;
	}

	public String getMember_account() {
		return member_account;
	}

	public void setMember_account(String member_account) {
		this.member_account = member_account;
	}

	public String getStart_time() {
		return start_time;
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

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public String getUsed_time() {
		return used_time;
	}

	public void setUsed_time(String used_time) {
		this.used_time = used_time;
	}

	public String getMileage() {
		return mileage;
	}

	public void setMileage(String mileage) {
		this.mileage = mileage;
	}

	public String getStay_time() {
		return stay_time;
	}

	public void setStay_time(String stay_time) {
		this.stay_time = stay_time;
	}

	public String getStay_count() {
		return stay_count;
	}

	public void setStay_count(String stay_count) {
		this.stay_count = stay_count;
	}

	public String getTerminal() {
		return terminal;
	}

	public void setTerminal(String terminal) {
		this.terminal = terminal;
	}

	public String getPay_fee() {
		return pay_fee;
	}

	public void setPay_fee(String pay_fee) {
		this.pay_fee = pay_fee;
	}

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

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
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

	public String getSubcribe_time() {
		return subcribe_time;
	}

	public void setSubcribe_time(String subcribe_time) {
		this.subcribe_time = subcribe_time;
	}

	public String getDeparture_place() {
		return departure_place;
	}

	public void setDeparture_place(String departure_place) {
		this.departure_place = departure_place;
	}

	public String getMember_id() {
		return member_id;
	}

	public void setMember_id(String member_id) {
		this.member_id = member_id;
	}

	public String getRecord_message() {
		return record_message;
	}

	public void setRecord_message(String record_message) {
		this.record_message = record_message;
	}

	public String getCar_type() {
		return car_type;
	}

	public void setCar_type(String car_type) {
		this.car_type = car_type;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	/**
	 * Returns 0.0 both when the order JSON had no price key and when the price really was zero;
	 * this getter alone cannot distinguish the two.
	 */
	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	/**
	 * Same defaulting as price: 0.0 if the distance key was absent.
	 */
	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public double getDis_price() {
		return dis_price;
	}

	public void setDis_price(double dis_price) {
		this.dis_price = dis_price;
	}

	public double getStay_price() {
		return stay_price;
	}

	public void setStay_price(double stay_price) {
		this.stay_price = stay_price;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	/**
	 * Returns the value exactly as getDouble parsed it; no unit conversion happens in this class.
	 */
	public double getTotal_time() {
		return total_time;
	}

	public String getDriver_num() {
		return driver_num;
	}

	public void setDriver_num(String driver_num) {
		this.driver_num = driver_num;
	}

	public String getStartprice() {
		return startprice;
	}

	public void setStartprice(String startprice) {
		this.startprice = startprice;
	}

	/**
	 * Returned as the raw string from key company_income; this class does no arithmetic on it or
	 * on any other amount.
	 */
	public String getCompany_income() {
		return company_income;
	}

	public void setCompany_income(String company_income) {
		this.company_income = company_income;
	}

	public String getOther_money() {
		return other_money;
	}

	public void setOther_money(String other_money) {
		this.other_money = other_money;
	}

	/**
	 * Overwrites only total_time. The other amounts and times are not recomputed, so a changed
	 * total can disagree with start_time and end_time.
	 */
	public void setTotal_time(double total_time) {
		this.total_time = total_time;
	}

	
	
}
