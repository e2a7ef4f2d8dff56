/*
 * Modal dialog that turns a URL string into a QR code image and closes through its own button. The
 * constructor stores the string, and onCreate passes it to ZXingUtil.createQRImage, shows the
 * returned bitmap and wires the close button. A click first notifies a class-wide listener, then
 * dismisses; because that listener is static, one registration serves every instance and must be
 * in place before the button is pressed.
 */
package com.zenvedex.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.zenvedex.util.ZXingUtil;
import com.synetro.driver.R;

@SuppressLint("Instantiatable")
public class DialogCCBQRCodeActivity extends Dialog implements DialogInterface.OnCancelListener
{
	private boolean hasReason = false;
	private Context mContext;
	/**
	 * Static, so the most recent setDialogCCBQRCodeinterface call applies to all instances; null
	 * means a click only dismisses.
	 */
	private static IDialogCCBQRCodeinterface iDialoginterface = null;
	private Button btClose;
	ImageView iv_ccbqr;
	String qrurl;
	public DialogCCBQRCodeActivity(Context context, String qrurl)
	{
		super(context, R.style.CustomDialog);
		this.mContext = context;
		this.qrurl = qrurl;
		setOnCancelListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_ccb_qrcode);
		iv_ccbqr = (ImageView) findViewById(R.id.iv_ccbqr);

		Bitmap bitmap = new ZXingUtil().createQRImage(qrurl);
		iv_ccbqr.setImageBitmap(bitmap);
		
		btClose = (Button) findViewById(R.id.bt_close);
		btClose.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (iDialoginterface != null)
				{
					iDialoginterface.CCBQRCodeClose();
				}
				// Runs after the callback and whether or not a listener exists, so the button
				// always closes the dialog.
				dismiss();
			}
		});
	}

	// 屏蔽按键事件，不继续分发
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{

		// Neither branch calls super, so keys never reach the dialog's default handling; Back
		// reports unhandled, every other key reports consumed.
		switch (event.getKeyCode())
		{
		case KeyEvent.KEYCODE_BACK:
			return false;
		default:
			return true;
		}
	}

	// 实现取消监听接口
	public void onCancel(DialogInterface dialog)
	{

	}

	public static void setDialogCCBQRCodeinterface(IDialogCCBQRCodeinterface myiDialoginterface)
	{

		iDialoginterface = myiDialoginterface;
	}

	public interface IDialogCCBQRCodeinterface
	{
		public void CCBQRCodeClose();
	}
}
