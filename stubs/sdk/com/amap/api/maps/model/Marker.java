// Stand-in for the AMap maps SDK: a marker on the map; it keeps its state as set (nothing is drawn).
package com.amap.api.maps.model;

public class Marker {
	private LatLng position;
	private boolean visible = true;
	private boolean infoWindowShown;

	public Marker(MarkerOptions options) {
		this.position = options.position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void showInfoWindow() {
		infoWindowShown = true;
	}
}
