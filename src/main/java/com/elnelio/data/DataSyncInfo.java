/*
 * Plain data holder; its constructor sets both ids to 0 and every string to empty, so no field
 * starts null.
 */
package com.elnelio.data;

public class DataSyncInfo {
	public int primid;
	public int userprimid;
	public String name;
	public String val;
	public String updatetime;
	public String begintime;
	public String endtime;
	
	public DataSyncInfo() {
		primid = 0;
		userprimid = 0;
		name = "";
		val = "";
		updatetime = "";
		begintime = "";
		endtime = "";
	}
	
}
