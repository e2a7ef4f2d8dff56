/*
 * Shows a feedback form. On creation it posts to "Corebusiness/getevaluate" to load feedback
 * options, and when the reply has status "1" it sizes a container and fills a grid with one
 * checkbox row per option's "text". Tapping the report view posts the typed content with the
 * logged-in user's name, mobile and id to "Corebusiness/feedbackReport", and closes the screen
 * when the server answers status "1". Both requests share one progress dialog, shown in onStart
 * and dismissed on success or failure. Any other status shows the server's "msg" as a toast.
 */
package com.zenvedex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenvedex.bean.UserBean;
import com.zenvedex.dialog.DialogNoTextActivity;
import com.zenvedex.helper.ZenveDexHelper;
import com.zenvedex.util.SharedPrefUtil;
import com.zenvedex.util.StringUtil;
import com.synetro.driver.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 反馈 Activity
 */
public class FeedbackReportActivity  extends Activity implements View.OnClickListener {

    private static final String TAG = "FeedbackReportActivity";

    ImageView iv_back;
    TextView tv_report, tv_content;
    LinearLayout ll_gridview;

    /**
     * Progress dialog created lazily by whichever request starts first, then reused by both
     * requests.
     */
    DialogNoTextActivity mDialog1 = null;
    /**
     * Login data read once in onCreate; the submit request reads the driver name, mobile and
     * driver id from it without a null check, so a login bean must exist.
     */
    UserBean bean = null;

