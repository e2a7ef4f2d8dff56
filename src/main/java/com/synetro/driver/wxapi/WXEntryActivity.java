/*
 * Receives WeChat SDK callbacks by handing each incoming intent to IWXAPI, which calls back onReq
 * or onResp. Each response is logged, then sent as a Message to AuthorizeUtil.mHandler if that is
 * set, and passed to the static listener if one is registered. Finally it is mapped by error code
 * and type to a toast and closing the activity.
 */
package com.synetro.driver.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.zenvedex.util.AuthorizeUtil;
import com.zenvedex.util.CrashHandler;
import com.synetro.driver.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	private static final String TAG = "WXEntryActivity";
	private IWXAPI api;
	
	private static final int RETURN_MSG_TYPE_LOGIN = 1; //登录
	private static final int RETURN_MSG_TYPE_SHARE = 2; //分享

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result);
        
		Log.i(TAG, "onCreate");

        // The API object must exist before any intent is handled, and onNewIntent reuses it.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
        
        
    }
    
    @Override  
    protected void onNewIntent(Intent intent)  
    {  
        super.onNewIntent(intent);  
        setIntent(intent);  
        api.handleIntent(intent, this);  
    }

	@Override
	public void onReq(BaseReq req) {
		CrashHandler.uncaughtException2Task("debug", "WXPayEntryActivityonResp", "@@@"+req.getType()+"@@@"+req.toString(), "","","","");
	}

	@Override
	public void onResp(BaseResp resp) {
		CrashHandler.uncaughtException2Task("debug", "WXPayEntryActivityonResp", resp.errCode+"@@@"+resp.getType()+"@@@"+resp.errStr+"@@@"+resp.toString(), "","","","");
		if(AuthorizeUtil.mHandler != null){//传递到微信授权类里面处理
			Message msg = Message.obtain();
			// The what field is set to RETURN_MSG_TYPE_SHARE (2) for every response, and the
			// response itself, with its own type, travels in obj.
			msg.what = RETURN_MSG_TYPE_SHARE;
			msg.obj  = resp;
			AuthorizeUtil.mHandler.sendMessage(msg);
		}
		if(listener!=null){
			listener.WXPayEntryActivityonResp(resp);
		}
		
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			
			// Types 1 and 2 match the local login and share constants. For example, a type 1
			// response finishes without a toast, while type 2 shows a success toast.
			switch(resp.getType())
			{
				case RETURN_MSG_TYPE_LOGIN:
				{
					CrashHandler.uncaughtException2Task("debug", "LoginWXPayEntryActivityonResp", "@@@"+(resp instanceof SendAuth.Resp), "","","","");
					finish();
				}
				break;
				
				case RETURN_MSG_TYPE_SHARE:
					Toast.makeText(getApplicationContext(), "微信分享成功", Toast.LENGTH_LONG).show();
					
					finish();
					finish();
					
				break;

				default:
					finish();
				break;
			}
			
			// Returning here skips the trailing finish() below.
			return;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			if(2 == resp.getType()){
				Toast.makeText(getApplicationContext(), "分享失败", Toast.LENGTH_LONG).show();
			}else if(1 == resp.getType()){
				Toast.makeText(getApplicationContext(), "微信自动登录失败", Toast.LENGTH_LONG).show();
			}
			finish();
			break;
		default:
			break;
		}
		// Reached for cancelled, denied and all other error codes, so the activity also closes on
		// every non-success response.
		finish();
	}
	
	/**
	 * Static, so a registered listener outlives the activity instance until the setter replaces
	 * it. Null disables forwarding.
	 */
	private static OnWXPayEntryActivityListener listener;

	public interface OnWXPayEntryActivityListener{
		void WXPayEntryActivityonResp(BaseResp resp);
	}

	public static void setOnWXPayEntryActivityListener(OnWXPayEntryActivityListener listener) {
		WXEntryActivity.listener = listener;
	}
	
}
