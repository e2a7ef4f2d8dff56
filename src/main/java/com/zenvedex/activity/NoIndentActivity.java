/*
 * An Android screen for declaring a finished order. It fills a form from the launching intent's
 * extras and then asks the server for the customer's record, whose first entry replaces the shown
 * values. The confirm button disables itself and opens a confirmation dialog. That dialog calls
 * back Confirm, which reads every field and sends the declaration request, or Cancel, which
 * re-enables the button. A popup of province buttons writes a single character into the plate
 * field. The image_type flag and the arrow icon track whether that popup is open, and several
 * handlers update both.
 */
package com.zenvedex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenvedex.bean.Person;
import com.zenvedex.dialog.DialogNoTextActivity;
import com.zenvedex.dialog.DialogTextActivity;
import com.zenvedex.helper.ZenveDexHelper;
import com.zenvedex.util.AndroidUtil;
import com.zenvedex.util.StringUtil;
import com.synetro.driver.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * Implements the click listener so every province button and the finish button in the popup report
 * to onClick below, and the dialog interface so the confirmation dialog's Confirm and Cancel come
 * back here.
 */
public class NoIndentActivity extends Activity implements View.OnClickListener,DialogTextActivity.MyDialoginterface{
	private EditText etOrder_sn,etMobile,etName,etCar,etCarid,etAdd;
	private Button btConfirm;
	private DialogTextActivity notext;
	private ImageView popup_image;
	/**
	 * True means the next tap on the arrow image should open the popup; it is flipped by that tap,
	 * by onKeyDown and by the popup's dismiss listener.
	 */
	private boolean image_type = true;
	/**
	 * Built lazily by popupwindowShow on first use and reused afterwards, so it is null until the
	 * popup has been opened once.
	 */
	private PopupWindow popupwindow;
	/**
	 * Current form values: set from intent extras, possibly overwritten by the customer-info
	 * response, and reread from the fields in Confirm just before sending.
	 */
	private String order_sn,mobile,consignee,car,carid,add,customer_id;
	/**
	 * Comes only from the intent and is what the declaration request sends under the key order_id.
	 */
	private String order_id;
	private Button area_jing,area_hu,area_zhe,area_su,area_yue,area_lu,
				   area_jin,area_ji,area_yu,area_chuan,area_s_yu,area_liao,
				   area_jl,area_hei,area_wan,area_e, area_xiang, area_ze,
				   area_min, area_shan,area_gan,area_ning,area_meng,area_tj,
				   area_gui, area_yun, area_gl, area_qiu, area_qing, area_xin,
				   area_zang,compete;
	/**
	 * Loading dialog created on the first declaration request's start and reused; null until then,
	 * which is why every dismiss is guarded.
	 */
	private DialogNoTextActivity notext1;
	private String servicetype;
	private String TAG = "NoIndentActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_no_indent);
		// getExtras() is dereferenced directly, so this screen must be started with extras; a
		// missing key gives null, which setText shows as an empty field.
		order_id = (String)getIntent().getExtras().getString("order_id");//获取订单编号
		order_sn = (String)getIntent().getExtras().getString("order_sn");//获取流水号
		mobile = (String)getIntent().getExtras().getString("mobile");//获取手机号
		consignee = (String)getIntent().getExtras().getString("consignee");//获取客户姓名
		car = (String)getIntent().getExtras().getString("cartype");//获取车型
		carid = (String)getIntent().getExtras().getString("carno");//获取车牌号
		add = (String)getIntent().getExtras().getString("remarks");//获取备注
		customer_id = (String)getIntent().getExtras().getString("customer_id");//客户编号
		servicetype = (String)getIntent().getExtras().getString("servicetype");//获取服务类型
		// setViews must run first because setListeners and setdata use the views it looks up.
		setViews();
		setListeners();
		setdata();
		
		EditText et_carid = (EditText)findViewById(R.id.et_carid);//车牌号
		Drawable drawable = getResources().getDrawable(R.drawable.paizhaob);
		drawable.setBounds(0, 2,90, 90);
		
