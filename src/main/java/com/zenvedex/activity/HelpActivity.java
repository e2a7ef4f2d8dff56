/*
 * Builds a help screen from two lists of help notes, both fetched from the same endpoint with
 * note_type 1 and 2. The two requests run one after the other, because the second is started from
 * the first one's success or failure callback. Type 1 notes fill a grid, and tapping a cell opens
 * HelpQuestionActivity with that note's note_type and id. Type 2 notes go to list2, whose first
 * entry is opened by the help_text row. The loading dialog shown in onCreate is dismissed only
 * when the second request completes.
 */
package com.zenvedex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenvedex.dialog.DialogNoTextActivity;
import com.zenvedex.helper.ZenveDexHelper;
import com.zenvedex.util.AndroidUtil;
import com.zenvedex.util.StringUtil;
import com.zenvedex.view.HelpGridview;
import com.synetro.driver.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class HelpActivity extends Activity {
	private static final String TAG = "HelpActivity";
	private HelpGridview gridView;
	/**
	 * Type 1 notes that back the grid. Grid positions index straight into this list.
	 */
	private List<JSONObject> list1;
	/**
	 * Type 2 notes. Only the first entry is ever opened.
	 */
	private List<JSONObject> list2;
	private RelativeLayout help_text;
	private TextView help_tell;
	
	/**
	 * 40% of the display height. Grid cells are this divided by 3.2: a 1920-pixel display gives
	 * 768 and cells of 240.
	 */
	private	int height;
	/**
	 * 2 dp converted to pixels by dip2px.
	 */
	private float reduce;
	private DialogNoTextActivity notext=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		height = (int) (wm.getDefaultDisplay().getHeight()*0.4);
		reduce = dip2px(this, 2.0f);
		setContentView(R.layout.activity_help);
		if(notext==null){
			notext=new DialogNoTextActivity(this);
		}
		// Dismissed only by the note_type 2 callbacks. That request is issued from the first
		// request's onSuccess or onFailure.
		notext.show();
		list1 = new ArrayList<JSONObject>();
		list2 = new ArrayList<JSONObject>();
		// Called after setContentView, so the views the callback looks up already exist. A tap on
		// help_text before the second response arrives does nothing, because list2 is still empty.
		loadData();
		setView();
	}
	private void loadData() {
		RequestParams params = new RequestParams();
		params.put("note_type", "1");
		ZenveDexHelper.get("Servicepersonnel/driverhelptype", params,new AsyncHttpResponseHandler() {
					
					@Override
					public void onFailure(Throwable error, String errorMsg) {
						Toast.makeText(HelpActivity.this, "获取问题失败", Toast.LENGTH_SHORT).show();
						getNoteTypeTwo();
					}
					@Override
					public void onSuccess(String result) {
						
						JSONObject jo = null;
						JSONArray ja = null;
						if (!StringUtil.isBlank(result)) {
							try {
								jo = JSON.parseObject(result);
								// The data field is read as a string and parsed again as an array.
								// A failure leaves ja null and skips the grid.
								ja = JSON.parseArray(jo.getString("data"));
							} catch (Exception e) {
							}
							if (jo != null && "1".equals(jo.getString("status"))) {
								if (ja != null && ja.size() > 0) {
									for (int i = 0; i < ja.size(); i++) {
										JSONObject jso = ja.getJSONObject(i);
										// Only entries whose note_type is "1" are kept, whatever
										// else the response contains.
										if(jso.getString("note_type").equals("1")){
											list1.add(jso);
										}
									}
									// The grid gets an adapter only when at least one entry
									// arrived. Otherwise it stays without one.
									gridView = (HelpGridview) findViewById(R.id.help_gridview);
									HelpAdapter grid = new HelpAdapter();
									gridView.setAdapter(grid);  
									grid.notifyDataSetChanged();  
									gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
										@Override
										public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
											Intent intent = new Intent(HelpActivity.this,HelpQuestionActivity.class);
											Bundle bundle = new Bundle();
											bundle.putString("note_type",list1.get(position).getString("note_type"));
											bundle.putString("id", list1.get(position).getString("id"));
											intent.putExtras(bundle);
											startActivity(intent);
										}
									});
								}
							}
						}
						// Runs whatever the first response held, which keeps the path that
						// dismisses the dialog reachable.
						getNoteTypeTwo();
						super.onSuccess(result);
					}
			
		});
		

	}
	protected void getNoteTypeTwo() {
		RequestParams params = new RequestParams();
		params.put("note_type", "2");
		ZenveDexHelper.get("Servicepersonnel/driverhelptype", params,new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(Throwable error, String errorMsg) {
						// The dialog is dismissed only while the activity is not finishing.
						if(isFinishing()==false&&notext!=null){
							notext.dismiss();
						}
						Toast.makeText(HelpActivity.this, "获取问题失败", Toast.LENGTH_SHORT).show();
					}
					@Override
					public void onSuccess(String result) {
						if(isFinishing()==false&&notext!=null){
							notext.dismiss();
						}
						JSONObject jo = null;
						JSONArray ja = null;
						if (!StringUtil.isBlank(result)) {
							try {
								jo = JSON.parseObject(result);
								ja = JSON.parseArray(jo.getString("data"));
							} catch (Exception e) {
							}
							// The toast appears on a bad status and also on a successful but empty
							// list.
							if (jo != null && "1".equals(jo.getString("status")) && ja != null && ja.size() > 0) {
								for (int i = 0; i < ja.size(); i++) {
									JSONObject jso = ja.getJSONObject(i);
									if(jso.getString("note_type").equals("2")){
										list2.add(jso);
									}
								}
							} else {
								// A blank body skips this toast, so no message is shown in that
								// case.
								Toast.makeText(HelpActivity.this, "获取问题失败", Toast.LENGTH_SHORT).show();
							}
						}
						super.onSuccess(result);
					}
			
		});
	}
	private void setView() {
		AndroidUtil.initHead(HelpActivity.this, "帮助");
		help_tell = (TextView) findViewById(R.id.help_tell);
		help_tell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse("tel:10000000000");
				Intent intent = new Intent(Intent.ACTION_DIAL,uri);
				startActivity(intent);
			}
		});
		help_text = (RelativeLayout) findViewById(R.id.help_text);
		help_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the first type 2 note only. With none loaded, the tap is ignored.
				if(list2.size()>0){
					JSONObject jso = list2.get(0);
					Intent intent = new Intent(HelpActivity.this,HelpQuestionActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("note_type",jso.getString("note_type"));
					bundle.putString("id",jso.getString("id"));
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
	}
	@Override
	protected void onDestroy() {
		// Same guard as the callbacks: the dialog is dismissed only when destruction is not caused
		// by finishing.
		if(isFinishing()==false&&notext!=null){
			notext.dismiss();
		}
		super.onDestroy();
	}
	
	
	public  float dip2px(Context context, float dpValue) {  
	        final float scale = context.getResources().getDisplayMetrics().density;  
	        // Multiplies dp by screen density and adds 0.5 without truncating. At density 2.0, 2
	        // dp returns 4.5.
	        return dpValue * scale + 0.5f;  
	}  
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always finishes this activity and consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	
	private class HelpAdapter extends BaseAdapter{
		
		@Override
		public int getCount() {
			return list1.size();
		}
		@Override
		public Object getItem(int position) {
			return list1.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder=null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(getApplicationContext(), R.layout.help_gridview_item, null);
				// Fixes each cell's height at height / 3.2 and lets its width wrap.
				android.widget.AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT,(int)(height/3.2f));
				convertView.setLayoutParams(params);
				holder.txt = (TextView) convertView.findViewById(R.id.help_gridview_item_txt);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.txt.setText(list1.get(position).getString("question_name"));
			return convertView;
		}
	}
	
	/**
	 * Caches a cell's text view in the view's tag, so recycled cells skip findViewById.
	 */
	class ViewHolder{
		TextView txt;
	}
	

	
	

	
	
	
}
