// Stand-in for the AMap location SDK: receives AMapLocations (null when locating failed).
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
	void onLocationChanged(AMapLocation location);
}
