// Stand-in for the AMap location SDK's entry point. Fixes come from the device's LocationManager
// through d, the first commit's GPS helper (every provider name, "lbs" included, means GPS), and
// reach the listeners on a later message of the main looper.
package com.amap.api.location;

import android.content.Context;

public class LocationManagerProxy {
	private final a helper;

	private LocationManagerProxy(Context context) {
		helper = new a(context);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	public void requestLocationUpdates(String provider, long minTime, float minDistance, AMapLocationListener listener) {
		if (!helper.listeners.contains(listener)) {
			helper.listeners.add(listener);
		}
		helper.b(true);
		helper.gps.a(minTime, minDistance);
	}

	public void removeUpdates(AMapLocationListener listener) {
		helper.listeners.remove(listener);
		if (helper.listeners.isEmpty()) {
			helper.gps.b();
		}
	}

	public void destroy() {
		helper.listeners.clear();
		helper.gps.b();
	}

	public void destory() {
		destroy();
	}
}
