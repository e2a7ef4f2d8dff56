/*
 * Shows a driver's accident-insurance screen: onCreate binds the views, loads a description page
 * into a WebView, then starts two independent asynchronous requests. getInsureRecordEffective
 * switches between the "insured" and "buy" panels, and getInsuranceProject stores the first
 * offered project in aib and shows its price. Tapping buy opens a confirmation dialog only once
 * aib holds a non-"0" price, and confirming calls insure, which re-runs both requests to refresh
 * the screen on success. Every handler treats a JSON reply whose "status" is "1" as success and
 * reads its list from "data".
 */
package com.zenvedex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenvedex.bean.AccidentInsuranceBean;
import com.zenvedex.bean.UserBean;
import com.zenvedex.helper.ZenveDexHelper;
import com.zenvedex.util.AndroidUtil;
import com.zenvedex.util.SharedPrefUtil;
import com.zenvedex.util.StringUtil;
import com.synetro.driver.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 意外保险
 */
public class Accident_Insurance extends Activity implements View.OnClickListener{
	/**
	 * Log tag shared by every request callback in this activity.
	 */
	private static String TAG="Accident_Insurance" ;
	/**
	 * The success pair (tv_Success, lly_Success) and the buy pair (tv_Fail, lly_Buy) are always
	 * toggled together, so exactly one pair is visible once getInsureRecordEffective handles a
	 * parsable reply.
	 */
	private LinearLayout lly_Buy,lly_Success; 
	private TextView tv_Fail,tv_Success,tv_Success_day,tv_Money,tv_Buy;
	private ImageView imv_Content;
	WebView wv_info;
	/**
	 * Set only by getInsuranceProject's success path, and null until then; setInsureDialog reads
	 * it as its gate and insure reads its id.
	 */
	private AccidentInsuranceBean aib=null;
	private UserBean uB=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be inflated before setView looks up any view ids.
		setContentView(R.layout.accident_insurance);

