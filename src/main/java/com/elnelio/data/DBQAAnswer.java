/*
 * Writes, pages through, deletes and fetches rows of bigx_qa_answer, which are tied to a question
 * by qaprimid, using a caller-supplied SQLiteDatabase. Each method first checks the handle with
 * isDBOK and quietly skips its work when the check fails. Single and batch inserts bind eleven
 * fields by position inside a transaction. getListByQAPrimid returns one page of answers for a
 * question, optionally newest first, and getInfoByPrimid returns one answer. Both readers rebuild
 * QAAnswer objects by column name and return an empty result rather than null.
 */
package com.elnelio.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DBQAAnswer{
    /**
     * Used by all methods and never reassigned after construction. A null value makes every
     * operation a no-op.
     */
    private SQLiteDatabase db;

    public DBQAAnswer(SQLiteDatabase theSQLLiteDatabase){
        db=null;
        db=theSQLLiteDatabase;
    }

    /**
     * Read and write methods alike require an open, writable handle. When the check fails, the
     * handle state is printed and false is returned.
     */
    synchronized public boolean isDBOK(){
        boolean isOK=false;
        if(db!=null&&db.isOpen()&&!db.isReadOnly()){
            isOK=true;
        }else{
            System.out.println("DBQAAnswer lock:"+db+(db!=null?" isOpen:"+db.isOpen()+" isReadOnly:"+db.isReadOnly():""));
        }
        return isOK;
    }

    synchronized public void newQAAnswer(QAAnswer qaAnswer){
        if(isDBOK()){
            // Answers with a primid of 0 or below are skipped without an error.
            if(qaAnswer.primid>0){
                db.beginTransaction();
                try{
                    // The eleven values must follow the table's column order, because the
                    // statement lists no column names. If the insert throws, the finally block
                    // ends the transaction unmarked and nothing is kept.
                    db.execSQL("INSERT INTO bigx_qa_answer VALUES(?,?,?,?,?,?,?,?,?,?,?)",new Object[]{qaAnswer.primid, qaAnswer.userprimid, qaAnswer.createtime, qaAnswer.qaprimid, qaAnswer.content, qaAnswer.contenttype, qaAnswer.messagetype, qaAnswer.atuserprimid, qaAnswer.status, qaAnswer.updatetime, qaAnswer.type});
                    db.setTransactionSuccessful();
                }finally{
                    db.endTransaction();
                }
            }
        }
    }

    synchronized public void newQAAnswers(List<QAAnswer> qaAnswers){
        if(isDBOK()){
            // All answers share one transaction, so the batch is stored completely or not at all.
            // Entries are not checked for primid, and an empty list skips opening a transaction.
            if(!qaAnswers.isEmpty()){
                db.beginTransaction();
                try{
                    for(final QAAnswer qaAnswer : qaAnswers){
                        db.execSQL("INSERT INTO bigx_qa_answer VALUES(?,?,?,?,?,?,?,?,?,?,?)",new Object[]{qaAnswer.primid, qaAnswer.userprimid, qaAnswer.createtime, qaAnswer.qaprimid, qaAnswer.content, qaAnswer.contenttype, qaAnswer.messagetype, qaAnswer.atuserprimid, qaAnswer.status, qaAnswer.updatetime, qaAnswer.type});
                    }
                    db.setTransactionSuccessful();
                }finally{
                    db.endTransaction();
                }
            }
        }
    }

    synchronized public List<QAAnswer> getListByQAPrimid(final int QAPrimid,final int begin,final int offset,final int orderBy){
        List<QAAnswer> qaAnswerList=new ArrayList<>();
        if(isDBOK()){
            // If begin is below 0 or offset is not positive, the query is skipped and an empty
            // list is returned. QAPrimid itself is not range-checked here.
            if(begin>=0&&offset>0){
                String orderBySQLString="";
                // Only the value 1 sorts by createtime, newest first. Any other value adds no
                // ORDER BY, so SQLite chooses the row order.
                if(orderBy==1){
                    orderBySQLString=" ORDER BY createtime DESC";
                }
                // In SQLite, LIMIT a,b skips a rows and returns at most b rows. For example,
                // begin=20 and offset=10 yields the 21st to 30th matching answers. All three
                // arguments are bound as strings.
                Cursor cursor=db.rawQuery("SELECT * FROM bigx_qa_answer WHERE qaprimid=?"+orderBySQLString+" LIMIT ?,?",new String[]{QAPrimid+"",begin+"",offset+""});
                // moveToNext starts before the first row, so the loop visits every row in the page
                // exactly once.
                if(cursor!=null&&cursor.getCount()>0){
                    while(cursor.moveToNext()){
                        QAAnswer qaAnswer=new QAAnswer();
                        qaAnswer.primid=cursor.getInt(cursor.getColumnIndex("primid"));
                        qaAnswer.userprimid=cursor.getInt(cursor.getColumnIndex("userprimid"));
                        qaAnswer.createtime=cursor.getString(cursor.getColumnIndex("createtime"));
                        qaAnswer.qaprimid=cursor.getInt(cursor.getColumnIndex("qaprimid"));
                        qaAnswer.content=cursor.getString(cursor.getColumnIndex("content"));
                        qaAnswer.contenttype=cursor.getInt(cursor.getColumnIndex("contenttype"));
                        qaAnswer.messagetype=cursor.getInt(cursor.getColumnIndex("messagetype"));
                        qaAnswer.atuserprimid=cursor.getInt(cursor.getColumnIndex("atuserprimid"));
                        qaAnswer.status=cursor.getInt(cursor.getColumnIndex("status"));
                        qaAnswer.updatetime=cursor.getString(cursor.getColumnIndex("updatetime"));
                        qaAnswer.type=cursor.getInt(cursor.getColumnIndex("type"));
                        qaAnswerList.add(qaAnswer);
                    }
                }
                if(cursor!=null){
                    cursor.close();
                }
            }
        }
        // Callers always get a list, which is empty when the handle check, the paging check or the
        // query finds nothing.
        return qaAnswerList;

    }

    synchronized public void deleteByPrimid(final int primid){
        if(isDBOK()){
            if(primid>0){
                db.execSQL("DELETE FROM bigx_qa_answer WHERE primid=?",new Object[]{primid});
            }
        }
    }

    synchronized public QAAnswer getInfoByPrimid(final int primid){
        // This object is returned as-is when primid is 0 or below or no row matches, so the result
        // is never null.
        QAAnswer qaAnswer=new QAAnswer();
        if(isDBOK()){
            if(primid>0){
                Cursor cursor=db.rawQuery("SELECT * FROM bigx_qa_answer WHERE primid=?",new String[]{primid+""});
                if(cursor!=null&&cursor.getCount()>0){
                    // A fresh cursor sits before the first row, so moveToNext lands on the first
                    // row, just as moveToFirst does in the other readers.
                    cursor.moveToNext();
                    qaAnswer.primid=cursor.getInt(cursor.getColumnIndex("primid"));
                    qaAnswer.userprimid=cursor.getInt(cursor.getColumnIndex("userprimid"));
                    qaAnswer.createtime=cursor.getString(cursor.getColumnIndex("createtime"));
                    qaAnswer.qaprimid=cursor.getInt(cursor.getColumnIndex("qaprimid"));
                    qaAnswer.content=cursor.getString(cursor.getColumnIndex("content"));
                    qaAnswer.contenttype=cursor.getInt(cursor.getColumnIndex("contenttype"));
                    qaAnswer.messagetype=cursor.getInt(cursor.getColumnIndex("messagetype"));
                    qaAnswer.atuserprimid=cursor.getInt(cursor.getColumnIndex("atuserprimid"));
                    qaAnswer.status=cursor.getInt(cursor.getColumnIndex("status"));
                    qaAnswer.updatetime=cursor.getString(cursor.getColumnIndex("updatetime"));
                    qaAnswer.type=cursor.getInt(cursor.getColumnIndex("type"));
                }
                if(cursor!=null){
                    cursor.close();
                }
            }
        }
        return qaAnswer;
    }

}
