/*
 * Builds search requests for the "x" module and sends them through the inherited post, using the
 * URL and encoding fixed in the constructor. Each method fills a string map with u=x, an s value
 * that selects the query, and every filter converted with String.valueOf, then returns post's
 * string result unchanged. Time-range and paging values are passed through as given, with no
 * checks here.
 */
package com.elnelio.base;

import android.content.Context;

import com.elnelio.lib.HttpClient;

import java.util.HashMap;
import java.util.Map;

public class XPage extends HttpClient{
	private String homeURL="";
	private String Encoding="UTF8";

	public XPage(String IndexURL,String Encoding,Context context) {
		super(context);
		this.homeURL=IndexURL;
		this.Encoding=Encoding;
	}
	
	/**
	 * Filters by profile ranges only, and is the one of the two queries that also sends a live
	 * value.
	 */
	public String getListByInfo(int gender,int minAge,int maxAge,int minHeight,int maxHeight,int Edu,int Live,int Marry,String beginTime,String endTime,int begin,int offset,int nums){
		Map<String,String> params=new HashMap<String,String>();
	    params.put("u", "x");
	    params.put("s", "getlistbyinfo");
	    params.put("gender", String.valueOf(gender));
	    params.put("minage", String.valueOf(minAge));
	    params.put("maxage", String.valueOf(maxAge));
	    params.put("minheight", String.valueOf(minHeight));
	    params.put("maxheight", String.valueOf(maxHeight));
	    params.put("edu", String.valueOf(Edu));
	    params.put("live", String.valueOf(Live));
	    params.put("marry", String.valueOf(Marry));	    	    
	    params.put("begintime", beginTime);
	    params.put("endtime", endTime);
	    params.put("begin", String.valueOf(begin));
	    params.put("offset", String.valueOf(offset));
	    params.put("nums", String.valueOf(nums));
	    return post(homeURL, params,this.Encoding);
	}
	
	/**
	 * Adds latitude, longitude and radius to the profile filters; unlike getListByInfo it sends no
	 * live value.
	 */
	public String getListByPlace(double latitude,double longitude,int radius,int gender,int minAge,int maxAge,int minHeight,int maxHeight,int Edu,int Marry,String beginTime,String endTime,int begin,int offset,int nums){
		Map<String,String> params=new HashMap<String,String>();
	    params.put("u", "x");
	    params.put("s", "getlistbyplace");
	    params.put("latitude", String.valueOf(latitude));
	    params.put("longitude", String.valueOf(longitude));
	    params.put("radius", String.valueOf(radius));
	    params.put("gender", String.valueOf(gender));
	    params.put("minage", String.valueOf(minAge));
	    params.put("maxage", String.valueOf(maxAge));
	    params.put("minheight", String.valueOf(minHeight));
	    params.put("maxheight", String.valueOf(maxHeight));
	    params.put("edu", String.valueOf(Edu));
	    params.put("marry", String.valueOf(Marry));	    	    
	    params.put("begintime", beginTime);
	    params.put("endtime", endTime);
	    params.put("begin", String.valueOf(begin));
	    params.put("offset", String.valueOf(offset));
	    params.put("nums", String.valueOf(nums));
	    return post(homeURL, params,this.Encoding);
	}

}
