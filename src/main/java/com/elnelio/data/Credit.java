/*
 * Plain data holder for a credit record tied to a user by userprimid.
 */
package com.elnelio.data;

public class Credit {	
	public int primid=0;
	public int userprimid=0;
	public String createtime="";
	public int type=0;
	public String content="";
	public int status=0;
	public String updatetime="";
	
	public Credit() {
	}

}
