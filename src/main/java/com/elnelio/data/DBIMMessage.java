/*
 * Stores and queries rows of the sys_im_message table through one SQLiteDatabase handle given to
 * the constructor, with lookups by message id and user, by dialog, or by user alone. Most methods
 * first call isDBOK, so a null, closed or read-only handle turns their writes into no-ops and
 * their reads into empty results. The two insert methods bind 24 values by position, while every
 * read method copies a row into a new IMMessage by column name. Messages change state by updating
 * the send, read, status and receipt columns, and rows with send=2 are the ones getDraftIMMessage
 * reads and that the dialog list and resend queries leave out.
 */
package com.elnelio.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnelio.lib.Functions;

import java.util.ArrayList;
import java.util.List;

/**
 * Every public method except getDraftIMMessage is synchronized on this instance, so calls through
 * one DBIMMessage run one at a time; code that uses the same database handle through another
 * object does not take this lock.
 */
public class DBIMMessage {
	/**
	 * The handle is never opened or closed in this class; its lifecycle stays with whoever passes
	 * it in.
	 */
	private SQLiteDatabase db=null;
    /**
     * Stores the handle as given; a null handle is accepted and makes isDBOK return false on every
     * later call.
     */
    public DBIMMessage(SQLiteDatabase theSQLLiteDatabase){
    	db=theSQLLiteDatabase;
    } 
    
    /**
     * 是不是数据库可用
     * @return boolean
     */
    public synchronized boolean isDBOK(){
        // Requires a non-null, open and writable handle; read methods use the same check, so a
        // read-only handle also makes their queries return nothing.
        boolean theIsOk=false;
    	if(db!=null && db.isOpen() && !db.isReadOnly()){
    		theIsOk=true;
    	}else{
    		// On failure the handle's state is printed to standard output; the ternary avoids
    		// calling isOpen or isReadOnly on a null handle.
    		System.out.println("DBIMMessage lock:"+db+(db!=null?" isOpen:"+db.isOpen()+" isReadOnly:"+db.isReadOnly():""));
    	}
    	return theIsOk;
    }  
    
    /**
     * 创建对象
     * @param imMessage:IMMessage
     * @return Int
     */
    public synchronized int newIMMessage(IMMessage imMessage){
    	// Stays 0 when the database is unusable or the id query yields no row, so callers can read
    	// 0 as "no row inserted".
    	int xReturn=0;
    	if(isDBOK()){
    		// The insert runs inside a transaction; setTransactionSuccessful must come before
    		// endTransaction in the finally block, or the insert is rolled back, and if execSQL
    		// throws, the rollback happens and the exception propagates.
    		db.beginTransaction();
    		try{
    		// 24 placeholders: the first is bound to null and the other 23 must stay in the
    		// table's column order, so adding or reordering a column means changing this array and
    		// the one in newIMMessages together.
    		db.execSQL("INSERT INTO sys_im_message VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",new Object[]{
	    			null,
	    			imMessage.id,
	    			imMessage.userprimid,
	    			imMessage.imuserid,
	    			imMessage.messageimuserid,
	    			imMessage.chatuserprimid,
	    			imMessage.chatimuserid,
	    			imMessage.messagechatimuserid,
	        		imMessage.createtime,
	        		imMessage.contenttime,
	        		imMessage.content,
	        		imMessage.messagetype,
	        		imMessage.contenttype,
	        		imMessage.status,
	        		imMessage.read,
	        		imMessage.type,
	        		imMessage.send,
	        		imMessage.sendnums,
	        		imMessage.lastsendtime,
	        		imMessage.receipt,
	        		imMessage.receipttime,
	        		imMessage.invisible,
	        		imMessage.app,
	        		imMessage.dialog
	    		});    	    		
    		db.setTransactionSuccessful();
    		}finally{
    			db.endTransaction();
    		}

    		//开始查询是否成功，然后返回内容
    		Cursor theSearroCursor=db.rawQuery("select last_insert_rowid() from sys_im_message", null);
    		if(theSearroCursor!=null && theSearroCursor.getCount()>0){
    			theSearroCursor.moveToFirst();
    			xReturn=theSearroCursor.getInt(0);
        	}
        	if(theSearroCursor!=null){theSearroCursor.close();}
    	}
    	return(xReturn);    	
    }
    
