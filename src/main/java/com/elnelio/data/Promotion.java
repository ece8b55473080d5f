/*
 * Plain data holder for a promotion record, with registration and opening time windows, per-gender
 * limits and counts, and an optional location area. The constructor sets every int to 0 and every
 * string to empty.
 */
package com.elnelio.data;

public class Promotion {
	public int primid;
	public String name;	//标题
	public String createtime;
	public int phase;
	public String registerbegintime; 
	public String registerendtime; 
	public int maxfemale;
	public int maxmale;
	public String openbegintime; 
	public String openendtime; 
	public int registerfemalenums;
	public int registermalenums;
	public int femalenums;
	public int malenums;
	public String description; //活动内容
	public String requirement; //活动要求
	public String descriptiontip; //活动内容与要求，json格式
	public String tip;	//活动中奖提示信息
	public int photo;
	public String toptime;	//用于活动
	public int islocation;
	public double latitude;		//纬度
	public double longitude;		//经度
	public int radius;	//半径
	public String updatetime; 
	public int status;
	
	public Promotion() {
		primid = 0;
		name = "";
		createtime = "";
		phase = 0;
		registerbegintime = ""; 
		registerendtime = ""; 
		maxfemale = 0;
		maxmale = 0;
		openbegintime = ""; 
		openendtime = ""; 
		registerfemalenums = 0;
		registermalenums = 0;
		femalenums = 0;
		malenums = 0;
		description = ""; 
		requirement = ""; 
		descriptiontip = ""; 
		tip = "";
		photo = 0;
		toptime = "";	//用于活动
		islocation = 0;
		// The default of -1000 lies outside the valid latitude and longitude ranges; radius and
		// islocation also start at 0.
		latitude = -1000;		//纬度
		longitude = -1000;		//经度
		radius = 0;	//半径
		updatetime = ""; 
		status = 0;
		
	}
	
}
