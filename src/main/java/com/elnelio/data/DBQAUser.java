/*
 * Stores and reads rows of the bigx_qa_user table through an SQLiteDatabase supplied by the
 * caller. Each row links a user primid to a QA primid and carries follow, notification, new-count
 * and top-time fields. Every public method is synchronized on the instance and first calls isDBOK,
 * so a null, closed or read-only handle makes writes do nothing and makes reads return an empty
 * list, zero, false or a blank QAUser. Inserts bind fifteen values by position, so the order of
 * the Object array must match the table's column order; reads map columns by name instead.
 * Non-positive ids end each method early with that same empty result.
 */
package com.elnelio.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户与求助的关系
 */
public class DBQAUser {

	/**
	 * Set only by the constructor; this class never opens or closes the database, so whoever
	 * passed it in controls its lifetime.
	 */
	private SQLiteDatabase db = null;

	public DBQAUser(SQLiteDatabase theSQLLiteDatabase) {
		db = theSQLLiteDatabase;
	}

	public synchronized boolean isDBOK() {
		// Read-only handles are rejected too, so on a database opened read-only even the query
		// methods return empty results.
		if (db == null || (db != null && (!db.isOpen() || db.isReadOnly()))) {
			// Logs the handle state before returning false; the db != null guards keep the logging
			// itself from throwing when db is null.
			System.out.println("DBQAUser lock:" + db + " isOpen:" + (db != null && db.isOpen())
					+ " isReadOnly:" + (db != null && db.isReadOnly()));
			return false;
		}
		return true;
	}

	/**
	 * 新加入一条用户求助关系
	 * 
	 * @param rslt
	 */
	public synchronized void newQAUser(QAUser rslt) {
		if (!isDBOK())
			return;

		// A relation with primid 0 or below is dropped without any error reaching the caller.
		if (rslt.primid <= 0) {
			return;
		}

		// The transaction wraps a single statement; endTransaction in finally rolls back if
		// execSQL throws, and the exception still propagates to the caller.
		db.beginTransaction();
		try {
		// VALUES has no column list, so the fifteen values must follow the table's column order
		// exactly; a reordered array would store fields in the wrong columns.
		db.execSQL("INSERT INTO bigx_qa_user VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
				new Object[] { rslt.primid, 
						rslt.userprimid,
						rslt.createtime, 
						rslt.qaprimid, 
						rslt.type, 
						rslt.updatetime,
						rslt.status, 
						rslt.isfollow,
						rslt.isnotification,
						rslt.newnums,
						rslt.newmessagenums,
						rslt.newcommentnums,
						rslt.newfollownums,
						rslt.newlikenums,
						rslt.toptime });
		db.setTransactionSuccessful();
		} finally {
		db.endTransaction();
		}
	}

	/**
	 * 批量加入用户求助关系
	 * 
	 * @param rslts
	 */
	public synchronized void newQAUsers(List<QAUser> rslts) {
		if (!isDBOK())
			return;
		// An empty list returns before any transaction is opened; a null list throws
		// NullPointerException here.
		if (rslts.isEmpty()) {
			return;
		}
		// The whole batch shares one transaction, so an exception on any row skips
		// setTransactionSuccessful and endTransaction rolls back the rows already inserted. Unlike
		// newQAUser, elements are not checked for a positive primid.
		db.beginTransaction();
		try {
		for (QAUser rslt : rslts) {
			db.execSQL("INSERT INTO bigx_qa_user VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
					new Object[] { rslt.primid, 
							rslt.userprimid,
							rslt.createtime, 
							rslt.qaprimid, 
							rslt.type, 
							rslt.updatetime,
							rslt.status, 
							rslt.isfollow,
							rslt.isnotification,
							rslt.newnums,
							rslt.newmessagenums,
							rslt.newcommentnums,
							rslt.newfollownums,
							rslt.newlikenums,
							rslt.toptime});
		}

		db.setTransactionSuccessful();
		} finally {
		db.endTransaction();
		}
	}

	/**
	 * 删除指定id的用户求助关系
	 * 
	 * @param primid
	 */
	public synchronized void deleteByPrimid(int primid) {
		if (!isDBOK())
			return;
		if (primid <= 0) {
			return;
		}

		// This runs outside a transaction, and a primid with no matching row simply deletes
		// nothing.
		db.execSQL("DELETE FROM bigx_qa_user WHERE primid=?",
				new Object[] { primid });
	}

