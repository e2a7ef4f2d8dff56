/*
 * Runs third-party login for two services through their SDKs and a chain of server requests. For
 * WeChat, weChatAuth sends an auth request, and a BaseResp that reaches mHandler as what=2 passes
 * its returned code to getAccessTokenDriverApp. For Alipay, aliPayAuthTaskAuth first fetches an
 * auth info string from the server. authAlipay then runs AuthTask on a worker thread and posts its
 * result string as what=1. mHandler parses that string and, on success, exchanges the auth code
 * for an access token and then requests user info. Static Activity fields set by the entry methods
 * supply the Toast context that mHandler uses later.
 */
package com.zenvedex.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.AuthTask;
import com.alipay.sdk.pay.AuthResult;
import com.zenvedex.helper.ZenveDexHelper;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 授权登录工具类
 * 
 */
public class AuthorizeUtil
{

	public static final String	TAG							= "AuthorizeUtil";

	/**
	 * Toast context for the handler's what=2 branch; only weChatAuth sets it, so that call has to
	 * come before any WeChat message reaches mHandler.
	 */
	static Activity				wechatActivity;

	public interface AuthWechatListener extends Serializable
	{
		/** 授权返回结果 */
		void authWechatResult(String reustString);
	}

	public static void weChatAuth(final Activity _activity, final AuthWechatListener _authWechatListener)
	{
		wechatActivity = _activity;

		final String APP_ID = "YOUR_WECHAT_APP_ID";
		IWXAPI api = WXAPIFactory.createWXAPI(_activity, APP_ID);
		api.registerApp(APP_ID);

		boolean b = api.isWXAppInstalled();
		// Without the client installed, the user only sees a Toast and no request is sent.
		if (!b)
		{
			Toast.makeText(_activity, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
		} else
		{
			// The reply does not come back from sendReq; the handler's what=2 branch expects it as
			// a BaseResp in msg.obj.
			final SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "com_synetro_driver";
			api.sendReq(req);
		}
	}

	/**
	 * 授权成功后获取access_token openid 等信息
	 * 
	 * @param code
	 */
	static void getAccessTokenDriverApp(String code, String driver_id)
	{
		// Called from the handler's type-1 success path with the SendAuth code and an empty driver
		// id.
		RequestParams params = new RequestParams();
		params.put("code", code);
		params.put("driver_id", driver_id);
		
		ZenveDexHelper.get("WeChat/getAccessTokenDriverApp", params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				Log.i(TAG, "onFailure()"+arg1);
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				// 返回内容含令牌，不写入日志
				Log.i(TAG, "onSuccess()");
				if(StringUtil.isBlank(result)){
				}else{
					// Unparseable JSON is swallowed and leaves jo null, so a malformed body ends
					// here just like a blank one.
					JSONObject jo = null;
					try {
						jo = JSON.parseObject(result);
					} catch (Exception e) {
					}
					
					// Only status "1" leads on to parsing the nested data field, which must itself
					// hold JSON text.
					if(jo != null && jo.getString("status").equals("1")){
						JSONObject jdata = JSONObject.parseObject(jo.getString("data"));
						if(jdata!=null){
							jdata.getString("openid");
						}
					}
				}
			}
		});
	}

	/**
	 * 支付宝授权回调
	 */
	public interface AuthAlipayListener extends Serializable
	{
		/**
		 * 支付宝授权回调
		 * 
		 * @param result
		 */
		void authAlipayResult(String result);
	}

	/**
	 * Toast context for the handler's what=1 branch; both aliPayAuthTaskAuth and authAlipay
	 * overwrite it.
	 */
	static Activity	alipayActivity;

	/**
	 * 支付宝授权 请求授权 API
	 * 
	 * @param _activity
	 * @param _driver_id
	 * @param _authAlipayListener
	 *            返回授权结果
	 */
	public static void aliPayAuthTaskAuth(final Activity _activity, String _driver_id, final AuthAlipayListener _authAlipayListener)
	{
		alipayActivity = _activity;
		// Step one: the server's JSON envelope carries, in its data field, the auth info string
		// that authAlipay passes to the SDK.
		alipay_authInfo(_driver_id, new AuthAlipayListener() {
			@Override
			public void authAlipayResult(String result)
			{
				JSONObject jo = null;
				// A status other than "1" shows the server's msg and stops; a parse failure leaves
				// jo null and the check below stops the flow instead.
				try {
					jo = JSON.parseObject(result);
					String msg = jo.getString("msg");
					String status = jo.getString("status");
					if (!"1".equalsIgnoreCase(status)) {
						Toast.makeText(_activity, msg, Toast.LENGTH_LONG).show();
						return;
					}
					jo.getString("data");
				} catch (Exception e) {
				}
				if (jo == null) {
					return;
				}
				String autoinfo = jo.getString("data");
				
				authAlipay(_activity, autoinfo, _authAlipayListener);
			}
		});
	}

	/**
	 * what codes that route a Message to the Alipay or the WeChat branch of mHandler.
	 */
	public static final int	ALIPAY_HANDLER_MSG_WHAT	= 1;
	public static final int	WECHAT_HANDLER_MSG_WHAT	= 2;

	/**
	 * 回调 handler
	 */
	@SuppressLint("HandlerLeak")
	public static Handler	mHandler					= new Handler()
														{
															@Override
															public void handleMessage(Message msg)
															{
																// authAlipay posts what=1 with the SDK result string
																// in obj and the caller's listener in the data
																// Bundle; a what=2 message must carry a BaseResp in
																// obj.
																switch (msg.what)
																{
																case ALIPAY_HANDLER_MSG_WHAT:
																	String ret = (String) msg.obj;
																	// The result string is split on ';' and read as
																	// resultStatus first, memo second and result last; a
																	// status other than {9000} shows the second part as
																	// a Toast, but parsing still runs.
																	String[] rets = ret.split(";");
																	if (!rets[0].contains("resultStatus={9000}"))
																	{
																		Toast.makeText(alipayActivity, rets[1], Toast.LENGTH_LONG).show();
																	}
																	// 将 resultStatus={xxx} 结果转成Map，成功为 {9000}
																	Map<String, String> map = new HashMap<String, String>();

																	// Braces are stripped from the first two values,
																	// e.g. "resultStatus={9000}" is stored as key
																	// resultStatus, value 9000.
																	map.put(rets[0].split("=")[0], rets[0].split("=")[1].replaceAll("\\{", "").replaceAll("\\}", ""));
																	map.put(rets[1].split("=")[0], rets[1].split("=")[1].replaceAll("\\{", "").replaceAll("\\}", ""));
																	// The last part's value contains '=' itself, so its
																	// braces become "@@@" and the split is on "=@@@":
																	// "result={a=1&b=2}" becomes "result=@@@a=1&b=2@@@",
																	// giving key "result" and, once the markers are
																	// removed, value "a=1&b=2".
																	rets[rets.length - 1] = rets[rets.length - 1].replaceAll("\\{", "@@@").replaceAll("\\}", "@@@");
																	map.put(rets[rets.length - 1].split("=@@@")[0], rets[rets.length - 1].split("=@@@")[1].replaceAll("@@@", "").replaceAll("@@@", ""));

																	AuthResult authResult = new AuthResult(map, true);

																	// The caller's listener gets the raw SDK string
																	// whatever the outcome, before the success check
																	// below.
																	if (msg.getData() != null && msg.getData().containsKey("AuthAlipayListener"))
																	{
																		AuthAlipayListener _authAlipayListener = (AuthAlipayListener) msg.getData().getSerializable(
																				"AuthAlipayListener");
																		if (_authAlipayListener != null)
																			_authAlipayListener.authAlipayResult((String) msg.obj);
																	}
																	String resultStatus = authResult.getResultStatus();
																	String resultCode = authResult.getResultCode();
																	// 判断resultStatus 为“9000”且result_code
																	// 为“200”则代表授权成功
																	if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(resultCode, "200"))
																	{
																		// 获取授权码，用于换取 access_token
																		final String auth_code = authResult.getAuthCode();
																		// An empty auth code ends the flow without any
																		// message.
																		if (!StringUtil.isEmpty(auth_code))
																		{

																			// Step two trades the authorization code for a
																			// token; the refresh token is sent empty for this
																			// grant type.
																			final String grantType = "authorization_code";
																			final String code = auth_code;
																			final String refreshToken = "";
																			alipay_systemOauthToken(grantType, code, refreshToken, new AuthAlipayListener() {

																				@Override
																				public void authAlipayResult(String result)
																				{
																					JSONObject jo = null;
																					try {
																						jo = JSON.parseObject(result);
																					} catch (Exception e) {
																					}
																					// Requires status "1"; the access_token from the
																					// nested data JSON feeds step three, whose result
																					// the empty listener drops.
																					if (jo != null && "1".equals(jo.getString("status")))
																					{
																						JSONObject datajo = JSON.parseObject(jo.getString("data"));
																						String accessToken = datajo.getString("access_token");
																						alipay_userInfoShare(accessToken, new AuthAlipayListener() {
																							@Override
																							public void authAlipayResult(String result)
																							{
																							}
																						});
																					}
																				}
																			});
																		}
																		break;
																	} else
																	{
																		// 其他状态值则为授权失败
																		break;
																	}

																case WECHAT_HANDLER_MSG_WHAT:
																	// On the type-1 success path this object is cast to
																	// SendAuth.Resp to read the code.
																	BaseResp weChatResp = (BaseResp) msg.obj;
																	// For every error code, the response fields joined
																	// by "@@@" go to CrashHandler.uncaughtException2Task
																	// and are also shown in a Toast.
																	CrashHandler.uncaughtException2Task(
																			"debug",
																			"LoginWXPayEntryActivity"+"onResp",
																			weChatResp.errCode + "@@@" + weChatResp.getType() + "@@@" + weChatResp.errStr + "@@@"
																					+ weChatResp.openId + "@@@" + weChatResp.toString(), "", "", "", "");
																	Toast.makeText(wechatActivity, weChatResp.errCode + "@@@" + weChatResp.getType() + "@@@" + weChatResp.errStr + "@@@" + weChatResp.openId, Toast.LENGTH_LONG)
																			.show();
																	switch (weChatResp.errCode)
																	{
																	// Denied and cancelled replies share one branch that
																	// picks a message by type, 2 for sharing and 1 for
																	// login as labelled below; other error codes only
																	// get the Toast above.
																	case BaseResp.ErrCode.ERR_AUTH_DENIED:
																	case BaseResp.ErrCode.ERR_USER_CANCEL:
																		if (2 == weChatResp.getType())
																		{
																			Toast.makeText(wechatActivity, "分享失败", Toast.LENGTH_LONG).show();
																		} else if (1 == weChatResp.getType())
																		{
																			Toast.makeText(wechatActivity, "微信自动登录失败", Toast.LENGTH_LONG).show();
																		}
																		break;
																	case BaseResp.ErrCode.ERR_OK:
																		switch (weChatResp.getType())
																		{

																		case 1: // 登录授权
																			String code = ((SendAuth.Resp) weChatResp).code;
																			getAccessTokenDriverApp(code, "");
																			break;
																		case 2: // 分享
																			Toast.makeText(wechatActivity, "微信分享成功", Toast.LENGTH_LONG).show();
																			break;
																		}
																		break;
																	}
																	break;
																}
															}
														};

	// 支付宝 授权登录 第一步 获取所有用户信息的 sign
	// 服务端
	public static void alipay_authInfo(String driver_id, final AuthAlipayListener listener)
	{
		RequestParams params = new RequestParams();
		params.put("driver_id", driver_id);

		// Failure is only logged, so the listener is not called and the flow stops; the two later
		// steps behave the same way.
		ZenveDexHelper.get("/Alipay/alipay/authInfo", params, new AsyncHttpResponseHandler()
		{
			@Override
			public void onSuccess(String result)
			{
				Log.i(TAG, "uncaughtException2Task   onSuccess()" + result);
				if (listener != null)
					listener.authAlipayResult(result);
				super.onSuccess(result);
			}

			@Override
			public void onFailure(Throwable arg0, String errorMsg)
			{
				Log.i(TAG, "uncaughtException2Task   onFailure()" + errorMsg);
			}
		});

	}

	// 支付宝 授权登录 第二步 用授权码获取accesstoken
	// 服务端
	public static void alipay_systemOauthToken(String grantType, String code, String refreshToken, final AuthAlipayListener listener)
	{
		RequestParams params = new RequestParams();
		params.put("grantType", grantType);
		params.put("code", code);
		params.put("refreshToken", refreshToken);

		ZenveDexHelper.get("/Alipay/alipay/systemOauthToken", params, new AsyncHttpResponseHandler()
		{
			@Override
			public void onSuccess(String result)
			{
				// 返回内容含 access_token，不写入日志
				Log.i(TAG, "uncaughtException2Task   onSuccess()");
				if (listener != null)
					listener.authAlipayResult(result);
				super.onSuccess(result);
			}

			@Override
			public void onFailure(Throwable arg0, String errorMsg)
			{
				Log.i(TAG, "uncaughtException2Task   onFailure()" + errorMsg);
			}
		});

	}

	// 支付宝 授权登录 第三步 获取用户详细信息
	// 服务端
	public static void alipay_userInfoShare(String accessToken, final AuthAlipayListener listener)
	{
		RequestParams params = new RequestParams();
		params.put("accessToken", accessToken);

		ZenveDexHelper.get("/Alipay/alipay/userInfoShare", params, new AsyncHttpResponseHandler()
		{
			@Override
			public void onSuccess(String result)
			{
				Log.i(TAG, "uncaughtException2Task   onSuccess()" + result);
				if (listener != null)
					listener.authAlipayResult(result);
				super.onSuccess(result);
			}

			@Override
			public void onFailure(Throwable arg0, String errorMsg)
			{
				Log.i(TAG, "uncaughtException2Task   onFailure()" + errorMsg);
			}
		});
	}

	/**
	 * 支付宝 授权本地逻辑
	 */
	public static void authAlipay(final Activity _activity, final String _authAlipayString, final AuthAlipayListener _authAlipayListener)
	{
		// Set here as well because this public method can be called without aliPayAuthTaskAuth.
		alipayActivity = _activity;
		
		Runnable authRunnable = new Runnable()
		{

			/**
			 * 调用支付宝客户端完成授权，结果交给 mHandler 处理
			 */
			@Override
			public void run()
			{
				// auth returns its result synchronously, so the call runs on the new thread and
				// the result goes back through mHandler, where the Toasts and the next requests
				// run.
				AuthTask authTask = new AuthTask(_activity);
				String result = authTask.auth(_authAlipayString);
				Message msg = Message.obtain();
				msg.what = ALIPAY_HANDLER_MSG_WHAT;
				msg.obj = result;

				Bundle data = new Bundle();
				// Putting the listener in a Bundle is why AuthAlipayListener extends Serializable;
				// mHandler reads it back under this same key.
				data.putSerializable("AuthAlipayListener", _authAlipayListener);
				msg.setData(data);

				mHandler.sendMessage(msg);
			}
		};
		Thread authThread = new Thread(authRunnable);
		authThread.start();
	}
}
