/*
 * Lets a driver report a problem with an order. onCreate reads the order id, fee, status and
 * parent order id from the launching intent, then runs setViews, setData and setListeners in that
 * order, so the views exist before they are filled and watched. The spinner selection and edits to
 * the actual-pay field both drive the compensation field, either with a fixed value or through a
 * server lookup in getCompensationfee. compensationSeq is shared by those paths so that only the
 * newest compensation reply is shown. Pressing confirm sends all fields in one
 * orderExceptionReport request and closes the screen when the server answers with status "1".
 */
package com.zenvedex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zenvedex.bean.Person;
import com.zenvedex.bean.UserBean;
import com.zenvedex.dialog.DialogNoTextActivity;
import com.zenvedex.helper.ZenveDexHelper;
import com.zenvedex.util.AndroidUtil;
import com.zenvedex.util.SharedPrefUtil;
import com.zenvedex.util.StringUtil;
import com.synetro.driver.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Arrays;

public class ExceptionReportActivity extends Activity {
	
    private String TAG = "ExceptionReportActivity";
    private String order_id = "";
    private String pay_fee = "";
    private String status = "";
    private String parentorder_id = "";
	private String driverid = "";
	Spinner sErrortype;
	Spinner sRemarks;
	EditText ePay_fee;
	EditText eActualpay;
	EditText eCompensationfee;
	EditText eRemarks;
	Button bt_confirmadd;
	protected DialogNoTextActivity notext1;//进度条
	/**
	 * Counter shared by the text watcher and getCompensationfee. Each lookup captures the value it
	 * sets, and its reply is applied only if no newer lookup or fixed-value selection has bumped
	 * the counter since.
	 */
	private int compensationSeq = 0;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exception_report);
        // The driver id comes from the saved login and is sent with the report in LoadData.
        UserBean uB = SharedPrefUtil.getLoginBean(this);
        driverid = uB.getDriverId();
		// All four extras must be read before setData, which compares status, parentorder_id and
		// order_id to decide how many error types to offer.
		order_id = getIntent().getExtras().getString("order_id");
		pay_fee = getIntent().getExtras().getString("pay_fee");
		status = getIntent().getExtras().getString("status");
		parentorder_id = getIntent().getExtras().getString("parentorder_id");
        setViews();
        setData();
        setListeners();        
    }

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.exception_report, menu);
        return true;
    }

    private String[] mItems;
    private String[] mItems_errortype;

    private void setViews() {
    	AndroidUtil.initHead(this, "异常上报");
        ePay_fee = (EditText) findViewById(R.id.pay_fee);
        eActualpay = (EditText) findViewById(R.id.actualpay);
        eCompensationfee = (EditText) findViewById(R.id.compensationfee);
        // The driver cannot type here; the field is only filled by code, from the spinner, the
        // watcher or the server reply.
        eCompensationfee.setEnabled(false);
        sErrortype = (Spinner) findViewById(R.id.errortype);
        bt_confirmadd = (Button) findViewById(R.id.bt_confirmadd);
        eRemarks = (EditText) findViewById(R.id.remarks);
    }

	@SuppressLint("NewApi")
	private void setData() {
        mItems_errortype = getResources().getStringArray(R.array.order_errortype);
        // All error types are kept only when status contains 已取消 and this order is its own parent
        // order. In every other case, including a blank status or parent id, the list is cut to
        // its first two entries, so the third type cannot be picked.
        if(StringUtil.isBlank(status) || !status.contains("已取消") ||
				StringUtil.isBlank(parentorder_id) || !parentorder_id.equals(order_id)){
			mItems_errortype = Arrays.copyOfRange(getResources().getStringArray(R.array.order_errortype).clone(), 0, 2);
		}
		ArrayAdapter<String> _Adapter=new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, mItems_errortype);
		sErrortype.setAdapter(_Adapter);
		sErrortype.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// ArrayAdapter ids equal positions, so position 2 is the third type, which fixes
				// compensation at 10. Actual pay is set first, so the text watcher, if already
				// attached, also runs for that change.
				if(position + 1 == 3){//如果选3 补差为10
					eActualpay.setText("0");
					eCompensationfee.setText("10");
				}else{
					// For the other types, the "0" written to actual pay is non-blank. The
					// watcher, once attached, therefore asks the server for compensation, and its
					// reply may later replace the 0 set below.
					eActualpay.setText("0");
					eCompensationfee.setText("0");
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		// The caller's fee is shown unchanged and sent back as pay_fee in both requests.
		ePay_fee.setText(pay_fee);
	}

    private void setListeners() {
    	bt_confirmadd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int viewId = v.getId();
				if(viewId == R.id.bt_confirmadd){
					// Disabling the button before the request prevents a second tap from sending a
					// duplicate report. LoadData's handler enables it again on failure or on a
					// non-success status.
					bt_confirmadd.setEnabled(false);
					LoadData();
				}
			}
		});
    	eActualpay.addTextChangedListener(pactualpayWatcher);
	}
    
    TextWatcher pactualpayWatcher = new TextWatcher() {
		private CharSequence temp;
		private int editStart;
		private int editEnd;

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			temp = s;
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		@Override
		public void afterTextChanged(Editable s) {
			editStart = eActualpay.getSelectionStart();
			editEnd = eActualpay.getSelectionEnd();
			// Input longer than four characters is refused: the character before the cursor is
			// deleted and the shortened text is written back with an error hint.
			if (temp.length() > 4) {
				eActualpay.setError(Html.fromHtml("<font color=#000000>你输入的字数已经超过了限制！</font>"));
				s.delete(editStart - 1, editEnd);
				int tempSelection = editStart;
				eActualpay.setText(s);
				eActualpay.setSelection(tempSelection);
			}
			// With the third type selected, compensation stays at 10 and the counter is bumped, so
			// any compensation reply still in flight is dropped. Otherwise a non-blank actual pay
			// triggers a server lookup, and a blank one leaves the field as it was.
			if(sErrortype.getSelectedItemId() + 1 == 3){//如果选3 补差为10
				compensationSeq++;
				eCompensationfee.setText("10");
			}else if(!StringUtil.isBlank(eActualpay.getText().toString())){
				getCompensationfee();
			}
		}
	};

    //获取补差
    private void getCompensationfee() {
    	String pay_fee = ePay_fee.getText().toString();
    	String actualpay = eActualpay.getText().toString();
    	RequestParams params = new RequestParams();
    	params.put("order_id", order_id);
    	params.put("pay_fee", pay_fee);
    	params.put("actualpay", actualpay);
    	// Pre-increment makes this lookup the newest. For example, with lookups 3 and 4 in flight,
    	// a reply to 3 that arrives last fails the seq check below and is ignored.
    	final int seq = ++compensationSeq;
		ZenveDexHelper.get("Servicepersonnel/getCompensationfee",params,new AsyncHttpResponseHandler(){

			@Override 
			public void onSuccess(String result) {
				Log.i(TAG, "获取补差：" + result);
				// notext1 is only created by LoadData, so it may be null here.
				if(notext1 != null){
                	notext1.dismiss();
                }
				Person person = JSON.parseObject(result, Person.class);
				if (person != null) {
					// Any status other than "1" shows the server message and leaves compensation
					// unchanged.
					if(person.getStatus().equals("1")){
						JSONObject jo = JSON.parseObject(result);
						if (seq == compensationSeq) {
							eCompensationfee.setText(jo.getString("data"));
						}
					} else {
						Toast.makeText(ExceptionReportActivity.this, person.getMsg(), Toast.LENGTH_SHORT).show();
					}					
				}
				super.onSuccess(result);
			}

			@Override 
			public void onFailure(Throwable arg0, String errorMsg) {
				if(notext1 != null){
                	notext1.dismiss();
                }
		    	Log.d(TAG, "onFailure()" + errorMsg);
			}
		});
	}

	//异常上报
    private void LoadData() {
    	String pay_fee = ePay_fee.getText().toString();
    	String actualpay = eActualpay.getText().toString();
    	String compensationfee = eCompensationfee.getText().toString();
    	// getSelectedItemId is the zero-based position, so the server gets a one-based type: the
    	// first entry is sent as "1" and the third as "3".
    	String errortype = (sErrortype.getSelectedItemId() + 1) + "";
    	String remarks = eRemarks.getText().toString();
    	RequestParams params = new RequestParams();
    	params.put("order_id", order_id);
    	params.put("pay_fee", pay_fee);
    	params.put("actualpay", actualpay);
    	params.put("compensationfee", compensationfee);
    	params.put("remarks", remarks);
    	params.put("errortype", errortype);
    	params.put("driver_id", driverid);
		ZenveDexHelper.get("Servicepersonnel/orderExceptionReport",params,new AsyncHttpResponseHandler(){
			@Override
			public void onStart() {
				super.onStart();
				bt_confirmadd.setEnabled(false);
				if(notext1 == null){
                	notext1 = new DialogNoTextActivity(ExceptionReportActivity.this);
                }
                if(!notext1.isShowing()){
                	notext1.show();
                }
			}
			@Override 
			public void onSuccess(String result) {
				// 如果返回码为成功 则关闭页面
				Log.i(TAG, "异常上报：" + result);
				if(notext1 != null){
                	notext1.dismiss();
                }
				Person person = JSON.parseObject(result, Person.class);
				if (person != null) {
					// Success closes the screen. Any other status enables the button so the driver
					// can correct the fields and retry.
					if(person.getStatus().equals("1")){
						Toast.makeText(ExceptionReportActivity.this, "上报成功！", Toast.LENGTH_LONG).show();
				    	finish();
					} else {
						bt_confirmadd.setEnabled(true);
						Toast.makeText(ExceptionReportActivity.this, person.getMsg(), Toast.LENGTH_LONG).show();
					}
				}
				super.onSuccess(result);
			}

			@Override 
			public void onFailure(Throwable arg0, String errorMsg) {
				if(notext1 != null){
                	notext1.dismiss();
                }
				// After a network failure the button is enabled again for a retry.
				bt_confirmadd.setEnabled(true);
		    	Log.d(TAG, "onFailure()" + errorMsg);
			}
		});
	}
    
    @Override
	protected void onDestroy() {
		super.onDestroy();
        // Dismissing and clearing the dialog keeps it from outliving the activity; later callbacks
        // find it null and skip their dismiss.
        if(notext1 != null){
        	notext1.dismiss();
        	notext1=null;
        }
	}
    
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}
    
}
