/*
 * Stand-in backend (stubs/server), the actions of base/FansPage, base/XPage and base/PlacePage:
 * user search, follows and fans, friend requests and friendships (Friend rows both ways, kept
 * consistent with the account counters), friend loss after two weeks without contact, blocks,
 * profile visits, credit logs, the people finder by profile or by place, and the user's places.
 */
package com.elnelio.stub.server;

import static com.elnelio.stub.server.StubServer.res;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

final class Fans {
	static final long DAY = 24 * 3600 * 1000L;

	private Fans() {
	}

	static void register(StubServer s) {
		Db db = s.db;
		s.on("user/search", r -> {
			String k = r.s("keyword").trim();
			if (k.isEmpty()) return res(-1);
			JsonArray found = db.rows("SELECT a.primid FROM UserAccount a JOIN UserInfo i ON i.userprimid = a.primid WHERE a.status >= 0"
					+ " AND (i.username LIKE ? OR lower(a.userid) = lower(?) OR a.mobile = ? OR a.primid = ?) ORDER BY a.primid LIMIT ?, ?",
					"%" + k + "%", k, k, k, r.begin(), r.offset());
			return withUsers(db, res(1), Db.ids(found, "primid"), r.me);
		});
		s.on("fans/getuserinfo", r -> {
			if (db.get("UserAccount", r.i("id")) == null) return res(-1);
			JsonObject out = res(1);
			db.users(out, Set.of(r.i("id")), r.me, true);
			return out;
		});
		s.on("fans/follow", r -> {
			int id = r.i("id");
			if (id == r.me || db.get("UserAccount", id) == null) return res(-1);
			if (blocked(db, r.me, id)) return res(-2);
			JsonObject f = db.upsert("Friend", 2, "userprimid", id, "fans", r.me, "status", 1, "comefrom", r.i("comefrom"));
			recount(db, id, r.me);
			return res(1, "data", f, "im", im(db, id));
		});
		s.on("fans/unfollow", r -> drop(db, r.i("id"), r.me, r.i("id")));
		s.on("fans/removefans", r -> drop(db, r.me, r.i("id"), r.i("id")));
		s.on("fans/ignore", r -> answer(db, r, 2));
		s.on("fans/refuse", r -> {
			JsonObject out = answer(db, r, -1);
			if (out.get("result").getAsInt() == 1) {
				db.add("UserAccount", r.me, "refusenums", 1);
				db.add("UserAccount", r.i("id"), "refusednums", 1);
			}
			return out;
		});
		s.on("fans/request", r -> {
			int id = r.i("id");
			JsonObject a = db.get("UserAccount", id);
			if (id == r.me || a == null) return res(-1);
			if (a.get("type").getAsInt() == 3 || blocked(db, r.me, id) || friends(db, r.me, id)) return res(-2);
			if (db.count("FriendRequest", "status = 1 AND userprimid = ? AND requested = ?", id, r.me) > 0) {
				befriend(db, r.me, id);
				return res(2, "data", row(db, r.me, id), "friend", row(db, id, r.me), "im", im(db, id));
			}
			JsonObject q = db.upsert("FriendRequest", 2, "userprimid", r.me, "requested", id, "status", 1, "permit", 0, "type", 1,
					"content", r.s("content"), "comefrom", r.i("comefrom"));
			return res(1, "data", q, "im", im(db, id));
		});
		s.on("fans/approve", r -> {
			int id = r.i("id");
			if (db.count("FriendRequest", "status = 1 AND userprimid = ? AND requested = ?", id, r.me) == 0 && !friends(db, r.me, id)) return res(-1);
			befriend(db, r.me, id);
			return res(1, "data", row(db, r.me, id), "friend", row(db, id, r.me), "im", im(db, id));
		});
		s.on("fans/unisfriend", r -> {
			int id = r.i("id");
			if (!friends(db, r.me, id)) return res(-1);
			return res(1, "data", lose(db, r.me, id, 1));
		});
		s.on("fans/friend", r -> res(1, "data", row(db, r.me, r.i("id")), "friend", row(db, r.i("id"), r.me)));
		s.on("fans/lockfriend", r -> {
			JsonObject f = row(db, r.me, r.i("id"));
			return f == null ? res(-1) : res(1, "data", db.update("Friend", f.get("primid").getAsInt(), "lockfriend", r.i("lockfriend")));
		});
		s.on("fans/active", r -> {
			int id = r.i("id");
			for (int p : db.pk("Friend", "status = 1 AND ((userprimid = ? AND fans = ?) OR (userprimid = ? AND fans = ?))", r.me, id, id, r.me))
				db.update("Friend", p, "lastactivetime", Db.now(), "lastactiveuserprimid", r.me, "activetype", r.i("type"));
			db.exec("DELETE FROM UnIsFriend WHERE (userprimid = ? AND fans = ?) OR (userprimid = ? AND fans = ?)", r.me, id, id, r.me);
			return res(1);
		});
		s.on("fans/unisfriendlist", r -> {
			checkLoss(db, r.me);
			JsonArray soon = db.rows("SELECT * FROM UnIsFriend WHERE userprimid = ? AND expiretime > ? ORDER BY expiretime LIMIT ?, ?", r.me, Db.now(), r.begin(), r.offset());
			return res(1, "data", soon, "friendlost", db.rows("SELECT * FROM FriendLost WHERE status = 1 AND userprimid = ? ORDER BY updatetime DESC LIMIT 50", r.me));
		});
		s.on("fans/getfriendlostlist", r -> list(db, r, "FriendLost", "userprimid = ?", r.i("id")));
		s.on("fans/removefriendlost", r -> {
			JsonObject l = db.get("FriendLost", r.i("id"));
			if (l == null || (l.get("userprimid").getAsInt() != r.me && l.get("fans").getAsInt() != r.me)) return res(-1);
			db.update("FriendLost", r.i("id"), "status", 0);
			return res(1);
		});
		s.on("fans/getfriendlist", r -> list(db, r, "Friend", "userprimid = ? OR fans = ?", r.i("id"), r.i("id")));
		s.on("fans/getrequestedlist", r -> list(db, r, "FriendRequest", "requested = ?", r.me));
		s.on("fans/getblocklist", r -> list(db, r, "BlockList", "userprimid = ?", r.me));
		s.on("fans/block", r -> {
			int id = r.i("id");
			if (id == r.me || db.get("UserAccount", id) == null) return res(-1);
			JsonObject b = db.upsert("BlockList", 2, "userprimid", r.me, "blockuserprimid", id, "status", 1);
			for (int p : db.pk("Friend", "status = 1 AND ((userprimid = ? AND fans = ?) OR (userprimid = ? AND fans = ?))", r.me, id, id, r.me))
				db.update("Friend", p, "status", 0, "isfriend", 0);
			closeRequests(db, r.me, id, 0);
			recount(db, r.me, id);
			return res(1, "data", b, "im", im(db, id));
		});
		s.on("fans/removeblock", r -> {
			JsonObject b = db.find("BlockList", "userprimid = ? AND blockuserprimid = ?", r.me, r.i("id"));
			if (b == null) return res(-1);
			db.update("BlockList", b.get("primid").getAsInt(), "status", 0);
			return res(1);
		});
		s.on("fans/getcreditlist", r -> res(1, "data", db.page("Credit", "userprimid = ?", r, r.i("id"))));
		s.on("fans/visit", r -> {
			int id = r.i("id");
			if (id == r.me || db.get("UserAccount", id) == null) return res(-1);
			JsonObject v = db.find("ProfileVisit", "userprimid = ? AND visituserprimid = ?", id, r.me);
			int n = v == null ? 1 : v.get("visitnums").getAsInt() + 1;
			db.add("UserInfo", Users.info(db, id), "visitnums", 1);
			return res(1, "data", db.upsert("ProfileVisit", 2, "userprimid", id, "visituserprimid", r.me,
					"visitnums", n, "latestvisit", Db.now(), "isnew", 1, "status", 1));
		});
		s.on("fans/visitdelete", r -> {
			for (int p : db.pk("ProfileVisit", "userprimid = ? AND visituserprimid = ?", r.me, r.i("id"))) db.update("ProfileVisit", p, "status", 0);
			return res(1);
		});

		s.on("x/getlistbyinfo", r -> {
			List<Object> args = new ArrayList<>();
			JsonArray infos = db.page("UserInfo", finder(r, args), r, args.toArray());
			return withUsers(db, res(1), Db.ids(infos, "userprimid"), r.me);
		});
		s.on("x/getlistbyplace", r -> {
			double lat = r.d("latitude"), lng = r.d("longitude"), radius = r.i("radius") > 0 ? r.i("radius") : 5000;
			if (r.s("latitude").isEmpty() || Math.abs(lat) > 90 || Math.abs(lng) > 180) return res(-1);
			JsonArray near = new JsonArray();
			Set<Integer> users = new LinkedHashSet<>();
			for (JsonElement e : db.where("Location", "status = 1 AND userprimid != ?", r.me))
				if (within(e.getAsJsonObject(), lat, lng, radius)) near.add(e);
			users.addAll(Db.ids(near, "userprimid"));
			for (JsonElement e : db.where("UserInfo", "latitude > -1000 AND userprimid != ?", r.me))
				if (within(e.getAsJsonObject(), lat, lng, radius)) users.add(e.getAsJsonObject().get("userprimid").getAsInt());
			if (users.isEmpty()) return res(1, "data", near);
			List<Object> args = new ArrayList<>();
			String where = finder(r, args) + " AND userprimid IN (" + Db.marks(users) + ")";
			args.addAll(users);
			Set<Integer> page = Db.ids(db.page("UserInfo", where, r, args.toArray()), "userprimid");
			JsonArray data = new JsonArray();
			for (JsonElement e : near) if (page.contains(e.getAsJsonObject().get("userprimid").getAsInt())) data.add(e);
			return withUsers(db, res(1, "data", data), page, r.me);
		});

		s.on("place/getlist", r -> {
			JsonArray l = db.page("Location", "userprimid = ?", r, r.i("id"));
			return res(1, "data", l, "locationthumb", db.in("UserPhoto", "primid", Db.ids(l, "thumb")));
		});
		s.on("place/top", r -> {
			JsonObject l = mine(db, "Location", r);
			if (l == null) return res(-1);
			boolean top = l.get("toptime").getAsString().equals(Db.ZERO);
			return res(1, "data", db.update("Location", r.i("id"), "toptime", top ? Db.now() : Db.ZERO));
		});
		s.on("place/delete", r -> {
			if (mine(db, "Location", r) == null) return res(-1);
			db.update("Location", r.i("id"), "status", 0);
			return res(1);
		});
		s.on("place/set", r -> {
			JsonObject l = r.i("id") > 0 ? mine(db, "Location", r) : null;
			if (r.i("id") > 0 && l == null) return res(-1);
			if (l == null && r.i("instant") == 1) l = db.find("Location", "userprimid = ? AND instant = 1", r.me);
			if (l == null && db.count("Location", "userprimid = ? AND status = 1 AND instant != 1", r.me) >= 20) return res(-2);
			List<Object> kv = r.pairs("name", "address", "latitude", "longitude", "radius", "instant", "provincename", "cityname", "districtname", "type", "begintime", "endtime");
			kv.addAll(List.of("status", 1, "userprimid", r.me));
			if (r.i("instant") == 1) kv.addAll(List.of("byinstanttime", Db.now()));
			JsonObject thumb = s.photo(r, "UserPhoto");
			if (thumb != null) kv.addAll(List.of("thumb", thumb.get("primid")));
			l = l == null ? db.get("Location", db.insert("Location", kv.toArray())) : db.update("Location", l.get("primid").getAsInt(), kv.toArray());
			return res(1, "data", l, "thumb", thumb);
		});
	}

