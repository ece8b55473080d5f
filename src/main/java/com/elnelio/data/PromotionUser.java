/*
 * Plain data holder for a user's entry in a promotion. The constructor sets verify, top and all
 * four counters (visitnums, yesnums, nonums, forwardnums) to 0, and every string, including the
 * verify text and time, to empty.
 */
package com.elnelio.data;

public class PromotionUser {
	public int primid;
	public int promotionprimid;
	public int userprimid;
	public String createtime;
	public String verifydescription; 
	public int verify;
	public String verifycontent;
	public String verifytime;
	public String description; 
	public int top;
	public int visitnums;
	public int yesnums;
	public int nonums;
	public int forwardnums;
	public String updatetime; 
	public int status;
	
	public PromotionUser() {
		primid = 0;
		promotionprimid = 0;
		userprimid = 0;
		createtime = "";
		verifydescription = ""; 
		verify = 0;
		verifycontent = ""; 
		verifytime = "";
		description = "";
		top = 0;
		visitnums = 0;
		yesnums = 0;
		nonums = 0;
		forwardnums = 0;
		updatetime = "";
		status = 0;
		
	}
	
}
