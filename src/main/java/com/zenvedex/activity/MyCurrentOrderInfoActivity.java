/*
 * Shows the logged-in driver's current orders, with an order-details fragment and a map fragment
 * that a radio group switches between, and up to five bottom buttons that pick which order both
 * fragments display. On each resume the order list is fetched again from the driver-current-order
 * service; a successful reply sets which buttons are visible, fills the fragments on first load,
 * and highlights button 1. Push messages are handled only between onResume and onPause: some
 * trigger a refetch, and member messages go to the details fragment. The shared list
 * orderCenterBeans ties the fetch, the buttons and the fragments together.
 */
package com.zenvedex.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zenvedex.bean.OrderCenterBean;
import com.zenvedex.dialog.DialogNoTextActivity;
import com.zenvedex.fragment.Fragment_mycurrentorder_info;
import com.zenvedex.fragment.Fragment_mycurrentorder_map;
import com.zenvedex.helper.ZenveDexHelper;
import com.zenvedex.push.DemoIntentService;
import com.zenvedex.util.SharedPrefUtil;
import com.zenvedex.util.StringUtil;
import com.synetro.driver.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MyCurrentOrderInfoActivity extends FragmentActivity implements View.OnClickListener,DemoIntentService.PushMessageListener
{
	public static final String TAG = "MyCurrentOrderInfoActivity";
	/**
	 * Static handle to the live activity; set in onCreate and cleared in onDestroy only if it
	 * still points at this object.
	 */
	public static MyCurrentOrderInfoActivity instance = null;
	private Fragment[] mFragments;
	private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;
	private ImageView iv_back;
	private RadioGroup rg_main;
	private RadioButton rb_orderinfo, rb_ordermap;
	// 装按钮的集合
	private List<Button> btnList = new ArrayList<Button>();
	// 底部控件引用
	private Button btn_order1, btn_order2, btn_order3, btn_order4, btn_order5;
	/**
	 * True while the details fragment is the one shown, false while the map fragment is shown.
	 */
	private boolean ismaphide = true;
	/**
	 * Orders from the last parsed server reply; button n shows the order at list position n-1.
	 */
	public List<OrderCenterBean> orderCenterBeans = new ArrayList<OrderCenterBean>();
	/**
	 * Both come from the launching intent's extras in setValues; jo is the parsed "order_info"
	 * JSON.
	 */
	private String order_id = "";
	public JSONObject jo = null;

	// 自定义Dialog
	DialogNoTextActivity notext1 = null;
	/**
	 * Makes the loading dialog appear only for the first request, so later refetches from onResume
	 * or pushes run without it.
	 */
	boolean isFirstIn = true;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	    // Keeps the screen on for as long as this window is visible.
	    getWindow().setFlags(
	            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
	            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_mycurrentorderinfo);
		if (savedInstanceState != null)
		{
			String FRAGMENTS_TAG = "android:support:fragments";
			savedInstanceState.remove(FRAGMENTS_TAG);
		}
		instance = this;
		this.setViews();
		this.setListeners();
		this.setValues();
		
		// The two fragments are declared in the layout and looked up by id, so index 0 is always
		// details and index 1 is always map; everything that casts mFragments relies on this.
		mFragments = new Fragment[2];
		fragmentManager = getSupportFragmentManager();
		mFragments[0] = fragmentManager.findFragmentById(R.id.fragement_order_info);
		mFragments[1] = fragmentManager.findFragmentById(R.id.fragement_order_map);
		
		// Starts with the map hidden and the details visible, the same state the radio group's
		// details button selects.
		fragmentTransaction = fragmentManager.beginTransaction().hide(mFragments[0]).hide(mFragments[1]);
		fragmentTransaction.show(mFragments[0]).commit();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		// The list is fetched again each time the activity returns to the foreground, so orders
		// changed elsewhere are picked up.
		driverCurrentOrderService();
		DemoIntentService.setOnReceivedMessageListener(MyCurrentOrderInfoActivity.this);
	}
	@Override
	protected void onPause()
	{
		super.onPause();
		// Stops receiving push messages while not in the foreground; onResume registers again.
		DemoIntentService.setOnReceivedMessageListener(null);
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// An older instance destroyed after a newer one was created must not clear the newer one's
		// reference.
		if (instance == this)
		{
			instance = null;
		}
	}

	private void setViews()
	{
		this.iv_back = (ImageView) findViewById(R.id.iv_back);
		this.rg_main = (RadioGroup) findViewById(R.id.rg_main);
		this.rb_orderinfo = (RadioButton) findViewById(R.id.rb_orderinfo);
		this.rb_ordermap = (RadioButton) findViewById(R.id.rb_ordermap);
		this.btn_order1 = (Button) findViewById(R.id.btn_order1);
		this.btn_order2 = (Button) findViewById(R.id.btn_order2);
		this.btn_order3 = (Button) findViewById(R.id.btn_order3);
		this.btn_order4 = (Button) findViewById(R.id.btn_order4);
		this.btn_order5 = (Button) findViewById(R.id.btn_order5);
		// 下标0为占位，按钮从下标1开始
		btnList.add(0, this.btn_order1);
		// btn_order1 is added twice so that button n sits at list index n; every loop over btnList
		// starts at 1 and skips the placeholder.
		btnList.add(1, this.btn_order1);
		btnList.add(2, this.btn_order2);
		btnList.add(3, this.btn_order3);
		btnList.add(4, this.btn_order4);
		btnList.add(5, this.btn_order5);
	}
	private void setListeners()
	{
		this.setFragmentIndicator();
		this.iv_back.setOnClickListener(this);
		this.btn_order1.setOnClickListener(this);
		this.btn_order2.setOnClickListener(this);
		this.btn_order3.setOnClickListener(this);
		this.btn_order4.setOnClickListener(this);
		this.btn_order5.setOnClickListener(this);
	}

	private void setFragmentIndicator()
	{
		rg_main.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				// Each switch hides both fragments before showing one, so exactly one is visible
				// whatever was shown before.
				fragmentTransaction = fragmentManager.beginTransaction().hide(mFragments[0]).hide(mFragments[1]);
				switch (checkedId)
				{
				case R.id.rb_orderinfo:
					fragmentTransaction.show(mFragments[0]).commitAllowingStateLoss();
					ismaphide = true;
					break;

				case R.id.rb_ordermap:
					fragmentTransaction.show(mFragments[1]).commitAllowingStateLoss();
					ismaphide = false;
					break;

				default:
					break;
				}
			}
		});

	}

	@SuppressLint("NewApi")
	private void setValues()
	{
		if (getIntent() != null)
		{
			if (getIntent().getExtras() != null)
			{
				// A missing "order_id" falls back to the empty string.
				order_id = getIntent().getExtras().getString("order_id", "");
				String strjo = getIntent().getExtras().getString("order_info");
				jo = JSON.parseObject(strjo);
			}
		}
	}
	// 设置底部每个按钮的背景,并切换到对应订单
	private void setButtonsBackground(int id)
	{
		// Resets all five buttons to the unselected style, after which only the chosen one gets
		// the selected style.
		if (btnList != null && btnList.size() > 0)
		{
			for (int i = 1; i < btnList.size(); i++)
			{
				btnList.get(i).setBackgroundResource(R.drawable.shape5_b_nopadding);
				btnList.get(i).setTextColor(Color.parseColor("#fdd11d"));
			}
		}
		// The order id is passed only when the list has at least id entries; for example, with 3
		// orders and id 2, the id at position 1 goes to both fragments. Both fragments are
		// refreshed either way.
		btnList.get(id).setBackgroundResource(R.drawable.shape5_y_nopadding);
		btnList.get(id).setTextColor(Color.parseColor("#000000"));
		// 设置OrderId
		if (orderCenterBeans != null && orderCenterBeans.size() >= id)
		{
			((Fragment_mycurrentorder_info) mFragments[0]).setOrder_id(orderCenterBeans.get(id - 1).getId());
			((Fragment_mycurrentorder_map) mFragments[1]).setOrder_id(orderCenterBeans.get(id - 1).getId());
			((Fragment_mycurrentorder_map) mFragments[1]).setOrderCenterBeans(orderCenterBeans);
		}
		((Fragment_mycurrentorder_info) mFragments[0]).refresh();
		((Fragment_mycurrentorder_map) mFragments[1]).refresh();
		switch (id)
		{
		case 1:
			break;
		case 2:
			break;
		case 3:
			break;
		case 4:
			break;
		case 5:
			break;
		}
	}

	private void setButtonsVisibility()
	{
		// With an empty or null list nothing changes. Otherwise buttons 1 to size are shown and
		// the rest removed: 2 orders show buttons 1 and 2, and 7 orders show all five, so only the
		// first five can be reached.
		if (orderCenterBeans != null && orderCenterBeans.size() > 0 && btnList != null && btnList.size() > 0)
		{
			for (int i = 1; i < btnList.size(); i++)
			{
				if (i <= orderCenterBeans.size())
				{
					btnList.get(i).setVisibility(View.VISIBLE);
				}
				else
				{
					btnList.get(i).setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Accepts either a plain index (0 details, 1 map) or the matching radio button id. It also
	 * sets the radio buttons so that they match the fragment now shown.
	 */
	public void showFragment(int index)
	{
		fragmentTransaction = fragmentManager.beginTransaction().hide(mFragments[0]).hide(mFragments[1]);
		switch (index)
		{
		case 0:
		case R.id.rb_orderinfo:
			fragmentTransaction.show(mFragments[0]).commitAllowingStateLoss();
			ismaphide = true;
			this.rb_ordermap.setChecked(false);
			this.rb_orderinfo.setChecked(true);
			break;
		case 1:
		case R.id.rb_ordermap:
			fragmentTransaction.show(mFragments[1]).commitAllowingStateLoss();
			ismaphide = false;
			this.rb_ordermap.setChecked(true);
			this.rb_orderinfo.setChecked(false);
			break;
		}
	}
	
	// 获取已接订单API
	public void driverCurrentOrderService()
	{
		RequestParams params = new RequestParams();
		// The request is keyed by the driver id from the stored login data.
		params.put("driver_id", SharedPrefUtil.getLoginBean(MyCurrentOrderInfoActivity.this).getDriverId());
		ZenveDexHelper.get("Servicepersonnel/driverCurrentOrder", params, new AsyncHttpResponseHandler()
		{
			@Override
			public void onStart()
			{
				super.onStart();
				// Runs when the request starts. The dialog object is created once and reused, and
				// show is skipped if it is already showing.
				if (isFirstIn)
				{
					isFirstIn = false;
					if (notext1 == null)
					{
						notext1 = new DialogNoTextActivity(MyCurrentOrderInfoActivity.this);
					}
					if (!notext1.isShowing())
					{
						notext1.show();
					}
				}			
			}

			@Override
			public void onSuccess(String result)
			{
				super.onSuccess(result);
				Log.i(TAG, "获取已接单订单：" + result);
				// The dialog is dismissed before parsing, so a reply that fails to parse does not
				// leave it on screen.
				if (notext1 != null)
				{
					notext1.dismiss();
				}
				if (!StringUtil.isBlank(result))
				{
					JSONObject jo = null;
					try
					{
						jo = JSON.parseObject(result);
						// A parse exception is swallowed, which leaves orderCenterBeans at its
						// previous value; a reply without "data" can make it null.
						orderCenterBeans = JSON.parseArray(jo.getString("data"), OrderCenterBean.class);
					} catch (Exception e)
					{}

					// A null or empty list finishes the activity, but the rest of this method
					// still runs on that reply.
					if (orderCenterBeans == null || orderCenterBeans.size() <= 0)
					{
						activityFinish();
					}
					if (jo != null)
					{
						if (jo.getString("status").equals("1"))
						{
							// 设置订单按钮的可见性
							setButtonsVisibility();
							// 设置订单Id,显示选中的第一条
							if (orderCenterBeans != null && orderCenterBeans.size() > 0
									&& StringUtil.isBlank(((Fragment_mycurrentorder_info) mFragments[0]).getOrder_id())
									&& StringUtil.isBlank(((Fragment_mycurrentorder_map) mFragments[1]).getOrder_id()))
							{
								// Sorting and the initial order choice happen only while both
								// fragments still have a blank order id, that is, on the first
								// successful load.
								listSort();
								((Fragment_mycurrentorder_info) mFragments[0]).setOrder_id(orderCenterBeans.get(0).getId());
								((Fragment_mycurrentorder_map) mFragments[1]).setOrder_id(orderCenterBeans.get(0).getId());
								((Fragment_mycurrentorder_map) mFragments[1]).setOrderCenterBeans(orderCenterBeans);
								// After the first load the details fragment is forced to the
								// front, whichever tab was selected.
								showFragment(0);
							}
							// 给订单按钮设置背景
							setButtonsBackground(1);
						} else
						{
							// A status other than "1" shows the server's "msg" and leaves the
							// buttons and fragments untouched.
							Toast.makeText(MyCurrentOrderInfoActivity.this, jo.getString("msg"), Toast.LENGTH_LONG).show();
						}
					}
				}
			}

			@Override
			public void onFailure(Throwable error, String errorMsg)
			{
				super.onFailure(error, errorMsg);
				Log.d(TAG, "onFailure()" + errorMsg);
				if (notext1 != null)
				{
					notext1.dismiss();
				}
				// The network error text is shown to the user; the buttons and fragments keep
				// their previous state.
				Toast.makeText(MyCurrentOrderInfoActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.loot_indent, menu);
		return true;
	}

	@Override
	public void onClick(View v)
	{
		// Buttons 1 to 5 map directly to setButtonsBackground(1) through (5); only buttons shown
		// by setButtonsVisibility can be clicked.
		switch (v.getId())
		{
		case R.id.iv_back:
			activityFinish();
			break;
		case R.id.btn_order1:
			setButtonsBackground(1);
			break;

		case R.id.btn_order2:
			setButtonsBackground(2);
			break;

		case R.id.btn_order3:
			setButtonsBackground(3);
			break;

		case R.id.btn_order4:
			setButtonsBackground(4);
			break;

		case R.id.btn_order5:
			setButtonsBackground(5);
			break;
		
		}
	}

	// 推送消息回调
	@Override
	public void OnReceived(String message)
	{
		// Blank messages, and messages that are not JSON (jo stays null), are ignored without any
		// feedback.
		if(!StringUtil.isBlank(message))
		{
			Log.i(TAG, "OnReceived()"+message);
			JSONObject jo = null;
			try
			{
				jo = JSON.parseObject(message);
			}catch (Exception e)
			{}
			if(jo!=null)
			{	
				// The "type" field selects the action: settlement and matching cancellations
				// refetch the list, removals are ignored, and member messages are passed to the
				// details fragment.
				String type=jo.getString("type");
				// 订单微信结算的推送
				if(type.equals("driverSettleAccountWX"))
				{
					Toast.makeText(MyCurrentOrderInfoActivity.this, "订单微信结算", Toast.LENGTH_SHORT).show();
					driverCurrentOrderService();
				}
				else if(type.equals("OrderCancel"))
				{
					// This local order_id shadows the field of the same name and holds the id of
					// the cancelled order.
					String order_id = jo.getString("order_id");
					String driver_id = jo.getString("driver_id");
					// A cancellation triggers a refetch only when it is for the logged-in driver
					// and names an order currently in the list.
					if(driver_id.equals(SharedPrefUtil.getLoginBean(MyCurrentOrderInfoActivity.this).getDriverId()) && orderCenterBeans != null && orderCenterBeans.size() > 0)
					{
						for(OrderCenterBean bean:orderCenterBeans)
						{
							if(bean.getId().equals(order_id))
							{
								Toast.makeText(MyCurrentOrderInfoActivity.this, "订单取消", Toast.LENGTH_SHORT).show();
								driverCurrentOrderService();
								// Stops at the first match, so one cancellation causes at most one
								// refetch.
								break;
							}
						}
					}
					
				}
				else if(type.equals("OrderRemove"))
				{
					// 不处理
				}
				else if(type.equals("showDriverMembers") || type.equals("OrderDriverMembers"))
				{
					// 交给订单信息页处理成员信息
					((Fragment_mycurrentorder_info) mFragments[0]).OnReceived(message);
				}
			}
		}
	}
	// 按订单Id降序排列
	public void listSort()
	{
		// Lists of zero or one entry are left as they are.
		if(orderCenterBeans != null && orderCenterBeans.size() > 1)
		{
			Collections.sort(orderCenterBeans, new Comparator<OrderCenterBean>()
			{
				@Override
				public int compare(OrderCenterBean lhs, OrderCenterBean rhs)
				{
					int result = 0;
			    	// Ids are compared as numbers, not strings, so that "7", "30" and "12" sort to
			    	// 30, 12, 7 (descending), whereas a string comparison would place "7" first.
			    	int lhsId = Integer.parseInt(lhs.getId());
			    	int rhsId = Integer.parseInt(rhs.getId());
			    	if ( lhsId > rhsId )
			        {
			            result = -1;
			        }
			        else if (lhsId == rhsId )
			        {
			            result = 0;
			        }
			        else if ( lhsId < rhsId )
			        {
			            result = 1;
			        }
			        return result;
				}
			});
		}
	}

	/**
	 * Shared exit path used by the back icon and by an empty order list.
	 */
	public void activityFinish()
	{
		finish();
	}
}
