/*
 * Stores UserIM objects in the bigx_user_im table of a caller-supplied SQLiteDatabase, with
 * guarded insert, update, delete and first-row lookups. Each method is synchronized on the
 * instance and starts with isDBOK. Rows can be found by primid, by the usertype and parentid pair,
 * or by a case-folded userid. Each lookup returns a new UserIM whose fields keep their initial
 * values when nothing matches.
 */
package com.elnelio.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnelio.lib.Functions;

import java.util.List;
import java.util.Locale;

public class DBUserIM {
	private SQLiteDatabase db = null;
	
	public DBUserIM(SQLiteDatabase theSQLLiteDatabase)
	{
		this.db = theSQLLiteDatabase;
	}
	
	public synchronized boolean isDBOK() {
		if(db == null || !db.isOpen() || db.isReadOnly())
		{
			System.out.println("DBUserAccount lock:" + db + (db == null ? "" : " isOpen:" + db.isOpen() +" isReadOnly:"+ db.isReadOnly()));
			return false;
		}
		return true;
	}
	
	public synchronized void newUserIM(UserIM userIM)
	{
		// Records with a primid of zero or below are skipped, not inserted.
		if(!isDBOK() || userIM.primid <= 0)
			return;
		// If the insert throws, endTransaction in finally rolls back because
		// setTransactionSuccessful was never called, and the exception reaches the caller.
		db.beginTransaction();
		try {
		// Seven values are bound in table column order, with no column list.
		db.execSQL("INSERT INTO bigx_user_im VALUES(?,?,?,?,?,?,?)" , 
				new Object[] { 
						userIM.primid,
						userIM.userid,
						userIM.passwd,
						userIM.servicename,
						userIM.createtime,
						userIM.usertype,
						userIM.parentid
				});
		db.setTransactionSuccessful();
		} finally {
		db.endTransaction();
		}
	}
	
	public synchronized void newUserIMs(List<UserIM> userIMs)
	{
		if(!isDBOK() || userIMs.isEmpty() )
			return;
		// All inserts share one transaction, so a single failure discards every row of the list.
		// Non-positive primids are not filtered here.
		db.beginTransaction();
		try {
		for (UserIM tmp : userIMs) {
			db.execSQL("INSERT INTO bigx_user_im VALUES(?,?,?,?,?,?,?)" , 
					new Object[] { 
							tmp.primid,
							tmp.userid,
							tmp.passwd,
							tmp.servicename,
							tmp.createtime,
							tmp.usertype,
							tmp.parentid
					});
		}
		db.setTransactionSuccessful();
		} finally {
		db.endTransaction();
		}
	}
	
	public synchronized void updateInfo(UserIM userIM)
	{
		if(!isDBOK() || userIM.primid <= 0)
			return;
		// Every field except primid is overwritten. primid only selects the row, so a missing row
		// is not created.
		ContentValues myContentValues = new ContentValues();
		myContentValues.put("userid", userIM.userid);
		myContentValues.put("passwd", userIM.passwd);
		myContentValues.put("servicename", userIM.servicename);
		myContentValues.put("createtime", userIM.createtime);
		myContentValues.put("usertype", userIM.usertype);
		myContentValues.put("parentid", userIM.parentid);
		
        db.update("bigx_user_im", myContentValues,"primid=?", new String[]{String.valueOf(userIM.primid)});
	}
	
	public synchronized UserIM getInfoArr(int type, int user)
	{
		UserIM info = new UserIM();
		
		if(!isDBOK())
			return info;
		
		// Any type and user values are queried, including zero and negatives. When several rows
		// share the pair, only the first one returned is copied.
		Cursor mycursor = db.rawQuery("SELECT * FROM bigx_user_im WHERE usertype=? AND parentid=?", 
				new String[]{String.valueOf(type), String.valueOf(user)});
		if(mycursor != null && mycursor.getCount() > 0)
		{
			mycursor.moveToFirst();
			info.primid = mycursor.getInt(mycursor.getColumnIndex("primid"));
			info.userid = mycursor.getString(mycursor.getColumnIndex("userid"));
			info.passwd = mycursor.getString(mycursor.getColumnIndex("passwd"));
			info.servicename = mycursor.getString(mycursor.getColumnIndex("servicename"));
			info.createtime = mycursor.getString(mycursor.getColumnIndex("createtime"));
			info.usertype = mycursor.getInt(mycursor.getColumnIndex("usertype"));
			info.parentid = mycursor.getInt(mycursor.getColumnIndex("parentid"));
		}
		
		if(mycursor != null)
		{
			mycursor.close();
		}
		return info;
	}
	
	public synchronized UserIM getInfoByPrimid(int primid)
	{
		UserIM info = new UserIM();
		
		if(!isDBOK())
			return info;
		
		// This lookup does not reject a primid of zero or below; it simply runs the query.
		Cursor mycursor = db.rawQuery("SELECT * FROM bigx_user_im WHERE primid=?", 
				new String[]{String.valueOf(primid)});
		if(mycursor != null && mycursor.getCount() > 0)
		{
			mycursor.moveToFirst();
			info.primid = mycursor.getInt(mycursor.getColumnIndex("primid"));
			info.userid = mycursor.getString(mycursor.getColumnIndex("userid"));
			info.passwd = mycursor.getString(mycursor.getColumnIndex("passwd"));
			info.servicename = mycursor.getString(mycursor.getColumnIndex("servicename"));
			info.createtime = mycursor.getString(mycursor.getColumnIndex("createtime"));
			info.usertype = mycursor.getInt(mycursor.getColumnIndex("usertype"));
			info.parentid = mycursor.getInt(mycursor.getColumnIndex("parentid"));
		}
		
		if(mycursor != null)
		{
			mycursor.close();
		}
		return info;
	}
	
	public synchronized void deleteByPrimid(int primid, int useless)
	{
		if(!isDBOK() || primid <= 0)
			return;
		db.execSQL("DELETE FROM bigx_user_im WHERE primid=?", new Object[] {primid});
	}

	public synchronized UserIM getInfoArrByUserId(String userid)
	{
		UserIM info = new UserIM();
		
		// An id that Functions.isStringEmpty reports as empty returns the empty UserIM without
		// querying.
		if(!isDBOK() || Functions.isStringEmpty(userid))
			return info;
		
		// Matching ignores case by lowering both sides: the stored value in SQL and the argument
		// in Java. For example, argument 'Ab12' and stored 'aB12' both become 'ab12'. Locale.CHINA
		// fixes the Java casing rules whatever the device locale is.
		Cursor mycursor = db.rawQuery("SELECT * FROM bigx_user_im WHERE LOWER(userid)=?", 
				new String[]{userid.toLowerCase(Locale.CHINA)});
		if(mycursor != null && mycursor.getCount() > 0)
		{
			mycursor.moveToFirst();
			info.primid = mycursor.getInt(mycursor.getColumnIndex("primid"));
			info.userid = mycursor.getString(mycursor.getColumnIndex("userid"));
			info.passwd = mycursor.getString(mycursor.getColumnIndex("passwd"));
			info.servicename = mycursor.getString(mycursor.getColumnIndex("servicename"));
			info.createtime = mycursor.getString(mycursor.getColumnIndex("createtime"));
			info.usertype = mycursor.getInt(mycursor.getColumnIndex("usertype"));
			info.parentid = mycursor.getInt(mycursor.getColumnIndex("parentid"));
		}
		
		if(mycursor != null)
		{
			mycursor.close();
		}
		return info;
	}
		
}
