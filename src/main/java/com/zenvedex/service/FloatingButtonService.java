/*
 * Runs a draggable overlay button in its own window on top of other apps. onCreate, on API 26 and
 * later, creates a low-importance channel and goes foreground, then createView inflates the layout
 * and adds it to the WindowManager. The touch listener moves the window with the finger, and a
 * press that ends more than 5 px away from where it began counts as a drag; only a press without a
 * drag lets the click listener open HelpActivity. Bound clients can hide or show the button
 * through MyBind, unbinding stops the service, and onDestroy removes the window.
 */
package com.zenvedex.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.zenvedex.activity.HelpActivity;
import com.synetro.driver.R;

public class FloatingButtonService extends Service {
    private View view;
    /**
     * Returned from onBind; hidden() and show() touch the view, so they rely on createView having
     * run in onCreate.
     */
    private MyBind myBind = new MyBind();
    /**
     * Reset to false at the start of every touch event and set to true only on ACTION_UP after a
     * drag, so the click listener sees the result of the latest release.
     */
    private boolean isInterupter;
    private int window_width;
    private int state;
    private int window_height;
    private float x;
    private float y;
    private float mTouchStartX;
    private float mTouchStartY;
    private float StartX;
    private float StartY;
    private WindowManager wm;
    private WindowManager.LayoutParams wmParams;
    private float down_x;
    private float up_x;
    private float down_y;
    private float up_y;

    public class MyBind extends Binder {
        public FloatingButtonService getService() {
            return FloatingButtonService.this;
        }

        public void hidden() {
            view.setVisibility(View.GONE);
        }

        public void show() {
            view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            nm.createNotificationChannel(new NotificationChannel("floating_button",
                    "Floating button", NotificationManager.IMPORTANCE_LOW));
            startForeground(1, new Notification.Builder(this, "floating_button").setSmallIcon(R.drawable.app_logo).build());
        }
        createView();
    }

    private void createView() {
        view = LayoutInflater.from(this).inflate(R.layout.floatingbutton, null);
        WindowManager wmManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // The metrics are read once, so the size and start position use the display size at
        // creation time.
        DisplayMetrics dm = new DisplayMetrics();
        wmManager.getDefaultDisplay().getMetrics(dm);
        window_width = dm.widthPixels;
        window_height = dm.heightPixels;
        wm = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
        wmParams = new WindowManager.LayoutParams();
        // TYPE_APPLICATION_OVERLAY (API 26+) and TYPE_PHONE are overlay window types, so adding
        // it needs the draw-over-other-apps permission.
        wmParams.type = Build.VERSION.SDK_INT >= 26
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        wmParams.gravity = Gravity.LEFT | Gravity.TOP;
        // The window starts with its left edge at the screen width and its top halfway down; e.g.
        // on a 1080x1920 display x=1080, y=960, and the button is 216 px square.
        wmParams.x = window_width;
        wmParams.y = window_height / 2;
        wmParams.width = window_width / 5;
        wmParams.height = window_width / 5;
        wmParams.format = 1;
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                isInterupter = false;
                x = event.getRawX();
                y = event.getRawY() - 25; // 25是系统状态栏的高度
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        state = MotionEvent.ACTION_DOWN;
                        StartX = x;
                        StartY = y;
                        // These are the touch coordinates inside the view; updateViewPosition
                        // subtracts them so the point under the finger stays fixed while the
                        // window moves.
                        mTouchStartX = event.getX();
                        mTouchStartY = event.getY();
                        down_x = event.getRawX();
                        down_y = event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        state = MotionEvent.ACTION_MOVE;
                        updateViewPosition();
                        break;
                    case MotionEvent.ACTION_UP:
                        state = MotionEvent.ACTION_UP;
                        updateViewPosition();
                        // Cleared only after the final position update, which still needs the
                        // offsets from the press.
                        mTouchStartX = mTouchStartY = 0;
                        up_x = event.getRawX();
                        up_y = event.getRawY();
                        // Counts as a drag when either axis moved more than 5 px.
                        if (StrictMath.abs(down_x - up_x) > 5 || StrictMath.abs(down_y - up_y) > 5) {
                            isInterupter = true;
                        } else {
                            isInterupter = false;
                        }
                        break;
                }
                // Returning true after a drag consumes the release, so the view does not turn it
                // into a click.
                return isInterupter;
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isInterupter) {
                    Intent intent = new Intent(getApplicationContext(), HelpActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        });
        wm.addView(view, wmParams);
    }

    /**
     * Places the window's top-left corner at the finger minus the in-view offset; e.g. raw x 500
     * with an offset of 40 gives x=460, and raw y 800 becomes 775 with the 25 px shift, minus an
     * offset of 30 gives y=745.
     */
    private void updateViewPosition() {
        wmParams.x = (int) (x - mTouchStartX);
        wmParams.y = (int) (y - mTouchStartY);
        wm.updateViewLayout(view, wmParams);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // Removes the overlay that createView added; without it the window would stay on screen
        // after the service ends.
        wm.removeView(view);
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Ends the service once the last client unbinds.
        stopSelf();
        return super.onUnbind(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return myBind;
    }

}
