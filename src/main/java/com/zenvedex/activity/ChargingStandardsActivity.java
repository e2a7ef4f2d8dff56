/*
 * Shows the fee schedule for four service types as tabs, each tab pairing a server-hosted image
 * with a web page in an embedded WebView. onCreate sets up image options and views, selects the
 * first tab after a 500 ms delay, and separately requests the price list from the server. Every
 * tab switch goes through changeView, which resets the four tab indicators and the image, then
 * hands a URL carrying the stored location to showWebView. The handler, WebView and dialog fields
 * are shared between setup, the tab handlers and onDestroy, which cancels pending posts and
 * releases the WebView.
 */
package com.zenvedex.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.zenvedex.ZenveDexApplication;
import com.zenvedex.bean.LocInfo;
import com.zenvedex.bean.UserBean;
import com.zenvedex.dialog.DialogNoTextActivity;
import com.zenvedex.helper.ZenveDexHelper;
import com.zenvedex.util.AndroidUtil;
import com.zenvedex.util.SharedPrefUtil;
import com.zenvedex.util.StringUtil;
import com.synetro.driver.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class ChargingStandardsActivity extends Activity implements View.OnClickListener {
	private String TAG = "ChargingStandardsActivity";
	LinearLayout ll_tab;
	RelativeLayout rl_dj;
	RelativeLayout rl_ks;
	RelativeLayout rl_xc;
	RelativeLayout rl_ns;
	ImageView info_view;
	WebView info_webview;
	TextView tv_info;
	TextView tv_progress;
	View tab_dj_view;
	View tab_ks_view;
	View tab_xc_view;
	View tab_ns_view;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions displayImageOptions = null;
	private DialogNoTextActivity notext1;
	private Handler mHandler = new Handler();
	/**
	 * Index 0 is empty so that indices 1 to 4 line up with the servicetype values 1 to 4 used in
	 * changeView. Each address keeps BASE_URL up to the first occurrence of the SyneTro marker,
	 * then re-appends the marker and the image path, so anything after the marker in BASE_URL is
	 * dropped.
	 */
	String[] image_url={
			"",
			ZenveDexHelper.BASE_URL.split("SyneTro")[0] + "SyneTro/" + "images/feescale/dj.png",
			ZenveDexHelper.BASE_URL.split("SyneTro")[0] + "SyneTro/" + "images/feescale/ks.png",
			ZenveDexHelper.BASE_URL.split("SyneTro")[0] + "SyneTro/" + "images/feescale/xc.png",
			ZenveDexHelper.BASE_URL.split("SyneTro")[0] + "SyneTro/" + "images/feescale/ns.png"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_charging_standards);
		
		initImageLoader();
		
		setViews();
		setListener();
		// The first tab is selected through mHandler rather than directly, so onDestroy can cancel
		// it; if the activity is destroyed within the 500 ms, changeView never runs.
		mHandler.postDelayed(new Runnable() {
			  @Override
			  public void run() {
				//延迟500毫秒后显示代驾标签
				  changeView(R.id.rl_dj);
			  }}, 500);
		loadData();	// 加载数据
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Passing null removes every pending post and message on this handler, including the
		// delayed tab selection from onCreate, so it cannot reach the views after destruction.
		mHandler.removeCallbacksAndMessages(null);
		if (notext1 != null) {
			notext1.dismiss();
			notext1 = null;
		}
		if (info_webview!=null){
			// Any exception from destroying the WebView is swallowed so onDestroy still completes.
			try {
				info_webview.destroy();
			} catch (Exception e) {
			}
		}
	  ZenveDexApplication.getDisplayImageOptions();
	}
	
	private void setViews() {
        AndroidUtil.initHead(this, "收费标准");
		ll_tab = (LinearLayout) findViewById(R.id.ll_tab);
		rl_dj = (RelativeLayout) findViewById(R.id.rl_dj);
		rl_ks = (RelativeLayout) findViewById(R.id.rl_ks);
		rl_xc = (RelativeLayout) findViewById(R.id.rl_xc);
		rl_ns = (RelativeLayout) findViewById(R.id.rl_ns);
		tab_dj_view = (View) findViewById(R.id.tab_dj_view);
		tab_ks_view = (View) findViewById(R.id.tab_ks_view);
		tab_xc_view = (View) findViewById(R.id.tab_xc_view);
		tab_ns_view = (View) findViewById(R.id.tab_ns_view);
		info_view = (ImageView) findViewById(R.id.info_view);
		info_webview = (WebView) findViewById(R.id.info_webview);
		tv_info = (TextView) findViewById(R.id.tv_info);
		tv_progress = (TextView) findViewById(R.id.tv_progress);
	}

	private void setListener(){
		rl_dj.setOnClickListener(this);
		rl_ks.setOnClickListener(this);
		rl_xc.setOnClickListener(this);
		rl_ns.setOnClickListener(this);
	}
	
	/**
	 * First hides all four indicators and puts the placeholder image back, then the matching case
	 * shows one indicator and starts the image and page loads; an id outside the four cases leaves
	 * every indicator hidden and loads nothing. The stored location is read on each call, so the
	 * page URL carries the latest saved longitude and latitude.
	 */
	private void changeView(int id){
		tab_dj_view.setVisibility(View.GONE);
		tab_ks_view.setVisibility(View.GONE);
		tab_xc_view.setVisibility(View.GONE);
		tab_ns_view.setVisibility(View.GONE);

		info_view.setImageResource(R.drawable.notopen);//加载原图片	
		LocInfo mLocInfo = SharedPrefUtil.getLocInfo(ChargingStandardsActivity.this);
		Intent intent=new Intent(ChargingStandardsActivity.this,ShowActivity.class);
		String showurl;
		String showtitle;
		switch (id){
			case R.id.rl_dj:
				tab_dj_view.setVisibility(View.VISIBLE);
				imageLoader.displayImage(image_url[1], info_view, displayImageOptions);
				// The servicetype value (1 here, then 2, 3 and 4 in the later cases) matches the
				// image_url index used just above, so image and page describe the same service.
				showurl = "http://www.chauffeur-service.example/WechatPortal//main/chargestandardForAPP?servicetype=1&longitude="+mLocInfo.lon+"&latitude="+mLocInfo.lat;
				showtitle = "代驾收费标准";
				showWebView(showurl,showtitle);
				break;
			case R.id.rl_ks:
				tab_ks_view.setVisibility(View.VISIBLE);
				imageLoader.displayImage(image_url[2], info_view, displayImageOptions);
				showurl = "http://www.chauffeur-service.example/WechatPortal//main/chargestandardForAPP?servicetype=2&longitude="+mLocInfo.lon+"&latitude="+mLocInfo.lat;
				showtitle = "快送收费标准";
				showWebView(showurl,showtitle);
				break;
			case R.id.rl_xc:
				tab_xc_view.setVisibility(View.VISIBLE);
				imageLoader.displayImage(image_url[3], info_view, displayImageOptions);
				showurl = "http://www.chauffeur-service.example/WechatPortal//main/chargestandardForAPP?servicetype=3&longitude="+mLocInfo.lon+"&latitude="+mLocInfo.lat;
				showtitle = "洗车收费标准";
				showWebView(showurl,showtitle);
				break;
			case R.id.rl_ns:
				tab_ns_view.setVisibility(View.VISIBLE);
				imageLoader.displayImage(image_url[4], info_view, displayImageOptions);
				showurl = "http://www.chauffeur-service.example/WechatPortal//main/chargestandardForAPP?servicetype=4&longitude="+mLocInfo.lon+"&latitude="+mLocInfo.lat;
				showtitle = "年审车收费标准";
				showWebView(showurl,showtitle);
				break;
		}
	}

	/**
	 * A blank URL only shows the error text and leaves the WebView as it was. Otherwise the page
	 * load starts first, and the link client, JavaScript setting, progress client and cache mode
	 * are applied to the same WebView afterwards; each call installs fresh clients, replacing
	 * those of the previous tab.
	 */
	private void showWebView(String showurl,String showtitle){
		if (StringUtil.isBlank(showurl)) {
			tv_info.setText("加载错误");
			tv_info.setVisibility(View.VISIBLE);
		} else {
			info_webview.loadUrl(showurl);
			info_webview.setVisibility(View.VISIBLE);
			tv_info.setVisibility(View.GONE);
			info_webview.setWebViewClient(new WebViewClient(){
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Loading the link in the same view and returning true keeps every navigation
					// inside this embedded WebView.
					view.loadUrl(url);
					return true;
				}
			});
			WebSettings webSettings = info_webview.getSettings();
			webSettings.setJavaScriptEnabled(true); //支持js
			info_webview.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					// Progress below 100 shows the percentage, so 40 shows 40%; at 100 the label
					// is updated and then hidden, so it disappears once the page finishes.
					if (newProgress == 100) {
						//网页加载完毕，隐藏进度
						tv_progress.setText(newProgress+"%");
						tv_progress.setVisibility(View.GONE);
					} else {
						//网页正在加载，显示进度
						tv_progress.setText(newProgress+"%");
						tv_progress.setVisibility(View.VISIBLE);
					}
				}
			});

			info_webview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			info_webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		}
	}

	//初始化imageLoader
	private void initImageLoader() {
		// The loading, empty-address and failure cases all fall back to the same placeholder
		// drawable that changeView sets before each load. Images are cached on disk but not in
		// memory, and RGB_565 decoding uses two bytes per pixel instead of the four of ARGB_8888.
		imageLoader = ImageLoader.getInstance();
		displayImageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.notopen)
				.showImageForEmptyUri(R.drawable.notopen)
				.showImageOnFail(R.drawable.notopen)
				.cacheInMemory(false)
				.cacheOnDisc(true)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)		// 设置图片缩放方式
				.bitmapConfig(Bitmap.Config.RGB_565)                    //设置图片的解码类型
				.considerExifParams(true)
				.delayBeforeLoading(10)  								//图片加载前的延迟
				.resetViewBeforeLoading(true)							//设置图片在加载前是否重置、复位
				.build();
	}
	
	/**
	 * The request carries no parameters. A response that parses and has a status other than "1"
	 * shows its msg as a long toast.
	 */
	private void loadData() {
		RequestParams params = new RequestParams();
		
        ZenveDexHelper.get("Servicepersonnel/getprice_list", params, new AsyncHttpResponseHandler() {
    		//成功后处理
			@Override
			public void onSuccess(String response) {
				Log.i(TAG, "收费标准：" + response);
				
				if (notext1 != null) {
					notext1.dismiss();
				}

				UserBean u = JSON.parseObject(response, UserBean.class);
				if (u != null) {
					String msg = u.getMsg();
					String status = u.getStatus();
					if (status.equals("1"))	{
						try {							
							JSON.parseObject(response);							
						} catch (Exception e) {
						}										
					}else{
						Toast.makeText(ChargingStandardsActivity.this, msg, Toast.LENGTH_LONG).show();
					}	
				}
				super.onSuccess(response);
			}
			
			//失败时处理
        	@Override
        	public void onFailure(Throwable arg0,String errorMsg) {
				if (notext1 != null) {
					notext1.dismiss();
				}
        		// On a network failure, the library's error message is shown as a long toast and
        		// logged.
        		Toast.makeText(ChargingStandardsActivity.this, errorMsg, Toast.LENGTH_LONG).show();
				Log.d(TAG, "onFailure()" + errorMsg);
        	}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.charging_standard, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		// Each tab id is passed unchanged to changeView, which holds the per-tab logic; bt_back
		// closes the screen.
		switch (v.getId()) {
			case R.id.bt_back:
				finish();
				break;
			case R.id.rl_dj:
				changeView(R.id.rl_dj);
				break;
			case R.id.rl_ks:
				changeView(R.id.rl_ks);
				break;
			case R.id.rl_xc:
				changeView(R.id.rl_xc);
				break;
			case R.id.rl_ns:
				changeView(R.id.rl_ns);
				break;
			default:
				break;
		}
	}
}