    /**
     * 添加对象
     * @param IMMessages:List
     */
    public synchronized void newIMMessages(List<IMMessage> IMMessages){
    	// All rows are inserted in one transaction, so an exception on any element rolls back the
    	// whole batch; an empty list commits nothing, a null list throws when iterated, and no row
    	// ids are returned.
    	if(isDBOK()){
    		db.beginTransaction();
    		try{
    		for(IMMessage imMessage:IMMessages){
        		// Same 24-value layout as newIMMessage; keep both arrays in step with the table.
        		db.execSQL("INSERT INTO sys_im_message VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",new Object[]{
        			null,
        			imMessage.id,
        			imMessage.userprimid,
        			imMessage.imuserid,
        			imMessage.messageimuserid,
        			imMessage.chatuserprimid,
	    			imMessage.chatimuserid,
	    			imMessage.messagechatimuserid,
	        		imMessage.createtime,
	        		imMessage.contenttime,
	        		imMessage.content,
	        		imMessage.messagetype,
	        		imMessage.contenttype,
	        		imMessage.status,
	        		imMessage.read,
	        		imMessage.type,
	        		imMessage.send,
	        		imMessage.sendnums,
	        		imMessage.lastsendtime,
	        		imMessage.receipt,
	        		imMessage.receipttime,
	        		imMessage.invisible,
	        		imMessage.app,
	        		imMessage.dialog
        		});    	    	   		
    		}
    		db.setTransactionSuccessful();
    		}finally{
    			db.endTransaction();
    		}
    	}
    }
    
    /**
     * 通过用户和ID查询消息
     * @param userprimid:int
     * @param Id:String
     * @return boolean
     */
    public synchronized boolean isExistById(int userprimid,String Id){
    	boolean xReturn=false;
    	// Returns false without querying when the database is unusable or Functions.isStringEmpty
    	// reports the id as empty.
    	if(isDBOK() && !Functions.isStringEmpty(Id)){
    		// Both id and userprimid must match, so the same id stored under another user counts
    		// as absent; LIMIT 0,1 stops at the first hit because only existence matters.
    		Cursor theSearroCursor=db.rawQuery("SELECT primid FROM sys_im_message WHERE id=? AND userprimid=? LIMIT 0,1", new String[] {Id,String.valueOf(userprimid)});
    		if(theSearroCursor!=null && theSearroCursor.getCount()>0){
    			xReturn=true;
    		}  		
    		if(theSearroCursor!=null){theSearroCursor.close();}
    	}
    	return xReturn;
    }

