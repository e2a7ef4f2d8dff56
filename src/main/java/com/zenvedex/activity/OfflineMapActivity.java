/*
 * Runs a two-tab screen for offline map data from the Baidu offline map SDK: one tab lists hot
 * cities and every downloadable city, grouped in an expandable list, and the other lists local
 * downloads with their progress. All SDK calls go through the single MKOfflineMap instance
 * mOffline, which is created and initialised in onCreate before initView queries it. Starting a
 * download from any list calls mOffline.start, switches to the download tab and calls updateView.
 * updateView re-reads the update info into localMapList and refreshes LocalMapAdapter. The search
 * box rewrites allcity_map, the map RecordsAdapter reads, either to one matching city or back to
 * the full list. SDK callbacks in onGetOfflineMapState also call updateView, so progress shown in
 * the download tab follows the download events.
 */
package com.zenvedex.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;
import com.zenvedex.view.SlideDeleteListView;
import com.synetro.driver.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 离线地图使用演示
 * 1.实现MKOfflineMapListener接口,获取离线地图事件回调通知
 * 2.获取MKOfflineMap实例
 * 3.调用init初始化离线地图功能模块
 *
 */
public class OfflineMapActivity extends BaseActivity implements MKOfflineMapListener {
	
	/**
	 * Created in onCreate and released in onDestroy, so every other member may assume it is
	 * initialised while the activity lives.
	 */
	private MKOfflineMap mOffline = null;
	/**
	 * Replaced, never mutated, by updateView, and LocalMapAdapter reads it on every call, so it is
	 * never null once initView has run.
	 */
	private ArrayList<MKOLUpdateElement>  localMapList = null;
	private LocalMapAdapter lAdapter = null;

	/**
	 * Group index to a one-entry map from group heading to that group's child records. Keys are
	 * added as allcity_map.size(), so they stay dense from 0 to size-1 and match the group
	 * positions RecordsAdapter passes to get.
	 */
	private Map<Integer, Map<String, ArrayList<MKOLSearchRecord>>> allcity_map = null;
	private RecordsAdapter rAdapter = null;
	
	ArrayList<String> allCities = new ArrayList<String>();	//all cities
	/**
	 * Raw result of getOfflineCityList, swapped for an empty list when null, and reused to rebuild
	 * allcity_map when the search box is cleared.
	 */
	ArrayList<MKOLSearchRecord> allRecords = null;
	/**
	 * Holds the same inner maps as allcity_map when built; search results go into new maps, so
	 * this copy keeps the full grouping while allcity_map is cleared and refilled.
	 */
	Map<Integer, Map<String, ArrayList<MKOLSearchRecord>>> searchRecords = null;

	LinearLayout cityListLayout;
	LinearLayout localMapLayout;
	TextView clButton;	//city list button
	TextView localButton;
	
	private SlideDeleteListView localMapListView;
	
	private ImageView clButton_below;
	private ImageView localButton_below;
	
	private RelativeLayout offline_back;
	private EditText offline_search_txt;
	public interface MoveItem {
		public void hideButton(Button b);
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(getWindow().FEATURE_NO_TITLE); 
		setContentView(R.layout.activity_offline);

		//获取离线地图...
		mOffline = new MKOfflineMap();
		// Passes this activity as the MKOfflineMapListener, which routes SDK events to
		// onGetOfflineMapState; it must run before initView, which queries mOffline.
		mOffline.init(this);
		
		initView();
	}
	
