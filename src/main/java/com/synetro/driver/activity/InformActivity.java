/*
 * Shows a paged list of notices fetched as JSON, ten at a time, with pull-to-refresh and with
 * load-more when the list comes to rest at the bottom. fillView wires the list, the footer and the
 * listeners to one informBeans list that the adapter also reads. fillDate, the scroll listener and
 * the refresh listener each start LoadInformTask, which asks the helper for a page at offset first
 * and then replaces or appends items. The fields isLoad, isLoadDone, isReflush and first are
 * shared by all three entry points; they keep at most one task started per trigger and tell a
 * fresh first page from an appended one. Tapping a row opens InformDetailActivity with the chosen
 * bean.
 */
package com.synetro.driver.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvedex.ZenveDexApplication;
import com.synetro.driver.R;
import com.synetro.driver.bean.InformBean;
import com.synetro.driver.help.ZenveDexHelper;
import com.zenvedex.util.NetUtil;
import com.zenvedex.util.StringUtil;
import com.synetro.driver.view.MyListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

//公告
public class InformActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private Button btnLeft;
	private TextView tvTitle;
	private ProgressBar progressBar;
	private TextView tvMore;
	private View footerView;
	private MyListView lvInform;
	/**
	 * This is the same list instance the adapter holds, so items are changed in place and
	 * notifyDataSetChanged must follow each change.
	 */
	private List<InformBean> informBeans;
	/**
	 * When true, the next first page (first == 0) clears old items before adding new ones; it is
	 * reset as soon as that clear happens.
	 */
	private boolean isReflush;//刷新的意义
    private InformAdapter informAdapter;
    private View progress;
    private TextView tvLoadMsg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inform);
		// fillView must run before fillDate, because fillDate uses progress, tvLoadMsg, tvMore and
		// lvInform, which are assigned there.
		fillView();
		fillDate();
		((ZenveDexApplication)getApplicationContext()).addActivity(this);
	}
	
	private void fillView() {
		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setOnClickListener(this);
		btnLeft.setBackgroundResource(R.drawable.back_selector);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("公司公告");
		
		lvInform = (MyListView) findViewById(R.id.lvInform);
		lvInform.setVisibility(View.VISIBLE);
		
		progress = findViewById(R.id.progress);
		tvLoadMsg = (TextView) progress.findViewById(R.id.tvLoadMsg);
		// The footer's progressBar and tvMore are what LoadInformTask uses to show loading,
		// end-of-list and empty states.
		footerView = LayoutInflater.from(this).inflate(R.layout.footer, null);
		progressBar= (ProgressBar) footerView.findViewById(R.id.progressBar);
		tvMore =(TextView) footerView.findViewById(R.id.tvMore);
		
		lvInform.setOnItemClickListener(this);
		lvInform.setonRefreshListener(refreshListener);
		lvInform.setOnScrollListener(loadListener);
		lvInform.addFooterView(footerView);

		informBeans = new ArrayList<InformBean>();
		informAdapter = new InformAdapter(this, informBeans);
		lvInform.setAdapter(informAdapter);
		
	}

	private void fillDate() {
		progress.setVisibility(View.VISIBLE);
		if (isLoad == false) {
			if (NetUtil.checkNet(this)) {
				isReflush = true;
				// Resetting the offset to 0 makes the task request the first page, and together
				// with isReflush it makes onPostExecute clear the list first.
				first = 0;
				new LoadInformTask().execute();
			} else {
				// Without network the list is hidden and the progress view stays visible, showing
				// the no-signal text instead of data.
				tvLoadMsg.setText(R.string.NoSignalException);
				tvMore.setText("");
				lvInform.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:
			finish();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The code reads list positions as one ahead of informBeans indices, so tapping position 1
		// opens element 0; positions above getCount() are ignored.
		if (informBeans != null && position < informAdapter.getCount() + 1) {
			InformBean bean = informBeans.get(position - 1);
			if (bean == null) {
				return;
			}
			
			// With CLEAR_TOP, if a detail screen is already on the stack, the activities above it
			// are removed instead of stacking another copy.
			Intent intent = new Intent(this, InformDetailActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The bean travels as a Serializable extra under "inform", which is the key
			// InformDetailActivity reads back.
			intent.putExtra("inform", bean);
			startActivity(intent);
		}
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

    /**
     * isLoad is true from onPreExecute until the end of onPostExecute; isLoadDone marks that the
     * last page has been reached.
     */
    boolean isLoad = false;
    boolean isLoadDone = false;
	/**
	 * first is the offset sent with getNotice; it grows by 10 for each non-empty page, so after
	 * two pages it is 20.
	 */
	private Integer first = 0;
	private String reflush ="-1";
	// 上拉加载更多
    AbsListView.OnScrollListener loadListener = new AbsListView.OnScrollListener() {
		private int lastItem;
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
							 int visibleItemCount, int totalItemCount) {
			lastItem = firstVisibleItem + visibleItemCount - 1;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// 当不滚动的时候
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				// 判断是否滚动到底部
				if (lvInform.getLastVisiblePosition() - 2 == informAdapter.getCount() - 1) {
					// 加载更多功能的代码
					if(NetUtil.checkNet(InformActivity.this)){
						// The bottom test above passes when the last visible position equals
						// getCount() + 1; with 10 items that is position 11. A new page is
						// requested only if no task is running and the end has not been reached.
						if (!isLoad && !isLoadDone) {// 判断是否在加载数据和是否已经加载完成
							new LoadInformTask().execute();
						}
					}else{
						// This toast appears only when the list reaches the bottom without
						// network.
						Toast.makeText(InformActivity.this, R.string.NoSignalException, Toast.LENGTH_LONG).show();
					}
				}
			}			

		}
	};

	// 刷新监听
	MyListView.OnRefreshListener refreshListener = new MyListView.OnRefreshListener() {

		// Refreshing resets the offset and isLoadDone so that paging can go past a previous
		// end-of-list, and it starts a task only when none is running.
		public void onRefresh() {
			if(NetUtil.checkNet(InformActivity.this)){
				isReflush = true;
				first = 0;
				isLoadDone = false;
				if (!isLoad) {
					new LoadInformTask().execute();
				}
			}else{
				// Without network only the message text changes; the list keeps its current items.
				tvLoadMsg.setText(R.string.NoSignalException);
			}
		}
	};

	//适配器
	private class InformAdapter extends BaseAdapter {
		private Context mContext;
		/**
		 * This holds the activity's informBeans reference, so the adapter sees every add and clear
		 * made by LoadInformTask.
		 */
		private List<InformBean> informBeans;

		public InformAdapter(Context mContext, List<InformBean> informBeans) {
			super();
			this.mContext = mContext;
			this.informBeans = informBeans;
		}

		@Override
		public int getCount() {
			return informBeans.size();
		}

		@Override
		public Object getItem(int position) {
			return informBeans.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			InformBean informBean = informBeans.get(position);
			ViewHolder viewHolder;
			// A recycled row keeps its TextViews in the tag, so inform_item is inflated and
			// searched only when no view is passed in for reuse.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.inform_item, null);
				viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
				viewHolder.tvReleaseTime = (TextView) convertView.findViewById(R.id.tvReleaseTime);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.tvTitle.setText(informBean.getTitle());
			viewHolder.tvReleaseTime.setText(informBean.getRelease_time());
			return convertView;
		}
		
		class ViewHolder {
			private TextView tvTitle;
			private TextView tvReleaseTime;
			private TextView tvContent;
		}
	}
	
	// 加载数据
		class LoadInformTask extends AsyncTask<Void, Void, JSONObject> {
			@Override
			protected void onPreExecute() {
				// Setting isLoad on the UI thread before the background call blocks scroll,
				// refresh and fillDate from starting a second task.
				isLoad = true;
				progressBar.setVisibility(View.VISIBLE);
				tvMore.setText(R.string.loading);
			}

			@Override
			protected JSONObject doInBackground(Void... params) {
				JSONObject jsonObject = null;
				try {
					// Requests 10 items starting at offset first.
					jsonObject = new ZenveDexHelper().getNotice(1,first,10);
				} catch (Exception e) {
					// On an exception the result stays null, which onPostExecute reports with a
					// "load failed" toast.
					MobclickAgent.reportError(InformActivity.this, StringUtil.getExceptionInfo(e));
				}
				return jsonObject;
			}

			@Override
			protected void onPostExecute(JSONObject result) {
				super.onPostExecute(result);
				progress.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
				// The refresh header is closed whatever the outcome, so a failed request does not
				// leave it spinning.
				lvInform.onRefreshComplete();
				if (result != null) {
					try {
						// getString throws if "status" or "msg" is missing; that case falls into
						// the catch below. Status "1" carries data, "2" hides the footer text and
						// "0" shows msg.
						String result_code = result.getString("status");
						String msg = result.getString("msg");
						
						if (result_code.equals("2")) {
							tvMore.setVisibility(View.INVISIBLE);
						}
						if (result_code.equals("1")) {
							JSONArray dataArray = result.getJSONArray("data");
							List<InformBean> mbList = InformBean.constractList(dataArray);
							boolean isLastPage = false;
							if (mbList != null && mbList.size() > 0) {
								int size = mbList.size();
								if (size < 0) {
									tvMore.setText("亲，没有找到对应的优惠商家哦！");
								}
								// Only a first page loaded for a refresh replaces the contents;
								// later pages append because isReflush is then false.
								if (isReflush && first==0) {
									informBeans.clear();
									isReflush = false;
								}
								informBeans.addAll(mbList);
								informAdapter.notifyDataSetChanged();
								first += 10;
							} else {
								// An empty or null page means the server has no more items.
								isLastPage = true;
							}
							if (isLastPage) {
								progressBar.setVisibility(View.GONE);
								tvMore.setText(R.string.load_done);
								isLoadDone = true;
							}else{
								// After a non-empty page, fewer than 10 items in total means
								// everything fitted in one page: with 7 items the footer shows
								// load_done and paging stops.
								if (informBeans.size() <= 0) {
									tvMore.setText("亲，没有找到对应的优惠商家哦！");
								} else if (informBeans.size() < 10) {
									progressBar.setVisibility(View.GONE);
									tvMore.setText(R.string.load_done);
									isLoadDone = true;
								} else {
									progressBar.setVisibility(View.GONE);
									tvMore.setText("");
								}
							}
						} else if (result_code.equals("0")) {
							tvMore.setVisibility(View.GONE);
							Toast.makeText(InformActivity.this, msg, Toast.LENGTH_LONG).show();
						}
					} catch (Exception e) {
						MobclickAgent.reportError(InformActivity.this, StringUtil.getExceptionInfo(e));
						tvMore.setText("");
						Toast.makeText(InformActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(InformActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();
				}
				// isLoad is reset on every path, failures included, so a later scroll or refresh
				// can start a new task.
				isLoad = false;
			}
		}
}
