/*
 * Lists the numbers from the device call log, newest first with repeats removed. A tap returns the
 * chosen number to the caller and closes the screen.
 */
package com.zenvedex.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.CallLog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.synetro.driver.R;
import com.zenvedex.util.AndroidUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 通话记录：选中的号码以结果码 121、附加 status="1" 与 phone 返回。
 */
public class CallHistoryActivity extends Activity {
	/**
	 * Callers check for this result code rather than RESULT_OK.
	 */
	public static final int RESULT_PICKED = 121;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_call_history);
		AndroidUtil.initHead(this, "通话记录");
		final List<String> numbers = new ArrayList<String>();
		// Sorting by date descending lets the first copy of each number be its most recent call.
		Cursor cursor = getContentResolver().query(CallLog.Calls.CONTENT_URI,
				new String[] { CallLog.Calls.NUMBER }, null, null, CallLog.Calls.DATE + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String number = cursor.getString(0);
				// Only the first copy of each number is kept, so a number appears once at the
				// place of its latest call. contains checks the whole list each time.
				if (!numbers.contains(number)) {
					numbers.add(number);
				}
			}
			// The cursor is closed once the numbers are copied, since the list only needs the
			// strings.
			cursor.close();
		}
		ListView list = (ListView) findViewById(R.id.lv_call_history);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, numbers));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list has no header, so position indexes numbers directly.
				setResult(RESULT_PICKED, new Intent().putExtra("status", "1").putExtra("phone", numbers.get(position)));
				finish();
			}
		});
	}
}
