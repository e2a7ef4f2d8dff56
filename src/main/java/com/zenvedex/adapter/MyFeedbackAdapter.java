/*
 * List adapter for the user's feedback entries. Each row shows the content and the formatted add
 * time. Tapping a row's info icon opens FeedbackInfoActivity with the bean and its id. Row views
 * are reused, with a ViewHolder kept in each view's tag.
 */
package com.zenvedex.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvedex.activity.FeedbackInfoActivity;
import com.zenvedex.bean.FeedbackBean;
import com.zenvedex.util.StringUtil;
import com.synetro.driver.R;

import java.util.List;

/**
 * 我的反馈列表
 * 
 */
public class MyFeedbackAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mLi;
	private List<FeedbackBean> feedbacklist;

	public MyFeedbackAdapter(Context context, LayoutInflater mLi,
			List<FeedbackBean> list) {
		super();
		this.context = context;
		this.mLi = mLi;
		this.feedbacklist = list;
		// The inflater is always taken from context, replacing the one passed in.
		this.mLi = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {

		// A null or empty list counts as zero rows.
		return feedbacklist == null || feedbacklist.size() == 0 ? 0
				: feedbacklist.size();
	}

	@Override
	public Object getItem(int arg0) {
		return feedbacklist != null && feedbacklist.size() > 0 ? feedbacklist
				.get(arg0) : null;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder vh = null;
		// A new row is inflated only when there is no recycled view; the holder saved in the tag
		// avoids repeated findViewById calls.
		if (view == null) {
			view = mLi.inflate(R.layout.myfeedback_item, null);
			// setPadding takes pixels, so this is 10 px on each side.
			view.setPadding(10, 10, 10, 10);
			vh = new ViewHolder();
			vh.tv_title = (TextView) view.findViewById(R.id.tv_title);
			vh.tv_add_time = (TextView) view.findViewById(R.id.tv_add_time);
			vh.iv_info = (ImageView) view.findViewById(R.id.iv_info);
			view.setTag(vh);
		} else {
			vh = (ViewHolder) view.getTag();
		}
		final FeedbackBean feedback = feedbacklist.get(position);
		vh.tv_title.setText(feedback.getContent());
		// The time string must be numeric for Long.parseLong. A blank time leaves the text from
		// the row this view last showed.
		if (!StringUtil.isBlank(feedback.getAdd_time()))
			vh.tv_add_time.setText(StringUtil.getStringDate(Long
					.parseLong(feedback.getAdd_time())));
		// A new listener is set on each bind so the click opens this position's feedback and not
		// that of an earlier row.
		vh.iv_info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, FeedbackInfoActivity.class);
				intent.putExtra("FeedbackBean", feedback);
				intent.putExtra("feedback_id", feedback.getId());
				context.startActivity(intent);
			}
		});
		return view;
	}

	public class ViewHolder {
		TextView tv_title, tv_add_time;
		ImageView iv_info;
	}

}
