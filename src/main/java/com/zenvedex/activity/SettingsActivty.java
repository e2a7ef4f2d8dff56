/*
 * Shows the driver's settings screen and keeps each choice in the private "users"
 * SharedPreferences file through one shared editor. onCreate binds the views, makes this activity
 * the click listener for every row and checkbox, reads the logged-in driver id and opens the
 * preferences before calling init, which copies the stored values into the checkboxes and the
 * sound label. Clicks either write a preference at once, open another screen, clear caches or call
 * the server. The has-car switch is saved locally only after the server answers with status "1".
 * The alarm sound picker answers through onActivityResult under PROMPT, storing an SPBean that
 * getDefultVoice reads back on the next start.
 */
package com.zenvedex.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zenvedex.bean.SPBean;
import com.zenvedex.bean.UserBean;
import com.zenvedex.dialog.DialogNoTextActivity;
import com.zenvedex.helper.ZenveDexHelper;
import com.zenvedex.util.AndroidUtil;
import com.zenvedex.util.CrashHandler;
import com.zenvedex.util.DataCleanManager;
import com.zenvedex.util.IntentWrapper;
import com.zenvedex.util.SPUtil;
import com.zenvedex.util.SharedPrefUtil;
import com.zenvedex.util.StringUtil;
import com.synetro.driver.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class SettingsActivty extends Activity implements View.OnClickListener {

    LinearLayout ll_car;// 开关车
    LinearLayout ll_sound;// 设置声音
    /**
     * 清除缓存
     */
    LinearLayout ll_cache;
    /**
     * 离线地图
     */
    LinearLayout ll_offlinemap;
    /**
     * GPS信号指示
     */
    LinearLayout llGps;
    LinearLayout llSend;
    LinearLayout llSelfStarting;
    LinearLayout llandroidGPS;

    CheckBox ck_car;// 开关车
    CheckBox ck_floatingbtn;// 悬浮按钮
    CheckBox ck_androidGPS;// android gps
    TextView tv_uri;
    TextView tv_cache;// 缓存大小
    TextView tv_offlinemap;// 地图离线数据包大小
    public static final int ButtonRingtone = 0;
    public static final int ButtonAlarm = 1;
    public static final int ButtonNotification = 2;
    /**
     * Request code sent with the alarm sound picker; onActivityResult matches it through the
     * literal case 99, so the two must stay equal.
     */
    public static final int PROMPT = 99;
    private String TAG = "SettingsActivty";
    SharedPreferences sp;
    /**
     * One editor shared by all handlers; each change is followed by commit, which writes to disk
     * synchronously before returning.
     */
    SharedPreferences.Editor ed;
    /**
     * Filled from the login bean in onCreate and sent as driver_id with both server calls; it
     * stays empty until onCreate runs.
     */
    String driverid = "";
    private DialogNoTextActivity notext1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evenmore_setup);
        setView();
        setListener();
        UserBean uB = SharedPrefUtil.getLoginBean(this);
        driverid = uB.getDriverId();
        // Must be opened before init runs, because init reads every initial checkbox state from
        // sp.
        sp = getSharedPreferences("users", Activity.MODE_PRIVATE);
        ed = sp.edit();
        init();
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

    private void setView() {
        AndroidUtil.initHead(this, "系统设置");
        ll_car = (LinearLayout) findViewById(R.id.ll_car);
        ll_sound = (LinearLayout) findViewById(R.id.ll_sound);
        ll_cache = (LinearLayout) findViewById(R.id.ll_cache);
        ll_offlinemap = (LinearLayout) findViewById(R.id.ll_offlinemap);
        llGps = (LinearLayout) findViewById(R.id.llGps);
        llSend = (LinearLayout) findViewById(R.id.llSend);
        llSelfStarting = (LinearLayout) findViewById(R.id.llSelfStarting);
        llandroidGPS = (LinearLayout) findViewById(R.id.llandroidGPS);

        ck_car = (CheckBox) findViewById(R.id.ck_car);
        ck_floatingbtn = (CheckBox) findViewById(R.id.ck_floatingbtn);
        tv_uri = (TextView) findViewById(R.id.tv_uri);

        tv_cache = (TextView) findViewById(R.id.tv_cache);
        tv_offlinemap = (TextView) findViewById(R.id.tv_offlinemap);
        ck_androidGPS = (CheckBox) findViewById(R.id.ck_androidGPS);
    }

    private void setListener() {
        ll_car.setOnClickListener(this);
        ll_sound.setOnClickListener(this);
        ck_car.setOnClickListener(this);
        ck_floatingbtn.setOnClickListener(this);
        tv_cache.setOnClickListener(this);
        tv_offlinemap.setOnClickListener(this);
        llGps.setOnClickListener(this);
        llSend.setOnClickListener(this);
        llSelfStarting.setOnClickListener(this);
        llandroidGPS.setOnClickListener(this);
        ck_androidGPS.setOnClickListener(this);
    }

    //初始化
    private void init() {
        // A blank or "0" value shows the switch off and "1" shows it on; any other stored string
        // leaves the checkbox as the layout set it.
        String iselectromobile = sp.getString("iselectromobile", "");
        if (StringUtil.isBlank(iselectromobile) || "0".equals(iselectromobile)) {
            ck_car.setChecked(false);
        } else if ("1".equals(iselectromobile)) {
            ck_car.setChecked(true);
        }
        // A missing key defaults to true, so the floating button switch starts checked until the
        // user turns it off once.
        boolean fb_show = sp.getBoolean("floatingbtnshow", true);
        if (fb_show) {
            ck_floatingbtn.setChecked(true);
        } else {
            ck_floatingbtn.setChecked(false);
        }

        getDefultVoice();

        // Same default rule as above: GPS starts checked until a false value has been committed.
        boolean is_mylocationmanager_startgps = sp.getBoolean("IS_MyLocationManager_startGPS", true);
        if (is_mylocationmanager_startgps) {
            ck_androidGPS.setChecked(true);
        } else {
            ck_androidGPS.setChecked(false);
        }
    }


    @Override
    public void onClick(View v) {
        // Each listener registered in setListener lands here; views without a matching case fall
        // through to default and do nothing.
        switch (v.getId()) {
            //设置
            case R.id.ck_car: {
                setDriverElectromobile();
                break;
            }
            //设置
            case R.id.ck_floatingbtn: {
                setShowFloatingButton();
                break;
            }
            case R.id.llandroidGPS: {
                break;
            }
            case R.id.ck_androidGPS: {
                // A CheckBox has already flipped its state before the click listener is called, so
                // isChecked gives the new choice to store.
                if (ck_androidGPS.isChecked()) {
                    ed.putBoolean("IS_MyLocationManager_startGPS", true);
                } else {
                    ed.putBoolean("IS_MyLocationManager_startGPS", false);
                }
                ed.commit();
                break;
            }
            /**
             * 离线地图
             */
            case R.id.tv_offlinemap: {
                Intent intent6 = new Intent();
                intent6.setClass(this, OfflineMapActivity.class);
                startActivity(intent6);
                break;
            }
            /**
             * 清除缓存
             */
            case R.id.tv_cache: {
                // Empties the image folder under the app's own cache path first, then the
                // ImageLoader memory and disk caches, then stores null under the SPBean key; any
                // exception from the last three steps is dropped, so the break is always reached.
                File cacheDir = StorageUtils.getOwnCacheDirectory(this, "ZenveDex/Cache");
                Log.i(TAG, "cacheDir=" + cacheDir.getPath());
                DataCleanManager.cleanCustomCache(cacheDir.getPath());
                try {
                    ImageLoader.getInstance().clearMemoryCache();
                    ImageLoader.getInstance().clearDiskCache();
                    SPUtil.saveObject(this, "SPBean", null);
                } catch (Exception e) {

                }
                break;
            }
            /**
             * 设置提示铃声
             */
            case R.id.ll_sound: {
                // Opens the system picker limited to alarm sounds; the choice comes back in
                // onActivityResult under request code PROMPT.
                Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALARM);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "设置提示铃声");
                startActivityForResult(intent, PROMPT);
                break;
            }
            /**
             * gps信号
             */
            case R.id.llGps: {
                Intent intent = new Intent();
                intent.setClass(this, GpsInfoActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.llSend: {
                // The toast shows at once, before the test request below has been sent or
                // answered.
                Toast.makeText(this, "建设中", Toast.LENGTH_SHORT).show();
                sendTestService();
                break;
            }
            case R.id.llSelfStarting: {
                IntentWrapper.whiteListMatters(this, "");
                break;
            }

            default:
                break;
        }
    }

    /**
     * 设置显示悬浮按钮
     */
    private void setShowFloatingButton() {
        if (ck_floatingbtn.isChecked()) {
            ed.putBoolean("floatingbtnshow", true);
        } else {
            ed.putBoolean("floatingbtnshow", false);
        }
        ed.commit();
    }

    /**
     * 设置司机有无车
     */
    private void setDriverElectromobile() {
        // Sends the checkbox's new state as "1" or "0", e.g. ticking the box sends
        // iselectromobile=1.
        String s = "";
        if (ck_car.isChecked()) {
            s = "1";
        } else {
            s = "0";
        }
        // A final copy is needed so the anonymous response handler can read the chosen value
        // later.
        final String iselectromobile = s;
        // Disabled until the reply arrives, so a second tap cannot start a parallel request; both
        // success and failure enable it again.
        ck_car.setEnabled(false);
        RequestParams params = new RequestParams();
        params.put("driver_id", driverid);
        params.put("iselectromobile", s);
        ZenveDexHelper.get("Servicepersonnel/setDriverElectromobile", params, new AsyncHttpResponseHandler() {

            public void onSuccess(String result) {
                Log.i(TAG, "设置司机有无车：" + result);
                if (notext1 != null) {
                    notext1.dismiss();
                }
                ck_car.setEnabled(true);
                if (!StringUtil.isBlank(result)) {
                    JSONObject jo = null;
                    try {
                        jo = JSON.parseObject(result);
                    } catch (Exception e) {
                        CrashHandler.uncaughtException2Task("error", "Servicepersonnel/driverinfo", e.toString() + "  result=" + result, "", "", "", "");
                        System.out.println(e.toString());
                    }
                    if (jo != null) {
                        // Only status "1" commits the value locally; any other status flips the
                        // checkbox back so it matches the stored one again. A blank or unparseable
                        // body leaves the checkbox in its new state without saving it.
                        if (jo.getString("status").equals("1")) {
                            ed.putString("iselectromobile", iselectromobile);
                            ed.commit();
                        } else {
                            //不对时候 转回去
                            ck_car.toggle();
                        }
                    }
                }
                super.onSuccess(result);
            }

            @Override
            public void onFailure(Throwable throwable, String errorMsg) {
                if (notext1 != null) {
                    notext1.dismiss();
                }
                ck_car.setEnabled(true);
                // A transport failure reverts the tap, e.g. checked goes back to unchecked, and
                // nothing is written to preferences.
                ck_car.toggle();
                Log.d(TAG, "onFailure()" + errorMsg);
            }
        });
    }


    /**
     * 推送测试
     */
    private void sendTestService() {
        // Asks the server for a test push to this driver; the dialog, when set, is shown on start
        // and dismissed on success, failure and finish. A reply is reported to the user only when
        // its status is not "1", using the server's msg field.
        RequestParams params = new RequestParams();
        params.put("driver_id", driverid);

        ZenveDexHelper.get("Servicepersonnel/sendTest", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                if (notext1 != null) {
                    notext1.show();
                }
            }

            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.i(TAG, "推送测试：" + result);
                if (notext1 != null) {
                    notext1.dismiss();
                }
                if (!StringUtil.isBlank(result)) {
                    JSONObject jo = null;
                    try {
                        jo = JSON.parseObject(result);
                    } catch (Exception e) {
                        CrashHandler.uncaughtException2Task("error", "Servicepersonnel/sendTest", TAG + " " + e.toString() + "  result=" + result, "", "", "", "");
                        System.out.println(e.toString());
                    }
                    if (jo != null) {
                        if (!jo.getString("status").equals("1")) {
                            Toast.makeText(SettingsActivty.this, jo.getString("msg"), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Throwable throwable, String errorMsg) {
                super.onFailure(throwable, errorMsg);
                Log.i(TAG, "onFailure()" + errorMsg);
                if (notext1 != null) {
                    notext1.dismiss();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                Log.i(TAG, "onFinish()");
                if (notext1 != null) {
                    notext1.dismiss();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Dispatches on request code alone; resultCode is never read, and every failure inside a
        // case is swallowed.
        switch (requestCode) {
            // 闹铃
            case ButtonAlarm: {

                try {
                    Uri pickedUri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                    if (pickedUri != null)
                        RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_ALARM, pickedUri);

                } catch (Exception e) {
                }
                break;
            }

            // 普通铃声
            case ButtonRingtone: {

                try {
                    Uri pickedUri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                } catch (Exception e) {
                }

                break;
            }

            // Same value as PROMPT, the code used when the alarm picker was opened.
            case 99: {
                try {

                    // A null picked URI means the user chose no sound: the label becomes "无" and
                    // an SPBean with empty path, URI and title is saved.
                    if (data != null) {
                        Uri pickedUri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                        if (pickedUri == null) {
                            tv_uri.setText("无");
                            SPBean mSPBean = new SPBean();
                            mSPBean.setPath("");
                            mSPBean.setPickedUri("");
                            mSPBean.setTitle("");
                            SPUtil.saveObject(this, "SPBean", mSPBean);
                        }

                    }
                    Uri pickedUri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                    if (pickedUri != null) {
                        Ringtone ringtone = RingtoneManager.getRingtone(this,
                                pickedUri);
                        // The title is stored and is the only thing compared with the default
                        // alarm below.
                        String strRingtone = ringtone.getTitle(this);
                        SPBean mSPBean = new SPBean();
                        mSPBean.setPath(pickedUri.getScheme() + ":" + pickedUri.getSchemeSpecificPart());
                        mSPBean.setPickedUri(pickedUri.toString());
                        mSPBean.setTitle(strRingtone);
                        SPUtil.saveObject(this, "SPBean", mSPBean);


                        // The pick is compared with the phone's default alarm (TYPE_ALARM),
                        // and only by title.
                        Uri uriDefult = RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_ALARM);
                        Ringtone ringtoneDefult = RingtoneManager.getRingtone(this, uriDefult);
                        // Label rule: an empty title shows "无", a title equal to the default
                        // alarm's shows "默认", and anything else shows "自选".
                        if (strRingtone.equals("")) {
                            tv_uri.setText("无");
                        } else {
                            if (!strRingtone.equals("") && ringtoneDefult.getTitle(this).equals(strRingtone)) {
                                tv_uri.setText("默认");
                            } else {
                                tv_uri.setText("自选");
                            }
                        }
                    }
                } catch (Exception e) {
                }

                break;
            }
            default:
                break;
        }
    }

    /**
     * 判断当前声音
     */
    private void getDefultVoice() {
        // Rebuilds the sound label from the saved SPBean; with no saved object the label shows
        // "无". The cast and the title calls sit inside the try, so a wrong type or a failing
        // lookup is only logged and leaves the label unchanged.
        Object object = SPUtil.readObject(this, "SPBean");
        if (object != null) {
            try {
                SPBean mSPBean = (SPBean) object;

                // Compared against the phone's current default alarm, the same sound type the
                // picker offers.
                Uri uriDefult = RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_ALARM);
                Ringtone ringtoneDefult = RingtoneManager.getRingtone(this, uriDefult);

                // Matching is by title only, so a different sound with the same title as the
                // default alarm shows "默认".
                if (mSPBean.getTitle().equals("")) {
                    tv_uri.setText("无");
                } else {
                    if (!mSPBean.getTitle().equals("") && mSPBean.getTitle().equals(ringtoneDefult.getTitle(this))) {
                        tv_uri.setText("默认");
                    } else {
                        tv_uri.setText("自选");
                    }
                }

            } catch (Exception e) {
                Log.e("TAG", e.toString());
            }
        } else {
            tv_uri.setText("无");
        }
    }

}
