/*
 * Stores and reads promotion records in the bigx_promotion table of an SQLite connection supplied
 * by the caller. Every operation first calls isDBOK and silently does nothing when the connection
 * is missing, closed or read-only; single-record calls also skip a non-positive primid. Inserts
 * bind fields by position inside a transaction, updates rewrite every column except primid and
 * createtime, and the lookup fills a fresh Promotion by column name. All public methods are
 * synchronized on the instance, so calls through one DBPromotion never overlap.
 */
package com.elnelio.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

public class DBPromotion  {
	/**
	 * Set only by the constructor, so once this connection is closed elsewhere every later call
	 * becomes a no-op.
	 */
	private SQLiteDatabase db =null;
	/**
	 * Constructor
	 */
	public DBPromotion(SQLiteDatabase theSQLLiteDatabase ) {
		this.db=theSQLLiteDatabase;
	}	
	
	/**
	 * Returns true only for a non-null, open, writable connection; otherwise it prints the state
	 * to standard output and returns false, which callers treat as "skip". Calling it from the
	 * other synchronized methods is fine because Java monitors are reentrant.
	 */
	public  synchronized boolean isDBOK() {
		boolean ret=false;
		if( (db != null)&&(db.isOpen())&&(!db.isReadOnly())) {
			ret=true;
		}
		else if (db == null) {
			System.out.println("DBPromotion lock:"+this.db);
		}
		else {
			System.out.println("DBPromotion lock:"+this.db+" isOpen:"+db.isOpen()+" isReadOnly:"+db.isReadOnly());
		}
		return ret;
	}

	/**
	 * insert Information
	 * this is for promotion table key field not null
	 */	
	public  synchronized void newPromotion(Promotion promotion) {
		// A primid of zero or below is ignored without error.
		if ((isDBOK())&&(promotion.primid>0)) {
			db.beginTransaction();
			try {
			// There is no column list, so the 26 values must follow the table's own column order,
			// primid first and status last; adding or moving a table column breaks this insert.
			db.execSQL(
					"INSERT INTO bigx_promotion VALUES(?,?,?,?,?,?,?,?,?,?," +
					"?,?,?,?,?,?,?,?,?,?," +
					"?,?,?,?,?,?)",
					new Object[] {
							promotion.primid,promotion.name,promotion.createtime,promotion.phase,promotion.registerbegintime,promotion.registerendtime,
							promotion.maxfemale,promotion.maxmale,promotion.openbegintime,promotion.openendtime,
							promotion.registerfemalenums,promotion.registermalenums,promotion.femalenums,promotion.malenums,promotion.description,promotion.requirement,
							promotion.descriptiontip,promotion.tip,promotion.photo,promotion.toptime,
							promotion.islocation,promotion.latitude,promotion.longitude,promotion.radius,promotion.updatetime,promotion.status
							} );			
			// If execSQL throws, this is skipped, endTransaction rolls the insert back and the
			// exception propagates.
			db.setTransactionSuccessful();
			} finally {
			db.endTransaction();
			}
		}
	}
	/**
	 * Inserts the whole list in one transaction, so a failure on any element rolls back all of
	 * them; unlike newPromotion, elements are not checked for a positive primid.
	 */
	public  synchronized void newPromotions(List<Promotion> promotions) {
		if ((isDBOK())&&(!promotions.isEmpty())) {
			db.beginTransaction();
	
			try {
			for (Promotion promotion:promotions) {
				// Same positional 26-value binding as newPromotion; keep the two arrays in step
				// when the table changes.
				db.execSQL(
						"INSERT INTO bigx_promotion VALUES(?,?,?,?,?,?,?,?,?,?," +
						"?,?,?,?,?,?,?,?,?,?," +
						"?,?,?,?,?,?)",
						new Object[] {
								promotion.primid,promotion.name,promotion.createtime,promotion.phase,promotion.registerbegintime,promotion.registerendtime,
								promotion.maxfemale,promotion.maxmale,promotion.openbegintime,promotion.openendtime,
								promotion.registerfemalenums,promotion.registermalenums,promotion.femalenums,promotion.malenums,promotion.description,promotion.requirement,
								promotion.descriptiontip,promotion.tip,promotion.photo,promotion.toptime,
								promotion.islocation,promotion.latitude,promotion.longitude,promotion.radius,promotion.updatetime,promotion.status
								} );
				
			}
			db.setTransactionSuccessful();
			} finally {
			db.endTransaction();
			}
		}
	}
	/**
	 * delete table information
	 * @param primid
	 */
	public  synchronized void deleteByPrimid(int primid){
		// Runs outside a transaction; an unknown primid deletes nothing and reports nothing.
		if ((isDBOK())&&(primid >0)){
			db.execSQL("DELETE FROM bigx_promotion WHERE primid=?", new Object[] {primid});
		}

	}	
	