    /**
     * 查询最后一条消息
     * @param DialogId:int
     * @return IMMessage
     */
    public synchronized IMMessage getLatestByDialog(int DialogId){
    	// An empty IMMessage, never null, is returned when nothing matches, so callers tell
    	// absence from its field values.
    	IMMessage imMessage=new IMMessage();
    	// Only rows with invisible=1 in the dialog are considered, and the one with the greatest
    	// contenttime is taken.
    	Cursor theSearroCursor=db.rawQuery("SELECT * FROM sys_im_message WHERE dialog=? AND invisible=1 ORDER BY contenttime DESC LIMIT 0,1", new String[] {String.valueOf(DialogId)});
    	if(theSearroCursor!=null && theSearroCursor.getCount()>0){
    		theSearroCursor.moveToFirst();  
    		// Columns are looked up by name, so this copy does not depend on column order, unlike
    		// the inserts.
    		imMessage.primid=theSearroCursor.getInt(theSearroCursor.getColumnIndex("primid"));
   			imMessage.id=theSearroCursor.getString(theSearroCursor.getColumnIndex("id"));
   			imMessage.userprimid=theSearroCursor.getInt(theSearroCursor.getColumnIndex("userprimid"));
   			imMessage.imuserid=theSearroCursor.getString(theSearroCursor.getColumnIndex("imuserid"));
   			imMessage.messageimuserid=theSearroCursor.getString(theSearroCursor.getColumnIndex("messageimuserid"));	    			
    		imMessage.chatuserprimid=theSearroCursor.getInt(theSearroCursor.getColumnIndex("chatuserprimid"));
   			imMessage.chatimuserid=theSearroCursor.getString(theSearroCursor.getColumnIndex("chatimuserid"));
   			imMessage.messagechatimuserid=theSearroCursor.getString(theSearroCursor.getColumnIndex("messagechatimuserid"));
   			imMessage.content=theSearroCursor.getString(theSearroCursor.getColumnIndex("content"));
   			imMessage.app=theSearroCursor.getInt(theSearroCursor.getColumnIndex("app"));
   			imMessage.messagetype=theSearroCursor.getInt(theSearroCursor.getColumnIndex("messagetype"));
   			imMessage.contenttype=theSearroCursor.getInt(theSearroCursor.getColumnIndex("contenttype"));
   			imMessage.createtime=theSearroCursor.getString(theSearroCursor.getColumnIndex("createtime"));
    		imMessage.contenttime=theSearroCursor.getString(theSearroCursor.getColumnIndex("contenttime"));
    		imMessage.invisible=theSearroCursor.getInt(theSearroCursor.getColumnIndex("invisible"));
   			imMessage.status=theSearroCursor.getInt(theSearroCursor.getColumnIndex("status"));
   			imMessage.read=theSearroCursor.getInt(theSearroCursor.getColumnIndex("read"));
   			imMessage.type=theSearroCursor.getInt(theSearroCursor.getColumnIndex("type"));
   			imMessage.send=theSearroCursor.getInt(theSearroCursor.getColumnIndex("send"));
   			imMessage.sendnums=theSearroCursor.getInt(theSearroCursor.getColumnIndex("sendnums"));
   			imMessage.lastsendtime=theSearroCursor.getLong(theSearroCursor.getColumnIndex("lastsendtime"));
   			imMessage.receipt=theSearroCursor.getInt(theSearroCursor.getColumnIndex("receipt"));
   			imMessage.receipttime=theSearroCursor.getString(theSearroCursor.getColumnIndex("receipttime"));
   			imMessage.dialog=theSearroCursor.getInt(theSearroCursor.getColumnIndex("dialog"));   			
    	}
    	if(theSearroCursor!=null){theSearroCursor.close();}
    	return imMessage;    	
    }
    /**
     * 设置历史
     * @param DialogId:int
     */
    public synchronized void setOldByDialog(int DialogId){
    	// Ids of 0 or below are ignored; every row of the dialog, send=2 rows included, gets
    	// status -1 and read=1 in one statement.
    	if(isDBOK() && DialogId>0){
    		db.execSQL("UPDATE sys_im_message SET status=-1,read=1 WHERE dialog=?",new Object[]{DialogId});
    	}
    }
    
