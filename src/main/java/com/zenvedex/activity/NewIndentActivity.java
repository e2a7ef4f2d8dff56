/*
 * Shows an incoming order to a driver, counts down 30 seconds with looping sound, vibration and a
 * woken, unlocked screen, and lets the driver accept the order; when time runs out it reports the
 * order as ignored. onCreate reads the driver id and saved location, requests the waiting-order
 * list, starts a once-per-second timer task and starts the alerts. The timer thread posts each
 * countdown value to the main-thread handler, which at "00" stops the alerts and calls LoadData
 * with "false"; the accept view calls it with "true". LoadData sends the first order in orderlist
 * to the accept or ignore endpoint, and most outcomes finish the activity. onDestroy stops the
 * timer and alerts, releases the wake lock and re-enables the keyguard.
 */
package com.zenvedex.activity;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.KeyguardManager.KeyguardLock;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.os.Vibrator;
import android.provider.MediaStore.Audio.Media;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.zenvedex.bean.LocInfo;
import com.zenvedex.bean.OrderCenterBean;
import com.zenvedex.bean.Person;
import com.zenvedex.bean.SPBean;
import com.zenvedex.bean.UserBean;
import com.zenvedex.dialog.DialogNoTextActivity;
import com.zenvedex.enums.Enum_ServiceType;
import com.zenvedex.helper.ZenveDexHelper;
import com.zenvedex.util.CrashHandler;
import com.zenvedex.util.SPUtil;
import com.zenvedex.util.SharedPrefUtil;
import com.zenvedex.util.StringUtil;
import com.zenvedex.view.CustomFontTextView;
import com.synetro.driver.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 司机接单界面
 */
public class NewIndentActivity extends BaseActivity {
	private static final String TAG = " NewIndentActivity ";

	/**
	 * Remaining seconds as a two-digit string; MyTimerTask decrements it, so starting from "30"
	 * the first tick shows "29" and the thirtieth shows "00".
	 */
	private String cTime = "30";
	/**
	 * Created on the main thread, so it receives the countdown strings posted from the Timer
	 * thread and updates views there rather than in the task.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// At "00" the countdown is over: the task is cancelled so no further ticks arrive,
			// sound and vibration stop, and the order is reported as not accepted. isStoped keeps
			// the player from being stopped and released twice, since the accept click may already
			// have done it.
			if (((String) msg.obj).equals("00")) {
				tv_newIndent.setText((String) msg.obj);
				if (mTimerTask != null) {
					mTimerTask.cancel();
				}
				mTimerTask = null;
				if (mRingtone != null) {
					mRingtone.stop();
				}
				if (mPlayer != null && !isStoped) {
					mPlayer.stop();
					mPlayer.release();
					mPlayer = null;
					isStoped = true;
				}
				if (vibrator != null) {
					vibrator.cancel();
				}
				LoadData(driverid, "false");
			} else {
				tv_newIndent.setText((String) msg.obj);
			}
		}
	};

	/** 启动订单执行页面的请求码 */
	public final static int NewIndentActivity_RECEIVE = 21;

	TextView tv_newIndent;
	CustomFontTextView tv_prompt;
	TextView txt_distance;
	TextView tv_pay_icon, tv_pay;

	private TextView tvNewIndent;

	private DialogNoTextActivity notext1;

	private Button btReceiveIndent;

	LinearLayout ll_endaddress2, ll_endaddress3, ll_endaddress4,
			ll_endaddress5;
	TextView txt_startaddress, txt_endaddress1, txt_endaddress2,
			txt_endaddress3, txt_endaddress4, txt_endaddress5;
	LinearLayout ll_startaddress, ll_endaddress1;

	RelativeLayout rl_receiveindent;
	View v_receiveindent;

	ImageView iv_servicetype;

	private String servicetype, driverid;

	LocInfo mLocInfo;

	/**
	 * One Timer per activity; onDestroy cancels it, which ends its thread, and a cancelled Timer
	 * cannot schedule tasks again.
	 */
	private Timer timer = new Timer();
	private MyTimerTask mTimerTask;

