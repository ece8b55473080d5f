/*
 * Stores and reads comments in the bigx_share_comment table through a SQLiteDatabase supplied by
 * the caller, copying each row to and from a ShareComment object one column at a time. Every
 * method is synchronized on this instance and calls isDBOK first, so an unusable database turns
 * writes into no-ops and reads into empty results. Inserts bind values by position inside a
 * transaction, list reads page newest first by createtime, and comments can be deleted one at a
 * time or for a whole share.
 */
package com.elnelio.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DBShareComment {
	
	/**
	 * Supplied by the constructor and never opened or closed here; it may be the same handle given
	 * to DBShare, though each class locks only on itself.
	 */
	private SQLiteDatabase db = null;
	
	public DBShareComment(SQLiteDatabase theSQLLiteDatabase){
		db = theSQLLiteDatabase;
	}

	public synchronized boolean isDBOK(){
		if(db==null || (!db.isOpen()) || db.isReadOnly()){
			System.out.println("DBShareComment lock:" + db+" isOpen:" + (db!=null && db.isOpen()) +" isReadOnly:" + (db!=null && db.isReadOnly()));
			return false;
		}
		return true;
	}
	
	/**
	 * Skips a comment whose primid is zero or negative; if the insert throws, the transaction
	 * rolls back.
	 */
	public synchronized void newShareComment(ShareComment newInfo){
		if((!isDBOK()) || newInfo.primid<=0)return;	
		
		db.beginTransaction();
		try {
		// The 12 placeholders bind in the table's column order, because VALUES has no column list.
		String sql = "INSERT INTO bigx_share_comment VALUES(?,?,?,?,?,?," +
				"?,?,?,?,?,?)";
		
		db.execSQL(sql, new Object[]{
				newInfo.primid,newInfo.userprimid,newInfo.createtime,newInfo.shareprimid,newInfo.content,newInfo.contenttype,
				newInfo.messagetype,newInfo.atuserprimid,newInfo.latitude,newInfo.longitude,newInfo.updatetime,newInfo.status
		});
		
		db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * One transaction for the whole list: any failing insert rolls back all of them, and no entry
	 * is skipped for its primid.
	 */
	public synchronized void newShareComments(List<ShareComment> shareCommentList){
		if(!isDBOK())return;	
		
		db.beginTransaction();
		try {
		String sql = "INSERT INTO bigx_share_comment VALUES(?,?,?,?,?,?," +
				"?,?,?,?,?,?)";
		
		for(ShareComment newInfo:shareCommentList){
			db.execSQL(sql, new Object[]{
					newInfo.primid,newInfo.userprimid,newInfo.createtime,newInfo.shareprimid,newInfo.content,newInfo.contenttype,
					newInfo.messagetype,newInfo.atuserprimid,newInfo.latitude,newInfo.longitude,newInfo.updatetime,newInfo.status
			});
		}
		
		db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * Rejects a non-positive share id, a negative begin or a non-positive page size before
	 * querying, so invalid paging returns an empty list instead of reaching SQLite.
	 */
	public synchronized List<ShareComment> getListBySharePrimid(int shareprimid,int begin,int offset){
		List<ShareComment> shareCommentList = new ArrayList<ShareComment>();
		if((!isDBOK())||shareprimid<=0||begin<0||offset<=0)return shareCommentList;
		
		String sql = "SELECT * FROM bigx_share_comment WHERE shareprimid=? ORDER BY createtime DESC LIMIT ?,?";
		Cursor c = db.rawQuery(sql, new String[]{String.valueOf(shareprimid),String.valueOf(begin),String.valueOf(offset)});
		if ((c == null || c.getCount() <= 0)) {
			if(c!=null)c.close();
			return shareCommentList;
		}
		while (c.moveToNext()) {
			ShareComment Add = new ShareComment();
			Add.primid = c.getInt(c.getColumnIndex("primid"));
			Add.userprimid = c.getInt(c.getColumnIndex("userprimid"));
			Add.createtime = c.getString(c.getColumnIndex("createtime"));
			Add.shareprimid = c.getInt(c.getColumnIndex("shareprimid"));
			Add.content = c.getString(c.getColumnIndex("content"));
			Add.contenttype = c.getInt(c.getColumnIndex("contenttype"));
			Add.messagetype = c.getInt(c.getColumnIndex("messagetype"));
			Add.atuserprimid = c.getInt(c.getColumnIndex("atuserprimid"));
			Add.latitude = c.getDouble(c.getColumnIndex("latitude"));
			Add.longitude = c.getDouble(c.getColumnIndex("longitude"));
			Add.updatetime = c.getString(c.getColumnIndex("updatetime"));
			Add.status = c.getInt(c.getColumnIndex("status"));
			shareCommentList.add(Add);
		}
		if(c!=null)c.close();
		
		return shareCommentList;
	}
	
	/**
	 * Reads the comments one viewer may see on one share; all three ids must be positive, while
	 * begin and offset are passed through unchecked.
	 */
	public synchronized List<ShareComment> getListByUserPrimid(int userprimid,int shareuserprimid,int shareprimid,int begin,int offset){
		List<ShareComment> shareCommentList = new ArrayList<ShareComment>();
		if((!isDBOK())||userprimid<=0||shareuserprimid<=0||shareprimid<=0)return shareCommentList;
		
		// Keeps a comment if the viewer wrote it, it is addressed to the viewer, or the share's
		// owner wrote it with atuserprimid 0; with viewer 5 and owner 9, that is comments by 5,
		// comments to 5, and comments by 9 addressed to no one.
		String sql = "SELECT * FROM bigx_share_comment WHERE shareprimid=? AND (userprimid=? OR atuserprimid=? OR (userprimid=? AND atuserprimid=0)) ORDER BY createtime DESC LIMIT ?,?";
		Cursor c = db.rawQuery(sql, new String[]{String.valueOf(shareprimid),String.valueOf(userprimid),String.valueOf(userprimid),String.valueOf(shareuserprimid),String.valueOf(begin),String.valueOf(offset)});
		if ((c == null || c.getCount() <= 0)) {
			if(c!=null)c.close();
			return shareCommentList;
		}
		while (c.moveToNext()) {
			ShareComment Add = new ShareComment();
			Add.primid = c.getInt(c.getColumnIndex("primid"));
			Add.userprimid = c.getInt(c.getColumnIndex("userprimid"));
			Add.createtime = c.getString(c.getColumnIndex("createtime"));
			Add.shareprimid = c.getInt(c.getColumnIndex("shareprimid"));
			Add.content = c.getString(c.getColumnIndex("content"));
			Add.contenttype = c.getInt(c.getColumnIndex("contenttype"));
			Add.messagetype = c.getInt(c.getColumnIndex("messagetype"));
			Add.atuserprimid = c.getInt(c.getColumnIndex("atuserprimid"));
			Add.latitude = c.getDouble(c.getColumnIndex("latitude"));
			Add.longitude = c.getDouble(c.getColumnIndex("longitude"));
			Add.updatetime = c.getString(c.getColumnIndex("updatetime"));
			Add.status = c.getInt(c.getColumnIndex("status"));
			shareCommentList.add(Add);
		}
		if(c!=null)c.close();
		
		return shareCommentList;
	}
	
	/**
	 * Rewrites every column except primid, userprimid, createtime and shareprimid; a primid with
	 * no stored row updates nothing.
	 */
	public synchronized void updateInfo(ShareComment newInfo){
		if((!isDBOK())||newInfo.primid<=0)return;
		
		ContentValues values = new ContentValues();
		values.put("content", newInfo.content);
		values.put("contenttype", newInfo.contenttype);
		values.put("messagetype", newInfo.messagetype);
		values.put("atuserprimid", newInfo.atuserprimid);
		values.put("latitude", newInfo.latitude);
		values.put("longitude", newInfo.longitude);
		values.put("updatetime", newInfo.updatetime);
		values.put("status", newInfo.status);
		db.update("bigx_share_comment", values, "primid=?", new String[]{String.valueOf(newInfo.primid)});
	}
	
	/**
	 * Returns a new, field-unset ShareComment rather than null on an unusable database, a
	 * non-positive id or a miss.
	 */
	public synchronized ShareComment getInfoByPrimid(int primid){
		ShareComment info = new ShareComment();
		if((!isDBOK())||primid<=0)return info;
		
		String sql = "SELECT * FROM bigx_share_comment WHERE primid=?";
		Cursor c = db.rawQuery(sql, new String[]{String.valueOf(primid)});
		
		if ((c == null || c.getCount() <= 0)) {
			if(c!=null)c.close();
			return info;
		}
		
		c.moveToFirst();
		info.primid = c.getInt(c.getColumnIndex("primid"));
		info.userprimid = c.getInt(c.getColumnIndex("userprimid"));
		info.createtime = c.getString(c.getColumnIndex("createtime"));
		info.shareprimid = c.getInt(c.getColumnIndex("shareprimid"));
		info.content = c.getString(c.getColumnIndex("content"));
		info.contenttype = c.getInt(c.getColumnIndex("contenttype"));
		info.messagetype = c.getInt(c.getColumnIndex("messagetype"));
		info.atuserprimid = c.getInt(c.getColumnIndex("atuserprimid"));
		info.latitude = c.getDouble(c.getColumnIndex("latitude"));
		info.longitude = c.getDouble(c.getColumnIndex("longitude"));
		info.updatetime = c.getString(c.getColumnIndex("updatetime"));
		info.status = c.getInt(c.getColumnIndex("status"));
		
		if(c!=null)c.close();
		
		return info;
	}
	
	public synchronized void deleteByPrimid(int primid){		
		if((!isDBOK())||primid<=0)return;	
		
		String sqlstr = "DELETE FROM bigx_share_comment WHERE primid=?";
		db.execSQL(sqlstr, new Object[]{primid});
	}
	
	/**
	 * Removes every comment on one share in a single statement.
	 */
	public synchronized void deleteBySharePrimid(int shareprimid){
		if((!isDBOK())||shareprimid<=0)return;	
		
		String sqlstr = "DELETE FROM bigx_share_comment WHERE shareprimid=?";
		db.execSQL(sqlstr, new Object[]{shareprimid});
		
	}
	
}
