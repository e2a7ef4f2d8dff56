/* Stand-in for the Baidu map SDK (not served): SearchResult, with the members the app calls. */
package com.baidu.mapapi.search.core;

public class SearchResult {
	public enum ERRORNO {
		NO_ERROR, RESULT_NOT_FOUND, AMBIGUOUS_ROURE_ADDR
	}

	/** No search service can be reached here: every result is "not found". */
	public ERRORNO error = ERRORNO.RESULT_NOT_FOUND;
}
