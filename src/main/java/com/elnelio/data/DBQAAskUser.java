/*
 * Inserts and deletes rows of bigx_qa_ask_user, which links a user to a question by userprimid and
 * qaprimid, through a caller-supplied SQLiteDatabase. Every write first calls isDBOK and does
 * nothing when the handle is null, closed or read-only. Inserts bind six fields by position inside
 * a transaction. Rows can be deleted by their own primid or by a user and question pair.
 */
package com.elnelio.data;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

public class DBQAAskUser{
    private SQLiteDatabase db;

    public DBQAAskUser(SQLiteDatabase theSQLLiteDatabase){
        db=null;
        db=theSQLLiteDatabase;
    }

    synchronized public boolean isDBOK(){
        boolean isOK=false;
        // Even a delete needs a writable handle. Otherwise the state is printed and false is
        // returned.
        if(db!=null&&db.isOpen()&&!db.isReadOnly()){
            isOK=true;
        }else{
            System.out.println("DBQAAskUser lock:"+db+(db!=null?" isOpen:"+db.isOpen()+" isReadOnly:"+db.isReadOnly():""));
        }
        return isOK;
    }

    synchronized public void newQAAskUser(QAAskUser qaAskUser){
        if(isDBOK()){
            if(qaAskUser.primid>0){
                db.beginTransaction();
                try{
                // The six values are bound in the table's column order. A thrown exception leaves
                // the transaction unmarked, so endTransaction rolls it back.
                db.execSQL("INSERT INTO bigx_qa_ask_user VALUES(?,?,?,?,?,?)",new Object[]{qaAskUser.primid, qaAskUser.qaprimid, qaAskUser.userprimid, qaAskUser.createtime, qaAskUser.status, qaAskUser.updatetime});
                db.setTransactionSuccessful();
                }finally{
                    db.endTransaction();
                }
            }
        }
    }

    synchronized public void newQAAskUsers(List<QAAskUser> qaAskUsers){
        if(isDBOK()){
            // One transaction covers the whole list, so a failure undoes every insert in it.
            // Entries are not filtered by primid.
            if(!qaAskUsers.isEmpty()){
                db.beginTransaction();
                try{
                    for(final QAAskUser qaAskUser : qaAskUsers){
                        db.execSQL("INSERT INTO bigx_qa_ask_user VALUES(?,?,?,?,?,?)",new Object[]{qaAskUser.primid, qaAskUser.qaprimid, qaAskUser.userprimid, qaAskUser.createtime, qaAskUser.status, qaAskUser.updatetime});
                    }
                    db.setTransactionSuccessful();
                }finally{
                    db.endTransaction();
                }
            }
        }
    }

    synchronized public void deleteByPrimid(final int primid){
        if(isDBOK()){
            if(primid>0){
                db.execSQL("DELETE FROM bigx_qa_ask_user WHERE primid=?",new Object[]{primid});
            }
        }
    }

    synchronized public void deleteQAAskUser(final int userPrimid,final int qaPrimid){
        if(isDBOK()){
            if(userPrimid>0&&qaPrimid>0){
                // Removes every row that matches both ids, which may be more than one row. The
                // call is skipped unless both ids are positive.
                db.execSQL("DELETE FROM bigx_qa_ask_user WHERE userprimid=? AND qaprimid=?",new Object[]{userPrimid,qaPrimid});
            }
        }
    }

}