	/**
	 * 获取指定用户相关的 求助列表
	 * 
	 * @param userPrimid
	 * @param begin
	 * @param offset
	 */
	public synchronized List<QAUser> getListByUserPrimid(int userPrimid,
			boolean isPush, int begin, int offset, int orderBy) {
		List<QAUser> rslts = new ArrayList<QAUser>();
		if (!isDBOK())
			return rslts;

		// begin is the number of rows to skip and offset is the page size, bound to SQLite's LIMIT
		// skip,count; for example, begin 20 with offset 10 returns at most rows 21 to 30.
		if (userPrimid <= 0 || begin < 0 || offset <= 0) {
			return rslts;
		}
		
		String orderByS = "";
		// orderBy 1 puts rows with the greatest toptime first, then the greatest updatetime, both
		// compared as stored text; any other value adds no ORDER BY, so paging across calls has no
		// fixed order.
		if(orderBy==1)
			orderByS = " ORDER BY toptime DESC, updatetime DESC";
		
		String isNoti = "";
		// With isPush set, only rows whose isnotification is 1 are returned.
		if(isPush)
			isNoti = " AND isnotification=1";
		
		// Only the user id and paging numbers are bound as parameters, passed as strings; the
		// filter and ordering fragments are fixed text chosen above.
		Cursor cursor = db.rawQuery("SELECT * FROM bigx_qa_user WHERE userprimid=?" + isNoti + orderByS + " LIMIT ?,?",
				new String[] { String.valueOf(userPrimid),
						String.valueOf(begin), String.valueOf(offset) });
		if (cursor != null && cursor.getCount() > 0) {
			// Each matching row becomes a new QAUser, with every column read by name, so column
			// order in the table does not matter here.
			while (cursor.moveToNext()) {
				QAUser rslt = new QAUser();
				rslt.primid = cursor.getInt(cursor.getColumnIndex("primid"));
				rslt.userprimid = cursor.getInt(cursor.getColumnIndex("userprimid"));
				rslt.createtime = cursor.getString(cursor.getColumnIndex("createtime"));
				rslt.qaprimid = cursor.getInt(cursor.getColumnIndex("qaprimid"));
				rslt.type = cursor.getInt(cursor.getColumnIndex("type"));
				rslt.updatetime = cursor.getString(cursor.getColumnIndex("updatetime"));
				rslt.status = cursor.getInt(cursor.getColumnIndex("status"));
				rslt.isfollow = cursor.getInt(cursor.getColumnIndex("isfollow"));
				rslt.isnotification = cursor.getInt(cursor.getColumnIndex("isnotification"));
				rslt.newnums = cursor.getInt(cursor.getColumnIndex("newnums"));
				rslt.newmessagenums = cursor.getInt(cursor.getColumnIndex("newmessagenums"));
				rslt.newcommentnums = cursor.getInt(cursor.getColumnIndex("newcommentnums"));
				rslt.newfollownums = cursor.getInt(cursor.getColumnIndex("newfollownums"));
				rslt.newlikenums = cursor.getInt(cursor.getColumnIndex("newlikenums"));
				rslt.toptime = cursor.getString(cursor.getColumnIndex("toptime"));
				rslts.add(rslt);
			}
		}

		if (cursor != null) {
			cursor.close();
		}

		return rslts;
	}
	
