/*
 * Inserts, pages through, updates, deletes and looks up rows of the bigx_qa_lib_question table,
 * mapping each row to a QALibQuestion object through a SQLiteDatabase handle supplied by the
 * caller. Every method except the constructor is synchronized on the instance. Each data method
 * first calls isDBOK, which needs a non-null, open, writable handle. When that check fails, writes
 * do nothing and reads return an empty list or an unfilled QALibQuestion instead of throwing.
 * Inserts run inside transactions, while updateInfo and deleteByPrimid run single statements
 * without one. Reads copy each cursor column by name into a new object and then close the cursor.
 */
package com.elnelio.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DBQALibQuestion {

	/**
	 * The caller supplies this handle, and nothing in this class opens or closes it.
	 */
	private SQLiteDatabase db = null;//SQLiteDatabase的实例

	//构造函数
	public DBQALibQuestion(SQLiteDatabase theSQLLiteDatabase) {
		db = theSQLLiteDatabase;
	}

	/**
	 * 判断数据库对象是否初始化或者是否只读
	 * 
	 * @return
	 */
	public synchronized boolean isDBOK() {
		boolean dbOK = false;

		// Every method goes through this check, including the read-only queries, so a handle
		// opened read-only makes all lookups return empty results. The two else branches only
		// print diagnostics, and the result stays false.
		if (null != db && db.isOpen() && !db.isReadOnly()) {
			dbOK = true;
		} else if (null == db) {
			System.out.println("DBQALibQuestion lock:" + db);
		} else {
			System.out.println("DBQALibQuestion lock:" + db + " isOpen:"
					+ db.isOpen() + " isReadOnly:" + db.isReadOnly());
		}

		return dbOK;
	}

	/**
	 * 新增一条信息
	 * 
	 * @param qaLibQuestion
	 */
	public synchronized void newQALibQuestion(QALibQuestion qaLibQuestion) {
		if (isDBOK()) {
			db.beginTransaction();
			try {
			// The VALUES list is positional, so these eleven fields must follow the table's column
			// order exactly. Adding or reordering a column breaks this insert and the batch insert
			// below.
			db.execSQL(
					"INSERT INTO bigx_qa_lib_question VALUES(?,?,?,?,?,?,?,?,?,?,?)",
					new Object[] { qaLibQuestion.primid,
							qaLibQuestion.userprimid, qaLibQuestion.type,
							qaLibQuestion.createtime, qaLibQuestion.content,
							qaLibQuestion.asknums, qaLibQuestion.replynums,
							qaLibQuestion.refusenums, qaLibQuestion.toptime,
							qaLibQuestion.status, qaLibQuestion.updatetime });
			db.setTransactionSuccessful();// 设置提交标志为成功
			} finally {
			// If execSQL throws before setTransactionSuccessful runs, endTransaction rolls the
			// insert back.
			db.endTransaction();
			}
		}
	}
	
	/**
	 * 同时新增多条信息
	 * 
	 * @param qaLibQuestions
	 */
	public synchronized void newQALibQuestions(List<QALibQuestion> qaLibQuestions) {
		// An empty list still opens and commits an empty transaction. A null list throws in the
		// for loop inside the try, and the finally block still ends the transaction.
		if (isDBOK()) {
			db.beginTransaction();
			
			try {
			// The whole batch shares one transaction, so either every row commits together or, if
			// any insert throws, none of them is kept.
			for(QALibQuestion qaLibQuestion:qaLibQuestions)
			{
				db.execSQL(
						"INSERT INTO bigx_qa_lib_question VALUES(?,?,?,?,?,?,?,?,?,?,?)",
						new Object[] { qaLibQuestion.primid,
								qaLibQuestion.userprimid, qaLibQuestion.type,
								qaLibQuestion.createtime, qaLibQuestion.content,
								qaLibQuestion.asknums, qaLibQuestion.replynums,
								qaLibQuestion.refusenums, qaLibQuestion.toptime,
								qaLibQuestion.status, qaLibQuestion.updatetime });
			}
			
			db.setTransactionSuccessful();// 设置提交标志为成功
			} finally {
			db.endTransaction();
			}
		}
	}
	
	/**
	 * 从begin开始取得最多offset条的队列
	 * 
	 * @param type
	 * @param begin
	 * @param offset
	 * @param orderBy
	 * @return
	 */
	public synchronized List<QALibQuestion> getList(int type, int begin,
			int offset, int orderBy) {
		List<QALibQuestion> qaLibQuestions = new ArrayList<QALibQuestion>();

		// A negative begin or an offset of zero or less returns an empty list without querying.
		if (isDBOK() && begin >= 0 && offset > 0) {
			// Because type is an int, concatenating it cannot add arbitrary SQL text. For example,
			// type 3 gives "WHERE 1 AND type=3", while type 0 or -5 gives "WHERE 1 AND type<>0".
			// The always-true "WHERE 1" lets the AND clause be appended unconditionally.
			String safeType = type > 0 ? " AND type=" + type : " AND type<>0";//type不大于0则查询所有非0分类
			
			String safeOrderBy="";
			// Any orderBy other than 1 or 2 adds no ORDER BY, so the rows come back in unspecified
			// order.
			if(orderBy==1)
				safeOrderBy=" ORDER BY toptime DESC";//按照1排序，即按toptime降序
			else if(orderBy==2)
				safeOrderBy=" ORDER BY asknums DESC";//按照2排序，即按asknums降序
			
			// LIMIT ?,? uses SQLite's skip-then-count form. For example, begin 20 and offset 10
			// skips 20 rows and returns at most the next 10, which are rows 21 to 30 of the
			// ordered result.
			Cursor cur = db
					.rawQuery(
							"SELECT * FROM bigx_qa_lib_question WHERE 1"+safeType+safeOrderBy+" LIMIT ?,?",
							new String[] { String.valueOf(begin),
									String.valueOf(offset) });
			if(null!=cur&&cur.getCount()>0)
			{
				// A fresh cursor sits before the first row, so moveToNext visits every row,
				// starting with the first.
				while(cur.moveToNext())
				{
					QALibQuestion qaLibQuestion = new QALibQuestion();
					// Columns are looked up by name, so the SELECT * column order does not matter
					// here, unlike in the positional inserts.
					qaLibQuestion.primid = cur.getInt(cur.getColumnIndex("primid"));
					qaLibQuestion.userprimid = cur.getInt(cur.getColumnIndex("userprimid"));
					qaLibQuestion.type = cur.getInt(cur.getColumnIndex("type"));
					qaLibQuestion.createtime = cur.getString(cur.getColumnIndex("createtime"));
					qaLibQuestion.content = cur.getString(cur.getColumnIndex("content"));
					qaLibQuestion.asknums = cur.getInt(cur.getColumnIndex("asknums"));
					qaLibQuestion.replynums = cur.getInt(cur.getColumnIndex("replynums"));
					qaLibQuestion.refusenums = cur.getInt(cur.getColumnIndex("refusenums"));
					qaLibQuestion.toptime = cur.getString(cur.getColumnIndex("toptime"));
					qaLibQuestion.status = cur.getInt(cur.getColumnIndex("status"));
					qaLibQuestion.updatetime = cur.getString(cur.getColumnIndex("updatetime"));
					qaLibQuestions.add(qaLibQuestion);
				}
			}
			if (cur != null) {
				cur.close();
			}
		}

		return qaLibQuestions;
	}
	
	/**
	 * 从begin开始取得某用户最多offset条的队列
	 * 
	 * @param userPrimid
	 * @param begin
	 * @param offset
	 * @param orderBy
	 * @return
	 */
	public synchronized List<QALibQuestion> getListByUserPrimid(int userPrimid, int begin,
			int offset, int orderBy) {
		List<QALibQuestion> qaLibQuestions = new ArrayList<QALibQuestion>();

		if (isDBOK() && begin >= 0 && offset > 0) {
			// Ordering follows the same 1 and 2 codes as getList. userPrimid is bound as a
			// parameter and is not checked for being positive.
			String safeOrderBy="";
			if(orderBy==1)
				safeOrderBy=" ORDER BY toptime DESC";//按照1排序，即按toptime降序
			else if(orderBy==2)
				safeOrderBy=" ORDER BY asknums DESC";//按照2排序，即按asknums降序
			
			Cursor cur = db
					.rawQuery(
							"SELECT * FROM bigx_qa_lib_question WHERE userprimid=?"+safeOrderBy+" LIMIT ?,?",
							new String[] { String.valueOf(userPrimid),String.valueOf(begin),
									String.valueOf(offset) });
			if(null!=cur&&cur.getCount()>0)
			{
				while(cur.moveToNext())
				{
					QALibQuestion qaLibQuestion = new QALibQuestion();
					qaLibQuestion.primid = cur.getInt(cur.getColumnIndex("primid"));
					qaLibQuestion.userprimid = cur.getInt(cur.getColumnIndex("userprimid"));
					qaLibQuestion.type = cur.getInt(cur.getColumnIndex("type"));
					qaLibQuestion.createtime = cur.getString(cur.getColumnIndex("createtime"));
					qaLibQuestion.content = cur.getString(cur.getColumnIndex("content"));
					qaLibQuestion.asknums = cur.getInt(cur.getColumnIndex("asknums"));
					qaLibQuestion.replynums = cur.getInt(cur.getColumnIndex("replynums"));
					qaLibQuestion.refusenums = cur.getInt(cur.getColumnIndex("refusenums"));
					qaLibQuestion.toptime = cur.getString(cur.getColumnIndex("toptime"));
					qaLibQuestion.status = cur.getInt(cur.getColumnIndex("status"));
					qaLibQuestion.updatetime = cur.getString(cur.getColumnIndex("updatetime"));
					qaLibQuestions.add(qaLibQuestion);
				}
			}
			if (cur != null) {
				cur.close();
			}
		}

		return qaLibQuestions;
	}
	
	/**
	 * 根据主键更新问题信息
	 * 
	 * @param qaLibQuestion
	 */
	public synchronized void updateInfo(QALibQuestion qaLibQuestion) {

		// Only the mutable columns are written, so userprimid, type and createtime keep their
		// stored values. If no row has this primid, nothing changes and no error is raised.
		if (isDBOK()&&qaLibQuestion.primid>0) {
			ContentValues cv=new ContentValues();
			cv.put("content", qaLibQuestion.content);
			cv.put("asknums", qaLibQuestion.asknums);
			cv.put("replynums", qaLibQuestion.replynums);
			cv.put("refusenums", qaLibQuestion.refusenums);
			cv.put("toptime", qaLibQuestion.toptime);
			cv.put("status", qaLibQuestion.status);
			cv.put("updatetime", qaLibQuestion.updatetime);
			db.update("bigx_qa_lib_question", cv, "primid=?", new String[] {String.valueOf(qaLibQuestion.primid)});
		}
	}
	
	public synchronized void deleteByPrimid(int primid)
	{
		// A primid of zero or less is ignored without any signal to the caller.
		if(isDBOK()&&primid>0)
			db.execSQL("DELETE FROM bigx_qa_lib_question WHERE primid=?", new Object[]{primid});
	}

	/**
	 * 根据主键取得信息
	 * 
	 * @param primid
	 * @return
	 */
	public synchronized QALibQuestion getInfoByPrimid(int primid) {
		// A miss returns this object as QALibQuestion's constructor left it, never null, so
		// callers must inspect its fields to detect that no row was found.
		QALibQuestion qaLibQuestion = new QALibQuestion();
		if (isDBOK() && primid > 0) {
			Cursor cur = db.rawQuery(
					"SELECT * FROM bigx_qa_lib_question WHERE primid=?",
					new String[] { String.valueOf(primid) });
			if (null != cur && cur.getCount() > 0) {
				// Only the first matching row is read, even if the query returns more.
				cur.moveToFirst();
				qaLibQuestion.primid = cur.getInt(cur.getColumnIndex("primid"));
				qaLibQuestion.userprimid = cur.getInt(cur.getColumnIndex("userprimid"));
				qaLibQuestion.type = cur.getInt(cur.getColumnIndex("type"));
				qaLibQuestion.createtime = cur.getString(cur.getColumnIndex("createtime"));
				qaLibQuestion.content = cur.getString(cur.getColumnIndex("content"));
				qaLibQuestion.asknums = cur.getInt(cur.getColumnIndex("asknums"));
				qaLibQuestion.replynums = cur.getInt(cur.getColumnIndex("replynums"));
				qaLibQuestion.refusenums = cur.getInt(cur.getColumnIndex("refusenums"));
				qaLibQuestion.toptime = cur.getString(cur.getColumnIndex("toptime"));
				qaLibQuestion.status = cur.getInt(cur.getColumnIndex("status"));
				qaLibQuestion.updatetime = cur.getString(cur.getColumnIndex("updatetime"));
			}

			if (cur != null) {
				cur.close();
			}
		}

		return qaLibQuestion;
	}
}
