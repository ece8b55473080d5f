/*
 * Stores and queries rows of the bigx_qa_like_user table, where each row links a user primid to a
 * question primid, through a SQLiteDatabase handle supplied by the caller. Every method except the
 * constructor is synchronized and first passes isDBOK, which needs a non-null, open, writable
 * handle. Inserts bind six positional values inside transactions. Deletes match either the row
 * primid or the user and question pair. Reads either page the likes for a question or test whether
 * a given pair exists.
 */
package com.elnelio.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DBQALikeUser {

	private SQLiteDatabase db = null;//SQLiteDatabase的实例

	//构造函数
	public DBQALikeUser(SQLiteDatabase theSQLLiteDatabase) {
		db = theSQLLiteDatabase;
	}

	/**
	 * 判断数据库对象是否初始化或者是否只读
	 * 
	 * @return
	 */
	public synchronized boolean isDBOK() {
		boolean dbOK = false;

		if (null != db && db.isOpen() && !db.isReadOnly()) {
			dbOK = true;
		} else if (null == db) {
			System.out.println("DBQALikeUser lock:" + db);
		} else {
			System.out.println("DBQALikeUser lock:" + db + " isOpen:"
					+ db.isOpen() + " isReadOnly:" + db.isReadOnly());
		}

		return dbOK;
	}

	/**
	 * 新增一条信息
	 * 
	 * @param qaLikeUser
	 */
	public synchronized void newQALikeUser(QALikeUser qaLikeUser) {
		// A like whose primid is zero or less is dropped without notice, before any transaction
		// starts.
		if (isDBOK()&&qaLikeUser.primid>0) {
			db.beginTransaction();
			try {
				// The six values are positional, so their order must match the table's column
				// order.
				db.execSQL(
						"INSERT INTO bigx_qa_like_user VALUES(?,?,?,?,?,?)",
						new Object[] { qaLikeUser.primid, qaLikeUser.qaprimid, qaLikeUser.userprimid,
								qaLikeUser.createtime, qaLikeUser.status, qaLikeUser.updatetime });
				db.setTransactionSuccessful();// 设置提交标志为成功
			} finally {
				db.endTransaction();
			}
		}
	}
	
	/**
	 * 同时新增多条信息
	 * 
	 * @param qaLikeUsers
	 */
	public synchronized void newQALikeUsers(List<QALikeUser> qaLikeUsers) {
		// An empty list skips the transaction entirely, while a null list throws from isEmpty.
		// Unlike the single insert, the primid of each row is not checked.
		if (isDBOK()&&!qaLikeUsers.isEmpty()) {
			db.beginTransaction();
			try {
				// All rows share one transaction, so if one insert throws, endTransaction rolls
				// back every row in the batch.
				for(QALikeUser qaLikeUser:qaLikeUsers)
				{
					db.execSQL(
							"INSERT INTO bigx_qa_like_user VALUES(?,?,?,?,?,?)",
							new Object[] { qaLikeUser.primid, qaLikeUser.qaprimid, qaLikeUser.userprimid,
									qaLikeUser.createtime, qaLikeUser.status, qaLikeUser.updatetime });
				}
				
				db.setTransactionSuccessful();// 设置提交标志为成功
			} finally {
				db.endTransaction();
			}
		}
	}
	
	public synchronized void deleteByPrimid(int primid)
	{
		if(isDBOK()&&primid>0)
			db.execSQL("DELETE FROM bigx_qa_like_user WHERE primid=?", new Object[]{primid});
	}
	
	public synchronized void deleteLike(int userPrimid,int qaPrimid)
	{
		// This removes every row matching the pair, so all duplicates left by repeated inserts are
		// deleted together.
		if(isDBOK()&&userPrimid>0&&qaPrimid>0)
			db.execSQL("DELETE FROM bigx_qa_like_user WHERE userprimid=? AND qaprimid=?", new Object[]{userPrimid,qaPrimid});
	}
	
	/**
	 * 取得一个点赞用户列表
	 * 
	 * @param qaPrimid
	 * @param begin
	 * @param offset
	 * @param orderBy
	 * @return
	 */
	public synchronized List<QALikeUser> getListByQAPrimid(int qaPrimid, int begin,
			int offset, int orderBy) {
		List<QALikeUser> qaLikeUsers = new ArrayList<QALikeUser>();

		if (isDBOK() && qaPrimid>0 && begin >= 0 && offset > 0) {
			String safeOrderBy="";
			// Only code 1 sorts, newest createtime first. Any other value leaves the order
			// unspecified.
			if(orderBy==1)
				safeOrderBy=" ORDER BY createtime DESC";//按照1排序，即按创建时间降序
			
			Cursor cur = db
					.rawQuery(
							"SELECT * FROM bigx_qa_like_user WHERE qaprimid=?"+safeOrderBy+" LIMIT ?,?",
							new String[] { String.valueOf(qaPrimid),String.valueOf(begin),
									String.valueOf(offset) });
			if(null!=cur&&cur.getCount()>0)
			{
				while(cur.moveToNext())
				{
					QALikeUser qaLikeUser = new QALikeUser();
					qaLikeUser.primid = cur.getInt(cur.getColumnIndex("primid"));
					qaLikeUser.qaprimid = cur.getInt(cur.getColumnIndex("qaprimid"));
					qaLikeUser.userprimid = cur.getInt(cur.getColumnIndex("userprimid"));
					qaLikeUser.createtime = cur.getString(cur.getColumnIndex("createtime"));
					qaLikeUser.status = cur.getInt(cur.getColumnIndex("status"));
					qaLikeUser.updatetime = cur.getString(cur.getColumnIndex("updatetime"));
					qaLikeUsers.add(qaLikeUser);
				}
			}
			if (cur != null) {
				cur.close();
			}
		}

		return qaLikeUsers;
	}
	
	/**
	 * 判断用户是否点赞
	 * 
	 * @param userPrimid
	 * @param qaPrimid
	 * @return
	 */
	public synchronized boolean isLike(int userPrimid,int qaPrimid) {
		boolean isLike=false;
		
		if (isDBOK() && userPrimid>0 && qaPrimid>0) {
			// Only the row count is used, so the query selects just primid. Any matching row,
			// whatever its status column holds, makes the result true.
			Cursor cur = db
					.rawQuery(
							"SELECT primid FROM bigx_qa_like_user WHERE userprimid=? AND qaprimid=?",
							new String[] { 
								String.valueOf(userPrimid),String.valueOf(qaPrimid)});
			if (cur!=null) {
				if(cur.getCount()>0)
					isLike=true;
				cur.close();
			}
		}

		return isLike;
	}
}
