/*
 * Opens the server page at path "admin/bmdl" in a WebView with JavaScript, DOM storage and zoom
 * enabled, and keeps followed links inside that WebView. A progress dialog is shown before loading
 * and dismissed when a page finishes loading. The back key closes the activity instead of stepping
 * back through web history.
 */
package com.zenvedex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenvedex.dialog.DialogNoTextActivity;
import com.zenvedex.helper.ZenveDexHelper;
import com.zenvedex.util.AndroidUtil;
import com.synetro.driver.R;

public class DriverSignUpActivity extends Activity {
	private WebView webview;
	private DialogNoTextActivity notext = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_driver_signup);

		webview = (WebView) findViewById(R.id.driver_signup_webview);
		AndroidUtil.initHead(DriverSignUpActivity.this, "司机入职");
		//拿到WebSettings
		WebSettings ws = webview.getSettings();
		//让WebView能够执行javaScript
		ws.setJavaScriptEnabled(true);
		//让JavaScript可以自动打开windows
		ws.setJavaScriptCanOpenWindowsAutomatically(true);
		//设置缓存
		ws.setAppCacheEnabled(true);
		//设置可以访问文件
		ws.setAllowFileAccess(true);
		//设置支持缩放
		ws.setBuiltInZoomControls(true);

		//设置可以被显示的屏幕控制
		ws.setSupportZoom(true);
		// Starts the page zoomed out so its full width fits the view.
		ws.setLoadWithOverviewMode(true);
		ws.setDomStorageEnabled(true);

		if (notext == null) {
			notext = new DialogNoTextActivity(DriverSignUpActivity.this);
		}
		notext.show();

		// The helper turns the relative path into the full server URL.
		webview.loadUrl(ZenveDexHelper.getAbsoluteUrl("admin/bmdl"));
		//覆盖WaeView默认通过第三方或者系统浏览器打开网页的行为, 使网页用WebView打开
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 使用自己的WebView组件来响应Url加载事件, 而不是使用默认浏览器器加载页面
				view.loadUrl(url);
				// Returning false lets this WebView handle the navigation itself instead of
				// handing the link to another app.
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// onPageFinished fires for every page, so later pages only dismiss an already
				// hidden dialog; the isFinishing check skips the dialog while the activity is
				// closing.
				if (!isFinishing()) {
					if (notext != null) {
						notext.dismiss();
					}
				}
			}
		});
	}

	/**
	 * 设置点击事件处理（可根据键盘钮事件进行相对的处理）
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always finishes the activity, so pages opened inside the WebView are not walked
		// back one by one; other keys get the default handling.
		boolean checkKey = false;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK: {
				finish();
				checkKey = true;
			}
			break;
			default: {
				checkKey = super.onKeyDown(keyCode, event);
			}
			break;
		}
		return checkKey;
	}

	@Override
	protected void onDestroy() {
		// Runs only when the activity is destroyed without finishing, such as for a configuration
		// change.
		if (!isFinishing()) {
			if (notext != null) {
				notext.dismiss();
			}
		}
		try {
			// Hides the WebView before teardown; any exception is ignored so super.onDestroy still
			// runs.
			webview.setVisibility(View.GONE);
		} catch (Exception e) {
		}
		super.onDestroy();
	}
}
