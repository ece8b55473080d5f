// Part of the AMap location stand-in: d's fixed 5 s GPS listener. Each device fix goes, as an
// AMapLocation, to d's handler as message 100.
package com.amap.api.location;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

class e implements LocationListener {
	private final d owner;

	e(d owner) {
		this.owner = owner;
	}

	@Override
	public void onLocationChanged(Location fix) {
		owner.d.obtainMessage(100, new AMapLocation(fix)).sendToTarget();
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
}
