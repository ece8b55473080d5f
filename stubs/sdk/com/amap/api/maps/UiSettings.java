// Stand-in for the AMap maps SDK: map controls (kept as set; nothing is drawn).
package com.amap.api.maps;

public class UiSettings {
	private boolean zoomControlsEnabled = true;

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}
}
