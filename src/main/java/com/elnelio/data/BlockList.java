/*
 * Data holder for one row of bigx_block_list, written and read by DBBlockList.
 */
package com.elnelio.data;

public class BlockList {
	public int primid=0;
	public int userprimid=0;
	public int blockuserprimid=0;
	public String createtime="";
	public String updatetime="";
	public int status=0;
	
	public BlockList() {
	}

}
