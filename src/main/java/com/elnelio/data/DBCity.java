/*
 * Reads and writes rows of the bigx_city table, where each row has an id, a name, a parent id and
 * a longitude and latitude. Every public method is synchronized on the instance and first calls
 * isDBOK. If the handle is null, closed or read-only, each call does nothing and returns an empty
 * or default result: a fresh City, an empty list, zero, an empty string or false. The two
 * location-string methods follow parentid links upward and put each parent's name in front of the
 * child's name, with no separator.
 */
package com.elnelio.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DBCity {
	private SQLiteDatabase db = null;

	public DBCity(SQLiteDatabase theSQLLiteDatabase) {
		this.db = theSQLLiteDatabase;
	}
	/**
	 * Returns true only for a non-null, open, writable handle; otherwise it prints the handle
	 * state to standard output and returns false, so even the read methods need a writable
	 * database.
	 */
	public synchronized boolean isDBOK() {
		boolean isDBOK = false;
		if (this.db != null && this.db.isOpen() == true && this.db.isReadOnly() == false) {
			isDBOK = true;
		} else {
			System.out.println("DBCity lock:" + this.db + " isOpen:" + (this.db != null && this.db.isOpen()) + " isReadOnly:" + (this.db != null && this.db.isReadOnly()));
		}
		return isDBOK;
	}
	public synchronized void newCity(City city) {
		if(this.isDBOK() == true) {
			// Rows with a primid of zero or below, or an empty name, are skipped without notice; a
			// null name throws NullPointerException at equals.
			if(city.primid > 0 && city.name.equals("") == false) {
				this.db.beginTransaction();				
				try {
					// Values are bound by position, so the table's columns must be in the order
					// primid, name, parentid, longitude, latitude.
					this.db.execSQL("INSERT INTO bigx_city VALUES(?,?,?,?,?)", new Object[] { city.primid, city.name, city.parentid, city.longitude, city.latitude });
					this.db.setTransactionSuccessful();
				} finally {
					this.db.endTransaction();
				}
			}			
		}
	}
	/**
	 * All rows go in one transaction, so an exception on any insert skips setTransactionSuccessful
	 * and the whole batch is rolled back; unlike newCity, there is no primid or name check.
	 */
	public synchronized void newCitys(List<City> citys) {
		if(this.isDBOK() == true) {
			this.db.beginTransaction();				
			try {
				for(City city : citys) {
					this.db.execSQL("INSERT INTO bigx_city VALUES(?,?,?,?,?)", new Object[] { city.primid, city.name, city.parentid, city.longitude, city.latitude });
				}
				this.db.setTransactionSuccessful();
			} finally {
				this.db.endTransaction();
			}
		}
	}
	public synchronized City getInfoArrByPrimid(int primid){
		City city = new City();
		if(this.isDBOK() == true) {
			// A primid of zero or below, or no matching row, returns the City with its default
			// fields; only the first matching row is read.
			if(primid > 0) {
				Cursor cursor = this.db.rawQuery("SELECT * FROM bigx_city WHERE primid=?", new String[] { String.valueOf(primid)});
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					city.primid = cursor.getInt(cursor.getColumnIndex("primid"));
					city.name = cursor.getString(cursor.getColumnIndex("name"));
					city.parentid = cursor.getInt(cursor.getColumnIndex("parentid"));
					city.longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
					city.latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
				}
				if (cursor != null) {
					cursor.close();
					cursor = null;
				}
			}
		}
		return city;		
	}
	public synchronized ArrayList<City> getInfoListByParentId(int parentId) {
		ArrayList<City> citys = new ArrayList<City>();
		if(this.isDBOK() == true) {
			// A parentId of 0 is accepted here, while getNumsByParentId returns 0 for it.
			if(parentId >= 0) {
				Cursor cursor = this.db.rawQuery("SELECT * FROM bigx_city WHERE parentid=?", new String[] { String.valueOf(parentId)});
				if (cursor != null && cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						City city = new City();
						city.primid = cursor.getInt(cursor.getColumnIndex("primid"));
						city.name = cursor.getString(cursor.getColumnIndex("name"));
						city.parentid = cursor.getInt(cursor.getColumnIndex("parentid"));
						city.longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
						city.latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
						
						citys.add(city);
					}
				}
				if (cursor != null) {
					cursor.close();
					cursor = null;
				}
			}
		}
		return citys;		
	}
	public synchronized int getNumsByParentId(int parentId) {
		int nums = 0;
		if(this.isDBOK() == true) {
			if(parentId > 0) {
				Cursor cursor = this.db.rawQuery("SELECT count(1) AS nums FROM bigx_city WHERE parentid=?", new String[] { String.valueOf(parentId)});
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					nums = cursor.getInt(cursor.getColumnIndex("nums"));
				}
				if (cursor != null) {
					cursor.close();
					cursor = null;
				}
			}
		}
		return nums;		
	}
	/**
	 * Example: row 30 "C" has parent 20 "B", which has parent 10 "A", which has parent 1. The loop
	 * reads 30, 20 and 10 in turn and stops when theParentId becomes 1, giving "ABC". Row 1 itself
	 * is read only when cityId is 1, because do-while runs the body once first.
	 */
	public synchronized String getFullLocationString(int cityId) {
		String fullLocationString = "";
		if(this.isDBOK() == true) {
			int theParentId = cityId;
			do {
				Cursor cursor = this.db.rawQuery("SELECT * FROM bigx_city WHERE primid=?", new String[] { String.valueOf(theParentId)});
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					theParentId = cursor.getInt(cursor.getColumnIndex("parentid"));
					fullLocationString = cursor.getString(cursor.getColumnIndex("name")) + fullLocationString;
				} else {
					// A missing row sets the id to 0, which ends the loop and keeps the names
					// gathered so far.
					theParentId = 0;
				}
				if (cursor != null) {
					cursor.close();
					cursor = null;
				}
			} while (theParentId > 1);			
		}
		return fullLocationString;		
	}
	/**
	 * Joins the row's name with at most one parent name. For example, "D" with parent "C" gives
	 * "CD"; the grandparent is ignored.
	 */
	public synchronized String getLocationStringToCity(int county) {
		String toCityString = "";
		if(this.isDBOK() == true) {
			City city = this.getInfoArrByPrimid(county);
			toCityString = city.name;
			if(city.parentid > 0) {
				city = this.getInfoArrByPrimid(city.parentid);
				toCityString = city.name + toCityString;
			}		
		}
		return toCityString;		
	}
	public synchronized void truncateTbl() {
		if(this.isDBOK() == true) {
			// Removes every row outside any transaction; the table itself stays.
			this.db.execSQL("DELETE FROM bigx_city");
		}
	}
	/**
	 * Returns true whenever the handle passes isDBOK, however many rows were deleted, including
	 * none.
	 */
	public synchronized boolean deleteByParentId(int parentId) {
		boolean isDelete = false;
		if(this.isDBOK() == true) {
			this.db.execSQL("DELETE FROM bigx_city WHERE parentid=?", new Object[] { parentId });
			isDelete = true;
		}
		return isDelete;
	}
}
