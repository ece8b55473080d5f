/*
 * Wraps a SQLite handle for the sys_im_dialog table. It inserts a conversation and returns the new
 * id, reads single rows or paged lists into IMDialog by column name, and adjusts counters or the
 * top time or deletes rows. Each public method is synchronized on the instance and checks isDBOK
 * first, so a closed or read-only handle turns writes into no-ops and reads into empty results.
 */
package com.elnelio.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes rows of sys_im_dialog (one row per conversation, with its message count nums and
 * unread count newnums) through a database handle it is given but never opens or closes.
 */
public class DBIMDialog {
	private SQLiteDatabase db=null;
    public DBIMDialog(SQLiteDatabase theSQLLiteDatabase){
    	db=theSQLLiteDatabase;
    }

    /**
     * 是不是数据库可用
     * @return boolean
     */
    public synchronized boolean isDBOK(){
    	// On failure it prints the handle along with its open and read-only flags, or only "null"
    	// when there is no handle.
    	boolean theIsOk=false;
    	if(db!=null && db.isOpen() && !db.isReadOnly()){
    		theIsOk=true;
    	}else{
    		System.out.println("DBIMDialog lock:"+db+(db!=null?" isOpen:"+db.isOpen()+" isReadOnly:"+db.isReadOnly():""));
    	}
    	return theIsOk;
    }

    /**
     * 创建对话
     * @param imDialog:IMDialog
     * @return int 新的primid，0为失败
     */
    public synchronized int newIMDialog(IMDialog imDialog){
    	int xReturn=0;
    	if(isDBOK()){
    		// The thirteen values follow the table's column order. The null in the first slot goes
    		// to primid, and the id read back below is the row id SQLite assigned.
    		db.execSQL("INSERT INTO sys_im_dialog VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?)",new Object[]{
    			null,
    			imDialog.userprimid,
    			imDialog.type,
    			imDialog.parentid,
    			imDialog.createtime,
    			imDialog.updatetime,
    			imDialog.toptime,
    			imDialog.nums,
    			imDialog.newnums,
    			imDialog.app,
    			imDialog.isnotification,
    			imDialog.background,
    			imDialog.invisible
    		});
    		// This select returns the same last_insert_rowid() value on every table row, so the
    		// first row is enough. If the cursor is empty, the result stays 0.
    		Cursor theSearroCursor=db.rawQuery("select last_insert_rowid() from sys_im_dialog", null);
    		if(theSearroCursor!=null && theSearroCursor.moveToFirst()){
    			xReturn=theSearroCursor.getInt(0);
    		}
    		if(theSearroCursor!=null){theSearroCursor.close();}
    	}
    	return xReturn;
    }

    /**
     * 查询对话，没有时返回primid为0的对象
     */
    public synchronized IMDialog getInfoArr(int userprimid,int type,int parentid,int app){
    	return getOne("SELECT * FROM sys_im_dialog WHERE userprimid=? AND type=? AND parentid=? AND app=? LIMIT 0,1",
    			new String[] {String.valueOf(userprimid),String.valueOf(type),String.valueOf(parentid),String.valueOf(app)});
    }

    public synchronized IMDialog getInfoArrByPrimid(int primid){
    	return getOne("SELECT * FROM sys_im_dialog WHERE primid=?", new String[] {String.valueOf(primid)});
    }

    /**
     * 查询用户的对话列表; orderBy 1: 置顶的在前，然后最新的在前
     */
    public synchronized List<IMDialog> getListByUserPrimid(int userprimid,int type,int begin,int offset,int orderBy){
    	List<IMDialog> imDialogs=new ArrayList<>();
    	// A negative begin or an offset of zero returns an empty list without querying. For
    	// example, begin 20 and offset 20 give rows 21 to 40 of the ordering.
    	if(isDBOK() && begin>=0 && offset>0){
    		// Any orderBy other than 1 adds no ORDER BY clause, which leaves row order to SQLite.
    		String sqlOrderBy=orderBy==1?" ORDER BY toptime DESC, updatetime DESC":"";
    		Cursor theSearroCursor=db.rawQuery("SELECT * FROM sys_im_dialog WHERE userprimid=? AND type=?"+sqlOrderBy+" LIMIT ?,?",
    				new String[] {String.valueOf(userprimid),String.valueOf(type),String.valueOf(begin),String.valueOf(offset)});
    		while(theSearroCursor.moveToNext()){
    			imDialogs.add(fromCursor(theSearroCursor));
    		}
    		theSearroCursor.close();
    	}
    	return imDialogs;
    }

