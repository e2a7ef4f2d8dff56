/* Stand-in for the Baidu location SDK (not served): LocationClientOption, with the members the app calls. */
package com.baidu.location;

public class LocationClientOption {
	public enum LocationMode {
		Hight_Accuracy
	}

	public static final int GpsFirst = 1;

	int scanSpan;
	boolean openGps;

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	/**
	 * Ignored in this stub, unlike the SDK, which keeps the coordinate type and reports locations
	 * in it.
	 */
	public void setCoorType(String coorType) {
	}

	public void setLocationMode(LocationMode mode) {
	}

	public void setPriority(int priority) {
	}

	public void setProdName(String name) {
	}

	public void disableCache(boolean disable) {
	}

	public void setAddrType(String type) {
	}

	public void setIsNeedAddress(boolean need) {
	}

	public void setIsNeedLocationDescribe(boolean need) {
	}

	public void setIsNeedLocationPoiList(boolean need) {
	}

	public void setNeedDeviceDirect(boolean need) {
	}

	public void setPoiNumber(int number) {
	}

	public void setPoiDistance(float distance) {
	}

	public void setPoiExtraInfo(boolean extra) {
	}
}
