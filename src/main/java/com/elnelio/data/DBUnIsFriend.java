/*
 * Records pairs of a user (userprimid) and another id (fans) in sys_unisfriend, each with a
 * createtime and an expiretime. Rows are added one at a time or one list per transaction, looked
 * up or deleted by the pair, pruned by age with deleteExpire and paged with getList. Every lookup
 * and delete requires a userprimid above 0, and all methods are synchronized on the instance.
 */
package com.elnelio.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DBUnIsFriend {
    private SQLiteDatabase db = null;

    public DBUnIsFriend(SQLiteDatabase theSQLLiteDatabase) {
        this.db = theSQLLiteDatabase;
    }

    public synchronized boolean isDBOK() {
        if (db != null && db.isOpen() && !db.isReadOnly()) {
            return true;
        } else {
            System.out.println("DBUnIsFriend lock:" + db + " isOpen:" + (db != null && db.isOpen()) + " isReadOnly:" + (db != null && db.isReadOnly()));
            return false;
        }
    }

    public synchronized void newUnIsFriend(UnIsFriend unIsFriend) {
        if (isDBOK()) {
            db.beginTransaction();
            try {
            // Nothing checks for an existing pair before inserting, so storing the same pair twice
            // leaves two rows; isExist and deleteUnIsFriend match all of them.
            db.execSQL("INSERT INTO sys_unisfriend VALUES(?,?,?,?,?)", new Object[]{null, unIsFriend.userprimid, unIsFriend.fans, unIsFriend.createtime, unIsFriend.expiretime});
            db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    public synchronized void newUnIsFriends(List<UnIsFriend> unIsFriends) {
        if (isDBOK()) {
            db.beginTransaction();
            try {
            // An empty list commits an empty transaction; a throw on any row rolls back the whole
            // batch.
            for (UnIsFriend unIsFriend : unIsFriends) {
                db.execSQL("INSERT INTO sys_unisfriend VALUES(?,?,?,?,?)", new Object[]{null, unIsFriend.userprimid, unIsFriend.fans, unIsFriend.createtime, unIsFriend.expiretime});
            }
            db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    public synchronized void deleteUnIsFriend(int theprimid, int fans) {
        if (isDBOK()) {
            if (theprimid > 0 && fans > 0) {
                // Removes every row of the pair, duplicates included; an id of 0 or less on either
                // side does nothing.
                db.execSQL("DELETE FROM sys_unisfriend WHERE userprimid=? AND fans=?", new Object[]{theprimid, fans});
            }
        }
    }

    public synchronized void deleteExpire(int theprimid) {
        if (isDBOK()) {
            if (theprimid > 0) {
                // DATETIME('now', '-1 day') is SQLite's current UTC time minus one day as
                // YYYY-MM-DD HH:MM:SS text. It is compared with createtime as text, so a row goes
                // only when its createtime sorts before that string. expiretime plays no part
                // here.
                db.execSQL("DELETE FROM sys_unisfriend WHERE userprimid=? AND createtime<DATETIME('now', '-1 day')", new Object[]{theprimid});
            }
        }
    }

    /**
     * Returns true when one or more rows hold the pair; the fetched columns are only counted,
     * never read.
     */
    public synchronized boolean isExist(int theprimid, int fans) {
        boolean result = false;
        if (isDBOK()) {
            if (theprimid > 0 && fans > 0) {
                Cursor cursor = db.rawQuery("SELECT * FROM sys_unisfriend WHERE userprimid=? AND fans=?", new String[]{String.valueOf(theprimid), String.valueOf(fans)});
                if (cursor != null && cursor.getCount() > 0) {
                    result = true;
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return result;
    }

    public synchronized List<UnIsFriend> getList(int theprimid, int begin, int offset) {
        List<UnIsFriend> unIsFriends = new ArrayList<>();
        if (isDBOK()) {
            if (theprimid > 0 && begin >= 0 && offset > 0) {
                // There is no ORDER BY, so page order is whatever SQLite returns. begin skips rows
                // and offset caps the count: begin 0 with offset 20 gives at most the first 20
                // rows.
                Cursor cursor = db.rawQuery("SELECT * FROM sys_unisfriend WHERE userprimid=? LIMIT ?,?", new String[]{String.valueOf(theprimid), String.valueOf(begin), String.valueOf(offset)});
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        UnIsFriend unIsFriend = new UnIsFriend();
                        unIsFriend.primid = cursor.getInt(cursor.getColumnIndex("primid"));
                        unIsFriend.userprimid = cursor.getInt(cursor.getColumnIndex("userprimid"));
                        unIsFriend.fans = cursor.getInt(cursor.getColumnIndex("fans"));
                        unIsFriend.createtime = cursor.getString(cursor.getColumnIndex("createtime"));
                        unIsFriend.expiretime = cursor.getString(cursor.getColumnIndex("expiretime"));

                        unIsFriends.add(unIsFriend);
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return unIsFriends;
    }
}
