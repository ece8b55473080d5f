/*
 * Stores UserRequirement records in the bigx_user_requirement table of a caller-supplied
 * SQLiteDatabase. Inserts use primid as their guard, but update, lookup and delete are keyed on
 * userprimid, so each user is treated as having one requirement row. Every method is synchronized
 * on the instance. A method returns early, or returns an empty UserRequirement, when isDBOK finds
 * the database null, closed or read-only.
 */
package com.elnelio.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

public class DBUserRequirement {
	private SQLiteDatabase db = null;
	
	public DBUserRequirement(SQLiteDatabase theSQLLiteDatabase)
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
	
	public synchronized void newUserRequirement(UserRequirement userRequirement)
	{
		// Records with a primid of zero or below are skipped, so they are never inserted.
		if(!isDBOK() || userRequirement.primid <= 0)
			return;
		// If execSQL throws, the finally block ends the transaction without it being marked
		// successful, which rolls it back, and the exception propagates.
		db.beginTransaction();
		try {
		// Fifteen values are bound in table column order with no column list, so the field order
		// here must match the schema.
		db.execSQL("INSERT INTO bigx_user_requirement VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)" , 
				new Object[] {
						userRequirement.primid,
						userRequirement.userprimid,
						userRequirement.createtime,
						userRequirement.incoming,
						userRequirement.car,
						userRequirement.house,
						userRequirement.minage,
						userRequirement.maxage,
						userRequirement.minheight,
						userRequirement.maxheight,
						userRequirement.edu,
						userRequirement.marry,
						userRequirement.description,
						userRequirement.updatetime,
						userRequirement.must
				});
		db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
	
	public synchronized void newUserRequirements(List<UserRequirement> userRequirements)
	{
		if(!isDBOK() || userRequirements.isEmpty() )
			return;
		// All list inserts share one transaction, so a single failure keeps none of them.
		// Non-positive primids are not filtered.
		db.beginTransaction();
		try {
		for (UserRequirement tmp : userRequirements) {
			db.execSQL("INSERT INTO bigx_user_requirement VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)" , 
					new Object[] {
							tmp.primid,
							tmp.userprimid,
							tmp.createtime,
							tmp.incoming,
							tmp.car,
							tmp.house,
							tmp.minage,
							tmp.maxage,
							tmp.minheight,
							tmp.maxheight,
							tmp.edu,
							tmp.marry,
							tmp.description,
							tmp.updatetime,
							tmp.must
					});
		}
		db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
	
	public synchronized void updateInfo(UserRequirement userRequirement)
	{
		// Guarded on userprimid rather than primid, because the row below is selected by user.
		if(!isDBOK() || userRequirement.userprimid <= 0)
			return;
		
		try {
			ContentValues myContentValues = new ContentValues();
			// primid and createtime are not put, so they keep their inserted values. userprimid is
			// rewritten with the same value used in the WHERE clause.
			myContentValues.put("userprimid", userRequirement.userprimid);
			myContentValues.put("incoming", userRequirement.incoming);
			myContentValues.put("car", userRequirement.car);
			myContentValues.put("house", userRequirement.house);
			myContentValues.put("minage", userRequirement.minage);
			myContentValues.put("maxage", userRequirement.maxage);
			myContentValues.put("minheight", userRequirement.minheight);
			myContentValues.put("maxheight", userRequirement.maxheight);
			myContentValues.put("edu", userRequirement.edu);
			myContentValues.put("marry", userRequirement.marry);
			myContentValues.put("description", userRequirement.description);
			myContentValues.put("updatetime", userRequirement.updatetime);
			myContentValues.put("must", userRequirement.must);
			
	        // Updates every row with this userprimid. An SQLException is printed and swallowed, so
	        // the caller is not told whether the update happened. A user with no row gets none
	        // created.
	        db.update("bigx_user_requirement", myContentValues,"userprimid=?", new String[]{String.valueOf(userRequirement.userprimid)});
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public synchronized UserRequirement getInfoByUserPrimid(int userprimid)
	{
		UserRequirement info = new UserRequirement();
		
		if(!isDBOK() || userprimid <= 0)
			return info;
		
		
		Cursor mycursor = db.rawQuery("SELECT * FROM bigx_user_requirement WHERE userprimid=?", 
				new String[]{String.valueOf(userprimid)});
		// If a user has several rows, only the first one returned is copied.
		if(mycursor != null && mycursor.getCount() > 0)
		{
			mycursor.moveToFirst();
			info.primid = mycursor.getInt(mycursor.getColumnIndex("primid"));
			info.userprimid = mycursor.getInt(mycursor.getColumnIndex("userprimid"));
			info.createtime = mycursor.getString(mycursor.getColumnIndex("createtime"));
			info.incoming = mycursor.getInt(mycursor.getColumnIndex("incoming"));
			info.car = mycursor.getInt(mycursor.getColumnIndex("car"));
			info.house = mycursor.getInt(mycursor.getColumnIndex("house"));
			info.minage = mycursor.getInt(mycursor.getColumnIndex("minage"));
			info.maxage = mycursor.getInt(mycursor.getColumnIndex("maxage"));
			info.minheight = mycursor.getInt(mycursor.getColumnIndex("minheight"));
			info.maxheight = mycursor.getInt(mycursor.getColumnIndex("maxheight"));
			info.edu = mycursor.getInt(mycursor.getColumnIndex("edu"));
			info.marry = mycursor.getInt(mycursor.getColumnIndex("marry"));
			info.description = mycursor.getString(mycursor.getColumnIndex("description"));
			info.updatetime = mycursor.getString(mycursor.getColumnIndex("updatetime"));
			info.must = mycursor.getInt(mycursor.getColumnIndex("must"));
		}
		
		if(mycursor != null)
		{
			mycursor.close();
		}
		return info;
	}
	
	public synchronized void deleteByUserPrimid(int userprimid)
	{
		if(!isDBOK() || userprimid <= 0)
			return;
		// Removes every requirement row of this user at once, without a transaction.
		db.execSQL("DELETE FROM bigx_user_requirement WHERE userprimid=?", new Object[] {userprimid});
	}
}
