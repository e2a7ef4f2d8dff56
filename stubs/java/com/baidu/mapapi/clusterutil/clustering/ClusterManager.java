/* Stand-in for the Baidu map cluster utility (not served): ClusterManager, with the members the app calls. */
package com.baidu.mapapi.clusterutil.clustering;

import android.content.Context;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/** Puts one marker on the map for each item (no grouping) and reports taps on them. */
public class ClusterManager<T extends ClusterItem> implements BaiduMap.OnMapStatusChangeListener, BaiduMap.OnMarkerClickListener {
	public interface OnClusterClickListener<T extends ClusterItem> {
		boolean onClusterClick(Cluster<T> cluster);
	}

	public interface OnClusterItemClickListener<T extends ClusterItem> {
		boolean onClusterItemClick(T item);
	}

	private final BaiduMap map;
	private final Map<Marker, T> markers = new LinkedHashMap<Marker, T>();
	/**
	 * Stored but never called in this stub, which makes no cluster markers; the SDK calls it when
	 * a cluster is tapped.
	 */
	private OnClusterClickListener<T> clusterClickListener;
	private OnClusterItemClickListener<T> itemClickListener;

	public ClusterManager(Context context, BaiduMap map) {
		this.map = map;
	}

	public void addItems(Collection<T> items) {
		for (T item : items) {
			Marker marker = (Marker) map.addOverlay(new MarkerOptions().position(item.getPosition()).icon(item.getBitmapDescriptor()));
			markers.put(marker, item);
		}
	}

	public void clearItems() {
		for (Marker marker : markers.keySet()) {
			marker.remove();
		}
		markers.clear();
	}

	public void setOnClusterClickListener(OnClusterClickListener<T> listener) {
		clusterClickListener = listener;
	}

	public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
		itemClickListener = listener;
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		T item = markers.get(marker);
		return item != null && itemClickListener != null && itemClickListener.onClusterItemClick(item);
	}

	@Override
	public void onMapStatusChangeStart(MapStatus status) {
	}

	@Override
	public void onMapStatusChange(MapStatus status) {
	}

	/**
	 * Empty in this stub; the SDK's manager regroups its items into clusters when the map's zoom
	 * changes.
	 */
	@Override
	public void onMapStatusChangeFinish(MapStatus status) {
	}
}