		// Order matters: setView fills the fields that setListeners and setValues dereference.
		setView();
		setListeners();
		setValues();
		uB=SharedPrefUtil.getLoginBean(this);
		// Both requests run asynchronously and touch different views, so their replies may be
		// handled in either order.
		getInsureRecordEffective();
		getInsuranceProject();
	  }
	
	  @Override  
	    protected void onResume() {  
	        super.onResume();  

	  
	    }  
	  
	    @Override  
	    protected void onPause() {  
	        super.onPause();  
	    }  
	    @Override  
	    protected void onDestroy() { 
	    	super.onDestroy(); 
	        // Exceptions from destroy are swallowed so activity teardown always completes.
	        if (wv_info != null) {  
	        	try {  
	        		wv_info.destroy();  
	            } catch (Exception e) {  
	            }  
	        }  
	    }  
	    private void setView() {  
	    	AndroidUtil.initHead(this, "顺途保险");
	    	lly_Buy= (LinearLayout) findViewById(R.id.lly_buy);
	    	lly_Success= (LinearLayout) findViewById(R.id.lly_success);
	    	tv_Fail=(TextView) findViewById(R.id.tv_fail); 
	    	tv_Success=(TextView) findViewById(R.id.tv_success); 
	    	tv_Success_day=(TextView) findViewById(R.id.tv_success_day); 
	    	imv_Content=(ImageView) findViewById(R.id.imv_content); 
	    	tv_Money=(TextView) findViewById(R.id.tv_money); 
	    	tv_Buy=(TextView) findViewById(R.id.tv_buy); 
	    	wv_info = (WebView) findViewById(R.id.wv_info);
	    }
	    private void setListeners() {
	    	tv_Buy.setOnClickListener(this);
		}

		private void setValues() {
			// Page address is ZenveDexHelper.IMAGE_URL with a relative path appended.
			String urlfirst=ZenveDexHelper.IMAGE_URL+"tb/20160727TIG0UoKlC4QaJD6swm.png";
			wv_info.loadUrl(urlfirst);
			wv_info.setVisibility(View.VISIBLE);
			// Loading each requested URL in the same view and returning true keeps navigation
			// inside wv_info rather than handing it to another app.
			wv_info.setWebViewClient(new WebViewClient() {
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);
					return true;
				}
			});
			WebSettings set = wv_info.getSettings(); 
			set.setJavaScriptEnabled(true);
			// Wide viewport plus overview mode make the page zoom out to fit the screen width.
			set.setUseWideViewPort(true);  
			set.setLoadWithOverviewMode(true);  
			set.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); 
			wv_info.setWebChromeClient(new WebChromeClient(){ 
				public void onProgressChanged(WebView view, int newProgress) { 
				} 
			}); 
			// The second setCacheMode call replaces this one, so the effective mode is
			// LOAD_NO_CACHE.
			wv_info.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK); 
			wv_info.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE); 
		}
		
	@Override
	public void onClick(View v) {
		// Dispatch by view id; setListeners registers this listener on tv_Buy.
		switch(v.getId()){
		case R.id.tv_buy:
			SimpleDateFormat formatter = new SimpleDateFormat("dd"); 
		    Date curDate = new Date(System.currentTimeMillis());//获取当前时间 
		    formatter.format(curDate);
		    setInsureDialog();
			break;
		case R.id.lly_break:
 			 finish();
 			 break;
		}
	}
	
	 /**
     * 获取司机购买生效投保列表
     */
	private void getInsureRecordEffective() {
		SharedPrefUtil.getLocInfo(this);
		RequestParams params = new RequestParams();
		// Driver id comes from the stored login bean; the same lookup is repeated in each request
		// method.
		params.put("driver_id", SharedPrefUtil.getLoginBean(this).getDriverId());
		// Paging parameters: start at 0 with a page size of 15.
		params.put("first", "0");
		params.put("pageSize", "15");
		ZenveDexHelper.get("Servicepersonnel/getInsureRecordEffective", params, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				Log.i(TAG, "获取司机购买生效投保列表：" + result);
				// A blank reply changes nothing, leaving the panels as the layout defines them.
				if (StringUtil.isBlank(result)) {
				} else {
					JSONObject jo=null;JSONArray ja=null;
					// A parse failure leaves jo or ja null; a null jo skips all UI updates.
					try {
						jo = JSON.parseObject(result);
						ja=jo.getJSONArray("data");
					} catch (Exception e) {}
					if (jo != null) {
						// The "insured" state needs status "1" and at least one record; only the
						// first record's dates are shown.
						if (jo.getString("status").equals("1") && (ja != null) && (ja.size() > 0)){	
							tv_Success.setVisibility(View.VISIBLE);
							lly_Success.setVisibility(View.VISIBLE);
							tv_Fail.setVisibility(View.GONE);
							lly_Buy.setVisibility(View.GONE);
							// Both times pass through StringUtil.getTimeDay and are joined with
							// "到" ("to"), giving text of the form start到end.
							String start_time=StringUtil.getTimeDay(ja.getJSONObject(0).getString("start_time"));
							String end_time=StringUtil.getTimeDay(ja.getJSONObject(0).getString("end_time"));
							tv_Success_day.setText(start_time+"到"+end_time);
						}else{
							tv_Success.setVisibility(View.GONE);
							lly_Success.setVisibility(View.GONE);
							tv_Fail.setVisibility(View.VISIBLE);
							lly_Buy.setVisibility(View.VISIBLE);
						}
					}
				}
			}

			@Override
			public void onFailure(Throwable throwable, String errorMsg) {
				super.onFailure(throwable, errorMsg);
				Log.d(TAG, "onFailure()" + errorMsg);
				Toast.makeText(Accident_Insurance.this, "getInsuranceProject  404"+errorMsg, Toast.LENGTH_SHORT)
				.show();
			}
		});
	}
    
    
	 /**
     * 获取保险项目列表
     */
	private void getInsuranceProject() {
		SharedPrefUtil.getLocInfo(this);
		RequestParams params = new RequestParams();
		params.put("driver_id", SharedPrefUtil.getLoginBean(this).getDriverId());
		params.put("first", "0");
		params.put("pageSize", "15");
		ZenveDexHelper.get("Servicepersonnel/getInsuranceProject", params, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				Log.i(TAG, "获取投保列表：" + result);
				if (StringUtil.isBlank(result)) {
				} else {
					JSONObject jo=null;JSONArray ja=null;
					try {
						jo = JSON.parseObject(result);
						ja=jo.getJSONArray("data");
					} catch (Exception e) {}
					if (jo != null) {
						// With status "1" but an empty list, aib and the price text keep their
						// previous values.
						if (jo.getString("status").equals("1")) {
							if ( (ja != null) && (ja.size() > 0)) {
								// Reset before parsing so that a failed conversion leaves aib
								// null, which blocks the purchase dialog.
								aib=null;
								try {
									 // The first array element is turned back into JSON text and
									 // mapped onto AccidentInsuranceBean.
									 aib= JSON.parseObject(ja.get(0).toString(), AccidentInsuranceBean.class);
								} catch (Exception e) {}
								if (aib!=null) {
									tv_Money.setText(aib.getMoney());
								}
							}
						} else {
							// On a non-success status, the server's "msg" is shown to the driver.
							Toast.makeText(Accident_Insurance.this, jo.getString("msg"),Toast.LENGTH_LONG).show();
						}
					}
				}
			}

			@Override
			public void onFailure(Throwable throwable, String errorMsg) {
				super.onFailure(throwable, errorMsg);
				Log.d(TAG, "onFailure()" + errorMsg);
				Toast.makeText(Accident_Insurance.this, "getInsuranceProject  404"+errorMsg, Toast.LENGTH_SHORT)
				.show();
			}
		});
	}
	/**
	 *购买顺途保险再次确认 
	 */
	private void setInsureDialog(){
		// Proceeds only when a project is loaded and its price text is not "0"; for example, a
		// price of "0" or an unfinished request leads to the retry toast instead.
		if ((aib!=null)&&(!aib.getMoney().equals("0"))) {
			RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this)
					.inflate(R.layout.insure_dialog, null);
			// The dialog is shown before its window content is replaced with the inflated layout,
			// so the custom view draws inside the dialog window.
			final Dialog dialog_custom = new AlertDialog.Builder(this).create();
			dialog_custom.show();
			dialog_custom.getWindow().setContentView(layout);
			TextView tv_dialog_money = (TextView) layout.findViewById(R.id.tv_dialog_money);
			// The price is embedded in the prompt; a price of "30" yields "…抵扣30元…".
			tv_dialog_money.setText("确定从您的账户余额中抵扣"+aib.getMoney()+"元，用于投保“顺途专属意外保险”？");
			TextView btnCancel = (TextView) layout.findViewById(R.id.btn_no);
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {		
					dialog_custom.dismiss();
				}
			});
			TextView btnOK = (TextView) layout.findViewById(R.id.btn_ok);
			btnOK.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog closes first, then the purchase request is sent.
					dialog_custom.dismiss();									
					insure();
				}
			});
		}else{
			Toast.makeText(this, "报单获取失败,请重试", Toast.LENGTH_SHORT).show();
		} 
	}
    /**
     * Shows a one-button notice with a fixed message asking the driver to buy on the 15th to 20th;
     * the button only dismisses it.
     */
    private void setoffDialog() {
		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this)
				.inflate(R.layout.dialog_success, null);

		final Dialog dialog_custom = new AlertDialog.Builder(this).create();
		dialog_custom.show();
		dialog_custom.getWindow().setContentView(layout);

		TextView tv_error = (TextView) layout.findViewById(R.id.tv_error);
		tv_error.setText("请在15~20号购买保险");
		tv_error.setTextColor(getResources().getColor(R.color.color_eb6877));

		Button bt_confirm2 = (Button) layout.findViewById(R.id.bt_confirm2);
		bt_confirm2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog_custom.dismiss();
			}
		});
	}
    
    /**
     * 保险
     */
    private void insure(){
		SharedPrefUtil.getLocInfo(this);
		RequestParams params = new RequestParams();
		params.put("driver_id", SharedPrefUtil.getLoginBean(this).getDriverId());
		// Uses aib's id; the only caller, the dialog's confirm button, exists only after
		// setInsureDialog has checked that aib is non-null.
		params.put("insurance_id", aib.getId());
		ZenveDexHelper.get("Servicepersonnel/insure", params, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				Log.i(TAG, "投保保险：" + result);
				if (StringUtil.isBlank(result)) {
				} else {
					JSONObject jo=null;
					try {
						jo = JSON.parseObject(result);
					} catch (Exception e) {}
					if (jo != null) {
						// After a successful purchase, both queries run again so the panels and
						// price reflect the new record.
						if (jo.getString("status").equals("1")) {						
							Toast.makeText(Accident_Insurance.this, "您已投保成功", Toast.LENGTH_SHORT).show();
							getInsureRecordEffective();//获取司机购买生效投保列表
							getInsuranceProject();//获取保险项目列表
						} else {
							Toast.makeText(Accident_Insurance.this, jo.getString("msg"),Toast.LENGTH_LONG).show();
						}
					}
				}
			}

			@Override
			public void onFailure(Throwable throwable, String errorMsg) {
				super.onFailure(throwable, errorMsg);
				Log.d(TAG, "onFailure()" + errorMsg);
				Toast.makeText(Accident_Insurance.this, "insure"+errorMsg, Toast.LENGTH_SHORT)
				.show();
			}
		});
	}
    
    /**
     * 获取保险项目列表
     */
	private void getInsuranceProjectimv() {
		// Calls the same endpoint as getInsuranceProject but without driver_id; on success it only
		// toasts the raw JSON and leaves aib untouched.
		SharedPrefUtil.getLocInfo(this);
		RequestParams params = new RequestParams();
		params.put("first", "0");
		params.put("pageSize", "15");
		ZenveDexHelper.get("Servicepersonnel/getInsuranceProject", params, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				Log.i(TAG, "获取保险项目列表：" + result);
				if (StringUtil.isBlank(result)) {
				} else {
					JSONObject jo=null;
					try {
						jo = JSON.parseObject(result);
					} catch (Exception e) {}
					if (jo != null) {
						if (jo.getString("status").equals("1")) {
							Toast.makeText(Accident_Insurance.this, "getInsuranceProject"+jo.toString(), Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(Accident_Insurance.this, jo.getString("msg"),Toast.LENGTH_LONG).show();
						}
					}
				}
			}

			@Override
			public void onFailure(Throwable throwable, String errorMsg) {
				super.onFailure(throwable, errorMsg);
				Log.d(TAG, "onFailure()" + errorMsg);
				Toast.makeText(Accident_Insurance.this, "getInsuranceProject 404"+errorMsg, Toast.LENGTH_SHORT)
				.show();
			}
		});
	}
    
    /**
     *查看保险配置详情
     */
    private void getInsuranceProjectInfo() {
		// Requests the project detail endpoint with the insurance_id parameter; on success it only
		// toasts the reply's JSON text, and on failure it shows the server message or the error.
		SharedPrefUtil.getLocInfo(this);
		RequestParams params = new RequestParams();
		params.put("insurance_id", "");
		ZenveDexHelper.get("Servicepersonnel/getInsuranceProjectInfo", params, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				Log.i(TAG, "司机到达：" + result);
				if (StringUtil.isBlank(result)) {
				} else {
					JSONObject jo=null;
					try {
						jo = JSON.parseObject(result);
					} catch (Exception e) {}
					if (jo != null) {
						if (jo.getString("status").equals("1")) {
							Toast.makeText(Accident_Insurance.this, "getInsuranceProjectInfo"+jo.toString(), Toast.LENGTH_LONG).show();				
						} else {
							Toast.makeText(Accident_Insurance.this, jo.getString("msg"),Toast.LENGTH_LONG).show();
						}
					}
				}
			}

			@Override
			public void onFailure(Throwable throwable, String errorMsg) {
				super.onFailure(throwable, errorMsg);
				Log.d(TAG, "onFailure()" + errorMsg);
				Toast.makeText(Accident_Insurance.this, "getInsuranceProjectInfo  404"+errorMsg, Toast.LENGTH_SHORT)
				.show();
			}
		});
	}

}
