/* Stand-in for the Baidu map SDK (not served): OnGetSuggestionResultListener, with the members the app calls. */
package com.baidu.mapapi.search.sug;

public interface OnGetSuggestionResultListener {
	void onGetSuggestionResult(SuggestionResult result);
}