	/** The record r's id names, when the signed-in user owns it. */
	static JsonObject mine(Db db, String table, Req r) throws Exception {
		JsonObject o = db.get(table, r.i("id"));
		return o != null && o.get("userprimid").getAsInt() == r.me ? o : null;
	}

	static JsonObject withUsers(Db db, JsonObject out, Set<Integer> users, int me) throws Exception {
		db.users(out, users, me, false);
		return out;
	}

	/** A page of table as data, with the users its rows name (shape L). */
	static JsonObject list(Db db, Req r, String table, String where, Object... args) throws Exception {
		JsonArray rows = db.page(table, where, r, args);
		String[] fields = {"userprimid", "fans", "requested", "blockuserprimid", "visituserprimid", "atuserprimid", "at"};
		Set<Integer> users = new LinkedHashSet<>();
		for (String f : fields) if (db.has(table, f)) users.addAll(Db.ids(rows, f));
		return withUsers(db, res(1, "data", rows), users, r.me);
	}

	/** The Friend row "fans follows user" while it stands, else null. */
	static JsonObject row(Db db, int user, int fans) throws Exception {
		return db.find("Friend", "userprimid = ? AND fans = ? AND status = 1", user, fans);
	}

	static boolean friends(Db db, int a, int b) throws Exception {
		return db.count("Friend", "userprimid = ? AND fans = ? AND status = 1 AND isfriend = 1", a, b) > 0;
	}

