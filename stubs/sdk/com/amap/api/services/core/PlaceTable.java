// Part of the AMap stand-ins (no such class in the SDK): a small table of real places from which
// the location and search stand-ins compute addresses, POIs and input tips.
package com.amap.api.services.core;

import android.location.Location;

import java.util.ArrayList;
import java.util.List;

public final class PlaceTable {
	/** A point farther than this from every place has no known address. */
	private static final float REGION_METERS = 30000;

	public static final class Place {
		public final String province, city, district, township, name;
		public final double latitude, longitude;

		Place(String province, String city, String district, String township, String name, double latitude, double longitude) {
			this.province = province;
			this.city = city;
			this.district = district;
			this.township = township;
			this.name = name;
			this.latitude = latitude;
			this.longitude = longitude;
		}

		boolean matches(String keyword, String city) {
			return keyword.length() > 0 && (province + this.city + district + township + name).contains(keyword)
					&& (city == null || city.length() == 0 || (province + this.city).contains(city));
		}
	}

	private static final Place[] PLACES = {
			new Place("北京市", "北京市", "东城区", "东华门街道", "天安门", 39.908722, 116.397499),
			new Place("北京市", "北京市", "东城区", "东华门街道", "故宫博物院", 39.916345, 116.397155),
			new Place("北京市", "北京市", "朝阳区", "奥运村街道", "国家体育场", 39.992947, 116.396580),
			new Place("上海市", "上海市", "黄浦区", "外滩街道", "外滩", 31.240018, 121.490317),
			new Place("上海市", "上海市", "浦东新区", "陆家嘴街道", "东方明珠", 31.239703, 121.499763),
			new Place("广东省", "广州市", "海珠区", "赤岗街道", "广州塔", 23.106498, 113.324529),
			new Place("浙江省", "杭州市", "西湖区", "北山街道", "断桥", 30.259244, 120.151123),
			new Place("四川省", "成都市", "武侯区", "", "武侯祠", 30.646011, 104.047874),
			new Place("陕西省", "西安市", "碑林区", "", "钟楼", 34.261047, 108.947024),
			new Place("江苏省", "南京市", "玄武区", "", "中山陵", 32.064140, 118.848030),
	};

	private PlaceTable() {
	}

	/**
	 * Province, city, district, township and name of the place nearest to the point: the last two
	 * only within nearMeters, all of them "" past 30 km. Never null, nor any part.
	 */
	public static String[] address(double latitude, double longitude, float nearMeters) {
		Place nearest = null;
		float best = REGION_METERS;
		float[] distance = new float[1];
		for (Place place : PLACES) {
			Location.distanceBetween(latitude, longitude, place.latitude, place.longitude, distance);
			if (distance[0] <= best) {
				best = distance[0];
				nearest = place;
			}
		}
		if (nearest == null) {
			return new String[] { "", "", "", "", "" };
		}
		boolean near = best <= nearMeters;
		return new String[] { nearest.province, nearest.city, nearest.district, near ? nearest.township : "", near ? nearest.name : "" };
	}

	/** The parts of an address joined by sep, leaving out empty parts and a city that repeats its province. */
	public static String join(String[] parts, String sep) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < parts.length; i++) {
			if (parts[i].length() == 0 || (i == 1 && parts[1].equals(parts[0]))) {
				continue;
			}
			text.append(text.length() > 0 ? sep : "").append(parts[i]);
		}
		return text.toString();
	}

	/** Places whose address holds the keyword, inside the city (or province) when one is given. */
	public static List<Place> find(String keyword, String city) {
		List<Place> found = new ArrayList<Place>();
		for (Place place : PLACES) {
			if (place.matches(keyword, city)) {
				found.add(place);
			}
		}
		return found;
	}
}
