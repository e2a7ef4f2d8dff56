/* Stand-in for the Baidu map SDK (not served): HeatMap, with the members the app calls. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.Collection;

public class HeatMap {
	final Collection<LatLng> data;
	final int radius;
	final double opacity;
	BaiduMap map;

	HeatMap(Collection<LatLng> data, int radius, double opacity) {
		this.data = data;
		this.radius = radius;
		this.opacity = opacity;
	}

	public void removeHeatMap() {
		if (map != null && map.heatMap == this) {
			map.heatMap = null;
		}
		map = null;
	}

	public static class Builder {
		private Collection<LatLng> data;
		private int radius = 12;
		private double opacity = 0.6;

		public Builder data(Collection<LatLng> data) {
			this.data = data;
			return this;
		}

		public Builder radius(int radius) {
			this.radius = radius;
			return this;
		}

		public Builder opacity(double opacity) {
			this.opacity = opacity;
			return this;
		}

		public HeatMap build() {
			return new HeatMap(data, radius, opacity);
		}
	}
}
