/*
 * Records who visited a user's profile in the bigx_profile_visit table, using a SQLiteDatabase
 * handle supplied by the caller. It inserts one or many visits, deletes by row id or by user and
 * visitor pair, and pages visits newest-first. Every public method is synchronized on the instance
 * and does nothing, or returns an empty list, when isDBOK finds the handle null, closed or
 * read-only.
 */
package com.elnelio.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DBProfileVisit {
	/**
	 * Shared handle; opening and closing it is left to the caller.
	 */
	private SQLiteDatabase db = null;
	
	public DBProfileVisit(SQLiteDatabase theSQLLiteDatabase) {
		db = theSQLLiteDatabase;
	}
	
	/**
	 * Requires a writable open handle even for reads; a failure is only printed to standard
	 * output.
	 */
	public synchronized boolean isDBOK() {
		boolean isOK = false;
		if (db != null && db.isOpen() && !db.isReadOnly()) {
			isOK = true;
		} else {
			System.out.println("DBProfileVist lock:" + db +  " isOpen:" + (db != null && db.isOpen()) + " isReadOnly:" + (db != null && db.isReadOnly()));
		}
		return isOK;
	}
	
	/**
	 * Unlike the list overload, this skips records whose primid is 0 or less. The nine positional
	 * values must follow the table's column order.
	 */
	public synchronized void newProfileVisit(ProfileVisit profileVisit) {
		if (isDBOK() && profileVisit.primid > 0) {
			db.beginTransaction();
			try {
			db.execSQL("INSERT INTO " +
					"bigx_profile_visit " +
					"VALUES(?,?,?,?,?,?,?,?,?)", new Object[]{
					profileVisit.primid, profileVisit.userprimid, profileVisit.visituserprimid,
					profileVisit.createtime, profileVisit.latestvisit, profileVisit.visitnums,
					profileVisit.isnew, profileVisit.updatetime, profileVisit.status});
			db.setTransactionSuccessful();
			} finally {
			db.endTransaction();
			}
		}
	}
	
	/**
	 * All inserts share one transaction, so one failing row rolls back the whole list. This
	 * overload does not check primid.
	 */
	public synchronized void newProfileVisit(List<ProfileVisit> profileVisits) {
		if (isDBOK()) {
			db.beginTransaction();
			try {
			for (ProfileVisit profileVisit : profileVisits) {
				db.execSQL("INSERT INTO " +
						"bigx_profile_visit " +
						"VALUES(?,?,?,?,?,?,?,?,?)", new Object[]{
						profileVisit.primid, profileVisit.userprimid, profileVisit.visituserprimid,
						profileVisit.createtime, profileVisit.latestvisit, profileVisit.visitnums,
						profileVisit.isnew, profileVisit.updatetime, profileVisit.status});
			}
			db.setTransactionSuccessful();
			} finally {
			db.endTransaction();
			}
		}
	}
	
	public synchronized void deleteByPrimid(int primid) {
		if (isDBOK() && primid > 0) {
			db.execSQL("DELETE FROM bigx_profile_visit " +
					"WHERE primid=?", new Object[]{primid});
		}
	}
	
	/**
	 * Deletes every row for the user and visitor pair, not just one. Both ids must be positive.
	 */
	public synchronized void deleteInfo(int userPrimid, int visitUserPrimid) {
		if (isDBOK() && userPrimid > 0 && visitUserPrimid > 0) {
			db.execSQL("DELETE FROM bigx_profile_visit " +
					"WHERE userprimid=? " +
					"AND visituserprimid=?", new Object[]{userPrimid, visitUserPrimid});
		}
	}
	
	/**
	 * Returns up to offset visits for the user, most recent latestvisit first, after skipping
	 * begin rows. For example, begin=0 and offset=15 gives the newest 15.
	 */
	public synchronized List<ProfileVisit> getListByUserPrimid(int userPrimid, int begin, int offset) {
		List<ProfileVisit> profileVisits = new ArrayList<ProfileVisit>();
		if (isDBOK() && userPrimid > 0 && begin >= 0 && offset > 0) {
			Cursor cursor = db.rawQuery("SELECT * FROM bigx_profile_visit " +
					"WHERE userprimid=? " +
					"ORDER BY latestvisit DESC " +
					"LIMIT ?,?", 
					new String[]{
					String.valueOf(userPrimid), String.valueOf(begin), String.valueOf(offset)});
			if (cursor != null && cursor.getCount() > 0) {
				// Walks every row from before-first, building a separate ProfileVisit for each
				// row.
				while (cursor.moveToNext()) {
					ProfileVisit profileVisit = new ProfileVisit();
					profileVisit.primid = cursor.getInt(cursor.getColumnIndex("primid"));
					profileVisit.userprimid = cursor.getInt(cursor.getColumnIndex("userprimid"));
					profileVisit.visituserprimid = cursor.getInt(cursor.getColumnIndex("visituserprimid"));
					profileVisit.createtime = cursor.getString(cursor.getColumnIndex("createtime"));
					profileVisit.latestvisit = cursor.getString(cursor.getColumnIndex("latestvisit"));
					profileVisit.visitnums = cursor.getInt(cursor.getColumnIndex("visitnums"));
					profileVisit.isnew = cursor.getInt(cursor.getColumnIndex("isnew"));
					profileVisit.updatetime = cursor.getString(cursor.getColumnIndex("updatetime"));
					profileVisit.status = cursor.getInt(cursor.getColumnIndex("status"));
					profileVisits.add(profileVisit);
				}
			}
			
			if (cursor != null) cursor.close();
			
		}
		return profileVisits;
	}
}