	PowerManager pm = null;
	KeyguardManager keyguardManager = null;
	WakeLock mWakelock = null;
	KeyguardLock keyguardLock = null;

	Vibrator vibrator = null;
	Ringtone mRingtone = null;

	private MediaPlayer mPlayer = null;

	/**
	 * Set once mPlayer has been stopped and released, so the click handler and the countdown
	 * handler never touch a released player.
	 */
	private boolean isStoped = false;

	SharedPreferences sp1;

	/**
	 * Points to the most recently created instance; onDestroy clears it only when it still refers
	 * to this one, so a newer instance is not wiped.
	 */
	public static NewIndentActivity instance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// 锁屏时显示并取消键盘锁定
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
		// 保持唤醒.无论用户在手机上做任何操作，屏幕和键盘白光保持亮着，直到用户离开为止。
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_new_indent2);
		instance=this;
		// Preferences file "time"; servicetype defaults to an empty string when nothing was saved.
		sp1 = getSharedPreferences("time", Context.MODE_PRIVATE);
		servicetype = sp1.getString("servicetype", "");
		UserBean uB = SharedPrefUtil.getLoginBean(NewIndentActivity.this);
		driverid = uB.getDriverId();
		mLocInfo = SharedPrefUtil.getLocInfo(NewIndentActivity.this);
		setViews2();
		setListeners2();
		// The list request is asynchronous, so orderlist is still empty while the countdown and
		// alerts start; LoadData copes with an empty list by requesting it again.
		driverWaitReceiveOrderListService();

		if (mTimerTask != null) {// 先停掉
			mTimerTask.cancel();
			mTimerTask = null;
		}

		mTimerTask = new MyTimerTask();

		// First tick after one second, then every second; each tick goes to the handler, not to
		// the views directly.
		timer.scheduleAtFixedRate(mTimerTask, 1000, 1000);// 每秒倒计时一次

		Uri uri = null;
		// A stored SPBean with a non-empty title supplies the chosen sound URI; otherwise uri
		// stays null and initMediaPlayer uses the bundled sound.
		Object o = SPUtil.readObject(this, "SPBean");// 后台选择音乐
		if (o != null) {
			SPBean mSPBean = (SPBean) o;
			if (mSPBean != null && mSPBean.getTitle() != null
					&& !mSPBean.getTitle().equals("")) {
				uri = Uri.parse(mSPBean.getPickedUri());
			}
		}

		initMediaPlayer(uri);

		startPowerKeyguard();
		virbate();
	}

	/**
	 * Replaced wholesale by each fetched list; index 0 is the order that accept and ignore act on,
	 * and the first five entries fill the address rows.
	 */
	List<OrderCenterBean> orderlist = new ArrayList<OrderCenterBean>();

	/**
	 * Media file paths appended by scannerMediaFile; it is never cleared, so repeated scans add
	 * duplicates.
	 */
	List<String> data = new ArrayList<String>();
	/**
	 * With a null uri it scans the media store and puts the second path into uri, but still
	 * creates the player from the bundled raw sound; that uri only appears in the debug report.
	 * MediaPlayer.create returns an already prepared player or null, so the prepare call below can
	 * throw IllegalStateException, which is handled by starting the player.
	 */
	private void initMediaPlayer(Uri uri) {
		
		if (uri == null) {
			scannerMediaFile();
			if (data.size() > 1) {
				uri = Uri.parse(data.get(1));
			}
			mPlayer = MediaPlayer.create(NewIndentActivity.this, R.raw.mp31);
		} else {
			mPlayer = MediaPlayer.create(NewIndentActivity.this, uri);
		}
		
		try {
			// Creation from the chosen URI failed, so the bundled sound is tried and the failing
			// uri is reported through CrashHandler. If this also returns null, setLooping throws a
			// NullPointerException, caught below, which falls back to startAlarm.
			if (mPlayer == null) { // 没有铃声(其实是未被读取)
				mPlayer = MediaPlayer.create(this, R.raw.mp31);
				String msg = "mPlayer == null  uri=" + uri;
				CrashHandler.uncaughtException2Task("debug", "initMediaPlayer", msg, "", driverid, "", "");
			}
			// Looping keeps the sound going until the accept click, the end of the countdown or
			// onDestroy stops it.
			mPlayer.setLooping(true);
			mPlayer.setVolume(100, 100);
			try {
				mPlayer.prepare();
			} catch (IllegalStateException e) {
				mPlayer.start();
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
			startAlarm();
		} catch (IOException e) {
			e.printStackTrace();
			//报错设置个我们默认的设置
			startAlarm();
		}catch (Exception e) {
			
			startAlarm();
		} finally {
			// Start is attempted on every path, including after startAlarm has replaced mPlayer; a
			// null player or a bad state is swallowed here.
			try {
				mPlayer.start();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}catch (Exception e) {
			}
		}
	}

	/**
	 * Replaces mPlayer with a looping player on the first default sound found. Because create
	 * returns a prepared player, prepare here can throw IllegalStateException before start is
	 * reached; the finally block in initMediaPlayer then starts it.
	 */
	private void startAlarm() {
		try {
			if (getSystemDefultRingtoneUri() != null) {
				mPlayer = MediaPlayer.create(this, getSystemDefultRingtoneUri());
				mPlayer.setLooping(true);
				mPlayer.setVolume(100, 100);
				mPlayer.prepare();
				mPlayer.start();
			}
		} catch (IllegalStateException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}catch (Exception e1) {
		}
		
	}

	/**
	 * Queries internal audio whose IS_NOTIFICATION column is not "0", in ascending _ID order.
	 * Column index 1 is Media.DATA because of the projection order, so data receives file paths.
	 */
	private void scannerMediaFile() {
		ContentResolver cr = this.getContentResolver();
		Cursor cursor = cr.query(Media.INTERNAL_CONTENT_URI, 
				new String[] { Media._ID, Media.DATA, Media.TITLE },
				Media.IS_NOTIFICATION + " != ?", new String[] { "0" }, Media._ID +" asc");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				data.add(cursor.getString(1));
			}
			cursor.close();
			Log.i(TAG, data.toArray().toString());
		}
	}

	/**
	 * 初始化控件
	 */
	private void setViews2() {
		iv_servicetype = (ImageView) findViewById(R.id.iv_servicetype);
		txt_distance = (TextView) findViewById(R.id.txt_distance);
		tv_pay_icon = (TextView) findViewById(R.id.tv_pay_icon);
		tv_pay = (TextView) findViewById(R.id.tv_pay);
		ll_startaddress = (LinearLayout) findViewById(R.id.ll_startaddress);
		ll_endaddress1 = (LinearLayout) findViewById(R.id.ll_endaddress1);
		ll_endaddress2 = (LinearLayout) findViewById(R.id.ll_endaddress2);
		ll_endaddress3 = (LinearLayout) findViewById(R.id.ll_endaddress3);
		ll_endaddress4 = (LinearLayout) findViewById(R.id.ll_endaddress4);
		ll_endaddress5 = (LinearLayout) findViewById(R.id.ll_endaddress5);
		txt_startaddress = (TextView) findViewById(R.id.txt_startaddress);
		txt_endaddress1 = (TextView) findViewById(R.id.txt_endaddress1);
		txt_endaddress2 = (TextView) findViewById(R.id.txt_endaddress2);
		txt_endaddress3 = (TextView) findViewById(R.id.txt_endaddress3);
		txt_endaddress4 = (TextView) findViewById(R.id.txt_endaddress4);
		txt_endaddress5 = (TextView) findViewById(R.id.txt_endaddress5);
		rl_receiveindent = (RelativeLayout) findViewById(R.id.rl_receiveindent);
		v_receiveindent = findViewById(R.id.v_receiveindent);
		tv_newIndent = (TextView) findViewById(R.id.tv_newIndent);

		// Rows two to five stay hidden until setValeus2 finds enough orders; INVISIBLE keeps their
		// layout space.
		ll_endaddress2.setVisibility(View.INVISIBLE);
		ll_endaddress3.setVisibility(View.INVISIBLE);
		ll_endaddress4.setVisibility(View.INVISIBLE);
		ll_endaddress5.setVisibility(View.INVISIBLE);
	}

	private void setListeners2() {
		// Disabling the view at once stops a second tap from sending a second accept; the accept
		// request's onSuccess and onFailure enable it again. The countdown is cancelled first so
		// it cannot fire an ignore while the accept is in flight.
		v_receiveindent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				v_receiveindent.setEnabled(false);
				if (mTimerTask != null) {
					mTimerTask.cancel();
				}
				mTimerTask = null;
				
				if (mPlayer != null && !isStoped) {
					mPlayer.stop();
					mPlayer.release();
					mPlayer = null;
					isStoped = true;
				}
				LoadData(driverid, "true");
			}
		});
	}

	/**
	 * Resets the extra address rows, then walks every order: it sums pay_fee and tip over all of
	 * them, and uses position to pick what each order fills. For example fees "12.5" and "20" with
	 * one tip "3" give 35.5, passed to getDecimalFormat with 0 decimals after the last order.
	 */
	private void setValeus2() {

		ll_endaddress2.setVisibility(View.INVISIBLE);
		ll_endaddress3.setVisibility(View.INVISIBLE);
		ll_endaddress4.setVisibility(View.INVISIBLE);
		ll_endaddress5.setVisibility(View.INVISIBLE);

		if (orderlist != null && orderlist.size() > 0) {
			double bpay_fee = 0;
			double btip = 0;

			for (int i = 0; i < orderlist.size(); i++) {
				OrderCenterBean bean = orderlist.get(i);

				// Blank fee or tip values are skipped; a non-numeric value makes parseDouble
				// throw, which is not caught here.
				if (!StringUtil.isBlank(bean.getPay_fee())) {
					bpay_fee += Double.parseDouble(bean.getPay_fee());
				}

				if (!StringUtil.isBlank(bean.getTip())) {
					btip += Double.parseDouble(bean.getTip());
				}

				if (i == orderlist.size() - 1) {
					tv_pay.setText(StringUtil.getDecimalFormat(bpay_fee + btip,
							0) + "");
				}

				// The first order sets the service icon, the distance, the start address and the
				// first destination; orders two to five add only their destination, and later
				// orders count only toward the total.
				if (i + 1 == 1) {
					// Only index "1" hides the pay fields; "2", "3" and "4" show them, and any
					// other index leaves icon and pay visibility unchanged.
					if (Enum_ServiceType.getIndex(bean.getServicetype()).equals(
							"1")) {
						iv_servicetype.setBackgroundResource(R.drawable.daijia);
						tv_pay_icon.setVisibility(View.GONE);
						tv_pay.setVisibility(View.GONE);
					} else if (Enum_ServiceType.getIndex(bean.getServicetype())
							.equals("2")) {
						iv_servicetype
								.setBackgroundResource(R.drawable.kuaisong);
						tv_pay_icon.setVisibility(View.VISIBLE);
						tv_pay.setVisibility(View.VISIBLE);
					} else if (Enum_ServiceType.getIndex(bean.getServicetype())
							.equals("3")) {
						iv_servicetype.setBackgroundResource(R.drawable.xiche);
						tv_pay_icon.setVisibility(View.VISIBLE);
						tv_pay.setVisibility(View.VISIBLE);
					} else if (Enum_ServiceType.getIndex(bean.getServicetype())
							.equals("4")) {
						iv_servicetype.setBackgroundResource(R.drawable.njian);
						tv_pay_icon.setVisibility(View.VISIBLE);
						tv_pay.setVisibility(View.VISIBLE);
					}
					String departure_x = bean.getDeparture_x();
					String departure_y = bean.getDeparture_y();
					if (!StringUtil.isBlank(departure_x)
							&& !StringUtil.isBlank(departure_y)
							&& !StringUtil.isBlank(mLocInfo.lon)
							&& !StringUtil.isBlank(mLocInfo.lat)) {
						double d_departure_x = Double
								.parseDouble(departure_x);
						double d_departure_y = Double
								.parseDouble(departure_y);
						double d_lon = Double.parseDouble(mLocInfo.lon);
						double d_lat = Double.parseDouble(mLocInfo.lat);
						// Both coordinates must lie strictly between 1 and 1000, otherwise the
						// distance text stays as it was. departure_y goes in as latitude and
						// departure_x as longitude, since LatLng takes latitude first.
						if ((d_departure_x > 1 && d_departure_y > 1)
								&& (d_departure_x < 1000 && d_departure_y < 1000)) {
							LatLng p1 = new LatLng(d_departure_y,
									d_departure_x);
							LatLng p2 = new LatLng(d_lat, d_lon);
							// The result is in metres, which is why it is divided by 1000 for the
							// kilometre label.
							double dis = DistanceUtil.getDistance(p1, p2);
							Log.i(TAG, dis + "");
							// Above 100 m it shows kilometres with one decimal, so 2350 m passes
							// 2.35; at 100 m or less it shows whole metres, so 80 m passes 80.
							if (dis > 100) {
								txt_distance.setText("距离您 "
										+ StringUtil.getDecimalFormat(
												dis / 1000, 1) + " 公里");
							} else {
								txt_distance.setText("距离您 "
										+ StringUtil.getDecimalFormat(dis, 0)
										+ " 米");
							}
						}
					}

					txt_startaddress.setText(bean.getDeparture_place());
					txt_endaddress1.setText(bean.getArrive_place());
					ll_endaddress1.setVisibility(View.VISIBLE);
				} else if (i + 1 == 2) {
					txt_endaddress2.setText(bean.getArrive_place());
					ll_endaddress2.setVisibility(View.VISIBLE);
				} else if (i + 1 == 3) {
					txt_endaddress3.setText(bean.getArrive_place());
					ll_endaddress3.setVisibility(View.VISIBLE);
				} else if (i + 1 == 4) {
					txt_endaddress4.setText(bean.getArrive_place());
					ll_endaddress4.setVisibility(View.VISIBLE);
				} else if (i + 1 == 5) {
					txt_endaddress5.setText(bean.getArrive_place());
					ll_endaddress5.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.new_indent, menu);
		return true;
	}

	/** 接单或未接单的请求 */
	private void LoadData(String id, final String judge) {
		if (mRingtone != null) {
			mRingtone.stop();
		}

		if (vibrator != null) {
			vibrator.cancel();
		}
		if (orderlist != null && orderlist.size() > 0) {
			// Re-reads the saved location so grab_x and grab_y reflect the position at the moment
			// of accepting or ignoring, not the one from onCreate.
			mLocInfo = SharedPrefUtil.getLocInfo(NewIndentActivity.this);
			RequestParams params = new RequestParams();
			params.put("servicetype", Enum_ServiceType.getIndex(orderlist.get(0)
					.getServicetype()));
			params.put("order_id", orderlist.get(0).getId());
			params.put("driver_id", driverid);
			params.put("phone", orderlist.get(0).getMobile());
			params.put("grab_x", mLocInfo.lon);
			params.put("grab_y", mLocInfo.lat);
			// Seconds since the epoch, as a string.
			params.put("grab_time", String.valueOf(System.currentTimeMillis() / 1000));
			if (judge.equals("true")) {// 点击接单
				ZenveDexHelper.get(
						"Corebusiness/orderAccept", params,
						new AsyncHttpResponseHandler() {
							@Override
							public void onStart() {
								super.onStart();
								v_receiveindent.setEnabled(false);
								if (notext1 == null) {
									notext1 = new DialogNoTextActivity(
											NewIndentActivity.this);
								}
								if (!notext1.isShowing()) {
									notext1.show();
								}
							}

							@Override
							public void onSuccess(String arg0) {
								super.onSuccess(arg0);
								Log.i(TAG, "接单：" + arg0);
								v_receiveindent.setEnabled(true);
								if (notext1 != null) {
									notext1.dismiss();
								}
								if (!StringUtil.isBlank(arg0)) {
									Person person = null;
									try {
										person = JSON.parseObject(arg0,
												Person.class);
									} catch (Exception e) {
									}
									if (person != null) {
										String msg = person.getMsg();
										// Status "1" opens the order execution page with this
										// order's id and closes this one; any other status shows
										// the server message and closes. A body that fails to
										// parse shows a network error, and a blank body a timeout,
										// both closing the page.
										if (person.getStatus().equals("1")) {// 接单成功
											if (notext1 != null) {
												notext1.dismiss();
											}

											// 进入订单执行页面
											Intent it = new Intent(
													NewIndentActivity.this,
													Execution_Service_Process.class);
											it.putExtra("order_id",
													orderlist.get(0).getId());
											startActivityForResult(it,
													NewIndentActivity_RECEIVE);

											finish();

										} else {// 接单失败
											if (notext1 != null) {
												notext1.dismiss();
											}
											Toast.makeText(
													NewIndentActivity.this,
													msg, Toast.LENGTH_LONG)
													.show();
											finish();
										}
									} else {
										if (notext1 != null) {
											notext1.dismiss();
										}
										Toast.makeText(
												NewIndentActivity.this,
												"网络错误", Toast.LENGTH_LONG)
												.show();
										finish();
									}
								} else {
									Toast.makeText(NewIndentActivity.this,
											"连接超时", Toast.LENGTH_LONG).show();
									finish();
								}
							}

							// On failure the page stays open with the view enabled so the driver
							// can tap again; the countdown was already cancelled by the click.
							@Override
							public void onFailure(Throwable arg0,
									String arg1) {
								super.onFailure(arg0, arg1);
								Log.i(TAG, "onFailure() 接单" + arg1);
								v_receiveindent.setEnabled(true);
								if (notext1 != null) {
									notext1.dismiss();
								}
								Toast.makeText(NewIndentActivity.this, "连接失败",
										Toast.LENGTH_LONG).show();
							}
						});

			}
			// The ignore request shows no progress dialog, and every outcome, failure included,
			// closes the page.
			if (judge.equals("false")) {// 超时 未接单
				ZenveDexHelper.get("Corebusiness/orderIgnore",
						params, new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(String arg0) {
								super.onSuccess(arg0);
								Log.i(TAG, "未接单：" + arg0);
								if (notext1 != null) {
									notext1.dismiss();
								}
								if (!StringUtil.isBlank(arg0)) {
									UserBean userBean = null;
									try {
										userBean = JSON.parseObject(arg0,
												UserBean.class);
									} catch (Exception e) {
									}
									if (userBean != null) {
										String msg = userBean.getMsg();
										// The reply is parsed as UserBean; status "1" shows the
										// not-accepted message, any other status the server
										// message.
										if (userBean.getStatus().equals("1")) {// 未接单成功
											Toast.makeText(
													NewIndentActivity.this,
													"未接单", Toast.LENGTH_LONG)
													.show();
											finish();
										} else {// 未接单失败
											Toast.makeText(
													NewIndentActivity.this,
													msg, Toast.LENGTH_LONG)
													.show();
											finish();
										}
									} else {
										Toast.makeText(NewIndentActivity.this,
												"网络错误", Toast.LENGTH_LONG)
												.show();
										finish();
									}
								} else {
									Toast.makeText(NewIndentActivity.this,
											"连接超时", Toast.LENGTH_LONG).show();
									finish();
								}
							}

							@Override
							public void onFailure(Throwable arg0,
									String arg1) {
								super.onFailure(arg0, arg1);
								Log.i(TAG, "onFailure()  未接单 " + arg1);
								if (notext1 != null) {
									notext1.dismiss();
								}
								Toast.makeText(NewIndentActivity.this, "连接失败",
										Toast.LENGTH_LONG).show();
								finish();
							}
						});
			}
		} else {
			// With no order loaded, the view is re-enabled and the list requested again; the
			// countdown is not restarted here.
			v_receiveindent.setEnabled(true);
			Toast.makeText(NewIndentActivity.this, "重新获取订单信息",
					Toast.LENGTH_SHORT).show();
			driverWaitReceiveOrderListService();
		}
	}

	/** 获取订单列表 */
	private void driverWaitReceiveOrderListService() {
		RequestParams params = new RequestParams();
		params.put("driver_id", driverid);
		params.put("lng", mLocInfo.lon);
		params.put("lat", mLocInfo.lat);
		ZenveDexHelper.get(
				"Servicepersonnel/driverWaitReceiveOrderList",
				params, new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
						if (notext1 == null) {
							notext1 = new DialogNoTextActivity(
									NewIndentActivity.this);
						}
						if (!notext1.isShowing()) {
							notext1.show();
						}
					}

					@Override
					public void onSuccess(String arg0) {
						super.onSuccess(arg0);
						Log.i(TAG, "接单列表：" + arg0);
						if (notext1 != null) {
							notext1.dismiss();
						}
						if (!StringUtil.isBlank(arg0)) {
							JSONObject jo = null;
							OrderCenterBean bean = null;
							List<OrderCenterBean> list = null;
							try {
								jo = JSON.parseObject(arg0);
								list = JSON.parseArray(jo.getString("data"),
										OrderCenterBean.class);
							} catch (Exception e) {
								// Runs when the first parse threw; if jo was never set, getString
								// throws and the inner catch leaves list null.
								try {
									list = JSON.parseArray(
											jo.getString("data"),
											OrderCenterBean.class);
								} catch (Exception e1) {
								}
							}
							// jo is null only when the body is not a JSON object, which is
							// reported as a network error.
							if (jo != null) {
								String msg = jo.getString("msg");
								if (jo.getString("status").equals("1")) {// 获取数据成功
									if (bean != null) {
										if (orderlist != null
												&& orderlist.size() > 0) {
											orderlist.clear();
										}
										// 当前接收的订单
										orderlist.add(bean);
									}
									// 添加所有的待接订单
									if (list != null) {
										// The list is replaced only when "data" parsed; otherwise
										// the previous orders are kept and redrawn.
										orderlist = list;
									}
									setValeus2();
								} else {// 订单获取失败
									Toast.makeText(NewIndentActivity.this, msg,
											Toast.LENGTH_LONG).show();
								}
							} else {
								Toast.makeText(NewIndentActivity.this, "网络错误",
										Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(NewIndentActivity.this, "连接超时",
									Toast.LENGTH_LONG).show();
						}
					}

					@Override
					public void onFailure(Throwable arg0, String arg1) {
						super.onFailure(arg0, arg1);
						Log.i(TAG, "onFailure()  接单列表 " + arg1);
						if (notext1 != null) {
							notext1.dismiss();
						}
						Toast.makeText(NewIndentActivity.this, "连接失败",
								Toast.LENGTH_LONG).show();
						finish();
					}
				});
	}

	/**
	 * Schedules a one-shot RTC_WAKEUP broadcast one millisecond from now, using request code 0 and
	 * an intent for this class.
	 */
	private void startAlarmManager() {
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		Intent pushintent1 = new Intent(this, NewIndentActivity.class);
		PendingIntent pi = PendingIntent.getBroadcast(this, 0, pushintent1, 0);
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		alarmManager.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis() + 1, pi);

	}

	/**
	 * Builds a PendingIntent equal to the one in startAlarmManager (same request code and intent),
	 * so cancel matches that alarm.
	 */
	private void cancelAlarmManager() {
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		Intent pushintent1 = new Intent(this, NewIndentActivity.class);
		PendingIntent pi = PendingIntent.getBroadcast(this, 0, pushintent1, 0);
		alarmManager.cancel(pi);
	}

	/**
	 * 点亮屏幕和解锁
	 */
	@SuppressLint("Wakelock")
	private void startPowerKeyguard() {
		// The first call creates a full wake lock that also wakes the screen and disables the
		// keyguard; later calls only acquire and disable again. onDestroy releases the lock and
		// re-enables the keyguard.
		if (pm == null) {
			pm = (PowerManager) getSystemService(POWER_SERVICE);
			mWakelock = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP
					| PowerManager.FULL_WAKE_LOCK, TAG);
			mWakelock.acquire();
			keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
			keyguardLock = keyguardManager.newKeyguardLock("unLock");
			keyguardLock.disableKeyguard();
		} else {
			mWakelock.acquire();
			keyguardLock.disableKeyguard();
		}
	}

	/**
	 * 铃声提示
	 * 
	 * @return
	 */
	private boolean startRingtone() {

		// Plays the stored picked URI through RingtoneManager and returns true once it starts; any
		// exception, such as a wrong stored type or a bad URI, returns false.
		Object o = SPUtil.readObject(this, "SPBean");
		if (o != null && !StringUtil.isBlank(o.toString())) {
			try {
				SPBean mSPBean = (SPBean) o;

				String path = mSPBean.getPath();

				String pickedUri = mSPBean.getPickedUri();

				mRingtone = RingtoneManager.getRingtone(this,
						Uri.parse(pickedUri));
				mRingtone.play();

				return true;

			} catch (Exception e) {

				Log.e("TAG", e.toString());

			}
		}
		return false;
	}

	/**
	 * 震动
	 */
	private void virbate() {
		if (vibrator == null) {
			vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		}
		// The first value is the delay before vibrating, then on and off times alternate: 100 ms
		// off, 2000 ms on. Repeat index 1 loops from the second element, so 2000 ms on and 100 ms
		// off continue until vibrator.cancel is called.
		long[] pattern = { 100, 2000, 100, 2000, 100, 2000, 100, 2000, 100,
				2000, 100, 2000, 100, 2000, 100, 2000, 100, 2000, 100, 2000,
				100, 2000, 100, 2000, 100, 2000, 100, 2000, 100, 2000 };
		vibrator.vibrate(pattern, 1);
	}

	/**
	 * Runs on the Timer thread: decrements cTime and zero-pads single digits, so "10" becomes "9"
	 * and then "09", then hands the string to the main-thread handler. A blank cTime skips the
	 * tick.
	 */
	class MyTimerTask extends TimerTask {
		public void run() {

			if (!StringUtil.isBlank(cTime)) {
				int iTime = Integer.parseInt(cTime);

				cTime = (iTime - 1) + "";
				if (cTime.length() == 1) {
					cTime = "0" + cTime;
				}
				Message message = handler.obtainMessage();
				message.obj = cTime;
				handler.sendMessage(message);
			}
		}
	};

	/**
	 * Tries the default alarm sound, then the notification sound, then the ringtone; null when
	 * none is set, in which case startAlarm does nothing.
	 */
	private Uri getSystemDefultRingtoneUri() {
		Uri mUri = RingtoneManager.getActualDefaultRingtoneUri(this,
				RingtoneManager.TYPE_ALARM);

		if (mUri == null) {
			mUri = RingtoneManager.getActualDefaultRingtoneUri(this,
					RingtoneManager.TYPE_NOTIFICATION);
		}

		if (mUri == null) {
			mUri = RingtoneManager.getActualDefaultRingtoneUri(this,
					RingtoneManager.TYPE_RINGTONE);
		}

		return mUri;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 屏蔽返回键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	@SuppressLint("Wakelock")
	protected void onDestroy() {
		super.onDestroy();

		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
		// Ends the Timer thread; cancelling the task alone would leave the thread alive.
		timer.cancel();

		if (mPlayer != null) {
			// mPlayer is already null when isStoped was set; for a live player, failures from stop
			// or release are swallowed so the remaining cleanup still runs.
			try {
				mPlayer.stop();
				mPlayer.release();
				mPlayer = null;
			} catch (Exception e) {
			}
		}

		if (mRingtone != null) {
			mRingtone.stop();
		}

		if (vibrator != null) {
			vibrator.cancel();
		}

		if (notext1 != null) {
			notext1.dismiss();
			notext1 = null;
		}

		// Released only while held, since releasing a wake lock that is not held throws.
		if (mWakelock != null && mWakelock.isHeld()) {
			mWakelock.release();
		}
		if (keyguardLock != null) {
			keyguardLock.reenableKeyguard();
		}

		if (instance == this) {
			instance = null;
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The execution page reports back with result code 22; status "1" in its extras closes
		// this page.
		if (requestCode == NewIndentActivity_RECEIVE
				&& resultCode == 22) {
			String status = data.getExtras().getString("status");
			if (!StringUtil.isBlank(status) && status.equals("1")) {
				finish();// 销毁此页面
			}
		}
	}

}
