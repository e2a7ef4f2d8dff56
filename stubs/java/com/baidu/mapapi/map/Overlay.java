/* Stand-in for the Baidu map SDK (not served): Overlay, with the members the app calls. */
package com.baidu.mapapi.map;

/** Something on the map; it stays on its map until removed. */
public abstract class Overlay {
	BaiduMap map;

	public void remove() {
		if (map != null) {
			map.overlays.remove(this);
			map = null;
		}
	}
}
