// Stand-in for the AMap search SDK's input suggestions: names of the PlaceTable places whose address
// holds the typed text, given with rCode 0 on a later message of the main looper.
package com.amap.api.services.help;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.PlaceTable;

import java.util.ArrayList;
import java.util.List;

public class Inputtips {
	public interface InputtipsListener {
		void onGetInputtips(List<Tip> tips, int rCode);
	}

	private final InputtipsListener listener;

	public Inputtips(Context context, InputtipsListener listener) {
		this.listener = listener;
	}

	public void requestInputtips(final String keyword, final String city) throws AMapException {
		if (keyword == null) {
			throw new AMapException("no keyword");
		}
		new Handler(Looper.getMainLooper()).post(() -> {
			List<Tip> tips = new ArrayList<Tip>();
			for (PlaceTable.Place place : PlaceTable.find(keyword, city)) {
				tips.add(new Tip(place.name));
			}
			listener.onGetInputtips(tips, 0);
		});
	}
}
