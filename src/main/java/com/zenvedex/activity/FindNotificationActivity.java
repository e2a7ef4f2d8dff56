/*
 * Collects search criteria for messages: a keyword, a start date and a time choice from the
 * timearray resource. When the find button is tapped, it saves them as strings in the private
 * "Find" preferences, sets MessageActivity.isfind to true and closes.
 */
package com.zenvedex.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.zenvedex.bean.UserBean;
import com.zenvedex.util.SharedPrefUtil;
import com.synetro.driver.R;

public class FindNotificationActivity extends Activity {

	private EditText etKeyword, etStartdate;
	private Spinner spTime;
	private String driverid;
	private Button btFind;

	private String[] mItems;

	private String keyword, startdate, time;
	private SharedPreferences sp1;
	private SharedPreferences.Editor ed1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_notification);

		UserBean uB = SharedPrefUtil.getLoginBean(this);
		// driverid is taken from the stored login bean, which must exist because it is read
		// without a null check.
		driverid = uB.getDriverId();

		setViews();
		setListeners();

		// The spinner entries come from the timearray resource; the saved value depends only on
		// the chosen entry's position, not on its text.
		mItems = getResources().getStringArray(R.array.timearray);
		ArrayAdapter<String> _Adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, mItems);

		spTime.setAdapter(_Adapter);
	}

	private void setViews() {
		etKeyword = (EditText) findViewById(R.id.et_keyword);
		etStartdate = (EditText) findViewById(R.id.et_start_date);
		spTime = (Spinner) findViewById(R.id.sp_time);
		btFind = (Button) findViewById(R.id.bt_find);
	}

	private void setListeners() {
		btFind.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				keyword = etKeyword.getText().toString();
				startdate = etStartdate.getText().toString();
				// Evaluation runs left to right, so the number is incremented before it becomes a
				// string. ArrayAdapter uses the position as the item id, so the third entry gives
				// 2 + 1 = "3".
				time = spTime.getSelectedItemId() + 1 + "";
				find();
				// The criteria reach the message list through the "Find" preferences, so they are
				// saved before the screen closes.
				finish();
			}
		});
	}

	private void find() {
		sp1 = getSharedPreferences("Find", MODE_PRIVATE);
		ed1 = sp1.edit();
		ed1.putString("keyword", keyword);
		ed1.putString("startdate", startdate);
		ed1.putString("time", time);
		// commit writes synchronously, so the values are stored before the flag is set and the
		// screen closes.
		ed1.commit();
		// Static flag on MessageActivity marking that new criteria were saved.
		MessageActivity.isfind = true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.find_notification, menu);
		return true;
	}
}
