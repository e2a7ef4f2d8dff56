/* Stand-in for the QR-code scanner screen (not served): MipcaActivityCapture, with the members the app calls. */
package com.example.qr_codescan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/** A camera can't be had: the code is typed in a text field; OK returns it as the String extra "result". */
public class MipcaActivityCapture extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		final EditText code = new EditText(this);
		code.setHint("付款码");
		code.setId(android.R.id.input);
		Button ok = new Button(this);
		ok.setText("确定");
		ok.setId(android.R.id.button1);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK, new Intent().putExtra("result", code.getText().toString()));
				finish();
			}
		});
		layout.addView(code);
		layout.addView(ok);
		setContentView(layout);
	}
}
