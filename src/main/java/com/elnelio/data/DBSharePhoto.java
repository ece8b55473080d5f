/*
 * Keeps the photos of shares in the SQLite table bigx_share_photo and reads them back in pages. A
 * row with primid 0 is a local photo still waiting for upload and is addressed by its path and
 * shareprimid. A row with primid above 0 carries the server id, and the insert methods let it
 * replace an older row of the same id. All public methods are synchronized on the instance, so
 * calls on one DBSharePhoto run one at a time; other objects sharing the same SQLiteDatabase are
 * not held back by that lock.
 */
package com.elnelio.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnelio.lib.Functions;

import java.util.ArrayList;
import java.util.List;

public class DBSharePhoto {
    /**
     * Set once by the constructor and never replaced here, so a handle that closes stays closed
     * for this object; isDBOK is how the methods notice that.
     */
    private SQLiteDatabase db = null;

    public DBSharePhoto(SQLiteDatabase theSQLLiteDatabase) {
        this.db = theSQLLiteDatabase;
    }

    /**
     * Accepts only an open database that is not read-only, so a read-only handle empties the
     * guarded reads as well as blocking writes. On failure it prints the handle and both flags,
     * testing db for null before each call so the log line itself cannot throw.
     */
    public synchronized boolean isDBOK() {
        if (db != null && db.isOpen() && !db.isReadOnly()) {
            return true;
        } else {
            System.out.println("DBSharePhoto lock:" + db + " isOpen:" + (db != null && db.isOpen()) + " isReadOnly:" + (db != null && db.isReadOnly()));
            return false;
        }
    }

