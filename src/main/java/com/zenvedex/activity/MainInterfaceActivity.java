package com.zenvedex.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.RadioGroup;

import com.synetro.driver.R;
import com.zenvedex.fragment.Fragment_evenmore;
import com.zenvedex.fragment.Fragment_indent;
import com.zenvedex.fragment.Fragment_lootindent_map2;
import com.zenvedex.fragment.Fragment_lootindent_table;
import com.zenvedex.fragment.Fragment_my;
import com.zenvedex.fragment.Fragment_worktable;
import com.zenvedex.push.DemoIntentService;

/**
 * 主界面：底部标签切换工作台、订单、抢单（列表 / 地图）、我的、更多。
 * 每次只放一个标签页，各页按自己的控件 id 在本页查找控件。推送消息转给当前的标签页。
 */
public class MainInterfaceActivity extends FragmentActivity implements DemoIntentService.PushMessageListener,
		RadioGroup.OnCheckedChangeListener {
	public static MainInterfaceActivity instance;

	private RadioGroup rgLoot;
	private Fragment current;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.activity_main_interface);
		rgLoot = (RadioGroup) findViewById(R.id.rg_loot);
		((RadioGroup) findViewById(R.id.rg_tab)).setOnCheckedChangeListener(this);
		rgLoot.setOnCheckedChangeListener(this);
		show(new Fragment_worktable());
	}

	@Override
	protected void onStart() {
		super.onStart();
		DemoIntentService.setOnReceivedMessageListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		rgLoot.setVisibility(checkedId == R.id.rb_lootindent || group == rgLoot ? View.VISIBLE : View.GONE);
		if (checkedId == R.id.rb_worktable) {
			show(new Fragment_worktable());
		} else if (checkedId == R.id.rb_indent) {
			show(new Fragment_indent());
		} else if (checkedId == R.id.rb_lootindent || checkedId == R.id.rb_loot_table) {
			show(rgLoot.getCheckedRadioButtonId() == R.id.rb_loot_map ? new Fragment_lootindent_map2()
					: new Fragment_lootindent_table());
		} else if (checkedId == R.id.rb_loot_map) {
			show(new Fragment_lootindent_map2());
		} else if (checkedId == R.id.rb_my) {
			show(new Fragment_my());
		} else if (checkedId == R.id.rb_evenmore) {
			show(new Fragment_evenmore());
		}
	}

	private void show(Fragment fragment) {
		getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, fragment).commitNow();
		current = fragment;
		fragment.setUserVisibleHint(true);
	}

	@Override
	public void OnReceived(String message) {
		if (current instanceof Fragment_worktable) {
			((Fragment_worktable) current).OnReceived(message);
		} else if (current instanceof Fragment_lootindent_table) {
			((Fragment_lootindent_table) current).OnReceived(message);
		} else if (current instanceof Fragment_lootindent_map2) {
			((Fragment_lootindent_map2) current).OnReceived(message);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (instance == this) {
			instance = null;
		}
	}
}