    /**
     * 查询对话消息
     * @param DialogId:int
     * @param begin:int
     * @param offset:int
     * @param orderBy:int
     * @return List
     */
    public synchronized List<IMMessage> getListByDialog(int DialogId,int begin,int offset,int orderBy){
    	// The list is empty, never null, when the database is unusable, the paging arguments are
    	// out of range or no row matches.
    	List<IMMessage> imMessages=new ArrayList<>();
    	// begin is the number of rows to skip and offset the page size, in SQLite's "LIMIT
    	// skip,count" form; for example begin=20, offset=10 returns the 21st to 30th matching
    	// rows.
    	if(isDBOK() && begin>=0 && offset>0){
        	String sqlOrderBy="";
        	// Only orderBy=1 adds a sort, newest contenttime first; any other value leaves the row
        	// order to SQLite.
        	if(orderBy==1){
        		sqlOrderBy=" ORDER BY contenttime DESC";
        	}
        	// Excludes send=2 rows and rows whose invisible is not 1, the same visibility filter
        	// getLatestByDialog applies.
        	Cursor theSearroCursor=db.rawQuery("SELECT * FROM sys_im_message WHERE send<>2 AND invisible=1 AND dialog=?"+sqlOrderBy+" LIMIT ?,?", new String[] {String.valueOf(DialogId),String.valueOf(begin),String.valueOf(offset)});
    		if(theSearroCursor!=null && theSearroCursor.getCount()>0){
    	    	// The cursor starts before the first row, so moveToNext visits every row once, in
    	    	// query order.
    	    	while(theSearroCursor.moveToNext()){
    	    		IMMessage theIMMessage=new IMMessage();
    	    		theIMMessage.primid=theSearroCursor.getInt(theSearroCursor.getColumnIndex("primid"));
        			theIMMessage.id=theSearroCursor.getString(theSearroCursor.getColumnIndex("id"));
        			theIMMessage.userprimid=theSearroCursor.getInt(theSearroCursor.getColumnIndex("userprimid"));
        			theIMMessage.imuserid=theSearroCursor.getString(theSearroCursor.getColumnIndex("imuserid"));
        			theIMMessage.messageimuserid=theSearroCursor.getString(theSearroCursor.getColumnIndex("messageimuserid"));	    			
    	    		theIMMessage.chatuserprimid=theSearroCursor.getInt(theSearroCursor.getColumnIndex("chatuserprimid"));
        			theIMMessage.chatimuserid=theSearroCursor.getString(theSearroCursor.getColumnIndex("chatimuserid"));
        			theIMMessage.messagechatimuserid=theSearroCursor.getString(theSearroCursor.getColumnIndex("messagechatimuserid"));
        			theIMMessage.content=theSearroCursor.getString(theSearroCursor.getColumnIndex("content"));
        			theIMMessage.app=theSearroCursor.getInt(theSearroCursor.getColumnIndex("app"));
        			theIMMessage.messagetype=theSearroCursor.getInt(theSearroCursor.getColumnIndex("messagetype"));
        			theIMMessage.contenttype=theSearroCursor.getInt(theSearroCursor.getColumnIndex("contenttype"));
        			theIMMessage.createtime=theSearroCursor.getString(theSearroCursor.getColumnIndex("createtime"));
	    			theIMMessage.contenttime=theSearroCursor.getString(theSearroCursor.getColumnIndex("contenttime"));
	    			theIMMessage.invisible=theSearroCursor.getInt(theSearroCursor.getColumnIndex("invisible"));
        			theIMMessage.status=theSearroCursor.getInt(theSearroCursor.getColumnIndex("status"));
        			theIMMessage.read=theSearroCursor.getInt(theSearroCursor.getColumnIndex("read"));
        			theIMMessage.type=theSearroCursor.getInt(theSearroCursor.getColumnIndex("type"));
        			theIMMessage.send=theSearroCursor.getInt(theSearroCursor.getColumnIndex("send"));
        			theIMMessage.sendnums=theSearroCursor.getInt(theSearroCursor.getColumnIndex("sendnums"));
        			theIMMessage.lastsendtime=theSearroCursor.getLong(theSearroCursor.getColumnIndex("lastsendtime"));
        			theIMMessage.receipt=theSearroCursor.getInt(theSearroCursor.getColumnIndex("receipt"));
        			theIMMessage.receipttime=theSearroCursor.getString(theSearroCursor.getColumnIndex("receipttime"));
        			theIMMessage.dialog=theSearroCursor.getInt(theSearroCursor.getColumnIndex("dialog"));
        			imMessages.add(theIMMessage);
    	    	}
    		}
    		if(theSearroCursor!=null){theSearroCursor.close();}
    	}
    	return imMessages;    	
    }

    /**
     * 删除消息
     * @param DialogId:int
     */
    public synchronized void deleteByDialog(int DialogId){
    	// Removes every row of the dialog, send=2 rows included; ids of 0 or below do nothing.
    	if(isDBOK() && DialogId>0){
    		db.execSQL("DELETE FROM sys_im_message WHERE dialog=?",new Object[]{DialogId});
    	}
    }
    
    /**
     * 修改对话和聊天用户
     * @param Id:String
     * @param chatuserprimid:int
     * @param DialogId:int
     */
    public synchronized void setFromUserInfoById(String Id,int chatuserprimid,int DialogId){
    	// Matches on id alone, so every row with this id is moved to the given dialog and chat
    	// user whatever its userprimid.
    	if(isDBOK() && !Id.equals("")){
    		db.execSQL("UPDATE sys_im_message SET dialog=?,chatuserprimid=? WHERE id=?",new Object[]{DialogId,chatuserprimid,Id});
    	}
    }
    
