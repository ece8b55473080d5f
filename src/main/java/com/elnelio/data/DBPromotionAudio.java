/*
 * Stores promotion audio records in bigx_promotion_audio and checks whether a key is present. Each
 * call is guarded by isDBOK, and single-record calls ignore a non-positive primid.
 */
package com.elnelio.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

public class DBPromotionAudio {
	private SQLiteDatabase db=null;

	/**
	 * Constructor
	 * @param theSQLLiteDatabase
	 */
	public DBPromotionAudio(SQLiteDatabase theSQLLiteDatabase ) {
		this.db=theSQLLiteDatabase;
	}	

	/**
	 * True only for a non-null, open, writable connection; otherwise it logs the state to standard
	 * output and returns false.
	 */
	public  synchronized boolean isDBOK() {
		boolean ret=false;
		if( (db != null)&&(db.isOpen())&&(!db.isReadOnly())) {
			ret=true;
		}
		else if (db == null) {
			System.out.println("DBPromotionAudio lock:"+this.db);
		}
		else {
			System.out.println("DBPromotionAudio lock:"+this.db+" isOpen:"+db.isOpen()+" isReadOnly:"+db.isReadOnly());
		}
		return ret;
	}

	/**
	 * insert promotion audio Information
	 * this is for table key field not null
	 */	
	public  synchronized void newPromotionAudio(PromotionAudio promotionAudio) {
		if ((isDBOK())&&(promotionAudio.primid>0)) {
			db.beginTransaction();
			try {
			// Ten values are bound by position with no column list, so their order must match the
			// table's columns.
			db.execSQL(
					"INSERT INTO bigx_promotion_audio VALUES(?,?,?,?,?,?,?,?,?,?)",
					new Object[] {
							promotionAudio.primid,promotionAudio.userprimid,promotionAudio.createtime,promotionAudio.filename,promotionAudio.path,promotionAudio.ext,
							promotionAudio.size,promotionAudio.storein,promotionAudio.playtime,promotionAudio.status
							} );			
			db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
	}
	/**
	 * One transaction covers the whole list: any failing insert rolls back every row, and elements
	 * are not checked for a positive primid.
	 */
	public  synchronized void newPromotionAudios(List<PromotionAudio> promotionAudios) {
		if ((isDBOK())&&(!promotionAudios.isEmpty())) {
			db.beginTransaction();
			try {
			for (PromotionAudio promotionAudio:promotionAudios) {
				db.execSQL(
						"INSERT INTO bigx_promotion_audio VALUES(?,?,?,?,?,?,?,?,?,?)",
						new Object[] {
								promotionAudio.primid,promotionAudio.userprimid,promotionAudio.createtime,promotionAudio.filename,promotionAudio.path,promotionAudio.ext,
								promotionAudio.size,promotionAudio.storein,promotionAudio.playtime,promotionAudio.status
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
			db.execSQL("DELETE FROM bigx_promotion_audio WHERE primid=?", new Object[] {primid});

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
			// Only the row count matters, so just the key column is selected; false is also
			// returned when the database is unusable or primid is not positive.
			Cursor c = db.rawQuery("SELECT primid FROM bigx_promotion_audio WHERE primid=?", new String[]{String.valueOf(primid)});
			if (c!=null) {
				if (c.getCount() >0) {
					isExist=true;
				}
				c.close();
			}

		}
		return isExist;
	}
}
