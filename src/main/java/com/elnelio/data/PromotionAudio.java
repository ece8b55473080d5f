/*
 * Plain data holder; the constructor sets storein to 0, which is neither of the two codes listed
 * beside that field.
 */
package com.elnelio.data;

public class PromotionAudio {
	public int primid;
	public int userprimid;
	public String createtime;
	public String filename;
	public String path;
	public String ext;
	public int size;
	public int storein; //1-local 2-server
	public int playtime;
	public int status;
	
	public PromotionAudio() {
		primid = 0;
		userprimid = 0;
		createtime = "";
		filename = "";
		path = "";
		ext = "";
		size = 0;
		storein = 0; 
		playtime = 0;
		status = 0;
		
	}
	
}
