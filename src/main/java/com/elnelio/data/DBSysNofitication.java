/*
 * Keeps per-user named counters in sys_notification, one row looked up per userprimid and name
 * pair. updateInfo adds a delta to the counter and setInfo writes an absolute value. Both look the
 * row up through getInfoArrByName first and insert a new row through newSysNotification when none
 * is found. The methods are synchronized on the instance and call one another, which works because
 * Java monitors are reentrant.
 */
package com.elnelio.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnelio.lib.Functions;

import java.util.List;

public class DBSysNofitication {
    private SQLiteDatabase db = null;

    public DBSysNofitication(SQLiteDatabase theSQLLiteDatabase) {
        this.db = theSQLLiteDatabase;
    }

    /**
     * The log line tests db for null before calling isOpen or isReadOnly, so reporting a missing
     * handle cannot throw.
     */
    public synchronized boolean isDBOK() {
        if (db != null && db.isOpen() && !db.isReadOnly()) {
            return true;
        } else {
            System.out.println("DBMobileNotification lock:" + db + (db == null ? "" : " isOpen:" + db.isOpen() + " isReadOnly:" + db.isReadOnly()));
            return false;
        }
    }

    public synchronized void newSysNotification(SysNotification sysNotification) {
        if (isDBOK()) {
            db.beginTransaction();
            try {
            // The first value is bound to null, so that column is filled by the table rather than
            // copied from sysNotification.primid.
            db.execSQL("INSERT INTO sys_notification VALUES(?,?,?,?)", new Object[]{null, sysNotification.userprimid, sysNotification.name, sysNotification.nums});
            db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    public synchronized void newSysNotifications(List<SysNotification> sysNotifications) {
        if (isDBOK()) {
            db.beginTransaction();
            try {
            // One transaction covers the whole list, so a failure on any row rolls back the rows
            // before it; an empty list commits an empty transaction.
            for (SysNotification sysNotification : sysNotifications) {
                db.execSQL("INSERT INTO sys_notification VALUES(?,?,?,?)", new Object[]{null, sysNotification.userprimid, sysNotification.name, sysNotification.nums});
            }
            db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * nums is a delta: a stored 3 with nums -1 becomes 2, while a missing row is created holding
     * -1 itself.
     */
    public synchronized void updateInfo(int userprimid, String name, int nums) {
        if (isDBOK()) {
            if (!Functions.isStringEmpty(name) && userprimid > 0) {
                SysNotification theSysNotification = getInfoArrByName(userprimid, name);
                // A found row is told apart by primid above 0; for no match, getInfoArrByName
                // returns an object that keeps its constructed primid.
                if (theSysNotification.primid > 0) {
                    db.execSQL("UPDATE sys_notification SET nums=nums+(?) WHERE primid=?", new Object[]{nums, theSysNotification.primid});
                } else {
                    SysNotification sysNotification = new SysNotification();
                    sysNotification.userprimid = userprimid;
                    sysNotification.name = name;
                    sysNotification.nums = nums;

                    newSysNotification(sysNotification);
                }
            }
        }
    }

    /**
     * Overwrites nums instead of adding to it: a stored 3 with nums 5 becomes 5, and a missing row
     * is inserted holding 5.
     */
    public synchronized void setInfo(int userprimid, String name, int nums) {
        if (isDBOK()) {
            if (!Functions.isStringEmpty(name) && userprimid > 0) {
                SysNotification theSysNotification = getInfoArrByName(userprimid, name);
                if (theSysNotification.primid > 0) {
                    db.execSQL("UPDATE sys_notification SET nums=" + nums + " WHERE primid=" + theSysNotification.primid);
                } else {
                    SysNotification sysNotification = new SysNotification();
                    sysNotification.userprimid = userprimid;
                    sysNotification.name = name;
                    sysNotification.nums = nums;

                    newSysNotification(sysNotification);
                }
            }
        }
    }


    /**
     * Gives nums of the matching row, or the nums field of a freshly built SysNotification when
     * nothing matches or the database is unusable.
     */
    public synchronized int getNumsByName(int userprimid, String name) {
        SysNotification sysNotification = getInfoArrByName(userprimid, name);
        return sysNotification.nums;
    }

    /**
     * Only the first result row is read, so if a user has several rows with one name, only that
     * one is returned and later changed by updateInfo and setInfo.
     */
    public synchronized SysNotification getInfoArrByName(int userprimid, String name) {
        SysNotification sysNotification = new SysNotification();
        if (isDBOK()) {
            if (!name.equals("")) {
                Cursor cursor = db.rawQuery("SELECT * FROM sys_notification WHERE name=? AND userprimid=?", new String[]{name, String.valueOf(userprimid)});
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    sysNotification.primid = cursor.getInt(cursor.getColumnIndex("primid"));
                    sysNotification.userprimid = cursor.getInt(cursor.getColumnIndex("userprimid"));
                    sysNotification.name = cursor.getString(cursor.getColumnIndex("name"));
                    sysNotification.nums = cursor.getInt(cursor.getColumnIndex("nums"));
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return sysNotification;
    }
}
