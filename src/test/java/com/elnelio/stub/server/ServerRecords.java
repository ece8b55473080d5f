package com.elnelio.stub.server;

import com.google.gson.JsonArray;

/** Tests' view of the stand-in server's records: what it stored, and a reviewer's edits the app cannot make. */
public final class ServerRecords {
	private ServerRecords() {
	}

	public static JsonArray where(StubServer s, String table, String where, Object... args) throws Exception {
		synchronized (s.db) {
			return s.db.where(table, where, args);
		}
	}

	public static void update(StubServer s, String table, int primid, Object... kv) throws Exception {
		synchronized (s.db) {
			s.db.update(table, primid, kv);
		}
	}
}