		EditText et_add = (EditText)findViewById(R.id.et_add);//备注
		Drawable drawable1 = getResources().getDrawable(R.drawable.beizhub);
		drawable1.setBounds(0, 2,90, 90);
		
		
		EditText et_car = (EditText)findViewById(R.id.et_car);//车型
		Drawable drawable2 = getResources().getDrawable(R.drawable.chebiao);
		drawable2.setBounds(0, 2,91, 91);
		
		EditText et_name = (EditText)findViewById(R.id.et_name);//客户姓名
		Drawable drawable3 = getResources().getDrawable(R.drawable.renbiao);
		drawable3.setBounds(0, 2,90, 90);
		
		popup_image = (ImageView)findViewById(R.id.no_indent_img);
		popup_image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the popup when image_type is true; otherwise it swaps the arrow back and
				// dismisses, and that dismissal also runs the popup's dismiss listener, which
				// flips image_type as well.
				if(image_type) {
					popupwindowShow();
				}
				else {
					popup_image.setImageResource(R.drawable.no_indent_down);
					popupwindow.dismiss();
				}
				image_type = !image_type;
			}
		});
		
		
		
		// Runs after setdata, so the extras show at once and are replaced only if the server
		// returns a record.
		this.getCustomerInfo();
	}
	
	/**
	 * 加载pupwindow
	 * @param mMenuView
	 */
	private void findView(View mMenuView) {
		// Called once, when popupwindowShow inflates the popup, and registers this activity for
		// all the province buttons plus the finish button compete.
		area_jing = (Button)mMenuView.findViewById(R.id.area_jing);
		area_jing.setOnClickListener(this);
		area_hu = (Button)mMenuView.findViewById(R.id.area_hu);
		area_hu.setOnClickListener(this);
		area_zhe = (Button)mMenuView.findViewById(R.id.area_zhe);
		area_zhe.setOnClickListener(this);
		area_su = (Button)mMenuView.findViewById(R.id.area_su);
		area_su.setOnClickListener(this);
		area_yue = (Button)mMenuView.findViewById(R.id.area_yue);
		area_yue.setOnClickListener(this);
		area_lu = (Button)mMenuView.findViewById(R.id.area_lu);
		area_lu.setOnClickListener(this);
		
		area_jin = (Button)mMenuView.findViewById(R.id.area_jin);
		area_jin.setOnClickListener(this);
		area_ji = (Button)mMenuView.findViewById(R.id.area_ji);
		area_ji.setOnClickListener(this);
		area_yu = (Button)mMenuView.findViewById(R.id.area_yu);
		area_yu.setOnClickListener(this);
		area_chuan = (Button)mMenuView.findViewById(R.id.area_chuan);
		area_chuan.setOnClickListener(this);
		area_s_yu = (Button)mMenuView.findViewById(R.id.area_s_yu);
		area_s_yu.setOnClickListener(this);
		area_liao = (Button)mMenuView.findViewById(R.id.area_liao);
		area_liao.setOnClickListener(this);
		
		area_jl = (Button)mMenuView.findViewById(R.id.area_jl);
		area_jl.setOnClickListener(this);
		area_hei = (Button)mMenuView.findViewById(R.id.area_hei);
		area_hei.setOnClickListener(this);
		area_wan = (Button)mMenuView.findViewById(R.id.area_wan);
		area_wan.setOnClickListener(this);
		area_e = (Button)mMenuView.findViewById(R.id.area_e);
		area_e.setOnClickListener(this);
		area_xiang = (Button)mMenuView.findViewById(R.id.area_xiang);
		area_xiang.setOnClickListener(this);
		area_ze = (Button)mMenuView.findViewById(R.id.area_ze);
		area_ze.setOnClickListener(this);
		
		area_min = (Button)mMenuView.findViewById(R.id.area_min);
		area_min.setOnClickListener(this);
		area_shan = (Button)mMenuView.findViewById(R.id.area_shan);
		area_shan.setOnClickListener(this);
		area_gan = (Button)mMenuView.findViewById(R.id.area_gan);
		area_gan.setOnClickListener(this);
		area_ning = (Button)mMenuView.findViewById(R.id.area_ning);
		area_ning.setOnClickListener(this);
		area_meng = (Button)mMenuView.findViewById(R.id.area_meng);
		area_meng.setOnClickListener(this);
		area_tj = (Button)mMenuView.findViewById(R.id.area_tj);
		area_tj.setOnClickListener(this);
		
		area_gui = (Button)mMenuView.findViewById(R.id.area_gui);
		area_gui.setOnClickListener(this);
		area_yun = (Button)mMenuView.findViewById(R.id.area_yun);
		area_yun.setOnClickListener(this);
		area_gl = (Button)mMenuView.findViewById(R.id.area_gl);
		area_gl.setOnClickListener(this);
		area_qiu = (Button)mMenuView.findViewById(R.id.area_qiu);
		area_qiu.setOnClickListener(this);
		area_qing = (Button)mMenuView.findViewById(R.id.area_qing);
		area_qing.setOnClickListener(this);
		area_xin = (Button)mMenuView.findViewById(R.id.area_xin);
		area_xin.setOnClickListener(this);
		area_zang = (Button)mMenuView.findViewById(R.id.area_zang);
		area_zang.setOnClickListener(this);
		compete = (Button)mMenuView.findViewById(R.id.compete);
		compete.setOnClickListener(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the loading dialog so its window does not outlive the activity if a request is
		// still pending.
		if(notext1!=null){
			notext1.dismiss();
			notext1 = null;
		}
	}
	
	private void setViews() {
		AndroidUtil.initHead(this, "新建报单");
		etOrder_sn = (EditText) findViewById(R.id.et_indentid);
		etMobile = (EditText) findViewById(R.id.et_mobile);
		etName = (EditText) findViewById(R.id.et_name);
		etCar = (EditText) findViewById(R.id.et_car);
		etCarid = (EditText) findViewById(R.id.et_carid);
		etAdd = (EditText) findViewById(R.id.et_add);
		btConfirm = (Button) findViewById(R.id.bt_confirm2);
		// Order number and mobile are display-only; whether the name can be edited is decided
		// later in setdata.
		etOrder_sn.setEnabled(false);
		etMobile.setEnabled(false);
		notext = new DialogTextActivity(this, "确定订单结束并报单?");
		// The listener is registered through the dialog class's static setter rather than on the
		// notext instance.
		DialogTextActivity.setMyDialoginterface(this);
	}

	private void setListeners() {
		btConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Disabled at once so a second tap cannot open another dialog; Cancel, a failed
				// request or a non-success status enables it again.
				btConfirm.setEnabled(false);
				notext.show();
			}
		});
	}
	
	
	private void setdata(){

		etOrder_sn.setText(order_sn);
		etMobile.setText(mobile);
		etName.setText(consignee);
		// A known customer name is locked, and only a blank one (as judged by StringUtil.isBlank)
		// can be typed in.
		if(!StringUtil.isBlank(consignee)){
			etName.setEnabled(false);
		}
		else {
			etName.setEnabled(true);
		}
		etCar.setText(car);
		etCarid.setText(carid);
		etAdd.setText(add);
	}
	
	
	//获取申报客户信息
	private void getCustomerInfo(){

		RequestParams params = new RequestParams();
		// The customer id from the extras is sent under the key member_id.
		params.put("member_id", customer_id);
		ZenveDexHelper.get("Customer/getCustomerInfo", params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				Log.i(TAG, "获取客户信息：" + result);
				if(notext1!=null){
					notext1.dismiss();
				}			
			    // Parsing is wrapped so that malformed JSON, or a missing object, leaves ja null
			    // and the form untouched.
			    JSONObject jo = null;
			    JSONArray ja = null;
			    try {				
				   jo = JSON.parseObject(result);	
				   ja = JSON.parseArray(jo.getString("data"));
				} catch (Exception e) {
				}
				    // Fields are updated only when data is a non-empty array and status is the
				    // string "1".
				    if(ja!=null && !ja.isEmpty()){
				    	if(jo != null && jo.getString("status").equals("1")){
				    		//获取数据到连接数据里
				    		mobile=ja.getJSONObject(0).getString("mobile");
			    	        consignee=ja.getJSONObject(0).getString("customername");
			    	        car = ja.getJSONObject(0).getString("cartype");
			    	        carid = ja.getJSONObject(0).getString("carno");
			    	        add =  ja.getJSONObject(0).getString("remarks");
				    	setdata();
					}
				}
			}
			
			@Override
			public void onFailure(Throwable arg0, String error) {
				super.onFailure(arg0, error);
				Log.d(TAG, "onFailure()" + error);
				if(notext1!=null){
					notext1.dismiss();
				}			
			}
		});
	}
	
	//申报接口
	private void DeclarationOrderService(String order_sn,String mobile,
									String consignee,String car,String carid,String add){

		RequestParams params = new RequestParams();
		// Keys are the server's names: the customer name goes as realname and the plate as carno.
		params.put("order_id", order_id);
		params.put("mobile", mobile);
		params.put("realname", consignee);
		params.put("cartype", car);
		params.put("carno", carid);
		params.put("remarks", add);
		ZenveDexHelper.get("Servicepersonnel/DeclarationOrder", params, new AsyncHttpResponseHandler(){		
			@Override
			public void onStart() {
				super.onStart();
				btConfirm.setEnabled(false);
				// onStart reuses one loading dialog and shows it only if it is not already
				// visible.
				if(notext1 == null){
			  		notext1 = new DialogNoTextActivity(NoIndentActivity.this);
			  	}
				if(!notext1.isShowing()){
					notext1.show();
				}
			}
			@Override
			public void onSuccess(String result) {				
				Log.i(TAG, "报单：" + result);					
				if(notext1!=null){
					notext1.dismiss();
				}			
				// The response is mapped onto Person just to read its status and msg; status "1"
				// means the declaration was accepted.
				Person person = JSON.parseObject(result, Person.class);
				if(person.getStatus().equals("1")){
					Toast.makeText(NoIndentActivity.this, "上报成功！", Toast.LENGTH_LONG).show();
					// A new main screen is started only when MainInterfaceActivity.instance is
					// null; either way this screen then finishes.
					if(MainInterfaceActivity.instance == null){
						Intent intent = new Intent(NoIndentActivity.this,MainInterfaceActivity.class);
						startActivity(intent);
					}
					NoIndentActivity.this.finish();
				}
				else{
					// On rejection the server's msg is shown and the button re-enabled so the user
					// can correct fields and retry.
					btConfirm.setEnabled(true);
					Toast.makeText(NoIndentActivity.this, person.getMsg(), Toast.LENGTH_LONG).show();
				}	
				super.onSuccess(result);
			}
			@Override
			public void onFailure(Throwable arg0, String error) {
				if(notext1!=null){
					notext1.dismiss();
				}
				// Network failure also re-enables the button; nothing is shown to the user beyond
				// closing the loading dialog.
				btConfirm.setEnabled(true);
				Log.d(TAG, "onFailure()" + error);
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.et_carid: 
				if(popupwindow != null && popupwindow.isShowing()) {
					popupwindow.dismiss();
					popup_image.setImageResource(R.drawable.no_indent_down);
				}
				else {
					popupwindowShow();
				}
				image_type = !image_type;
			Toast.makeText(this, "et_carid clicked", Toast.LENGTH_SHORT).show();
			break;
		// The finish button closes the popup, restores the down arrow and resets image_type to
		// true.
		case R.id.compete://完成
			popupwindow.dismiss();
			popup_image.setImageResource(R.drawable.no_indent_down);
			image_type = true;
			break;
		// Each province button replaces the whole plate field with its single character, so
		// anything already typed is overwritten.
		case R.id.area_jing://京
			etCarid.setText("京");
			break;
		case R.id.area_hu://沪
			etCarid.setText("沪");
			break;
		case R.id.area_zhe://浙
			etCarid.setText("浙");
			break;
		case R.id.area_su://苏
			etCarid.setText("苏");
			break;
		case R.id.area_yue://粤
			etCarid.setText("粤");
			break;
		case R.id.area_lu://鲁
			etCarid.setText("鲁");
			break;
		case R.id.area_jin://晋
			etCarid.setText("晋");
			break;
		case R.id.area_ji://冀
			etCarid.setText("冀");
			break;
		case R.id.area_yu://豫
			etCarid.setText("豫");
			break;
		case R.id.area_chuan://川
			etCarid.setText("川");
			break;
		case R.id.area_s_yu://渝
			etCarid.setText("渝");
			break;
		case R.id.area_liao://辽
			etCarid.setText("辽");
			break;
		case R.id.area_jl://吉
			etCarid.setText("吉");
			break;
		case R.id.area_hei://黑
			etCarid.setText("黑");
			break;
		case R.id.area_wan://皖
			etCarid.setText("皖");
			break;
		case R.id.area_e://鄂
			etCarid.setText("鄂");
			break;
		case R.id.area_xiang://湘
			etCarid.setText("湘");
			break;
		case R.id.area_ze://赣
			etCarid.setText("赣");
			break;
		case R.id.area_min://闽
			etCarid.setText("闽");
			break;
		case R.id.area_shan://陕
			etCarid.setText("陕");
			break;
		case R.id.area_gan://甘
			etCarid.setText("甘");
			break;
		case R.id.area_ning://宁
			etCarid.setText("宁");
			break;
		case R.id.area_meng://蒙
			etCarid.setText("蒙");
			break;
		case R.id.area_tj://津
			etCarid.setText("津");
			break;
		case R.id.area_gui://贵
			etCarid.setText("贵");
			break;
		case R.id.area_yun://云
			etCarid.setText("云");
			break;
		case R.id.area_gl://桂
			etCarid.setText("桂");
			break;
		case R.id.area_qiu://琼
			etCarid.setText("琼");
			break;
		case R.id.area_qing://青
			etCarid.setText("青");
			break;
		case R.id.area_xin://新
			etCarid.setText("新");
			break;
		case R.id.area_zang://藏
			etCarid.setText("藏");
			break;
		default:
			break;
		}		
	}

	/**
	 * 弹出车牌省份区域
	 */
	private void popupwindowShow() {
		// First call builds the window: it inflates the layout, wires the buttons and sizes the
		// window to full width and a third of the display height, for example 640 px on a 1920 px
		// display. The last constructor argument makes the window focusable.
		if(popupwindow == null) {
			LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
			View mMenuView = inflater.inflate(R.layout.popupwindow_no_indent, null);
			findView(mMenuView);
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			popupwindow = new PopupWindow(mMenuView,android.view.ViewGroup.LayoutParams.FILL_PARENT,wm.getDefaultDisplay().getHeight()/3,true);
			// A background drawable plus outside-touchable lets a tap outside close the popup,
			// which then runs the dismiss listener below.
			popupwindow.setBackgroundDrawable(new BitmapDrawable());
			popupwindow.setOutsideTouchable(true);
			popupwindow.setTouchable(true);
			popupwindow.setFocusable(true);
			popupwindow.showAtLocation((View) findViewById(R.id.no_indent_window),Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			popupwindow.setOnDismissListener(new PopupWindow.OnDismissListener(){
	
				@Override
				public void onDismiss() {
					// Every dismissal, from any path, restores the down arrow and flips
					// image_type.
					popup_image.setImageResource(R.drawable.no_indent_down);//箭头图标
					image_type = !image_type;
				}
			});
		}
		else {
			// Later calls only show the existing window again at the bottom centre of the
			// no_indent_window view.
			popupwindow.showAtLocation((View) findViewById(R.id.no_indent_window),Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
		// The up arrow marks the popup as open in both branches.
		popup_image.setImageResource(R.drawable.no_indent_up);//箭头图标
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A press of any key closes an open popup, and the event is then always passed on to
		// super.
		switch (event.getAction()) {
		case KeyEvent.ACTION_DOWN:
			if(popupwindow != null && popupwindow.isShowing()) {
				popupwindow.dismiss();
				popup_image.setImageResource(R.drawable.no_indent_down);//箭头图标
				image_type = !image_type;
			}
			break;
		
		default:
			break;
		}
		
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void Cancel() {
		// Closing the dialog without confirming gives the button back.
		notext.dismiss();
		btConfirm.setEnabled(true);
	}

	@Override
	public void Confirm() {
		
		// Values are read from the fields at this moment, so edits made after loading are what get
		// sent.
		notext.dismiss();
		//执行客户报单请求
		order_sn = etOrder_sn.getText().toString();
		mobile = etMobile.getText().toString();
		consignee = etName.getText().toString();
		car = etCar.getText().toString();
		carid = etCarid.getText().toString();
		add = etAdd.getText().toString();
		DeclarationOrderService(order_sn, mobile, consignee, car, carid, add);
	}
}
