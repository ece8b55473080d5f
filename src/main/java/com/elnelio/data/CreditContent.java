/*
 * Holds a key with old and val strings, all empty by default.
 */
package com.elnelio.data;

public class CreditContent {
	public String key="";
	public String old="";
	public String val="";
	
	public CreditContent() {
	}

}
