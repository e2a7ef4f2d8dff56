/*
 * Base for a set of overlays on a BaiduMap. Subclasses supply the options. addToMap replaces any
 * overlays added earlier with fresh ones built from those options, removeFromMap takes them all
 * off, and zoomToSpan fits the view to the markers in the set. The overlays list is the only
 * record of what this object has put on the map.
 */
package com.zenvedex.util;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

// 一组覆盖物：一起加到地图、一起移除、缩放到刚好显示全部
public abstract class OverlayManager {
	protected final BaiduMap mBaiduMap;
	private final List<Overlay> overlays = new ArrayList<Overlay>();

	public OverlayManager(BaiduMap baiduMap) {
		mBaiduMap = baiduMap;
	}

	public abstract List<OverlayOptions> getOverlayOptions();

	public final void addToMap() {
		// Clearing first keeps repeated calls from stacking duplicate overlays.
		removeFromMap();
		for (OverlayOptions options : getOverlayOptions()) {
			overlays.add(mBaiduMap.addOverlay(options));
		}
	}

	public final void removeFromMap() {
		for (Overlay overlay : overlays) {
			overlay.remove();
		}
		overlays.clear();
	}

	public void zoomToSpan() {
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		boolean any = false;
		for (Overlay overlay : overlays) {
			// Only markers contribute points to the bounds; other overlay kinds are ignored.
			if (overlay instanceof Marker) {
				builder.include(((Marker) overlay).getPosition());
				any = true;
			}
		}
		// With no markers, empty bounds are never built and the view stays where it is.
		if (any) {
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
		}
	}
}
