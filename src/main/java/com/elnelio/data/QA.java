/*
 * Plain data holder for a question record. The constructor sets every id and counter (asknums,
 * commentnums, follownums, likenums, messagenums) and isrefuse to 0, and content and both times to
 * empty.
 */
package com.elnelio.data;

public class QA {
	public int primid;
	public int userprimid;
	public int askuserprimid;
	public String createtime;
	public String content;
	public int libprimid;
	public int asknums;
	public int isrefuse;
	public int commentnums;
	public int follownums;
	public int likenums;
	public int messagenums;
	public int status;
	public String updatetime;
	
	public QA() {
		primid = 0;
		userprimid = 0;
		askuserprimid = 0;
		createtime = "";
		content = "";
		libprimid = 0;
		asknums = 0;
		isrefuse = 0;
		commentnums = 0;
		follownums = 0;
		likenums = 0;
		messagenums = 0;
		status = 0;
		updatetime = "";
	}
	
}