    /**
     * 删除用户消息记录
     * @param userprimid:int
     */
    public synchronized void deleteByUserPrimid(int userprimid){
    	// Removes all rows stored under this user across every dialog; ids of 0 or below are
    	// ignored.
    	if(userprimid>0 && isDBOK()){
    		db.execSQL("DELETE FROM sys_im_message WHERE userprimid=?",new Object[]{userprimid});
    	}
    }    

    /**
     * 获取重发列表
     * @param userprimid:int
     * @return List
     */
    public synchronized List<IMMessage> getResendList(int userprimid){
    	List<IMMessage> imMessages=new ArrayList<>();
    	// Returns an empty list when the database is unusable or the user id is 0 or below.
    	if(isDBOK() && userprimid>0){
	    	// Picks this user's rows with type -1, send neither -100 nor 2, and receipt other than
	    	// 1, oldest contenttime first, so earlier messages come first in the list.
	    	Cursor theSearroCursor=db.rawQuery("SELECT * FROM sys_im_message WHERE type=-1 AND send<>-100 AND send<>2 AND userprimid=? AND receipt<>1 ORDER BY contenttime ASC",new String[] {String.valueOf(userprimid)});
			if(theSearroCursor!=null && theSearroCursor.getCount()>0){
		    	while(theSearroCursor.moveToNext()){
		    		IMMessage theIMMessage=new IMMessage();
		    		theIMMessage.primid=theSearroCursor.getInt(theSearroCursor.getColumnIndex("primid"));
	    			theIMMessage.id=theSearroCursor.getString(theSearroCursor.getColumnIndex("id"));
	    			theIMMessage.userprimid=theSearroCursor.getInt(theSearroCursor.getColumnIndex("userprimid"));
	    			theIMMessage.imuserid=theSearroCursor.getString(theSearroCursor.getColumnIndex("imuserid"));
	    			theIMMessage.messageimuserid=theSearroCursor.getString(theSearroCursor.getColumnIndex("messageimuserid"));
		    		theIMMessage.chatuserprimid=theSearroCursor.getInt(theSearroCursor.getColumnIndex("chatuserprimid"));
	    			theIMMessage.chatimuserid=theSearroCursor.getString(theSearroCursor.getColumnIndex("chatimuserid"));
		    		theIMMessage.messagechatimuserid=theSearroCursor.getString(theSearroCursor.getColumnIndex("messagechatimuserid"));
	    			theIMMessage.content=theSearroCursor.getString(theSearroCursor.getColumnIndex("content"));
	    			theIMMessage.app=theSearroCursor.getInt(theSearroCursor.getColumnIndex("app"));
	    			theIMMessage.messagetype=theSearroCursor.getInt(theSearroCursor.getColumnIndex("messagetype"));
	    			theIMMessage.contenttype=theSearroCursor.getInt(theSearroCursor.getColumnIndex("contenttype"));
	    			theIMMessage.createtime=theSearroCursor.getString(theSearroCursor.getColumnIndex("createtime"));
	    			theIMMessage.contenttime=theSearroCursor.getString(theSearroCursor.getColumnIndex("contenttime"));
	    			theIMMessage.invisible=theSearroCursor.getInt(theSearroCursor.getColumnIndex("invisible"));
	    			theIMMessage.status=theSearroCursor.getInt(theSearroCursor.getColumnIndex("status"));
	    			theIMMessage.read=theSearroCursor.getInt(theSearroCursor.getColumnIndex("read"));
	    			theIMMessage.type=theSearroCursor.getInt(theSearroCursor.getColumnIndex("type"));
	    			theIMMessage.send=theSearroCursor.getInt(theSearroCursor.getColumnIndex("send"));
	    			theIMMessage.sendnums=theSearroCursor.getInt(theSearroCursor.getColumnIndex("sendnums"));
	    			theIMMessage.lastsendtime=theSearroCursor.getLong(theSearroCursor.getColumnIndex("lastsendtime"));
	    			theIMMessage.receipt=theSearroCursor.getInt(theSearroCursor.getColumnIndex("receipt"));
	    			theIMMessage.receipttime=theSearroCursor.getString(theSearroCursor.getColumnIndex("receipttime"));
		    		theIMMessage.dialog=theSearroCursor.getInt(theSearroCursor.getColumnIndex("dialog"));
		    		imMessages.add(theIMMessage);
		    	}
			}
			if(theSearroCursor!=null){theSearroCursor.close();}
    	}
    	return imMessages;
    }    

