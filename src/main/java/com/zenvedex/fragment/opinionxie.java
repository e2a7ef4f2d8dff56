/*
 * Activity screen where a driver writes feedback, attaches up to three gallery photos and submits
 * them. Picked photos are kept in two lists that stay in step: their file paths in listfpathImage,
 * and their bitmaps in imageItem, whose slot 0 is the add button, so grid position p matches path
 * index p-1. Submitting starts one background thread per photo, which uploads it through
 * WebService.UploadImage and reports to handler. The handler counts the results on the main thread
 * and calls LoadData once every photo has answered. LoadData sends the text, the driver id from
 * the saved login and the joined image URLs, and closes the screen when the server reports status
 * "1".
 */
package com.zenvedex.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.pay.Base64;
import com.zenvedex.bean.UserBean;
import com.zenvedex.dialog.DialogNoTextActivity;
import com.zenvedex.helper.ZenveDexHelper;
import com.zenvedex.util.SharedPrefUtil;
import com.zenvedex.util.WebService;
import com.synetro.driver.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class opinionxie extends Activity {
	private static final String TAG = "opinionxie";
	private RadioButton rdbtn_feedback, rdbtn_complaits;
	private LinearLayout lly_feedback, lly_complaits;
	private EditText edt_content;
	private String driverid, driver_id;
	private GridView gdv_photo;
	/**
	 * Grid data: entry 0 holds the add-photo button bitmap and each later entry holds a picked
	 * photo under key "itemImage". It stays one longer than listfpathImage, so a size of 4 means
	 * three photos.
	 */
	private ArrayList<HashMap<String, Object>> imageItem; 
	private SimpleAdapter simpleAdapter;
	private Bitmap bmp;
	RelativeLayout images;
	TextView tv_submit;
	ProgressDialog dialog = null;  
	private DialogNoTextActivity notext1;
	private String url = "";
	/**
	 * Request code sent with the gallery pick and matched again in onActivityResult.
	 */
	private final int IMAGE_OPEN = 1;
	/**
	 * Path handed from onActivityResult to onResume, which turns it into a grid thumbnail.
	 */
	private String pathImage;
	/**
	 * Server URLs of uploaded photos, filled from the upload threads under a lock on the list
	 * itself and joined by LoadData.
	 */
	private List<Map<String, Object>> list = null;
	/**
	 * Local file paths of picked photos under key "pathImage", in the same order as imageItem from
	 * index 1.
	 */
	private List<Map<String, Object>> listfpathImage = null;
	private String fwqurl = "";
	/**
	 * Number of upload results, success or failure, that handler has received in the current
	 * submit.
	 */
	private int listnum = 0;
	
	/**
	 * Bitmap shown by getView. The grid click handler sets it before building the preview.
	 */
	private Bitmap imageBitmap = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.opinionxie);
		list = new ArrayList<Map<String,Object>>();
		listfpathImage = new ArrayList<Map<String, Object>>();
		dialog = new ProgressDialog(this);
		dialog.setTitle("提示");   
		rdbtn_feedback = (RadioButton) findViewById(R.id.rdbtn_feedback);
		rdbtn_complaits = (RadioButton) findViewById(R.id.rdbtn_complaits);
		lly_feedback = (LinearLayout) findViewById(R.id.lly_feedback);
		lly_complaits = (LinearLayout) findViewById(R.id.lly_complaits);
		edt_content = (EditText) findViewById(R.id.edt_content);

		// The driver id from the saved login is what LoadData sends as user_id.
		UserBean uB = SharedPrefUtil.getLoginBean(this);

		driverid = uB.getDriverId();
		images=(RelativeLayout) findViewById(R.id.images);
		images.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_submit = (TextView) findViewById(R.id.tv_submit);
		tv_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Submit is disabled at once so a second tap cannot start another round of
				// uploads. viewOpen enables it again when the text is too short or when LoadData
				// gets an answer.
				viewClose();
					// This counts characters, not words, so any five characters pass, for example
					// "abcde".
					if(edt_content.getText().toString().length()<5){
						Toast.makeText(opinionxie.this, "反馈内容不少于5个汉字，请填写内容后重试！", Toast.LENGTH_SHORT).show();
						viewOpen();
					}
					else{
						// The counter and URL list are reset so that this attempt counts only its
						// own results.
						listnum = 0;
						list.clear();
						if(listfpathImage.size() > 0){
			                for(int i = 0;i<listfpathImage.size();i++){
			                	pathImage = listfpathImage.get(i).get("pathImage").toString();
			                	// each upload thread keeps its own image path
			                	final String imagePath = pathImage;
			                	// One thread per photo keeps the network upload off the main
			                	// thread. It reports back only through handler: message 1 for a
			                	// non-empty URL, message 2 for an empty URL or any exception.
			                	new Thread(new Runnable(){
			                		
									@Override
									public void run() {
										try{
											Map<String, Object> map = new HashMap<String, Object>(); 
											File file = new File(imagePath);
											String uploadedUrl = WebService.UploadImage("Corebusiness/uploadwtFile", imagePath, file.getName());
											fwqurl = uploadedUrl;
											Log.e("fwqurl", uploadedUrl);
											if(!TextUtils.isEmpty(uploadedUrl)){
												map.put("fwqurl", uploadedUrl);
												synchronized (list) {
													list.add(map);
												}
												Log.e("ssssss", uploadedUrl);
												handler.sendEmptyMessage(1);
											}else{
												handler.sendEmptyMessage(2);
											}
										}catch(Exception e){
											handler.sendEmptyMessage(2);
										}
									} 
									
								}).start();
							}
			            }else{ 
			            	// With no photos there is nothing to wait for, so feedback is posted
			            	// straight away with an empty image string.
			            	LoadData();
			            }
					}
			}
		});
		driver_id = getIntent().getStringExtra("driver_id");
		if(driver_id.equals("-1")){}else{}
		rdbtn_feedback.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				lly_feedback.setVisibility(View.VISIBLE);
				lly_complaits.setVisibility(View.GONE);
			}
		});
		// The complaints tab only shows a toast and never switches the panels.
		rdbtn_complaits.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Toast.makeText(opinionxie.this, "投诉内容暂未开放！", Toast.LENGTH_SHORT)
						.show();
			}
		});
		// Pan mode keeps the text field in view when the keyboard opens.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		gdv_photo = (GridView) findViewById(R.id.gdv_photo);
		bmp = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.btn_zp);
		imageItem = new ArrayList<HashMap<String, Object>>();
		
		// Slot 0 of the grid is the add-photo button, and photos are appended after it.
		HashMap<String, Object> map = new HashMap<String, Object>();  
        map.put("itemImage", bmp);  
        imageItem.add(map); 
		simpleAdapter = new SimpleAdapter(this, imageItem, R.layout.gridview_photo_item, new String[] { "itemImage" }, new int[] { R.id.imv_photo });  
		// By default SimpleAdapter fills an ImageView from a resource id or URI. This binder puts
		// the Bitmap objects stored in the maps straight into the view, and returns false to leave
		// any other case to the default binding.
		simpleAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {  
            public boolean setViewValue(View view, Object data,  
                    String textRepresentation) {  
                if ((view instanceof ImageView) & (data instanceof Bitmap)) {  
                    ImageView i = (ImageView) view;  
                    i.setImageBitmap((Bitmap) data);  
                    return true;  
                }  
                return false;  
            }  
        });
		gdv_photo.setAdapter(simpleAdapter);
		
		// A long press on a photo asks whether to remove it. For slot 0 it returns false, because
		// the add button cannot be removed.
		gdv_photo.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(position != 0){
					dialog(position);
				}
				return position != 0;
			}
		});
		
		gdv_photo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				if (position == 0) {
					// Size 4 is the button plus three photos, which is the limit.
					if(imageItem.size() == 4){
						Toast.makeText(opinionxie.this, "图片数3张已满", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(opinionxie.this,
								"选择图片", Toast.LENGTH_SHORT).show();

						// Opens the gallery. The result arrives in onActivityResult with request
						// code IMAGE_OPEN.
						Intent intent = new Intent(Intent.ACTION_PICK,
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						startActivityForResult(intent, IMAGE_OPEN);
					}
				} else {
					final android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(opinionxie.this).create();
					// Grid position p shows the photo at path index p-1; for example, the first
					// photo sits at position 1 and path index 0. The file is decoded again without
					// scaling for the preview.
					imageBitmap = BitmapFactory.decodeFile(listfpathImage.get(position-1).get("pathImage").toString());
					final ImageView img = getView();
					dialog.setView(img);
					dialog.show();
					img.setOnClickListener(new View.OnClickListener() {  
						
	                    public void onClick(View v) {  
	                        dialog.dismiss();  
	                    }  
	                });
					
				}

			}
		});
	}
	 /**
	  * Asks before removing the photo at a grid position above 0. On confirm it removes the grid
	  * entry at position and the path at position-1 together, so both lists stay aligned, then
	  * refreshes the grid.
	  */
	 protected void dialog(final int position) {
	   
	        AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setMessage("确认移除已添加图片吗？");
	        builder.setTitle("提示");
	        builder.setPositiveButton("确认",new DialogInterface.OnClickListener() {
	                 public void onClick(DialogInterface dialog, int which) {
	                     imageItem.remove(position);
	                     
	                     Log.e("imageItem", position+"");
	                     
	                     listfpathImage.remove(position-1);
	                     Log.e("list", (position-1)+"");
	                     
	                     simpleAdapter.notifyDataSetChanged();
	                     Log.e("simpleAdapter", "simpleAdapter");
	                     dialog.dismiss();
	                     Log.e("dialog", "dialog");
	                 }
	             });
	       
	        builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
	              
	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                    dialog.dismiss();
	                }
	            });
	        
	        builder.create().show();
	   
	    }
	
	/**
	 * Posts the feedback. Each uploaded URL is followed by "#", so URLs a and b give "a#b#", and
	 * no photos give an empty string. The reply is parsed into UserBean: status "1" shows success
	 * and closes the screen, and anything else shows the server message or a generic failure.
	 */
	private void LoadData() {
		String fwqurlist = "";
		for(int i=0;i<list.size();i++){
			fwqurlist = fwqurlist + list.get(i).get("fwqurl") + "#";
		}
		RequestParams params = new RequestParams();
		params.put("user_id", driverid);
		params.put("content", edt_content.getText().toString());
		params.put("complain_img", fwqurlist);
		ZenveDexHelper.get("Servicepersonnel/driverFeedBack", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String result) {
						Log.i(TAG, "反馈投诉提交：" + result);
						if (notext1 != null) {
							notext1.dismiss();
						}
						UserBean oob = null;
						if (result != null) {
							try {
								// A reply that is not valid JSON throws here and leaves oob null,
								// which leads to the generic failure toast.
								JSON.parseObject(result);
								oob = JSON.parseObject(result, UserBean.class);
							} catch (Exception ex) {
							}

							if (oob != null) { 
								String xx = oob.getMsg();
								if (oob.getStatus().equals("1")) {
									Toast.makeText(opinionxie.this, "提交成功！",
											Toast.LENGTH_SHORT).show();
									 opinionxie.this.finish();
								} else {
									Toast.makeText(opinionxie.this, xx,
											Toast.LENGTH_SHORT).show();
									viewOpen();
								}
							} else {
								Toast.makeText(opinionxie.this, "提交失败，请重试",
										Toast.LENGTH_SHORT).show();
								viewOpen();
							}
						}
						// Reached on every non-null reply, whatever branch ran above, so submit is
						// enabled again.
						viewOpen();
						super.onSuccess(result);
					}

					@Override
					public void onFailure(Throwable error, String errorMsg) {
						Log.d("opinionxie", "onFailure()" + errorMsg);
						if (notext1 != null) {
							notext1.dismiss();
						}
						viewOpen();
					}
			});
	}
	/**
	 * Compresses the image to JPEG, Base64-encodes the buffer and sends it with a time-based name
	 * to the same upload path the submit threads use. On status "1" with a non-empty URL it stores
	 * the URL and messages handler the way an upload thread does.
	 */
	private void UploadImage(String methodName, String srcUrl, String fileName) {
        String uploadBuffer = "";
        try {
            FileInputStream fis = new FileInputStream(srcUrl);
            Bitmap image = BitmapFactory.decodeFile(srcUrl);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();  
            image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            
            int options = 90;
            // After a first pass at quality 100, quality drops by 10 while the JPEG is over 100
            // KB: 90, 80, down to 10. Then 0 is raised to 1, and after the pass at 1 the loop
            // stops whatever the size.
            while ( baos.toByteArray().length / 1024>100) { //循环判断如果压缩后图片是否大于100kb,大于继续压缩  
                if(options <= 0){
                	options = 1;
                }
                baos.reset();//重置baos即清空baos  
                image.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中  
                if(options == 1){
                	break;
                }else{
                	options -= 10;//每次都减少10  
                }
            }
            byte[] buffer = new byte[1024];
            int count = 0;

            while ((count = fis.read(buffer)) >= 0) {
            	baos.write(buffer, 0, count);
            }
            uploadBuffer = new String(Base64.encode(baos.toByteArray())); // 进行Base64编码
            Log.e("fileName", fileName);
            Log.e("uploadBuffer", uploadBuffer);
            
            // The sent name is the current time in milliseconds plus the type that
            // WebService.getFileType takes from the original name.
            fileName = System.currentTimeMillis()+""+WebService.getFileType(fileName);
        } catch (Exception e) {
        }
        
		RequestParams params = new RequestParams();
		params.put("filename", fileName);
		params.put("file", uploadBuffer);
		ZenveDexHelper.get("Corebusiness/uploadwtFile", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String result) {
						Log.i(TAG, "反馈投诉提交：" + result);
						if (notext1 != null) {
							notext1.dismiss();
						}
						UserBean oob = null;
						if (result != null) {
							try {
								JSONObject joo = JSON.parseObject(result);
								oob = JSON.parseObject(result, UserBean.class);
								fwqurl = joo.getString("fwqurl");
							} catch (Exception ex) {
							}

							if (oob != null) { 
								String xx = oob.getMsg();
								if (oob.getStatus().equals("1")) {
									// A status of "1" still counts as a failure when the reply
									// carries no fwqurl.
									if(!TextUtils.isEmpty(fwqurl)){
										Map<String, Object> map = new HashMap<String, Object>(); 
										map.put("fwqurl", fwqurl);
										list.add(map);
										Log.e("ssssss", fwqurl);
										handler.sendEmptyMessage(1);
									}else{
										handler.sendEmptyMessage(2);
									}
								} else {
									Toast.makeText(opinionxie.this, xx,
											Toast.LENGTH_SHORT).show();
									viewOpen();
								}
							} else {
								Toast.makeText(opinionxie.this, "提交失败，请重试",
										Toast.LENGTH_SHORT).show();
								viewOpen();
							}
						}
						viewOpen();
						super.onSuccess(result);
					}

					@Override
					public void onFailure(Throwable error, String errorMsg) {
						Log.d("opinionxie", "onFailure()" + errorMsg);
						if (notext1 != null) {
							notext1.dismiss();
						}
					}
			});
    }
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            dialog.dismiss();
        	switch (msg.what){ 
            case 1:
            	listnum ++;
            	Toast.makeText(getApplicationContext(), "第"+listnum+"张图片上传成功", Toast.LENGTH_SHORT).show();
            	// Feedback is posted when a result, success or failure, brings the counter up to
            	// the number of picked photos.
            	if(listnum == listfpathImage.size()){
            		LoadData();
            	}
                break;
            // Failures also advance the counter, so one failed photo does not hold back the
            // submit; the feedback still goes out with the URLs that did upload.
            case 2:
            	listnum ++;
            	Toast.makeText(getApplicationContext(), "第"+listnum+"图片上传失败", Toast.LENGTH_SHORT).show();
            	if(listnum == listfpathImage.size()){
            		LoadData();
            	}
                break;
            }
        }
    };
	
	
	private void viewOpen() {
		tv_submit.setEnabled(true);
	}

	private void viewClose() {
		tv_submit.setEnabled(false);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 得到从打开图库的activity传回来的信息
        if (resultCode == RESULT_OK && requestCode == IMAGE_OPEN) {
        	Uri uri = data.getData();
            // Only URIs with an authority are resolved through the content resolver to a file path
            // in the DATA column. Others are ignored.
            if (!TextUtils.isEmpty(uri.getAuthority())) {
                //查询选择图片
                Cursor cursor = getContentResolver().query(
                        uri,
                        new String[] { MediaStore.Images.Media.DATA },
                        null,
                        null,
                        null);
                //返回 没找到选择图片
                if (null == cursor) { 
                    return;
                }
                //光标移动至开头 获取图片路径
                cursor.moveToFirst();
                pathImage = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                cursor.close();
                // The path is listed here, but its grid thumbnail is added in onResume, which runs
                // after this result when the screen comes back.
                Map<String, Object> map = new HashMap<String, Object>(); 
        		map.put("pathImage", pathImage);
        		listfpathImage.add(map);
                
            }
            
        }
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Runs on every resume, but adds a thumbnail only when onActivityResult has left a path in
		// pathImage.
		if(!TextUtils.isEmpty(pathImage)){
			Bitmap addbmp = BitmapFactory.decodeFile(pathImage);
			HashMap<String, Object> map = new HashMap<String, Object>();  
			map.put("itemImage", addbmp);  
			imageItem.add(map); 
			// The adapter is rebuilt around the same imageItem list with the same Bitmap binder as
			// in onCreate. Because the field is replaced, later removals notify this new adapter.
			simpleAdapter = new SimpleAdapter(opinionxie.this, imageItem, R.layout.gridview_photo_item, new String[] { "itemImage" }, new int[] { R.id.imv_photo });  
			simpleAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {  
				public boolean setViewValue(View view, Object data,  
						String textRepresentation) {  
					if ((view instanceof ImageView) & (data instanceof Bitmap)) {  
						ImageView i = (ImageView) view;  
						i.setImageBitmap((Bitmap) data);  
						return true;  
					}  
					return false;  
				}  
			});
			gdv_photo.setAdapter(simpleAdapter);
			
            
        	simpleAdapter.notifyDataSetChanged();
            // Clearing the path means the next resume does not add the same photo again.
            pathImage = null;
        }
        
	}
	
	/**
	 * Builds a view that fills its parent and shows imageBitmap, which must be set before the
	 * call. The preview dialog uses it as its whole content and closes when it is tapped.
	 */
	private ImageView getView() {  
        ImageView imgView = new ImageView(this);  
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(  
                ViewGroup.LayoutParams.FILL_PARENT,  
                ViewGroup.LayoutParams.FILL_PARENT);  
        imgView.setLayoutParams(params);  
        imgView.setImageBitmap(imageBitmap);  
        return imgView;  
    }  
	
}
