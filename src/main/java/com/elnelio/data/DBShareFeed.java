/*
 * Wraps a writable SQLiteDatabase handle with synchronized insert, update, query and delete
 * operations on the bigx_share_feed table, and maps each row to and from a ShareFeed object. Every
 * public method is synchronized on the instance and first calls isDBOK. Calls through one object
 * therefore run one at a time, and they do nothing or return empty results when the handle is
 * null, closed or read-only. Reads copy all thirteen columns by name into a new ShareFeed, while
 * inserts bind values by position, so their argument order must follow the table's column order.
 */
package com.elnelio.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DBShareFeed {
    /**
     * Supplied by the caller through the constructor; nothing in this class opens or closes it.
     */
    private SQLiteDatabase db = null;

    public DBShareFeed(SQLiteDatabase theSQLLiteDatabase) {
        this.db = theSQLLiteDatabase;
    }

    /**
     * Gate checked by every other method: true only for a non-null, open, writable handle.
     * Otherwise it logs the handle's state to standard output and returns false, which callers
     * treat as "skip the operation".
     */
    public synchronized boolean isDBOK() {
        if (this.db != null && this.db.isOpen() && !this.db.isReadOnly()) {
            return true;
        }
        System.out.println("DBShareFeed lock:" + this.db + (this.db == null ? "" : " isOpen:" + this.db.isOpen() + " isReadOnly:" + this.db.isReadOnly()));
        return false;
    }

    /**
     * Inserts one row in its own transaction and silently skips a feed whose primid is zero or
     * negative. If execSQL throws, setTransactionSuccessful is never reached, so endTransaction in
     * the finally block rolls the insert back and the exception propagates to the caller.
     */
    public synchronized void newShareFeed(ShareFeed theFeed) {
        if (isDBOK() && theFeed.primid > 0) {
            this.db.beginTransaction();
            try {
                // No column names are given, so these thirteen values must stay in the table's
                // declared column order.
                this.db.execSQL("INSERT INTO bigx_share_feed VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[]{Integer.valueOf(theFeed.primid), Integer.valueOf(theFeed.userprimid), theFeed.createtime, Integer.valueOf(theFeed.shareprimid), Integer.valueOf(theFeed.type), theFeed.updatetime, Integer.valueOf(theFeed.status), Integer.valueOf(theFeed.isnotification), Integer.valueOf(theFeed.newnums), Integer.valueOf(theFeed.newcommentnums), Integer.valueOf(theFeed.newlikenums), theFeed.toptime, theFeed.contenttime});
                this.db.setTransactionSuccessful();
            } finally {
                this.db.endTransaction();
            }
        }
    }

    /**
     * Inserts the whole list in one transaction: either every row is committed or, if any insert
     * throws, none are. Unlike newShareFeed it does not check primid for each item. An empty list
     * commits an empty transaction.
     */
    public synchronized void newShareFeeds(List<ShareFeed> theFeeds) {
        if (isDBOK()) {
            this.db.beginTransaction();
            try {
                for (ShareFeed theFeed : theFeeds) {
                    this.db.execSQL("INSERT INTO bigx_share_feed VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[]{Integer.valueOf(theFeed.primid), Integer.valueOf(theFeed.userprimid), theFeed.createtime, Integer.valueOf(theFeed.shareprimid), Integer.valueOf(theFeed.type), theFeed.updatetime, Integer.valueOf(theFeed.status), Integer.valueOf(theFeed.isnotification), Integer.valueOf(theFeed.newnums), Integer.valueOf(theFeed.newcommentnums), Integer.valueOf(theFeed.newlikenums), theFeed.toptime, theFeed.contenttime});
                }
                this.db.setTransactionSuccessful();
            } finally {
                this.db.endTransaction();
            }
        }
    }

    /**
     * Removes the single feed row with this primid; non-positive ids are ignored.
     */
    public synchronized void deleteByPrimid(int theprimid) {
        if (isDBOK() && theprimid > 0) {
            this.db.execSQL("DELETE FROM bigx_share_feed WHERE primid=?", new Object[]{Integer.valueOf(theprimid)});
        }
    }

    /**
     * Removes every feed row that points at the given share, whichever user it belongs to.
     */
    public synchronized void deleteBySharePrimid(int theprimid) {
        if (isDBOK() && theprimid > 0) {
            this.db.execSQL("DELETE FROM bigx_share_feed WHERE shareprimid=?", new Object[]{Integer.valueOf(theprimid)});
        }
    }

    /**
     * Returns one page of a user's feed rows, never null. LIMIT ?,? is SQLite's skip,count form,
     * so begin is the number of rows skipped and offset is the row count: begin=20 and offset=10
     * yield rows 21 to 30. An invalid id or range returns an empty list.
     */
    public synchronized List<ShareFeed> getListByUserPrimid(int theprimid, int begin, int offset, int sort) {
        List<ShareFeed> theFeeds;
        theFeeds = new ArrayList();
        if (isDBOK() && theprimid > 0 && begin >= 0 && offset > 0) {
            String orderBy = "";
            // Only sort==1 adds an ordering, newest contenttime first; any other value sends the
            // query with no ORDER BY.
            if (sort == 1) {
                orderBy = " ORDER BY contenttime DESC";
            }
            // Only the user id and the two LIMIT values are bound; orderBy is one of two fixed
            // strings concatenated into the SQL.
            Cursor cursor = this.db.rawQuery("SELECT * FROM bigx_share_feed WHERE userprimid=?"+orderBy+" LIMIT ?,?", new String[]{String.valueOf(theprimid), String.valueOf(begin), String.valueOf(offset)});
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    ShareFeed theFeed = new ShareFeed();
                    theFeed.primid = cursor.getInt(cursor.getColumnIndex("primid"));
                    theFeed.userprimid = cursor.getInt(cursor.getColumnIndex("userprimid"));
                    theFeed.createtime = cursor.getString(cursor.getColumnIndex("createtime"));
                    theFeed.shareprimid = cursor.getInt(cursor.getColumnIndex("shareprimid"));
                    theFeed.type = cursor.getInt(cursor.getColumnIndex("type"));
                    theFeed.updatetime = cursor.getString(cursor.getColumnIndex("updatetime"));
                    theFeed.status = cursor.getInt(cursor.getColumnIndex("status"));
                    theFeed.isnotification = cursor.getInt(cursor.getColumnIndex("isnotification"));
                    theFeed.newnums = cursor.getInt(cursor.getColumnIndex("newnums"));
                    theFeed.newcommentnums = cursor.getInt(cursor.getColumnIndex("newcommentnums"));
                    theFeed.newlikenums = cursor.getInt(cursor.getColumnIndex("newlikenums"));
                    theFeed.toptime = cursor.getString(cursor.getColumnIndex("toptime"));
                    theFeed.contenttime = cursor.getString(cursor.getColumnIndex("contenttime"));
                    theFeeds.add(theFeed);
                }
            }
            // Closed whether or not any rows were read.
            if (cursor != null) {
                cursor.close();
            }
        }
        return theFeeds;
    }

    /**
     * Looks up one row by primid. On a miss, or when the guard fails, it returns a newly
     * constructed ShareFeed rather than null, so callers must inspect its fields to tell a miss
     * from a hit.
     */
    public synchronized ShareFeed getInfoByPrimid(int theprimid) {
        ShareFeed theFeed;
        theFeed = new ShareFeed();
        if (isDBOK() && theprimid > 0) {
            Cursor cursor = this.db.rawQuery("SELECT * FROM bigx_share_feed WHERE primid=?", new String[]{String.valueOf(theprimid)});
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                theFeed.primid = cursor.getInt(cursor.getColumnIndex("primid"));
                theFeed.userprimid = cursor.getInt(cursor.getColumnIndex("userprimid"));
                theFeed.createtime = cursor.getString(cursor.getColumnIndex("createtime"));
                theFeed.shareprimid = cursor.getInt(cursor.getColumnIndex("shareprimid"));
                theFeed.type = cursor.getInt(cursor.getColumnIndex("type"));
                theFeed.updatetime = cursor.getString(cursor.getColumnIndex("updatetime"));
                theFeed.status = cursor.getInt(cursor.getColumnIndex("status"));
                theFeed.isnotification = cursor.getInt(cursor.getColumnIndex("isnotification"));
                theFeed.newnums = cursor.getInt(cursor.getColumnIndex("newnums"));
                theFeed.newcommentnums = cursor.getInt(cursor.getColumnIndex("newcommentnums"));
                theFeed.newlikenums = cursor.getInt(cursor.getColumnIndex("newlikenums"));
                theFeed.toptime = cursor.getString(cursor.getColumnIndex("toptime"));
                theFeed.contenttime = cursor.getString(cursor.getColumnIndex("contenttime"));
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return theFeed;
    }

    /**
     * Finds the row for a user/share pair. If several rows match, only the first row the cursor
     * returns is copied, and a miss returns a fresh ShareFeed as in getInfoByPrimid.
     */
    public synchronized ShareFeed getInfo(int UserPrimid, int sharePrimid) {
        ShareFeed theFeed;
        theFeed = new ShareFeed();
        if (isDBOK() && UserPrimid > 0 && sharePrimid > 0) {
            Cursor cursor = this.db.rawQuery("SELECT * FROM bigx_share_feed WHERE userprimid=? AND shareprimid=?", new String[]{String.valueOf(UserPrimid), String.valueOf(sharePrimid)});
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                theFeed.primid = cursor.getInt(cursor.getColumnIndex("primid"));
                theFeed.userprimid = cursor.getInt(cursor.getColumnIndex("userprimid"));
                theFeed.createtime = cursor.getString(cursor.getColumnIndex("createtime"));
                theFeed.shareprimid = cursor.getInt(cursor.getColumnIndex("shareprimid"));
                theFeed.type = cursor.getInt(cursor.getColumnIndex("type"));
                theFeed.updatetime = cursor.getString(cursor.getColumnIndex("updatetime"));
                theFeed.status = cursor.getInt(cursor.getColumnIndex("status"));
                theFeed.isnotification = cursor.getInt(cursor.getColumnIndex("isnotification"));
                theFeed.newnums = cursor.getInt(cursor.getColumnIndex("newnums"));
                theFeed.newcommentnums = cursor.getInt(cursor.getColumnIndex("newcommentnums"));
                theFeed.newlikenums = cursor.getInt(cursor.getColumnIndex("newlikenums"));
                theFeed.toptime = cursor.getString(cursor.getColumnIndex("toptime"));
                theFeed.contenttime = cursor.getString(cursor.getColumnIndex("contenttime"));
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return theFeed;
    }

    /**
     * Writes back only isnotification, the three new* counters and toptime for the row with this
     * primid. Other fields such as status, updatetime and contenttime stay as stored.
     */
    public synchronized void updateInfo(ShareFeed theFeed) {
        if (isDBOK() && theFeed.primid > 0) {
            ContentValues cv = new ContentValues();
            cv.put("isnotification", Integer.valueOf(theFeed.isnotification));
            cv.put("newnums", Integer.valueOf(theFeed.newnums));
            cv.put("newcommentnums", Integer.valueOf(theFeed.newcommentnums));
            cv.put("newlikenums", Integer.valueOf(theFeed.newlikenums));
            cv.put("toptime", theFeed.toptime);
            this.db.update("bigx_share_feed", cv, "primid=?", new String[]{String.valueOf(theFeed.primid)});
        }
    }
    
    /**
     * Counts the user's rows whose newnums is above zero; it does not add up the counts. For
     * example, rows with newnums 3, 0 and 2 give 2. Returns 0 when the guard fails or the id is
     * not positive.
     */
    public synchronized int getNewNums(int userprimid) {
    	int newnums = 0;
    	if ( isDBOK() && userprimid>0) {
    		Cursor cursor = db.rawQuery("SELECT primid FROM bigx_share_feed WHERE userprimid=? AND newnums>0", new String[]{String.valueOf(userprimid)});
    		if (cursor != null ) {
    			newnums = cursor.getCount();
    			cursor.close();
    		}
    	}
    	return newnums;
    }
    
    /**
     * Overwrites newnums for the one row with this primid.
     */
    public synchronized void setNewNums(int primid, int newnums) {
    	if ( isDBOK() && primid>0) {
    		db.execSQL("UPDATE bigx_share_feed SET newnums=? WHERE primid=?",new Object[] {String.valueOf(newnums),String.valueOf(primid)});
    	}
    }
    
    /**
     * Resets newnums for all of a user's rows; the newnums>0 filter limits the update to rows that
     * actually change.
     */
    public synchronized void zeroNewNumsByUserPrimid(int userprimid) {
        if ( isDBOK() && userprimid>0) {
        	db.execSQL("UPDATE bigx_share_feed SET newnums=0 WHERE userprimid=? AND newnums>0",new Object[] {String.valueOf(userprimid)});
        }
    }
    
    /**
     * Deletes the feed rows owned by userprimid whose shareprimid matches the primid of a
     * bigx_share row whose userprimid is createprimid. Both ids must be positive.
     */
    public synchronized void deleteByFeedUserPrimid(int userprimid, int createprimid) {
    	if (isDBOK() && userprimid>0 && createprimid>0) {
    		db.execSQL("DELETE FROM bigx_share_feed WHERE userprimid=? AND shareprimid IN (SELECT primid FROM bigx_share WHERE userprimid=?)",new Object[]{userprimid,createprimid});
    	}
    }
}
