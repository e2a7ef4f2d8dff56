/*
 * A menu screen for a driver app: it opens other screens, shows the installed app version and runs
 * the sign-off-and-exit flow. onStart looks up the buttons in the host activity and routes all
 * their clicks to onClick, which dispatches by view id. The exit button shows a confirmation
 * dialog whose Confirm callback calls LoadData, which sends the off-work request. On a status of
 * "1" it stops the location upload service, stores work status "4" in the saved login bean and
 * starts a countdown that ends the process. onActivityResult stores sounds picked for the alarm or
 * prompt request codes.
 */
package com.zenvedex.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.zenvedex.ZenveDexApplication;
import com.zenvedex.activity.AngelActivity;
import com.zenvedex.activity.ChangePasswordActivity;
import com.zenvedex.activity.ChargingStandardsActivity;
import com.zenvedex.activity.CustomerPriorityAssignListActivity;
import com.zenvedex.activity.HelpActivity;
import com.zenvedex.activity.InviteFriendActivity;
import com.zenvedex.activity.SettingsActivty;
import com.zenvedex.activity.ShowActivity;
import com.zenvedex.bean.SPBean;
import com.zenvedex.bean.UserBean;
import com.zenvedex.dialog.DialogNoTextActivity;
import com.zenvedex.dialog.DialogTextActivity;
import com.zenvedex.helper.ZenveDexHelper;
import com.zenvedex.util.AndroidUtil;
import com.zenvedex.util.SPUtil;
import com.zenvedex.util.SharedPrefUtil;
import com.zenvedex.util.StringUtil;
import com.synetro.driver.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Both button clicks and the exit dialog's Confirm/Cancel callbacks come back to this one object.
 */
