// Stand-in for the AMap search SDK: the address a reverse geocode finds; no part is ever null.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.PlaceTable;

public class RegeocodeAddress {
	private final String[] parts;

	RegeocodeAddress(String[] parts) {
		this.parts = parts;
	}

	public String getFormatAddress() {
		return PlaceTable.join(parts, "");
	}

	public String getProvince() {
		return parts[0];
	}

	public String getCity() {
		return parts[1];
	}

	public String getDistrict() {
		return parts[2];
	}

	public String getTownship() {
		return parts[3];
	}
}
