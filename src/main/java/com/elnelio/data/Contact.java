/*
 * Plain data holder for a contact entry, fields defaulting to empty or zero.
 */
package com.elnelio.data;

public class Contact {
	public String contactid="";
	public String displayname="";
	public String contentvalue="";
	public String contenttype="";
	public int type=0;
	
	public Contact() {
	}

}
