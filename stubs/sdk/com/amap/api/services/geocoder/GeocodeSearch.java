// Stand-in for the AMap search SDK's reverse geocoder, computed from PlaceTable. The answer comes
// on a later message of the main looper: rCode 0 with the address, or 1 and null past every place.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PlaceTable;

public class GeocodeSearch {
	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}

	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	public void getFromLocationAsyn(final RegeocodeQuery query) {
		final OnGeocodeSearchListener to = listener;
		new Handler(Looper.getMainLooper()).post(() -> {
			String[] parts = PlaceTable.address(query.point.getLatitude(), query.point.getLongitude(), query.radius);
			if (to == null) {
				return;
			}
			if (parts[0].length() == 0) {
				to.onRegeocodeSearched(null, 1);
			} else {
				to.onRegeocodeSearched(new RegeocodeResult(new RegeocodeAddress(parts)), 0);
			}
		});
	}
}
