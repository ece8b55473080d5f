/*
 * Plain data holder; the constructor zeroes visituserprimid, visitnums and isnew and sets every
 * string, including latestvisit, to empty.
 */
package com.elnelio.data;

public class ProfileVisit {
	public int primid;
	public int userprimid;
	public int visituserprimid;
	public String createtime;
	public String latestvisit;
	public int visitnums;
	public int isnew;
	public String updatetime; 
	public int status;
	
	public ProfileVisit() {
		primid = 0;
		userprimid = 0;
		visituserprimid = 0;
		createtime = "";
		latestvisit = ""; 
		visitnums = 0; 
		isnew = 0;
		updatetime = "";
		status = 0;
		
	}
	
}
