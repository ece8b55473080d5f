/*
 * Keeps per-user records in sys_data_syncinfo, each found by a name and optionally a val, with a
 * begintime to endtime range and an updatetime stamp. setInfo and setInfoWidthVal look up an
 * existing record through getInfoByName or getInfoByNameWithVal and insert a new one when none is
 * found. Otherwise they compare the new range with the stored one and write the result through
 * updateInfo. Time strings are turned into numbers by Functions.getTimeByString for the
 * comparisons, and updatetime comes from the current clock through Functions.getDateTimeString.
 * All methods are synchronized and gated by isDBOK; the nested calls re-enter the same monitor,
 * which Java allows.
 */
package com.elnelio.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnelio.lib.Functions;

public class DBDataSyncInfo {
	private SQLiteDatabase db = null;

	public DBDataSyncInfo(SQLiteDatabase theSQLLiteDatabase) {
		this.db = theSQLLiteDatabase;
	}
	/**
	 * Requires a non-null, open, writable handle; any other state is printed and reported as
	 * false, which makes the caller skip its work.
	 */
	public synchronized boolean isDBOK() {
		boolean isDBOK = false;
		if (this.db != null && this.db.isOpen() == true && this.db.isReadOnly() == false) {
			isDBOK = true;
		} else {
			System.out.println("DBDataSyncInfo lock:" + this.db + " isOpen:" + (this.db != null && this.db.isOpen()) + " isReadOnly:" + (this.db != null && this.db.isReadOnly()));
		}
		return isDBOK;
	}
	/**
	 * No user or name checks are made here; setInfo and setInfoWidthVal do them before calling.
	 */
	public synchronized void newDataSyncInfo(DataSyncInfo dataSyncInfo) {
		if(this.isDBOK() == true) {
			this.db.beginTransaction();				
			try {
			// primid is not taken from the object: the first column gets NULL, and the lookup
			// methods later read back whatever primid the table stored.
			db.execSQL("INSERT INTO sys_data_syncinfo VALUES(?,?,?,?,?,?,?)", new Object[] { null, dataSyncInfo.userprimid, dataSyncInfo.name, dataSyncInfo.val, dataSyncInfo.updatetime, dataSyncInfo.begintime, dataSyncInfo.endtime });
			this.db.setTransactionSuccessful();
			} finally {
				this.db.endTransaction();
			}
		}
	}
	/**
	 * Only val, updatetime, begintime and endtime change; userprimid and name stay, so the record
	 * is still found by the same key.
	 */
	public synchronized void updateInfo(DataSyncInfo dataSyncInfo) {
		if(this.isDBOK() == true) {
			if(dataSyncInfo.primid > 0) {
				ContentValues cv = new ContentValues();
				cv.put("val", dataSyncInfo.val);
				// The object's own updatetime is ignored; the stamp is always taken from the
				// current clock.
				cv.put("updatetime", Functions.getDateTimeString(System.currentTimeMillis()));
				cv.put("begintime", dataSyncInfo.begintime);
				cv.put("endtime", dataSyncInfo.endtime);
				
				this.db.update("sys_data_syncinfo", cv, "primid=?", new String[] { String.valueOf(dataSyncInfo.primid)});
			}
		}
	}
	/**
	 * Callers treat a primid of zero or below in the result as "not found"; only the first
	 * matching row is read.
	 */
	public synchronized DataSyncInfo getInfoByName(int userPrimid, String name){
		DataSyncInfo dataSyncInfo = new DataSyncInfo();
		if(this.isDBOK() == true) {
			if(userPrimid > 0 && Functions.isStringEmpty(name) == false) {
				Cursor cursor = this.db.rawQuery("SELECT * FROM sys_data_syncinfo WHERE userprimid=? AND name=?", new String[] { String.valueOf(userPrimid), name});
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					dataSyncInfo.primid = cursor.getInt(cursor.getColumnIndex("primid"));
					dataSyncInfo.userprimid = cursor.getInt(cursor.getColumnIndex("userprimid"));
					dataSyncInfo.name = cursor.getString(cursor.getColumnIndex("name"));
					dataSyncInfo.val = cursor.getString(cursor.getColumnIndex("val"));
					dataSyncInfo.updatetime = cursor.getString(cursor.getColumnIndex("updatetime"));
					dataSyncInfo.begintime = cursor.getString(cursor.getColumnIndex("begintime"));
					dataSyncInfo.endtime = cursor.getString(cursor.getColumnIndex("endtime"));
				}
				if (cursor != null) {
					cursor.close();
					cursor = null;
				}
			}
		}
		return dataSyncInfo;		
	}
	public synchronized DataSyncInfo getInfoByNameWithVal(int userPrimid, String name, String val){
		DataSyncInfo dataSyncInfo = new DataSyncInfo();
		if(this.isDBOK() == true) {
			if(userPrimid > 0 && Functions.isStringEmpty(name) == false) {
				// String.valueOf turns a null val into the text "null", which is then matched
				// literally.
				Cursor cursor = this.db.rawQuery("SELECT * FROM sys_data_syncinfo WHERE userprimid=? AND name=? AND val=?", new String[] { String.valueOf(userPrimid), name, String.valueOf(val)});
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					dataSyncInfo.primid = cursor.getInt(cursor.getColumnIndex("primid"));
					dataSyncInfo.userprimid = cursor.getInt(cursor.getColumnIndex("userprimid"));
					dataSyncInfo.name = cursor.getString(cursor.getColumnIndex("name"));
					dataSyncInfo.val = cursor.getString(cursor.getColumnIndex("val"));
					dataSyncInfo.updatetime = cursor.getString(cursor.getColumnIndex("updatetime"));
					dataSyncInfo.begintime = cursor.getString(cursor.getColumnIndex("begintime"));
					dataSyncInfo.endtime = cursor.getString(cursor.getColumnIndex("endtime"));
				}
				if (cursor != null) {
					cursor.close();
					cursor = null;
				}
			}
		}
		return dataSyncInfo;		
	}
	/**
	 * Upserts the range for one user and name. With isMerge, the stored range is widened to cover
	 * the new one: stored 10:00 to 12:00 and new 11:00 to 13:00 give 10:00 to 13:00. The new val
	 * is not set here, so updateInfo writes the object's default val.
	 */
	public synchronized void setInfo(int userPrimid, String name, String begintime, String endtime, boolean isMerge) {
		DataSyncInfo dataSyncInfo = new DataSyncInfo();
		dataSyncInfo.userprimid = userPrimid;
		dataSyncInfo.name = name;
		dataSyncInfo.updatetime = Functions.getDateTimeString(System.currentTimeMillis());
		dataSyncInfo.begintime = begintime;
		dataSyncInfo.endtime = endtime;
		
		if(this.isDBOK() == true) {
			if(dataSyncInfo.userprimid > 0 && Functions.isStringEmpty(dataSyncInfo.name) == false) {
				DataSyncInfo theDataSyncInfo = this.getInfoByName(dataSyncInfo.userprimid, dataSyncInfo.name);
				if (theDataSyncInfo.primid <= 0) {
					this.newDataSyncInfo(dataSyncInfo);
				} else {
					dataSyncInfo.primid = theDataSyncInfo.primid;
					
					// Both ranges are turned into numbers first, so every comparison below is on
					// parsed times rather than on the strings.
					long beginTimeByData = Functions.getTimeByString(dataSyncInfo.begintime);
					long endTimeByData = Functions.getTimeByString(dataSyncInfo.endtime);					
					
					long beginTimeByInfo = Functions.getTimeByString(theDataSyncInfo.begintime);
					long endTimeByInfo = Functions.getTimeByString(theDataSyncInfo.endtime);
					if(isMerge == true) {
						// widen the range so it covers both the stored and the new one
						if(beginTimeByData > beginTimeByInfo) {
							dataSyncInfo.begintime = theDataSyncInfo.begintime;
						}
						if(endTimeByData < endTimeByInfo) {
							dataSyncInfo.endtime = theDataSyncInfo.endtime;
						}
					} else {
						// Without merging, three overlap cases keep the stored part. If the new
						// range starts inside the stored one and ends later, it keeps the stored
						// begin. If it lies strictly inside, the stored range is kept whole. If it
						// starts earlier and ends inside, it keeps the stored end. Any other case,
						// such as disjoint ranges or equal bounds under these strict tests,
						// replaces the stored range; stored 10:00 to 12:00 and new 14:00 to 15:00
						// store 14:00 to 15:00.
						if (endTimeByData > endTimeByInfo && beginTimeByData < endTimeByInfo && beginTimeByData > beginTimeByInfo) {
							dataSyncInfo.begintime = theDataSyncInfo.begintime;
						} else if (endTimeByData < endTimeByInfo && beginTimeByData > beginTimeByInfo) {
							dataSyncInfo.begintime = theDataSyncInfo.begintime;
							dataSyncInfo.endtime = theDataSyncInfo.endtime;
						} else if (endTimeByData < endTimeByInfo && endTimeByData > beginTimeByInfo && beginTimeByData < beginTimeByInfo) {
								dataSyncInfo.endtime = theDataSyncInfo.endtime;
						}
					}
					this.updateInfo(dataSyncInfo);
				}
			}
		}
	}
	/**
	 * Works like setInfo but also keys and stores val, and does nothing when val is empty.
	 */
	public synchronized void setInfoWidthVal(int userPrimid, String name, String val, String begintime, String endtime, boolean isMerge) {
		DataSyncInfo dataSyncInfo = new DataSyncInfo();
		dataSyncInfo.userprimid = userPrimid;
		dataSyncInfo.name = name;
		dataSyncInfo.val = val;
		dataSyncInfo.updatetime = Functions.getDateTimeString(System.currentTimeMillis());
		dataSyncInfo.begintime = begintime;
		dataSyncInfo.endtime = endtime;
		
		if(this.isDBOK() == true) {
			if(dataSyncInfo.userprimid > 0 && Functions.isStringEmpty(dataSyncInfo.name) == false && Functions.isStringEmpty(dataSyncInfo.val) == false) {
				DataSyncInfo theDataSyncInfo = this.getInfoByNameWithVal(dataSyncInfo.userprimid, dataSyncInfo.name, dataSyncInfo.val);
				if (theDataSyncInfo.primid <= 0) {
					this.newDataSyncInfo(dataSyncInfo);
				} else {
					dataSyncInfo.primid = theDataSyncInfo.primid;
					
					long beginTimeByData = Functions.getTimeByString(dataSyncInfo.begintime);
					long endTimeByData = Functions.getTimeByString(dataSyncInfo.endtime);					
					
					long beginTimeByInfo = Functions.getTimeByString(theDataSyncInfo.begintime);
					long endTimeByInfo = Functions.getTimeByString(theDataSyncInfo.endtime);
					if(isMerge == true) {
						// widen the range so it covers both the stored and the new one
						if(beginTimeByData > beginTimeByInfo) {
							dataSyncInfo.begintime = theDataSyncInfo.begintime;
						}
						if(endTimeByData < endTimeByInfo) {
							dataSyncInfo.endtime = theDataSyncInfo.endtime;
						}
					} else {
						if (endTimeByData > endTimeByInfo && beginTimeByData < endTimeByInfo && beginTimeByData > beginTimeByInfo) {
							dataSyncInfo.begintime = theDataSyncInfo.begintime;
						} else if (endTimeByData < endTimeByInfo && beginTimeByData > beginTimeByInfo) {
							dataSyncInfo.begintime = theDataSyncInfo.begintime;
							dataSyncInfo.endtime = theDataSyncInfo.endtime;
						} else if (endTimeByData < endTimeByInfo && endTimeByData > beginTimeByInfo && beginTimeByData < beginTimeByInfo) {
								dataSyncInfo.endtime = theDataSyncInfo.endtime;
						}
					}
					this.updateInfo(dataSyncInfo);
				}
			}
		}
	}
	public synchronized void deleteByInfo(int userPrimid, String name){
		if(this.isDBOK() == true) {
			// An empty name is skipped and a null name throws at equals; every row for the user
			// and name is removed, whatever its val.
			if(userPrimid > 0 && name.equals("") == false) {
				this.db.execSQL("DELETE FROM sys_data_syncinfo WHERE userprimid=? AND name=?", new String[] { String.valueOf(userPrimid), name});
			}
		}
	}
	public synchronized void deleteByInfoValue(int userPrimid, String name, String val){
		if(this.isDBOK() == true) {
			// Deletes only rows that also match val; an empty val is skipped.
			if(userPrimid > 0 && name.equals("") == false && val.equals("") == false) {
				this.db.execSQL("DELETE FROM sys_data_syncinfo WHERE userprimid=? AND name=? AND val=?", new String[] { String.valueOf(userPrimid), name, val});
			}
		}
	}
}