    public synchronized void newSharePhoto(SharePhoto sharePhoto) {
        if (isDBOK()) {
            // The change is committed only because setTransactionSuccessful runs before
            // endTransaction; without it, endTransaction rolls the insert back. An uploaded photo
            // (primid above 0) replaces the row of its primid, which the feed sync may have stored.
            db.beginTransaction();
            try {
            // The primid>0 guard makes this delete match nothing for a pending photo, so several
            // primid 0 rows, one per local file, can sit side by side; a sharePhoto with primid 7
            // instead first removes any stored row 7.
            db.execSQL("DELETE FROM bigx_share_photo WHERE primid>0 AND primid=?", new Object[]{sharePhoto.primid});
            // VALUES names no columns, so these 14 values bind by position and must stay in the
            // table's column order, primid first and orderby last.
            db.execSQL("INSERT INTO bigx_share_photo VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[]{sharePhoto.primid, sharePhoto.userprimid, sharePhoto.shareprimid, sharePhoto.createtime, sharePhoto.filename, sharePhoto.path, sharePhoto.encodepath, sharePhoto.thumbpath, sharePhoto.ext, sharePhoto.size, sharePhoto.storein, sharePhoto.status, sharePhoto.updatetime, sharePhoto.orderby});
            db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * All rows go in one transaction, so the batch commits together. An empty list commits an
     * empty transaction. Each row replaces a stored row of its primid (above 0), so a photo stored
     * by its upload while the list was fetched is not listed twice.
     */
    public synchronized void newSharePhotos(List<SharePhoto> sharePhotos) {
        if (isDBOK()) {
            db.beginTransaction();
            try {
            // If an execSQL throws mid-loop, setTransactionSuccessful is skipped and
            // endTransaction in finally rolls back every row already written in this batch.
            for (SharePhoto sharePhoto : sharePhotos) {
                db.execSQL("DELETE FROM bigx_share_photo WHERE primid>0 AND primid=?", new Object[]{sharePhoto.primid});
                db.execSQL("INSERT INTO bigx_share_photo VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[]{sharePhoto.primid, sharePhoto.userprimid, sharePhoto.shareprimid, sharePhoto.createtime, sharePhoto.filename, sharePhoto.path, sharePhoto.encodepath, sharePhoto.thumbpath, sharePhoto.ext, sharePhoto.size, sharePhoto.storein, sharePhoto.status, sharePhoto.updatetime, sharePhoto.orderby});
            }
            db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Returns the rows of one share in orderby order, one page at a time. A shareprimid of 0 or
     * less, a negative begin or an offset of 0 or less yields an empty list without a query.
     */
    public synchronized List<SharePhoto> getListBySharePrimid(int shareprimid, int begin, int offset) {
        List<SharePhoto> sharePhotos = new ArrayList<>();
        if (shareprimid > 0 && begin >= 0 && offset > 0) {
            // SQLite reads LIMIT a,b as skip a rows then take b, so begin is the skip count and
            // offset the page size: begin 20 with offset 10 returns the 21st to 30th rows.
            Cursor cursor = db.rawQuery("SELECT * FROM bigx_share_photo WHERE shareprimid=? ORDER BY orderby ASC LIMIT ?,?", new String[]{String.valueOf(shareprimid), String.valueOf(begin), String.valueOf(offset)});
            // An empty result skips the loop, but the cursor is still closed below.
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    SharePhoto sharePhoto = new SharePhoto();
                    sharePhoto.primid = cursor.getInt(cursor.getColumnIndex("primid"));
                    sharePhoto.userprimid = cursor.getInt(cursor.getColumnIndex("userprimid"));
                    sharePhoto.shareprimid = cursor.getInt(cursor.getColumnIndex("shareprimid"));
                    sharePhoto.createtime = cursor.getString(cursor.getColumnIndex("createtime"));
                    sharePhoto.filename = cursor.getString(cursor.getColumnIndex("filename"));
                    sharePhoto.path = cursor.getString(cursor.getColumnIndex("path"));
                    sharePhoto.encodepath = cursor.getString(cursor.getColumnIndex("encodepath"));
                    sharePhoto.thumbpath = cursor.getString(cursor.getColumnIndex("thumbpath"));
                    sharePhoto.ext = cursor.getString(cursor.getColumnIndex("ext"));
                    sharePhoto.size = cursor.getInt(cursor.getColumnIndex("size"));
                    sharePhoto.storein = cursor.getInt(cursor.getColumnIndex("storein"));
                    sharePhoto.status = cursor.getInt(cursor.getColumnIndex("status"));
                    sharePhoto.updatetime = cursor.getString(cursor.getColumnIndex("updatetime"));
                    sharePhoto.orderby = cursor.getInt(cursor.getColumnIndex("orderby"));

                    sharePhotos.add(sharePhoto);
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return sharePhotos;
    }

    /**
     * True when at least one row of this primid is stored; primid 0 or less returns false without
     * a query, so pending photos are never reported.
     */
    public synchronized boolean isExist(int primid) {
        boolean bolreturn = false;
        if (isDBOK()) {
            if (primid > 0) {
                Cursor cursor = db.rawQuery("SELECT primid FROM bigx_share_photo WHERE primid=?", new String[]{String.valueOf(primid)});
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        bolreturn = true;
                    }
                    cursor.close();
                }
            }
        }
        return bolreturn;
    }

    /**
     * Pages through one user's pending photos (primid 0) in orderby order, with the same
     * begin/offset paging as getListBySharePrimid; rows whose status is -103 or lower are left
     * out.
     */
    public synchronized List<SharePhoto> getUploadList(int userprimid, int begin, int offset) {
        List<SharePhoto> sharePhotos = new ArrayList<>();
        if (isDBOK()) {
            if (userprimid > 0 && begin >= 0 && offset > 0) {
                Cursor cursor = db.rawQuery("SELECT * FROM bigx_share_photo WHERE primid=0 AND status>-103 AND userprimid=? ORDER BY orderby ASC LIMIT ?,?", new String[]{String.valueOf(userprimid), String.valueOf(begin), String.valueOf(offset)});
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        SharePhoto sharePhoto = new SharePhoto();
                        sharePhoto.primid = cursor.getInt(cursor.getColumnIndex("primid"));
                        sharePhoto.userprimid = cursor.getInt(cursor.getColumnIndex("userprimid"));
                        sharePhoto.shareprimid = cursor.getInt(cursor.getColumnIndex("shareprimid"));
                        sharePhoto.createtime = cursor.getString(cursor.getColumnIndex("createtime"));
                        sharePhoto.filename = cursor.getString(cursor.getColumnIndex("filename"));
                        sharePhoto.path = cursor.getString(cursor.getColumnIndex("path"));
                        sharePhoto.encodepath = cursor.getString(cursor.getColumnIndex("encodepath"));
                        sharePhoto.thumbpath = cursor.getString(cursor.getColumnIndex("thumbpath"));
                        sharePhoto.ext = cursor.getString(cursor.getColumnIndex("ext"));
                        sharePhoto.size = cursor.getInt(cursor.getColumnIndex("size"));
                        sharePhoto.storein = cursor.getInt(cursor.getColumnIndex("storein"));
                        sharePhoto.status = cursor.getInt(cursor.getColumnIndex("status"));
                        sharePhoto.updatetime = cursor.getString(cursor.getColumnIndex("updatetime"));
                        sharePhoto.orderby = cursor.getInt(cursor.getColumnIndex("orderby"));

                        sharePhotos.add(sharePhoto);
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return sharePhotos;
    }

    /**
     * Removes only pending rows (primid 0) matching both path and shareprimid, so an uploaded row
     * with the same path survives; an empty path or a shareprimid of 0 or less does nothing.
     */
    public synchronized void deleteUploadPhoto(String path, int shareprimid) {
        if (isDBOK()) {
            if (!Functions.isStringEmpty(path) && shareprimid > 0) {
                db.execSQL("DELETE FROM bigx_share_photo WHERE path=? AND primid=0 AND shareprimid=?", new Object[]{path, shareprimid});
            }
        }
    }

    /**
     * Targets the same pending rows deleteUploadPhoto would remove; the status written here
     * decides whether getUploadList still lists them.
     */
    public synchronized void updateUploadPhotoStatus(String path, int shareprimid, int status) {
        if (isDBOK()) {
            if (!Functions.isStringEmpty(path) && shareprimid > 0) {
                db.execSQL("UPDATE bigx_share_photo SET status=? WHERE path=? AND primid=0 AND shareprimid=?", new Object[]{status, path, shareprimid});
            }
        }
    }

    /**
     * Clears every row of the share, pending and uploaded alike, since no primid filter applies; a
     * shareprimid of 0 or less is ignored.
     */
    public synchronized void deleteSharePrimid(int shareprimid) {
        if (isDBOK()) {
            if (shareprimid > 0) {
                db.execSQL("DELETE FROM bigx_share_photo WHERE shareprimid=?", new Object[]{shareprimid});
            }
        }
    }
}
