// Stand-in for the AMap location SDK: a device fix with the address PlaceTable gives for it
// (province, city, district, and the extra "desc" with the parts space-separated; "" when unknown).
package com.amap.api.location;

import android.location.Location;
import android.os.Bundle;

import com.amap.api.location.core.AMapLocException;
import com.amap.api.services.core.PlaceTable;

public class AMapLocation extends Location {
	/** A fix counts as at a place of the table when it is this close to it. */
	private static final float NEAR_METERS = 200;

	private String[] address = { "", "", "", "", "" };
	AMapLocException exception;

	public AMapLocation(String provider) {
		super(provider);
		setDesc("");
	}

	AMapLocation(Location fix) {
		super(fix);
		address = PlaceTable.address(fix.getLatitude(), fix.getLongitude(), NEAR_METERS);
		setDesc(PlaceTable.join(address, " "));
	}

	private void setDesc(String desc) {
		Bundle extras = new Bundle();
		extras.putString("desc", desc);
		setExtras(extras);
	}

	public void setAMapException(AMapLocException exception) {
		this.exception = exception;
	}

	public String getProvince() {
		return address[0];
	}

	public String getCity() {
		return address[1];
	}

	public String getDistrict() {
		return address[2];
	}
}
