/*
 * Shows a paged, pull-to-refresh list of notices for the logged-in driver, fetched from
 * "Corebusiness/getNoticeList". onCreate reads the login bean and wires the views. onResume picks
 * up search filters from the "Find" preferences when the static isfind flag is raised, then
 * reloads from the first page. LoadData keeps the page index in first and a searching flag that
 * carries filters to later pages, and its response handler fills messagebeans, which the anonymous
 * adapter draws as image or text rows. Tapping a row opens MessageInfoActivity with that notice's
 * fields and the bean itself.
 */
package com.zenvedex.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenvedex.ZenveDexApplication;
import com.zenvedex.bean.MessageBean;
import com.zenvedex.bean.UserBean;
import com.zenvedex.dialog.DialogNoTextActivity;
import com.zenvedex.helper.ZenveDexHelper;
import com.zenvedex.util.SharedPrefUtil;
import com.zenvedex.util.StringUtil;
import com.synetro.driver.R;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 消息
 *
 */
public class MessageActivity extends Activity
{
    private String TAG = MessageActivity.class.getSimpleName();


    private RelativeLayout back_image;

    /**
     * Backing list for adapter1: a type 1 load clears it before adding rows, a type 2 load appends
     * to it, and a pull-down empties it before the request goes out.
     */
    private List<MessageBean> messagebeans = new ArrayList<MessageBean>();

    private SharedPreferences sp1;
    private SharedPreferences.Editor ed1;

