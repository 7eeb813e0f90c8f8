// Stand-in for the AMap location SDK: hands on to Android's LocationManager and gives the listener
// the last known location, or else the first fix that comes, once per request.
package com.amap.api.location;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class LocationManagerProxy {
	private final LocationManager manager;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<AMapLocationListener, LocationListener> relays = new HashMap<>();

	private LocationManagerProxy(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	public void requestLocationData(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
		List<String> providers = manager.getAllProviders();
		for (String p : providers) {
			final Location location = manager.getLastKnownLocation(p);
			if (location != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onLocationChanged(new AMapLocation(location));
					}
				});
				return;
			}
		}
		LocationListener relay = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				// Every provider relays, and the passive one repeats another's fix: only the first counts.
				if (relays.get(listener) != this) return;
				removeUpdates(listener);
				listener.onLocationChanged(new AMapLocation(location));
			}
		};
		relays.put(listener, relay);
		for (String p : providers) {
			manager.requestLocationUpdates(p, Math.max(0, minTime), minDistance, relay, Looper.getMainLooper());
		}
	}

	// Android's own providers are always used, GPS among them.
	public void setGpsEnable(boolean enable) {
	}

	public void removeUpdates(AMapLocationListener listener) {
		LocationListener relay = relays.remove(listener);
		if (relay != null) {
			manager.removeUpdates(relay);
		}
	}

	public void destroy() {
		handler.removeCallbacksAndMessages(null);
		for (LocationListener relay : relays.values()) {
			manager.removeUpdates(relay);
		}
		relays.clear();
	}
}
