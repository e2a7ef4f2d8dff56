/*
 * Keeps a driver app's session, position, timer and third-party login data in Android
 * SharedPreferences through static helpers that each take a Context. Almost every value lives in
 * the default preference file; location details alone go to a private file named "locinfo".
 * setLoginBean stores the logged-in user twice, as one Base64 Java-serialized object through
 * setObject and as separate string keys. getLoginBean reads the serialized copy first and rebuilds
 * the user from the separate keys when that copy is missing or has a blank driver id. Every write
 * ends in commit(), which writes synchronously.
 */
package com.zenvedex.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.zenvedex.bean.LocInfo;
import com.zenvedex.bean.UserBean;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class SharedPrefUtil {

    public static final String IS_FIRST_LOGIN = "is_first_login";

    /**
     * Returns true until setFistLogined has run, because a missing key falls back to the default
     * true.
     */
    public static boolean isFistLogin(Context ctx) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);
        return sharedPref.getBoolean(IS_FIRST_LOGIN, true);
    }

    /**
     * Storing false, not removing the key, is what makes isFistLogin report false from then on.
     */
    public static void setFistLogined(Context ctx) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(IS_FIRST_LOGIN, false);
        editor.commit();
    }

    /**
     * Reads the float under LNG and returns 0.0f when none is stored, so a zero result cannot be
     * told apart from an unset value.
     */
    public static float getLng(Context ctx) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);

        float value = 0.0f;

        value = sharedPref.getFloat(LNG, value);

        return value;
    }

    /**
     * Stored as a float in the default file, separate from the string coordinates that setLocInfo
     * writes to the "locinfo" file.
     */
    public static void setLng(Context ctx, float lng) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = sharedPref.edit().putFloat(LNG, lng);
        editor.commit();
    }

    /**
     * Same scheme as getLng: the float under LAT, or 0.0f when unset.
     */
    public static float getLat(Context ctx) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);

        float value = 0.0f;

        value = sharedPref.getFloat(LAT, value);

        return value;
    }

    public static void setLat(Context ctx, float lat) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = sharedPref.edit().putFloat(LAT, lat);
        editor.commit();
    }

    /**
     * Key of the Base64 serialized UserBean written by setObject and read back by getObject.
     */
    public static final String USERBEAN = "UserBean";

    /**
     * Per-field keys written by setLoginBean and read by the fallback branch of getLoginBean; each
     * pair of writer and reader must use the same constant.
     */
    public static final String DRIVERID = "driverid";
    public static final String ACCOUNT = "account";
    public static final String PASSWORD = "password";
    public static final String TIME_STRING = "time";
    public static final String DRIVER_NUMBER_STRING = "driver_number";
    public static final String DRIVER_NAME_STRING = "driver_name";
    public static final String DRIVER_RANK_STRING = "driver_rank";
    public static final String WORK_STATUS = "work_status";
    public static final String STATUS = "status";
    public static final String MONEY = "money";// 余额
    private static final String PHONENUMBER = "phonenumber";
    private static final String PHOTO = "photo";

    public static final String ARRIVE_TIME = "arrive_time";
    public static final String ARR_DEPARTURE_TIME = "arr_departure_time";

    private static final String Driver_Servicetype = "driver_servicetype";
    private static final String Driver_Servicetype_DJ = "driver_servicetype_dj";
    private static final String Driver_Servicetype_KS = "driver_servicetype_ks";
    private static final String Driver_Servicetype_XC = "driver_servicetype_xc";
    private static final String Driver_Huangguantime = "driver_huangguantime";

    private static final String Create_Time = "create_time";// 创建时间
    private static final String Driver_loglevel = "driver_loglevel";
    private static final String CONTRACT_STATUS = "contract_status";// 合同状态

    private static final String MERCHANTID = "merchantid";
    private static final String POSID = "posid";
    private static final String BRANCHID = "branchid";
    private static final String PUB = "pub";

    private static final String MINIMUM_AMOUNT = "minimum_amount";

    private static final String CONTRACT_ID = "contract_id";
    private static final String CONTRACT_VERSION = "contract_version";

    /**
     * Declared after the methods that use them, which Java allows for static constants.
     */
    public static final String LNG = "lng";
    public static final String LAT = "lat";

    /**
     * The user must not be null, since its getters are called right after setObject. The
     * serialized copy is committed first, then the separate fields go out in a second commit. A
     * field that is null is skipped rather than removed, so its previous value stays stored: if
     * the last user had money "10" and this one has null money, the fallback path in getLoginBean
     * still returns "10".
     */
    public static void setLoginBean(Context ctx, UserBean user) {
        setObject(ctx, USERBEAN, user);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = sharedPref.edit();
        if (user.getDriverId() != null) {
            editor.putString(DRIVERID, user.getDriverId());
        }
        if (user.getAccount() != null) {
            editor.putString(ACCOUNT, user.getAccount());
        }
        if (user.getPassword() != null) {
            editor.putString(PASSWORD, user.getPassword());
        }
        if (user.getTime() != null) {
            editor.putString(TIME_STRING, user.getTime());
        }
        if (user.getDriver_number() != null) {
            editor.putString(DRIVER_NUMBER_STRING, user.getDriver_number());
        }
        if (user.getDriver_name() != null) {
            editor.putString(DRIVER_NAME_STRING, user.getDriver_name());
        }
        if (user.getWork_status() != null) {
            editor.putString(WORK_STATUS, user.getWork_status());
        }
        if (user.getStatus() != null) {
            editor.putString(STATUS, user.getStatus());
        }
        if (user.getDriver_rank() != null) {
            editor.putString(DRIVER_RANK_STRING, user.getDriver_rank());
        }
        // 余额
        if (user.getMoney() != null) {
            editor.putString(MONEY, user.getMoney());
        }
        // 司机的联系电话
        if (user.getPhonenumber() != null) {
            editor.putString(PHONENUMBER, user.getPhonenumber());
        }

        // 司机头像的URL
        if (user.getPhoto() != null) {
            editor.putString(PHOTO, user.getPhoto());
        }

        // 上次到达时间
        if (user.getArrive_time() != null) {
            editor.putString(ARRIVE_TIME, user.getArrive_time());
        }

        // 上次离开时间
        if (user.getArr_departure_time() != null) {
            // Appending "" stores the value's string form; this happens only after the null check
            // has passed.
            editor.putString(ARR_DEPARTURE_TIME, user.getArr_departure_time()+"");
        }

        // 司机工作类型
        if (user.getServicetype() != null) {
            editor.putString(Driver_Servicetype, user.getServicetype() + "");
        }

        if (user.getHuangguantime() != null) {
            editor.putString(Driver_Huangguantime, user.getHuangguantime() + "");
        }

        if (user.getServicetype_dj() != null) {
            editor.putString(Driver_Servicetype_DJ, user.getServicetype_dj() + "");
        }

        if (user.getServicetype_ks() != null) {
            editor.putString(Driver_Servicetype_KS, user.getServicetype_ks() + "");
        }

        if (user.getServicetype_xc() != null) {
            editor.putString(Driver_Servicetype_XC, user.getServicetype_xc() + "");
        }

        if (user.getLoglevel() != null) {
            editor.putString(Driver_loglevel, user.getLoglevel());
        }

        if (user.getCreate_time() != null) {
            editor.putString(Create_Time, user.getCreate_time());
        }

        if (user.getContract_status() != null) {
            editor.putString(CONTRACT_STATUS, user.getContract_status());
        }

        if (user.getMerchantid() != null) {
            editor.putString(MERCHANTID, user.getMerchantid());
        }

        if (user.getPosid() != null) {
            editor.putString(POSID, user.getPosid());
        }

        if (user.getBranchid() != null) {
            editor.putString(BRANCHID, user.getBranchid());
        }

        if (user.getPub() != null) {
            editor.putString(PUB, user.getPub());
        }

        if (user.getMinimum_amount() != null) {
            editor.putString(MINIMUM_AMOUNT, user.getMinimum_amount());
        }

        if (user.getContract_id() != null) {
            editor.putString(CONTRACT_ID, user.getContract_id());
        }

        if (user.getContract_version() != null) {
            editor.putString(CONTRACT_VERSION, user.getContract_version());
        }

        // One commit writes all the non-null fields together.
        editor.commit();
    }

    public static UserBean getLoginBean(Context ctx) {
        // The serialized copy wins only when it exists and its driver id is not blank per
        // StringUtil.isBlank; otherwise the per-field keys are tried.
        UserBean user = getObject(ctx, USERBEAN, UserBean.class);
        if (user != null && !StringUtil.isBlank(user.getDriverId())) {
            return user;
        } else {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);
            String driver_id = sharedPref.getString(DRIVERID, null);
            String account = sharedPref.getString(ACCOUNT, null);
            // The fallback defaults differ by field: password and contract version become "", log
            // level "debug", several numeric-looking fields "0", and the rest null.
            String password = sharedPref.getString(PASSWORD, "");
            String time = sharedPref.getString(TIME_STRING, null);
            String driver_number_string = sharedPref.getString(DRIVER_NUMBER_STRING, null);
            String work_status = sharedPref.getString(WORK_STATUS, null);
            String status = sharedPref.getString(STATUS, null);
            String driver_name_string = sharedPref.getString(DRIVER_NAME_STRING, null);
            String driver_rank_string = sharedPref.getString(DRIVER_RANK_STRING, null);
            String money = sharedPref.getString(MONEY, null);

            String phonenumber = sharedPref.getString(PHONENUMBER, null);

            String photo = sharedPref.getString(PHOTO, null);

            String arrive_time = sharedPref.getString(ARRIVE_TIME, null);
            String arr_departure_time = sharedPref.getString(ARR_DEPARTURE_TIME, null);

            String driver_servicetype = sharedPref.getString(Driver_Servicetype, null);

            String driver_huangguantime = sharedPref.getString(Driver_Huangguantime, null);

            String driver_servicetype_dj = sharedPref.getString(Driver_Servicetype_DJ, null);

            String driver_servicetype_ks = sharedPref.getString(Driver_Servicetype_KS, null);

            String driver_servicetype_xc = sharedPref.getString(Driver_Servicetype_XC, null);

            String create_time = sharedPref.getString(Create_Time, null);
            String loglevel = sharedPref.getString(Driver_loglevel, "debug");
            String contract_status = sharedPref.getString(CONTRACT_STATUS, "0");
            String merchantid = sharedPref.getString(MERCHANTID, "0");
            String posid = sharedPref.getString(POSID, "0");
            String branchid = sharedPref.getString(BRANCHID, "0");
            String pub = sharedPref.getString(PUB, "0");
            String minimum_amount = sharedPref.getString(MINIMUM_AMOUNT, "0");

            String contract_id = sharedPref.getString(CONTRACT_ID, "0");

            String contract_version = sharedPref.getString(CONTRACT_VERSION, "");

            // Without a non-blank stored driver id, neither path produces a user and the method
            // returns null.
            if (!StringUtil.isBlank(driver_id)) {
                // The constructor takes its arguments by position, so each value must sit in the
                // matching parameter slot. Note that loglevel comes before create_time here.
                UserBean userbean = new UserBean(driver_id, account, password, time, driver_number_string, work_status,
                        status, driver_name_string, driver_rank_string, money, phonenumber, photo, arrive_time,
                        arr_departure_time, driver_servicetype, driver_huangguantime, driver_servicetype_dj,
                        driver_servicetype_ks, driver_servicetype_xc, loglevel, create_time, contract_status);

                // These fields are not among the constructor's arguments, so they are set
                // afterwards with the defaults read above.
                userbean.setMerchantid(merchantid);
                userbean.setPosid(posid);
                userbean.setBranchid(branchid);
                userbean.setPub(pub);
                userbean.setMinimum_amount(minimum_amount);

                userbean.setContract_id(contract_id);

                userbean.setContract_version(contract_version);

                return userbean;
            }
        }
        return null;
    }

    /**
     * Logged in means getLoginBean found a user by either path.
     */
    public static boolean checkLogin(Context ctx) {
        UserBean user = getLoginBean(ctx);
        return user != null;
    }

    /**
     * Removing just these two keys is enough to log out. getObject then finds no USERBEAN, and the
     * fallback finds no driver id, so getLoginBean returns null. The other per-field keys stay
     * stored.
     */
    public static void clearUserBean(Context ctx) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);
        sharedPref.edit().remove(USERBEAN).remove(DRIVERID).commit();
    }

    public static final String DRIVERWAITTIME = "driverWaitTime";

    // ---------------------------------------------------------------------
    public static String getDriverTime(Context ctx) {

        // Returns the stored wait-time string, or "00:00:00" when setDriverTime has never run.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);

        String value = "00:00:00";
        value = sharedPref.getString(DRIVERWAITTIME, value);

        return value;
    }

    public static void setDriverTime(Context ctx, String driverTime) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = sharedPref.edit().putString(DRIVERWAITTIME, driverTime);
        editor.commit();
    }

    // ---------------------------------------------------------------------
    // 订单检查间隔
    public static final String CHECK_UPDATE_TIME_KEY_ORDER = "check_update_time_key_order";

    public static long getUpdateIntervalOrder(Context ctx) {
        // Returns 30000 when nothing is stored; this class only reads this key and never writes
        // it.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);

        long value = 30000L;
        value = sharedPref.getLong(CHECK_UPDATE_TIME_KEY_ORDER, value);

        return value;
    }

    // ---------------------------------------------------------------------
    public static final String UPDATETIME = "updatetime";

    public static String getDriverUpdateTime(Context ctx) {
        // The default is the first 11 characters of the "yyyy-MM-dd HH:mm:ss" form of now. That is
        // the ten-character date plus the space after it, so the default ends in a space.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);

        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        String nowdata = sDateFormat.format(new java.util.Date());
        String value = (String) nowdata.subSequence(0, 11);

        // A value stored by setDriverUpdateTime replaces the computed default; toString() on a
        // String returns the same text.
        value = sharedPref.getString(UPDATETIME, value).toString();

        return value;
    }

    public static void setDriverUpdateTime(Context ctx, String time) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = sharedPref.edit().putString(UPDATETIME, time);
        editor.commit();
    }

    // ---------------------------------------------------------------------
    public static final String CUR_CITY = "cur_city";

    /**
     * Kept as a plain string; getCurCity returns "" until this has run.
     */
    public static void setCurCity(Context ctx, String city) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = sharedPref.edit().putString(CUR_CITY, city);
        editor.commit();
    }

    public static String getCurCity(Context ctx) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);
        return sharedPref.getString(CUR_CITY, "");
    }

    // ---------------------------------------------------------------------

    private static final String LOC_LAT = "loc_lat";
    /**
     * Keys in the separate "locinfo" preference file, not in the default file.
     */
    private static final String LOC_LNG = "loc_lng";
    private static final String ADDR = "addr";
    private static final String CITY = "city";

    /**
     * locInfo must not be null. All eight string fields are written in one commit. Per the Android
     * editor contract, a null field removes its key, so getLocInfo later reads "" for it.
     */
    public static void setLocInfo(Context ctx, LocInfo locInfo) {
        SharedPreferences sp = ctx.getSharedPreferences("locinfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(LOC_LAT, locInfo.lat);
        editor.putString(LOC_LNG, locInfo.lon);
        editor.putString(ADDR, locInfo.addr);
        editor.putString(CITY, locInfo.city);

        editor.putString("describe", locInfo.describe);
        editor.putString("poi", locInfo.poi);
        editor.putString("streetnumber", locInfo.streetnumber);
        editor.putString("street", locInfo.street);

        editor.commit();
    }

    public static LocInfo getLocInfo(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences("locinfo", Context.MODE_PRIVATE);
        // A new LocInfo is always returned, even when nothing was saved; every field then holds ""
        // rather than null.
        LocInfo locInfo = new LocInfo();
        locInfo.lat = sp.getString(LOC_LAT, "");
        locInfo.lon = sp.getString(LOC_LNG, "");
        locInfo.addr = sp.getString(ADDR, "");
        locInfo.city = sp.getString(CITY, "");

        locInfo.describe = sp.getString("describe", "");
        locInfo.poi = sp.getString("poi", "");
        locInfo.streetnumber = sp.getString("streetnumber", "");
        locInfo.street = sp.getString("street", "");

        return locInfo;
    }

    // ---------------------------------------------------------------------
    private static final String ORDER_WAIT = "order_wait";

    public static Map getOrderWait(Context ctx) {
        // Returns null when nothing is stored, when the text is blank, or when fastjson fails to
        // parse it; the parse exception is swallowed.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);
        String string = sharedPref.getString(ORDER_WAIT, "");
        if (!StringUtil.isBlank(string)) {
            try {
                return JSON.parseObject(string, Map.class);
            } catch (Exception e) {
            }
        }
        return null;
    }

    public static void setOrderWait(Context ctx, Map m) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = sharedPref.edit();
        // The whole map is replaced by its fastjson text, which getOrderWait parses back into a
        // Map.
        editor.putString(ORDER_WAIT, JSON.toJSONString(m));
        editor.commit();
    }

    // ---------------------------------------------------------------------

    public static void setObject(Context ctx, String key, Object object) {
        // Java-serializes the object and stores it as Base64 text under key. The object graph must
        // be Serializable; otherwise writeObject throws an IOException, which is printed, nothing
        // is stored, and any earlier value under the key stays.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(baos);
            out.writeObject(object);
            // Base64 output is ASCII, so the platform charset used by new String does not change
            // the text. The line breaks added by DEFAULT are accepted again by Base64.decode in
            // getObject.
            String objectVal = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(key, objectVal);
            editor.commit();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Both streams are closed in finally whether or not writing succeeded; the null checks
            // cover a failure while the ObjectOutputStream was being built.
            try {
                if (baos != null) {
                    baos.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static <T> T getObject(Context ctx, String key, Class<T> clz) {
        // Returns null when the key is absent or when deserialization throws; those exceptions are
        // only printed.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);

        T value = null;
        if (sharedPreferences.contains(key)) {
            String objectVal = sharedPreferences.getString(key, null);
            // Decoding runs outside the try, so an IllegalArgumentException for text that is not
            // Base64 reaches the caller.
            byte[] buffer = Base64.decode(objectVal, Base64.DEFAULT);

            ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
            ObjectInputStream ois = null;
            try {
                ois = new ObjectInputStream(bais);
                // The cast is unchecked because of erasure, so a stored object of another class
                // surfaces as a ClassCastException where the caller assigns the result, not here.
                value = (T) ois.readObject();
            } catch (StreamCorruptedException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (bais != null) {
                        bais.close();
                    }
                    if (ois != null) {
                        ois.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return value;
    }

    // ***************************************************************************
    public static final String SINA_UID = "sina_uid";
    public static final String WEIBO_ACCESS_TOKEN = "weibo_access_token";
    public static final String WEIBO_EXPIRES_IN = "weibo_expires_in";
    public static final String WEIBO_ACCESS_CURR_TIME = "weibo_sccess_curr_time";

    /**
     * Given how checkWeiboBind reads them, access_curr_time must be a millisecond timestamp string
     * and expires_in a number of seconds.
     */
    public static void setWeiboInfo(Context ctx, String uid, String access_token, String expires_in,
                                    String access_curr_time) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(SINA_UID, uid);
        editor.putString(WEIBO_ACCESS_TOKEN, access_token);
        editor.putString(WEIBO_EXPIRES_IN, expires_in);
        editor.putString(WEIBO_ACCESS_CURR_TIME, access_curr_time);
        editor.commit();
    }

    /**
     * Removes only the token and expiry and leaves uid and time, which is enough for
     * checkWeiboBind to return false.
     */
    public static void clearWeiboBind(Context ctx) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);
        sharedPref.edit().remove(WEIBO_ACCESS_TOKEN).remove(WEIBO_EXPIRES_IN).commit();
    }

    public static String getWeiboAccessToken(Context ctx) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);

        String weiboAccessToken = sharedPref.getString(WEIBO_ACCESS_TOKEN, null);

        return weiboAccessToken;
    }

    public static String getWeiboExpiresIn(Context ctx) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);

        String weiboExpiresIn = sharedPref.getString(WEIBO_EXPIRES_IN, null);

        return weiboExpiresIn;
    }

    public static String getWeiboAccessCurrTime(Context ctx) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);
        String weiboAccessCurrTime = sharedPref.getString(WEIBO_ACCESS_CURR_TIME, null);
        return weiboAccessCurrTime;
    }

    /**
     * Bound means all three values exist and the whole seconds since access_curr_time do not
     * exceed expires_in. Example: stored time 1000000, expires_in 7200, now 8200999. Then (8200999
     * - 1000000) / 1000 = 7200 after integer truncation, 7200 <= 7200 gives true, and at 8201000
     * the result becomes 7201, which gives false. Non-numeric stored text throws
     * NumberFormatException out of this method.
     */
    public static boolean checkWeiboBind(Context ctx) {
        String weiboAccessToken = getWeiboAccessToken(ctx);
        String weiboExpiresIn = getWeiboExpiresIn(ctx);
        String weiboAccessCurrTime = getWeiboAccessCurrTime(ctx);
        if (weiboAccessToken != null && weiboExpiresIn != null && weiboAccessCurrTime != null) {
            long currTime = System.currentTimeMillis();
            long accessCurrTime = Long.parseLong(weiboAccessCurrTime);
            long expiresIn = Long.parseLong(weiboExpiresIn);
            if ((currTime - accessCurrTime) / 1000 <= expiresIn) {
                return true;
            }
        }
        return false;
    }

    // *******************************************************************
    public static final String QQ_ACCESS_TOKEN = "qq_access_token";
    public static final String QQ_EXPIRES_IN = "qq_expires_in";
    public static final String QQ_OPENID = "qq_openid";
    public static final String QQ_ACCESS_CURR_TIME = "qq_sccess_curr_time";

    /**
     * access_curr_time must be a millisecond timestamp string and expires_in seconds, for the same
     * arithmetic as in checkQQBind.
     */
    public static void setQQInfo(Context ctx, String access_token, String expires_in, String openid,
                                 String access_curr_time) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(QQ_ACCESS_TOKEN, access_token);
        editor.putString(QQ_EXPIRES_IN, expires_in);
        editor.putString(QQ_OPENID, openid);
        editor.putString(QQ_ACCESS_CURR_TIME, access_curr_time);
        editor.commit();
    }

    public static String getQQAccessToken(Context ctx) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);
        String qqAccessToken = sharedPref.getString(QQ_ACCESS_TOKEN, null);
        return qqAccessToken;
    }

    public static String getQQExpiresIn(Context ctx) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);
        String qqExpiresIn = sharedPref.getString(QQ_EXPIRES_IN, null);
        return qqExpiresIn;
    }

    public static String getQQOpenid(Context ctx) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);
        String qqOpenid = sharedPref.getString(QQ_OPENID, null);
        return qqOpenid;
    }

    public static String getQQAccessCurrTime(Context ctx) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);
        String qqAccessCurrTime = sharedPref.getString(QQ_ACCESS_CURR_TIME, null);
        return qqAccessCurrTime;
    }

    /**
     * Unlike clearWeiboBind, this removes all four QQ keys, openid included.
     */
    public static void clearQQBind(Context ctx) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);
        sharedPref.edit().remove(QQ_ACCESS_TOKEN).remove(QQ_EXPIRES_IN).remove(QQ_OPENID).remove(QQ_ACCESS_CURR_TIME)
                .commit();
    }

    /**
     * Same rule as checkWeiboBind: true only while (now - stored millis) / 1000, truncated, is at
     * most expires_in; a non-numeric stored value throws NumberFormatException.
     */
    public static boolean checkQQBind(Context ctx) {
        String qqAccessToken = getQQAccessToken(ctx);
        String qqExpiresIn = getQQExpiresIn(ctx);
        String qqAccessCurrTime = getQQAccessCurrTime(ctx);
        if (qqAccessToken != null && qqExpiresIn != null && qqAccessCurrTime != null) {
            long currTime = System.currentTimeMillis();
            long accessCurrTime = Long.parseLong(qqAccessCurrTime);
            long expiresIn = Long.parseLong(qqExpiresIn);
            if ((currTime - accessCurrTime) / 1000 <= expiresIn) {
                return true;
            }
        }
        return false;
    }

    // *******************************************************************
    public static final String CHECK_UPDATE_TIME_KEY = "check_update_time_key";

    /**
     * Returns 300000 when nothing is stored, ten times the default of getUpdateIntervalOrder; this
     * class never writes the key.
     */
    public static long getUpdateInterval(Context ctx) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);
        long value = 300000L;
        value = sharedPref.getLong(CHECK_UPDATE_TIME_KEY, value);
        return value;
    }

    // ********************************************************************

    public final static String NAVIGATION_HISTORY_LOC = "navigation_history_loc";
    public static final String MOBILE = "mobile";
    public static final String NICKNAME = "nickname";

}
