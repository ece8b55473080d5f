/*
 * Plain data holder for a location record. Strings start empty, and both coordinates start at
 * -1000.
 */
package com.elnelio.data;

public class Location {
	public int primid;
	public int userprimid;
	public String createtime; 
	public String name;
	public double latitude;		//纬度
	public double longitude;		//经度
	public int radius;
	public String provincename;
	public String cityname;
	public String districtname;
	public String address;
	public int instant;
	public String byinstanttime;
	public int type;
	public int thumb;
	public int status;
	public String updatetime;
	public String toptime;
	public String begintime;
	public String endtime;
	
	public Location() {
		primid = 0;
		userprimid = 0;
		createtime = "";
		name = "";
		// -1000 is outside both the latitude range of ±90 and the longitude range of ±180, so
		// these defaults are not real coordinates.
		latitude = -1000;
		longitude = -1000;
		radius = 0;
		provincename = "";
		cityname = "";
		districtname = "";
		address = "";
		instant = 0;
		byinstanttime = "";
		type = 0;
		thumb = 0;
		status = 0;
		updatetime = "";
		toptime = "";
		
		begintime = "";	//被浏览时间段
		endtime = "";
	}
	
}
