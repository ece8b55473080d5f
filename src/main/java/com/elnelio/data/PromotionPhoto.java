/*
 * Plain data holder for a photo record. Its constructor empties all four path and name strings and
 * sets storein to 0, which is neither listed code.
 */
package com.elnelio.data;

public class PromotionPhoto {
	public int primid;
	public int userprimid;
	public String createtime;
	public String filename;
	public String path;
	public String encodepath;
	public String thumbpath;
	public String ext;
	public int size;
	public int storein; //1-local 2-server
	public int status;
	
	public PromotionPhoto() {
		primid = 0;
		userprimid = 0;
		createtime = "";
		filename = "";
		path = "";
		encodepath = "";
		thumbpath = "";
		ext = "";
		size = 0;
		storein = 0;
		status = 0;
		
	}
	
}
