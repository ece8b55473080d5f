/*
 * Keeps rows of the bigx_version table, mapped to Version objects, in an Android SQLiteDatabase.
 * Every public method is synchronized and first calls isDBOK, which refuses a null, closed or
 * read-only handle; when it fails, writes return silently and reads return a fresh Version. Rows
 * are inserted one at a time or in a batch under a single transaction. updateInfo then rewrites
 * only the download-progress columns of an existing row. Readers look a row up by primid, or take
 * the row with the highest internalversion.
 */
package com.elnelio.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

public class DBVersion {
	private SQLiteDatabase db = null;
	
	public DBVersion(SQLiteDatabase theSQLLiteDatabase) {
		db = theSQLLiteDatabase;
	}
	
	synchronized public boolean isDBOK(){
		// Read-only counts as failure, so both queries also return a default Version on a
		// read-only handle.
		if (db == null || !db.isOpen() || db.isReadOnly()) {
			if (db == null)
				System.out.println("DBVersion lock:"+db);
			else
				System.out.println("DBVersion lock:"+db+" isOpen:"+db.isOpen()+" isReadOnly:"+db.isReadOnly());
			return false;
		}
		return true;
	}
	
	synchronized public void newVersion(Version version) {
		if (!isDBOK() || version.primid <= 0)
			return;
		
		db.beginTransaction();
		try {
		// There are twelve positional values and no column list; adding a column to the table
		// requires adding a value here, in matching order.
		db.execSQL("INSERT INTO bigx_version VALUES(?,?,?,?,?,?,?,?,?,?,?,?)", new Object[] {
				version.primid, version.createtime, version.internalversion, version.version, 
				version.description, version.downloadurl, version.forceupdate, 
				version.filesize, version.downloadsize, version.downloadupdatetime, 
				version.downloadsavepath, version.downloadfinish
						});
		db.setTransactionSuccessful();
		} finally {
		db.endTransaction();
		}
	}
	
	synchronized public void newVersions(List<Version> versions) {
		// An empty list returns before a transaction is started. A single failing row rolls back
		// the whole batch, because setTransactionSuccessful is never reached.
		if (!isDBOK() || versions.isEmpty())
			return;
		
		db.beginTransaction();
		try {
		for (Version version : versions) {
			db.execSQL("INSERT INTO bigx_version VALUES(?,?,?,?,?,?,?,?,?,?,?,?)", new Object[] {
					version.primid, version.createtime, version.internalversion, version.version, 
					version.description, version.downloadurl, version.forceupdate, 
					version.filesize, version.downloadsize, version.downloadupdatetime, 
					version.downloadsavepath, version.downloadfinish
							});
		}
		db.setTransactionSuccessful();
		} finally {
		db.endTransaction();
		}
	}
	
	/**
	 * Only the five download columns are written; version, description, url, forceupdate and the
	 * other columns keep their stored values. If no row has this primid, update changes nothing
	 * and no row is inserted.
	 */
	synchronized public void updateInfo(Version version) {
		if (!isDBOK() || version.primid <= 0)
			return;

		ContentValues values = new ContentValues();
		values.put("filesize", version.filesize);
		values.put("downloadsize", version.downloadsize);
		values.put("downloadupdatetime", version.downloadupdatetime);
		values.put("downloadsavepath", version.downloadsavepath);
		values.put("downloadfinish", version.downloadfinish);
		
		// primid is passed as a bound string argument; SQLite compares it with the integer column
		// through type affinity.
		db.update("bigx_version", values, "primid=?", new String[]{String.valueOf(version.primid)});
	}
	
	synchronized public void deleteByPrimid(int primid) {
		if (!isDBOK() || primid <= 0)
			return;

		// Runs outside a transaction and removes every row carrying this primid.
		db.execSQL("DELETE FROM bigx_version WHERE primid=?", new Object[]{primid});
	}
	
	synchronized public Version getInfoByPrimid(int primid) {
		Version version = new Version();
		if (!isDBOK() || primid <= 0)
			return version;
		
		Cursor cursor = db.rawQuery("SELECT * FROM bigx_version WHERE primid=?", 
				new String[]{ String.valueOf(primid) });
		// If several rows share the primid, only the first one the cursor returns is copied.
		if(cursor != null && cursor.getCount() > 0){
			cursor.moveToFirst();
			version.primid = cursor.getInt(cursor.getColumnIndex("primid"));
			version.createtime = cursor.getString(cursor.getColumnIndex("createtime"));
			version.internalversion = cursor.getInt(cursor.getColumnIndex("internalversion"));
			version.version = cursor.getString(cursor.getColumnIndex("version"));
			version.description = cursor.getString(cursor.getColumnIndex("description"));
			version.downloadurl = cursor.getString(cursor.getColumnIndex("downloadurl"));
			version.forceupdate = cursor.getInt(cursor.getColumnIndex("forceupdate"));
			version.filesize = cursor.getInt(cursor.getColumnIndex("filesize"));
			version.downloadsize = cursor.getInt(cursor.getColumnIndex("downloadsize"));
			version.downloadupdatetime = cursor.getString(cursor.getColumnIndex("downloadupdatetime"));
			version.downloadsavepath = cursor.getString(cursor.getColumnIndex("downloadsavepath"));
			version.downloadfinish = cursor.getInt(cursor.getColumnIndex("downloadfinish"));
		}
		if (cursor != null)
			cursor.close();

		return version;
	}
	
	/**
	 * Sorts the whole table by internalversion descending and copies only the first row. For
	 * example, rows with internalversion 3, 7 and 5 yield the row with 7. Ties come back in an
	 * order SQLite does not fix, and an empty table yields a fresh Version.
	 */
	synchronized public Version getLatestInfo() {
		Version version = new Version();
		if (!isDBOK())
			return version;
		
		// No placeholders are used, so an empty selection-argument array is passed.
		Cursor cursor = db.rawQuery("SELECT * FROM bigx_version ORDER BY internalversion DESC", new String[]{});
		if(cursor != null && cursor.getCount() > 0){
			cursor.moveToFirst();
			version.primid = cursor.getInt(cursor.getColumnIndex("primid"));
			version.createtime = cursor.getString(cursor.getColumnIndex("createtime"));
			version.internalversion = cursor.getInt(cursor.getColumnIndex("internalversion"));
			version.version = cursor.getString(cursor.getColumnIndex("version"));
			version.description = cursor.getString(cursor.getColumnIndex("description"));
			version.downloadurl = cursor.getString(cursor.getColumnIndex("downloadurl"));
			version.forceupdate = cursor.getInt(cursor.getColumnIndex("forceupdate"));
			version.filesize = cursor.getInt(cursor.getColumnIndex("filesize"));
			version.downloadsize = cursor.getInt(cursor.getColumnIndex("downloadsize"));
			version.downloadupdatetime = cursor.getString(cursor.getColumnIndex("downloadupdatetime"));
			version.downloadsavepath = cursor.getString(cursor.getColumnIndex("downloadsavepath"));
			version.downloadfinish = cursor.getInt(cursor.getColumnIndex("downloadfinish"));
		}
		if (cursor != null)
			cursor.close();
		
		return version;
	}

}