	static boolean blocked(Db db, int a, int b) throws Exception {
		return db.count("BlockList", "status = 1 AND ((userprimid = ? AND blockuserprimid = ?) OR (userprimid = ? AND blockuserprimid = ?))", a, b, b, a) > 0;
	}

	/** The user's chat account as others see it (no password). */
	static JsonObject im(Db db, int uid) throws Exception {
		JsonObject im = db.find("UserIM", "parentid = ?", uid);
		if (im != null) im.addProperty("passwd", "");
		return im;
	}

	/** Keeps fansnums, follownums and friendnums equal to the Friend rows. */
	static void recount(Db db, int... users) throws Exception {
		for (int u : users) {
			if (db.get("UserAccount", u) == null) continue;
			db.update("UserAccount", u, "fansnums", db.count("Friend", "userprimid = ? AND status = 1", u),
					"follownums", db.count("Friend", "fans = ? AND status = 1", u),
					"friendnums", db.count("Friend", "userprimid = ? AND status = 1 AND isfriend = 1", u));
		}
	}

	private static void closeRequests(Db db, int a, int b, int permit) throws Exception {
		for (int p : db.pk("FriendRequest", "status = 1 AND ((userprimid = ? AND requested = ?) OR (userprimid = ? AND requested = ?))", a, b, b, a))
			db.update("FriendRequest", p, "status", 0, "permit", permit);
	}

