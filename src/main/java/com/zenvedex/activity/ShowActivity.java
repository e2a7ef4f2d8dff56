/*
 * Displays a web page whose header title and address come from the launching intent's extras
 * "showtitle" and "showurl". onCreate reads both before setViews, because the header is set from
 * showtitle there, and setValues then either shows an error text for a blank address or loads the
 * page. Links open inside the same WebView, and a percentage label follows loading until it
 * reaches 100.
 */
package com.zenvedex.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zenvedex.util.AndroidUtil;
import com.zenvedex.util.StringUtil;
import com.synetro.driver.R;

public class ShowActivity extends BaseActivity implements View.OnClickListener {

    String showtitle = "";
    String showurl = "";


	private WebView wv_info;
	TextView tv_info;
	TextView tv_progress;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_showweb);
        // A missing key yields an empty string, which setValues treats as blank and answers with
        // the "加载错误" text instead of a page.
        showtitle = this.getIntent().getExtras().getString("showtitle","");
        showurl = this.getIntent().getExtras().getString("showurl","");
        setViews();
        setValues();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void setViews() {
        AndroidUtil.initHead(this, showtitle);
        wv_info = (WebView) findViewById(R.id.wv_info);
        tv_info = (TextView) findViewById(R.id.tv_info);
        tv_progress = (TextView) findViewById(R.id.tv_progress);
    }

    private void setValues() {
    	if(StringUtil.isBlank(showurl)){
    		tv_info.setText("加载错误");
    		tv_info.setVisibility(View.VISIBLE);
    	}else{
    		wv_info.loadUrl(showurl);
    		wv_info.setVisibility(View.VISIBLE);
    		tv_info.setVisibility(View.GONE);
    		 //设置WebView不通过第三方浏览器跳转
    		wv_info.setWebViewClient(new WebViewClient(){  
                @Override  
                public boolean shouldOverrideUrlLoading(WebView view, String url) {  
                 view.loadUrl(url);  
                 return true;  
                }  
               });
    		
    		WebSettings webSettings = wv_info.getSettings();
    		webSettings.setJavaScriptEnabled(true);
    		wv_info.setWebChromeClient(new WebChromeClient(){    
    			@Override  
    			public void onProgressChanged(WebView view, int newProgress){  
    				// At 100 the label is hidden; any lower value shows it with the number, e.g.
    				// 45 shows "45%".
    				if(newProgress==100){    
    					tv_progress.setText(newProgress+"%");
    					tv_progress.setVisibility(View.GONE);
    				}else{    
    					tv_progress.setText(newProgress+"%");
    					tv_progress.setVisibility(View.VISIBLE);
    				}
    			}
    		});  
    		
    		wv_info.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
    		// The later call replaces the earlier one, so pages in this view are fetched without
    		// using the cache.
    		wv_info.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
    		  
    	}
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {

        }
    }
}
