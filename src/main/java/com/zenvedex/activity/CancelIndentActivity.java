/*
 * Lets a driver cancel an order: it closes the other order screens, takes the order id and serial
 * from the launching intent or from the "time" preferences, and then asks the server for the
 * cancel reasons for the service type. The reasons are shown in a single-choice list. Tapping a
 * row stores its index in proSelected, and the cancel button sends that reason's id with the saved
 * location and the remark text. A status "1" reply clears the "time" preferences, blanks the saved
 * arrival time and stops the location upload service. It then returns result 102 and closes this
 * screen and the driving screens. Both requests share one loading dialog.
 */
package com.zenvedex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenvedex.activity.fastdelivery.MainIndentKSActivity;
import com.zenvedex.bean.LocInfo;
import com.zenvedex.bean.Person;
import com.zenvedex.bean.UserBean;
import com.zenvedex.dialog.DialogNoTextActivity;
import com.zenvedex.helper.ZenveDexHelper;
import com.zenvedex.util.SharedPrefUtil;
import com.zenvedex.util.StringUtil;
import com.synetro.driver.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class CancelIndentActivity extends Activity implements OnClickListener {

	private static final String TAG = "CancelIndentActivity";

	private TextView cancel_indent_no;

	private EditText cancel_indent_content;

	private ListView cancel_indent_listview;
	private RelativeLayout cancel_indent_back;
	private Spinner spReason;
	private Button btCancel;
	/**
	 * One loading dialog serves both requests; it is created on first use and dismissed in
	 * onDestroy.
	 */
	private DialogNoTextActivity notext1;
	private EditText etNumber;

	private String order_id;
	private String order_sn;
	private String driverid;
	private SharedPreferences sp1;
	private SharedPreferences.Editor ed1;
	UserBean uB;
	/**
	 * mItems, mIDItems and mTypeItems are parallel arrays, so index i in all three describes one
	 * reason; they are filled from the server reply or from the bundled fallback.
	 */
	private String[] mItems;
	private String[] mIDItems;
	private int[] mTypeItems;
	private MyAdapter adapter;

	private boolean isSelected = false;

	String servicetype;

	/**
	 * Row index of the chosen reason in mItems and mIDItems, or -1 until the user taps a row.
	 */
	private int proSelected = -1;

	public static final int CancelIndentActivity_RESULT_OK = 102;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cancel_indent);
		// These screens are closed through their static instance references so that only this
		// screen stays on top of the order flow.
		if (MainIndentActivity.instance != null) {
			MainIndentActivity.instance.finish();
		}
		if (MainIndentKSActivity.instance != null) {
			MainIndentKSActivity.instance.finish();
		}
		sp1 = getSharedPreferences("time", 0);
		ed1 = sp1.edit();
		uB = SharedPrefUtil.getLoginBean(this);
		driverid = uB.getDriverId();
		// The extras must carry servicetype, because Bundle.get returns null for a missing key and
		// toString would then throw.
		if (getIntent() != null && getIntent().getExtras() != null) {
			order_id = getIntent().getExtras().getString("order_id", "");
			order_sn = getIntent().getExtras().getString("order_sn", "");
			servicetype = getIntent().getExtras().get("servicetype")
					.toString();
		}
		// If there were no extras or no order_id, the ids saved in the "time" preferences are used
		// instead.
		if (StringUtil.isBlank(order_id)) {
			order_id = sp1.getString("Indent_id", "");
			order_sn = sp1.getString("Order_sn", "");
		}
		// setViews must run first, because setListeners attaches to btCancel, which setViews looks
		// up.
		setViews();
		setListeners();
		cancel_indent_no.setText("订单编号:" + order_sn);
		// The reasons arrive asynchronously, so the list is only filled once the request finishes.
		loadDatacancelreason();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (notext1 != null) {
			notext1.dismiss();
			notext1 = null;
		}
	}

	private void setViews() {
		btCancel = (Button) findViewById(R.id.bt_cancelindent);
		cancel_indent_no = (TextView) findViewById(R.id.cancel_indent_no);
		cancel_indent_content = (EditText) findViewById(R.id.cancel_indent_content);
		cancel_indent_listview = (ListView) findViewById(R.id.cancel_indent_listview);
		cancel_indent_back = (RelativeLayout) findViewById(R.id.cancel_indent_back);
		cancel_indent_back.setOnClickListener(this);
		int txt_width = cancel_indent_no.getWidth();
		int height = btCancel.getHeight();
		btCancel.setWidth(txt_width);
	}

	private void setListeners() {
		btCancel.setOnClickListener(new OnClickListener() {
			private String reason = "";
			private String reasonid = "";
			private int type;

			@Override
			public void onClick(View v) {
				// Disabling the button blocks a second submit while the request is in flight. It
				// is re-enabled when no reason is chosen, on a blank or unreadable reply, or on
				// failure.
				btCancel.setEnabled(false);

				if (proSelected != -1) {
					// proSelected indexes the same arrays the adapter shows. For example, tapping
					// the third row sets proSelected to 2, which sends mIDItems[2], or "3" with
					// the fallback list.
					reasonid = mIDItems[proSelected];
					LoadData(order_id, driverid, reasonid, servicetype);
				} else {
					Toast.makeText(CancelIndentActivity.this, "请先选择消单原因", Toast.LENGTH_SHORT)
							.show();
					btCancel.setEnabled(true);
				}

			}

		});

	}

	private void initListView() {

		// Fall back to the bundled reasons when the server sent none
		if (mItems == null || mItems.length <= 0) {
			mItems = getResources().getStringArray(R.array.cancelreason);
			// The fallback ids "1" to "5" pair with the bundled strings by position, and every
			// fallback reason gets type 1.
			mIDItems = new String[] { "1", "2", "3", "4", "5" };
			mTypeItems = new int[] { 1, 1, 1, 1, 1 };

		}

		// A new adapter is built on each call, so a later call replaces whatever list was shown
		// before.
		adapter = new MyAdapter(this, mItems);
		cancel_indent_listview.setAdapter(adapter);
	};

	/**
	 * reason is the cancel reason id, and type is the service type that is sent as "type".
	 */
	private void LoadData(String orderid, String driverid, String reason,
			String type) {
		if (notext1 == null) {
			notext1 = new DialogNoTextActivity(this);
		}
		if (!notext1.isShowing()) {
			notext1.show();
		}
		// The location comes from the last saved LocInfo, with longitude sent as cancel_x and
		// latitude as cancel_y.
		LocInfo mLocInfo = SharedPrefUtil.getLocInfo(this);
		String content = cancel_indent_content.getText().toString();
		RequestParams params = new RequestParams();
		params.put("type", type);
		params.put("order_id", orderid);
		params.put("cancelreason_id", reason);
		params.put("canceltype", "2");

		params.put("cancel_x", mLocInfo.lon);
		params.put("cancel_y", mLocInfo.lat);
		params.put("cancel_reason_remark", content);

		ZenveDexHelper.get("Corebusiness/orderCancel", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String result) {
						super.onSuccess(result);
						Log.i(TAG, "消单Cancel：" + result);
						if (notext1 != null) {
							notext1.dismiss();
						}
						if (StringUtil.isBlank(result)) {
							btCancel.setEnabled(true);
							return;
						}
						Person person = null;
						try {
							person = JSON.parseObject(result, Person.class);
						} catch (Exception e) {
							Log.e(TAG, "消单Cancel parse error", e);
						}
						// A reply that fastjson cannot map to Person leaves the user on this
						// screen with the button usable again.
						if (person == null) {
							Toast.makeText(CancelIndentActivity.this, "消单失败，请重试",
									Toast.LENGTH_LONG).show();
							btCancel.setEnabled(true);
							return;
						}
						if (person.getStatus().equals("1")) {
							Toast.makeText(CancelIndentActivity.this, "消单成功！",
									Toast.LENGTH_LONG).show();
							// Clearing "time" also removes Indent_id and Order_sn, so onCreate has
							// no order to fall back to afterwards.
							ed1.clear();
							ed1.commit();
							uB.setArrive_time("");
							SharedPrefUtil.setLoginBean(
									CancelIndentActivity.this, uB);
							// The service is stopped by its action name, and setPackage limits the
							// match to this app's own package.
							Intent service = new Intent();
							service.setAction("com.zenvedex.service.uploadloc");
							service.setPackage(getPackageName());
							stopService(service);
							//返回主界面，完成消单
							Intent data = new Intent();
							// The caller gets result code 102 with extra status "1".
							data.putExtra("status", "1");
							CancelIndentActivity.this.setResult(
									CancelIndentActivity_RESULT_OK, data);

							if (StartDriverActivity.instance != null) {
								StartDriverActivity.instance.finish();
							}
							if (StartDrivingActivity.instance != null) {
								StartDrivingActivity.instance.finish();
							}
							finish();
						} else {
							// When the server refuses, its message is shown and the screen still
							// closes.
							Toast.makeText(CancelIndentActivity.this,
									person.getMsg(), Toast.LENGTH_LONG).show();

							finish();

						}
						btCancel.setEnabled(true);
					}

					@Override
					public void onFailure(Throwable arg0, String errorMsg) {
						super.onFailure(arg0, errorMsg);
						Log.d(TAG, "onFailure()" + errorMsg);
						if (notext1 != null) {
							notext1.dismiss();
						}
						btCancel.setEnabled(true);
					}
				});
	}

	private void loadDatacancelreason() {
		if (notext1 == null) {
			notext1 = new DialogNoTextActivity(this);
		}
		if (!notext1.isShowing()) {
			notext1.show();
		}
		RequestParams params = new RequestParams();
		// The service type is sent under both the "type" key and the "servicetype" key.
		params.put("type", servicetype);
		params.put("servicetype",servicetype);
		ZenveDexHelper.get("Servicepersonnel/getCancelReason", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String result) {
						super.onSuccess(result);
						Log.i(TAG, "获取消单原因：" + result);
						if (notext1 != null) {
							notext1.dismiss();
						}
						if (StringUtil.isBlank(result)) {
							initListView();
							return;
						}
						JSONArray ja = null;
						try {
							// The reply is expected to be an object whose "data" array holds
							// entries with reason, id and servicetype. A parse error leaves ja
							// null, so the bundled reasons are used.
							JSONObject jarr = JSON.parseObject(result);
							ja = JSON.parseArray(jarr.getString("data"));
						} catch (Exception e) {
						}
						if (ja != null && ja.size() > 0) {

							mItems = new String[ja.size()];
							mIDItems = new String[ja.size()];
							mTypeItems = new int[ja.size()];

							for (int i = 0; i < ja.size(); i++) {

								JSONObject j = ja.getJSONObject(i);
								mItems[i] = j.getString("reason");
								mIDItems[i] = j.getString("id");
								mTypeItems[i] = j.getInteger("servicetype");

							}

						}
						initListView();
					}

					@Override
					public void onFailure(Throwable arg0, String errorMsg) {
						super.onFailure(arg0, errorMsg);
						Log.d(TAG, "onFailure()" + errorMsg);
						if (notext1 != null) {
							notext1.dismiss();
						}

					}

					@Override
					public void onFinish() {
						super.onFinish();
						// onFinish runs after success and after failure, so a failed request still
						// ends with a list, built from the bundled reasons when no server data
						// arrived.
						initListView();
					}
				});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.cancel_indent, menu);
		return true;
	}

	/**
	 * Rows show the reason text, and the selection lives in the outer proSelected field, not in
	 * the adapter. Every getView call inflates a fresh row.
	 */
	private class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private Context context;
		private String[] reason;

		public MyAdapter(Context context, String[] reason) {
			this.mInflater = LayoutInflater.from(context);
			this.context = context;
			this.reason = reason;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			View view = View.inflate(getApplicationContext(),
					R.layout.cancel_indent_listview, null);
			final TextView txt = (TextView) view
					.findViewById(R.id.cancel_indent_txt);
			final ImageView image = (ImageView) view
					.findViewById(R.id.cancel_indent_img);
			final RelativeLayout re = (RelativeLayout) view
					.findViewById(R.id.cancel_indent_layout);
			re.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					txt.setTextColor(Color.parseColor("#ff6666"));
					image.setImageResource(R.drawable.cancel_indent_yes);
					// Storing the position and refreshing redraws every row, so the row chosen
					// before goes back to grey.
					proSelected = position;
					adapter.notifyDataSetChanged();
				}
			});

			txt.setText(reason[position]);

			// The colour and icon are set from proSelected on each draw, so the highlight survives
			// scrolling.
			if (proSelected != position) {
				txt.setTextColor(Color.parseColor("#666666"));
				image.setImageResource(R.drawable.cancel_indent_no);
			} else {
				txt.setTextColor(Color.parseColor("#ff6666"));
				image.setImageResource(R.drawable.cancel_indent_yes);
			}

			return view;
		}

		@Override
		public int getCount() {
			return reason.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
	}

	private static class ViewHolder {
		ImageView image;
		TextView txt;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back area only closes this screen.
		case R.id.cancel_indent_back:
			Intent intent = new Intent(CancelIndentActivity.this,
					Execution_Service_Process.class);
			finish();

			break;

		default:
			break;
		}

	}

}
