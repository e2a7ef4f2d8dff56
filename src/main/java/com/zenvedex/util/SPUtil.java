/*
 * Passes calls through to SharedPrefUtil's object storage under a key the caller chooses; reads
 * ask for a plain Object.
 */
package com.zenvedex.util;

import android.content.Context;

// 以序列化形式把对象存入偏好设置
public class SPUtil {

	public static void saveObject(Context context, String key, Object object) {
		SharedPrefUtil.setObject(context, key, object);
	}

	public static Object readObject(Context context, String key) {
		return SharedPrefUtil.getObject(context, key, Object.class);
	}
}
