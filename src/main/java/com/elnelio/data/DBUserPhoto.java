/*
 * Stores UserPhoto records in the bigx_user_photo table of a caller-supplied SQLiteDatabase, and
 * turns a Location's thumb id into an image path string. All methods are synchronized on the
 * instance. The database ones check isDBOK first. isExistByPrimid and getLocationThumb read rows
 * through getInfoByPrimid, and because Java monitors are reentrant, that nested synchronized call
 * does not block.
 */
package com.elnelio.data;

import com.elnelio.R;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

public class DBUserPhoto {
	private SQLiteDatabase db = null;
	
	public DBUserPhoto(SQLiteDatabase theSQLLiteDatabase)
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
	
	public synchronized void newUserPhoto(UserPhoto userPhoto)
	{
		if(!isDBOK() || userPhoto.primid <= 0)
			return;
		// A failed insert rolls back through endTransaction in finally, and its exception reaches
		// the caller.
		db.beginTransaction();
		try {
		db.execSQL("INSERT INTO bigx_user_photo VALUES(?,?,?,?,?,?,?,?,?,?)" , 
				new Object[] {
						userPhoto.primid,
						userPhoto.userprimid,
						userPhoto.createtime,
						userPhoto.filename,
						userPhoto.path,
						userPhoto.encodepath,
						userPhoto.thumbpath,
						userPhoto.ext,
						userPhoto.size,
						userPhoto.storein
				});
		db.setTransactionSuccessful();
		} finally {
		db.endTransaction();
		}
	}
	
	public synchronized void newUserPhotos(List<UserPhoto> userPhotos)
	{
		if(!isDBOK() || userPhotos.isEmpty() )
			return;
		// One transaction covers the whole list, so any failed insert discards all of them.
		db.beginTransaction();
		try {
		for (UserPhoto tmp : userPhotos) {
			db.execSQL("INSERT INTO bigx_user_photo VALUES(?,?,?,?,?,?,?,?,?,?)" , 
					new Object[] {
							tmp.primid,
							tmp.userprimid,
							tmp.createtime,
							tmp.filename,
							tmp.path,
							tmp.encodepath,
							tmp.thumbpath,
							tmp.ext,
							tmp.size,
							tmp.storein
					});
		}
		db.setTransactionSuccessful();
		} finally {
		db.endTransaction();
		}
	}
	
	public synchronized UserPhoto getInfoByPrimid(int primid)
	{
		UserPhoto info = new UserPhoto();
		
		if(!isDBOK() || primid <= 0)
			return info;
		
		
		Cursor mycursor = db.rawQuery("SELECT * FROM bigx_user_photo WHERE primid=?", 
				new String[]{String.valueOf(primid)});
		if(mycursor != null && mycursor.getCount() > 0)
		{
			mycursor.moveToFirst();
			info.primid = mycursor.getInt(mycursor.getColumnIndex("primid"));
			info.userprimid = mycursor.getInt(mycursor.getColumnIndex("userprimid"));
			info.createtime = mycursor.getString(mycursor.getColumnIndex("createtime"));
			info.filename = mycursor.getString(mycursor.getColumnIndex("filename"));
			info.path = mycursor.getString(mycursor.getColumnIndex("path"));
			info.encodepath = mycursor.getString(mycursor.getColumnIndex("encodepath"));
			info.thumbpath = mycursor.getString(mycursor.getColumnIndex("thumbpath"));
			info.ext = mycursor.getString(mycursor.getColumnIndex("ext"));
			info.size = mycursor.getInt(mycursor.getColumnIndex("size"));
			info.storein = mycursor.getInt(mycursor.getColumnIndex("storein"));
		}
		
		if(mycursor != null)
		{
			mycursor.close();
		}
		return info;
	}
	
	public synchronized boolean isExistByPrimid(int primid)
	{
		boolean isTrue = false;
		
		if(!isDBOK() || primid <= 0)
			return isTrue;
		
		UserPhoto tmp = getInfoByPrimid(primid);
		// A photo counts as present when the fetched copy has a positive primid.
		if(tmp.primid > 0)
		{
			isTrue = true;
		}
		return isTrue;
	}
	
	public synchronized String getLocationThumb(Location loc, int type)
	{
		String result = "";
		// The photo is looked up only when thumb is positive and instant is not 1. type 1 picks
		// path, 2 picks encodepath, and any other value picks thumbpath. For example, thumb 5,
		// instant 0, type 3 returns photo 5's thumbpath.
		if(loc.thumb > 0 && loc.instant != 1)
		{
			UserPhoto tmp = getInfoByPrimid(loc.thumb);
			if(type == 1)
			{
				result = tmp.path;
			}
			else if(type == 2)
			{
				result = tmp.encodepath;
			}
			else
			{
				result = tmp.thumbpath;
			}
		}
		// Also reached when thumb is zero or below, when instant is 1, or when the chosen path
		// comes back null or empty. The returned string is never null or empty.
		if(result == null || result.equals(""))
		{
			// fall back to a bundled drawable resource
			result = "drawable://" + R.drawable.photo_default;
		}
		return result;
	}
}