    /**
     * Loading dialog, created on the first LoadData call and reused for later loads; both response
     * paths dismiss it, and onDestroy dismisses and drops it.
     */
    private DialogNoTextActivity notext1;
    /**
     * Public and static, so it can be raised from outside this instance; onResume then reads the
     * saved filters, and LoadData lowers it again after the one request that sends them.
     */
    public static boolean isfind = false;
    /**
     * Search filters; they stay empty until onResume reads them from the "Find" preferences, and
     * are sent only while isfind or searching holds.
     */
    private String keyword = "";
    private String startdate = "";
    private String time = "";
    private Button btQuery;
    private static final int IMAGE = 1;
    private static final int TEXT = 2;

    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Starts from the application-wide options; onCreate replaces it with options built for this
     * screen.
     */
    protected DisplayImageOptions displayImageOptions = ZenveDexApplication.getDisplayImageOptions();
    /**
     * Renders messagebeans one row per notice, reusing inflated rows through the ViewHolder stored
     * in each view's tag.
     */
    BaseAdapter adapter1 = new BaseAdapter()
    {

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {

            ViewHolder viewHolder = null;
            MessageBean messagebean = (MessageBean) getItem(position);
            // A recycled row already holds its holder in the tag, so views are looked up only when
            // a row is first inflated.
            if (convertView == null)
            {
                viewHolder = new ViewHolder();
                convertView = View.inflate(MessageActivity.this, R.layout.message_item2, null);
                viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                viewHolder.tv_message = (TextView) convertView.findViewById(R.id.tv_content);
                viewHolder.tv_add_time = (TextView) convertView.findViewById(R.id.tv_time);
                viewHolder.iv = (ImageView) convertView.findViewById(R.id.iv_photo);
                convertView.setTag(viewHolder);
            } else
            {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Each branch sets the visibility of both the image and the text view, because a
            // recycled row may still show the other kind of content.
            if (StringUtil.isBlank(messagebean.getPhoto()))
            {
                viewHolder.iv.setVisibility(View.GONE);
                viewHolder.tv_message.setVisibility(View.VISIBLE);
                viewHolder.tv_message.setText(messagebean.getContent());
            } else
            {
                // The photo field is a relative path appended to ZenveDexHelper.IMAGE_URL.
                String imgUrl = new StringBuilder(ZenveDexHelper.IMAGE_URL).append(messagebean.getPhoto()).toString();
                imageLoader.displayImage(imgUrl, viewHolder.iv, displayImageOptions);
                viewHolder.iv.setVisibility(View.VISIBLE);
                viewHolder.tv_message.setVisibility(View.GONE);
            }
            viewHolder.tv_title.setText(messagebean.getTitle());
            // add_time is formatted with a month, day, hour and minute pattern.
            viewHolder.tv_add_time.setText(StringUtil.getTimeString(messagebean.getAdd_time(), "MM月dd日 HH:mm"));

            return convertView;
        }

        @Override
        public long getItemId(int position)
        {
            // The row position doubles as its id.
            return position;
        }

        @Override
        public Object getItem(int position)
        {
            return messagebeans.get(position);
        }

        @Override
        public int getCount()
        {
            return messagebeans.size();
        }
    };
    /**
     * Rows per page; the offset sent is first * pagesize, so page 2 asks for rows starting at
     * "30".
     */
    private int pagesize = 15;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        // The same placeholder drawable covers loading, an empty URI and a failed load; images are
        // cached in memory and on disk.
        displayImageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.download_failed)
                .showImageForEmptyUri(R.drawable.download_failed).showImageOnFail(R.drawable.download_failed)
                .cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.ARGB_8888).build();
        UserBean uB = SharedPrefUtil.getLoginBean(this);
        // Every notice request sends this driver id.
        driverid = uB.getDriverId();
        btQuery = (Button) findViewById(R.id.bt_query);
        // Underlines the query button's text.
        btQuery.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        btQuery.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(getApplicationContext(), FindNotificationActivity.class);
                startActivity(intent);
            }
        });
        back_image = (RelativeLayout) findViewById(R.id.message_image_back);
        back_image.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });
        // Needs the layout set above, since it looks up the list view by id.
        initPullToRefresh();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Filters saved by another screen are read only when isfind is raised; otherwise the
        // previous keyword, startdate and time stay in place.
        if (isfind)
        {
            sp1 = getSharedPreferences("Find", MODE_PRIVATE);
            ed1 = sp1.edit();
            keyword = sp1.getString("keyword", "");
            startdate = sp1.getString("startdate", "");
            time = sp1.getString("time", "");
            ed1.clear();
        }
        // Each resume reloads the first page, including a return from the detail or search screen.
        LoadData(1);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Dismissing here keeps a dialog from outliving its activity window.
        if (notext1!=null){
            notext1.dismiss();
            notext1=null;
        }
    }

    /**
     * Type 1 restarts at page 0, type 2 moves on one page, and any other value leaves first
     * unchanged. The request is asynchronous, so this returns before any rows arrive.
     */
    private void LoadData(final int type)
    {
        if (notext1 == null)
        {
            notext1 = new DialogNoTextActivity(MessageActivity.this);
        }
        // Overlapping loads share one dialog, and show is called only when it is not already
        // visible.
        if (!notext1.isShowing())
        {
            notext1.show();
        }
        if (type == 1)
        {
            first = 0;
            // Records whether this reload is a search, so pull-up pages keep sending the filters
            // after isfind has been lowered below.
            searching = isfind;
        } else if (type == 2)
        {
            // The page advances before the request; after a fresh load first is 0, a pull-up makes
            // it 1, and the request asks for rows from offset 15.
            first = first + 1;
        }
        RequestParams params = new RequestParams();
        params.put("driver_id", driverid);//司机ID          当前登录司机ID
        params.put("notice_type", "1");//通知类型 1系统2活动  公告
        params.put("push_way", "2");//推送方式， 1 客户端推送  2 司机微信推送
        params.put("first", first * pagesize + "");
        params.put("pageSize", pagesize + "");
        // Filters go out with a searching reload and with the pull-up pages that follow it.
        if (isfind || searching)
        {
            params.put("keyword", keyword);//关键字查询
            params.put("startdate", startdate);//起始时间
            params.put("time", time);
            // Lowering the flag here means the next onResume does not reread the preferences
            // unless another screen raises it again.
            isfind = false;
        }
        ZenveDexHelper.get("Corebusiness/getNoticeList", params, new AsyncHttpResponseHandler()
        {

            @Override
            public void onSuccess(String result)
            {
                super.onSuccess(result);
                Log.i(TAG, "通知：" + result);
                if (pullToRefresh != null)
                {
                    // The refresh spinner is stopped before the body is parsed, so it stops even
                    // when parsing fails.
                    pullToRefresh.onRefreshComplete();
                }
                if (notext1 != null)
                {
                    notext1.dismiss();
                }
                if (!StringUtil.isBlank(result))
                {
                    // The reply envelope is read through UserBean only for its status and msg; a
                    // status of "1" means success.
                    UserBean userBean1 = JSON.parseObject(result, UserBean.class);
                    if (userBean1 != null)
                    {
                        String msg = userBean1.getMsg();// 信息
                        if (userBean1.getStatus().equals("1"))// 成功
                        {
                            try
                            {
                                // The raw text is parsed a second time as a generic object to
                                // reach the data array.
                                JSONObject jo = JSON.parseObject(result);
                                JSONArray ja = jo.getJSONArray("data");
                                // A fresh load replaces the list, even with an empty data array,
                                // while a next-page load appends to it.
                                if (type == 1)
                                {
                                    if (messagebeans != null && messagebeans.size() > 0)
                                    {
                                        messagebeans.clear();
                                    }
                                }
                                if (ja.size() > 0)
                                {
                                    for (int i = 0; i < ja.size(); i++)
                                    {
                                        JSONObject jo1 = ja.getJSONObject(i);
                                        MessageBean mb = JSON.parseObject(jo1.toJSONString(), MessageBean.class);
                                        // photo is copied from the raw object onto each bean, on
                                        // top of the bean mapping.
                                        mb.setPhoto(jo1.getString("photo"));
                                        String releasetime = jo1.getString("release_time");
                                        // A missing or empty release_time gets a fixed default
                                        // timestamp, so every bean carries a value.
                                        if (releasetime == null || releasetime.equals(""))
                                        {
                                            releasetime = "1970-01-01 08:00:00";
                                        }
                                        mb.setRelease_time(releasetime);
                                        messagebeans.add(mb);
                                    }
                                }
                                adapter1.notifyDataSetChanged();
                            } catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        } else
                        {
                            // Any status other than "1" shows the server's msg as a toast and
                            // leaves the list untouched.
                            Toast.makeText(MessageActivity.this, msg, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Throwable throwable, String errorMsg)
            {
                super.onFailure(throwable, errorMsg);
                Log.d(TAG, "onFailure()" + errorMsg);
                if (pullToRefresh != null)
                {
                    pullToRefresh.onRefreshComplete();
                }
                if (notext1 != null)
                {
                    notext1.dismiss();
                }
                // A failed next-page load does not count, so the same page is requested again.
                if (type == 2)
                {
                    first = first - 1;
                }
                Toast.makeText(MessageActivity.this, errorMsg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Caches the row's child views so getView avoids repeated findViewById calls.
     */
    static class ViewHolder
    {
        TextView tv_title;
        TextView tv_message;
        TextView tv_add_time;
        ImageView iv;
        RelativeLayout image;
        RelativeLayout text;
    }

    static class ViewHolderImage
    {
        ImageView image;
    }

    /**
     * The list view that hosts adapter1; it is null until initPullToRefresh runs, which is why the
     * response handlers check it.
     */
    private PullToRefreshListView pullToRefresh = null;
    /**
     * Zero-based page index that LoadData turns into the first offset.
     */
    private int first;
    private boolean searching = false;
    private String driverid;

    private void initPullToRefresh()
    {
        pullToRefresh = (PullToRefreshListView) findViewById(R.id.pullToRefresh2);
        pullToRefresh.setAdapter(adapter1);
        // Both directions are enabled: pulling down reloads page 0 and pulling up loads the next
        // page.
        pullToRefresh.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
        {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                Log.i("view", "down1");
                // The list is emptied before the reload request goes out, so it shows no rows
                // until the response arrives.
                if (messagebeans != null && messagebeans.size() > 0)
                {
                    messagebeans.clear();
                }
                LoadData(1);
                Log.i("view", "down2");
                // This refresh runs as soon as LoadData returns, before any response; the handler
                // refreshes again when the rows arrive.
                adapter1.notifyDataSetChanged();
                Log.i("view", "down3");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                Log.i("view", "up");
                LoadData(2);
                adapter1.notifyDataSetChanged();
            }
        });
        pullToRefresh.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                MessageBean MessageBean;
                String message_id = "";
                String notice_id = "";
                String titile = "";
                String content = "";
                String wapaddress = "";
                String link = "";
                // The click position is shifted back by one before indexing the adapter, which
                // matches one header row ahead of the items.
                MessageBean = (MessageBean) adapter1.getItem(position - 1);
                message_id = ((MessageBean) adapter1.getItem(position - 1)).getId();
                notice_id = ((MessageBean) adapter1.getItem(position - 1)).getId();
                titile = ((MessageBean) adapter1.getItem(position - 1)).getTitle();
                content = ((MessageBean) adapter1.getItem(position - 1)).getContent();
                wapaddress = ((MessageBean) adapter1.getItem(position - 1)).getWapaddress();
                link = ((MessageBean) adapter1.getItem(position - 1)).getLink();

                Intent mIntent = new Intent(MessageActivity.this, MessageInfoActivity.class);
                mIntent.putExtra("message_id", message_id);
                mIntent.putExtra("notice_id", notice_id);
                mIntent.putExtra("titile", titile);
                mIntent.putExtra("content", content);
                // A non-empty link takes the wapaddress slot ahead of the bean's own wapaddress.
                if (!StringUtil.isEmpty(link))
                {
                    mIntent.putExtra("wapaddress", link);
                } else
                {
                    mIntent.putExtra("wapaddress", wapaddress);
                }
                // The whole bean also travels as a serializable extra, and the detail screen
                // prefers it over the loose fields.
                mIntent.putExtra("MessageBean", MessageBean);
                startActivity(mIntent);
            }
        });
        init();
    }

    /***
     * 初始化
     */
    private void init()
    {
        // The first proxy covers only the pull-down header and the second only the pull-up footer.
        ILoadingLayout startLabels = pullToRefresh.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新...");
        startLabels.setRefreshingLabel("正在载入...");
        startLabels.setReleaseLabel("放开刷新...");
        // 设置上拉刷新文本
        ILoadingLayout endLabels = pullToRefresh.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉刷新...");
        endLabels.setRefreshingLabel("正在载入...");
        endLabels.setReleaseLabel("放开刷新...");
        // These calls set the same labels again through new proxies; they run last, so their
        // refreshing text is the one that shows.
        pullToRefresh.getLoadingLayoutProxy(false, true).setPullLabel("上拉刷新...");
        pullToRefresh.getLoadingLayoutProxy(false, true).setReleaseLabel("放开刷新...");
        pullToRefresh.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
        pullToRefresh.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新...");
        pullToRefresh.getLoadingLayoutProxy(true, false).setReleaseLabel("放开刷新...");
        pullToRefresh.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在加载...");
    }

    /**
     * Sorts maps in ascending order by the Date stored under "time", and returns 0 whenever the
     * second map has no time.
     */
    public static class MapComparator implements Comparator<Map<String, Object>>
    {

        public int compare(Map<String, Object> object1, Map<String, Object> object2)
        {
            Date b1 = (Date) object1.get("time");
            Date b2 = (Date) object2.get("time");
            return b2 != null ? b1.compareTo(b2) : 0;
        }
    }
}
