/* Stand-in for the Baidu map SDK (not served): BaiduMapAppNotSupportNaviException, with the members the app calls. */
package com.baidu.mapapi.navi;

public class BaiduMapAppNotSupportNaviException extends Exception {
	private static final long serialVersionUID = 1L;

	public BaiduMapAppNotSupportNaviException(String message) {
		super(message);
	}
}
