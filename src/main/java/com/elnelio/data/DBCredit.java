/*
 * Stores and loads credit entries in the bigx_credit table, each tied to a user id and holding
 * type, content, status and creation and update time strings. Every public method is synchronized
 * and gated by isDBOK, so a null, closed or read-only handle makes writes do nothing and reads
 * return an empty list or a default Credit. Rows are inserted singly or as one batch, changed by
 * primid and read back either singly or as a page of one user's entries.
 */
package com.elnelio.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DBCredit {
	private SQLiteDatabase db = null;

	public DBCredit(SQLiteDatabase theSQLLiteDatabase) {
		this.db = theSQLLiteDatabase;
	}

	/**
	 * Same rule as the other table wrappers: a non-null, open and writable handle is required, and
	 * any other state is printed and reported as false.
	 */
	public synchronized boolean isDBOK() {
		boolean isDBOK = false;
		if (this.db != null && this.db.isOpen() == true && this.db.isReadOnly() == false) {
			isDBOK = true;
		} else {
			System.out.println("DBCredit lock:" + this.db + " isOpen:" + (this.db != null && this.db.isOpen()) + " isReadOnly:" + (this.db != null && this.db.isReadOnly()));
		}
		return isDBOK;
	}
	public synchronized void newCredit(Credit credit) {
		if(this.isDBOK() == true) {
			// Only the primid is checked; the seven values are bound by position, so the table's
			// column order must match.
			if(credit.primid > 0) {
				this.db.beginTransaction();				
				try {
					this.db.execSQL("INSERT INTO bigx_credit VALUES(?,?,?,?,?,?,?)", new Object[] { credit.primid, credit.userprimid, credit.createtime, credit.type, credit.content, credit.status, credit.updatetime });
					this.db.setTransactionSuccessful();
				} finally {
					this.db.endTransaction();
				}
			}			
		}
	}
	/**
	 * One transaction covers the whole list, so a failing insert rolls back every row in it; no
	 * primid check is made.
	 */
	public synchronized void newCredits(List<Credit> credits) {
		if(this.isDBOK() == true) {
			this.db.beginTransaction();				
			try {
				for(Credit credit : credits) {
					this.db.execSQL("INSERT INTO bigx_credit VALUES(?,?,?,?,?,?,?)", new Object[] { credit.primid, credit.userprimid, credit.createtime, credit.type, credit.content, credit.status, credit.updatetime });
				}
				this.db.setTransactionSuccessful();
			} finally {
				this.db.endTransaction();
			}
		}
	}
	/**
	 * Rewrites only type, status, content and updatetime for the row with this primid. userprimid
	 * and createtime stay as stored. An SQLException is caught and printed, so the caller is not
	 * told when the update fails.
	 */
	public synchronized void updateInfo(Credit credit) {
		if(this.isDBOK() == true) {
			if(credit.primid > 0) {
				try {
					ContentValues cv = new ContentValues();
					cv.put("type", credit.type);
					cv.put("status", credit.status);
					cv.put("content", credit.content);
					cv.put("updatetime", credit.updatetime);
					
					this.db.update("bigx_credit", cv, "primid=?", new String[] { String.valueOf(credit.primid)});
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}			
		}
	}
	public synchronized void deleteByPrimid(int primid) {
		if(this.isDBOK() == true) {
			if(primid > 0) {
				this.db.execSQL("DELETE FROM bigx_credit WHERE primid=?", new Object[] { primid });
			}			
		}
	}
	/**
	 * begin is the row offset and offset is the number of rows, as in SQLite's LIMIT begin,count.
	 * For example, begin 20 and offset 10 return rows 21 to 30 of the match.
	 */
	public synchronized List<Credit> getList(int userPrimid, int begin, int offset, int orderBy) {
		List<Credit> credits = new ArrayList<Credit>();
		if(this.isDBOK() == true) {
			// A userPrimid of zero or below, or a negative begin, returns an empty list.
			if(userPrimid > 0 && begin >= 0) {
				String orderByString = "";
				// An orderBy of 1 lists the newest createtime first; any other value adds no ORDER
				// BY, so paging order is left to SQLite.
				if(orderBy == 1) {
					orderByString += " ORDER BY createtime DESC";
				}
				
				Cursor cursor = this.db.rawQuery("SELECT * FROM bigx_credit WHERE userprimid=?" + orderByString + " LIMIT ?,?", new String[] { String.valueOf(userPrimid), String.valueOf(begin), String.valueOf(offset)});
				if (cursor != null && cursor.getCount() > 0) {
					// The cursor starts before the first row, so moveToNext visits every returned
					// row.
					while (cursor.moveToNext()) {
						Credit credit = new Credit();
						credit.primid = cursor.getInt(cursor.getColumnIndex("primid"));
						credit.userprimid = cursor.getInt(cursor.getColumnIndex("userprimid"));
						credit.createtime = cursor.getString(cursor.getColumnIndex("createtime"));
						credit.type = cursor.getInt(cursor.getColumnIndex("type"));
						credit.content = cursor.getString(cursor.getColumnIndex("content"));
						credit.status = cursor.getInt(cursor.getColumnIndex("status"));
						credit.updatetime = cursor.getString(cursor.getColumnIndex("updatetime"));
						
						credits.add(credit);
					}
				}
				if (cursor != null) {
					cursor.close();
					cursor = null;
				}
			}
		}
		return credits;		
	}
	/**
	 * Returns a fresh Credit that keeps its default fields when primid is zero or below or no row
	 * matches.
	 */
	public synchronized Credit getInfoByPrimid(int primid){
		Credit credit = new Credit();
		if(this.isDBOK() == true) {
			if(primid > 0) {
				Cursor cursor = this.db.rawQuery("SELECT * FROM bigx_credit WHERE primid=?", new String[] { String.valueOf(primid)});
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					credit.primid = cursor.getInt(cursor.getColumnIndex("primid"));
					credit.userprimid = cursor.getInt(cursor.getColumnIndex("userprimid"));
					credit.createtime = cursor.getString(cursor.getColumnIndex("createtime"));
					credit.type = cursor.getInt(cursor.getColumnIndex("type"));
					credit.content = cursor.getString(cursor.getColumnIndex("content"));
					credit.status = cursor.getInt(cursor.getColumnIndex("status"));
					credit.updatetime = cursor.getString(cursor.getColumnIndex("updatetime"));
				}
				if (cursor != null) {
					cursor.close();
					cursor = null;
				}
			}
		}
		return credit;		
	}
}