	/** Both follow rows, marked as a confirmed friendship whose loss clock starts now. */
	private static void befriend(Db db, int a, int b) throws Exception {
		for (int[] p : new int[][] {{a, b}, {b, a}})
			db.upsert("Friend", 2, "userprimid", p[0], "fans", p[1], "status", 1, "isfriend", 1, "lastactivetime", Db.now());
		closeRequests(db, a, b, 1);
		recount(db, a, b);
	}

	/** Ends "fans follows user"; a friendship between them ends with it. Replies the other's IM. */
	private static JsonObject drop(Db db, int user, int fans, int other) throws Exception {
		JsonObject f = row(db, user, fans), back = row(db, fans, user);
		if (f != null) db.update("Friend", f.get("primid").getAsInt(), "status", 0, "isfriend", 0);
		if (back != null && back.get("isfriend").getAsInt() == 1) db.update("Friend", back.get("primid").getAsInt(), "isfriend", 0);
		closeRequests(db, user, fans, 0);
		recount(db, user, fans);
		return res(1, "im", im(db, other));
	}

	/** Closes the pending request from id to me (ignored 2, refused -1). */
	private static JsonObject answer(Db db, Req r, int permit) throws Exception {
		int id = r.i("id");
		Set<Integer> q = db.pk("FriendRequest", "status = 1 AND userprimid = ? AND requested = ?", id, r.me);
		if (q.isEmpty()) return res(-1);
		for (int p : q) db.update("FriendRequest", p, "status", 0, "permit", permit);
		return res(1, "im", im(db, id));
	}

