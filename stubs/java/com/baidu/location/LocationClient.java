/* Stand-in for the Baidu location SDK (not served): LocationClient, with the members the app calls. */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/** Reports to its listeners the locations that Android's LocationManager gives. */
public class LocationClient {
	private final LocationManager manager;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final LocationListener updates = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			deliver(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	public LocationClient(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public boolean isStarted() {
		return started;
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		for (String provider : providers()) {
			if (manager.isProviderEnabled(provider)) {
				// Locations are requested with no minimum time or distance, ignoring any scan
				// span, which the Baidu SDK uses to pace locations.
				manager.requestLocationUpdates(provider, 0, 0, updates, Looper.getMainLooper());
			}
		}
		requestLocation();
	}

	public void stop() {
		started = false;
		manager.removeUpdates(updates);
	}

	/** Reports the newest known location, if there is one, on the main thread once the caller has returned, while started. */
	public int requestLocation() {
		Location newest = null;
		for (String provider : providers()) {
			Location last = manager.getLastKnownLocation(provider);
			if (last != null && (newest == null || last.getTime() > newest.getTime())) {
				newest = last;
			}
		}
		// Returns 1 only when no location is known; the Baidu SDK returns 1 for an unstarted
		// client, which here gets 0 and no delivery.
		if (newest == null) {
			return 1;
		}
		final Location fix = newest;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (started) {
					deliver(fix);
				}
			}
		});
		return 0;
	}

	private List<String> providers() {
		List<String> providers = new ArrayList<String>();
		if (option.openGps) {
			providers.add(LocationManager.GPS_PROVIDER);
		}
		providers.add(LocationManager.NETWORK_PROVIDER);
		return providers;
	}

	private void deliver(Location location) {
		BDLocation bd = new BDLocation(location);
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
			listener.onReceiveLocation(bd);
		}
	}
}