    private Integer[] mfeedbackIds = new Integer[]{};
    /**
     * Starts empty and is replaced by the evaluate callback with one entry per "data" element; the
     * grid adapter reads it for its count and row labels.
     */
    private String[] mfeedbackStrs = new String[]{};

    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_feedbackreport);

        bean = SharedPrefUtil.getLoginBean(this);

        if (getIntent() != null) {
            Bundle extras = getIntent().getExtras();
        }
        // Views must be looked up before listeners are attached to them; the option load then runs
        // asynchronously, so the grid appears only after its reply.
        setViews();
        setListeners();
        getevaluateService();
        setValues();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Dispatches on view id: the back icon closes the screen and the report view submits the typed
     * feedback.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_report:
                feedbackReportService();
                break;
        }
    }

    private void setViews() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_report = (TextView) findViewById(R.id.tv_report);
        tv_content = (TextView) findViewById(R.id.tv_content);
    }

    private void setListeners() {
        iv_back.setOnClickListener(this);
        tv_report.setOnClickListener(this);
    }

    private void setValues() {
    }

    /**
     * Called only after mfeedbackStrs has been filled; the item-click listener takes no action for
     * any position, because its switch has only a default branch.
     */
    private void setGridView(){
        GridView gridview = (GridView) findViewById(R.id.gridview);

        gridview.setAdapter(new ImageAdapter(this));

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
          public void onItemClick(AdapterView<?> parent, View v,
              int position, long id) {
            switch (position) {
                default:
              break;
            }
          }
        });
    }

    /**
     * 获取评价配置结果
     */
    private void getevaluateService() {
        ZenveDexHelper.post("Corebusiness/getevaluate", null, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // The isShowing check keeps the shared dialog from being shown twice when both
                // requests overlap, and isFinishing avoids showing it on a closing activity.
                if (mDialog1 == null) {
                    mDialog1 = new DialogNoTextActivity(FeedbackReportActivity.this);
                }
                if (!isFinishing() && !mDialog1.isShowing()) {
                    mDialog1.show();
                }
            }

            @Override
            public void onSuccess(String result) {
                Log.i(TAG, " onSuccess " + result);
                if (!isFinishing() && mDialog1 != null) {
                    mDialog1.dismiss();
                }
                if (!StringUtil.isBlank(result)) {
                    JSONObject jo = null;
                    JSONArray ja = null;
                    try {
                        jo = JSON.parseObject(result);
                        ja = jo.getJSONArray("data");
                    } catch (Exception e) {
                    }
                    // Unparseable JSON, or a success status without a "data" array, returns
                    // silently, and no grid is built.
                    if (jo == null || (ja == null && "1".equals(jo.getString("status"))))
                        return;
                    // Missing "data" was already handled above, so here either the array is
                    // present with status "1" or the status is something else.
                    if ("1".equals(jo.getString("status"))) {
                        //status:1表示成功；其他表示失败
                        LinearLayout ll_gridview = (LinearLayout)findViewById(R.id.ll_gridview);
                        // The integer height is in pixels, at 50 per option: for example, 4
                        // options give a 200-pixel-tall container.
                        LinearLayout.LayoutParams mparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,ja.size()*50);
                        ll_gridview.setLayoutParams(mparams);
                        // The array is sized from the reply, so a reply with zero options yields
                        // an empty grid of height 0.
                        mfeedbackStrs = new String[ja.size()];
                        for (int i = 0; i < ja.size(); i++) {
                            JSONObject object = ja.getJSONObject(i);
                            mfeedbackStrs[i] = object.getString("text");
                        }
                        setGridView();
                    } else {
                        Toast.makeText(FeedbackReportActivity.this, jo.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Throwable throwable, String content) {
                super.onFailure(throwable, content);
                Log.i(TAG, " onFailure " + content);
                if (!isFinishing() && mDialog1 != null) {
                    mDialog1.dismiss();
                }
            }
        });
    }

    /**
     * 提交反馈
     */
    private void feedbackReportService() {

        String strContent = tv_content.getText().toString();

        // Blank content returns quietly, without a request or a message.
        if (StringUtil.isBlank(strContent)) return;

        RequestParams params = new RequestParams();
        params.put("client_name", bean.getDriver_name());
        params.put("mobile", bean.getMobile());
        params.put("content", strContent);
        // Epoch time in whole seconds; integer division drops the milliseconds, so 1234567 ms is
        // sent as "1234".
        params.put("add_time", String.valueOf(System.currentTimeMillis() / 1000L));
        params.put("user_id", bean.getDriverId());
        params.put("type", "2");
        params.put("driver_id", "");
        params.put("email", "");

        ZenveDexHelper.post("Corebusiness/feedbackReport", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // Same lazy creation and double-show guard as in the evaluate request, since both
                // share mDialog1.
                if (mDialog1 == null) {
                    mDialog1 = new DialogNoTextActivity(FeedbackReportActivity.this);
                }
                if (!isFinishing() && !mDialog1.isShowing()) {
                    mDialog1.show();
                }
            }

            @Override
            public void onSuccess(String result) {
                Log.i(TAG, " onSuccess " + result);
                if (!isFinishing() && mDialog1 != null) {
                    mDialog1.dismiss();
                }
                if (!StringUtil.isBlank(result)) {
                    JSONObject jo = null;
                    try {
                        jo = JSON.parseObject(result);
                    } catch (Exception e) {
                    }
                    // A blank body or unparseable JSON leaves the screen open with the dialog
                    // dismissed and nothing shown to the user.
                    if (jo != null) {
                        if (jo.getString("status").equals("1")) {
                            //status:1表示成功；其他表示失败
                            FeedbackReportActivity.this.finish();
                        } else {
                            Toast.makeText(FeedbackReportActivity.this, jo.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Throwable throwable, String content) {
                super.onFailure(throwable, content);
                Log.i(TAG, " onFailure " + content);
                if (!isFinishing() && mDialog1 != null) {
                    mDialog1.dismiss();
                }
            }
        });
    }

    /**
     * Supplies the grid's rows from mfeedbackStrs, reading the outer field on each call rather
     * than keeping a copy.
     */
    class ImageAdapter extends BaseAdapter {
      private Context mContext;

      public ImageAdapter(Context c) {
        mContext = c;
      }

      public int getCount() {
        // Treats a null array as no rows.
        return mfeedbackStrs != null ? mfeedbackStrs.length : 0;
      }

      public Object getItem(int position) {
          return null;
      }

      public long getItemId(int position) {
          return 0;
      }

      public View getView(final int position, View convertView, ViewGroup parent) {

        // A fresh row is inflated for every call instead of reusing convertView.
        View view = View.inflate(mContext, R.layout.feedback_gridveiw_item, null);

        CheckBox cb_feedback = (CheckBox)view.findViewById(R.id.cb_feedback);
        TextView text = (TextView)view.findViewById(R.id.tv_feedback);
        text.setText(mfeedbackStrs[position]);

        // The listener captures the final position, so the toast names the row that was toggled;
        // the checked state is shown but not stored.
        cb_feedback.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                Toast.makeText(FeedbackReportActivity.this,"onCheckedChanged " + position + "  " + isChecked + " " + mfeedbackStrs[position], Toast.LENGTH_SHORT).show();

            }
        });

        return view;
      }
    }
}
