/* Stand-in for the Baidu map SDK (not served): ReverseGeoCodeResult, with the members the app calls. */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class ReverseGeoCodeResult extends SearchResult {
	public static class AddressComponent {
		public String province;
		public String city;
		public String district;
	}

	public String getAddress() {
		return null;
	}

	public AddressComponent getAddressDetail() {
		return new AddressComponent();
	}

	public List<PoiInfo> getPoiList() {
		return new ArrayList<PoiInfo>();
	}
}
