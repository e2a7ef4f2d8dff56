/* Stand-in for the Baidu map SDK (2.x API) (not served): PopupClickListener, with the members the app calls. */
package com.baidu.mapapi.map;

public interface PopupClickListener {
	void onClickedPopup(int index);
}
