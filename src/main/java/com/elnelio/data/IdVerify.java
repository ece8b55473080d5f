/*
 * Plain data holder; the constructor sets every int, including photoprimid and verify, to 0 and
 * every string to empty.
 */
package com.elnelio.data;

public class IdVerify {
	public int primid;
	public int userprimid;
	public String createtime;
	public String realname;
	public String idno;
	public int photoprimid;
	public int verify;
	public String verifytime;
	public String description;
	public int status;
	
	public IdVerify() {
		primid = 0;
		userprimid = 0;
		createtime = "";
		realname = "";
		idno = "";
		photoprimid = 0;
		verify = 0; 	
		verifytime = "";
		description = "";
		status = 0;
		
	}
	
}
