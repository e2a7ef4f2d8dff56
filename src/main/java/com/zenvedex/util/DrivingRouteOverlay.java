/*
 * Route overlay that keeps the route passed to setData but draws nothing. getOverlayOptions always
 * returns a new empty list, both marker getters return null, and node clicks return false;
 * subclasses override the markers.
 */
package com.zenvedex.util;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.search.route.DrivingRouteLine;

import java.util.ArrayList;
import java.util.List;

// 驾车路线覆盖物：路线的起终点标记由子类的 getStartMarker / getTerminalMarker 给出
public class DrivingRouteOverlay extends OverlayManager {
	private DrivingRouteLine route;

	public DrivingRouteOverlay(BaiduMap baiduMap) {
		super(baiduMap);
	}

	public void setData(DrivingRouteLine route) {
		this.route = route;
	}

	// 地图检索服务不返回路线节点，没有可画的覆盖物
	@Override
	public List<OverlayOptions> getOverlayOptions() {
		// A new list on each call, so callers may change it freely.
		return new ArrayList<OverlayOptions>();
	}

	public BitmapDescriptor getStartMarker() {
		return null;
	}

	public BitmapDescriptor getTerminalMarker() {
		return null;
	}

	public boolean onRouteNodeClick(int index) {
		return false;
	}
}
