/*
 * Wraps a writable SQLiteDatabase handle with synchronized operations on the bigx_share_like
 * table, mapping its eight columns to and from ShareLike objects. Each public method is
 * synchronized on the instance and starts with isDBOK, so a null, closed or read-only handle turns
 * writes into no-ops and reads into empty or default results. Inserts bind values by position in
 * table column order, and reads copy columns by name. Lookups key on primid, shareprimid or a
 * user/share pair.
 */
package com.elnelio.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DBShareLike {
    private SQLiteDatabase db = null;

    public DBShareLike(SQLiteDatabase theSQLLiteDatabase) {
        this.db = theSQLLiteDatabase;
    }

    /**
     * Same gate as in the feed wrapper: true only for a non-null, open, writable handle; otherwise
     * it logs the handle's state and returns false.
     */
    public synchronized boolean isDBOK() {
        if (this.db != null && this.db.isOpen() && !this.db.isReadOnly()) {
            return true;
        }
        System.out.println("DBShareLike lock:" + this.db + (this.db == null ? "" : " isOpen:" + this.db.isOpen() + " isReadOnly:" + this.db.isReadOnly()));
        return false;
    }

    /**
     * Inserts one like in its own transaction and skips a non-positive primid. If the insert
     * throws, endTransaction rolls it back and the exception propagates.
     */
    public synchronized void newShareLike(ShareLike theData) {
        if (isDBOK() && theData.primid > 0) {
            this.db.beginTransaction();
            try {
                // Eight positional values with no column names, so their order must match the
                // table's columns.
                this.db.execSQL("INSERT INTO bigx_share_like VALUES(?,?,?,?,?,?,?,?)", new Object[]{Integer.valueOf(theData.primid), Integer.valueOf(theData.userprimid), Integer.valueOf(theData.shareprimid), theData.createtime, Double.valueOf(theData.latitude), Double.valueOf(theData.longitude), theData.updatetime, Integer.valueOf(theData.status)});
                this.db.setTransactionSuccessful();
            } finally {
                this.db.endTransaction();
            }
        }
    }

    /**
     * Inserts the whole list all-or-nothing in one transaction, with no primid check per item; an
     * empty list commits nothing.
     */
    public synchronized void newShareLikes(List<ShareLike> theDatas) {
        if (isDBOK()) {
            this.db.beginTransaction();
            try {
                for (ShareLike theData : theDatas) {
                    this.db.execSQL("INSERT INTO bigx_share_like VALUES(?,?,?,?,?,?,?,?)", new Object[]{Integer.valueOf(theData.primid), Integer.valueOf(theData.userprimid), Integer.valueOf(theData.shareprimid), theData.createtime, Double.valueOf(theData.latitude), Double.valueOf(theData.longitude), theData.updatetime, Integer.valueOf(theData.status)});
                }
                this.db.setTransactionSuccessful();
            } finally {
                this.db.endTransaction();
            }
        }
    }

    /**
     * Updates latitude, longitude, updatetime and status of the row with this primid; userprimid,
     * shareprimid and createtime keep their stored values.
     */
    public synchronized void updateInfo(ShareLike theData) {
        if (isDBOK() && theData.primid > 0) {
            ContentValues cv = new ContentValues();
            cv.put("latitude", Double.valueOf(theData.latitude));
            cv.put("longitude", Double.valueOf(theData.longitude));
            cv.put("updatetime", theData.updatetime);
            cv.put("status", Integer.valueOf(theData.status));
            this.db.update("bigx_share_like", cv, "primid=?", new String[]{String.valueOf(theData.primid)});
        }
    }

    /**
     * Returns the matching like, or a newly constructed ShareLike on a miss or a failed guard,
     * never null.
     */
    public synchronized ShareLike getInfoByPrimid(int theprimid) {
        ShareLike theData = new ShareLike();
        if (isDBOK() && theprimid > 0) {
            Cursor cursor = db.rawQuery("SELECT * FROM bigx_share_like WHERE primid=?", new String[]{String.valueOf(theprimid)});
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                theData.primid = cursor.getInt(cursor.getColumnIndex("primid"));
                theData.userprimid = cursor.getInt(cursor.getColumnIndex("userprimid"));
                theData.shareprimid = cursor.getInt(cursor.getColumnIndex("shareprimid"));
                theData.createtime = cursor.getString(cursor.getColumnIndex("createtime"));
                theData.latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
                theData.longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
                theData.updatetime = cursor.getString(cursor.getColumnIndex("updatetime"));
                theData.status = cursor.getInt(cursor.getColumnIndex("status"));
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return theData;
    }

    /**
     * Returns a newest-first page of likes for one share. LIMIT begin,offset skips begin rows and
     * returns at most offset rows, so begin=0 and offset=20 gives the 20 rows with the latest
     * createtime.
     */
    public synchronized List<ShareLike> getListBySharePrimid(int shareprimid, int begin, int offset) {
        List<ShareLike> theDatas = new ArrayList();
        if (isDBOK() && shareprimid > 0 && begin >= 0 && offset > 0) {
            Cursor cursor = this.db.rawQuery("SELECT * FROM bigx_share_like WHERE shareprimid=? ORDER BY createtime DESC LIMIT ?,?", new String[]{String.valueOf(shareprimid), String.valueOf(begin), String.valueOf(offset)});
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    ShareLike theData = new ShareLike();
                    theData.primid = cursor.getInt(cursor.getColumnIndex("primid"));
                    theData.userprimid = cursor.getInt(cursor.getColumnIndex("userprimid"));
                    theData.shareprimid = cursor.getInt(cursor.getColumnIndex("shareprimid"));
                    theData.createtime = cursor.getString(cursor.getColumnIndex("createtime"));
                    theData.latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
                    theData.longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
                    theData.updatetime = cursor.getString(cursor.getColumnIndex("updatetime"));
                    theData.status = cursor.getInt(cursor.getColumnIndex("status"));
                    theDatas.add(theData);
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return theDatas;
    }

    /**
     * Same paging as getListBySharePrimid, but limited to likes on the share by either selfprimid
     * or userprimid. Only shareprimid and the range are validated; both user ids are bound as
     * given, and passing the same id twice simply matches that one user.
     */
    public synchronized List<ShareLike> getListByUserPrimid(int selfprimid, int userprimid, int shareprimid, int begin, int offset) {
        List<ShareLike> theDatas = new ArrayList();
        if (isDBOK() && shareprimid > 0 && begin >= 0 && offset > 0) {
            Cursor cursor = this.db.rawQuery("SELECT * FROM bigx_share_like WHERE shareprimid=? AND (userprimid=? OR userprimid=?) ORDER BY createtime DESC LIMIT ?,?", new String[]{String.valueOf(shareprimid), String.valueOf(selfprimid), String.valueOf(userprimid), String.valueOf(begin), String.valueOf(offset)});
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    ShareLike theData = new ShareLike();
                    theData.primid = cursor.getInt(cursor.getColumnIndex("primid"));
                    theData.userprimid = cursor.getInt(cursor.getColumnIndex("userprimid"));
                    theData.shareprimid = cursor.getInt(cursor.getColumnIndex("shareprimid"));
                    theData.createtime = cursor.getString(cursor.getColumnIndex("createtime"));
                    theData.latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
                    theData.longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
                    theData.updatetime = cursor.getString(cursor.getColumnIndex("updatetime"));
                    theData.status = cursor.getInt(cursor.getColumnIndex("status"));
                    theDatas.add(theData);
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return theDatas;
    }

    /**
     * True when at least one row exists for the user/share pair. Only primid is selected because
     * just the row count is used.
     */
    public synchronized boolean isLike(int userprimid, int shareprimid) {
        boolean islike;
        islike = false;
        if (isDBOK() && userprimid > 0 && shareprimid > 0) {
            Cursor cursor = db.rawQuery("SELECT primid FROM bigx_share_like WHERE userprimid=? AND shareprimid=?", new String[]{String.valueOf(userprimid), String.valueOf(shareprimid)});
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    islike = true;
                }
                cursor.close();
            }
        }

        return islike;
    }

    /**
     * Removes one like by primid; non-positive ids are ignored.
     */
    public synchronized void deleteByPrimid(int theprimid) {
        if (isDBOK() && theprimid > 0) {
            this.db.execSQL("DELETE FROM bigx_share_like WHERE primid=?", new Object[]{Integer.valueOf(theprimid)});
        }
    }

    /**
     * Removes every like on the given share, whoever made it.
     */
    public synchronized void deleteBySharePrimid(int theprimid) {
        if (isDBOK() && theprimid > 0) {
            this.db.execSQL("DELETE FROM bigx_share_like WHERE shareprimid=?", new Object[]{Integer.valueOf(theprimid)});
        }
    }

    /**
     * Removes the given user's like or likes on one share; both ids must be positive.
     */
    public synchronized void deleteByShareLike(int userprimid, int shareprimid) {
        if (isDBOK() && userprimid > 0 && shareprimid > 0) {
            this.db.execSQL("DELETE FROM bigx_share_like WHERE userprimid=? AND shareprimid=?", new Object[]{String.valueOf(userprimid), String.valueOf(shareprimid)});
        }
    }
}
