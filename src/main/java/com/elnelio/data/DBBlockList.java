/*
 * Stores and queries block entries in the local SQLite table bigx_block_list through the handle
 * passed to the constructor. Every public method is synchronized on the instance and first calls
 * isDBOK, so nothing runs when the handle is null, closed or read-only: writes return silently,
 * getList returns an empty list and isBlock returns false. Inserts run inside transactions, while
 * deletes and reads are single statements.
 */
package com.elnelio.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DBBlockList {
	
	private SQLiteDatabase db=null;
	
	public DBBlockList(SQLiteDatabase theSQLLiteDatabase) {
		this.db=theSQLLiteDatabase;
	}
	
	/**
	 * Read-only handles are refused as well, so even the read methods do nothing on one; the
	 * failing state is printed to standard output.
	 */
	public synchronized boolean isDBOK(){
		boolean isok=false;
		if(this.db==null||!this.db.isOpen()||this.db.isReadOnly()){
			System.out.println("DBBlockList lock:"+db+" isOpen:"+(this.db!=null&&this.db.isOpen())+" isReadOnly:"+(this.db!=null&&this.db.isReadOnly()));
		}else{
			isok=true;
		}
		return isok;
	}
	
	public synchronized void newBlockList(BlockList blocklist){
		if(isDBOK()){
			this.db.beginTransaction();
			try{
			// Positional VALUES binds the six fields in the table's column order, so a change to
			// the table's columns needs this array changed to match.
			this.db.execSQL(
					"INSERT INTO bigx_block_list VALUES(?,?,?,?,?,?)",
					new Object[]{
						blocklist.primid,
						blocklist.userprimid,
						blocklist.blockuserprimid,
						blocklist.createtime,
						blocklist.updatetime,
						blocklist.status
					});
			this.db.setTransactionSuccessful();
			}finally{
				this.db.endTransaction();
			}
		}
	}
	
	/**
	 * All rows go in one transaction: if any insert throws, setTransactionSuccessful is skipped
	 * and endTransaction rolls back the whole batch.
	 */
	public synchronized void newBlockLists(List<BlockList> blocklists){
		if(isDBOK()){
			this.db.beginTransaction();
			try{
			for(BlockList blocklist:blocklists){
				this.db.execSQL(
						"INSERT INTO bigx_block_list VALUES(?,?,?,?,?,?)",
						new Object[]{
							blocklist.primid,
							blocklist.userprimid,
							blocklist.blockuserprimid,
							blocklist.createtime,
							blocklist.updatetime,
							blocklist.status
						});
			}
			this.db.setTransactionSuccessful();
			}finally{
				this.db.endTransaction();
			}
		}
	}	
	
	public synchronized void deleteByPrimid(int primid){
		// A primid of zero or less deletes nothing.
		if(isDBOK()&&primid>0){
			this.db.execSQL(
					"DELETE FROM bigx_block_list WHERE primid=?",
					new Object[]{
						primid
					});
		}
	}
	
	public synchronized void deleteBlock(int userPrimid,int blockUserPrimid){
		if(isDBOK()&&userPrimid>0&&blockUserPrimid>0){
			this.db.execSQL(
					"DELETE FROM bigx_block_list WHERE userprimid=? AND blockuserprimid=?",
					new Object[]{
						userPrimid,
						blockUserPrimid
					});
		}
	}
	
	/**
	 * Returns at most offset rows for userPrimid after skipping the first begin; with begin 20 and
	 * offset 10 it yields rows 21 to 30. A non-positive userPrimid or offset, or a negative begin,
	 * gives an empty list.
	 */
	public synchronized List<BlockList> getList(int userPrimid,int begin,int offset,int orderby){
		List<BlockList> blockList=new ArrayList<BlockList>();
		if(isDBOK()&&userPrimid>0&&begin>=0&&offset>0){
			String sortString="";
			// Only orderby 1 sorts, newest createtime first; any other value leaves row order to
			// SQLite.
			if(orderby==1) sortString=" ORDER BY createtime DESC";
			
			Cursor resultCursor=this.db.rawQuery(
					"SELECT * FROM bigx_block_list WHERE userprimid=?"+sortString+" LIMIT ?,?",
					new String[]{
						String.valueOf(userPrimid),
						String.valueOf(begin),
						String.valueOf(offset)
					});
			if(resultCursor!=null&&resultCursor.getCount()>0){
				while(resultCursor.moveToNext()){
					BlockList theblockList=new BlockList();
					theblockList.primid=resultCursor.getInt(resultCursor.getColumnIndex("primid"));
					theblockList.userprimid=resultCursor.getInt(resultCursor.getColumnIndex("userprimid"));
					theblockList.blockuserprimid=resultCursor.getInt(resultCursor.getColumnIndex("blockuserprimid"));
					theblockList.createtime=resultCursor.getString(resultCursor.getColumnIndex("createtime"));
					theblockList.updatetime=resultCursor.getString(resultCursor.getColumnIndex("updatetime"));
					theblockList.status=resultCursor.getInt(resultCursor.getColumnIndex("status"));
					blockList.add(theblockList);
				}
			}
			if(resultCursor!=null){
				resultCursor.close();
			}
		}
		return blockList;
	}
	
	/**
	 * True when at least one row links the two users; either id not positive gives false.
	 */
	public synchronized boolean isBlock(int userPrimid,int blockUserPrimid){
		boolean  isExist=false;
		if(isDBOK()&&userPrimid>0&&blockUserPrimid>0){	
			Cursor resultCursor=this.db.rawQuery(
					"SELECT primid FROM bigx_block_list WHERE userprimid=? AND blockuserprimid=?",
					new String[]{
						String.valueOf(userPrimid),
						String.valueOf(blockUserPrimid)
					});
			if(resultCursor!=null&&resultCursor.getCount()>0) isExist=true;
			if(resultCursor!=null){
				resultCursor.close();
			}
		}
		return isExist;
	}

}