	/** Ends the friendship of a and b (type 1 ended by a, 2 lost for want of contact); each side gets its FriendLost row, a's is returned. */
	private static JsonObject lose(Db db, int a, int b, int type) throws Exception {
		for (int p : db.pk("Friend", "isfriend = 1 AND ((userprimid = ? AND fans = ?) OR (userprimid = ? AND fans = ?))", a, b, b, a))
			db.update("Friend", p, "isfriend", -1);
		db.exec("DELETE FROM UnIsFriend WHERE (userprimid = ? AND fans = ?) OR (userprimid = ? AND fans = ?)", a, b, b, a);
		recount(db, a, b);
		db.insert("FriendLost", "userprimid", b, "fans", a, "type", type, "status", 1);
		return db.get("FriendLost", db.insert("FriendLost", "userprimid", a, "fans", b, "type", type, "status", 1));
	}

	/**
	 * Friends without contact (fans/active) for 14 days lose the friendship, unless both sides
	 * locked it or either user turned friend loss off; the last day they are listed in UnIsFriend.
	 */
	private static void checkLoss(Db db, int me) throws Exception {
		long now = System.currentTimeMillis();
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		for (JsonElement e : db.where("Friend", "userprimid = ? AND status = 1 AND isfriend = 1", me)) {
			JsonObject mine = e.getAsJsonObject();
			int other = mine.get("fans").getAsInt();
			JsonObject back = row(db, other, me);
			boolean locked = back != null && mine.get("lockfriend").getAsInt() == 1 && back.get("lockfriend").getAsInt() == 1;
			if (locked || db.count("UserInfo", "userprimid IN (?, ?) AND lockfriend = 1", me, other) > 0) continue;
			long last = f.parse(mine.get("lastactivetime").getAsString()).getTime();
			if (now - last >= 14 * DAY) lose(db, me, other, 2);
			else if (now - last >= 13 * DAY) db.upsert("UnIsFriend", 2, "userprimid", me, "fans", other, "expiretime", Db.time(last + 14 * DAY));
		}
	}

	/** The people-finder filters (0 = any) over UserInfo, for normal users other than me. */
	private static String finder(Req r, List<Object> args) {
		StringBuilder w = new StringBuilder("userprimid != ? AND userprimid IN (SELECT primid FROM UserAccount WHERE type = 1 AND status >= 0)");
		args.add(r.me);
		String age = "(CAST(strftime('%Y','now') AS INTEGER) - CAST(substr(birthday, 1, 4) AS INTEGER) - (strftime('%m-%d','now') < substr(birthday, 6, 5)))";
		String[][] f = {{"gender", "gender = ?"}, {"minage", age + " >= ?"}, {"maxage", age + " <= ?"}, {"minheight", "height >= ?"},
			{"maxheight", "height <= ?"}, {"edu", "edu = ?"}, {"live", "live = ?"}, {"marry", "marry = ?"}};
		if (r.i("minage") > 0 || r.i("maxage") > 0) w.append(" AND birthday > '0001'");
		for (String[] c : f)
			if (r.i(c[0]) > 0) {
				w.append(" AND ").append(c[1]);
				args.add(r.i(c[0]));
			}
		return w.toString();
	}

	static boolean within(JsonObject o, double lat, double lng, double metres) {
		double la = Math.toRadians(o.get("latitude").getAsDouble()), lo = Math.toRadians(o.get("longitude").getAsDouble());
		double a = Math.pow(Math.sin((la - Math.toRadians(lat)) / 2), 2)
				+ Math.cos(la) * Math.cos(Math.toRadians(lat)) * Math.pow(Math.sin((lo - Math.toRadians(lng)) / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(a)) <= metres;
	}
}
