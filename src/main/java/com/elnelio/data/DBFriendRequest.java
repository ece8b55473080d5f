/*
 * Reads and writes friend-request rows in the SQLite table bigx_friend_request through a database
 * handle supplied by the caller. Every public method is synchronized on the instance and starts
 * with isDBOK, so when the handle is missing, closed or read-only, inserts and deletes do nothing
 * and queries return empty results. Rows are mapped to FriendRequest objects column by column.
 * Lookups return a fresh FriendRequest whose fields are left untouched when no row matches, and
 * list queries return an empty list instead of null.
 */
package com.elnelio.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DBFriendRequest {
    /**
     * Shared by every method; this class never opens or closes it, so the handle's lifetime
     * belongs to whoever passed it in.
     */
    private SQLiteDatabase db   = null;

    public DBFriendRequest(SQLiteDatabase theSQLLiteDatabase) {
        db = theSQLLiteDatabase;
    }

    /**
     * 验证数据库是否可用
     */
    public synchronized boolean isDBOK() {
        boolean ret = true;
        // Read-only counts as unusable even for the query methods, so every operation, reads
        // included, needs a writable handle. The string concatenation on the next line handles a
        // null db, and the null guards keep that line from throwing.
        if (db == null || !db.isOpen() || db.isReadOnly()) {
            System.out.println("DBFriendRequest lock:"+db+" isOpen:"+(db != null && db.isOpen())+" isReadOnly:"+(db != null && db.isReadOnly()));
            ret = false;
        }
        return ret;
    }

    /**
     * 插入一条数据
     */
    public synchronized void newFriendRequest(FriendRequest theFriendRequest) {
        if (isDBOK()) {
            // Running the insert inside a transaction with endTransaction in finally means an
            // exception from execSQL leaves the transaction unmarked, so it rolls back instead of
            // staying open.
            db.beginTransaction();
            try {
            // The positional VALUES list has no column names, so the table's column order must
            // match this field order: primid, userprimid, requested, createtime, content, status,
            // permit, type, updatetime, comefrom.
            db.execSQL("INSERT INTO bigx_friend_request VALUES(?,?,?,?,?,?,?,?,?,?)", new Object[]{
                    theFriendRequest.primid, theFriendRequest.userprimid, theFriendRequest.requested, theFriendRequest.createtime,
                    theFriendRequest.content,theFriendRequest.status,theFriendRequest.permit,theFriendRequest.type,theFriendRequest.updatetime,theFriendRequest.comefrom
            });
            db.setTransactionSuccessful();
            } finally {
            db.endTransaction();
            }
        }
    }

    /**
     * 同时插入多条数据
     */
    public synchronized void newFriends(List<FriendRequest> theFriendRequestList) {
        if (isDBOK()) {
            db.beginTransaction();
            try {
            // All rows go into one transaction, so if any insert throws, none of the list is kept.
            // A null list throws here because isDBOK has already passed and the loop dereferences
            // it.
            for(FriendRequest friendRequest: theFriendRequestList) {
                db.execSQL("INSERT INTO bigx_friend_request VALUES(?,?,?,?,?,?,?,?,?,?)", new Object[]{
                        friendRequest.primid, friendRequest.userprimid, friendRequest.requested, friendRequest.createtime,
                        friendRequest.content,friendRequest.status,friendRequest.permit,friendRequest.type,friendRequest.updatetime,friendRequest.comefrom
                });
            }
            db.setTransactionSuccessful();
            } finally {
            db.endTransaction();
            }
        }
    }

    /**
     * 获取好友请求信息
     */
    public synchronized FriendRequest getInfoArr(int theUserPrimid, int theRequested) {
        // Returned as is when the database is unusable, an id is not positive, or nothing matches.
        // Callers can tell it from a real row only by its default field values.
        FriendRequest myFriendRequest = new FriendRequest();
        if (isDBOK() && theUserPrimid>0 && theRequested>0) {
            // Several rows may exist for one sender and recipient pair, and sorting by createtime
            // descending makes moveToFirst pick the most recent one.
            Cursor cursor = db.rawQuery("SELECT * FROM bigx_friend_request WHERE userprimid=? AND requested=? ORDER BY createtime DESC", new String[]
                    {String.valueOf(theUserPrimid), String.valueOf(theRequested)});
            if (cursor != null && cursor.getCount()>0) {
                cursor.moveToFirst();
                myFriendRequest.primid = cursor.getInt(cursor.getColumnIndex("primid"));
                myFriendRequest.userprimid = cursor.getInt(cursor.getColumnIndex("userprimid"));
                myFriendRequest.requested = cursor.getInt(cursor.getColumnIndex("requested"));
                myFriendRequest.createtime = cursor.getString(cursor.getColumnIndex("createtime"));
                myFriendRequest.content = cursor.getString(cursor.getColumnIndex("content"));
                myFriendRequest.status = cursor.getInt(cursor.getColumnIndex("status"));
                myFriendRequest.permit = cursor.getInt(cursor.getColumnIndex("permit"));
                myFriendRequest.type = cursor.getInt(cursor.getColumnIndex("type"));
                myFriendRequest.updatetime = cursor.getString(cursor.getColumnIndex("updatetime"));
                myFriendRequest.comefrom = cursor.getInt(cursor.getColumnIndex("comefrom"));
            }

            // The cursor is closed whether or not it held rows. It is not closed if a getter
            // throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        return myFriendRequest;
    }

    /**
     * 获取好友请求信息
     */
    public synchronized FriendRequest getInfoByPrimid(int thePrimid) {
        // Maps the same columns as getInfoArr but selects by primid, so at most the first matching
        // row is read.
        FriendRequest myFriendRequest = new FriendRequest();
        if (isDBOK() && thePrimid > 0) {
            Cursor cursor = db.rawQuery("SELECT * FROM bigx_friend_request WHERE primid=?", new String[]
                    {String.valueOf(thePrimid)});
            if (cursor != null && cursor.getCount()>0) {
                cursor.moveToFirst();
                myFriendRequest.primid = cursor.getInt(cursor.getColumnIndex("primid"));
                myFriendRequest.userprimid = cursor.getInt(cursor.getColumnIndex("userprimid"));
                myFriendRequest.requested = cursor.getInt(cursor.getColumnIndex("requested"));
                myFriendRequest.createtime = cursor.getString(cursor.getColumnIndex("createtime"));
                myFriendRequest.content = cursor.getString(cursor.getColumnIndex("content"));
                myFriendRequest.status = cursor.getInt(cursor.getColumnIndex("status"));
                myFriendRequest.permit = cursor.getInt(cursor.getColumnIndex("permit"));
                myFriendRequest.type = cursor.getInt(cursor.getColumnIndex("type"));
                myFriendRequest.updatetime = cursor.getString(cursor.getColumnIndex("updatetime"));
                myFriendRequest.comefrom = cursor.getInt(cursor.getColumnIndex("comefrom"));
            }

            if (cursor != null) {
                cursor.close();
            }
        }
        return myFriendRequest;
    }


    /**
     * 删除指定用户的好友请求
     */
    public synchronized boolean deleteByRequested(int theUserPrimid, int theRequested) {
        boolean isDelete = false;
        if (isDBOK() && theUserPrimid>0 && theRequested>0) {
            // Returns true once the statement runs, whether or not any row matched. It returns
            // false only when the guard fails.
            db.execSQL("DELETE FROM bigx_friend_request WHERE userprimid=? AND requested=?", new Object[]{theUserPrimid, theRequested});
            isDelete = true;
        }

        return isDelete;
    }

    /**
     * 删除
     */
    public synchronized void deleteByPrimid(int thePrimid) {
        if (isDBOK() && thePrimid>0) {
            db.execSQL("DELETE FROM bigx_friend_request WHERE primid=?", new Object[]{thePrimid});
        }
    }

    /**
     * 查询好友通知请求统计
     */
    public synchronized int getNumsByRequest(int theRequested, int theType, int theStatus) {
        int ret = 0;
        if (isDBOK() && theRequested>0) {
            String SQL = "";
            // -11 表示不按状态过滤
            if (theStatus != -11) {
                // theStatus and theType are integers appended into the SQL text; only theRequested
                // is bound as a parameter.
                SQL = " AND status="+theStatus;
            }
            String SQLType = "";
            // 12 表示不按类型过滤
            if (theType != 12) {
                SQLType = " AND type="+theType;
            }

            // GROUP BY userprimid yields one row per distinct sender, so the cursor's row count is
            // the number of senders rather than the number of requests. For example, three rows
            // from user 5 and one from user 8 give 2.
            Cursor cursor = db.rawQuery("SELECT primid FROM bigx_friend_request WHERE requested=?"+SQLType+SQL+" GROUP BY userprimid", new String[]
                    {String.valueOf(theRequested)});
            if (cursor != null && cursor.getCount()>0) {
                ret = cursor.getCount();
            }

            if (cursor != null) {
                cursor.close();
            }
        }
        return ret;
    }

    /**
     * 查询好友通知请求列表
     */
    public synchronized List<FriendRequest> getListByRequest(int theRequested, int theType, int theBegin, int theOffset) {
        List<FriendRequest> myFriendRequestList = new ArrayList();
        // theBegin may be zero but theOffset must be positive. Any failed check returns the empty
        // list.
        if (isDBOK() && theRequested>0 && theBegin>=0 && theOffset>0) {
            String SQL = "";
            // 12 表示不按类型过滤
            if (theType != 12) {
                SQL = " AND type="+theType;
            }
            // The inner query keeps one row per sender, and the outer query sorts those rows
            // newest first. SQLite reads LIMIT a,b as skip a rows and then return at most b, so
            // theBegin=20 and theOffset=10 returns the 21st through 30th senders.
            Cursor cursor = db.rawQuery("SELECT * FROM (SELECT * FROM bigx_friend_request WHERE requested=?"+SQL+" GROUP BY userprimid) ORDER BY createtime DESC LIMIT ?,?", new String[]
                    {String.valueOf(theRequested), String.valueOf(theBegin), String.valueOf(theOffset)});
            if (cursor != null && cursor.getCount()>0) {
                // A fresh cursor sits before the first row, so moveToNext both moves to the first
                // row and stops after the last.
                while(cursor.moveToNext()) {
                    FriendRequest myFriendRequest = new FriendRequest();
                    myFriendRequest.primid = cursor.getInt(cursor.getColumnIndex("primid"));
                    myFriendRequest.userprimid = cursor.getInt(cursor.getColumnIndex("userprimid"));
                    myFriendRequest.requested = cursor.getInt(cursor.getColumnIndex("requested"));
                    myFriendRequest.createtime = cursor.getString(cursor.getColumnIndex("createtime"));
                    myFriendRequest.content = cursor.getString(cursor.getColumnIndex("content"));
                    myFriendRequest.status = cursor.getInt(cursor.getColumnIndex("status"));
                    myFriendRequest.permit = cursor.getInt(cursor.getColumnIndex("permit"));
                    myFriendRequest.type = cursor.getInt(cursor.getColumnIndex("type"));
                    myFriendRequest.updatetime = cursor.getString(cursor.getColumnIndex("updatetime"));
                    myFriendRequest.comefrom = cursor.getInt(cursor.getColumnIndex("comefrom"));
                    myFriendRequestList.add(myFriendRequest);
                }
            }

            if (cursor != null) {
                cursor.close();
            }
        }
        return myFriendRequestList;
    }

    /**
     * 验证数据库中是否已经存在数据
     */
    public synchronized boolean isFriendRequestExist(int theUserPrimid, int theRequested) {
        boolean isExist = false;
        if (isDBOK() && theUserPrimid>0 && theRequested>0) {
            // Only rows with status 1 and type 1 count here, so a pair that has rows with other
            // status or type values still reports false.
            Cursor cursor = db.rawQuery("SELECT primid FROM bigx_friend_request WHERE requested=? AND userprimid=? AND status=1 AND type=1", new String[]
                    {String.valueOf(theRequested), String.valueOf(theUserPrimid)});
            if (cursor != null && cursor.getCount()>0) {
                isExist = true;
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return isExist;
    }
}
