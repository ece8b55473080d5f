// Stand-in for the AMap search SDK's POI search, computed from PlaceTable: the places whose address
// holds the keyword inside the query's city, and the other cities with hits, given with rCode 0
// on a later message of the main looper.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PlaceTable;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int rCode);

		void onPoiItemDetailSearched(PoiItemDetail detail, int rCode);
	}

	public static class Query {
		final String keyword;
		final String city;
		int pageSize = 20;
		int pageNum;

		/**
		 * The category argument is ignored, so hits are not narrowed by POI type, unlike the AMap
		 * SDK, which uses the category to filter the search.
		 */
		public Query(String keyword, String category, String city) {
			this.keyword = keyword;
			this.city = city;
		}

		public void setPageSize(int pageSize) {
			this.pageSize = pageSize;
		}

		public void setPageNum(int pageNum) {
			this.pageNum = pageNum;
		}
	}

	private final Query query;
	private OnPoiSearchListener listener;

	public PoiSearch(Context context, Query query) {
		this.query = query;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		this.listener = listener;
	}

	public void searchPOIAsyn() {
		final OnPoiSearchListener to = listener;
		new Handler(Looper.getMainLooper()).post(() -> {
			List<PoiItem> pois = new ArrayList<PoiItem>();
			for (PlaceTable.Place place : PlaceTable.find(query.keyword, query.city)) {
				pois.add(new PoiItem(new LatLonPoint(place.latitude, place.longitude), place.name));
			}
			int from = Math.min(query.pageNum * query.pageSize, pois.size());
			pois = pois.subList(from, Math.min(from + query.pageSize, pois.size()));
			List<SuggestionCity> cities = new ArrayList<SuggestionCity>();
			List<String> names = new ArrayList<String>();
			for (PlaceTable.Place place : PlaceTable.find(query.keyword, null)) {
				if (!(place.province + place.city).contains(query.city) && !names.contains(place.city)) {
					names.add(place.city);
					cities.add(new SuggestionCity(place.city));
				}
			}
			if (to != null) {
				to.onPoiSearched(new PoiResult(query, pois, cities), 0);
			}
		});
	}
}
