/*
 * A single process-wide helper that shares one read-write jsqlite Database among callers by
 * reference counting. The first openDB opens the file and initialises spatialite; later calls only
 * raise the count and return the same handle. Each openDB must be paired with one closeDB, and the
 * handle is closed when the count falls back to zero.
 */
package com.elnelio.data;

import java.util.concurrent.atomic.AtomicInteger;

import jsqlite.Database;

public class JSDBHelper {
	private static JSDBHelper instance = null;
	private AtomicInteger atomicInteger = new AtomicInteger();
	private Database db = null;
	
	public static synchronized JSDBHelper getInstance() {
		if (instance == null)
			instance = new JSDBHelper();
		return instance;
    }
	
	synchronized public Database openDB(String dbFilePath){
		// Only the call that raises the count from 0 to 1 opens the file; dbFilePath is ignored on
		// later calls.
		if (atomicInteger.incrementAndGet() == 1) {
			try {
				db = new Database();
				db.open(dbFilePath, jsqlite.Constants.SQLITE_OPEN_READWRITE);
				db.spatialite_create();
				
			} catch (jsqlite.Exception e) {
				e.printStackTrace();
				// The count is undone on failure so that the next openDB retries the open; this
				// call returns null.
				atomicInteger.decrementAndGet();
				db = null;
			}
		}
		return db;
	}

	synchronized public void closeDB(){
		// Closing happens only when the last holder releases the handle; earlier calls just lower
		// the count.
		if (atomicInteger.decrementAndGet() == 0) {
			try {
				db.close();
			} catch (jsqlite.Exception e) {
				e.printStackTrace();
			}
		}
	}

}
