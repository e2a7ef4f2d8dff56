/*
 * Shows one notice in full and reports it as read. onCreate takes the ids, title, content, address
 * and an optional serialized MessageBean from the intent extras. init then picks what to show: the
 * bean's link, else the bean's wapaddress, else its content text, or the wapaddress extra and then
 * the content extra when there is no bean. Pages load in a WebView and text goes to an auto-linked
 * TextView. readNotice then tells "Corebusiness/readNotice" that this driver has read the notice.
 * finish strips the window's views before closing.
 */
package com.zenvedex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvedex.bean.MessageBean;
import com.zenvedex.bean.UserBean;
import com.zenvedex.dialog.DialogNoTextActivity;
import com.zenvedex.helper.ZenveDexHelper;
import com.zenvedex.util.SharedPrefUtil;
import com.zenvedex.util.StringUtil;
import com.synetro.driver.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 消息详情
 */
public class MessageInfoActivity extends Activity implements View.OnClickListener
{
    /**
     * Intent extras; each falls back to an empty string when it is absent.
     */
    private String message_id = "";
    private String notice_id = "";
    private String titile = "";
    private String content = "";
    private String wapaddress = "";
    /**
     * Loading dialog built in init; onDestroy dismisses it only when the activity is not
     * finishing.
     */
    private DialogNoTextActivity notext;
    RelativeLayout message_image_back;
    TextView tv_message;

    public static final String TAG = MessageInfoActivity.class.getSimpleName();


    WebView wv_message;
    /**
     * Serialized notice from the extras; when present, it decides what init shows instead of the
     * loose extras.
     */
    MessageBean bean;

    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_info);
        if (getIntent() != null && getIntent().getExtras() != null)
        {
            message_id = getIntent().getExtras().getString("message_id", "");
            notice_id = getIntent().getExtras().getString("notice_id", "");
            titile = getIntent().getExtras().getString("titile", "");
            content = getIntent().getExtras().getString("content", "");
            wapaddress = getIntent().getExtras().getString("wapaddress", "");
            if (getIntent().getExtras().getSerializable("MessageBean") != null)
            {
                bean = (MessageBean) getIntent().getExtras().getSerializable("MessageBean");
            }
        }
        // init must run after the extras are read, because its choice of view depends on bean and
        // wapaddress.
        init();

        readNotice();
    }


    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();

    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    /**
     * 读取消息
     */
    private void readNotice()
    {
        // Sends the notice id with the logged-in driver's id; the response is not used for
        // anything shown on screen.
        UserBean uB = SharedPrefUtil.getLoginBean(this);
        RequestParams params = new RequestParams();
        params.put("notice_id", notice_id);//  通知的id
        params.put("driver_id", uB.getDriverId());//司机ID  当前登录司机ID
        params.put("notice_type", "1");//1系统通知  2活动通知
        params.put("push_way", "2");//推送方式， 1 客户端推送  2 司机微信推送
        ZenveDexHelper.get("Corebusiness/readNotice", params, new AsyncHttpResponseHandler()
        {

            @Override
            public void onSuccess(String result)
            {
                super.onSuccess(result);
                StringUtil.isBlank(result);
            }

            @Override
            public void onFailure(Throwable throwable, String errorMsg)
            {
                super.onFailure(throwable, errorMsg);
            }


        });
    }

    @Override
    protected void onResume()
    {
        super.onResume();

    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The dialog is dismissed only in the not-finishing case.
        if (!isFinishing())
        {
            if (notext != null)
            {
                notext.dismiss();
            }
        }
        if (wv_message != null)
        {
            try
            {
                // The web view is hidden while the activity is torn down.
                wv_message.getSettings().setBuiltInZoomControls(true);
                wv_message.setVisibility(View.GONE);
            } catch (Exception e)
            {
            }

        }
    }

    @Override
    public void finish()
    {
        // Every child of the decor view is removed before the normal finish runs.
        ViewGroup view = (ViewGroup) getWindow().getDecorView();
        view.removeAllViews();
        super.finish();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init()
    {
        notext = new DialogNoTextActivity(this, "叔叔努力加载中");
        message_image_back = (RelativeLayout) findViewById(R.id.message_image_back);
        tv_message = (TextView) findViewById(R.id.tv_message);
        wv_message = (WebView) findViewById(R.id.wv_message);
        // The bean's link wins over its wapaddress, and either one loads a page; with neither, its
        // content shows as text.
        if (bean != null)
        {
            if (!StringUtil.isBlank(bean.getLink()))
            {
                wv_message.loadUrl(bean.getLink());
                wv_message.setVisibility(View.VISIBLE);
                tv_message.setVisibility(View.GONE);
            } else
            {
                if (!StringUtil.isBlank(bean.getWapaddress()))
                {
                    wv_message.loadUrl(bean.getWapaddress());
                    wv_message.setVisibility(View.VISIBLE);
                    tv_message.setVisibility(View.GONE);
                } else
                {
                    // Plain text gets all link types auto-linked; the mask is set before the
                    // text, and LinkMovementMethod makes those links clickable.
                    tv_message.setAutoLinkMask(Linkify.ALL);
                    tv_message.setText(bean.getContent());
                    wv_message.setVisibility(View.GONE);
                    tv_message.setVisibility(View.VISIBLE);

                    tv_message.setMovementMethod(LinkMovementMethod.getInstance());
                }
            }
        } else
        {
            if (!StringUtil.isBlank(wapaddress))
            {
                wv_message.loadUrl(wapaddress);
                wv_message.setVisibility(View.VISIBLE);
                tv_message.setVisibility(View.GONE);
            } else
            {
                // With no bean and no address, the content extra shows as text, auto-linked in the
                // same way as the bean branch.
                tv_message.setAutoLinkMask(Linkify.ALL);
                tv_message.setText(content);
                wv_message.setVisibility(View.GONE);
                tv_message.setVisibility(View.VISIBLE);

                tv_message.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }

        // JavaScript, DOM storage, zoom and overview mode are enabled on the web view; file access
        // is turned off.
        WebSettings settings = wv_message.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(false);
        settings.setBuiltInZoomControls(true);
        settings.setAppCacheEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        settings.setSupportZoom(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDomStorageEnabled(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        // This load uses the wapaddress extra whatever branch ran above; MessageActivity puts a
        // non-empty link into that extra, so it usually names the same page.
        wv_message.loadUrl(wapaddress);
        wv_message.setWebViewClient(new WebViewClient()
        {
            // Returning true after loading the URL keeps every followed link inside this web view
            // instead of handing it to another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                view.loadUrl(url);
                return true;
            }
        });
        WebSettings settings2 = wv_message.getSettings();
        settings2.setJavaScriptEnabled(true);
        // The progress callback is left empty, so loading progress is not shown.
        wv_message.setWebChromeClient(new WebChromeClient()
        {

            @Override
            public void onProgressChanged(WebView view, int newProgress)
            {

            }
        });
        wv_message.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // The second setCacheMode call overrides the first, so pages load without the cache.
        wv_message.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        message_image_back.setOnClickListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // The back control closes the screen through the overridden finish.
            case R.id.message_image_back:
                finish();
                break;

            default:
                break;
        }
    }

}
