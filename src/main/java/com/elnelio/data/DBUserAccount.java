/*
 * Stores UserAccount objects in the bigx_user_account table of a caller-supplied SQLiteDatabase,
 * with single and batch inserts, lookup, update and delete, all keyed on primid. Each method is
 * synchronized on the instance and calls isDBOK first. When the database is null, closed or
 * read-only, a method does nothing or returns an empty UserAccount. Inserts bind fields by
 * position, so their order must follow the table's column order.
 */
package com.elnelio.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

public class DBUserAccount {
	private SQLiteDatabase db = null;
	
	public DBUserAccount(SQLiteDatabase theSQLLiteDatabase)
	{
		this.db = theSQLLiteDatabase;
	}
	
	/**
	 * Read-only handles are rejected as well, so even lookups will not run on them. Only the
	 * failing case is printed to standard output.
	 */
	public synchronized boolean isDBOK() {
		if(db == null || !db.isOpen() || db.isReadOnly())
		{
			System.out.println("DBUserAccount lock:" + db + (db == null ? "" : " isOpen:" + db.isOpen() +" isReadOnly:"+ db.isReadOnly()));
			return false;
		}
		return true;
	}
	
	public synchronized void newUserAccount(UserAccount userAccount)
	{
		// A null userAccount throws NullPointerException only once the database check has passed.
		// Accounts with a primid of zero or below are never written.
		if(!isDBOK() || userAccount.primid <= 0)
			return;
		// If execSQL throws, for example on a column-count mismatch, setTransactionSuccessful is
		// skipped. The endTransaction call in finally then rolls back, and the exception reaches
		// the caller.
		db.beginTransaction();
		try {
		db.execSQL("INSERT INTO bigx_user_account VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)" , 
				new Object[] { 
						userAccount.primid,
						userAccount.userid,
						userAccount.mobile,
						userAccount.passwd,
						userAccount.registertime,
						userAccount.registerip,
						userAccount.lastlogintime,
						userAccount.lastloginip,
						userAccount.logintimes,
						userAccount.active,
						userAccount.status,
						userAccount.useragent,
						userAccount.friendnums,
						userAccount.fansnums,
						userAccount.follownums,
						userAccount.refusenums,
						userAccount.refusednums,
						userAccount.updatetime,
						userAccount.type
				});
		db.setTransactionSuccessful();
		} finally {
		db.endTransaction();
		}
	}
	
	public synchronized void newUserAccounts(List<UserAccount> userAccounts)
	{
		// Unlike the single insert, this does not filter out entries with a primid of zero or
		// below. Each element is written as given.
		if(!isDBOK() || userAccounts.isEmpty() )
			return;
		// One transaction wraps the whole loop, so if the second of three inserts throws, none of
		// the three rows are kept.
		db.beginTransaction();
		try {
		for (UserAccount tmp : userAccounts) {
			db.execSQL("INSERT INTO bigx_user_account VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)" , 
					new Object[] { 
							tmp.primid,
							tmp.userid,
							tmp.mobile,
							tmp.passwd,
							tmp.registertime,
							tmp.registerip,
							tmp.lastlogintime,
							tmp.lastloginip,
							tmp.logintimes,
							tmp.active,
							tmp.status,
							tmp.useragent,
							tmp.friendnums,
							tmp.fansnums,
							tmp.follownums,
							tmp.refusenums,
							tmp.refusednums,
							tmp.updatetime,
							tmp.type
					});
		}
		db.setTransactionSuccessful();
		} finally {
		db.endTransaction();
		}
	}
	
	public synchronized UserAccount getInfoByPrimid(int primid)
	{
		// Created before the checks, so every early exit and every miss returns a non-null object.
		UserAccount info = new UserAccount();
		
		if(!isDBOK() || primid <= 0)
			return info;
		
		Cursor mycursor = db.rawQuery("SELECT * FROM bigx_user_account WHERE primid=?", 
				new String[]{String.valueOf(primid)});
		// Only the first row is read. Columns are found by name, not by position.
		if(mycursor != null && mycursor.getCount() > 0)
		{
			mycursor.moveToFirst();
			info.primid = mycursor.getInt(mycursor.getColumnIndex("primid"));
			info.userid = mycursor.getString(mycursor.getColumnIndex("userid"));
			info.mobile = mycursor.getString(mycursor.getColumnIndex("mobile"));
			info.passwd = mycursor.getString(mycursor.getColumnIndex("passwd"));
			info.registertime = mycursor.getString(mycursor.getColumnIndex("registertime"));
			info.registerip = mycursor.getString(mycursor.getColumnIndex("registerip"));
			info.lastlogintime = mycursor.getString(mycursor.getColumnIndex("lastlogintime"));
			info.lastloginip = mycursor.getString(mycursor.getColumnIndex("lastloginip"));
			info.logintimes = mycursor.getInt(mycursor.getColumnIndex("logintimes"));
			info.active = mycursor.getInt(mycursor.getColumnIndex("active"));
			info.status = mycursor.getInt(mycursor.getColumnIndex("status"));
			info.useragent = mycursor.getString(mycursor.getColumnIndex("useragent"));
			info.friendnums = mycursor.getInt(mycursor.getColumnIndex("friendnums"));
			info.fansnums = mycursor.getInt(mycursor.getColumnIndex("fansnums"));
			info.follownums = mycursor.getInt(mycursor.getColumnIndex("follownums"));
			info.refusenums = mycursor.getInt(mycursor.getColumnIndex("refusenums"));
			info.refusednums = mycursor.getInt(mycursor.getColumnIndex("refusednums"));
			info.updatetime = mycursor.getString(mycursor.getColumnIndex("updatetime"));
			info.type = mycursor.getInt(mycursor.getColumnIndex("type"));
		}
		
		if(mycursor != null)
		{
			mycursor.close();
		}
		return info;
	}
	
	public synchronized void updateInfo(UserAccount userAccount)
	{
		if(!isDBOK() || userAccount.primid <= 0)
			return;
		// registertime and registerip are not put, so an update keeps their inserted values.
		// primid only selects the row.
		ContentValues myContentValues = new ContentValues();
		myContentValues.put("userid", userAccount.userid);
		myContentValues.put("mobile", userAccount.mobile);
		myContentValues.put("passwd", userAccount.passwd);
		myContentValues.put("lastlogintime", userAccount.lastlogintime);
		myContentValues.put("lastloginip", userAccount.lastloginip);
		myContentValues.put("logintimes", userAccount.logintimes);
		myContentValues.put("active", userAccount.active);
		myContentValues.put("status", userAccount.status);
		myContentValues.put("useragent", userAccount.useragent);
		myContentValues.put("friendnums", userAccount.friendnums);
		myContentValues.put("fansnums", userAccount.fansnums);
		myContentValues.put("follownums", userAccount.follownums);
		myContentValues.put("refusenums", userAccount.refusenums);
		myContentValues.put("refusednums", userAccount.refusednums);
		myContentValues.put("updatetime", userAccount.updatetime);
		myContentValues.put("type", userAccount.type);
		
        // If no row has this primid, nothing is written and no row is created.
        db.update("bigx_user_account", myContentValues,"primid=?", new String[]{String.valueOf(userAccount.primid)});
	}
	
	public synchronized void deleteByPrimid(int primid)
	{
		if(!isDBOK() || primid <= 0)
			return;
		// Runs without a transaction. Deleting a primid that is not present is not an error.
		db.execSQL("DELETE FROM bigx_user_account WHERE primid=?", new Object[] {primid});
	}
}
