/*
 * Reads rows of the bigx_qa_lib_type table into QALibType objects through a SQLiteDatabase handle
 * supplied by the caller. Both lookups are synchronized and pass through isDBOK, which needs an
 * open, writable handle. Otherwise they return an empty list or a QALibType left as constructed.
 * This class contains no write methods.
 */
package com.elnelio.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class DBQALibType {

	private SQLiteDatabase db = null;//SQLiteDatabase的实例

	//构造函数
	public DBQALibType(SQLiteDatabase theSQLLiteDatabase) {
		db = theSQLLiteDatabase;
	}

	/**
	 * 判断数据库对象是否初始化或者是否只读
	 * 
	 * @return
	 */
	public synchronized boolean isDBOK() {
		boolean dbOK = false;

		// Because the check rejects read-only handles, even these pure reads return nothing on a
		// database opened read-only.
		if (null != db && db.isOpen() && !db.isReadOnly()) {
			dbOK = true;
		} else if (null == db) {
			System.out.println("DBQALibType lock:" + db);
		} else {
			System.out.println("DBQALibType lock:" + db + " isOpen:"
					+ db.isOpen() + " isReadOnly:" + db.isReadOnly());
		}

		return dbOK;
	}

	/**
	 * 根据主键取得信息
	 * 
	 * @param primid
	 * @return
	 */
	public synchronized QALibType getInfoArrByPrimid(int primid) {
		QALibType qaLibType = new QALibType();

		// A primid of zero or less, or an unusable handle, skips the query and returns the object
		// unfilled, never null.
		if (isDBOK() && primid > 0) {
			Cursor cur = db.rawQuery(
					"SELECT * FROM bigx_qa_lib_type WHERE primid=?",
					new String[] { String.valueOf(primid) });
			if (null != cur && cur.getCount() > 0) {
				cur.moveToFirst();
				qaLibType.primid = cur.getInt(cur.getColumnIndex("primid"));
				qaLibType.name = cur.getString(cur.getColumnIndex("name"));
				qaLibType.toptime = cur.getString(cur.getColumnIndex("toptime"));
				qaLibType.nums = cur.getInt(cur.getColumnIndex("nums"));
			}
			if (cur != null) {
				cur.close();
			}
		}

		return qaLibType;
	}

	/**
	 * 取得所有分类
	 * 
	 * @return
	 */
	public synchronized ArrayList<QALibType> getList() {
		ArrayList<QALibType> qaLibTypes = new ArrayList<QALibType>();
		
		if(isDBOK())
		{
			// There is no WHERE or ORDER BY clause, so every type row is returned in SQLite's
			// natural order.
			Cursor cur = db.rawQuery("SELECT * FROM bigx_qa_lib_type",null);
			if(null!=cur&&cur.getCount()>0)
			{
				while(cur.moveToNext())
				{
					QALibType qaLibType=new QALibType();
					qaLibType.primid = cur.getInt(cur.getColumnIndex("primid"));
					qaLibType.name = cur.getString(cur.getColumnIndex("name"));
					qaLibType.toptime = cur.getString(cur.getColumnIndex("toptime"));
					qaLibType.nums = cur.getInt(cur.getColumnIndex("nums"));
					qaLibTypes.add(qaLibType);
				}
			}
			if (cur != null) {
				cur.close();
			}
		}
		
		return qaLibTypes;
	}
}
