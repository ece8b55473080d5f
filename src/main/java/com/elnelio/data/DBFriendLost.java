/*
 * Stores and reads the rows of the bigx_friend_lost table, mapping each one to an eight-column
 * FriendLost through a SQLiteDatabase passed in once. Each method is synchronized and first calls
 * isDBOK, so an unusable database turns writes into no-ops and reads into 0 or an empty list. A
 * batch write replaces rows by primid, while a single write inserts without checking. getNums
 * counts a user's rows and getList pages through them.
 */
package com.elnelio.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DBFriendLost {

	/**
	 * Shared by all methods and set only in the constructor.
	 */
	private SQLiteDatabase db = null;

	public DBFriendLost(SQLiteDatabase theSQLLiteDatabase) {
		db = theSQLLiteDatabase;
	}

	public synchronized boolean isDBOK(){
		boolean result = true;
		// A read-only database fails this check too, so even getNums and getList return empty on
		// one.
		if (db == null || !db.isOpen() || db.isReadOnly()) {
			result = false;
			System.out.println("DBFriendLost lock:" + db + (db != null ? (" isOpen:" + db.isOpen() + " isReadOnly:" + db.isReadOnly()) : ""));
		}
		return result;
	}
	
	//新增
	public synchronized void newFriendLost(FriendLost lost){
		if(isDBOK()){
			db.beginTransaction();
			try {
			// The values are bound by position, and no existing row with the same primid is
			// removed first, unlike in the batch method.
			db.execSQL("INSERT INTO bigx_friend_lost VALUES(?,?,?,?,?,?,?,?)", new Object[]{lost.primid,lost.userprimid,lost.createtime,lost.fans,lost.type,lost.description,lost.updatetime,lost.status});
			db.setTransactionSuccessful();
			} finally {
			db.endTransaction();
			}
		}
	}
	
	//批量新增
	public synchronized void newFriendLosts(List<FriendLost> lost){
		if(isDBOK()){
			// All rows commit in one transaction. lost must not be null. Each row replaces a
			// stored row of its primid, so lists synced twice or at once do not duplicate it.
			db.beginTransaction();
			try {
			for(FriendLost tLost:lost){
				// The delete runs before the insert inside the same transaction, so a failed
				// insert also restores the deleted row.
				db.execSQL("DELETE FROM bigx_friend_lost WHERE primid=?", new Object[]{tLost.primid});
				db.execSQL("INSERT INTO bigx_friend_lost VALUES(?,?,?,?,?,?,?,?)", new Object[]{tLost.primid,tLost.userprimid,tLost.createtime,tLost.fans,tLost.type,tLost.description,tLost.updatetime,tLost.status});
			}
			db.setTransactionSuccessful();
			} finally {
			db.endTransaction();
			}
		}
	}
	
	//删除指定的消息
	public synchronized void deleteByPrimid(int primid){
		if(isDBOK() && primid>0){
			// Does nothing when primid is 0 or less.
			db.execSQL("DELETE FROM bigx_friend_lost WHERE primid=?", new Object[]{primid});
		}
	}
	
	//获取消息条数
	public synchronized int getNums(int userprimid){
		int result = 0;
		if(isDBOK() && userprimid>0){
			// Counts rows by fetching only primid and reading the cursor's row count; the result
			// stays 0 if the cursor is null.
			Cursor _resultSet = db.rawQuery("SELECT primid FROM bigx_friend_lost WHERE userprimid=?", new String[] { String.valueOf(userprimid) });
			if(_resultSet !=null){
				result = _resultSet.getCount();
				_resultSet.close();
			}
		}
		return result;
	}
	
	public synchronized List<FriendLost> getList(int userprimid , int begin , int nums , int bsort){
		List<FriendLost> result = new ArrayList<FriendLost>();
		if(isDBOK() && userprimid>0 && begin>=0 && nums>0){
			String bsorty = "";
			// Any bsort other than 1 leaves no ORDER BY, so the page order is whatever SQLite
			// returns.
			if(bsort==1) bsorty = " ORDER BY createtime DESC";
			// LIMIT begin,nums skips begin rows and returns up to nums; for example, begin 0 and
			// nums 15 gives the first 15 rows.
			Cursor _resultSet = db.rawQuery("SELECT * FROM bigx_friend_lost WHERE userprimid=?"+bsorty+" LIMIT ?,?", new String[] { String.valueOf(userprimid) ,String.valueOf(begin),String.valueOf(nums)});
			if (_resultSet != null && _resultSet.getCount() > 0) {
				while (_resultSet.moveToNext()) {
					FriendLost arr = new FriendLost();
					arr.primid = _resultSet.getInt(_resultSet.getColumnIndex("primid"));
					arr.userprimid = _resultSet.getInt(_resultSet.getColumnIndex("userprimid"));
					arr.createtime = _resultSet.getString(_resultSet.getColumnIndex("createtime"));
					arr.fans = _resultSet.getInt(_resultSet.getColumnIndex("fans"));
					arr.type = _resultSet.getInt(_resultSet.getColumnIndex("type"));
					arr.description = _resultSet.getString(_resultSet.getColumnIndex("description"));
					arr.updatetime = _resultSet.getString(_resultSet.getColumnIndex("updatetime"));
					arr.status = _resultSet.getInt(_resultSet.getColumnIndex("status"));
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
