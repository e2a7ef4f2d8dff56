/*
 * Lets a driver photograph an order with the camera, shows the shots in a grid, and uploads each
 * one to the server as a Base64 string together with the order fields and coordinates. setViews
 * seeds a plus tile and hands imageItem2 to the adapter. Tapping the plus tile starts the camera;
 * onActivityResult saves the returned bitmap, appends it to imageItem and imageFilePath, and
 * rebuilds imageItem2 in reverse. The three lists must stay aligned, because delete computes its
 * indices in one list from the sizes of the others. Coordinates come from the stored LocInfo and
 * are refreshed through the listener registered with OrderLocationUpdateService, and the complete
 * button sends one request per saved photo, closing the screen once every request succeeds.
 */
package com.zenvedex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.pay.Base64;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.zenvedex.bean.LocInfo;
import com.zenvedex.bean.UserBean;
import com.zenvedex.helper.ZenveDexHelper;
import com.zenvedex.service.LocationService;
import com.zenvedex.service.OrderLocationUpdateService;
import com.zenvedex.util.SharedPrefUtil;
import com.zenvedex.util.StringUtil;
import com.synetro.driver.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * @Descrip:订单拍摄照片——UI
 */
public class Order_Photos extends Activity implements View.OnClickListener,
		OrderLocationUpdateService.MyBDLocationListener {
	private Bitmap bmp;
	public static final int CAMERA_RESULT = 8888;
	/**
	 * Display order, with the newest photo first and the plus tile last; the adapter holds this
	 * same list, so it must be cleared and refilled in place rather than replaced.
	 */
	ArrayList<HashMap<String, Object>> imageItem2 = new ArrayList<HashMap<String, Object>>();
	private GridView gdv_photo;
	private MyBaseAdpater adpater = null;
	private Button btn_completeService;
	/**
	 * Capture order, with the plus tile at index 0, so photo k (counting from 1) sits at index k.
	 */
	private ArrayList<HashMap<String, Object>> imageItem;
	/**
	 * One map with a path entry per saved photo, in capture order and without the plus tile; its
	 * size is the number of photos uploaded.
	 */
	private ArrayList<HashMap<String, Object>> imageFilePath = new ArrayList<HashMap<String, Object>>();
	private LinearLayout lly_break;
	private TextView tv_cancelOrder;
	private String type = "";
	private String order_id = "";
	private String status = "";
	UserBean userbean = null;
	/**
	 * Both coordinates stay 0 until a stored or pushed location arrives.
	 */
	private double lat;
	private double lan;
	// 定位相关
	private LocationClient mLocationClient = null;
	private MyLocationListener mMyLocationListener;

	// 百度地图搜索
	private GeoCoder mSearch = null;

	// 百度地图搜索监听
	private LocationService.MyGetGeoCoderResultListener mMyGetGeoCoderResultListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_photos);
		// When no login bean is stored, upload does nothing.
		userbean = SharedPrefUtil.getLoginBean(this);
		LocInfo locInfo = SharedPrefUtil.getLocInfo(this);
		// 取得经纬度
		if (locInfo != null) {
			// Coordinates are parsed only when a stored latitude exists; otherwise both keep their
			// default of 0.
			if (!StringUtil.isBlank(locInfo.lat)) {
				lat = Double.parseDouble(locInfo.lat);
				lan = Double.parseDouble(locInfo.lon);
			}
		}
		// 定位监听(定位服务上传位置)
		OrderLocationUpdateService.setMyBDLocationListener(this);
		// type, order_id and status are passed unchanged as upload parameters.
		if (getIntent() != null) {
			type = getIntent().getStringExtra("type");
			order_id = getIntent().getStringExtra("order_id");
			status = getIntent().getStringExtra("status");
		}
		setViews();
		setListeners();
	}

	/**
	 * 百度地图定位初始化
	 */
	private void initLocation() {
		// 定位初始化
		mLocationClient = new LocationClient(this.getApplicationContext());
		// Requests a GPS-enabled, high-accuracy fix every 30000 ms in Baidu bd09ll coordinates,
		// with address lookup and no cache; MyLocationListener writes each fix into lat and lan.
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener); // 注册监听器
		LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;
		String tempcoor = "bd09ll"; // 坐标系为百度经纬度
		int span = 30000;
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 打开gps
		option.setLocationMode(tempMode); // 设置定位模式
		option.setCoorType(tempcoor); // 返回的定位结果是百度经纬度
		option.setScanSpan(span); // 设置发起定位请求的间隔时间为30000ms
		option.setIsNeedAddress(true);
		option.disableCache(true);
		option.setPriority(1);
		mLocationClient.setLocOption(option);
		mLocationClient.start();
		mLocationClient.requestLocation();
	}

	private void setViews() {
		lly_break = (LinearLayout) findViewById(R.id.lly_break);
		tv_cancelOrder = (TextView) findViewById(R.id.tv_cancelOrder);
		gdv_photo = (GridView) findViewById(R.id.gdv_photo);
		btn_completeService = (Button) findViewById(R.id.btn_completeService);
		// 解决输入框被软键盘挡住
		getWindow()
				.setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		// 强制竖屏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// itemImage
		bmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.plus_photos);
		// The list starts with only the plus tile, so the grid first shows a single add button.
		imageItem = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("itemImage", bmp);
		imageItem.add(map);
		// imageItem2 is empty here, so the reversal gives just [plus].
		getdaoxu(imageItem);
		adpater = new MyBaseAdpater(this, imageItem2);
		// A fully transparent drawable hides the grid's default press highlight.
		gdv_photo.setSelector(new ColorDrawable(0)); // 去除默认背景色
		gdv_photo.setAdapter(adpater);
	}

	private void setListeners() {
		lly_break.setOnClickListener(this);
		btn_completeService.setOnClickListener(this);
		tv_cancelOrder.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lly_break:
			this.finish();
			break;
		case R.id.btn_completeService:
			upload();
			break;

		default:
			break;
		}
	}

	private void upload() {
		if (userbean != null) {
			// The message does not stop the upload; only an empty photo list does.
			if (lat <= 0 && lan <= 0) {
				Toast.makeText(Order_Photos.this, "参数获取失败",
						Toast.LENGTH_LONG).show();
			}
			if (imageFilePath.size() <= 0) {
				Toast.makeText(Order_Photos.this, "上传图片不能为空",
						Toast.LENGTH_LONG).show();
			} else {

				/** 循环上传到服务器 */
				AsyncHttpClient ahc = new AsyncHttpClient();
				// One RequestParams instance carries the shared order fields, and filename and
				// file are put again on each pass of the loop, replacing the previous photo's
				// values.
				RequestParams params = new RequestParams();
				params.put("type", type);
				params.put("order_id", order_id);
				params.put("driver_id", userbean.getDriverId());
				params.put("status", status);
				// Numbers become strings by concatenation, for example 30.25 becomes "30.25"; the
				// longitude goes under the key lng.
				params.put("lng", lan + "");
				params.put("lat", lat + "");
				// total counts every path, including files that fail to read, while finished
				// counts only server replies.
				final int total = imageFilePath.size();
				// Single-element arrays let the anonymous handlers update shared counters, since
				// captured locals must be effectively final.
				final int[] finished = {0};
				final boolean[] failed = {false};
				for (int i = 0; i < imageFilePath.size(); i++) {
					
					String s = "";
					File file = new File(imageFilePath.get(i).get("path").toString());
					params.put("filename", file.getName());
					try {
						 FileInputStream fis =new FileInputStream(file); 
					      ByteArrayOutputStream baos =new ByteArrayOutputStream(); 
					      byte[] buffer =new byte[1024]; 
					      int count =0; 
					      // read returns -1 at end of file, which ends the loop; each pass copies
					      // up to 1024 bytes.
					      while((count =fis.read(buffer)) >=0){ 
					      baos.write(buffer,0,count); 
					      } 
					      fis.close();
					      // The whole file is held in memory and Base64-encoded as one string
					      // before it is posted.
					      s = new String(Base64.encode(baos.toByteArray())); 
					      params.put("file", s);
					}catch (Exception e) {
						System.out.println("文件不存在----------");
						// A file that cannot be read marks the batch as failed and sends no
						// request, so the success check below never closes the screen.
						failed[0] = true;
						continue;
					}

					// n keeps this pass's index for the handler's failure message.
					final int n = i;
					ZenveDexHelper.post(
							"Corebusiness/uploadFile_orderphoto", params,
							new AsyncHttpResponseHandler() {
								JSONObject jo = null;
								@Override
								public void onFailure(Throwable error) {
									super.onFailure(error);
									failed[0] = true;
									finished[0]++;
									// Only the last-indexed request reports a failure. The message
									// uses a one-based photo number.
									if (n == imageFilePath.size() - 1) {
										Toast.makeText(Order_Photos.this,
												"第" + (n + 1) + "张图片，上传失败",
												Toast.LENGTH_LONG).show();
									}
								}

								@Override
								public void onSuccess(String response) {
									super.onSuccess(response);
									finished[0]++;
									if (response != null) {
										try {
											// A reply that cannot be parsed leaves jo null and
											// falls through to the failure branch.
											jo = JSON.parseObject(response);
										} catch (Exception e) {
										}
										// Only a status of "1" counts as a successful upload.
										if (jo != null && "1".equals(jo.getString("status"))) {
											// The screen closes only after every request has
											// finished and none of them failed.
											if (finished[0] == total && !failed[0]) {
												Toast.makeText(Order_Photos.this,
														"图片上传完成",
														Toast.LENGTH_LONG).show();
												finish();
											}
										} else {
											failed[0] = true;
										}
									} else {
										failed[0] = true;
									}
								}
							});
				}

			}

		}

	}

	/**
	 * GridView的adapter
	 * 
	 */
	class MyBaseAdpater extends BaseAdapter {
		private Context mContext;
		ArrayList<HashMap<String, Object>> imageItems;

		public MyBaseAdpater(Context context,
				ArrayList<HashMap<String, Object>> imageItem) {
			this.mContext = context;
			this.imageItems = imageItem;
		}

		@Override
		public int getCount() {
			return imageItems.size();
		}

		@Override
		public Object getItem(int position) {
			return imageItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// imageItems is imageItem2, so position 0 is the newest photo and the last position is
			// the plus tile.
			HashMap<String, Object> imvmap = imageItems.get(position);
			ViewHolder viewHolder;
			// Recycled views carry their ViewHolder as a tag, so lookups by id happen only when a
			// view is first inflated.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(mContext,
						R.layout.order_photos_item, null);
				viewHolder.imv_photo = (ImageView) convertView
						.findViewById(R.id.imv_photo);
				viewHolder.tv_delete = (TextView) convertView
						.findViewById(R.id.tv_delete);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Only the plus tile hides its delete label.
			if (position == imageItems.size() - 1) {
				viewHolder.tv_delete.setVisibility(View.GONE);
			} else {
				viewHolder.tv_delete.setVisibility(View.VISIBLE);
			}
			// Listeners are attached again on every bind, because a recycled view may now show a
			// different position.
			viewHolder.tv_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The removal order matters: imageItem2 shrinks first, and the next index uses
					// its new size. With 3 photos the lists hold 4, 4 and 3 entries; deleting
					// position 0 removes imageItem2[0], then imageItem[3-0=3] and
					// imageFilePath[3-0-1=2], each of which is the newest photo.
					imageItem2.remove(position);
					imageItem.remove(imageItems.size() - position);
					imageFilePath.remove(imageFilePath.size() - position - 1);
					adpater.notifyDataSetChanged();
				}
			});
			viewHolder.imv_photo.setImageBitmap((Bitmap) imvmap.get("itemImage"));
			viewHolder.imv_photo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 最后一项为添加按钮，点击拍照
					if (position == imageItems.size() - 1) {
						try {
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							// Request code 102 is the one onActivityResult checks.
							startActivityForResult(intent, 102);
						} catch (Exception e) {
							Toast.makeText(Order_Photos.this, "无法打开相机",
									Toast.LENGTH_LONG).show();
						}
					}
				}
			});
			return convertView;
		}

		class ViewHolder {
			private ImageView imv_photo;
			private TextView tv_delete;
		}
	}

	/**
	 * 倒序排列
	 * 
	 * @param imageItem
	 */
	private void getdaoxu(ArrayList<HashMap<String, Object>> imageItem) {
		// Appends without clearing, so callers must empty imageItem2 first; for [plus, a, b] it
		// appends b, a, plus.
		for (int j = imageItem.size() - 1; j >= 0; j--) {
			imageItem2.add(imageItem.get(j));
		}
	}

	/**
	 * 生成照片文件名
	 */
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	// 回调数据
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful capture for request 102 is handled, so a cancelled camera adds
		// nothing.
		if (requestCode == 102 && resultCode == RESULT_OK) {
			String sdStatus = Environment.getExternalStorageState();
			if (sdStatus.equals(Environment.MEDIA_MOUNTED)) // 检测sd是否可用
			{
				Bundle bundle = data.getExtras();
				// With no output location given to the camera intent, the photo arrives as a small
				// bitmap in the data extra.
				Bitmap bitmap = (Bitmap) bundle.get("data");// 获取相机返回的数据，并转换为Bitmap图片格式
				FileOutputStream b = null;
				// Photos are written under /sdcard/myImage, which is created on first use.
				File file = new File("/sdcard/myImage/");
				if (!file.exists()) {
					file.mkdirs();// 创建文件夹
				}
				SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
				Date date = new Date();
				// The file name is the capture time to the second: 14 digits followed by .jpg.
				String str = format.format(date);
				String fileName = "/sdcard/myImage/" + str + ".jpg";

				boolean saved = false;
				try {
					b = new FileOutputStream(fileName);
					// compress at quality 100 returns whether the JPEG was written, and that
					// result decides below whether the photo is added.
					saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, b);// 把数据写入文件
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} finally {
					try {
						if (b != null) {
							b.flush();
							b.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
						// A failed flush or close also counts as not saved.
						saved = false;
					}
					// Runs in finally, but the photo and its path are added only if the file was
					// written. Both lists grow together, which keeps the index mapping used by
					// delete.
					if (data != null && saved) {
						Bitmap mapbit = (Bitmap) data.getExtras().get("data");
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("itemImage", mapbit);
						imageItem.add(map);
						// Rebuilding imageItem2 in place keeps the adapter's reference valid for
						// notifyDataSetChanged.
						imageItem2.clear();
						getdaoxu(imageItem);

						HashMap<String, Object> mappath = new HashMap<String, Object>();
						mappath.put("path", fileName);
						imageFilePath.add(mappath);
						adpater.notifyDataSetChanged();
					}
				}

			}
		}

	}

	@Override
	public void onMyReceiveLocation(BDLocation location) {
		// Each fix pushed through the listener that onCreate registered overwrites the coordinates
		// that upload sends.
		lat = location.getLatitude();
		lan = location.getLongitude();
	}

	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				if (location == null) {
					return;
				}
				lat = location.getLatitude();
				lan = location.getLongitude();
			}

		}

	}

	
}
