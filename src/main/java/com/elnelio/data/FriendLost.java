/*
 * Plain data holder whose constructor zeroes every int and empties every string, so no field
 * starts null.
 */
package com.elnelio.data;

public class FriendLost {
	public int primid;
	public int userprimid;
	public String createtime;
	public int fans;
	public int type;	//创建来源
	public String description;
	public String updatetime; 
	public int status;
	
	public FriendLost() {
		primid = 0;
		userprimid = 0;
		createtime = "";
		fans = 0;
		type = 0; 	
		description = "";
		updatetime = ""; 
		status = 0;
		
	}
	
}
