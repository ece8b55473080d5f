/*
 * Plain data holder linking a user to a promotion. The constructor sets both counters, newnums and
 * newverifynums, to 0, and the isfollow and isuser flags to 0 as well.
 */
package com.elnelio.data;

public class PromotionSubscription {
	public int primid;
	public int userprimid;
	public int promotionprimid;
	public String createtime;
	public String promotioncreatetime; 
	public int isfollow;
	public int isuser;
	public int newnums; 
	public int newverifynums; 
	public String updatetime; 
	public int status;
	
	public PromotionSubscription() {
		primid = 0;
		userprimid = 0;
		promotionprimid = 0;
		createtime = "";
		promotioncreatetime = ""; 
		isfollow = 0;
		isuser = 0; 
		newnums = 0;
		newverifynums = 0; 
		updatetime = "";
		status = 0;
		
	}
	
}