	private void initView() {
		cityListLayout = (LinearLayout)findViewById(R.id.citylist_layout);
		localMapLayout = (LinearLayout)findViewById(R.id.localmap_layout);

		localMapLayout.setVisibility(View.GONE);
		cityListLayout.setVisibility(View.VISIBLE);
		
		clButton = (TextView)findViewById(R.id.clButton);
		localButton = (TextView)findViewById(R.id.localButton);
		clButton.setTextColor(Color.parseColor("#fdd11d"));
		localButton.setTextColor(Color.parseColor("#000000"));
		
		clButton_below = (ImageView) findViewById(R.id.clButton_below);
		localButton_below = (ImageView) findViewById(R.id.localButton_below);
		
		offline_search_txt = (EditText)findViewById(R.id.offline_search_txt);
		offline_back = (RelativeLayout)findViewById(R.id.offline_back);
		offline_back.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		/**
		 * 获取热闹城市列表
		 */
		ListView hotCityList = (ListView)findViewById(R.id.hotcitylist);
		// Only the names are shown in a plain ArrayAdapter; no click handler is attached to this
		// list.
		ArrayList<String> hotCities = new ArrayList<String>();
		ArrayList<MKOLSearchRecord> records1 = mOffline.getHotCityList();
		if (records1 != null) {
			for (MKOLSearchRecord r : records1) {
				hotCities.add(r.cityName);
			}
		}
		ListAdapter hAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, hotCities);
		hotCityList.setAdapter(hAdapter);
		
		/**
		 * 获取以加载的所有城市列表
		 */
		final ExpandableListView allCityList = (ExpandableListView)findViewById(R.id.allcitylist);
		allcity_map = new HashMap<Integer, Map<String, ArrayList<MKOLSearchRecord>>>();
		// A null result becomes an empty list, so the loop below and the later rebuild in the
		// search handler never see null.
		allRecords = mOffline.getOfflineCityList();
		if (null == allRecords)
			allRecords = new ArrayList<MKOLSearchRecord>();

		searchRecords = new HashMap<Integer, Map<String, ArrayList<MKOLSearchRecord>>>();
		if (allRecords != null) {
			for (MKOLSearchRecord r : allRecords) {
				// Each record gets its own map, so every group holds exactly one heading entry;
				// getChildrenCount and getChild flatten that entry into child positions.
				Map<String, ArrayList<MKOLSearchRecord>> map = new HashMap<String, ArrayList<MKOLSearchRecord>>();
				// Type 1 uses the record's childCities as the group's children, types 0 and 2
				// become a group holding only the record itself, and any other type forms no group
				// but its name still goes into allCities.
				if (r.cityType == 1) {
					map.put(r.cityName, r.childCities);
					allcity_map.put(allcity_map.size(), map);
					searchRecords.put(searchRecords.size(), map);
				} else if (r.cityType == 0) {
					ArrayList<MKOLSearchRecord> country = new ArrayList<MKOLSearchRecord>();
					country.add(r);
					map.put(r.cityName, country);
					allcity_map.put(allcity_map.size(), map);
					searchRecords.put(searchRecords.size(), map);
				} else if (r.cityType == 2) {
					ArrayList<MKOLSearchRecord> city = new ArrayList<MKOLSearchRecord>();
					city.add(r);
					map.put(r.cityName, city);
					allcity_map.put(allcity_map.size(), map);
					searchRecords.put(searchRecords.size(), map);
				}
				
				allCities.add(r.cityName);
			}
		}
		
		rAdapter = new RecordsAdapter();
		allCityList.setAdapter(rAdapter);
		allCityList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Converts the flat row position into a packed group and child position; group
				// header rows return false before any download starts.
				long packed = allCityList.getExpandableListPosition(position);
				if (ExpandableListView.getPackedPositionType(packed) != ExpandableListView.PACKED_POSITION_TYPE_CHILD)
					return false;
				final MKOLSearchRecord record = (MKOLSearchRecord) rAdapter.getChild(
						ExpandableListView.getPackedPositionGroup(packed),
						ExpandableListView.getPackedPositionChild(packed));
				int cityid = record.cityID;
				// Starts the download and jumps to the download tab, exactly as the download
				// button in a city row does.
				mOffline.start(cityid);
				clickLocalMapListButton(null);
				                  	
