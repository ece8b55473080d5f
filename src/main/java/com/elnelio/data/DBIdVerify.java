/*
 * Stores and reads identity-verification records in the bigx_id_verify table through a
 * SQLiteDatabase handle passed in by the caller. Every public method is synchronized on the
 * instance and first calls isDBOK. When the handle is null, closed or read-only, the write methods
 * quietly do nothing and the read method returns a blank IdVerify. Inserts bind ten values by
 * position, so the argument order must match the table's column order. Reads map columns by name
 * instead.
 */
package com.elnelio.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

public class DBIdVerify {
	
	/**
	 * Owned by the caller: this class never opens or closes it, so every method depends on the
	 * caller keeping it open.
	 */
	private SQLiteDatabase db = null;
	
	public DBIdVerify(SQLiteDatabase theSQLLiteDatabase) {
		db = theSQLLiteDatabase;
	}
	
	/**
	 * True only for a non-null, open, writable handle; otherwise the state goes to standard
	 * output. The read method also uses this check, so a read-only handle makes it return blank
	 * results too.
	 */
	public synchronized boolean isDBOK() {
		boolean isOK = false;
		if (db != null && db.isOpen() && !db.isReadOnly()) {
			isOK = true;
		} else {
			System.out.println("DBIdVerify lock:" + db +  " isOpen:" + (db != null && db.isOpen()) + " isReadOnly:" + (db != null && db.isReadOnly()));
		}
		return isOK;
	}
	
	public synchronized void newIdVerify (IdVerify idVerify) {
		if (isDBOK()) {
			// If execSQL throws, setTransactionSuccessful is skipped and the endTransaction in
			// finally rolls the insert back.
			db.beginTransaction();
			try {
			db.execSQL("INSERT INTO " +
					"bigx_id_verify " +
					"VALUES(?,?,?,?,?,?,?,?,?,?)", new Object[]{
					idVerify.primid, idVerify.userprimid, idVerify.createtime, idVerify.realname,
					idVerify.idno, idVerify.photoprimid, idVerify.verify, idVerify.verifytime, idVerify.description,
					idVerify.status});
			db.setTransactionSuccessful();
			} finally {
			db.endTransaction();
			}
		}
	}
	
	/**
	 * Every row goes in under one transaction, so if any insert throws, none of the list is
	 * committed. An empty list commits nothing.
	 */
	public synchronized void newIdVerifys(List<IdVerify> idVerifys) {
		if (isDBOK()) {
			db.beginTransaction();
			try {
			for (IdVerify idVerify : idVerifys) {
				db.execSQL("INSERT INTO " +
						"bigx_id_verify " +
						"VALUES(?,?,?,?,?,?,?,?,?,?)", new Object[]{
						idVerify.primid, idVerify.userprimid, idVerify.createtime, idVerify.realname,
						idVerify.idno, idVerify.photoprimid, idVerify.verify, idVerify.verifytime,
						idVerify.description, idVerify.status});
			}
			db.setTransactionSuccessful();
			} finally {
			db.endTransaction();
			}
		}
	}
	
	/**
	 * Picks the newest row with status=1 for the user by createtime. For no match, or for
	 * userPrimid of 0 or less, it returns a new IdVerify with default fields, never null.
	 */
	public synchronized IdVerify topByUserPrimid(int userPrimid) {
		IdVerify idVerify = new IdVerify();
		if (isDBOK() && userPrimid > 0) {
			Cursor cursor = db.rawQuery("SELECT * FROM bigx_id_verify " +
					"WHERE userprimid=? " +
					"AND status=1 " +
					"ORDER BY createtime DESC",
					new String[]{String.valueOf(userPrimid)});
			if (cursor != null && cursor.getCount() > 0) {
				// Only the first, newest row of the ordered result is read; older matching rows
				// are ignored.
				cursor.moveToFirst();
				idVerify.primid = cursor.getInt(cursor.getColumnIndex("primid"));
				idVerify.userprimid = cursor.getInt(cursor.getColumnIndex("userprimid"));
				idVerify.createtime = cursor.getString(cursor.getColumnIndex("createtime"));
				idVerify.realname = cursor.getString(cursor.getColumnIndex("realname"));
				idVerify.idno = cursor.getString(cursor.getColumnIndex("idno"));
				idVerify.photoprimid = cursor.getInt(cursor.getColumnIndex("photoprimid"));
				idVerify.verify = cursor.getInt(cursor.getColumnIndex("verify"));
				idVerify.verifytime = cursor.getString(cursor.getColumnIndex("verifytime"));
				idVerify.description = cursor.getString(cursor.getColumnIndex("description"));
				idVerify.status = cursor.getInt(cursor.getColumnIndex("status"));
			}
			if (cursor != null) cursor.close();
		}
		return idVerify;
	}
	
	/**
	 * 只更新校验结果，即verify、verifytime和判断原因。
	 */
	public synchronized void updateInfo (IdVerify idVerify) {
		// Overwrites only verify, verifytime and description on the row whose primid matches; a
		// primid of 0 or less is skipped.
		if (isDBOK() && idVerify.primid > 0) {
			ContentValues cv = new ContentValues();
			cv.put("verify", idVerify.verify);
			cv.put("verifytime", idVerify.verifytime);
			cv.put("description", idVerify.description);
			db.update("bigx_id_verify", cv, "primid=?",
					new String[]{String.valueOf(idVerify.primid)});
		}
	}
	
	/**
	 * Non-positive ids are ignored rather than sent to the database.
	 */
	public synchronized void deleteByPrimid (int primid) {
		if (isDBOK() && primid > 0) {
			db.execSQL("DELETE FROM bigx_id_verify " +
					"WHERE primid=?", new Object[]{primid});
		}
	}
	
}
