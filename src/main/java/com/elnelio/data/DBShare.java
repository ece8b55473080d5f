/*
 * Stores and reads shares in the bigx_share table through a SQLiteDatabase supplied by the caller,
 * copying each row to and from a Share object one column at a time. Every method is synchronized
 * on this instance, and most begin by calling isDBOK, so an unusable database turns writes into
 * no-ops and reads into empty lists or zero. Inserts bind values by position inside a transaction.
 * List reads sort newest first by createtime and page with LIMIT. getListByFeed joins
 * bigx_share_feed to choose which shares a given user is shown.
 */
package com.elnelio.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DBShare {
	
	/**
	 * Supplied by the constructor and never opened or closed here; every method reaches it under
	 * the instance lock, so calls on one DBShare object run one at a time.
	 */
	private SQLiteDatabase db = null;
	
	public DBShare(SQLiteDatabase theSQLLiteDatabase){
		db = theSQLLiteDatabase;
	}

	/**
	 * Rejects a null, closed or read-only handle and prints the reason to standard output;
	 * read-only is refused even for pure queries, so every caller below treats such a database as
	 * unavailable.
	 */
	public synchronized boolean isDBOK(){
		if(db==null || (!db.isOpen()) || db.isReadOnly()){
			System.out.println("DBShare lock:" + db+" isOpen:" + (db!=null && db.isOpen()) +" isReadOnly:" + (db!=null && db.isReadOnly()));
			return false;
		}
		return true;
	}
	
	/**
	 * Skips a share whose primid is zero or negative, so only server-numbered shares are stored.
	 */
	public synchronized void newShare(Share newInfo){
		if((!isDBOK()) || newInfo.primid<=0)return;	
		
		// If execSQL throws, setTransactionSuccessful is never reached and endTransaction rolls
		// the insert back.
		db.beginTransaction();
		try {
		// VALUES has no column list, so the 23 placeholders (6+6+6+5) must follow the table's
		// column order exactly; adding or reordering a column means changing both this list and
		// the bound array.
		String sql = "INSERT INTO bigx_share VALUES(?,?,?,?,?,?," +
				"?,?,?,?,?,?," +
				"?,?,?,?,?,?," +
				"?,?,?,?,?)";
		
		db.execSQL(sql, new Object[]{
				newInfo.primid,newInfo.userprimid,newInfo.createtime,newInfo.content,newInfo.contenttype,newInfo.messagetype,
				newInfo.type,newInfo.photonums,newInfo.locationid,newInfo.provincename,newInfo.cityname,newInfo.districtname,
				newInfo.latitude,newInfo.longitude,newInfo.radius,newInfo.commentnums,newInfo.viewnums,newInfo.likenums,
				newInfo.updatetime,newInfo.poslatitude,newInfo.poslongitude,newInfo.status,newInfo.adddesc
		});
		
		db.setTransactionSuccessful();
		} finally {
		db.endTransaction();
		}
	}
	
	/**
	 * Inserts the whole list in one transaction, so a failure on any entry rolls back every entry;
	 * unlike newShare, no entry is skipped for a non-positive primid.
	 */
	public synchronized void newShares(List<Share> shareList){
		if(!isDBOK())return;	
		
		db.beginTransaction();
		try {
		String sql = "INSERT INTO bigx_share VALUES(?,?,?,?,?,?," +
				"?,?,?,?,?,?," +
				"?,?,?,?,?,?," +
				"?,?,?,?,?)";
		
		// An empty list still opens and commits a transaction that writes nothing.
		for(Share newInfo:shareList){
			db.execSQL(sql, new Object[]{
					newInfo.primid,newInfo.userprimid,newInfo.createtime,newInfo.content,newInfo.contenttype,newInfo.messagetype,
					newInfo.type,newInfo.photonums,newInfo.locationid,newInfo.provincename,newInfo.cityname,newInfo.districtname,
					newInfo.latitude,newInfo.longitude,newInfo.radius,newInfo.commentnums,newInfo.viewnums,newInfo.likenums,
					newInfo.updatetime,newInfo.poslatitude,newInfo.poslongitude,newInfo.status,newInfo.adddesc
			});
		}
		
		db.setTransactionSuccessful();
		} finally {
		db.endTransaction();
		}
	}
	
	/**
	 * Removes only the share row; comments stored by DBShareComment are deleted by its own
	 * deleteBySharePrimid.
	 */
	public synchronized void deleteByPrimid(int primid){		
		if(!isDBOK())return;
		
		String sqlstr = "DELETE FROM bigx_share WHERE primid=?";
		db.execSQL(sqlstr, new Object[]{primid});
	}
	
	/**
	 * Pages one user's shares, newest first; SQLite reads LIMIT a,b as skip a rows and return at
	 * most b, so begin=20 and offset=10 yields the 21st to 30th newest shares.
	 */
	public synchronized List<Share> getListByUserPrimid(int primid,int begin,int offset){
		List<Share> shareList = new ArrayList<Share>();
		if(!isDBOK())return shareList;
		
		String sql = "SELECT * FROM bigx_share WHERE userprimid=? ORDER BY createtime DESC LIMIT ?,?";
		Cursor c = db.rawQuery(sql, new String[]{String.valueOf(primid),String.valueOf(begin),String.valueOf(offset)});
		// Returns the empty list for a missing or empty cursor, closing the cursor when there is
		// one.
		if ((c == null || c.getCount() <= 0)) {
			if(c!=null)c.close();
			return shareList;
		}
		// A new cursor sits before the first row, so moveToNext both advances and ends the loop
		// after the last row.
		while (c.moveToNext()) {
			Share Add = new Share();
			Add.primid = c.getInt(c.getColumnIndex("primid"));
			Add.userprimid = c.getInt(c.getColumnIndex("userprimid"));
			Add.createtime = c.getString(c.getColumnIndex("createtime"));
			Add.content = c.getString(c.getColumnIndex("content"));
			Add.contenttype = c.getInt(c.getColumnIndex("contenttype"));
			Add.messagetype = c.getInt(c.getColumnIndex("messagetype"));
			Add.type = c.getInt(c.getColumnIndex("type"));
			Add.photonums = c.getInt(c.getColumnIndex("photonums"));
			Add.locationid = c.getInt(c.getColumnIndex("locationid"));
			Add.provincename = c.getString(c.getColumnIndex("provincename"));
			Add.cityname = c.getString(c.getColumnIndex("cityname"));
			Add.districtname = c.getString(c.getColumnIndex("districtname"));
			Add.latitude = c.getDouble(c.getColumnIndex("latitude"));
			Add.longitude = c.getDouble(c.getColumnIndex("longitude"));
			Add.radius = c.getInt(c.getColumnIndex("radius"));
			Add.commentnums = c.getInt(c.getColumnIndex("commentnums"));
			Add.viewnums = c.getInt(c.getColumnIndex("viewnums"));
			Add.likenums = c.getInt(c.getColumnIndex("likenums"));
			Add.updatetime = c.getString(c.getColumnIndex("updatetime"));
			Add.poslatitude = c.getDouble(c.getColumnIndex("poslatitude"));
			Add.poslongitude = c.getDouble(c.getColumnIndex("poslongitude"));
			Add.status = c.getInt(c.getColumnIndex("status"));
			Add.adddesc = c.getString(c.getColumnIndex("adddesc"));
			shareList.add(Add);
		}
		if(c!=null)c.close();
		
		return shareList;
	}
	
	/**
	 * Returns a new, field-unset Share rather than null when no row matches, so callers must check
	 * the fields to tell a miss from a hit.
	 */
	public synchronized Share getInfoByPrimid(int primid){
		Share info = new Share();
		
		String sql = "SELECT * FROM bigx_share WHERE primid=?";
		Cursor c = db.rawQuery(sql, new String[]{String.valueOf(primid)});
		if ((c == null || c.getCount() <= 0)) {
			if(c!=null)c.close();
			return info;
		}
		
		// Only the first matching row is read; any further rows with the same primid are ignored.
		c.moveToFirst();
		info.primid = c.getInt(c.getColumnIndex("primid"));
		info.userprimid = c.getInt(c.getColumnIndex("userprimid"));
		info.createtime = c.getString(c.getColumnIndex("createtime"));
		info.content = c.getString(c.getColumnIndex("content"));
		info.contenttype = c.getInt(c.getColumnIndex("contenttype"));
		info.messagetype = c.getInt(c.getColumnIndex("messagetype"));
		info.type = c.getInt(c.getColumnIndex("type"));
		info.photonums = c.getInt(c.getColumnIndex("photonums"));
		info.locationid = c.getInt(c.getColumnIndex("locationid"));
		info.provincename = c.getString(c.getColumnIndex("provincename"));
		info.cityname = c.getString(c.getColumnIndex("cityname"));
		info.districtname = c.getString(c.getColumnIndex("districtname"));
		info.latitude = c.getDouble(c.getColumnIndex("latitude"));
		info.longitude = c.getDouble(c.getColumnIndex("longitude"));
		info.radius = c.getInt(c.getColumnIndex("radius"));
		info.commentnums = c.getInt(c.getColumnIndex("commentnums"));
		info.viewnums = c.getInt(c.getColumnIndex("viewnums"));
		info.likenums = c.getInt(c.getColumnIndex("likenums"));
		info.updatetime = c.getString(c.getColumnIndex("updatetime"));
		info.poslatitude = c.getDouble(c.getColumnIndex("poslatitude"));
		info.poslongitude = c.getDouble(c.getColumnIndex("poslongitude"));
		info.status = c.getInt(c.getColumnIndex("status"));
		info.adddesc = c.getString(c.getColumnIndex("adddesc"));
		
		if(c!=null)c.close();
		
		return info;
	}
		
	/**
	 * Changes only the status column; a primid of zero or less is ignored, and an id with no row
	 * changes nothing.
	 */
	public synchronized void updateStatus(int primid,int status){
		if((!isDBOK()) || primid<=0)return;
		
		String sqlstr = "UPDATE bigx_share SET status=? WHERE primid=?";
		db.execSQL(sqlstr, new Object[]{status,primid});		
	}
	
	/**
	 * Returns the shares linked to this user in bigx_share_feed, newest first, paged with the same
	 * skip-then-count LIMIT as getListByUserPrimid.
	 */
	public synchronized List<Share> getListByFeed(int userprimid,int begin,int offset){
		List<Share> shareList = new ArrayList<Share>();
		if(!isDBOK())return shareList;
		
		// Selecting only bigx_share.* keeps the feed table's own userprimid out of the result, so
		// the Share.userprimid read below is the share's stored value, not the feed owner passed
		// in.
		String sql = "SELECT bigx_share.* FROM bigx_share,bigx_share_feed " +
				"WHERE bigx_share.primid=bigx_share_feed.shareprimid " +
				"AND bigx_share_feed.userprimid=? " +
				"ORDER BY bigx_share.createtime DESC LIMIT ?,?";
		
		Cursor c = db.rawQuery(sql, new String[]{String.valueOf(userprimid),String.valueOf(begin),String.valueOf(offset)});
		if ((c == null || c.getCount() <= 0)) {
			if(c!=null)c.close();
			return shareList;
		}
		while (c.moveToNext()) {
			Share Add = new Share();
			Add.primid = c.getInt(c.getColumnIndex("primid"));
			Add.userprimid = c.getInt(c.getColumnIndex("userprimid"));
			Add.createtime = c.getString(c.getColumnIndex("createtime"));
			Add.content = c.getString(c.getColumnIndex("content"));
			Add.contenttype = c.getInt(c.getColumnIndex("contenttype"));
			Add.messagetype = c.getInt(c.getColumnIndex("messagetype"));
			Add.type = c.getInt(c.getColumnIndex("type"));
			Add.photonums = c.getInt(c.getColumnIndex("photonums"));
			Add.locationid = c.getInt(c.getColumnIndex("locationid"));
			Add.provincename = c.getString(c.getColumnIndex("provincename"));
			Add.cityname = c.getString(c.getColumnIndex("cityname"));
			Add.districtname = c.getString(c.getColumnIndex("districtname"));
			Add.latitude = c.getDouble(c.getColumnIndex("latitude"));
			Add.longitude = c.getDouble(c.getColumnIndex("longitude"));
			Add.radius = c.getInt(c.getColumnIndex("radius"));
			Add.commentnums = c.getInt(c.getColumnIndex("commentnums"));
			Add.viewnums = c.getInt(c.getColumnIndex("viewnums"));
			Add.likenums = c.getInt(c.getColumnIndex("likenums"));
			Add.updatetime = c.getString(c.getColumnIndex("updatetime"));
			Add.poslatitude = c.getDouble(c.getColumnIndex("poslatitude"));
			Add.poslongitude = c.getDouble(c.getColumnIndex("poslongitude"));
			Add.status = c.getInt(c.getColumnIndex("status"));
			Add.adddesc = c.getString(c.getColumnIndex("adddesc"));
			shareList.add(Add);
		}
		if(c!=null)c.close();
		
		return shareList;
	}
	
	/**
	 * Counts this user's rows whose status is -103, the same filter getSendErrorList pages
	 * through, and returns 0 for a non-positive id or an unusable database.
	 */
	public synchronized int getSendErrorNums(int userprimid){
		if(!isDBOK()||userprimid<=0)return 0;
		
		// Only primid is selected because the rows are counted with Cursor.getCount, not read.
		String sql = "SELECT primid FROM bigx_share WHERE userprimid=? AND status=-103";
		Cursor c = db.rawQuery(sql, new String[]{String.valueOf(userprimid)});
		if(c!=null){
			int result = c.getCount();
			c.close();
			return result;
		}
		return 0;
	}
	
	/**
	 * Pages the status -103 rows for one user, newest first; unlike getSendErrorNums, a
	 * non-positive user id is still queried.
	 */
	public synchronized List<Share> getSendErrorList(int userprimid,int begin,int offset){
		List<Share> shareList = new ArrayList<Share>();
		if(!isDBOK())return shareList;
		
		String sql = "SELECT * FROM bigx_share WHERE userprimid=? AND status=-103 ORDER BY createtime DESC LIMIT ?,?";
		Cursor c = db.rawQuery(sql, new String[]{String.valueOf(userprimid),String.valueOf(begin),String.valueOf(offset)});
		if ((c == null || c.getCount() <= 0)) {
			if(c!=null)c.close();
			return shareList;
		}
		while (c.moveToNext()) {
			Share Add = new Share();
			Add.primid = c.getInt(c.getColumnIndex("primid"));
			Add.userprimid = c.getInt(c.getColumnIndex("userprimid"));
			Add.createtime = c.getString(c.getColumnIndex("createtime"));
			Add.content = c.getString(c.getColumnIndex("content"));
			Add.contenttype = c.getInt(c.getColumnIndex("contenttype"));
			Add.messagetype = c.getInt(c.getColumnIndex("messagetype"));
			Add.type = c.getInt(c.getColumnIndex("type"));
			Add.photonums = c.getInt(c.getColumnIndex("photonums"));
			Add.locationid = c.getInt(c.getColumnIndex("locationid"));
			Add.provincename = c.getString(c.getColumnIndex("provincename"));
			Add.cityname = c.getString(c.getColumnIndex("cityname"));
			Add.districtname = c.getString(c.getColumnIndex("districtname"));
			Add.latitude = c.getDouble(c.getColumnIndex("latitude"));
			Add.longitude = c.getDouble(c.getColumnIndex("longitude"));
			Add.radius = c.getInt(c.getColumnIndex("radius"));
			Add.commentnums = c.getInt(c.getColumnIndex("commentnums"));
			Add.viewnums = c.getInt(c.getColumnIndex("viewnums"));
			Add.likenums = c.getInt(c.getColumnIndex("likenums"));
			Add.updatetime = c.getString(c.getColumnIndex("updatetime"));
			Add.poslatitude = c.getDouble(c.getColumnIndex("poslatitude"));
			Add.poslongitude = c.getDouble(c.getColumnIndex("poslongitude"));
			Add.status = c.getInt(c.getColumnIndex("status"));
			Add.adddesc = c.getString(c.getColumnIndex("adddesc"));
			shareList.add(Add);
		}
		if(c!=null)c.close();
		
		return shareList;
	}
	
	/**
	 * Overwrites only the counters, updatetime and status; every other field of newInfo is
	 * ignored, and a primid with no stored row updates nothing.
	 */
	public synchronized void updateInfo(Share newInfo){
		if((!isDBOK()) || newInfo.primid<=0)return;
		
		ContentValues values = new ContentValues();
		values.put("commentnums", newInfo.commentnums);
		values.put("viewnums", newInfo.viewnums);
		values.put("likenums", newInfo.likenums);
		values.put("updatetime", newInfo.updatetime);
		values.put("status", newInfo.status);
		db.update("bigx_share", values, "primid=?", new String[]{String.valueOf(newInfo.primid)});
	}
	
}