	/**
	 * Update promotion Information
	 * @param promotion  the param promotion,  it contains the ID to identify record,
	 */

	public  synchronized  void updateInfo(Promotion promotion) {
		if ((isDBOK())&&(promotion.primid>0)) {
			// Every column except primid and createtime is overwritten, so createtime keeps its
			// inserted value; the row count from update is discarded, so a missing row goes
			// unnoticed.
			ContentValues values = new ContentValues();
			values.put("name", promotion.name);
			values.put("phase", promotion.phase);
			values.put("registerbegintime", promotion.registerbegintime);
			values.put("registerendtime", promotion.registerendtime);
			
			values.put("maxfemale", promotion.maxfemale);
			values.put("maxmale", promotion.maxmale);
			values.put("openbegintime", promotion.openbegintime);
			values.put("openendtime", promotion.openendtime);
			
			values.put("registerfemalenums", promotion.registerfemalenums);
			values.put("registermalenums", promotion.registermalenums);
			values.put("femalenums", promotion.femalenums);
			values.put("malenums", promotion.malenums);
			values.put("description", promotion.description);
			values.put("requirement", promotion.requirement);

			values.put("descriptiontip", promotion.descriptiontip);
			values.put("tip", promotion.tip);
			values.put("photo", promotion.photo);
			values.put("toptime", promotion.toptime);
			
			values.put("islocation", promotion.islocation);
			values.put("latitude", promotion.latitude);
			values.put("longitude", promotion.longitude);
			values.put("radius", promotion.radius);
			
			values.put("updatetime", promotion.updatetime);
			values.put("status", promotion.status);
			db.update("bigx_promotion", values, "primid=?", new String[] {String.valueOf(promotion.primid)});

		}

	}

	/**
	 * Get promotion information by primary key
	 * @param primid primary key
	 * @return
	 */
	public  synchronized Promotion getInfoByPrimid(int primid){
		// Created before any check, so the method never returns null; when the database is
		// unusable, primid is not positive or no row matches, the caller gets this unfilled
		// object.
		Promotion promotion = new Promotion();
		if ((isDBOK())&&(primid>0)) {
			Cursor c = db.rawQuery("SELECT * FROM bigx_promotion WHERE primid=?", new String[]{String.valueOf(primid)});
			if (c!=null) {
				if (c.getCount() >0) {
					// A new cursor sits before the first row; this moves onto it, and only that
					// first row is read.
					c.moveToNext();
					// Columns are found by name, so unlike the inserts this read does not depend
					// on column order.
					promotion.primid =c.getInt(c.getColumnIndex("primid"));
					promotion.name =c.getString(c.getColumnIndex("name"));
					promotion.createtime =c.getString(c.getColumnIndex("createtime"));
					promotion.phase =c.getInt(c.getColumnIndex("phase"));
					promotion.registerbegintime =c.getString(c.getColumnIndex("registerbegintime"));
					promotion.registerendtime =c.getString(c.getColumnIndex("registerendtime"));

					promotion.maxfemale =c.getInt(c.getColumnIndex("maxfemale"));
					promotion.maxmale =c.getInt(c.getColumnIndex("maxmale"));
					promotion.openbegintime =c.getString(c.getColumnIndex("openbegintime"));
					promotion.openendtime =c.getString(c.getColumnIndex("openendtime"));

					promotion.registerfemalenums =c.getInt(c.getColumnIndex("registerfemalenums"));
					promotion.registermalenums =c.getInt(c.getColumnIndex("registermalenums"));
					promotion.femalenums =c.getInt(c.getColumnIndex("femalenums"));
					promotion.malenums =c.getInt(c.getColumnIndex("malenums"));
					promotion.description =c.getString(c.getColumnIndex("description"));					
					promotion.requirement =c.getString(c.getColumnIndex("requirement"));

					promotion.descriptiontip =c.getString(c.getColumnIndex("descriptiontip"));
					promotion.tip =c.getString(c.getColumnIndex("tip"));
					promotion.photo =c.getInt(c.getColumnIndex("photo"));
					promotion.toptime =c.getString(c.getColumnIndex("toptime"));
					
					promotion.islocation =c.getInt(c.getColumnIndex("islocation"));
					promotion.latitude =c.getDouble(c.getColumnIndex("latitude"));
					promotion.longitude =c.getDouble(c.getColumnIndex("longitude"));
					promotion.radius =c.getInt(c.getColumnIndex("radius"));

					promotion.updatetime =c.getString(c.getColumnIndex("updatetime"));
					promotion.status =c.getInt(c.getColumnIndex("status"));
					
				}
			}
			// Reached on both the found and not-found paths, so the cursor is released either way.
			if (c != null) {
				c.close();
			}
		}
		return promotion;
	}


}
