/*
 * Stores per-user key/value settings in sys_setting. Keys are uppercased with Locale.CHINA on
 * insert and compared as UPPER(key) on lookup, so "theme" and "Theme" find the same row. set and
 * update are the entry points: each looks the key up with getInfoArrByKey, then rewrites the found
 * row through updateInfo or creates one through newSysSetting. set always writes status 1, while
 * update writes the status it is given.
 */
package com.elnelio.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnelio.lib.Functions;

import java.util.Locale;

public class DBSysSetting {
    private SQLiteDatabase db = null;

    public DBSysSetting(SQLiteDatabase theSQLLiteDatabase) {
        this.db = theSQLLiteDatabase;
    }

    public synchronized boolean isDBOK() {
        if (db != null && db.isOpen() && !db.isReadOnly()) {
            return true;
        } else {
            System.out.println("DBSysSetting lock:" + db + " isOpen:" + (db != null && db.isOpen()) + " isReadOnly:" + (db != null && db.isReadOnly()));
            return false;
        }
    }

    /**
     * Returns the new row's id, or 0 when the database is not usable.
     */
    public synchronized int newSysSetting(SysSetting sysSetting) {
        int primid = 0;
        if (isDBOK()) {
            db.beginTransaction();
            try {
            db.execSQL("INSERT INTO sys_setting VALUES(?,?,?,?,?,?,?)", new Object[]{null, sysSetting.userprimid, sysSetting.key.toUpperCase(Locale.CHINA), sysSetting.val, sysSetting.createtime, sysSetting.updatetime, sysSetting.status});
            db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            // last_insert_rowid() gives the rowid of the latest insert on this connection. FROM
            // sys_setting makes the query return that same value once per stored row, and the row
            // just inserted ensures at least one, so only the first is read.
            Cursor cursor = db.rawQuery("select last_insert_rowid() from sys_setting", null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                primid = cursor.getInt(0);
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return primid;
    }

    public synchronized SysSetting getInfoArrByKey(int userprimid, String key) {
        SysSetting sysSetting = new SysSetting();
        if (isDBOK()) {
            if (!key.equals("")) {
                // The lookup key is uppercased the same way as on insert, and UPPER(key) also
                // catches a stored key that is not uppercase.
                Cursor cursor = db.rawQuery("SELECT * FROM sys_setting WHERE UPPER(key)=? AND userprimid=?", new String[]{key.toUpperCase(Locale.CHINA), String.valueOf(userprimid)});
                // With no match the returned SysSetting keeps its constructed fields; callers test
                // primid above 0 to tell the cases apart.
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    sysSetting.primid = cursor.getInt(cursor.getColumnIndex("primid"));
                    sysSetting.userprimid = cursor.getInt(cursor.getColumnIndex("userprimid"));
                    sysSetting.key = cursor.getString(cursor.getColumnIndex("key"));
                    sysSetting.val = cursor.getString(cursor.getColumnIndex("val"));
                    sysSetting.createtime = cursor.getString(cursor.getColumnIndex("createtime"));
                    sysSetting.updatetime = cursor.getString(cursor.getColumnIndex("updatetime"));
                    sysSetting.status = cursor.getInt(cursor.getColumnIndex("status"));
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return sysSetting;
    }

    /**
     * Writes only val, updatetime and status to the row of that primid; key, userprimid and
     * createtime stay as stored, and a primid of 0 or less does nothing.
     */
    public synchronized void updateInfo(SysSetting theSysSetting) {
        if (isDBOK()) {
            if (theSysSetting.primid > 0) {
                ContentValues initValues = new ContentValues();
                initValues.put("val", theSysSetting.val);
                initValues.put("updatetime", theSysSetting.updatetime);
                initValues.put("status", theSysSetting.status);
                db.update("sys_setting", initValues, "primid=?", new String[]{String.valueOf(theSysSetting.primid)});
            }
        }
    }

    /**
     * An empty key does nothing. A found row gets the new val, the current time as updatetime and
     * status 1. Otherwise a row is created with createtime and updatetime both taken from the
     * clock, and newSysSetting uppercases the key.
     */
    public synchronized void set(int userprimid, String key, String val) {
        if (!Functions.isStringEmpty(key)) {
            SysSetting sysSetting = this.getInfoArrByKey(userprimid, key);
            if (sysSetting.primid > 0) {
                sysSetting.val = val;
                sysSetting.updatetime = Functions.getDateTimeString(System.currentTimeMillis());
                sysSetting.status = 1;
                this.updateInfo(sysSetting);
            } else {
                sysSetting.userprimid = userprimid;
                sysSetting.key = key;
                sysSetting.val = val;
                sysSetting.status = 1;
                sysSetting.createtime = Functions.getDateTimeString(System.currentTimeMillis());
                sysSetting.updatetime = Functions.getDateTimeString(System.currentTimeMillis());
                this.newSysSetting(sysSetting);
            }
        }
    }

    /**
     * Follows the same lookup-then-write steps as set, but writes the caller's status in both
     * branches instead of 1.
     */
    public synchronized void update(int userprimid, String key, String val, int status) {
        if (!Functions.isStringEmpty(key)) {
            SysSetting sysSetting = this.getInfoArrByKey(userprimid, key);
            if (sysSetting.primid > 0) {
                sysSetting.val = val;
                sysSetting.updatetime = Functions.getDateTimeString(System.currentTimeMillis());
                sysSetting.status = status;
                this.updateInfo(sysSetting);
            } else {
                sysSetting.userprimid = userprimid;
                sysSetting.key = key;
                sysSetting.val = val;
                sysSetting.status = status;
                sysSetting.createtime = Functions.getDateTimeString(System.currentTimeMillis());
                sysSetting.updatetime = Functions.getDateTimeString(System.currentTimeMillis());
                this.newSysSetting(sysSetting);
            }
        }
    }
}
