/*
 * Hosts two fragments declared in the layout, a heatmap view and a table view, and switches
 * between them with header text views, starting on the heatmap. Each switch hides both fragments,
 * shows one, swaps which header controls are visible and records in ismaphide which view is on
 * screen. Push messages from DemoIntentService arrive in OnReceived once onStart has registered
 * this activity, and each is forwarded only to the fragment currently shown.
 */
package com.zenvedex.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvedex.fragment.Fragment_driver_heatmap;
import com.zenvedex.fragment.Fragment_driver_table;
import com.zenvedex.push.DemoIntentService;
import com.synetro.driver.R;

public class DriverMapActivity extends FragmentActivity implements DemoIntentService.PushMessageListener {

	private RadioButton rbLootindentmap;
	private RadioButton rbLootindenttable;
	private RadioGroup rg;
	RelativeLayout rl_head_back;

	private String TAG = DriverMapActivity.class.getSimpleName();
	private TextView textView2, textView3,textView4,textView5;
	/**
	 * True while the table fragment is shown; OnReceived reads it to choose which fragment gets a
	 * message.
	 */
	private boolean ismaphide = false;
	private FragmentManager fragmentManager;
	/**
	 * Index 0 is the heatmap and index 1 the table; the casts in OnReceived depend on this order.
	 */
	private Fragment[] mFragments;
	private FragmentTransaction fragmentTransaction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_driver_map);

		setListeners();
		mFragments = new Fragment[2];
		fragmentManager=getSupportFragmentManager();
		mFragments[0]=fragmentManager.findFragmentById(R.id.fragement_driver_heatmap);
		mFragments[1]=fragmentManager.findFragmentById(R.id.fragement_driver_table);
		// Hiding both before showing index 0 leaves exactly one fragment visible whatever state
		// they were in.
		fragmentTransaction = fragmentManager.beginTransaction().hide(mFragments[0]).hide(mFragments[1]);
		fragmentTransaction.show(mFragments[0]).commit(); // 默认显示第一个

		rl_head_back = (RelativeLayout) findViewById(R.id.rl_head_back);
		rl_head_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		textView2 = (TextView) findViewById(R.id.textView2);
		textView3 = (TextView) findViewById(R.id.textView3);
		textView4 = (TextView) findViewById(R.id.textView4);
		textView5 = (TextView) findViewById(R.id.textView5);

		// Switches to the table: textView2/textView3 and textView4/textView5 swap visibility so
		// only the control for the other view stays visible.
		textView4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				textView2.setVisibility(View.GONE);
				textView3.setVisibility(View.VISIBLE);
				textView4.setVisibility(View.GONE);
				textView5.setVisibility(View.VISIBLE);
				ismaphide = true;
				fragmentTransaction = fragmentManager.beginTransaction().hide(mFragments[0]).hide(mFragments[1]); // 设置默认切换的隐藏和显示
				// commitAllowingStateLoss lets the switch commit even after the activity's state
				// has been saved, though such a change may not be restored later.
				fragmentTransaction.show(mFragments[1]).commitAllowingStateLoss();
			}
		});
		textView5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				textView2.setVisibility(View.VISIBLE);
				ismaphide = false;
				textView3.setVisibility(View.GONE);
				textView4.setVisibility(View.VISIBLE);
				textView5.setVisibility(View.GONE);
				fragmentTransaction = fragmentManager.beginTransaction().hide(mFragments[0]).hide(mFragments[1]); // 设置默认切换的隐藏和显示
				fragmentTransaction.show(mFragments[0]).commitAllowingStateLoss();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registered on every start so pushes reach this activity while it is visible.
		DemoIntentService.setOnReceivedMessageListener(this);
	}

	private void setListeners() {

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.loot_indent, menu);
		return true;
	}

	@Override
	public void OnReceived(String message) {
		// The casts require the fragments found in onCreate to be Fragment_driver_table and
		// Fragment_driver_heatmap.
		if(ismaphide){
			((Fragment_driver_table) mFragments[1]).OnReceived(message);
		}else{
			((Fragment_driver_heatmap) mFragments[0]).OnReceived(message);
		}
	}
}
