/*
 * Reads and writes the bigx_verify_view table of an Android SQLiteDatabase, mapping each row to a
 * VerifyView. Every public method is synchronized on the instance and first calls isDBOK. When
 * that check fails, a write does nothing and a read returns an unfilled VerifyView. Inserts run
 * inside a transaction that endTransaction commits only if setTransactionSuccessful was reached.
 * The caller supplies the database handle, and nothing here opens or closes it.
 */
package com.elnelio.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

public class DBVerifyView {
	/**
	 * Shared by every method and never reassigned after construction.
	 */
	private SQLiteDatabase db = null;
	
	public DBVerifyView(SQLiteDatabase theSQLLiteDatabase) {
		db = theSQLLiteDatabase;
	}
	
	synchronized public boolean isDBOK(){
		// A read-only handle is rejected too, so even getInfoArrByPrimid returns an unfilled
		// object on a read-only database.
		if (db == null || !db.isOpen() || db.isReadOnly()) {
			if (db == null)
				System.out.println("DBCity lock:"+db);
			else
				System.out.println("DBCity lock:"+db+" isOpen:"+db.isOpen()+" isReadOnly:"+db.isReadOnly());
			return false;
		}
		return true;
	}
	
	synchronized public void newVerifyView(VerifyView verifyView) {
		// A primid of zero or below is skipped without any error being reported.
		if (!isDBOK() || verifyView.primid <= 0)
			return;
		
		db.beginTransaction();
		try {
		// The seven values are positional with no column list, so their order must match the
		// table's column order.
		db.execSQL("INSERT INTO bigx_verify_view VALUES(?,?,?,?,?,?,?)", new Object[] {
				verifyView.primid, verifyView.userprimid, verifyView.viewuserprimid, 
				verifyView.createtime, verifyView.viewnums, verifyView.status, verifyView.updatetime
						});
		db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * There is no primid check here, unlike the single-row insert. All rows share one transaction,
	 * so if any insert throws, setTransactionSuccessful is skipped and every row from this call is
	 * rolled back. A null list throws at the loop after the transaction has begun; finally still
	 * ends it.
	 */
	synchronized public void newVerifyViews(List<VerifyView> verifyViews) {
		if(!isDBOK())
			return;
		
		db.beginTransaction();
		try {
			for (VerifyView verifyView : verifyViews) {
				db.execSQL("INSERT INTO bigx_verify_view VALUES(?,?,?,?,?,?,?)", new Object[] {
						verifyView.primid, verifyView.userprimid, verifyView.viewuserprimid, 
						verifyView.createtime, verifyView.viewnums, verifyView.status, verifyView.updatetime
								});
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
	
	synchronized public VerifyView getInfoArrByPrimid(int primid) {
		VerifyView verifyView = new VerifyView();
		if (!isDBOK() || primid <= 0)
			return verifyView;
		
		Cursor cursor = db.rawQuery("SELECT * FROM bigx_verify_view WHERE primid=?", 
				new String[]{ String.valueOf(primid) });
		// Only the first matching row is copied. With no match, the fields keep their constructor
		// values, so the caller must tell the two cases apart from primid.
		if(cursor != null && cursor.getCount() > 0){
			cursor.moveToFirst();
			verifyView.primid = cursor.getInt(cursor.getColumnIndex("primid"));
			verifyView.userprimid = cursor.getInt(cursor.getColumnIndex("userprimid"));
			verifyView.viewuserprimid = cursor.getInt(cursor.getColumnIndex("viewuserprimid"));
			verifyView.createtime = cursor.getString(cursor.getColumnIndex("createtime"));
			verifyView.viewnums = cursor.getInt(cursor.getColumnIndex("viewnums"));
			verifyView.status = cursor.getInt(cursor.getColumnIndex("status"));
			verifyView.updatetime = cursor.getString(cursor.getColumnIndex("updatetime"));
		}
		if (cursor != null)
			cursor.close();

		return verifyView;
	}
	
	synchronized public void deleteByPrimid(int primid) {
		// Runs without a transaction and removes every row with this primid.
		if (!isDBOK() || primid <= 0)
			return;

		db.execSQL("DELETE FROM bigx_verify_view WHERE primid=?", new Object[]{primid});
	}

}
