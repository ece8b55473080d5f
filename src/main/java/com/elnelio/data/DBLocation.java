/*
 * Manages the bigx_location table through a caller-supplied SQLiteDatabase handle: inserts,
 * lookups by row id or by user, full-row updates, deletes, paging and counting. Each public method
 * is synchronized on the instance and begins with isDBOK. If the handle is null, closed or
 * read-only, writes do nothing, single-row reads return an empty Location, the list read returns
 * an empty list and the count returns 0. Inserts bind twenty values by position and depend on the
 * table's column order. Reads fetch each field by column name, so they are unaffected by column
 * order. The single-row reads never return null, so callers must check fields such as primid to
 * tell a miss from a hit.
 */
package com.elnelio.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DBLocation {

	/**
	 * Shared handle from the caller; this class never opens or closes it.
	 */
	private SQLiteDatabase db = null;
	
	public DBLocation(SQLiteDatabase theSQLLiteDatabase) {
		db = theSQLLiteDatabase;
	}
	
	/**
	 * Also guards the read methods, so a read-only handle yields empty results rather than data. A
	 * failing check is only reported on standard output.
	 */
	public synchronized boolean isDBOK() {
		boolean isOK = false;
		if (db != null && db.isOpen() && !db.isReadOnly()) {
			isOK = true;
		} else {
			System.out.println("DBLocation lock:" + db +  " isOpen:" + (db != null && db.isOpen()) + " isReadOnly:" + (db != null && db.isReadOnly()));
		}
		return isOK;
	}
	
	/**
	 * The twenty VALUES are positional: the order primid, userprimid, createtime, name, latitude
	 * and so on must match the table definition exactly, or values land in the wrong columns. The
	 * transaction lets endTransaction roll back if execSQL throws.
	 */
	public synchronized void newLocation(Location location) {
		if (isDBOK()) {
			db.beginTransaction();
			try {
			db.execSQL("INSERT INTO " +
					"bigx_location " +
					"VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[]{
					location.primid, location.userprimid, location.createtime, location.name,
					location.latitude, location.longitude, location.radius, location.provincename, location.cityname,
					location.districtname, location.address, location.instant, location.byinstanttime, location.type,
					location.thumb, location.status, location.updatetime, location.toptime, location.begintime,
					location.endtime});
			db.setTransactionSuccessful();
			} finally {
			db.endTransaction();
			}
		}
	}
	
	/**
	 * One transaction covers the whole list, so an exception on any row discards every earlier
	 * insert from this call; an empty list commits nothing.
	 */
	public synchronized void newLocations(List<Location> locations) {
		if (isDBOK()) {
			db.beginTransaction();
			try {
			for(Location location : locations) {
				db.execSQL("INSERT INTO " +
						"bigx_location " +
						"VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[]{
						location.primid, location.userprimid, location.createtime, location.name,
						location.latitude, location.longitude, location.radius, location.provincename, location.cityname,
						location.districtname, location.address, location.instant, location.byinstanttime, location.type,
						location.thumb, location.status, location.updatetime, location.toptime, location.begintime,
						location.endtime});
			}
			db.setTransactionSuccessful();
			} finally {
			db.endTransaction();
			}
		}
	}
	
	/**
	 * Looks up a single row by primary id. When there is no match, or primid is 0 or less, the
	 * returned Location keeps its default values (primid stays at its initial value), so a caller
	 * can tell a miss by checking primid.
	 */
	public synchronized Location getInfoArrByPrimid(int primid) {
		Location location = new Location();
		if (isDBOK() && primid > 0) {
			Cursor cursor = db.rawQuery("SELECT * FROM bigx_location " +
					"WHERE primid=?", new String[]{String.valueOf(primid)});
			// getCount guards against an empty result, so moveToFirst is only reached when there
			// is a row to read.
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				location.primid = cursor.getInt(cursor.getColumnIndex("primid"));
				location.userprimid = cursor.getInt(cursor.getColumnIndex("userprimid"));
				location.createtime = cursor.getString(cursor.getColumnIndex("createtime"));
				location.name = cursor.getString(cursor.getColumnIndex("name"));
				location.address = cursor.getString(cursor.getColumnIndex("address"));
				location.latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
				location.longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
				location.radius = cursor.getInt(cursor.getColumnIndex("radius"));
				location.toptime = cursor.getString(cursor.getColumnIndex("toptime"));
				location.instant = cursor.getInt(cursor.getColumnIndex("instant"));
				location.thumb = cursor.getInt(cursor.getColumnIndex("thumb"));
				location.provincename = cursor.getString(cursor.getColumnIndex("provincename"));
				location.cityname = cursor.getString(cursor.getColumnIndex("cityname"));
				location.districtname = cursor.getString(cursor.getColumnIndex("districtname"));
				location.byinstanttime = cursor.getString(cursor.getColumnIndex("byinstanttime"));
				location.type = cursor.getInt(cursor.getColumnIndex("type"));
				location.updatetime = cursor.getString(cursor.getColumnIndex("updatetime"));
				location.status = cursor.getInt(cursor.getColumnIndex("status"));
				location.begintime = cursor.getString(cursor.getColumnIndex("begintime"));
				location.endtime = cursor.getString(cursor.getColumnIndex("endtime"));
			}
			// Closed on every path through the if, releasing the cursor even when nothing matched.
			if (cursor != null) cursor.close();
		}
		return location;
	}
	
	/**
	 * Picks the user's default location: the row with the greatest toptime, with ties broken by
	 * the smallest primid. LIMIT 0, 1 means skip none and take one. For example, two rows with
	 * equal toptime and primids 7 and 3 yield primid 3.
	 */
	public synchronized Location getDefaultLocationInfoArr(int userPrimid) {
		Location location = new Location();
		if (isDBOK() && userPrimid > 0) {
			Cursor cursor = db.rawQuery("SELECT * FROM bigx_location " +
					"WHERE userprimid=? " +
					"ORDER BY toptime DESC, primid ASC LIMIT 0, 1", new String[]{String.valueOf(userPrimid)});
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				location.primid = cursor.getInt(cursor.getColumnIndex("primid"));
				location.userprimid = cursor.getInt(cursor.getColumnIndex("userprimid"));
				location.createtime = cursor.getString(cursor.getColumnIndex("createtime"));
				location.name = cursor.getString(cursor.getColumnIndex("name"));
				location.address = cursor.getString(cursor.getColumnIndex("address"));
				location.latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
				location.longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
				location.radius = cursor.getInt(cursor.getColumnIndex("radius"));
				location.toptime = cursor.getString(cursor.getColumnIndex("toptime"));
				location.instant = cursor.getInt(cursor.getColumnIndex("instant"));
				location.thumb = cursor.getInt(cursor.getColumnIndex("thumb"));
				location.provincename = cursor.getString(cursor.getColumnIndex("provincename"));
				location.cityname = cursor.getString(cursor.getColumnIndex("cityname"));
				location.districtname = cursor.getString(cursor.getColumnIndex("districtname"));
				location.byinstanttime = cursor.getString(cursor.getColumnIndex("byinstanttime"));
				location.type = cursor.getInt(cursor.getColumnIndex("type"));
				location.updatetime = cursor.getString(cursor.getColumnIndex("updatetime"));
				location.status = cursor.getInt(cursor.getColumnIndex("status"));
				location.begintime = cursor.getString(cursor.getColumnIndex("begintime"));
				location.endtime = cursor.getString(cursor.getColumnIndex("endtime"));
			}
			if (cursor != null) cursor.close();
		}
		return location;
	}
	
	/**
	 * Writes every column except primid from the given object, so any field left at its default in
	 * the object overwrites stored data. Fill the object completely, for example from
	 * getInfoArrByPrimid, before changing it. Rows are matched by primid, and a primid of 0 or
	 * less is skipped.
	 */
	public synchronized void updateInfo(Location location) {
		if (isDBOK() && location.primid > 0) {
			ContentValues cv = new ContentValues();
			cv.put("userprimid", location.userprimid);
			cv.put("createtime", location.createtime);
			cv.put("name", location.name);
			cv.put("address", location.address);
			cv.put("latitude", location.latitude);
			cv.put("longitude", location.longitude);
			cv.put("radius", location.radius);
			cv.put("toptime", location.toptime);
			cv.put("instant", location.instant);
			cv.put("thumb", location.thumb);
			cv.put("provincename", location.provincename);
			cv.put("cityname", location.cityname);
			cv.put("districtname", location.districtname);
			cv.put("byinstanttime", location.byinstanttime);
			cv.put("type", location.type);
			cv.put("updatetime", location.updatetime);
			cv.put("status", location.status);
			cv.put("begintime", location.begintime);
			cv.put("endtime", location.endtime);
			db.update("bigx_location", cv, "primid=?",
					new String[]{String.valueOf(location.primid)});
		}
	}
	
	/**
	 * Returns the user's row flagged instant=1. With no ORDER BY, if several rows carry the flag,
	 * the one returned is whichever SQLite yields first. No match gives an empty Location.
	 */
	public synchronized Location getInstantInfoArrByUserPrimid(int userPrimid) {
		Location location = new Location();
		if (isDBOK() && userPrimid > 0) {
			Cursor cursor = db.rawQuery("SELECT * FROM bigx_location " +
					"WHERE userprimid=? " +
					"AND instant=1", new String[]{String.valueOf(userPrimid)});
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				location.primid = cursor.getInt(cursor.getColumnIndex("primid"));
				location.userprimid = cursor.getInt(cursor.getColumnIndex("userprimid"));
				location.createtime = cursor.getString(cursor.getColumnIndex("createtime"));
				location.name = cursor.getString(cursor.getColumnIndex("name"));
				location.address = cursor.getString(cursor.getColumnIndex("address"));
				location.latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
				location.longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
				location.radius = cursor.getInt(cursor.getColumnIndex("radius"));
				location.toptime = cursor.getString(cursor.getColumnIndex("toptime"));
				location.instant = cursor.getInt(cursor.getColumnIndex("instant"));
				location.thumb = cursor.getInt(cursor.getColumnIndex("thumb"));
				location.provincename = cursor.getString(cursor.getColumnIndex("provincename"));
				location.cityname = cursor.getString(cursor.getColumnIndex("cityname"));
				location.districtname = cursor.getString(cursor.getColumnIndex("districtname"));
				location.byinstanttime = cursor.getString(cursor.getColumnIndex("byinstanttime"));
				location.type = cursor.getInt(cursor.getColumnIndex("type"));
				location.updatetime = cursor.getString(cursor.getColumnIndex("updatetime"));
				location.status = cursor.getInt(cursor.getColumnIndex("status"));
				location.begintime = cursor.getString(cursor.getColumnIndex("begintime"));
				location.endtime = cursor.getString(cursor.getColumnIndex("endtime"));
			}
			if (cursor != null) cursor.close();
		}
		return location;
	}
	
	/**
	 * Removes one row by primary id; non-positive ids are ignored.
	 */
	public synchronized void deleteByPrimid(int primid) {
		if (isDBOK() && primid > 0) {
			db.execSQL("DELETE FROM bigx_location " +
					"WHERE primid=?", new Object[]{primid});
		}
	}
	
	/**
	 * Removes every location belonging to the user in a single statement, with no transaction or
	 * undo.
	 */
	public synchronized void deleteByUserPrimid(int userPrimid) {
		if (isDBOK() && userPrimid > 0) {
			db.execSQL("DELETE FROM bigx_location " +
					"WHERE userprimid=?", new Object[]{userPrimid});
		}
	}
	
	/**
	 * Pages through a user's locations. begin is the number of rows to skip and offset is the page
	 * size. For example, begin=20 with offset=10 returns at most rows 21 to 30. orderBy 1 sorts by
	 * toptime descending; any other value adds no ORDER BY, so page contents then follow SQLite's
	 * unspecified order and may not be stable across calls. Invalid arguments return an empty
	 * list.
	 */
	public synchronized List<Location> getListByUserPrimid(int userPrimid, int begin, int offset, int orderBy) {
		List<Location> locations = new ArrayList<Location>();
		if (isDBOK() && userPrimid > 0 && begin >= 0 && offset > 0) {
			String orderByString = "";
			if (orderBy == 1) {
				orderByString = " ORDER BY toptime DESC";
			}
			Cursor cursor = db.rawQuery("SELECT * FROM bigx_location " +
					"WHERE userprimid=?" + orderByString +
					" LIMIT ?,?", new String[]{String.valueOf(userPrimid),
					String.valueOf(begin), String.valueOf(offset)});
			if (cursor != null && cursor.getCount() > 0) {
				// A new cursor starts before the first row, so moveToNext visits every row,
				// starting with the first.
				while (cursor.moveToNext()) {
					// A fresh Location per row, so the list entries do not share state.
					Location location = new Location();
					location.primid = cursor.getInt(cursor.getColumnIndex("primid"));
					location.userprimid = cursor.getInt(cursor.getColumnIndex("userprimid"));
					location.createtime = cursor.getString(cursor.getColumnIndex("createtime"));
					location.name = cursor.getString(cursor.getColumnIndex("name"));
					location.address = cursor.getString(cursor.getColumnIndex("address"));
					location.latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
					location.longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
					location.radius = cursor.getInt(cursor.getColumnIndex("radius"));
					location.toptime = cursor.getString(cursor.getColumnIndex("toptime"));
					location.instant = cursor.getInt(cursor.getColumnIndex("instant"));
					location.thumb = cursor.getInt(cursor.getColumnIndex("thumb"));
					location.provincename = cursor.getString(cursor.getColumnIndex("provincename"));
					location.cityname = cursor.getString(cursor.getColumnIndex("cityname"));
					location.districtname = cursor.getString(cursor.getColumnIndex("districtname"));
					location.byinstanttime = cursor.getString(cursor.getColumnIndex("byinstanttime"));
					location.type = cursor.getInt(cursor.getColumnIndex("type"));
					location.updatetime = cursor.getString(cursor.getColumnIndex("updatetime"));
					location.status = cursor.getInt(cursor.getColumnIndex("status"));
					location.begintime = cursor.getString(cursor.getColumnIndex("begintime"));
					location.endtime = cursor.getString(cursor.getColumnIndex("endtime"));
					locations.add(location);
				}
			}
			if (cursor != null) cursor.close();
		}
		return locations;
	}
	
	/**
	 * Counts the user's rows by selecting their primid values and taking the cursor's row count. A
	 * failed check or a non-positive id gives 0.
	 */
	public synchronized int getNumsByUserPrimid(int userPrimid) {
		int nums = 0;
		if (isDBOK() && userPrimid > 0) {
			Cursor cursor = db.rawQuery("SELECT primid FROM bigx_location " +
					"WHERE userprimid=?", new String[]{String.valueOf(userPrimid)});
			if (cursor != null) {
				nums = cursor.getCount();
				cursor.close();
			}
		}
		return nums;
	}
}