    /**
     * 修改消息数量: newnums加newNums，nums加nums；updatetime为空时不修改
     */
    public synchronized void updateNumsByPrimid(int primid,int newNums,int nums,String updatetime){
    	if(isDBOK() && primid>0){
    		// Both counts are added rather than set, so negative arguments lower them. For
    		// example, newNums 1 and nums 1 on a row holding 3 and 10 give 4 and 11.
    		db.execSQL("UPDATE sys_im_dialog SET newnums=newnums+?,nums=nums+? WHERE primid=?",new Object[]{newNums,nums,primid});
    		// A null or empty updatetime leaves the stored time unchanged, so only the counters
    		// move.
    		if(updatetime!=null && !updatetime.equals("")){
    			db.execSQL("UPDATE sys_im_dialog SET updatetime=? WHERE primid=?",new Object[]{updatetime,primid});
    		}
    	}
    }

    /**
     * 设为已读
     */
    public synchronized void setEmptyNewNumsByPrimid(int primid){
    	if(isDBOK() && primid>0){
    		db.execSQL("UPDATE sys_im_dialog SET newnums=0 WHERE primid=?",new Object[]{primid});
    	}
    }

    /**
     * 清空记录，对话保留
     */
    public synchronized void setEmptyNumsByPrimid(int primid){
    	if(isDBOK() && primid>0){
    		db.execSQL("UPDATE sys_im_dialog SET nums=0,newnums=0 WHERE primid=?",new Object[]{primid});
    	}
    }

    /**
     * 置顶对话
     */
    public synchronized void defaultDialog(int primid){
    	if(isDBOK() && primid>0){
    		// toptime holds the local time as text in SQLite's datetime format, so the toptime
    		// DESC sort in getListByUserPrimid puts the most recently pinned conversation first.
    		db.execSQL("UPDATE sys_im_dialog SET toptime=datetime('now','localtime') WHERE primid=?",new Object[]{primid});
    	}
    }

    /**
     * Like every writer here, a primid of zero or below does nothing.
     */
    public synchronized void deleteByPrimid(int primid){
    	if(isDBOK() && primid>0){
    		db.execSQL("DELETE FROM sys_im_dialog WHERE primid=?",new Object[]{primid});
    	}
    }

    public synchronized void deleteByUserPrimid(int userprimid){
    	if(isDBOK() && userprimid>0){
    		db.execSQL("DELETE FROM sys_im_dialog WHERE userprimid=?",new Object[]{userprimid});
    	}
    }

    /**
     * When no row matches or the handle is unusable, the result is a new IMDialog with its default
     * field values rather than null, so callers test its primid. Only the first matching row is
     * mapped.
     */
    private IMDialog getOne(String sql,String[] args){
    	IMDialog imDialog=new IMDialog();
    	if(isDBOK()){
    		Cursor theSearroCursor=db.rawQuery(sql, args);
    		if(theSearroCursor.moveToFirst()){
    			imDialog=fromCursor(theSearroCursor);
    		}
    		theSearroCursor.close();
    	}
    	return imDialog;
    }

    /**
     * Columns are looked up by name, so the mapping does not depend on the order of columns that
     * SELECT * returns.
     */
    private IMDialog fromCursor(Cursor c){
    	IMDialog imDialog=new IMDialog();
    	imDialog.primid=c.getInt(c.getColumnIndex("primid"));
    	imDialog.userprimid=c.getInt(c.getColumnIndex("userprimid"));
    	imDialog.type=c.getInt(c.getColumnIndex("type"));
    	imDialog.parentid=c.getInt(c.getColumnIndex("parentid"));
    	imDialog.createtime=c.getString(c.getColumnIndex("createtime"));
    	imDialog.updatetime=c.getString(c.getColumnIndex("updatetime"));
    	imDialog.toptime=c.getString(c.getColumnIndex("toptime"));
    	imDialog.nums=c.getInt(c.getColumnIndex("nums"));
    	imDialog.newnums=c.getInt(c.getColumnIndex("newnums"));
    	imDialog.app=c.getInt(c.getColumnIndex("app"));
    	imDialog.isnotification=c.getInt(c.getColumnIndex("isnotification"));
    	imDialog.background=c.getString(c.getColumnIndex("background"));
    	imDialog.invisible=c.getInt(c.getColumnIndex("invisible"));
    	return imDialog;
    }
}
