/*
 * Stores, changes, deletes and looks up rows of the bigx_qa table through one SQLiteDatabase
 * handle that the caller supplies. Every public operation first calls isDBOK; when the handle is
 * null, closed or read-only it does nothing, or returns an empty QA, instead of throwing. Inserts
 * bind QA fields by position inside a transaction, updates change only the counter, status and
 * time columns, and reads map columns back by name. The methods are synchronized on the instance,
 * so calls through one DBQA object run one at a time.
 */
package com.elnelio.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

public class DBQA{
    /**
     * Shared by every method. A null handle is accepted here and turns every later operation into
     * a no-op through isDBOK.
     */
    private SQLiteDatabase db;

    public DBQA(SQLiteDatabase theSQLLiteDatabase){
        db=null;
        db=theSQLLiteDatabase;
    }

    /**
     * Requires a non-null, open and writable handle, even for read methods. On failure it prints
     * the handle state to standard output and returns false.
     */
    synchronized public boolean isDBOK(){
        boolean isOK=false;
        if(db!=null&&db.isOpen()&&!db.isReadOnly()){
            isOK=true;
        }else{
            System.out.println("DBQA lock:"+db+(db!=null?" isOpen:"+db.isOpen()+" isReadOnly:"+db.isReadOnly():""));
        }
        return isOK;
    }

    synchronized public void newQA(QA qa){
        if(isDBOK()){
            // A QA with a primid of 0 or below is dropped without any error.
            if(qa.primid>0){
                db.beginTransaction();
                try{
                // Values are bound by position, so this array must follow the column order of
                // bigx_qa. If execSQL throws, endTransaction runs without the success mark and the
                // insert is rolled back.
                db.execSQL("INSERT INTO bigx_qa VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?)",new Object[] {qa.primid, qa.userprimid, qa.askuserprimid, qa.createtime, qa.content, qa.libprimid, qa.asknums, qa.isrefuse, qa.commentnums, qa.follownums, qa.likenums, qa.messagenums, qa.status, qa.updatetime});
                db.setTransactionSuccessful();
                }finally{
                    db.endTransaction();
                }
            }
        }
    }

    synchronized public void newQAs(List<QA> qas){
        if(isDBOK()){
            // The whole list is written in one transaction, so one failing insert rolls back every
            // row of the batch. Entries are not filtered by primid here, and a null list throws at
            // isEmpty.
            if(!qas.isEmpty()){
                db.beginTransaction();
                try{
                for(final QA qa : qas){
                    db.execSQL("INSERT INTO bigx_qa VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?)",new Object[]{qa.primid, qa.userprimid, qa.askuserprimid, qa.createtime, qa.content, qa.libprimid, qa.asknums, qa.isrefuse, qa.commentnums, qa.follownums, qa.likenums, qa.messagenums, qa.status, qa.updatetime});
                }
                db.setTransactionSuccessful();
                }finally{
                    db.endTransaction();
                }
            }
        }
    }

    synchronized public void updateInfo(final QA qa){
        if(isDBOK()){
            if(qa.primid>0){
                // Only these eight columns change. content, the user ids, libprimid and createtime
                // keep their stored values.
                ContentValues args=new ContentValues();
                args.put("asknums",qa.asknums);
                args.put("isrefuse",qa.isrefuse);
                args.put("commentnums",qa.commentnums);
                args.put("follownums",qa.follownums);
                args.put("likenums",qa.likenums);
                args.put("messagenums",qa.messagenums);
                args.put("status",qa.status);
                args.put("updatetime",qa.updatetime);
                // Runs without an explicit transaction. A primid with no matching row updates
                // nothing and raises no error.
                db.update("bigx_qa", args, "primid=?", new String[]{qa.primid+""});
            }
        }
    }

    synchronized public void deleteByPrimid(final int primid){
        if(isDBOK()){
            if(primid>0){
                db.execSQL("DELETE FROM bigx_qa WHERE primid=?",new Object[]{primid});
            }
        }
    }

    synchronized public QA getInfoByPrimid(final int primid){
        // This object is returned even when nothing is found, so callers get a default QA and
        // never null. For example, a primid of 0 skips the query and returns it unfilled.
        QA qa=new QA();
        if(isDBOK()){
            if(primid>0){
                Cursor cursor=db.rawQuery("SELECT * FROM bigx_qa WHERE primid=?",new String[]{primid+""});
                if(cursor!=null&&cursor.getCount()>0){
                    cursor.moveToFirst();
                    // Columns are found by name, so this mapping does not depend on table column
                    // order. Only the first matching row is read.
                    qa.primid=cursor.getInt(cursor.getColumnIndex("primid"));
                    qa.userprimid=cursor.getInt(cursor.getColumnIndex("userprimid"));
                    qa.askuserprimid=cursor.getInt(cursor.getColumnIndex("askuserprimid"));
                    qa.createtime=cursor.getString(cursor.getColumnIndex("createtime"));
                    qa.content=cursor.getString(cursor.getColumnIndex("content"));
                    qa.libprimid=cursor.getInt(cursor.getColumnIndex("libprimid"));
                    qa.asknums=cursor.getInt(cursor.getColumnIndex("asknums"));
                    qa.isrefuse=cursor.getInt(cursor.getColumnIndex("isrefuse"));
                    qa.commentnums=cursor.getInt(cursor.getColumnIndex("commentnums"));
                    qa.follownums=cursor.getInt(cursor.getColumnIndex("follownums"));
                    qa.likenums=cursor.getInt(cursor.getColumnIndex("likenums"));
                    qa.messagenums=cursor.getInt(cursor.getColumnIndex("messagenums"));
                    qa.status=cursor.getInt(cursor.getColumnIndex("status"));
                    qa.updatetime=cursor.getString(cursor.getColumnIndex("updatetime"));
                }
                if(cursor!=null){
                    cursor.close();
                }
            }
        }
        return qa;
    }

}
