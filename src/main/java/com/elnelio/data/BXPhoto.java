/*
 * Plain data holder for a photo file record, shaped like BXAudio but with an encoded path and no
 * play time.
 */
package com.elnelio.data;

public class BXPhoto {
	public int primid=0;
	public int userprimid=0;
	public int touserprimid=0;
	public String toimid="";
	public String createtime="";
	public String filename="";
	public String path="";
	public String encodepath="";
	public String ext="";
	public int size=0;
	public int storein=0;	
	public int status=0;
	public String chatid="";
	public String localpath="";
	
	public BXPhoto() {
	}

}
