/*
 * Stores and reads rows of bigx_promotion_user through one SQLiteDatabase handle passed in by the
 * caller. Each read and write method is synchronized on the instance and begins with isDBOK,
 * quietly doing nothing, or returning an empty object or list, when the handle is null, closed or
 * read-only. Writes insert all sixteen columns positionally in a transaction, update a fixed
 * subset by primid, or delete by primid or by user and promotion pair. The list query joins
 * bigx_user_info so results can be filtered by that table's gender and ordered by the top column.
 */
package com.elnelio.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DBPromotionUser {
	
	/**
	 * Caller-owned handle; this class never opens or closes it.
	 */
	private SQLiteDatabase db;

	public DBPromotionUser(SQLiteDatabase theSQLLiteDatabase) {
        db = null;
        db = theSQLLiteDatabase;
	}
	
	public synchronized boolean isDBOK () {
		// A read-only handle is treated like a missing one, so reads fail softly as well as
		// writes; the print only runs when there is a handle whose state can be shown.
		boolean did = false;
	       if (db == null || !db.isOpen() || db.isReadOnly()) {
	           did = false;
	           if (db != null) {
	               System.out.println("DBPromotionUser lock:" + db + " isOpen:" + db.isOpen()+ " isReadOnly:" + db.isReadOnly());
	           }
	       } else {
	    	   did = true;
	       }	       
     	   return did;
    }
	
	/**
	 * 新建PromotionUser
	 * @param UserBasicSet
	 */
	public synchronized void newPromotionUser(PromotionUser UserBasicSet) {
    	if (isDBOK()) {
    		// Rows whose primid is zero or below are skipped without any signal to the caller.
    		if (UserBasicSet.primid > 0) {
        		// The finally block commits only if setTransactionSuccessful ran; an exception
        		// from execSQL rolls back and propagates.
        		db.beginTransaction();
        		try {
        		// No column list, so these sixteen values must stay in the table's own column
        		// order.
        		db.execSQL("INSERT INTO bigx_promotion_user VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
        	              new Object[]{
        	              		UserBasicSet.primid,
        						UserBasicSet.promotionprimid,
        						UserBasicSet.userprimid,
        						UserBasicSet.createtime,
        						UserBasicSet.verifydescription,
        						UserBasicSet.verify,
        						UserBasicSet.verifycontent,
        						UserBasicSet.verifytime,
        						UserBasicSet.description,
        						UserBasicSet.top,
        						UserBasicSet.visitnums,
        						UserBasicSet.yesnums,
        						UserBasicSet.nonums,
        						UserBasicSet.forwardnums,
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
	 * 新建PromotionUser
	 * @param UserBasicSets
	 */
	public synchronized void newPromotionUsers(List<PromotionUser> UserBasicSets) {
    	if (isDBOK()) {
    		// Requires a non-null list; an empty one opens no transaction, and elements are
    		// inserted without a primid check.
    		if (!UserBasicSets.isEmpty()) {
        		// The batch is all-or-nothing: one failing insert rolls back every earlier insert
        		// in the same call.
        		db.beginTransaction();
        		try {
        		for (PromotionUser objc : UserBasicSets) {
        			db.execSQL("INSERT INTO bigx_promotion_user VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
            	              new Object[]{
            	              		objc.primid,
            						objc.promotionprimid,
            						objc.userprimid,
            						objc.createtime,
            						objc.verifydescription,
            						objc.verify,
            						objc.verifycontent,
            						objc.verifytime,
            						objc.description,
            						objc.top,
            						objc.visitnums,
            						objc.yesnums,
            						objc.nonums,
            						objc.forwardnums,
            						objc.updatetime,
            						objc.status});
				}        
        		db.setTransactionSuccessful();
        		} finally {
        		db.endTransaction();
        		}
    		}
    	}      
    }
	
	/**
	 * 删除PromotionUser
	 * @param primid
	 */
	public synchronized void deleteByPrimid(int primid) {
		if (isDBOK()) {
			// Non-positive ids are ignored; an id with no row deletes nothing without error.
			if (primid > 0) {
				db.execSQL("DELETE FROM bigx_promotion_user WHERE primid=?",
						new Object[]{primid});
			}			
		}
	}
	
	/**
	 * 删除PromotionUser
	 * @param userprimid
	 * @param promotionprimid
	 */
	public synchronized void deleteByInfo(int userprimid, int promotionprimid) {
		if (isDBOK()) {
			// Both ids must be positive; every row matching the pair is removed, not just the
			// first.
			if (userprimid > 0 && promotionprimid > 0) {
				db.execSQL("DELETE FROM bigx_promotion_user WHERE userprimid=? AND promotionprimid=?",
						new Object[]{userprimid, promotionprimid});
			}			
		}
	}
	
	/**
	 * 修改PromotionUser
	 * @param UserBasicSet
	 */
	public synchronized void updateInfo(PromotionUser UserBasicSet) {
		if (isDBOK()) {
			if (UserBasicSet.primid > 0) {
				// promotionprimid, userprimid and createtime are not written and keep their stored
				// values; unlike the subscription update, status is rewritten here. A primid with
				// no row changes nothing.
				ContentValues cv = new ContentValues();
				cv.put("verifydescription", UserBasicSet.verifydescription);
				cv.put("verify", UserBasicSet.verify);
				cv.put("verifycontent", UserBasicSet.verifycontent);
				cv.put("verifytime", UserBasicSet.verifytime);
				cv.put("description", UserBasicSet.description);
				cv.put("top", UserBasicSet.top);
				cv.put("visitnums", UserBasicSet.visitnums);
				cv.put("yesnums", UserBasicSet.yesnums);
				cv.put("nonums", UserBasicSet.nonums);
				cv.put("forwardnums", UserBasicSet.forwardnums);
				cv.put("updatetime", UserBasicSet.updatetime);
				cv.put("status", UserBasicSet.status);
				db.update("bigx_promotion_user", cv, "primid=?", new String[]{String.valueOf(UserBasicSet.primid)});
			}
		}
	}
	
	/**
	 * 获取PromotionUser
	 * @param userprimid
	 * @param promotionprimid
	 */
	public synchronized PromotionUser getInfo(int userprimid, int promotionprimid) {
		// Returns a fresh object even on failure; when the handle is unusable, an id is not
		// positive or no row matches, its fields keep their constructor defaults, so callers check
		// a field such as primid.
		PromotionUser UserBasicSet = new PromotionUser();
		if (isDBOK()) {
			if (userprimid > 0 && promotionprimid > 0) {
				Cursor cursor = db.rawQuery("SELECT * FROM bigx_promotion_user WHERE userprimid=? AND promotionprimid=?",
		                new String[]{String.valueOf(userprimid), String.valueOf(promotionprimid)});
				if (cursor != null && cursor.getCount() > 0) {
		         	// Only the first matching row is copied into the result.
		         	cursor.moveToFirst();
		         	UserBasicSet.primid = cursor.getInt(cursor.getColumnIndex("primid"));
		         	
		         	UserBasicSet.promotionprimid = cursor.getInt(cursor.getColumnIndex("promotionprimid"));
		         	
		         	UserBasicSet.userprimid = cursor.getInt(cursor.getColumnIndex("userprimid"));
		         	
		         	UserBasicSet.createtime = cursor.getString(cursor.getColumnIndex("createtime"));
		         	
		         	UserBasicSet.verifydescription = cursor.getString(cursor.getColumnIndex("verifydescription"));
		         	
		         	UserBasicSet.verify = cursor.getInt(cursor.getColumnIndex("verify"));
		         	
		         	UserBasicSet.verifycontent = cursor.getString(cursor.getColumnIndex("verifycontent"));
		         	
		         	UserBasicSet.verifytime = cursor.getString(cursor.getColumnIndex("verifytime"));
		         	
		         	UserBasicSet.description = cursor.getString(cursor.getColumnIndex("description"));
		         	
		         	UserBasicSet.top = cursor.getInt(cursor.getColumnIndex("top"));
		         	
		         	UserBasicSet.visitnums = cursor.getInt(cursor.getColumnIndex("visitnums"));
		         	
		         	UserBasicSet.yesnums = cursor.getInt(cursor.getColumnIndex("yesnums"));
		         	
		         	UserBasicSet.nonums = cursor.getInt(cursor.getColumnIndex("nonums"));
		         	
		         	UserBasicSet.forwardnums = cursor.getInt(cursor.getColumnIndex("forwardnums"));
		         	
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
	 * 获取PromotionUser
	 * @param primid
	 */
	public synchronized PromotionUser getInfoByPrimid(int primid) {
		// Same empty-object contract as getInfo, keyed by primid alone.
		PromotionUser UserBasicSet = new PromotionUser();
		if (isDBOK()) {
			if (primid > 0) {
				Cursor cursor = db.rawQuery("SELECT * FROM bigx_promotion_user WHERE primid=?",
		                new String[]{String.valueOf(primid)});
				if (cursor != null && cursor.getCount() > 0) {
		         	cursor.moveToFirst();
		         	UserBasicSet.primid = cursor.getInt(cursor.getColumnIndex("primid"));
		         	
		         	UserBasicSet.promotionprimid = cursor.getInt(cursor.getColumnIndex("promotionprimid"));
		         	
		         	UserBasicSet.userprimid = cursor.getInt(cursor.getColumnIndex("userprimid"));
		         	
		         	UserBasicSet.createtime = cursor.getString(cursor.getColumnIndex("createtime"));
		         	
		         	UserBasicSet.verifydescription = cursor.getString(cursor.getColumnIndex("verifydescription"));
		         	
		         	UserBasicSet.verify = cursor.getInt(cursor.getColumnIndex("verify"));
		         	
		         	UserBasicSet.verifycontent = cursor.getString(cursor.getColumnIndex("verifycontent"));
		         	
		         	UserBasicSet.verifytime = cursor.getString(cursor.getColumnIndex("verifytime"));
		         	
		         	UserBasicSet.description = cursor.getString(cursor.getColumnIndex("description"));
		         	
		         	UserBasicSet.top = cursor.getInt(cursor.getColumnIndex("top"));
		         	
		         	UserBasicSet.visitnums = cursor.getInt(cursor.getColumnIndex("visitnums"));
		         	
		         	UserBasicSet.yesnums = cursor.getInt(cursor.getColumnIndex("yesnums"));
		         	
		         	UserBasicSet.nonums = cursor.getInt(cursor.getColumnIndex("nonums"));
		         	
		         	UserBasicSet.forwardnums = cursor.getInt(cursor.getColumnIndex("forwardnums"));
		         	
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
	 * 获取PromotionUser List
	 * @param promotionprimid
	 * @param gender
	 * @param begin
	 * @param offset
	 * @param orderbytypeid
	 */
	public synchronized List<PromotionUser> getLsitByPromotionPrimid(int promotionprimid, int gender, int begin, int offset, int orderbytypeid) {
    	List<PromotionUser> UserBasicSets = new ArrayList<PromotionUser>();   	    	
    	// All guards share one condition, so an unusable handle, non-positive promotion id,
    	// negative begin or non-positive offset each give an empty list.
    	if (isDBOK() && promotionprimid > 0 && begin >= 0 && offset > 0) {
    		String sorder = "";
    		// Only orderbytypeid 1 adds ORDER BY top, highest first; any other value adds no ORDER
    		// BY, and SQLite then promises no particular row order between pages.
    		if (orderbytypeid == 1) {
    			sorder = " ORDER BY bigx_promotion_user.top DESC";
    		}
    		
    		String sgender = "";
    		// Gender is placed into the SQL text rather than bound, but only the literals 1 or 2
    		// can reach it; any other value, such as 0, adds no gender filter.
    		if (gender == 1 || gender == 2) {
    			sgender = " AND bigx_user_info.gender=" + String.valueOf(gender);
    		}
    		
	    	// The inner join keeps only users with a bigx_user_info row of the same userprimid,
	    	// one result row per matching info row. Selecting bigx_promotion_user.* keeps info
	    	// columns out, so getColumnIndex below resolves the promotion user's own fields. LIMIT
	    	// skip,count: begin 0 and offset 15 returns at most the first 15 rows.
	    	Cursor cursor = db.rawQuery("SELECT bigx_promotion_user.* FROM bigx_promotion_user,bigx_user_info WHERE bigx_promotion_user.userprimid=bigx_user_info.userprimid AND bigx_promotion_user.promotionprimid=?" + sgender + sorder + " LIMIT ?,?",
	                new String[]{String.valueOf(promotionprimid), String.valueOf(begin), String.valueOf(offset)});
	    	if (cursor != null && cursor.getCount() > 0) {
	    		// The cursor starts before its first row, so moveToNext reads every row from the
	    		// first, with a new object per row.
	    		while (cursor.moveToNext()) {
	    			PromotionUser UserBasicSet = new PromotionUser();
	    			UserBasicSet.primid = cursor.getInt(cursor.getColumnIndex("primid"));
		         	
		         	UserBasicSet.promotionprimid = cursor.getInt(cursor.getColumnIndex("promotionprimid"));
		         	
		         	UserBasicSet.userprimid = cursor.getInt(cursor.getColumnIndex("userprimid"));
		         	
		         	UserBasicSet.createtime = cursor.getString(cursor.getColumnIndex("createtime"));
		         	
		         	UserBasicSet.verifydescription = cursor.getString(cursor.getColumnIndex("verifydescription"));
		         	
		         	UserBasicSet.verify = cursor.getInt(cursor.getColumnIndex("verify"));
		         	
		         	UserBasicSet.verifycontent = cursor.getString(cursor.getColumnIndex("verifycontent"));
		         	
		         	UserBasicSet.verifytime = cursor.getString(cursor.getColumnIndex("verifytime"));
		         	
		         	UserBasicSet.description = cursor.getString(cursor.getColumnIndex("description"));
		         	
		         	UserBasicSet.top = cursor.getInt(cursor.getColumnIndex("top"));
		         	
		         	UserBasicSet.visitnums = cursor.getInt(cursor.getColumnIndex("visitnums"));
		         	
		         	UserBasicSet.yesnums = cursor.getInt(cursor.getColumnIndex("yesnums"));
		         	
		         	UserBasicSet.nonums = cursor.getInt(cursor.getColumnIndex("nonums"));
		         	
		         	UserBasicSet.forwardnums = cursor.getInt(cursor.getColumnIndex("forwardnums"));
		         	
		         	UserBasicSet.updatetime = cursor.getString(cursor.getColumnIndex("updatetime"));
		         	UserBasicSet.status = cursor.getInt(cursor.getColumnIndex("status"));
		         	UserBasicSets.add(UserBasicSet);
	         	}
	    	}
	    	if (cursor != null) {
	            cursor.close();
	        }
    	}      
    	// Empty list, never null, when any guard fails or nothing matches.
    	return UserBasicSets;
    }
}
