package com.synetro.driver.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.synetro.driver.R;
import com.zenvedex.bean.LocInfo;
import com.zenvedex.util.SharedPrefUtil;

/**
 * Picks the start point of a walk-in order: the address as typed (the driver's current address to
 * begin with) at the driver's current position.
 */
public class ChooseStartActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_start);
		final EditText etAddress = (EditText) findViewById(R.id.et_address);
		etAddress.setText(getIntent().getStringExtra("address"));
		findViewById(R.id.bt_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LocInfo here = SharedPrefUtil.getLocInfo(ChooseStartActivity.this);
				Intent data = new Intent();
				data.putExtra("address", etAddress.getText().toString().trim());
				data.putExtra("loc_x", here.lon);
				data.putExtra("loc_y", here.lat);
				data.putExtra("tagtype", 1);
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
}
