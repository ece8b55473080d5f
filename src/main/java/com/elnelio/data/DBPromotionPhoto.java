/*
 * Keeps promotion photo records in bigx_promotion_photo: positional inserts inside transactions,
 * deletion and existence checks by primid, and a lookup that copies one row into a new
 * PromotionPhoto. Every method first requires isDBOK to pass plus either a positive key or, for
 * the list insert, a non-empty list; otherwise it returns without touching the table. Methods are
 * synchronized on the instance.
 */
package com.elnelio.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

public class DBPromotionPhoto {

	private SQLiteDatabase db=null;

	/**
	 * Constructor
	 * @param theSQLLiteDatabase
	 */
	public DBPromotionPhoto(SQLiteDatabase theSQLLiteDatabase ) {
		this.db=theSQLLiteDatabase;
	}	

	/**
	 * Returns false with a line on standard output when the connection is null, closed or
	 * read-only.
	 */
	public  synchronized boolean isDBOK() {
		boolean ret=false;
		if( (db != null)&&(db.isOpen())&&(!db.isReadOnly())) {
			ret=true;
		}
		else if (db == null) {
			System.out.println("DBPromotionPhoto lock:"+this.db);
		}
		else {
			System.out.println("DBPromotionPhoto lock:"+this.db+" isOpen:"+db.isOpen()+" isReadOnly:"+db.isReadOnly());
		}
		return ret;
	}
	/**
	 * insert promotion photo Information
	 * this is for table key field not null
	 */	
	public  synchronized void newPromotionPhoto(PromotionPhoto promotionPhoto) {
		if ((isDBOK())&&(promotionPhoto.primid>0)) {
			db.beginTransaction();
			try {
			// Eleven values in the table's column order, from primid to status; with no column
			// list, reordering the table's columns would misplace them.
			db.execSQL(
					"INSERT INTO bigx_promotion_photo VALUES(?,?,?,?,?,?,?,?,?,?,?)",
					new Object[] {
							promotionPhoto.primid,promotionPhoto.userprimid,promotionPhoto.createtime,promotionPhoto.filename,promotionPhoto.path,promotionPhoto.encodepath,
							promotionPhoto.thumbpath,promotionPhoto.ext,promotionPhoto.size,promotionPhoto.storein,promotionPhoto.status
							} );			
			// Commits the insert; if execSQL throws, endTransaction in the finally block rolls
			// back and the exception propagates.
			db.setTransactionSuccessful();
			} finally {
			db.endTransaction();
			}
		}
	}

	/**
	 * All photos go in one transaction, so either every row is inserted or none; individual primid
	 * values are not checked here.
	 */
	public  synchronized void newPromotionPhotos(List<PromotionPhoto> promotionPhotos) {
		if ((isDBOK())&&(!promotionPhotos.isEmpty())) {
			db.beginTransaction();
			try {
			for (PromotionPhoto promotionPhoto:promotionPhotos) {
				db.execSQL(
						"INSERT INTO bigx_promotion_photo VALUES(?,?,?,?,?,?,?,?,?,?,?)",
						new Object[] {
								promotionPhoto.primid,promotionPhoto.userprimid,promotionPhoto.createtime,promotionPhoto.filename,promotionPhoto.path,promotionPhoto.encodepath,
								promotionPhoto.thumbpath,promotionPhoto.ext,promotionPhoto.size,promotionPhoto.storein,promotionPhoto.status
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
		if ((isDBOK())&&(primid >0)){
			db.execSQL("DELETE FROM bigx_promotion_photo WHERE primid=?", new Object[] {primid});

		}
	}	

	/**
	 * check the table information is exist
	 * @param primid
	 * @return
	 */
	public  synchronized boolean isExist(int primid){
		boolean isExist=false;
		if ((isDBOK())&&(primid>0)) {
			// Only existence matters, so just the key column is fetched and the row count decides.
			Cursor c = db.rawQuery("SELECT primid FROM bigx_promotion_photo WHERE primid=?", new String[]{String.valueOf(primid)});
			if (c!=null) {
				if (c.getCount() >0) {
					isExist=true;
				}
				c.close();
			}

		}
		return isExist;
	}

	/**
	 * Never returns null: the PromotionPhoto is created first and stays unfilled when the database
	 * is unusable, primid is not positive or no row matches. Fields are read by column name from
	 * the first matching row only.
	 */
	public synchronized PromotionPhoto getInfoByPrimid(int primid){
		PromotionPhoto promotionPhoto = new PromotionPhoto();
		if ((isDBOK())&&(primid>0)) {
			Cursor c = db.rawQuery("SELECT * FROM bigx_promotion_photo WHERE primid=?", new String[]{String.valueOf(primid)});
			if (c!=null) {
				if (c.getCount() >0) {
					// Moves the cursor from before-first onto the first row.
					c.moveToNext();
					promotionPhoto.primid =c.getInt(c.getColumnIndex("primid"));
					promotionPhoto.userprimid =c.getInt(c.getColumnIndex("userprimid"));
					
					promotionPhoto.createtime =c.getString(c.getColumnIndex("createtime"));
					promotionPhoto.filename =c.getString(c.getColumnIndex("filename"));
					promotionPhoto.path =c.getString(c.getColumnIndex("path"));
					promotionPhoto.encodepath =c.getString(c.getColumnIndex("encodepath"));
					
					promotionPhoto.thumbpath =c.getString(c.getColumnIndex("thumbpath"));
					promotionPhoto.ext =c.getString(c.getColumnIndex("ext"));
					promotionPhoto.size =c.getInt(c.getColumnIndex("size"));
					promotionPhoto.storein =c.getInt(c.getColumnIndex("storein"));
					promotionPhoto.status =c.getInt(c.getColumnIndex("status"));
				}
			}
			if (c != null) {
				c.close();
			}
		}
		return promotionPhoto;
	}
}
