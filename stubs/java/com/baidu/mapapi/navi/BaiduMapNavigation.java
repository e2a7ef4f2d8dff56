/* Stand-in for the Baidu map SDK (not served): BaiduMapNavigation, with the members the app calls. */
package com.baidu.mapapi.navi;

import android.content.Context;

/** Navigation needs the Baidu Map app, which is not installed here. */
public class BaiduMapNavigation {
	public static boolean openBaiduMapNavi(NaviParaOption option, Context context)
			throws BaiduMapAppNotSupportNaviException {
		throw new BaiduMapAppNotSupportNaviException("Baidu Map app not installed");
	}
}