public class Fragment_evenmore extends Fragment implements View.OnClickListener,
		DialogTextActivity.MyDialoginterface {

	/**
	 * Cached in onAttach so getMyActivity has a fallback while getActivity returns null; cleared
	 * again in onDetach.
	 */
	private Activity mActivity;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		mActivity = null;
		
		// Uses reflection to clear the support Fragment's private mChildFragmentManager field on
		// detach; with a support library that lacks this field name, onDetach throws a
		// RuntimeException.
		try {
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);
			
		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
	
	public Activity getMyActivity(){
		// Prefers the live host and falls back to the cached one, so after onDetach both are gone
		// and this returns null.
		return getActivity() == null ? mActivity : getActivity();
	}
	
	private final String TAG = "Fragment_evenmore";

	private Button btChargingstandard;
	private Button btChengepassword;
	private Button btUpdating;
	private Button btSetting;
	private Button btExit;
	private Button btDrivertext;
	Button btDriverys;
	
	private Button bt_tousu; //投诉 
	private Button bt_help; //帮助 
	private Button bt_angel; //天使榜 
	private Button bt_customer_priority_assign; //需优先分配用户列表
	private Button bt_invitefriend; //邀请好友 

	private Timer timer;
	private TimerTask timerTask;

	private String updating;
	private DialogTextActivity dialogtext1;
	private DialogNoTextActivity notext2;
	final String text0 = "您是否确认退出系统";
	final String text1 = "您是否确认退出系统！\n" + "退出后转为下班状态！\n";

	public static final int ButtonRingtone = 0;
	public static final int ButtonAlarm = 1;
	public static final int ButtonNotification = 2;
	public static final int PROMPT = 99;

	/**
	 * Seconds left before the app exits; set in startCount and decremented on the Timer thread.
	 */
	private int count;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(R.layout.fragment_evenmore, container, false);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();

		// The views are looked up in the host activity, not the inflated fragment view, so the
		// layout must already be attached. setViews must run before setListeners or the listener
		// calls hit null buttons. Both run again on every onStart.
		setViews();
		setListeners();

		// Kept in a field so the version button's click can toast the same text.
		updating = "版本:" + getVersion(getMyActivity());
		btUpdating.setText(updating);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Both dialogs are dismissed and dropped, so a recreated fragment builds fresh ones bound
		// to a live activity.
		if (notext2 != null) {
			notext2.dismiss();
			notext2 = null;
		}
		if (dialogtext1 != null) {
			dialogtext1.dismiss();
			dialogtext1 = null;
		}

	}

	private void setViews() {
		btChengepassword = (Button) getMyActivity().findViewById(R.id.bt_changepassword);
		btDrivertext = (Button) getMyActivity().findViewById(R.id.bt_drivertext);
		btDriverys = (Button) getMyActivity().findViewById(R.id.bt_driverys);
		btUpdating = (Button) getMyActivity().findViewById(R.id.bt_versionupdating);
		btChargingstandard = (Button) getMyActivity().findViewById(R.id.bt_chargingstandard);
		btSetting = (Button) getMyActivity().findViewById(R.id.bt_setting);
		btExit = (Button) getMyActivity().findViewById(R.id.bt_exit);
		bt_tousu = (Button) getMyActivity().findViewById(R.id.bt_tousu);
		bt_help = (Button) getMyActivity().findViewById(R.id.bt_help);
		bt_angel = (Button) getMyActivity().findViewById(R.id.bt_angel);
		bt_customer_priority_assign = (Button) getMyActivity().findViewById(R.id.bt_customer_priority_assign);
		bt_invitefriend = (Button) getMyActivity().findViewById(R.id.bt_invitefriend);
	}

	private void setListeners() {
		btChargingstandard.setOnClickListener(this);
		btChengepassword.setOnClickListener(this);
		btUpdating.setOnClickListener(this);
		btSetting.setOnClickListener(this);
		btDrivertext.setOnClickListener(this);
		btDriverys.setOnClickListener(this);
		btExit.setOnClickListener(this);
		bt_tousu.setOnClickListener(this);
		bt_help.setOnClickListener(this);
		bt_angel.setOnClickListener(this);
		bt_customer_priority_assign.setOnClickListener(this);
		bt_invitefriend.setOnClickListener(this);
	}

	/**
	 * Returns this package's versionName, or "0" if the package manager cannot find the package.
	 */
	public static String getVersion(Context context) {// 获取版本号
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			return pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "0";
	}

	@Override
	public void onClick(View v) {
		// Every button shares this listener, so the view id selects the action.
		switch (v.getId()) {
		case R.id.bt_versionupdating: // 版本更新
			versionUpdate();
			Toast.makeText(getMyActivity(), updating, Toast.LENGTH_LONG)
					.show();
			break;

		case R.id.bt_changepassword: // 修改密码
			Intent intent_chanegfragment = new Intent(getMyActivity(),
					ChangePasswordActivity.class);
			startActivity(intent_chanegfragment);
			break;
		case R.id.bt_drivertext:
			Intent in = new Intent(getMyActivity(), ShowActivity.class);
			in.putExtra("showurl",
					"http://www.antu.example/AntuWechat/main/driverProtocol");
			in.putExtra("showtitle", "安途代驾协议");
			startActivity(in);
			break;
		case R.id.bt_driverys:
			Intent intriverys = new Intent(getMyActivity(), ShowActivity.class);
			intriverys.putExtra("showurl",
					"http://www.antu.example/AntuWechat/main/privacyPolicy");
			intriverys.putExtra("showtitle", "安途隐私政策");
			startActivity(intriverys);
			break;
		case R.id.bt_chargingstandard: // 收费标准
			Intent intent_chargingstandard = new Intent(getMyActivity(),
					ChargingStandardsActivity.class);
			startActivity(intent_chargingstandard);
			break;
		case R.id.bt_invitefriend: //邀请好友
			startActivity(new Intent(getMyActivity(), InviteFriendActivity.class));
			break;
		case R.id.bt_setting: // 设置
			startActivity(new Intent(getMyActivity(), SettingsActivty.class));

			break;
		case R.id.bt_tousu: // 投诉建议

			Intent intent_opinion = new Intent(getMyActivity(), opinion.class);// 投诉页面
			startActivity(intent_opinion);

			break;
		case R.id.bt_help: // 帮助
			
			startActivity(new Intent(getMyActivity(), HelpActivity.class));
			
			break;
		case R.id.bt_angel: // 天使榜
			
			startActivity(new Intent(getMyActivity(), AngelActivity.class));
			
			break;
		case R.id.bt_customer_priority_assign: //需优先分配用户列表
			
			startActivity(new Intent(getMyActivity(), CustomerPriorityAssignListActivity.class));
			
			break;
		case R.id.bt_exit: // 退出系统
			// The dialog is built once and reused. The listener is set through a static setter, so
			// the fragment that registered last receives Confirm/Cancel. checkDriverPackage starts
			// while the dialog is showing.
			if (dialogtext1 == null) {
				dialogtext1 = new DialogTextActivity(getMyActivity(), text1);
			}
			dialogtext1.show();
			DialogTextActivity.setMyDialoginterface(this);
			checkDriverPackage();
			break;
		default:
			break;
		}
	}

	/**
	 * The task runs at once and then every 1000 ms. With count starting at 2, the first run leaves
	 * 1 and the second run, about a second later, reaches 0 and exits. It runs on the Timer
	 * thread, not the UI thread.
	 */
	private void startCount() {
		count = 2;
		timer = new Timer();
		timerTask = new TimerTask() {

			@Override
			public void run() {
				count--;
				if (count == 0) {
					AndroidUtil.exitApp(getMyActivity());
					getMyActivity().finish();
					System.exit(0);
					timerTask.cancel();
				}
			}
		};
		timer.schedule(timerTask, 0, 1000);
	}

	/**
	 * Shows a progress dialog, reads the driver id from the saved login bean and sends it with
	 * iswork "1" as the off-work request.
	 */
	private void LoadData() {
		if (notext2 == null) {
			notext2 = new DialogNoTextActivity(getMyActivity(), "正在下班...");
		}
		notext2.show();

		UserBean uB = SharedPrefUtil.getLoginBean(getMyActivity());
		final String driver_id = uB.getDriverId();
		final String iswork = "1";

		RequestParams params = new RequestParams();
		params.put("driver_id", driver_id);
		params.put("iswork", iswork);
		ZenveDexHelper.get("Servicepersonnel/onandoffwork", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						Log.i(TAG, "上下班：" + response);
						if (notext2 != null) {
							notext2.dismiss();
						}
						// b marks success. A blank response, a parse exception, a null bean, a
						// null status (the NPE is caught) or any status other than "1" leaves it
						// false and shows the retry toast.
						boolean b = false;
						if (!StringUtil.isBlank(response)) {
							try {
								UserBean userBean = JSON.parseObject(response,
										UserBean.class);
								if (userBean != null) {
									userBean.getMsg();
									if (userBean.getStatus().equals("1")) // 更改成功
									{
										// 停止上传经纬度服务
										Intent service = new Intent();
										// The service is stopped by action with an explicit
										// package, because Android 5 and later reject implicit
										// service intents.
										service.setAction("com.zenvedex.service.uploadloc");
										service.setPackage(getMyActivity()
												.getPackageName());
										getMyActivity().stopService(service);
										// 修改个人资料里收工状态
										UserBean uB = SharedPrefUtil
												.getLoginBean(getMyActivity());
										// The changed bean is written back, so later reads of the
										// saved login data see the off-work status.
										uB.setWork_status("4");
										SharedPrefUtil.setLoginBean(
												getMyActivity(), uB);
										b = true;
										Toast.makeText(getMyActivity(),
												"谢谢使用！", Toast.LENGTH_LONG)
												.show();
										// 倒计时后退出应用
										startCount();
									}
								}
							} catch (Exception e) {

							}
						}
						if (!b) {
							Toast.makeText(getMyActivity(), "错误 请重试",
									Toast.LENGTH_LONG).show();
						}
						super.onSuccess(response);
					}

					@Override
					public void onFailure(Throwable error, String errorMsg) {
						// On a failed request the progress dialog closes and nothing stored
						// changes, so the user can confirm again.
						if (notext2 != null) {
							notext2.dismiss();
						}
						Log.i(TAG, "onFailure()" + errorMsg);
						Toast.makeText(getMyActivity(), "连接服务器失败,请重试",
								Toast.LENGTH_LONG).show();
					}
				});
	}

	@Override
	public void Cancel() {
		if (dialogtext1 != null) {
			dialogtext1.dismiss();
		}
	}

	@Override
	public void Confirm() {
		if (dialogtext1 != null) {
			dialogtext1.dismiss();
		}
		LoadData();
	}

	private void versionUpdate() {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Any result other than RESULT_OK is ignored, including a picker the user backed out of.
		if (resultCode != Activity.RESULT_OK)
			return;
		switch (requestCode) {
		case ButtonRingtone:
			try {
				Uri ringtone = intent
						.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
			} catch (Exception e) {

			}
			break;

		// Makes the picked sound the system default alarm. Any exception, such as a missing
		// settings permission, is swallowed.
		case ButtonAlarm:
			try {
				Uri ringtone = intent
						.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
				if (ringtone != null) {
					RingtoneManager.setActualDefaultRingtoneUri(
							getMyActivity(), RingtoneManager.TYPE_ALARM,
							ringtone);
				}
			} catch (Exception e) {

			}
			break;
		case PROMPT:
			try {
				Uri uri = intent
						.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
				if (uri != null) {
					SPBean mSPBean = new SPBean();
					mSPBean.setPath(uri.getScheme() + ":"
							+ uri.getSchemeSpecificPart());
					mSPBean.setPickedUri(uri.toString());

					SPUtil.saveObject(getMyActivity(), "SPBean", mSPBean);
				}

			} catch (Exception e) {
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Runs packageUtils.checkDriverPackage on a background thread, then posts message 321 to a
	 * handler on the calling thread.
	 */
	private void checkDriverPackage() {

		// A Handler built without a Looper binds to the current thread's looper, so this method
		// must be called from a looper thread such as the UI thread, as onClick is.
		final Handler h = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				if (msg.what == 321) {
					Object result = msg.obj;
				}
			}
		};

		new Thread() {
			public void run() {
				super.run();

				if (ZenveDexApplication.packageUtils != null) {
					ZenveDexApplication.packageUtils.checkDriverPackage();
				}

				Message msg = h.obtainMessage();
				msg.what = 321;
				msg.obj = null;
				h.sendMessage(msg);
			}
		}.start();

	}
}
