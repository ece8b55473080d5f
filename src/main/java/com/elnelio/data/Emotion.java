/*
 * Plain data holder whose constructor sets both strings to empty and r to 0.
 */
package com.elnelio.data;

public class Emotion {
	public String key;
	public String content;
	public int r;
	
	public Emotion() {
		key = "";
		content = "";
		r = 0;
		
	}
	
}
