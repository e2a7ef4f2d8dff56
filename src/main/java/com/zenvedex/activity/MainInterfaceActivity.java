/*
 * Main screen in which two RadioGroups, the main tabs and the loot sub-choice, share one listener
 * that picks which page to show. Each change builds a new page instance, and show removes the old
 * one, so no page keeps its state across tab changes. The static instance lets other code reach
 * the live screen.
 */
package com.zenvedex.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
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
 * 每次只放一个标签页（各页按控件 id 在本页查找控件，几页的 id 有重复）。推送消息转给当前的标签页。
 */
public class MainInterfaceActivity extends FragmentActivity implements DemoIntentService.PushMessageListener,
		RadioGroup.OnCheckedChangeListener {
	/**
	 * Set in onCreate and cleared in onDestroy only if it still points to this object.
	 */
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
		// The first page is added directly, not through show, so it is not hidden and shown first.
		current = new Fragment_worktable();
		getSupportFragmentManager().beginTransaction().add(R.id.fl_content, current).commit();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registered on every start, so pushes reach this screen after it comes back.
		DemoIntentService.setOnReceivedMessageListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The sub-choice stays visible for the loot tab or a change inside it. For example,
		// checking rb_my hides it.
		rgLoot.setVisibility(checkedId == R.id.rb_lootindent || group == rgLoot ? View.VISIBLE : View.GONE);
		if (checkedId == R.id.rb_worktable) {
			show(new Fragment_worktable());
		} else if (checkedId == R.id.rb_indent) {
			show(new Fragment_indent());
		} else if (checkedId == R.id.rb_lootindent || checkedId == R.id.rb_loot_table) {
			// For the loot tab the sub-choice decides: the map when rb_loot_map is checked, and
			// otherwise the table, including when nothing is checked.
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

	// 切换标签：新页加入时先隐藏再显示，各页在显示（onHiddenChanged）时加载数据
	private void show(Fragment fragment) {
		FragmentManager manager = getSupportFragmentManager();
		if (current != null) {
			// commitNow applies the removal at once, so the old page is gone before the new one is
			// added.
			manager.beginTransaction().remove(current).commitNow();
		}
		// Adding the page hidden and then showing it in a second transaction makes the show a
		// separate change.
		manager.beginTransaction().add(R.id.fl_content, fragment).hide(fragment).commitNow();
		manager.beginTransaction().show(fragment).commitNow();
		current = fragment;
	}

	@Override
	public void OnReceived(String message) {
		// Only the workbench and the two loot pages receive pushes. On other tabs the message is
		// dropped.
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
		// A later instance may already have replaced the static field, and this check keeps an
		// older screen's destroy from clearing it.
		if (instance == this) {
			instance = null;
		}
	}
}
