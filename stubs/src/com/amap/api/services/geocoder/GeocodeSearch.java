// Stand-in for the AMap search SDK: reverse look-ups hand on to Android's Geocoder on a worker thread;
// the listener gets code 0 and the address, or a non-zero code when none is found.
package com.amap.api.services.geocoder;

import java.util.List;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

public class GeocodeSearch {
	public static final String AMAP = "autonavi";

	private final Context context;
	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
		this.context = context;
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	public void getFromLocationAsyn(final RegeocodeQuery query) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				RegeocodeAddress found = null;
				try {
					// Unlike the AMap SDK, which asks its own web service, Android's Geocoder
					// needs a platform backend; without one this finds nothing or throws, giving
					// code 1.
					List<Address> list = new Geocoder(context).getFromLocation(query.point.getLatitude(), query.point.getLongitude(), 1);
					if (list != null && !list.isEmpty()) {
						Address a = list.get(0);
						String city = a.getLocality() != null ? a.getLocality() : a.getAdminArea();
						found = new RegeocodeAddress(city, a.getAddressLine(0));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				final RegeocodeResult result = found == null ? null : new RegeocodeResult(found);
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onRegeocodeSearched(result, result == null ? 1 : 0);
					}
				});
			}
		}).start();
	}

	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}
}
