/*
 * Plain data holder for a dialog record, whose type and app codes are listed beside those fields.
 * Unlike most fields, which start at zero or empty, three start at 1.
 */
package com.elnelio.data;

public class IMDialog {
	public int primid;
	public int userprimid;
	public int type; // 0-all 1-imdialog 2-im 3-friendrequest 4-twitter 5-locationcomment 6-friendlostrequest 100-msg
	public int parentid;
	public String createtime;
	public String updatetime;
	public String toptime;
	public int nums;
	public int newnums;
	public int app; // 0-all 1-web 2-pad 3-ios 4-android
	public int isnotification;
	public String background;
	public int invisible;
	
	public IMDialog() {
		primid = 0;
		userprimid = 0;
		// Defaults to 1, not 0. isnotification and invisible below also start at 1.
		type = 1;
		parentid = 0;
		createtime = "";
		updatetime = "";
		toptime = "";
		nums = 0;
		newnums = 0;
		app = 0;
		isnotification = 1;
		
		background = "";
		invisible = 1;
	}

}