	/**
	 * 获取关注了指定求助的用户列表
	 * 
	 * @param qaPrimid
	 * @param begin
	 * @param offset
	 */
	public synchronized List<QAUser> getFollowListByQAPrimid(int qaPrimid, int begin, int offset, int orderBy) {
		List<QAUser> rslts = new ArrayList<QAUser>();
		if (!isDBOK())
			return rslts;

		if (qaPrimid <= 0 || begin < 0 || offset <= 0) {
			return rslts;
		}
		
		String orderByS = "";
		// orderBy 1 lists the newest createtime text first; other values leave the order
		// unspecified.
		if(orderBy==1)
			orderByS = " ORDER BY createtime DESC";
		
		// Only rows with isfollow 1 count as followers of the given QA.
		Cursor cursor = db.rawQuery("SELECT * FROM bigx_qa_user WHERE isfollow=1 AND qaprimid=?" + orderByS + " LIMIT ?,?",
				new String[] { String.valueOf(qaPrimid),
						String.valueOf(begin), String.valueOf(offset) });
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				QAUser rslt = new QAUser();
				rslt.primid = cursor.getInt(cursor.getColumnIndex("primid"));
				rslt.userprimid = cursor.getInt(cursor.getColumnIndex("userprimid"));
				rslt.createtime = cursor.getString(cursor.getColumnIndex("createtime"));
				rslt.qaprimid = cursor.getInt(cursor.getColumnIndex("qaprimid"));
				rslt.type = cursor.getInt(cursor.getColumnIndex("type"));
				rslt.updatetime = cursor.getString(cursor.getColumnIndex("updatetime"));
				rslt.status = cursor.getInt(cursor.getColumnIndex("status"));
				rslt.isfollow = cursor.getInt(cursor.getColumnIndex("isfollow"));
				rslt.isnotification = cursor.getInt(cursor.getColumnIndex("isnotification"));
				rslt.newnums = cursor.getInt(cursor.getColumnIndex("newnums"));
				rslt.newmessagenums = cursor.getInt(cursor.getColumnIndex("newmessagenums"));
				rslt.newcommentnums = cursor.getInt(cursor.getColumnIndex("newcommentnums"));
				rslt.newfollownums = cursor.getInt(cursor.getColumnIndex("newfollownums"));
				rslt.newlikenums = cursor.getInt(cursor.getColumnIndex("newlikenums"));
				rslt.toptime = cursor.getString(cursor.getColumnIndex("toptime"));
				rslts.add(rslt);
			}
		}

		if (cursor != null) {
			cursor.close();
		}

		return rslts;
	}

	/**
	 * 获取用户所有相关求助数量
	 * 
	 * @param userPrimid
	 */
	public synchronized int getNumsByUserPrimid(int userPrimid) {
		int num = 0;
		if (!isDBOK())
			return num;

		if (userPrimid <= 0) {
			return num;
		}

		// The count comes from cursor.getCount() over the primids of all matching rows, and
		// isfollow is not filtered, so unfollowed relations are counted too.
		Cursor cursor = db.rawQuery(
				"SELECT primid FROM bigx_qa_user WHERE userprimid=?",
				new String[] { String.valueOf(userPrimid) });
		if (cursor != null) {
			num = cursor.getCount();
		}

		if (cursor != null) {
			cursor.close();
		}

		return num;
	}
	
	/**
	 * 获取用户是否关注了指定问题
	 * 
	 * @param userPrimid
	 */
	public synchronized boolean isFollow(int userPrimid, int qaPrimid) {
		boolean yes = false;
		if (!isDBOK())
			return yes;

		if (userPrimid <= 0 || qaPrimid<=0) {
			return yes;
		}

		Cursor cursor = db.rawQuery(
				"SELECT primid FROM bigx_qa_user WHERE userprimid=? AND qaprimid=? AND isfollow=1",
				new String[] { String.valueOf(userPrimid), String.valueOf(qaPrimid) });
		// True as soon as at least one followed row exists for the user and QA pair.
		if (cursor != null) {
			if(cursor.getCount()>0)
				yes = true;
		}

		if (cursor != null) {
			cursor.close();
		}

		return yes;
	}
	
	/**
	 * 获取某个用户与求助的关系
	 * 
	 * @param userPrimid
	 */
	public synchronized QAUser getInfo(int userPrimid, int qaPrimid) {
		// A miss returns this fresh QAUser instead of null, so callers detect it by its fields
		// still holding their defaults.
		QAUser rslt = new QAUser();
		if (!isDBOK())
			return rslt;

		if (userPrimid <= 0 || qaPrimid<=0) {
			return rslt;
		}

		Cursor cursor = db.rawQuery(
				"SELECT * FROM bigx_qa_user WHERE userprimid=? AND qaprimid=?",
				new String[] { String.valueOf(userPrimid), String.valueOf(qaPrimid) });
		if (cursor != null && cursor.getCount()>0) {
			// If several rows match the pair, only the first one is read, and with no ORDER BY
			// which row comes first is not fixed.
			cursor.moveToFirst();
			
			rslt.primid = cursor.getInt(cursor.getColumnIndex("primid"));
			rslt.userprimid = cursor.getInt(cursor.getColumnIndex("userprimid"));
			rslt.createtime = cursor.getString(cursor.getColumnIndex("createtime"));
			rslt.qaprimid = cursor.getInt(cursor.getColumnIndex("qaprimid"));
			rslt.type = cursor.getInt(cursor.getColumnIndex("type"));
			rslt.updatetime = cursor.getString(cursor.getColumnIndex("updatetime"));
			rslt.status = cursor.getInt(cursor.getColumnIndex("status"));
			rslt.isfollow = cursor.getInt(cursor.getColumnIndex("isfollow"));
			rslt.isnotification = cursor.getInt(cursor.getColumnIndex("isnotification"));
			rslt.newnums = cursor.getInt(cursor.getColumnIndex("newnums"));
			rslt.newmessagenums = cursor.getInt(cursor.getColumnIndex("newmessagenums"));
			rslt.newcommentnums = cursor.getInt(cursor.getColumnIndex("newcommentnums"));
			rslt.newfollownums = cursor.getInt(cursor.getColumnIndex("newfollownums"));
			rslt.newlikenums = cursor.getInt(cursor.getColumnIndex("newlikenums"));
			rslt.toptime = cursor.getString(cursor.getColumnIndex("toptime"));
		}

		if (cursor != null) {
			cursor.close();
		}

		return rslt;
	}
	
	/**
	 * 获取某个用户与求助的关系
	 * 
	 * @param primid
	 */
	public synchronized QAUser getInfoByPrimid(int primid) {
		// Same mapping as getInfo, but looked up by the row's own primid; a miss or a failed guard
		// returns a blank QAUser.
		QAUser rslt = new QAUser();
		if (!isDBOK())
			return rslt;

		if (primid <= 0) {
			return rslt;
		}

		Cursor cursor = db.rawQuery(
				"SELECT * FROM bigx_qa_user WHERE primid=?",
				new String[] { String.valueOf(primid) });
		if (cursor != null && cursor.getCount()>0) {
			cursor.moveToFirst();
			
			rslt.primid = cursor.getInt(cursor.getColumnIndex("primid"));
			rslt.userprimid = cursor.getInt(cursor.getColumnIndex("userprimid"));
			rslt.createtime = cursor.getString(cursor.getColumnIndex("createtime"));
			rslt.qaprimid = cursor.getInt(cursor.getColumnIndex("qaprimid"));
			rslt.type = cursor.getInt(cursor.getColumnIndex("type"));
			rslt.updatetime = cursor.getString(cursor.getColumnIndex("updatetime"));
			rslt.status = cursor.getInt(cursor.getColumnIndex("status"));
			rslt.isfollow = cursor.getInt(cursor.getColumnIndex("isfollow"));
			rslt.isnotification = cursor.getInt(cursor.getColumnIndex("isnotification"));
			rslt.newnums = cursor.getInt(cursor.getColumnIndex("newnums"));
			rslt.newmessagenums = cursor.getInt(cursor.getColumnIndex("newmessagenums"));
			rslt.newcommentnums = cursor.getInt(cursor.getColumnIndex("newcommentnums"));
			rslt.newfollownums = cursor.getInt(cursor.getColumnIndex("newfollownums"));
			rslt.newlikenums = cursor.getInt(cursor.getColumnIndex("newlikenums"));
			rslt.toptime = cursor.getString(cursor.getColumnIndex("toptime"));
		}

		if (cursor != null) {
			cursor.close();
		}

		return rslt;
	}
	
	/**
	 * update
	 * 
	 * @param anQAUser
	 */
	public synchronized void updateInfo(QAUser anQAUser) {
		if (!isDBOK())
			return;
		// Without a positive primid there is no row to target, so nothing is written.
		if(anQAUser.primid<=0)
			return;
		
		// Only these nine columns are rewritten; userprimid, qaprimid, createtime, type and status
		// keep their stored values.
		ContentValues args = new ContentValues();
		args.put("updatetime", anQAUser.updatetime);
		args.put("isfollow", anQAUser.isfollow);
		args.put("isnotification", anQAUser.isnotification);
		args.put("newnums", anQAUser.newnums);
		args.put("newmessagenums", anQAUser.newmessagenums);
		args.put("newcommentnums", anQAUser.newcommentnums);
		args.put("newfollownums", anQAUser.newfollownums);
		args.put("newlikenums", anQAUser.newlikenums);
		args.put("toptime", anQAUser.toptime);
		
		// The row is matched by primid; if none exists, nothing changes and no row is inserted,
		// since the returned row count is ignored.
		db.update("bigx_qa_user", args, "primid=?",
				new String[] { String.valueOf(anQAUser.primid) });
	}

}
