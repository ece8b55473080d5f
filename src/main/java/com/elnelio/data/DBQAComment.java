/*
 * Adds, deletes and reads rows of bigx_qa_comment, the comments attached to a question through
 * qaprimid, using a SQLiteDatabase passed in by the caller. Each operation starts with isDBOK and
 * skips its work when the handle is null, closed or read-only. Inserts bind eight fields by
 * position within a transaction. getListByQAPrimid returns one page of a question's comments,
 * optionally newest first, and getInfoByPrimid returns a single comment. Both readers map columns
 * by name and return an empty result rather than null.
 */
package com.elnelio.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DBQAComment{
    private SQLiteDatabase db;

    public DBQAComment(SQLiteDatabase theSQLLiteDatabase){
        db=null;
        db=theSQLLiteDatabase;
    }

    /**
     * Applies to reads as well as writes. When it fails, the handle's open and read-only state is
     * printed to standard output and false is returned.
     */
    synchronized public boolean isDBOK(){
        boolean isOK=false;
        if(db!=null&&db.isOpen()&&!db.isReadOnly()){
            isOK=true;
        }else{
            System.out.println("DBQAComment lock:"+db+(db!=null?" isOpen:"+db.isOpen()+" isReadOnly:"+db.isReadOnly():""));
        }
        return isOK;
    }

    synchronized public void newQAComment(QAComment qaComment){
        if(isDBOK()){
            // Comments with a primid of 0 or below are ignored.
            if(qaComment.primid>0){
                db.beginTransaction();
                try{
                // The order of the eight values must match the column order of bigx_qa_comment. If
                // the insert throws, the transaction ends without the success mark and is rolled
                // back.
                db.execSQL("INSERT INTO bigx_qa_comment VALUES(?,?,?,?,?,?,?,?)",new Object[]{qaComment.primid, qaComment.userprimid, qaComment.qaprimid, qaComment.createtime, qaComment.content, qaComment.status, qaComment.updatetime, qaComment.at});
                db.setTransactionSuccessful();
                }finally{
                    db.endTransaction();
                }
            }
        }
    }

    synchronized public void newQAComments(List<QAComment> qaComments){
        if(isDBOK()){
            // A single transaction wraps the loop, so the list is saved in full or not at all.
            // Individual primids are not checked, and a null list throws at isEmpty.
            if(!qaComments.isEmpty()){
                db.beginTransaction();
                try{
                    for(final QAComment qaComment : qaComments){
                        db.execSQL("INSERT INTO bigx_qa_comment VALUES(?,?,?,?,?,?,?,?)",new Object[]{qaComment.primid, qaComment.userprimid, qaComment.qaprimid, qaComment.createtime, qaComment.content, qaComment.status, qaComment.updatetime, qaComment.at});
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
                db.execSQL("DELETE FROM bigx_qa_comment WHERE primid=?",new Object[]{primid});
            }
        }
    }

    synchronized public List<QAComment> getListByQAPrimid(final int qaPrimid,final int begin,final int offset,final int orderBy){
        List<QAComment> qaComments=new ArrayList<>();
        if(isDBOK()){
            // Unlike the answer listing, this method also requires a positive qaPrimid. Any failed
            // check returns the empty list without querying.
            if(qaPrimid>0&&begin>=0&&offset>0){
                String orderBySQLString="";
                // An orderBy of 1 gives newest-first order by createtime. Any other value leaves
                // the order to SQLite.
                if(orderBy==1){
                    orderBySQLString=" ORDER BY createtime DESC";
                }
                // LIMIT begin,offset skips begin rows and returns up to offset rows. For example,
                // begin=0 and offset=15 gives the first 15 comments.
                Cursor cursor=db.rawQuery("SELECT * FROM bigx_qa_comment WHERE qaprimid=?"+orderBySQLString+" LIMIT ?,?",new String[]{qaPrimid+"",begin+"",offset+""});
                if(cursor!=null&&cursor.getCount()>0){
                    while(cursor.moveToNext()){
                        QAComment qaComment=new QAComment();
                        qaComment.primid=cursor.getInt(cursor.getColumnIndex("primid"));
                        qaComment.userprimid=cursor.getInt(cursor.getColumnIndex("userprimid"));
                        qaComment.qaprimid=cursor.getInt(cursor.getColumnIndex("qaprimid"));
                        qaComment.createtime=cursor.getString(cursor.getColumnIndex("createtime"));
                        qaComment.content=cursor.getString(cursor.getColumnIndex("content"));
                        qaComment.status=cursor.getInt(cursor.getColumnIndex("status"));
                        qaComment.updatetime=cursor.getString(cursor.getColumnIndex("updatetime"));
                        // Every field is read by column name, so the read is unaffected by the
                        // table's column order.
                        qaComment.at=cursor.getInt(cursor.getColumnIndex("at"));
                        qaComments.add(qaComment);
                    }
                }
                if(cursor!=null){
                    cursor.close();
                }
            }
        }
        return qaComments;
    }

    synchronized public QAComment getInfoByPrimid(final int primid){
        // Stays unfilled when primid is not positive or no row matches, so the caller always
        // receives an object and never null.
        QAComment qaComment=new QAComment();
        if(isDBOK()){
            if(primid>0){
                Cursor cursor=db.rawQuery("SELECT * FROM bigx_qa_comment WHERE primid=?",new String[]{primid+""});
                if(cursor!=null&&cursor.getCount()>0){
                    // Only the first matching row is read. The cursor is closed afterwards whether
                    // or not a row was found.
                    cursor.moveToFirst();
                    qaComment.primid=cursor.getInt(cursor.getColumnIndex("primid"));
                    qaComment.userprimid=cursor.getInt(cursor.getColumnIndex("userprimid"));
                    qaComment.qaprimid=cursor.getInt(cursor.getColumnIndex("qaprimid"));
                    qaComment.createtime=cursor.getString(cursor.getColumnIndex("createtime"));
                    qaComment.content=cursor.getString(cursor.getColumnIndex("content"));
                    qaComment.status=cursor.getInt(cursor.getColumnIndex("status"));
                    qaComment.updatetime=cursor.getString(cursor.getColumnIndex("updatetime"));
                    qaComment.at=cursor.getInt(cursor.getColumnIndex("at"));
                }
                if(cursor!=null){
                    cursor.close();
                }
            }
        }
        return qaComment;
    }

}
