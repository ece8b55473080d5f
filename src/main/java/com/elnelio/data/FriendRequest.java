/*
 * Plain data holder; every int starts at 0 and every string at empty, including requested, permit
 * and comefrom.
 */
package com.elnelio.data;

public class FriendRequest {
	public int primid;
	public int userprimid;
	public int requested;
	public String createtime;
	public String content;
	public int status;
	public int permit;
	public int type;
	public String updatetime;
	public int comefrom;
	
	public FriendRequest() {
		primid = 0;
		userprimid = 0;
		requested = 0;
		createtime = "";
		content = "";
		status = 0;
		permit = 0;
		type = 0;
		updatetime = "";
		comefrom = 0;
	}
	
}
