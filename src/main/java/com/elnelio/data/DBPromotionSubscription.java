/*
 * Stores and reads rows of bigx_promotion_subscription through one SQLiteDatabase handle supplied
 * by the caller. Each read and write method is synchronized on the instance and begins by calling
 * isDBOK, so a null, closed or read-only handle turns writes into silent no-ops and reads into an
 * empty object or list instead of an error. Inserts bind all eleven columns positionally inside a
 * transaction, the update rewrites a fixed subset of columns by primid, and the three readers copy
 * cursor columns by name into PromotionSubscription objects.
 */
package com.elnelio.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DBPromotionSubscription {
	
	/**
	 * Handle owned by the caller; nothing in this class opens or closes it, so its state at call
	 * time decides whether isDBOK passes.
	 */
	private SQLiteDatabase db;

	/**
	 * 构造函数
	 * @param theSQLLiteDatabase
	 */
	public DBPromotionSubscription(SQLiteDatabase theSQLLiteDatabase) {
        db = null;
        db = theSQLLiteDatabase;
	}
	
	/**
	 * 数据库是否可用
	 * @return boolean
	 */
	public synchronized boolean isDBOK () {
		// Read-only counts as unusable, and the readers use this check too, so a read-only
		// database also makes the getters return empty results. The diagnostic print runs only
		// when a handle exists, since a null handle has no state to report.
		boolean did = false;
	       if (db == null || !db.isOpen() || db.isReadOnly()) {
	           did = false;
	           if (db != null) {
	               System.out.println("DBPromotionSubscription lock:" + db + " isOpen:" + db.isOpen()+ " isReadOnly:" + db.isReadOnly());
	           }
	       } else {
	    	   did = true;
	       }	       
     	   return did;
    }
	
	/**
	 * 新建关注信息
	 * @param UserBasicSet
	 */
	public synchronized void newPromotionSubscription(PromotionSubscription UserBasicSet) {
    	if (isDBOK()) {
    		// A primid of zero or below drops the row silently, so a caller cannot tell a skipped
    		// insert from a stored one.
    		if (UserBasicSet.primid > 0) {
    			// endTransaction in the finally block commits only when setTransactionSuccessful
    			// was reached; if execSQL throws, the work is rolled back and the exception still
    			// reaches the caller.
    			db.beginTransaction();
    			try {
    			// VALUES has no column list, so the eleven array entries must follow the table's
    			// column order exactly; a column added to the table or a reordered entry here
    			// breaks the insert.
    			db.execSQL("INSERT INTO bigx_promotion_subscription VALUES(?,?,?,?,?,?,?,?,?,?,?)",
    	                new Object[] {
    	                        UserBasicSet.primid,
    	                        UserBasicSet.userprimid,
    	                        UserBasicSet.promotionprimid,
    	                        UserBasicSet.createtime,
    	                        UserBasicSet.promotioncreatetime,
    	                        UserBasicSet.isfollow,
    	                        UserBasicSet.isuser,
    	                        UserBasicSet.newnums,
    	                        UserBasicSet.newverifynums,
    	                        UserBasicSet.updatetime,
    	                        UserBasicSet.status});
    			db.setTransactionSuccessful();
    			} finally {
    	        db.endTransaction();
    			}
    		}    		
    	}      
    }
	
	/**
	 * 新建关注信息
	 * @param UserBasicSets
	 */
	public synchronized void newPromotionSubscriptions(List<PromotionSubscription> UserBasicSets) {
    	if (isDBOK()) {
    		// The list must be non-null, and an empty list skips the transaction entirely. Unlike
    		// the single insert, elements are not filtered by primid.
    		if (!UserBasicSets.isEmpty()) {
    			// One transaction around the whole batch makes it all-or-nothing: if the third of
    			// five inserts throws, the first two are rolled back as well.
    			db.beginTransaction();
    			try {
    			for (PromotionSubscription UserBasicSet : UserBasicSets) {
    				db.execSQL("INSERT INTO bigx_promotion_subscription VALUES(?,?,?,?,?,?,?,?,?,?,?)",
        	                new Object[] {
        	                        UserBasicSet.primid,
        	                        UserBasicSet.userprimid,
        	                        UserBasicSet.promotionprimid,
        	                        UserBasicSet.createtime,
        	                        UserBasicSet.promotioncreatetime,
        	                        UserBasicSet.isfollow,
        	                        UserBasicSet.isuser,
        	                        UserBasicSet.newnums,
        	                        UserBasicSet.newverifynums,
        	                        UserBasicSet.updatetime,
        	                        UserBasicSet.status});
				}
    			db.setTransactionSuccessful();
    			} finally {
    	        db.endTransaction();
    			}
    		}
    	}      
    }
	
	/**
	 * 修改关注信息
	 * @param UserBasicSet
	 */
	public synchronized void updateInfo(PromotionSubscription UserBasicSet) {
		if (isDBOK()) {
			if (UserBasicSet.primid > 0) {
				// Only these six columns are rewritten; userprimid, promotionprimid, createtime
				// and status keep their stored values. If no row has this primid, nothing changes
				// and nothing is reported.
				ContentValues cv = new ContentValues();
				cv.put("promotioncreatetime", UserBasicSet.promotioncreatetime);
				cv.put("isfollow", UserBasicSet.isfollow);
				cv.put("isuser", UserBasicSet.isuser);
				cv.put("newnums", UserBasicSet.newnums);
				cv.put("newverifynums", UserBasicSet.newverifynums);
				cv.put("updatetime", UserBasicSet.updatetime);
				db.update("bigx_promotion_subscription", cv, "primid=?", new String[]{String.valueOf(UserBasicSet.primid)});
			}
		}
	}
	
	/**
	 * 删除关注信息
	 * @param primid
	 */
	public synchronized void deleteByPrimid(int primid) {
		if (isDBOK()) {
			// Zero or negative ids are ignored; deleting an id that matches no row is not an
			// error.
			if (primid > 0) {
				db.execSQL("DELETE FROM bigx_promotion_subscription WHERE primid=?",
						new Object[]{primid});
			}
		}
	}
	
	/**
	 * 获取关注信息
	 * @param primid
	 */
	public synchronized PromotionSubscription getInfoByPrimid(int primid) {
		// Created up front so a non-null object comes back; when the handle is unusable, primid is
		// not positive or no row matches, its fields stay as the no-arg constructor left them, so
		// callers must inspect a field such as primid to detect a miss.
		PromotionSubscription UserBasicSet = new PromotionSubscription();
		if (isDBOK()) {
			if (primid > 0) {
				Cursor cursor = db.rawQuery("SELECT * FROM bigx_promotion_subscription WHERE primid=?",
		                new String[]{String.valueOf(primid)});
				if (cursor != null && cursor.getCount() > 0) {
		         	// Only the first row is copied; any further rows with the same primid are
		         	// ignored.
		         	cursor.moveToFirst();
		         	UserBasicSet.primid = cursor.getInt(cursor.getColumnIndex("primid"));
		         	
		         	UserBasicSet.userprimid = cursor.getInt(cursor.getColumnIndex("userprimid"));
		         	
		         	UserBasicSet.promotionprimid = cursor.getInt(cursor.getColumnIndex("promotionprimid"));
		         	
		         	UserBasicSet.createtime = cursor.getString(cursor.getColumnIndex("createtime"));
		         	
		         	UserBasicSet.promotioncreatetime = cursor.getString(cursor.getColumnIndex("promotioncreatetime"));
		         	
		         	UserBasicSet.isfollow = cursor.getInt(cursor.getColumnIndex("isfollow"));
		         	
		         	UserBasicSet.isuser = cursor.getInt(cursor.getColumnIndex("isuser"));
		         	
		         	UserBasicSet.newnums = cursor.getInt(cursor.getColumnIndex("newnums"));
		         	
		         	UserBasicSet.newverifynums = cursor.getInt(cursor.getColumnIndex("newverifynums"));
		         	
		         	UserBasicSet.updatetime = cursor.getString(cursor.getColumnIndex("updatetime"));
		         	
		         	UserBasicSet.status = cursor.getInt(cursor.getColumnIndex("status"));
		        }
				// Closed whether or not a row was found, so the cursor is released before
				// returning.
				if (cursor != null) {
		            cursor.close();
		        }
			}
		}
        return UserBasicSet;
	}
	
	/**
	 * 获取关注信息
	 * @param userprimid
	 * @param promotionprimid
	 */
	public synchronized PromotionSubscription getInfo(int userprimid, int promotionprimid) {
		// Same empty-object contract as getInfoByPrimid, keyed by the user and promotion pair; if
		// several rows share the pair, only the first returned is copied.
		PromotionSubscription UserBasicSet = new PromotionSubscription();
		if (isDBOK()) {
			if (userprimid > 0 && promotionprimid > 0) {
				Cursor cursor = db.rawQuery("SELECT * FROM bigx_promotion_subscription WHERE userprimid=? AND promotionprimid=?",
		                new String[]{String.valueOf(userprimid), String.valueOf(promotionprimid)});
				if (cursor != null && cursor.getCount() > 0) {
		         	cursor.moveToFirst();
		         	UserBasicSet.primid = cursor.getInt(cursor.getColumnIndex("primid"));
		         	
		         	UserBasicSet.userprimid = cursor.getInt(cursor.getColumnIndex("userprimid"));
		         	
		         	UserBasicSet.promotionprimid = cursor.getInt(cursor.getColumnIndex("promotionprimid"));
		         	
		         	UserBasicSet.createtime = cursor.getString(cursor.getColumnIndex("createtime"));
		         	
		         	UserBasicSet.promotioncreatetime = cursor.getString(cursor.getColumnIndex("promotioncreatetime"));
		         	
		         	UserBasicSet.isfollow = cursor.getInt(cursor.getColumnIndex("isfollow"));
		         	
		         	UserBasicSet.isuser = cursor.getInt(cursor.getColumnIndex("isuser"));
		         	
		         	UserBasicSet.newnums = cursor.getInt(cursor.getColumnIndex("newnums"));
		         	
		         	UserBasicSet.newverifynums = cursor.getInt(cursor.getColumnIndex("newverifynums"));
		         	
		         	UserBasicSet.updatetime = cursor.getString(cursor.getColumnIndex("updatetime"));
		         	
		         	UserBasicSet.status = cursor.getInt(cursor.getColumnIndex("status"));
		        }
				if (cursor != null) {
		            cursor.close();
		        }
			}
		}
        return UserBasicSet;
	}
	
	/**
	 * 获取关注列表
	 * @param userprimid
	 * @param begin
	 * @param offset
	 */
	public synchronized List<PromotionSubscription> getList(int userprimid, int begin, int offset) {
    	List<PromotionSubscription> UserBasicSets = new ArrayList<PromotionSubscription>();
    	if (isDBOK()) {
	    	// begin is the count of rows to skip and offset the maximum rows to return, in
	    	// SQLite's LIMIT skip,count form; for example begin 20 and offset 10 yields the 21st
	    	// to 30th rows in descending promotioncreatetime order.
	    	if (userprimid > 0 && begin >= 0 && offset > 0) {
		    	Cursor cursor = db.rawQuery("SELECT * FROM bigx_promotion_subscription WHERE userprimid=? ORDER BY promotioncreatetime DESC LIMIT ?,?",
		                new String[]{String.valueOf(userprimid), String.valueOf(begin), String.valueOf(offset)});
		    	if (cursor != null && cursor.getCount() > 0) {
		    		// A new cursor sits before its first row, so moveToNext visits every row
		    		// starting with the first; each pass builds a new object so list entries share
		    		// no state.
		    		while (cursor.moveToNext()) {
		    			PromotionSubscription UserBasicSet = new PromotionSubscription();
		    			UserBasicSet.primid = cursor.getInt(cursor.getColumnIndex("primid"));
			         	
			         	UserBasicSet.userprimid = cursor.getInt(cursor.getColumnIndex("userprimid"));
			         	
			         	UserBasicSet.promotionprimid = cursor.getInt(cursor.getColumnIndex("promotionprimid"));
			         	
			         	UserBasicSet.createtime = cursor.getString(cursor.getColumnIndex("createtime"));
			         	
			         	UserBasicSet.promotioncreatetime = cursor.getString(cursor.getColumnIndex("promotioncreatetime"));
			         	
			         	UserBasicSet.isfollow = cursor.getInt(cursor.getColumnIndex("isfollow"));
			         	
			         	UserBasicSet.isuser = cursor.getInt(cursor.getColumnIndex("isuser"));
			         	
			         	UserBasicSet.newnums = cursor.getInt(cursor.getColumnIndex("newnums"));
			         	
			         	UserBasicSet.newverifynums = cursor.getInt(cursor.getColumnIndex("newverifynums"));
			         	
			         	UserBasicSet.updatetime = cursor.getString(cursor.getColumnIndex("updatetime"));
			         	
			         	UserBasicSet.status = cursor.getInt(cursor.getColumnIndex("status"));
			         	UserBasicSets.add(UserBasicSet);
		         	}
		    	}
		    	if (cursor != null) {
		            cursor.close();
		        }
	    	}
    	}	            
        // An empty list, never null, comes back for an unusable handle, rejected arguments or no
        // matching rows.
        return UserBasicSets;
    }
}
