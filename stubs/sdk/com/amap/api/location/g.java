// Part of the AMap location stand-in: d's GPS status listener; it hands each event to d.
package com.amap.api.location;

import android.location.GpsStatus;

class g implements GpsStatus.Listener {
	private final d owner;

	g(d owner) {
		this.owner = owner;
	}

	@Override
	public void onGpsStatusChanged(int event) {
		d.access$4400(owner, event, owner.a.getGpsStatus(null));
	}
}