    /**
     * 更新重发信息
     * @param id:String
     * @param send:int
     */
    public synchronized void updateResendInfo(String id,int send){
    	// An empty id skips the update; otherwise every row with this id is changed whatever its
    	// userprimid.
    	if(isDBOK() && !id.equals("")){
    		// Each call adds 1 to sendnums, so it counts attempts rather than storing a given
    		// value. lastsendtime is written as epoch milliseconds so it reads back with getLong.
    		db.execSQL("UPDATE sys_im_message SET send=?,sendnums=sendnums+1,lastsendtime=? WHERE id=?",new Object[]{send,System.currentTimeMillis(),id});
    	}
    }    

    /**
     * 更新发送状态
     * @param id:String
     * @param send:int
     */
    public synchronized void updateSendById(String id,int send){
    	// Changes only send; sendnums and lastsendtime keep their values, unlike in
    	// updateResendInfo.
    	if(isDBOK() & !Functions.isStringEmpty(id)){
    		db.execSQL("UPDATE sys_im_message SET send=? WHERE id=?",new Object[]{send,id});
    	}
    }    

    /**
     * 删除消息记录
     * @param imuserid:String
     * @param Id:String
     */    
    public synchronized void deleteById(String imuserid,String Id){
    	// With an empty imuserid the delete matches on id alone; with a non-empty one it removes
    	// only rows whose imuserid also matches.
    	if((isDBOK()) & (!Id.equals(""))){
    		String theSQL="";
    		// The argument array is replaced when the extra condition is added, so the number of
    		// values always equals the number of placeholders.
    		Object[] theArgs=new Object[]{Id};
    		if(!imuserid.equals("")){
    			theSQL+=" AND imuserid=?";
    			theArgs=new Object[]{Id,imuserid};
    		}  		
    		db.execSQL("DELETE FROM sys_im_message WHERE id=?"+theSQL,theArgs);
    	}
    }    

    /**
     * 把对话中状态为oldstatus的消息设为历史(-1)
     * @param DialogId:int
     * @param status:int
     * @param oldstatus:int
     */
    public synchronized void updateStatusByDialog(int DialogId,int status,int oldstatus){
    	if(isDBOK() && DialogId>0){
    		// Only rows of the dialog whose status equals oldstatus change; for example
    		// oldstatus=0 turns every status-0 row into -1 and leaves other statuses alone.
    		db.execSQL("UPDATE sys_im_message SET status=-1 WHERE dialog=? AND status="+oldstatus,new Object[]{DialogId});
    	}
    }    
    
    /**
     * 更新已读信息
     * @param DialogId:int
     * @param App:int
     */
    public synchronized void updateReadByDialog(int DialogId,int App){
    	if(isDBOK() && DialogId>0){
    		// Two passes over the dialog's rows for one app: rows whose messagetype is not 3 and
    		// read is 0 or 2 become read=1; messagetype-3 rows with read=0 become read=2. The
    		// passes touch disjoint rows, so their order does not change the result, and a
    		// messagetype-3 row already at read=2 is left as is.
    		db.execSQL("UPDATE sys_im_message SET read=1 WHERE dialog=? AND messagetype<>3 AND (read=0 OR read=2) AND app=?",new Object[]{DialogId,App});
    		db.execSQL("UPDATE sys_im_message SET read=2 WHERE dialog=? AND messagetype=3 AND read=0 AND app=?",new Object[]{DialogId,App});
    	}
    }    
    
    /**
     * 更新回执信息
     * @param Id:String
     * @param receipt:int
     */
    public synchronized void updateReceipt(String Id,int receipt){
    	if(isDBOK() && !Functions.isStringEmpty(Id)){
    		// receipttime is set by SQLite's datetime('now'), UTC text in "YYYY-MM-DD HH:MM:SS"
    		// form, unlike lastsendtime, which holds epoch milliseconds.
    		db.execSQL("UPDATE sys_im_message SET receipt=?,receipttime=datetime('now') WHERE id=?",new String[] {String.valueOf(receipt),Id});
    	}
    } 

