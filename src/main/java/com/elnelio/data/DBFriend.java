/*
 * Stores and reads the rows of the bigx_friend table for a SQLiteDatabase that is passed in once
 * through the constructor, and maps each row to a Friend with fourteen columns, looked up by
 * primid or by the userprimid/fans pair. Every data method is synchronized on the instance and
 * first calls isDBOK. If the database is null, closed or read-only, writes do nothing and reads
 * return an empty Friend, 0 or an empty list. Inserts bind the fields by position, while reads
 * copy the cursor columns by name. getRelation builds on getInfoArr, and the follow and friend
 * lists join bigx_user_info so they can sort by sortkey.
 */
package com.elnelio.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DBFriend {

	/**
	 * Shared by every method and set only in the constructor; it may be null, and isDBOK is what
	 * guards each use against that.
	 */
	private SQLiteDatabase db = null;
	
	public DBFriend(SQLiteDatabase theSQLLiteDatabase) {
		db = theSQLLiteDatabase;
	}

	/**
	 * Reads refuse a read-only database too, because every method shares this one check; the
	 * ternary keeps the diagnostic print from calling isOpen on a null db.
	 */
	public synchronized boolean isDBOK(){
		boolean result = true;
		if (db == null || !db.isOpen() || db.isReadOnly()) {
			result = false;
			System.out.println("DBFriend lock:" + db + (db != null ? (" isOpen:" + db.isOpen() + " isReadOnly:" + db.isReadOnly()) : ""));
		}
		return result;
	}
	
	public synchronized void newFriend(Friend friend){
		if(isDBOK()){
			// The finally block makes endTransaction roll back if execSQL throws; the exception
			// still goes on to the caller.
			db.beginTransaction();
			try {
			// The array order must match the table's column order, since VALUES is positional;
			// unlike newFriendLosts, no older row with the same primid is deleted first.
			db.execSQL("INSERT INTO bigx_friend VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[]{friend.primid,friend.userprimid,friend.fans,friend.createtime,friend.toptime,friend.description,friend.isfriend,friend.comefrom,friend.updatetime,friend.status,friend.lockfriend,friend.lastactivetime,friend.lastactiveuserprimid,friend.activetype});
			db.setTransactionSuccessful();
			} finally {
			db.endTransaction();
			}
		}
	}
	
	/**
	 * All inserts share one transaction, so if any row throws, setTransactionSuccessful is skipped
	 * and every earlier insert from this call is rolled back; friends must not be null, and an
	 * empty list just commits nothing.
	 */
	public synchronized void newFriends(List<Friend> friends){
		if(isDBOK()){
			db.beginTransaction();
			try {
			for (int i = 0; i < friends.size(); i++) {
				Friend tTempFriend = friends.get(i);
				db.execSQL("INSERT INTO bigx_friend VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[]{tTempFriend.primid,tTempFriend.userprimid,tTempFriend.fans,tTempFriend.createtime,tTempFriend.toptime,tTempFriend.description,tTempFriend.isfriend,tTempFriend.comefrom,tTempFriend.updatetime,tTempFriend.status,tTempFriend.lockfriend,tTempFriend.lastactivetime,tTempFriend.lastactiveuserprimid,tTempFriend.activetype});
			}
			db.setTransactionSuccessful();
			} finally {
			db.endTransaction();
			}
		}
	}
	
	//返回 0：没关注 ，1：是关注 ， 2 ：是好友
	public synchronized int getRelation(int userprimid,int fans) {
		// Stays 0 when the database is unusable or either id is not positive.
		int result = 0;
		if (isDBOK() && userprimid > 0 && fans > 0) {
			// getInfoArr is also synchronized, but Java locks are reentrant, so this nested call
			// does not block; it returns a fresh Friend when no row matches, and this code depends
			// on that Friend's primid not being above 0.
			Friend tTempFriend = getInfoArr(userprimid, fans);
			if(tTempFriend.primid>0){
				// Any isfriend value other than 1 counts as following; for example, a matching row
				// with isfriend=0 gives 1 and one with isfriend=1 gives 2.
				if(tTempFriend.isfriend==1){
					result = 2;
				}else{
					result = 1;
				}
			}
		}
		return result;
	}
	
	/**
	 * Never returns null; when several rows share the pair, only the first row the cursor returns
	 * is copied.
	 */
	public synchronized Friend getInfoArr(int userprimid,int fans) {
		Friend result = new Friend();
		if (isDBOK() && userprimid > 0 && fans > 0) {
			Cursor _resultSet = db.rawQuery("SELECT * FROM bigx_friend WHERE userprimid=? AND fans=?", new String[] { String.valueOf(userprimid) ,String.valueOf(fans)});
			if (_resultSet != null && _resultSet.getCount() > 0) {
				// A new cursor sits before the first row, so this move is needed before any getInt
				// or getString.
				_resultSet.moveToFirst();
				result.primid = _resultSet.getInt(_resultSet.getColumnIndex("primid"));
				result.userprimid = _resultSet.getInt(_resultSet.getColumnIndex("userprimid"));
				result.fans = _resultSet.getInt(_resultSet.getColumnIndex("fans"));
				result.createtime = _resultSet.getString(_resultSet.getColumnIndex("createtime"));
				result.toptime = _resultSet.getString(_resultSet.getColumnIndex("toptime"));
				result.description = _resultSet.getString(_resultSet.getColumnIndex("description"));
				result.isfriend = _resultSet.getInt(_resultSet.getColumnIndex("isfriend"));
				result.comefrom = _resultSet.getInt(_resultSet.getColumnIndex("comefrom"));
				result.updatetime = _resultSet.getString(_resultSet.getColumnIndex("updatetime"));
				result.status = _resultSet.getInt(_resultSet.getColumnIndex("status"));
				result.lockfriend = _resultSet.getInt(_resultSet.getColumnIndex("lockfriend"));
				result.lastactivetime = _resultSet.getString(_resultSet.getColumnIndex("lastactivetime"));
				result.lastactiveuserprimid = _resultSet.getInt(_resultSet.getColumnIndex("lastactiveuserprimid"));
				result.activetype = _resultSet.getInt(_resultSet.getColumnIndex("activetype"));
			}
			// The cursor is closed whether or not a row matched.
			if (_resultSet != null) {
				_resultSet.close();
			}
		}
		return result;
	}
	
	/**
	 * 更新关注信息
	 * @param inArr
	 */
	public synchronized void updateInfo(Friend inArr) {
		// Writes by primid only, outside a transaction; userprimid and fans are not in the map, so
		// the pair of a stored row never changes here.
		if (isDBOK()) {
			// A primid of 0 or less is skipped silently, which covers an empty Friend from
			// getInfoArr.
			if (inArr.primid > 0) {
				ContentValues _valueMap = new ContentValues();
				_valueMap.put("createtime", inArr.createtime);
				_valueMap.put("toptime", inArr.toptime);
				_valueMap.put("description", inArr.description);
				_valueMap.put("isfriend", inArr.isfriend);
				_valueMap.put("comefrom", inArr.comefrom);
				_valueMap.put("updatetime", inArr.updatetime);
				_valueMap.put("status", inArr.status);
				_valueMap.put("lockfriend", inArr.lockfriend);
				_valueMap.put("lastactivetime", inArr.lastactivetime);
				_valueMap.put("lastactiveuserprimid", inArr.lastactiveuserprimid);
				_valueMap.put("activetype", inArr.activetype);
				// If no row has this primid, nothing changes and no row is inserted.
				db.update("bigx_friend", _valueMap, "primid=?", new String[] { String.valueOf(inArr.primid) });
			}
		}
	}
	
	/**
	 * 解除关注
	 * @param userprimid
	 * @param fans
	 */
	public synchronized void  deleteFriend(int userprimid,int fans){
		// Removes every row with this pair, not only the first.
		if(isDBOK() && userprimid>0 && fans>0){
			db.execSQL("DELETE FROM bigx_friend WHERE userprimid=? AND fans=?", new Object[]{userprimid,fans});
		}
	}
	
	/**
	 * A primid of 0 or less does nothing.
	 */
	public synchronized void  deleteByPrimid(int primid){
		if(isDBOK() && primid>0){
			db.execSQL("DELETE FROM bigx_friend WHERE primid=?", new Object[]{primid});
		}
	}
	
	public synchronized void updateIsFriend(int userprimid,int fans,int bisfriend){
		if(isDBOK() && userprimid>0 && fans>0){
			// Every change of isfriend also resets lockfriend to -1; the bound values follow the
			// WHERE order, fans first and then userprimid.
			db.execSQL("UPDATE bigx_friend SET isfriend=?,lockfriend=-1 WHERE fans=? AND userprimid=?", new Object[]{bisfriend,fans,userprimid});
		}
	}

	//排序，1：创建时间，2：更新时间
	public synchronized List<Friend> getFansList(int userprimid , int begin , int nums , int bsort){
		// Matches rows on their userprimid column; LIMIT begin,nums pages the result, so begin 20
		// and nums 10 return the 21st to 30th rows.
		List<Friend> result = new ArrayList<Friend>();
		if(isDBOK() && userprimid>0 && begin>=0 && nums>0){
			String bsorty = "";
			// Only fixed literals are spliced into the SQL; any bsort other than 1 or 2 leaves no
			// ORDER BY, so the row order is whatever SQLite returns.
			if(bsort==1) bsorty = " ORDER BY createtime DESC";
			else if(bsort==2) bsorty = " ORDER BY updatetime DESC";
			Cursor _resultSet = db.rawQuery("SELECT * FROM bigx_friend WHERE userprimid=?"+bsorty+" LIMIT ?,?", new String[] { String.valueOf(userprimid) ,String.valueOf(begin),String.valueOf(nums)});
			if (_resultSet != null && _resultSet.getCount() > 0) {
				// moveToNext starts from before the first row, so the loop visits each row once.
				while (_resultSet.moveToNext()) {
					Friend arr = new Friend();
					arr.primid = _resultSet.getInt(_resultSet.getColumnIndex("primid"));
					arr.userprimid = _resultSet.getInt(_resultSet.getColumnIndex("userprimid"));
					arr.fans = _resultSet.getInt(_resultSet.getColumnIndex("fans"));
					arr.createtime = _resultSet.getString(_resultSet.getColumnIndex("createtime"));
					arr.toptime = _resultSet.getString(_resultSet.getColumnIndex("toptime"));
					arr.description = _resultSet.getString(_resultSet.getColumnIndex("description"));
					arr.isfriend = _resultSet.getInt(_resultSet.getColumnIndex("isfriend"));
					arr.comefrom = _resultSet.getInt(_resultSet.getColumnIndex("comefrom"));
					arr.updatetime = _resultSet.getString(_resultSet.getColumnIndex("updatetime"));
					arr.status = _resultSet.getInt(_resultSet.getColumnIndex("status"));
					arr.lockfriend = _resultSet.getInt(_resultSet.getColumnIndex("lockfriend"));
					arr.lastactivetime = _resultSet.getString(_resultSet.getColumnIndex("lastactivetime"));
					arr.lastactiveuserprimid = _resultSet.getInt(_resultSet.getColumnIndex("lastactiveuserprimid"));
					arr.activetype = _resultSet.getInt(_resultSet.getColumnIndex("activetype"));
					result.add(arr);
				}
			}
			if (_resultSet != null) {
				_resultSet.close();
			}
		}
		return result;
	}

	//排序，1：sortkey，2：更新时间
	public synchronized List<Friend> getFollowList(int userprimid , int begin , int nums , int bsort){
		// Unlike getFansList, this matches rows on fans and joins each row's userprimid to
		// bigx_user_info.
		List<Friend> result = new ArrayList<Friend>();
		if(isDBOK() && userprimid>0 && begin>=0 && nums>0){
			String bsorty = "";
			if(bsort==1) bsorty = " ORDER BY bigx_user_info.sortkey ASC";
			else if(bsort==2) bsorty = " ORDER BY updatetime DESC";
			// Rows with no bigx_user_info match are dropped; GROUP BY primid collapses duplicates
			// when a user has several info rows, so paging counts each friend row once.
			Cursor _resultSet = db.rawQuery("SELECT bigx_friend.* FROM bigx_friend,bigx_user_info WHERE bigx_friend.userprimid=bigx_user_info.userprimid AND bigx_friend.fans=? GROUP BY bigx_friend.primid"+bsorty+" LIMIT ?,?", new String[] { String.valueOf(userprimid) ,String.valueOf(begin),String.valueOf(nums)});
			if (_resultSet != null && _resultSet.getCount() > 0) {
				while (_resultSet.moveToNext()) {
					Friend arr = new Friend();
					arr.primid = _resultSet.getInt(_resultSet.getColumnIndex("primid"));
					arr.userprimid = _resultSet.getInt(_resultSet.getColumnIndex("userprimid"));
					arr.fans = _resultSet.getInt(_resultSet.getColumnIndex("fans"));
					arr.createtime = _resultSet.getString(_resultSet.getColumnIndex("createtime"));
					arr.toptime = _resultSet.getString(_resultSet.getColumnIndex("toptime"));
					arr.description = _resultSet.getString(_resultSet.getColumnIndex("description"));
					arr.isfriend = _resultSet.getInt(_resultSet.getColumnIndex("isfriend"));
					arr.comefrom = _resultSet.getInt(_resultSet.getColumnIndex("comefrom"));
					arr.updatetime = _resultSet.getString(_resultSet.getColumnIndex("updatetime"));
					arr.status = _resultSet.getInt(_resultSet.getColumnIndex("status"));
					arr.lockfriend = _resultSet.getInt(_resultSet.getColumnIndex("lockfriend"));
					arr.lastactivetime = _resultSet.getString(_resultSet.getColumnIndex("lastactivetime"));
					arr.lastactiveuserprimid = _resultSet.getInt(_resultSet.getColumnIndex("lastactiveuserprimid"));
					arr.activetype = _resultSet.getInt(_resultSet.getColumnIndex("activetype"));
					result.add(arr);
				}
			}
			if (_resultSet != null) {
				_resultSet.close();
			}
		}
		return result;
	}
	
	//排序，1：sortkey，2：更新时间
	public synchronized List<Friend> getFriendList(int userprimid , int begin , int nums , int bsort){
		// Matches rows on userprimid, keeps only isfriend=1, and joins on fans instead of
		// userprimid.
		List<Friend> result = new ArrayList<Friend>();
		if(isDBOK() && userprimid>0 && begin>=0 && nums>0){
			String bsorty = "";
			if(bsort==1) bsorty = " ORDER BY bigx_user_info.sortkey ASC";
			else if(bsort==2) bsorty = " ORDER BY updatetime DESC";
			// Pages with LIMIT begin,nums after sorting, and GROUP BY primid keeps one row per
			// friend row.
			Cursor _resultSet = db.rawQuery("SELECT bigx_friend.* FROM bigx_friend,bigx_user_info WHERE bigx_friend.fans=bigx_user_info.userprimid AND bigx_friend.userprimid=? AND bigx_friend.isfriend=1 GROUP BY bigx_friend.primid"+bsorty+" LIMIT ?,?", new String[] { String.valueOf(userprimid) ,String.valueOf(begin),String.valueOf(nums)});
			if (_resultSet != null && _resultSet.getCount() > 0) {
				while (_resultSet.moveToNext()) {
					Friend arr = new Friend();
					arr.primid = _resultSet.getInt(_resultSet.getColumnIndex("primid"));
					arr.userprimid = _resultSet.getInt(_resultSet.getColumnIndex("userprimid"));
					arr.fans = _resultSet.getInt(_resultSet.getColumnIndex("fans"));
					arr.createtime = _resultSet.getString(_resultSet.getColumnIndex("createtime"));
					arr.toptime = _resultSet.getString(_resultSet.getColumnIndex("toptime"));
					arr.description = _resultSet.getString(_resultSet.getColumnIndex("description"));
					arr.isfriend = _resultSet.getInt(_resultSet.getColumnIndex("isfriend"));
					arr.comefrom = _resultSet.getInt(_resultSet.getColumnIndex("comefrom"));
					arr.updatetime = _resultSet.getString(_resultSet.getColumnIndex("updatetime"));
					arr.status = _resultSet.getInt(_resultSet.getColumnIndex("status"));
					arr.lockfriend = _resultSet.getInt(_resultSet.getColumnIndex("lockfriend"));
					arr.lastactivetime = _resultSet.getString(_resultSet.getColumnIndex("lastactivetime"));
					arr.lastactiveuserprimid = _resultSet.getInt(_resultSet.getColumnIndex("lastactiveuserprimid"));
					arr.activetype = _resultSet.getInt(_resultSet.getColumnIndex("activetype"));
					result.add(arr);
				}
			}
			if (_resultSet != null) {
				_resultSet.close();
			}
		}
		return result;
	}
}
