/*
 * Stand-in backend (stubs/server), record store: an in-memory SQLite database (sqlite-jdbc) with one
 * table per record class the app maps with Gson (com.elnelio.data.*, column = field name), plus the
 * generic helpers the actions share: insert/update with typed values, lookups, paged incremental
 * lists and the user bundles ("S" for one user, "L" for lists) that the app's replies carry.
 */
package com.elnelio.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Db {
	static final String ZERO = "0000-00-00 00:00:00";

	/** Table name, then its columns after primid: "$" text, "." real, bare integer. */
	private static final String[] SCHEMA = {
		"UserAccount userid$ mobile$ passwd$ registertime$ registerip$ lastlogintime$ lastloginip$ logintimes active status useragent$ friendnums fansnums follownums refusenums refusednums updatetime$ type",
		"UserInfo userprimid username$ realname$ gender avatar birthday$ animalsign constellation live hometown height weight. blood description$ marry edu industry occupation position title portait$ nationalist car house incoming id$ idphoto finding sortkey$ updatetime$ onlinetime$ onlinenums locationid latitude. longitude. locationdesc$ lockfriend visitnums isopenverify isopenverifyupdatetime$",
		"UserIM userid$ passwd$ servicename$ createtime$ usertype parentid",
		"UserPhoto userprimid createtime$ filename$ path$ encodepath$ thumbpath$ ext$ size storein",
		"UserRequirement userprimid createtime$ incoming car house minage maxage minheight maxheight edu marry description$ updatetime$ must",
		"Location userprimid createtime$ name$ latitude. longitude. radius provincename$ cityname$ districtname$ address$ instant byinstanttime$ type thumb status updatetime$ toptime$ begintime$ endtime$",
		"Credit userprimid createtime$ type content$ status updatetime$",
		"IdVerify userprimid createtime$ realname$ idno$ photoprimid verify verifytime$ description$ status",
		"VerifyView userprimid viewuserprimid createtime$ viewnums status updatetime$",
		"ProfileVisit userprimid visituserprimid createtime$ latestvisit$ visitnums isnew updatetime$ status",
		"Friend userprimid fans createtime$ toptime$ description$ isfriend comefrom updatetime$ status lockfriend lastactivetime$ lastactiveuserprimid activetype",
		"FriendRequest userprimid requested createtime$ content$ status permit type updatetime$ comefrom",
		"FriendLost userprimid createtime$ fans type description$ updatetime$ status",
		"UnIsFriend userprimid fans createtime$ expiretime$",
		"BlockList userprimid blockuserprimid createtime$ updatetime$ status",
		"Share userprimid createtime$ content$ contenttype messagetype type photonums locationid provincename$ cityname$ districtname$ latitude. longitude. radius commentnums viewnums likenums updatetime$ poslatitude. poslongitude. status adddesc$",
		"SharePhoto userprimid shareprimid createtime$ filename$ path$ encodepath$ thumbpath$ ext$ size storein status updatetime$ orderby",
		"ShareComment userprimid createtime$ shareprimid content$ contenttype messagetype atuserprimid latitude. longitude. updatetime$ status",
		"ShareLike userprimid shareprimid createtime$ latitude. longitude. updatetime$ status",
		"ShareFeed userprimid createtime$ shareprimid type updatetime$ status isnotification newnums newcommentnums newlikenums toptime$ contenttime$",
		"Promotion name$ createtime$ phase registerbegintime$ registerendtime$ maxfemale maxmale openbegintime$ openendtime$ registerfemalenums registermalenums femalenums malenums description$ requirement$ descriptiontip$ tip$ photo toptime$ islocation latitude. longitude. radius updatetime$ status",
		"PromotionPhoto userprimid createtime$ filename$ path$ encodepath$ thumbpath$ ext$ size storein status",
		"PromotionSubscription userprimid promotionprimid createtime$ promotioncreatetime$ isfollow isuser newnums newverifynums updatetime$ status",
		"PromotionUser promotionprimid userprimid createtime$ verifydescription$ verify verifycontent$ verifytime$ description$ top visitnums yesnums nonums forwardnums updatetime$ status",
		"QA userprimid askuserprimid createtime$ content$ libprimid asknums isrefuse commentnums follownums likenums messagenums status updatetime$",
		"QAAskUser qaprimid userprimid createtime$ status updatetime$",
		"QALikeUser qaprimid userprimid createtime$ status updatetime$",
		"QAAnswer userprimid createtime$ qaprimid content$ contenttype messagetype atuserprimid status updatetime$ type",
		"QAComment userprimid qaprimid createtime$ content$ status updatetime$ at",
		"QAUser userprimid createtime$ qaprimid type updatetime$ status isfollow isnotification newnums newmessagenums newcommentnums newfollownums newlikenums toptime$",
		"QALibQuestion userprimid type createtime$ content$ asknums replynums refusenums toptime$ status updatetime$",
		"Version createtime$ internalversion version$ description$ downloadurl$ forceupdate filesize",
		"BXPhoto userprimid touserprimid toimid$ createtime$ filename$ path$ encodepath$ ext$ size storein status",
		"BXAudio userprimid touserprimid toimid$ createtime$ filename$ path$ ext$ size storein playtime status",
		"Log userprimid kind$ content$ createtime$",
	};

	private final Connection c;
	/** Column types per table: 'i' integer, 's' text, 'd' real. */
	private final Map<String, Map<String, Character>> types = new HashMap<>();

	Db() throws SQLException {
		c = DriverManager.getConnection("jdbc:sqlite::memory:");
		for (String spec : SCHEMA) {
			String[] w = spec.split(" ");
			Map<String, Character> cols = new LinkedHashMap<>();
			cols.put("primid", 'i');
			StringBuilder sql = new StringBuilder("CREATE TABLE " + w[0] + " (primid INTEGER PRIMARY KEY AUTOINCREMENT");
			for (String f : Arrays.copyOfRange(w, 1, w.length)) {
				char t = f.endsWith("$") ? 's' : f.endsWith(".") ? 'd' : 'i';
				String n = t == 'i' ? f : f.substring(0, f.length() - 1);
				cols.put(n, t);
				String def = t == 's' ? (n.endsWith("time") ? "'" + ZERO + "'" : n.equals("birthday") ? "'0000-00-00'" : "''")
						: t == 'd' ? (n.contains("latitude") || n.contains("longitude") ? "-1000" : "0")
						: n.equals("status") ? "1" : "0";
				sql.append(", \"").append(n).append("\" ").append(t == 's' ? "TEXT" : t == 'd' ? "REAL" : "INTEGER").append(" NOT NULL DEFAULT ").append(def);
			}
			types.put(w[0], cols);
			exec(sql + ")");
			// Real users (and every other record) start above the preloaded system user 10000.
			exec("INSERT INTO sqlite_sequence(name, seq) VALUES (?, 10000)", w[0]);
		}
	}

	void close() {
		try { c.close(); } catch (SQLException e) { /* closing anyway */ }
	}

	static String now() {
		return time(System.currentTimeMillis());
	}

	static String time(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
	}

	static boolean isTime(String s) {
		return s != null && s.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d");
	}

	/** The value as the column stores it: numbers parsed leniently (unparsable text is 0). */
	Object value(String table, String col, Object v) {
		Character t = types.get(table).get(col);
		if (t == null) throw new IllegalArgumentException(table + "." + col);
		if (t == 's') return v == null ? "" : v instanceof JsonElement ? ((JsonElement) v).getAsString() : v.toString();
		double d = 0;
		if (v instanceof Number) d = ((Number) v).doubleValue();
		else if (v instanceof JsonElement) d = ((JsonElement) v).getAsDouble();
		else if (v != null) try { d = Double.parseDouble(v.toString().trim()); } catch (NumberFormatException e) { d = 0; }
		return t == 'd' ? (Object) d : (Object) (int) d;
	}

	boolean has(String table, String col) {
		return types.get(table).containsKey(col);
	}

	/** Inserts a record from name/value pairs; createtime and updatetime default to now. */
	int insert(String table, Object... kv) throws SQLException {
		Map<String, Object> m = new LinkedHashMap<>();
		for (String t : new String[] {"createtime", "updatetime"}) if (has(table, t)) m.put(t, now());
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], value(table, (String) kv[i], kv[i + 1]));
		String cols = String.join("\",\"", m.keySet());
		String q = String.join(",", java.util.Collections.nCopies(m.size(), "?"));
		exec("INSERT INTO " + table + " (\"" + cols + "\") VALUES (" + q + ")", m.values().toArray());
		return ((Number) scalar("SELECT last_insert_rowid()")).intValue();
	}

	/** Sets fields of one record and bumps its updatetime, so incremental pulls see the change. */
	JsonObject update(String table, int primid, Object... kv) throws SQLException {
		List<Object> args = new ArrayList<>();
		StringBuilder sql = new StringBuilder("UPDATE " + table + " SET primid = primid");
		if (has(table, "updatetime")) { sql.append(", updatetime = ?"); args.add(now()); }
		for (int i = 0; i < kv.length; i += 2) {
			sql.append(", \"").append(kv[i]).append("\" = ?");
			args.add(value(table, (String) kv[i], kv[i + 1]));
		}
		args.add(primid);
		exec(sql + " WHERE primid = ?", args.toArray());
		return get(table, primid);
	}

	/** Adds delta to an integer field (counters) and bumps updatetime. */
	JsonObject add(String table, int primid, String col, int delta) throws SQLException {
		exec("UPDATE " + table + " SET \"" + col + "\" = \"" + col + "\" + ?" + (has(table, "updatetime") ? ", updatetime = '" + now() + "'" : "") + " WHERE primid = ?", delta, primid);
		return get(table, primid);
	}

	/**
	 * Sets fields of the record whose first keys name/value pairs match, inserting it when there is
	 * none: upsert("Friend", 2, "userprimid", a, "fans", b, "status", 1).
	 */
	JsonObject upsert(String table, int keys, Object... kv) throws SQLException {
		StringBuilder w = new StringBuilder("1");
		Object[] args = new Object[keys];
		for (int i = 0; i < keys; i++) {
			w.append(" AND \"").append(kv[2 * i]).append("\" = ?");
			args[i] = kv[2 * i + 1];
		}
		JsonObject o = find(table, w.toString(), args);
		if (o == null) return get(table, insert(table, kv));
		return update(table, o.get("primid").getAsInt(), Arrays.copyOfRange(kv, 2 * keys, kv.length));
	}

	/** Primids of the records matching. */
	Set<Integer> pk(String table, String where, Object... args) throws SQLException {
		return ids(rows("SELECT primid FROM " + table + " WHERE " + where, args), "primid");
	}

	void exec(String sql, Object... args) throws SQLException {
		try (PreparedStatement p = prepare(sql, args)) {
			p.execute();
		}
	}

	private PreparedStatement prepare(String sql, Object... args) throws SQLException {
		PreparedStatement p = c.prepareStatement(sql);
		for (int i = 0; i < args.length; i++) p.setObject(i + 1, args[i] instanceof JsonElement ? value(args[i]) : args[i]);
		return p;
	}

	private static Object value(Object json) {
		JsonElement e = (JsonElement) json;
		if (!e.getAsJsonPrimitive().isNumber()) return e.getAsString();
		double d = e.getAsDouble();
		return d == (long) d ? (Object) (long) d : (Object) d;
	}

	Object scalar(String sql, Object... args) throws SQLException {
		try (PreparedStatement p = prepare(sql, args); ResultSet rs = p.executeQuery()) {
			return rs.next() ? rs.getObject(1) : null;
		}
	}

	int count(String table, String where, Object... args) throws SQLException {
		return ((Number) scalar("SELECT COUNT(*) FROM " + table + " WHERE " + where, args)).intValue();
	}

	JsonArray rows(String sql, Object... args) throws SQLException {
		JsonArray a = new JsonArray();
		try (PreparedStatement p = prepare(sql, args); ResultSet rs = p.executeQuery()) {
			ResultSetMetaData m = rs.getMetaData();
			while (rs.next()) {
				JsonObject o = new JsonObject();
				for (int i = 1; i <= m.getColumnCount(); i++) {
					Object v = rs.getObject(i);
					if (v instanceof Number) o.addProperty(m.getColumnLabel(i), (Number) v);
					else o.addProperty(m.getColumnLabel(i), v == null ? "" : v.toString());
				}
				a.add(o);
			}
		}
		return a;
	}

	JsonArray where(String table, String where, Object... args) throws SQLException {
		return rows("SELECT * FROM " + table + " WHERE " + where + order(table), args);
	}

	/** The first record matching, or null. */
	JsonObject find(String table, String where, Object... args) throws SQLException {
		JsonArray a = rows("SELECT * FROM " + table + " WHERE " + where + " ORDER BY primid DESC LIMIT 1", args);
		return a.size() == 0 ? null : a.get(0).getAsJsonObject();
	}

	JsonObject get(String table, int primid) throws SQLException {
		return find(table, "primid = ?", primid);
	}

	/**
	 * One page of a list the app syncs: newest updatetime first, begintime = "changed since" (kept
	 * inclusive so rows changed within the same second are not lost), endtime = "older than",
	 * begin = rows to skip, offset = page size. Text that is not a time counts as empty.
	 */
	JsonArray page(String table, String where, Req r, Object... args) throws SQLException {
		List<Object> a = new ArrayList<>(Arrays.asList(args));
		StringBuilder sql = new StringBuilder("SELECT * FROM " + table + " WHERE (" + where + ")");
		if (isTime(r.s("begintime"))) { sql.append(" AND updatetime >= ?"); a.add(r.s("begintime")); }
		if (isTime(r.s("endtime"))) { sql.append(" AND updatetime < ?"); a.add(r.s("endtime")); }
		a.add(r.begin());
		a.add(r.offset());
		return rows(sql + order(table) + " LIMIT ?, ?", a.toArray());
	}

	private String order(String table) {
		return has(table, "updatetime") ? " ORDER BY updatetime DESC, primid DESC" : " ORDER BY primid DESC";
	}

	static String marks(Collection<?> ids) {
		return String.join(",", java.util.Collections.nCopies(Math.max(1, ids.size()), "?"));
	}

	/** Records of table whose column is one of ids (an empty id set matches nothing). */
	JsonArray in(String table, String col, Collection<Integer> ids) throws SQLException {
		if (ids.isEmpty()) return new JsonArray();
		return rows("SELECT * FROM " + table + " WHERE \"" + col + "\" IN (" + marks(ids) + ")" + order(table), ids.toArray());
	}

	/** The values of the given integer fields over rows, without zeros. */
	static Set<Integer> ids(JsonArray rows, String... fields) {
		Set<Integer> s = new LinkedHashSet<>();
		for (JsonElement e : rows)
			for (String f : fields) {
				int v = e.getAsJsonObject().get(f).getAsInt();
				if (v > 0) s.add(v);
			}
		return s;
	}

	static JsonArray arr(JsonObject... o) {
		JsonArray a = new JsonArray();
		for (JsonObject x : o) if (x != null) a.add(x);
		return a;
	}

	/**
	 * Adds the users' records under account, info, im, avatar, idphoto, requirement, location,
	 * locationthumb and credit: one object each for a single user (shape S), arrays for a list (L).
	 * Passwords are never sent, except the signed-in user's own chat password.
	 */
	void users(JsonObject out, Collection<Integer> ids, int me, boolean single) throws SQLException {
		if (ids.isEmpty()) return;
		JsonArray accounts = in("UserAccount", "primid", ids);
		for (JsonElement e : accounts) e.getAsJsonObject().addProperty("passwd", "");
		JsonArray ims = in("UserIM", "parentid", ids);
		for (JsonElement e : ims) if (e.getAsJsonObject().get("parentid").getAsInt() != me) e.getAsJsonObject().addProperty("passwd", "");
		JsonArray infos = in("UserInfo", "userprimid", ids);
		JsonArray locations = in("Location", "userprimid", ids);
		Map<String, JsonArray> parts = new LinkedHashMap<>();
		parts.put("account", accounts);
		parts.put("info", infos);
		parts.put("im", ims);
		parts.put("avatar", in("UserPhoto", "primid", ids(infos, "avatar")));
		parts.put("idphoto", in("UserPhoto", "primid", ids(infos, "idphoto")));
		parts.put("requirement", in("UserRequirement", "userprimid", ids));
		for (Map.Entry<String, JsonArray> p : parts.entrySet())
			if (!single) out.add(p.getKey(), p.getValue());
			else if (p.getValue().size() > 0) out.add(p.getKey(), p.getValue().get(0));
		out.add("location", locations);
		out.add("locationthumb", in("UserPhoto", "primid", ids(locations, "thumb")));
		out.add("credit", in("Credit", "userprimid", ids));
	}
}
