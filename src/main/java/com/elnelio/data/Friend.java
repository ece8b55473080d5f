/*
 * Plain data holder for one friend-relation record. The constructor sets every int to 0 and every
 * string to empty, so nothing starts null. The last three fields share the online-status note and
 * are filled independently of the others.
 */
package com.elnelio.data;

public class Friend {
	public int primid;
	public int userprimid;
	public int fans;
	public String createtime;
	public String toptime;
	public String description; //好友关系备注实名
	public int isfriend;
	public int comefrom;
	public String updatetime; 
	public int status;
	public int lockfriend;
	public String lastactivetime;//在线状态
	public int lastactiveuserprimid;//在线状态
	public int activetype;//在线状态
	
	public Friend() {
		primid = 0;
		userprimid = 0;
		fans = 0;
		createtime = "";
		toptime = "";
		description = "";
		isfriend = 0;
		comefrom = 0;
		updatetime = ""; 
		status = 0;
		lockfriend = 0;
		lastactivetime = "";//在线状态
		lastactiveuserprimid = 0;//在线状态
		activetype = 0;//在线状态
	}

}
