package com.elnelio.stub.server;

import com.google.gson.JsonArray;

/** Tests' access to the stand-in server's records: what the app sent, and states only time makes (days without contact). */
public final class ServerDb {
	public static JsonArray rows(StubServer s, String sql, Object... args) throws Exception {
		synchronized (s.db) {
			return s.db.rows(sql, args);
		}
	}

	public static void exec(StubServer s, String sql, Object... args) throws Exception {
		synchronized (s.db) {
			s.db.exec(sql, args);
		}
	}
}
