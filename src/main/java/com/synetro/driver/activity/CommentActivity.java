/*
 * Shows a driver's rating and the list of customer comments, and on demand switches to an income
 * panel with money totals. The driver id and grade come in as intent extras; fillData puts the
 * grade on a display-only rating bar and starts LoadCommentTask when the network is up. Two tab
 * buttons toggle the comment and income panels, and each tap reloads that tab's data. Comments are
 * fetched in an AsyncTask through the helper and bound to the list by CommentAdapter. Income is
 * fetched with an asynchronous HTTP GET while a shared progress dialog is shown.
 */
package com.synetro.driver.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.zenvedex.ZenveDexApplication;
import com.synetro.driver.R;
import com.zenvedex.driver.SystemException;
import com.synetro.driver.bean.CommentBean;
import com.synetro.driver.bean.IncomeBean;
import com.synetro.driver.help.ZenveDexHelper;
import com.zenvedex.util.AndroidUtil;
import com.zenvedex.util.NetUtil;
import com.zenvedex.util.StringUtil;
import com.synetro.driver.view.MyListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONObject;

public class CommentActivity extends Activity implements IBaseActivity,
		View.OnClickListener {
	private static final String TAG = "HomeActivity";
	private ImageView btnLeft;
	private Button btnRight;
	private TextView tvTitle, tvMoney, tvYesMoney,tvCurMoney,tvTotalMoney, tvRank;
	private Button btnIncome, btnComment;

	private LinearLayout llComment, llIncome;
	private RatingBar ratingBar;
	private MyListView lvComment;
	
	private ProgressDialog pd;
	/**
	 * Driver id from the "driver_id" extra; it is the only parameter of both the comment request
	 * and the income request.
	 */
	private String driver_id;
	/**
	 * Grade text from the "grade" extra; it is parsed as a float for the rating bar and replaced
	 * by "0" when blank.
	 */
	private String grade;
	
	private CommentAdapter commentAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment);
		// Both extras must be read before fillData runs, because it uses grade and starts a
		// request with driver_id.
		driver_id=getIntent().getStringExtra("driver_id");
		grade=getIntent().getStringExtra("grade");
		findView();
		fillData();
		// Registers this screen with the application object through addActivity, after the views
		// are filled.
		ZenveDexApplication app = (ZenveDexApplication) getApplicationContext();
		app.addActivity(this);
	}

	@Override
	public void findView() {
		btnLeft = (ImageView) findViewById(R.id.btnLeft);
		btnLeft.setOnClickListener(this);

		btnRight = (Button) findViewById(R.id.btnRight);
		btnRight.setOnClickListener(this);
		btnIncome = (Button) findViewById(R.id.btnIncome);
		btnComment = (Button) findViewById(R.id.btnComment);

		btnIncome.setOnClickListener(this);
		btnComment.setOnClickListener(this);

		llComment = (LinearLayout) findViewById(R.id.llComment);
		llIncome = (LinearLayout) findViewById(R.id.llIncome);
		// The comment panel starts visible to match fillData, which loads comments first.
		llComment.setVisibility(View.VISIBLE);
		
		tvMoney = (TextView) findViewById(R.id.tvMoney);
		tvYesMoney = (TextView) findViewById(R.id.tvYesMoney);
		tvCurMoney = (TextView) findViewById(R.id.tvCurMoney);
		tvTotalMoney = (TextView) findViewById(R.id.tvTotalMoney);
		tvRank = (TextView) findViewById(R.id.tvRank);
		ratingBar = (RatingBar) findViewById(R.id.ratingbar);
		lvComment = (MyListView) findViewById(R.id.lvComment);
	}

	@Override
	public void fillData() {
		// A blank grade becomes "0", so the bar shows zero and tvRank keeps its layout text.
		// Otherwise the text is shown as is and parsed, e.g. "4.5" sets rating 4.5. The grade must
		// be numeric text, since Float.parseFloat is not guarded here.
		if (StringUtil.isBlank(grade)){
			grade="0";
			float rank = Float.parseFloat(grade);
			ratingBar.setRating(rank);
		}
		else{
			tvRank.setText(""+grade);
			
			float rank = Float.parseFloat(grade);
			ratingBar.setRating(rank);
		}
		
		// Indicator mode makes the bar display-only, so a tap cannot change the shown grade.
		ratingBar.setFocusable(false);
		ratingBar.setIsIndicator(true);
		// Comments load only when NetUtil reports a connection; otherwise a long "no signal" toast
		// is shown and the list stays empty.
		if (NetUtil.checkNet(this)) {
			new LoadCommentTask().execute();
		} else {
			Toast.makeText(this, R.string.NoSignalException, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:
			finish();
			break;
		// Income tab: swaps both button backgrounds to the selected pair, hides the comment panel
		// and list, and shows the income panel.
		case R.id.btnIncome:
			btnIncome.setBackgroundResource(R.drawable.ic_left_sel);
			btnComment.setBackgroundResource(R.drawable.ic_right_sel);

			llComment.setVisibility(View.GONE);
			llIncome.setVisibility(View.VISIBLE);
			lvComment.setVisibility(View.GONE);
			if (NetUtil.checkNet(this)) {
				// The dialog is built once on first use and reused on later taps; the income
				// callbacks dismiss it.
				if(pd==null){
					pd=new ProgressDialog(this);
					pd.setMessage(getString(R.string.loading));
				}
				pd.show();
				LoadIncomeData();
			} else {
				Toast.makeText(this, R.string.NoSignalException, Toast.LENGTH_LONG).show();
			}
			break;
			
		// Comment tab: restores the unselected backgrounds and fetches the comment list again on
		// every tap.
		case R.id.btnComment:
			btnIncome.setBackgroundResource(R.drawable.ic_left);
			btnComment.setBackgroundResource(R.drawable.ic_right);

			llComment.setVisibility(View.VISIBLE);
			llIncome.setVisibility(View.GONE);
			lvComment.setVisibility(View.VISIBLE);
			if (NetUtil.checkNet(this)) {
				new LoadCommentTask().execute();
			} else {
				Toast.makeText(this, R.string.NoSignalException, Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Runs the helper's comment-list call off the UI thread. A SystemException is reported to the
	 * analytics agent and gives a null result, which onPostExecute ignores.
	 */
	class LoadCommentTask extends AsyncTask<Void, Void, JSONObject> {

		@Override
		protected JSONObject doInBackground(Void... params) {
			JSONObject json = null;
			try {
				json = new ZenveDexHelper().getCommentList(driver_id);
			} catch (SystemException se) {
				MobclickAgent.reportError(CommentActivity.this, StringUtil.getExceptionInfo(se));
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			Log.i(TAG, "评论列表：" + result);
			// On a null result the list keeps its previous adapter. A status of "1" turns the
			// "data" array into CommentBeans and installs a new adapter, replacing the old one.
			// Any JSON error is reported rather than thrown.
			if (result != null) {
				try {
					String result_code=result.getString("status");
					String msg=result.getString("msg");
					if(result_code.equals("1")){
						List<CommentBean> commentBeans =CommentBean.constractList(result.getJSONArray("data"));
						commentAdapter=new CommentAdapter(CommentActivity.this,commentBeans);
						lvComment.setAdapter(commentAdapter);
					}
				} catch (Exception e) {
					MobclickAgent.reportError(CommentActivity.this, StringUtil.getExceptionInfo(e));
				}
			}
		}
	}
	/**
	 * 获取收入数据
	 */
	private void LoadIncomeData() {
		RequestParams params = new RequestParams();
		params.put("driver_id", driver_id);
		ZenveDexHelper.get("Driver/driverIncome", params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						Log.i(TAG, "收支："+response);
						// The dialog is dismissed before parsing, so it closes whichever status
						// comes back.
						if(pd!=null){
							pd.dismiss();
						}
						// fastjson maps the response onto IncomeBean; status "1" fills the
						// yesterday, month, total and balance fields, and both branches toast the
						// server's msg.
						IncomeBean  incomeBean=JSON.parseObject(response, IncomeBean.class);
						String msg=incomeBean.getMsg();
						String status=incomeBean.getStatus();
						if (status.equals("1")) {
							String yes_money=incomeBean.getYesterday_money();
							String m_money=incomeBean.getMonth_money();
							String total_monty=incomeBean.getTotal_money();
							// String concatenation shows a null amount as the text "null" instead
							// of throwing.
							tvYesMoney.setText(""+yes_money);
							tvCurMoney.setText(""+m_money);
							tvTotalMoney.setText(""+total_monty);
							tvMoney.setText(""+incomeBean.getDriver_money());
							
							Toast.makeText(CommentActivity.this,
									msg, Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(CommentActivity.this,
									msg, Toast.LENGTH_LONG).show();
						}
						super.onSuccess(response);
					}

					@Override
					public void onFailure(Throwable error,
							String content) {
						Log.d(TAG, "onFailure()" + content);
						// Failure only closes the dialog and logs; the income fields keep whatever
						// they showed before.
						if(pd!=null){
							pd.dismiss();
						}
					}
				});
	}

	/**
	 * Backs the comment list with the bean list it is given; the list position doubles as the item
	 * id.
	 */
	class CommentAdapter extends BaseAdapter {
		private Context mContext;
		private List<CommentBean> commentBeans;
		public CommentAdapter(Context context,List<CommentBean> commentBeans) {
			this.mContext = context;
			this.commentBeans=commentBeans;
		}

		@Override
		public int getCount() {
			return commentBeans.size();
		}

		@Override
		public Object getItem(int position) {
			return commentBeans.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("ResourceAsColor")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row reuses the ViewHolder stored in its tag, so findViewById runs only
			// when a row is first inflated.
			ViewHolder viewHolder = null;
			CommentBean commentBean=commentBeans.get(position);
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.comment_item, null);
				viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
				viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
				viewHolder.tvMobile = (TextView) convertView.findViewById(R.id.tvMobile);
				viewHolder.ratingBar = (RatingBar) convertView.findViewById(R.id.ratingbar);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// A blank rank shows zero stars; any other value must parse as a float.
			String ranks=commentBean.getRank();
			if (StringUtil.isBlank(ranks)){
				float rank = Float.parseFloat("0");
				viewHolder.ratingBar.setRating(rank);
			}
			else{
				float rank = Float.parseFloat(ranks);
				viewHolder.ratingBar.setRating(rank);
			}
			
			viewHolder.ratingBar.setFocusable(false);
			viewHolder.ratingBar.setIsIndicator(true);
			
			// Only an 11-character phone number goes through AndroidUtil.replaceSubString before
			// display; any other length is shown unchanged.
			if(commentBean.getCus_tel().length() == 11){
				String tel=AndroidUtil.replaceSubString(commentBean.getCus_tel());
				viewHolder.tvMobile.setText(tel);
			}else{
				viewHolder.tvMobile.setText(commentBean.getCus_tel());
			}

			// Keeps the first ten characters of add_time; for example a 19-character value shows
			// characters 0 to 9. A value shorter than ten characters throws
			// StringIndexOutOfBoundsException.
			viewHolder.tvTime.setText(commentBean.getAdd_time().substring(0, 10));
			viewHolder.tvContent.setText(commentBean.getContent());
			

			return convertView;
		}
		
		/**
		 * Caches the row's four child views so they are looked up once per inflated row.
		 */
		class ViewHolder {
			private TextView tvTime, tvContent,tvMobile;
			private RatingBar ratingBar;
		}
	}

}