				Toast.makeText(
						OfflineMapActivity.this,
						"开始下载离线地图:  " + record.cityName,
						Toast.LENGTH_SHORT).show();
				updateView();
				// Returns false after starting the download as well, leaving the long click
				// unconsumed.
				return false;
			}
		});
		// Seeds the download list once here; after this only updateView replaces it.
		localMapList = mOffline.getAllUpdateInfo();
		if (localMapList==null) {
			localMapList = new ArrayList<MKOLUpdateElement>();
		}
		/**
		 * 获取下载管理列表
		 */
		localMapListView = (SlideDeleteListView)findViewById(R.id.localmaplist);
		lAdapter = new LocalMapAdapter();
		localMapListView.setAdapter(lAdapter);
		//下载管理的列表点击事件
		localMapListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row clicks are passed only to the sliding list's canClick, and nothing is
				// downloaded or opened here.
				localMapListView.canClick();
			}
		});
		
		offline_search_txt.addTextChangedListener(new TextWatcher(){

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s,  int start, int before,
					int count) {
				// Looks for a child record whose cityName equals the whole typed text,
				// case-sensitively; partial text matches nothing and leaves the list as it was.
				if (searchRecords!=null){
	            	Iterator<Map.Entry<Integer, Map<String, ArrayList<MKOLSearchRecord>>>> it = searchRecords.entrySet().iterator();
	            	// Set on the first match so the three break checks leave the record, entry and
	            	// group loops together; later matches are ignored.
	            	boolean isPeach = false;
	    			while (it.hasNext()) {
	    				Map.Entry<Integer, Map<String, ArrayList<MKOLSearchRecord>>> entry = it.next();
	    				Map<String, ArrayList<MKOLSearchRecord>> map = entry.getValue();
	    				Iterator<Map.Entry<String, ArrayList<MKOLSearchRecord>>> it_child = map.entrySet().iterator();
	    				while(it_child.hasNext()) {
	    					Map.Entry<String, ArrayList<MKOLSearchRecord>> entry_child = it_child.next();
	    					ArrayList<MKOLSearchRecord> list_chile = entry_child.getValue();
	    					for (MKOLSearchRecord e : list_chile) {
	    						if (e.cityName.equals(s.toString())) {
	    							// Clearing only drops the outer entries, while searchRecords
	    							// still holds the inner maps, so the full data survives for
	    							// later searches.
	    							allcity_map.clear();
	    							ArrayList<MKOLSearchRecord> arrayList = new ArrayList<MKOLSearchRecord>();
	    							arrayList.add(e);
	    							String province = entry_child.getKey();
	    							// a new map, so the search data itself stays intact
	    							Map<String, ArrayList<MKOLSearchRecord>> matched = new HashMap<String, ArrayList<MKOLSearchRecord>>();
	    							matched.put(province, arrayList);
	    							// The single result goes in under key 0 with its original
	    							// group heading, so getGroupCount becomes 1 and group 0 can be
	    							// expanded right away.
	    							allcity_map.put(0, matched);
	    							allCityList.expandGroup(0);
	    							rAdapter.notifyDataSetChanged();
	    							isPeach = true;
	    						}
	    						if (isPeach)
	    							break;
	    					}
	    					if (isPeach)
	    						break;
	    				}
	    				if (isPeach)
	    					break;
	    			}
	            }
	            // Empty text rebuilds the full grouping from allRecords with the same type rules
	            // as initView but without touching searchRecords, then collapses every group.
	            if (s.toString().equals("")) {
	            	allcity_map.clear();
	            	ArrayList<MKOLSearchRecord> records1 = mOffline.getHotCityList();
	    			if (allRecords != null) {
	    				for (MKOLSearchRecord r : allRecords) {
	    					Map<String, ArrayList<MKOLSearchRecord>> map = new HashMap<String, ArrayList<MKOLSearchRecord>>();
	    					if (r.cityType == 1) {
	    						map.put(r.cityName, r.childCities);
	    						allcity_map.put(allcity_map.size(), map);
	    					} else if (r.cityType == 0) {
	    						ArrayList<MKOLSearchRecord> country = new ArrayList<MKOLSearchRecord>();
	    						country.add(r);
	    						map.put(r.cityName, country);
	    						allcity_map.put(allcity_map.size(), map);
	    					} else if (r.cityType == 2) {
	    						ArrayList<MKOLSearchRecord> city = new ArrayList<MKOLSearchRecord>();
	    						city.add(r);
	    						map.put(r.cityName, city);
	    						allcity_map.put(allcity_map.size(), map);
	    					}
	    				}
	    			}
	    			// Collapses by index over the new group count, so the full list is not left
	    			// with group 0 expanded from an earlier search.
	    			for (int i = 0; i< allcity_map.size(); i++)
	        			allCityList.collapseGroup(i);
	        		rAdapter.notifyDataSetChanged();
	        		return ;
	            }
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
			
		});
	}
	
	public void clickCityListButton(View view){
		localButton.setTextColor(Color.parseColor("#000000"));
		clButton.setTextColor(Color.parseColor("#fdd11d"));
		
		localButton_below.setVisibility(View.INVISIBLE);
		clButton_below.setVisibility(View.VISIBLE);
		
		localMapLayout.setVisibility(View.GONE);
		cityListLayout.setVisibility(View.VISIBLE);
	}
	
	public void clickLocalMapListButton(View view){
		localButton.setTextColor(Color.parseColor("#fdd11d"));
		clButton.setTextColor(Color.parseColor("#000000"));
		
		localButton_below.setVisibility(View.VISIBLE);
		clButton_below.setVisibility(View.INVISIBLE);
		
		localMapLayout.setVisibility(View.VISIBLE);
		cityListLayout.setVisibility(View.GONE);
	}
	
	/**
	 * 从sdcard导入离线地图安装包
	 */
	public void importFromSDCard(View view) {
		int num = mOffline.importOfflineData();
		String msg = "";
		if ( num == 0 ) {
			msg = "没有导入离线包，这可能是离线包放置位置不正确，或离线包已经导入过";
		} else {
			msg = String.format("成功导入 %d 个离线包，可以在下载管理查看", num);
		}
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		updateView();
	}
	
	
	/**
	 * 获取下载管理列表
	 */
	public void updateView() {
		// Takes a fresh list from the SDK instead of editing the old one; a null result becomes an
		// empty list so getCount stays safe.
		localMapList = mOffline.getAllUpdateInfo();
		if (localMapList==null) {
			localMapList = new ArrayList<MKOLUpdateElement>();
		}
		lAdapter.notifyDataSetChanged();
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * 查询所有离线地图的信息
	 */
	public class LocalMapAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// Reads the field at each call, so after updateView swaps the list,
			// notifyDataSetChanged is enough to show it.
			return localMapList.size();
		}

		@Override
		public Object getItem(int index) {
			return localMapList.get(index);
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(final int index, View convertView, ViewGroup arg2) {
			// The ViewHolder pattern keeps child lookups to the first inflate of a row; recycled
			// rows take their holder from the tag.
			final MKOLUpdateElement e = (MKOLUpdateElement)getItem(index);
			final ViewHolderLocal viewHolderLocal ;
			if (convertView == null) {
				viewHolderLocal = new ViewHolderLocal();

				convertView = View.inflate(OfflineMapActivity.this, R.layout.offline_localmap_list, null);
				viewHolderLocal.download = (Button)convertView.findViewById(R.id.download);
				viewHolderLocal.display = (Button)convertView.findViewById(R.id.display);
				viewHolderLocal.stop = (Button)convertView.findViewById(R.id.stop);
				viewHolderLocal.title = (TextView)convertView.findViewById(R.id.title);
				viewHolderLocal.update = (TextView)convertView.findViewById(R.id.update);
				viewHolderLocal.ratio = (TextView)convertView.findViewById(R.id.ratio);
				viewHolderLocal.delete = (TextView)convertView.findViewById(R.id.delete);
				
				convertView.setTag(viewHolderLocal);
			}else{
				viewHolderLocal = (ViewHolderLocal) convertView.getTag();
			}
			
			// Alternates row shading by position, so even indexes are grey and odd ones white.
			if (index % 2==0) 
				convertView.setBackgroundColor(Color.parseColor("#eeeeee"));
			else
				convertView.setBackgroundColor(Color.parseColor("#ffffff"));
				
			initViewItem(viewHolderLocal, e, index);
			return convertView;
		}
		
		/**
		 * Runs on every getView, so the text, button visibility and listeners are all set again
		 * for recycled rows, and each listener holds this row's element and index.
		 */
		void initViewItem(final ViewHolderLocal viewHolderLocal, final MKOLUpdateElement e, final int index) {
			
			viewHolderLocal.ratio.setText(e.ratio + "%");
			viewHolderLocal.title.setText(e.cityName);
			if (e.update) {
				viewHolderLocal.update.setText("可更新");
			} else {
				viewHolderLocal.update.setText("最新");
			}
			// Picks one button by progress and status. For example, ratio 45 with status 1 shows
			// stop, ratio 45 with status 3 shows download, and ratio 100 shows display whatever
			// the status.
			if (e.ratio != 100 && e.status == 1) {
				viewHolderLocal.download.setVisibility(View.GONE);
				viewHolderLocal.stop.setVisibility(View.VISIBLE);
				viewHolderLocal.display.setVisibility(View.GONE);
			}else if(e.ratio != 100 && e.status != 1){
				viewHolderLocal.download.setVisibility(View.VISIBLE);
				viewHolderLocal.stop.setVisibility(View.GONE);
				viewHolderLocal.display.setVisibility(View.GONE);
			}else{
				viewHolderLocal.download.setVisibility(View.GONE);
				viewHolderLocal.stop.setVisibility(View.GONE);
				viewHolderLocal.display.setVisibility(View.VISIBLE);
			}
			
			// Swaps the buttons at once for feedback; updateView then rebinds the row from the
			// SDK's state.
			viewHolderLocal.download.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					int cityid = e.cityID;
					mOffline.start(cityid);
					viewHolderLocal.download.setVisibility(View.GONE);
					viewHolderLocal.stop.setVisibility(View.VISIBLE);
					
					clickLocalMapListButton(null);
					Toast.makeText(OfflineMapActivity.this, "开始下载离线地图: " + e.cityName, Toast.LENGTH_SHORT).show();
					updateView();
				}
				
			});
			
			// Pauses this city's download, shows download again so it can resume, and refreshes
			// from the SDK.
			viewHolderLocal.stop.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					int cityid = e.cityID;
					mOffline.pause(cityid);
					
					viewHolderLocal.download.setVisibility(View.VISIBLE);
					viewHolderLocal.stop.setVisibility(View.GONE);
					updateView();
				}
				
			});
			
			viewHolderLocal.delete.setOnClickListener(new View.OnClickListener(){

				@SuppressLint("InflateParams")
				@Override
				public void onClick(View v) {
					// Pauses before removing so the city is not removed mid-download, then
					// refreshes the list before resetting the row layout.
					mOffline.pause(e.cityID);
					mOffline.remove(e.cityID);
					updateView();
					// Screen width in pixels, used below as the width of the row's first child.
					WindowManager wm = (WindowManager) OfflineMapActivity.this.getSystemService(Context.WINDOW_SERVICE);
					DisplayMetrics dm = new DisplayMetrics();
					wm.getDefaultDisplay().getMetrics(dm);
					// Subtracts the first visible position to turn the adapter index into an index
					// among the ListView's visible children.
					ViewGroup view = (ViewGroup) localMapListView.getChildAt(index - localMapListView.getFirstVisiblePosition());
					LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)view.getChildAt(0).getLayoutParams();
					// Full screen width with zero left margin puts the row's first child back in
					// its unslid position.
					layoutParams.width = dm.widthPixels;
					layoutParams.leftMargin = 0;
					view.getChildAt(0).setLayoutParams(layoutParams);
				}
				
			});
			
			viewHolderLocal.display.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// Sends the city's geoPt to BaseMap, with longitude as extra "x" and latitude
					// as extra "y".
					Intent intent = new Intent();
					intent.putExtra("x", e.geoPt.longitude);
					intent.putExtra("y", e.geoPt.latitude);
					intent.setClass(OfflineMapActivity.this, BaseMap.class);
					startActivity(intent);
				}
				
			});
			
		}
		
	}
	
	/**
	 * Caches one local-map row's views on the row's tag so recycled rows skip findViewById.
	 */
	public class ViewHolderLocal{
		private Button download;
		private Button stop;
		private Button display;
		private TextView title;
		private TextView update;
		private TextView ratio;
		private TextView delete;
	}
	
	/**
	 * 展示所有可下载的离线地图
	 */
	public class RecordsAdapter extends BaseExpandableListAdapter {

		@Override
		public int getGroupCount() {
			// One group per allcity_map entry, so after a successful search the list shows exactly
			// one group.
			return allcity_map.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Flattens all entries of the group's map; since each map built here has one entry,
			// the count is that entry's list size.
			ArrayList<MKOLSearchRecord> childrenList = new ArrayList<MKOLSearchRecord>();
			Iterator<Map.Entry<String, ArrayList<MKOLSearchRecord>>> it = allcity_map.get(groupPosition).entrySet().iterator();      
			while (it.hasNext()){ 
				Map.Entry<String, ArrayList<MKOLSearchRecord>> entry=it.next();      
				String key = entry.getKey(); 
				childrenList.addAll(entry.getValue());
			}      
			return childrenList.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return allcity_map.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			ArrayList<MKOLSearchRecord> childrenList = new ArrayList<MKOLSearchRecord>();
			Iterator<Map.Entry<String, ArrayList<MKOLSearchRecord>>> it = allcity_map.get(groupPosition).entrySet().iterator();      
			while (it.hasNext()){ 
				Map.Entry<String, ArrayList<MKOLSearchRecord>> entry=it.next();      
				String key = entry.getKey(); 
				childrenList.addAll(entry.getValue());
			}      
			return childrenList.get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			// Ids are plain positions, so they stay stable only while allcity_map is not rebuilt.
			return true;
		}
		
		@SuppressLint("InflateParams")
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			final ViewHolderRecordsGroup viewHolderRecordsGroup ;
			if (convertView == null) {
				viewHolderRecordsGroup = new ViewHolderRecordsGroup();

				convertView = View.inflate(OfflineMapActivity.this, R.layout.offline_expandablelist, null);
				viewHolderRecordsGroup.provinceName = (TextView)convertView.findViewById(R.id.province_name);
				
				convertView.setTag(viewHolderRecordsGroup);
			}else{
				viewHolderRecordsGroup = (ViewHolderRecordsGroup) convertView.getTag();
			}
				
			// With one entry per map, key ends as that entry's heading, for example the parent
			// name for type 1 or the record's own name for types 0 and 2.
			ArrayList<MKOLSearchRecord> childrenList = new ArrayList<MKOLSearchRecord>();
			String key = null;
			Iterator<Map.Entry<String, ArrayList<MKOLSearchRecord>>> it = allcity_map.get(groupPosition).entrySet().iterator();      
			while (it.hasNext()){ 
				Map.Entry<String, ArrayList<MKOLSearchRecord>> entry=it.next();      
				key = entry.getKey(); 
				childrenList.addAll(entry.getValue());
			}      
			
			// Only the heading is shown; the collected children are not used in the group row.
			viewHolderRecordsGroup.provinceName.setText(key);
			return convertView;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			// Reaches the record through getChild, so it uses the same flattening as the child
			// count.
			final MKOLSearchRecord e = (MKOLSearchRecord)getChild(groupPosition, childPosition);
			final ViewHolderRecords viewHolderRecords ;
			if (convertView == null) {
				viewHolderRecords = new ViewHolderRecords();

				convertView = View.inflate(OfflineMapActivity.this, R.layout.offline_records_list, null);
				viewHolderRecords.download = (Button)convertView.findViewById(R.id.download);
				viewHolderRecords.memory = (TextView)convertView.findViewById(R.id.offline_dl_memory);
				viewHolderRecords.title = (TextView)convertView.findViewById(R.id.title);
				convertView.setTag(viewHolderRecords);
			}else{
				viewHolderRecords = (ViewHolderRecords) convertView.getTag();
			}
				
			
			// Shading restarts with each group because it uses the child position, not a flat row
			// index.
			if (childPosition%2==0) 
				convertView.setBackgroundColor(Color.parseColor("#eeeeee"));
			else
				convertView.setBackgroundColor(Color.parseColor("#ffffff"));
				
			initViewItem(viewHolderRecords, e);
			return convertView;
		}
		
		void initViewItem(final ViewHolderRecords viewHolderRecords, final MKOLSearchRecord e) {
			// Shows the record's size through formatDataSize, for example a size of 3145728 shows
			// as 3.0M.
			viewHolderRecords.memory.setText(""+ formatDataSize(e.size));
			viewHolderRecords.title.setText(e.cityName);
			// Starts the download by city id, switches to the download tab and refreshes it, as
			// the long click on a child row does.
			viewHolderRecords.download.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					int cityid = e.cityID;
					mOffline.start(cityid);
					
					clickLocalMapListButton(null);
					Toast.makeText(OfflineMapActivity.this, "开始下载离线地图: " + e.cityName, Toast.LENGTH_SHORT).show();
					updateView();
				}
				
			});
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
		
	}
	
	public class ViewHolderRecordsGroup {
		private TextView provinceName;

	}
	
	public class ViewHolderRecords {
		private Button download;
		private TextView memory;
		private TextView title;
	}
	
	/**
	 * 格式化数据量显示
	 * @param size
	 * @return
	 * 转换后的数据量
	 */
	public String formatDataSize(int size) {
        // Integer division below one mebibyte floors to whole K, so 524288 gives 512K and 1000
        // gives 0K. Larger sizes use floating division to one decimal, so 1572864 gives 1.5M.
        String ret = "";
        if (size < (1024 * 1024)) {
            ret = String.format("%dK", size / 1024);
        } else {
            ret = String.format("%.1fM", size / (1024 * 1024.0));
        }
        return ret;
	}

	@Override
	protected void onDestroy() {
		/**
		 *  退出时，销毁离线地图模块
		 */
		mOffline.destroy();
		// The offline module is destroyed before the superclass teardown, after which mOffline
		// must not be used.
		super.onDestroy();
	}

	@Override
	public void onGetOfflineMapState(int type, int state) {
		// Callback from the SDK. For the two update types, state is passed to getUpdateInfo as an
		// id, and the list refreshes only when info exists for it.
		switch (type) {
		case MKOfflineMap.TYPE_DOWNLOAD_UPDATE: {
			MKOLUpdateElement update = mOffline.getUpdateInfo(state);
			// 处理下载进度更新提示
			if (update != null) {
				updateView();
			}
		} break;
		case MKOfflineMap.TYPE_NEW_OFFLINE:
			//有新离线地图安装
			Log.d("OfflineDemo", String.format("add offlinemap num:%d", state));
			break;
		case MKOfflineMap.TYPE_VER_UPDATE:
			// A version update refreshes the list the same way as download progress, so the update
			// label can change from 最新 to 可更新.
			MKOLUpdateElement e = mOffline.getUpdateInfo(state);
			if (e != null) {
				updateView();
			}
			break;
		default:
			break;
		}
	}

}
