/*
 * Sends the driver app's requests to the server and returns each reply as a JSONObject. Every
 * instance method appends an endpoint path to BASE_URL, wraps its arguments as named PostParameter
 * values, sends them through the shared httpClient and converts the response with asJSONObject.
 * register, ModifyPwd and findPwd use post; the rest use get. SystemException is the only checked
 * exception these methods declare. The static get and post instead hand loopj RequestParams and a
 * response handler to com.zenvedex.helper.ZenveDexHelper and return nothing.
 */
package com.synetro.driver.help;

import com.zenvedex.driver.SystemException;
import com.synetro.driver.internet.HttpClient;
import com.synetro.driver.internet.PostParameter;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class ZenveDexHelper {
	/**
	 * Paths below are concatenated to this value with no separator, for example "Driver/gethelp",
	 * so it must keep its trailing slash. IMAGE_URL is the same string.
	 */
	public final static String BASE_URL = "http://api.example/app/";
	public final static String IMAGE_URL = BASE_URL;
	/**
	 * Created with the helper, so all synchronous calls on one helper instance share it.
	 */
	HttpClient httpClient = new HttpClient();


	/**
	 * The only path here ending in .json, sitting directly under BASE_URL rather than under
	 * Driver/ or Custom/.
	 */
	public JSONObject register(String loginName, String password,
			String nickname) throws SystemException {

		return httpClient.post(BASE_URL + "regist.json",
				new PostParameter[] { new PostParameter("loginName", loginName),
						new PostParameter("password", password),
						new PostParameter("nickname", nickname) }).asJSONObject();
	}
	/**
	 * Sent under Custom/, with the coordinates and the paging values all passed as strings.
	 */
	public JSONObject getMemberDriverList(String m_loc_x, String m_loc_y,
			String first, String pagesize)throws SystemException
	{
		return httpClient.get(BASE_URL +"Custom/memberDriverList", new PostParameter[]{
				new PostParameter("m_loc_x", m_loc_x),
				new PostParameter("m_loc_y", m_loc_y),
				new PostParameter("first", first),
				new PostParameter("pagesize", pagesize)}).asJSONObject();
	}
	public JSONObject getCheckLogout(String driver_id, String type)throws SystemException
	{
		return httpClient.get(BASE_URL +"Driver/checkLogout", new PostParameter[]{
				new PostParameter("driver_id", driver_id),
				new PostParameter("type", type)}).asJSONObject();
	}
	public JSONObject getCommentList(String driver_id)throws SystemException
	{
		return httpClient.get(BASE_URL +"Custom/pointList", new PostParameter[]{
				new PostParameter("driver_id", driver_id)}).asJSONObject();
	}
	/**
	 * Its paging key is spelled pageSize, whereas getMemberDriverList, getOrderStatus and
	 * getHistoryOrder send pagesize.
	 */
	public JSONObject getNotice(int type, int first, int pageSize)throws SystemException
	{
		return httpClient.get(BASE_URL +"Driver/getNotice", new PostParameter[]{
				new PostParameter("type", type),
				new PostParameter("first", first),
				new PostParameter("pageSize", pageSize)}).asJSONObject();
		
	}
	/**
	 * The feedback text is sent with get, like every call except register, ModifyPwd and findPwd.
	 */
	public JSONObject getFeedBack(String content, String driver_id, String email)throws SystemException
	{
		return httpClient.get(BASE_URL +"Driver/driverFeedBack", new PostParameter[]{
				new PostParameter("content", content),
				new PostParameter("driver_id", driver_id),
				new PostParameter("email", email)}).asJSONObject();
	}
	/**
	 * Takes no arguments and uses the get overload that accepts only a URL.
	 */
	public JSONObject getHelp()throws SystemException
	{
		return httpClient.get(BASE_URL +"Driver/gethelp").asJSONObject();
	}
	/**
	 * first and pagesize are boxed Integer here, unlike the int paging values of getNotice and
	 * getHistoryOrder.
	 */
	public JSONObject getOrderStatus(String driver_id, Integer first, Integer pagesize, String type)throws SystemException
	{
		return httpClient.get(BASE_URL +"Driver/orderStatus", new PostParameter[]{
				new PostParameter("driver_id", driver_id),
				new PostParameter("first", first),
				new PostParameter("pagesize", pagesize),
				new PostParameter("type", type)}).asJSONObject();
	}
	public JSONObject getorderCancel(String driver_id, String order_id)throws SystemException
	{
		return httpClient.get(BASE_URL +"Driver/orderCancel", new PostParameter[]{
				new PostParameter("driver_id", driver_id),
				new PostParameter("order_id", order_id)}).asJSONObject();
	}
	/**
	 * driver_id goes out under key id, not driver_id as in most other Driver/ calls; getOrder does
	 * the same with its id argument.
	 */
	public JSONObject getdealOrder(String driver_id, String order_id, String type) throws SystemException {
		return httpClient.get(BASE_URL +"Driver/dealOrder", new PostParameter[]{
				new PostParameter("id", driver_id),
				new PostParameter("order_id", order_id),
				new PostParameter("type", type)}).asJSONObject();
	}
	/**
	 * driver_time is sent as an int and phone_time as the caller's string, so the caller formats
	 * the phone time.
	 */
	public JSONObject getdriverLocUpdate(String driverId, String loc_x,
			String loc_y, String order_id, int driver_time,String phone_time) throws SystemException {
		return httpClient.get(BASE_URL +"Driver/driverLocUpdate", new PostParameter[]{
				new PostParameter("driver_id", driverId),
				new PostParameter("loc_x", loc_x),
				new PostParameter("loc_y", loc_y),
				new PostParameter("order_id", order_id),
				new PostParameter("driver_time", driver_time),
				new PostParameter("phone_time", phone_time)}).asJSONObject();
	}
	/**
	 * price is sent under key pay_fee and Phone under phone; the rest keep their own names. All
	 * ten arguments are Strings, so a swapped pair still compiles and only the server would
	 * notice.
	 */
	public JSONObject getdriverSettleAccount(String order_id,
			String driver_id, String price, String member_id,
			String member_count, String mileage, String single_price,
			String member_late_time, String Phone,String startprice) throws SystemException {
		return httpClient.get(BASE_URL +"Driver/driverSettleAccount", new PostParameter[]{
				new PostParameter("order_id", order_id),
				new PostParameter("driver_id", driver_id),
				new PostParameter("pay_fee", price),
				new PostParameter("member_id", member_id),
				new PostParameter("member_count", member_count),
				new PostParameter("mileage", mileage),
				new PostParameter("single_price", single_price),
				new PostParameter("member_late_time", member_late_time),
				new PostParameter("phone", Phone),
				new PostParameter("startprice", startprice)}).asJSONObject();
	}
	public JSONObject getOrderlist(String driverId) throws SystemException {
		return httpClient.get(BASE_URL +"Driver/getOrderlist", new PostParameter[]{
				new PostParameter("driver_id", driverId)}).asJSONObject();
	}
	public JSONObject getOrderDetail(String driverId, String order_id) throws SystemException {
		return httpClient.get(BASE_URL +"Driver/driverOrderDetail", new PostParameter[]{
				new PostParameter("driver_id", driverId),
				new PostParameter("order_id", order_id)}).asJSONObject();
	}
	public JSONObject getOrder(String id, String order_id, String phone) throws SystemException {
		return httpClient.get(BASE_URL +"Driver/getOrder", new PostParameter[]{
				new PostParameter("id", id),
				new PostParameter("order_id", order_id),
				new PostParameter("phone", phone)}).asJSONObject();
	}

	public JSONObject getDriverStatus(String driver_id) throws SystemException {
		return httpClient.get(BASE_URL +"Driver/driverStatus", new PostParameter[]{
				new PostParameter("driver_id", driver_id)}).asJSONObject();
	}
	public JSONObject getsearchPhone(String phone) throws SystemException {
		return httpClient.get(BASE_URL +"Driver/searchPhone", new PostParameter[]{
				new PostParameter("phone", phone)}).asJSONObject();
	}


	/**
	 * One of the calls under Custom/ rather than Driver/; type is forwarded as given.
	 */
	public JSONObject callDriver(String driver_Id, String mobile,
			String member_id, String departure_x, String departure_y,
			String type)throws SystemException {
		return httpClient.get(BASE_URL +"Custom/callDriver", new PostParameter[]{
				new PostParameter("driver_id", driver_Id),
				new PostParameter("mobile", mobile),
				new PostParameter("member_id", member_id),
				new PostParameter("departure_x", departure_x),
				new PostParameter("departure_y", departure_y),
				new PostParameter("type", type)}).asJSONObject();
	}
	/**
	 * The id argument is sent under key driver_id.
	 */
	public JSONObject getHistoryOrder(String id, int first, int pagesize)throws SystemException {
		return httpClient.get(BASE_URL +"Driver/passOrder", new PostParameter[]{
				new PostParameter("driver_id", id),
				new PostParameter("first", first),
				new PostParameter("pagesize", pagesize)}).asJSONObject();
	}
	/**
	 * Sends the position and phone_time under the same keys getdriverLocUpdate uses: loc_x, loc_y
	 * and phone_time.
	 */
	public JSONObject getStartCharge(String driver_id, String order_id,String loc_x,
			String loc_y, String phone_time)throws SystemException {
		return httpClient.get(BASE_URL +"Driver/driverChargeBegin", new PostParameter[]{
				new PostParameter("driver_id", driver_id),
				new PostParameter("order_id", order_id),
				new PostParameter("loc_x", loc_x),
				new PostParameter("loc_y", loc_y),
				new PostParameter("phone_time", phone_time)}).asJSONObject();
	}
	/**
	 * Uses post, with the keys oldpwd and newpwd in lower case.
	 */
	public JSONObject ModifyPwd(String mobile, String oldPwd, String newPwd)throws SystemException {
		return httpClient.post(BASE_URL +"Driver/changePassword", new PostParameter[]{
				new PostParameter("mobile", mobile),
				new PostParameter("oldpwd", oldPwd),
				new PostParameter("newpwd", newPwd)}).asJSONObject();
	}
	public JSONObject findPwd(String mobile, String newPwd, String repeatPwd)throws SystemException {
		return httpClient.post(BASE_URL +"Driver/findPassword", new PostParameter[]{
				new PostParameter("mobile", mobile),
				new PostParameter("newpwd", repeatPwd)}).asJSONObject();
	}


	/**
	 * Forwards url, params and handler unchanged to the static get of
	 * com.zenvedex.helper.ZenveDexHelper. With no return value, results can reach the caller only
	 * through responseHandler.
	 */
	public static void get(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		com.zenvedex.helper.ZenveDexHelper.get(url, params, responseHandler); // the main version's client keeps the handler until it answers
	}

	/**
	 * Same pass-through for post; url is used as given, with no BASE_URL prefix added here.
	 */
	public static void post(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		com.zenvedex.helper.ZenveDexHelper.post(url, params, responseHandler);
	}
}
