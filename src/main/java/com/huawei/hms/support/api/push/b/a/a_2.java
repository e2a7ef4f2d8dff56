/*
 * Reports whether the app may post notifications, choosing the check by Android API level. From
 * API 24 the NotificationManager answers directly. On API 19 to 23 the app-ops service is queried
 * through reflection. Below 19, notifications are assumed allowed. The reflective helper treats
 * any lookup or invocation failure as enabled, so the result leans toward true whenever the check
 * can't be made.
 */
package com.huawei.hms.support.api.push.b.a;

import android.annotation.SuppressLint;
import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import java.lang.reflect.InvocationTargetException;

public class a_2 {
    public static boolean a(Context context) {
        boolean enable = false;
        if (Build.VERSION.SDK_INT >= 24) {
            enable = ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).areNotificationsEnabled();
        } else if (Build.VERSION.SDK_INT >= 19) {
            // API 19 to 23 have no direct query, so the app-ops mode for posting notifications is
            // read instead.
            enable = b(context);
        } else {
            enable = true;
        }
        return enable;
    }

    @SuppressLint({"NewApi", "InlinedApi"})
    private static boolean b(Context context) {
        boolean enable = true;
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;
        try {
            Class<?> appOpsClass = Class.forName(AppOpsManager.class.getName());
            // Reads the static OP_POST_NOTIFICATION constant (for a static field the argument to
            // get is ignored) and reflectively calls checkOpNoThrow(op, uid, package), unboxing
            // the returned mode.
            int enable2 = ((Integer) appOpsClass.getMethod("checkOpNoThrow", new Class[]{Integer.TYPE, Integer.TYPE, String.class}).invoke(appOps, new Object[]{Integer.valueOf(((Integer) appOpsClass.getDeclaredField("OP_POST_NOTIFICATION").get(Integer.class)).intValue()), Integer.valueOf(uid), pkg})).intValue();
            boolean enable3;
            // Mode 0 is AppOpsManager.MODE_ALLOWED; any other mode, such as ignored or errored,
            // counts as disabled.
            if (enable2 == 0) {
                enable3 = true;
            } else {
                enable3 = false;
            }
            return enable3;
        } catch (ClassNotFoundException e) {
            enable = true;
        } catch (NoSuchMethodException e2) {
            enable = true;
        } catch (NoSuchFieldException e3) {
            enable = true;
        } catch (InvocationTargetException e4) {
            enable = true;
        } catch (IllegalAccessException e5) {
            enable = true;
        } catch (RuntimeException e6) {
            enable = true;
        }
        return enable;
    }
}
