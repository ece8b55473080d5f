/*
 * Registers GPS fix listeners and a GPS status listener on the given LocationManager, and removes
 * them again. a(long, float) starts two fix subscriptions, both delivered on the context's main
 * looper. One uses the caller's interval and distance. The other is fixed at five seconds with no
 * distance threshold. b() removes every listener. Satellite status events arrive through
 * access$4400 and update state on the helper e. A SecurityException during setup is not thrown: it
 * is posted to the handler d as an error location with what = 100.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.amap.api.location.core.AMapLocException;

import java.util.Iterator;

public class d {
	public LocationManager a = null;
	d(Context context, LocationManager locationManager, a.a_2 handler, a helper) {
		this.f = context;
		this.a = locationManager;
		this.e = helper;
		this.d = handler;
	}

	// Entry point for the GPS status listener to reach the private handler below.
	static void access$4400(d gpsHelper, int event, GpsStatus status) {
		gpsHelper.a(event, status);
	}

	void a(long minTime, float minDistance) {
		try {
			// The location callbacks are bound to this main looper. Looper.prepare only gives the
			// calling thread a looper of its own when it has none.
			Looper mainLooper = this.f.getMainLooper();
			if (Looper.myLooper() == null)
				Looper.prepare();
			try {
				this.a.addGpsStatusListener(this.g);
			} catch (UnsupportedOperationException e) {
				// GpsStatus listeners are refused from API 31 on; the fixes below still come.
			}
			this.a.requestLocationUpdates("gps", minTime, minDistance, this.c, mainLooper);
			this.a.requestLocationUpdates("gps", 5000L, 0.0F, this.b, mainLooper);
			return;
		} catch (SecurityException securityException) {
			Message message = new Message();
			AMapLocation location = new AMapLocation("");
			AMapLocException locException = new AMapLocException("获取基站/WiFi信息为空或失败");
			location.setAMapException(locException);
			location.setProvider("gps");
			message.obj = location;
			message.what = 100;
			if(this.d != null){
				this.d.sendMessage(message);
			}
			return;
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		}
	}

	void a() {

	}

	/**
	 * Each removal is guarded by a null check, so this can be called however far setup got.
	 */
	void b() {
		if (this.c != null){
			this.a.removeUpdates(this.c);
		}
		if (this.g != null){
			try {
				this.a.removeGpsStatusListener(this.g);
			} catch (UnsupportedOperationException e) {
				// Never added there (see a(long, float)).
			}
		}
		if (this.b != null){
			this.a.removeUpdates(this.b);
		}
	}
	
	Context f=null;
	
	 a e=null; 
	
	a.a_2 d = null;
	
	/**
	 * Counts the satellites used in the current fix. The loop also stops once the count passes
	 * getMaxSatellites().
	 */
	private void a(int event, GpsStatus status) {
		if (event == GpsStatus.GPS_EVENT_SATELLITE_STATUS){
			int maxSatellites = status.getMaxSatellites();
			int usedInFixCount = 0;
			Iterator<GpsSatellite> satellites = status.getSatellites().iterator();
			while (satellites.hasNext() && usedInFixCount <= maxSatellites) {
				GpsSatellite satellite = satellites.next();
				if (satellite.usedInFix()) {
					usedInFixCount++;
				}
			}
			// Only a fix from three or more satellites refreshes e.i with the boot-relative clock.
			// For example, four used satellites give a count of 4, and 4 >= 3 updates it, while
			// two give 2 and leave it unchanged.
			if (usedInFixCount >= 3)
				this.e.i = SystemClock.elapsedRealtime();
		}
		else if(event == GpsStatus.GPS_EVENT_STARTED){
			
		}
		else if (event == GpsStatus.GPS_EVENT_STOPPED) {
			this.e.b(false);
		}
	}
	
	/**
	 * b and c receive the fixes from the two subscriptions made in a(long, float), and both are
	 * built with this instance.
	 */
	LocationListener b = new e(this);

	LocationListener c = new f(this);

	private final GpsStatus.Listener g = new g(this);

}