    /**
     * 更新已读信息
     * @param Id:String
     * @param read:int
     */
    public synchronized void updateReadById(String Id,int read){
    	if(isDBOK() & !Functions.isStringEmpty(Id)){
    		// Sets read for every row with this id, whatever its userprimid; an empty id per
    		// Functions.isStringEmpty skips the update.
    		db.execSQL("UPDATE sys_im_message SET read=? WHERE id=?",new String[] {String.valueOf(read),Id});
    	}
    } 
    
    /**
     * 更新状态
     * @param Id:String
     * @param status:int
     */
    public synchronized void updateStatusById(String Id,int status){
    	if(isDBOK() & !Functions.isStringEmpty(Id)){
    		// Sets status for every row with this id, whatever its userprimid; compare
    		// updateStatusByDialog, which changes a whole dialog.
    		db.execSQL("UPDATE sys_im_message SET status=? WHERE id=?",new Object[]{status,Id});
    	}
    }    
    /**
     * 获取对话草稿
     * @param DialogId:int
     * @return IMMessage
     */
    public IMMessage getDraftIMMessage(int DialogId){
    	// Returns an empty IMMessage when the dialog has no send=2 row; with several such rows the
    	// query has no ORDER BY, so whichever row SQLite yields first is copied.
    	IMMessage theIMMessage=new IMMessage();
    	Cursor theSearroCursor=db.rawQuery("SELECT * FROM sys_im_message WHERE send=2 AND dialog=?", new String[] {String.valueOf(DialogId)});
    	if(theSearroCursor!=null && theSearroCursor.getCount()>0){
    		theSearroCursor.moveToFirst();
    		theIMMessage.primid=theSearroCursor.getInt(theSearroCursor.getColumnIndex("primid"));
			theIMMessage.id=theSearroCursor.getString(theSearroCursor.getColumnIndex("id"));
			theIMMessage.userprimid=theSearroCursor.getInt(theSearroCursor.getColumnIndex("userprimid"));
			theIMMessage.imuserid=theSearroCursor.getString(theSearroCursor.getColumnIndex("imuserid"));
			theIMMessage.messageimuserid=theSearroCursor.getString(theSearroCursor.getColumnIndex("messageimuserid"));	    			
    		theIMMessage.chatuserprimid=theSearroCursor.getInt(theSearroCursor.getColumnIndex("chatuserprimid"));
			theIMMessage.chatimuserid=theSearroCursor.getString(theSearroCursor.getColumnIndex("chatimuserid"));
			theIMMessage.messagechatimuserid=theSearroCursor.getString(theSearroCursor.getColumnIndex("messagechatimuserid"));
			theIMMessage.content=theSearroCursor.getString(theSearroCursor.getColumnIndex("content"));
			theIMMessage.app=theSearroCursor.getInt(theSearroCursor.getColumnIndex("app"));
			theIMMessage.messagetype=theSearroCursor.getInt(theSearroCursor.getColumnIndex("messagetype"));
			theIMMessage.contenttype=theSearroCursor.getInt(theSearroCursor.getColumnIndex("contenttype"));
			theIMMessage.createtime=theSearroCursor.getString(theSearroCursor.getColumnIndex("createtime"));
			theIMMessage.contenttime=theSearroCursor.getString(theSearroCursor.getColumnIndex("contenttime"));
			theIMMessage.invisible=theSearroCursor.getInt(theSearroCursor.getColumnIndex("invisible"));
			theIMMessage.status=theSearroCursor.getInt(theSearroCursor.getColumnIndex("status"));
			theIMMessage.read=theSearroCursor.getInt(theSearroCursor.getColumnIndex("read"));
			theIMMessage.type=theSearroCursor.getInt(theSearroCursor.getColumnIndex("type"));
			theIMMessage.send=theSearroCursor.getInt(theSearroCursor.getColumnIndex("send"));
			theIMMessage.sendnums=theSearroCursor.getInt(theSearroCursor.getColumnIndex("sendnums"));
			theIMMessage.lastsendtime=theSearroCursor.getLong(theSearroCursor.getColumnIndex("lastsendtime"));
			theIMMessage.receipt=theSearroCursor.getInt(theSearroCursor.getColumnIndex("receipt"));
			theIMMessage.receipttime=theSearroCursor.getString(theSearroCursor.getColumnIndex("receipttime"));
			theIMMessage.dialog=theSearroCursor.getInt(theSearroCursor.getColumnIndex("dialog"));
    	}
    	if(theSearroCursor!=null){theSearroCursor.close();}
    	return theIMMessage;
    }
    
