// Part of the AMap location stand-in: what d (the first commit's GPS helper) reports to. It holds
// the app's listeners of one LocationManagerProxy and hands them d's fixes through handler a_2.
package com.amap.api.location;

import android.content.Context;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

class a {
	/** elapsedRealtime of the last GPS status with three or more satellites in the fix (set by d). */
	long i;
	/** Whether the GPS engine runs: set when locating starts, cleared when d sees it stop. */
	boolean h;

	final List<AMapLocationListener> listeners = new ArrayList<AMapLocationListener>();
	final d gps;

	a(Context context) {
		gps = new d(context, (LocationManager) context.getSystemService(Context.LOCATION_SERVICE), new a_2(this), this);
	}

	/** Records whether GPS runs; answers whether it ran before. */
	boolean b(boolean running) {
		boolean was = h;
		h = running;
		return was;
	}

	/**
	 * Message 100 carries an AMapLocation; one with an exception reaches the listeners as null.
	 * Listeners removed meanwhile get nothing.
	 */
	static class a_2 extends Handler {
		private final a owner;

		a_2(a owner) {
			super(Looper.getMainLooper());
			this.owner = owner;
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what != 100) {
				return;
			}
			AMapLocation location = (AMapLocation) msg.obj;
			for (AMapLocationListener listener : new ArrayList<AMapLocationListener>(owner.listeners)) {
				if (owner.listeners.contains(listener)) {
					listener.onLocationChanged(location.exception == null ? location : null);
				}
			}
		}
	}
}