    /**
     * 通过用户和ID查询消息
     * @param userprimid:int
     * @param Id:String
     * @return IMMessage
     */
    public synchronized IMMessage getInfoArrById(int userprimid,String Id){
    	IMMessage theIMMessage=new IMMessage();
    	// An empty Id or unusable database returns an empty IMMessage without querying.
    	if(isDBOK() && !Id.equals("")){
    		// Unlike isExistById there is no LIMIT; if several rows share this id and user, only
    		// the first row the cursor yields is copied.
    		Cursor theSearroCursor=db.rawQuery("SELECT * FROM sys_im_message WHERE id=? AND userprimid=?", new String[] {Id,String.valueOf(userprimid)});
    		if(theSearroCursor!=null && theSearroCursor.getCount()>0){
    			theSearroCursor.moveToFirst(); 
    			theIMMessage.primid=theSearroCursor.getInt(theSearroCursor.getColumnIndex("primid"));
    			theIMMessage.id=theSearroCursor.getString(theSearroCursor.getColumnIndex("id"));
    			theIMMessage.userprimid=theSearroCursor.getInt(theSearroCursor.getColumnIndex("userprimid"));
    			theIMMessage.imuserid=theSearroCursor.getString(theSearroCursor.getColumnIndex("imuserid"));
    			theIMMessage.messageimuserid=theSearroCursor.getString(theSearroCursor.getColumnIndex("messageimuserid"));	    			
	    		theIMMessage.chatuserprimid=theSearroCursor.getInt(theSearroCursor.getColumnIndex("chatuserprimid"));
    			theIMMessage.chatimuserid=theSearroCursor.getString(theSearroCursor.getColumnIndex("chatimuserid"));
    			theIMMessage.messagechatimuserid=theSearroCursor.getString(theSearroCursor.getColumnIndex("messagechatimuserid"));
    			theIMMessage.content=theSearroCursor.getString(theSearroCursor.getColumnIndex("content"));
    			theIMMessage.app=theSearroCursor.getInt(theSearroCursor.getColumnIndex("app"));
    			theIMMessage.messagetype=theSearroCursor.getInt(theSearroCursor.getColumnIndex("messagetype"));
    			theIMMessage.contenttype=theSearroCursor.getInt(theSearroCursor.getColumnIndex("contenttype"));
    			theIMMessage.createtime=theSearroCursor.getString(theSearroCursor.getColumnIndex("createtime"));
    			theIMMessage.contenttime=theSearroCursor.getString(theSearroCursor.getColumnIndex("contenttime"));
    			theIMMessage.invisible=theSearroCursor.getInt(theSearroCursor.getColumnIndex("invisible"));
    			theIMMessage.status=theSearroCursor.getInt(theSearroCursor.getColumnIndex("status"));
    			theIMMessage.read=theSearroCursor.getInt(theSearroCursor.getColumnIndex("read"));
    			theIMMessage.type=theSearroCursor.getInt(theSearroCursor.getColumnIndex("type"));
    			theIMMessage.send=theSearroCursor.getInt(theSearroCursor.getColumnIndex("send"));
    			theIMMessage.sendnums=theSearroCursor.getInt(theSearroCursor.getColumnIndex("sendnums"));
    			theIMMessage.lastsendtime=theSearroCursor.getLong(theSearroCursor.getColumnIndex("lastsendtime"));
    			theIMMessage.receipt=theSearroCursor.getInt(theSearroCursor.getColumnIndex("receipt"));
    			theIMMessage.receipttime=theSearroCursor.getString(theSearroCursor.getColumnIndex("receipttime"));
    			theIMMessage.dialog=theSearroCursor.getInt(theSearroCursor.getColumnIndex("dialog"));   			
    		}  		
    		if(theSearroCursor!=null){theSearroCursor.close();}
    	}
    	return theIMMessage;
    }

}
