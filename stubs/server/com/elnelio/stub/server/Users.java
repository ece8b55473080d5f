/*
 * Stand-in backend (stubs/server), the actions of base/IndexPage, base/HomePage and base/ChatPage:
 * install log, server time, app versions, crash reports, captchas, sign-up (which also makes the
 * user's XMPP account on the local prosody through stubs/xmpp/adduser.sh), sign-in, the signed-in
 * user's records, profile and requirement edits with their credit log, ID verification, contacts,
 * and the avatar and chat photo / audio uploads.
 */
package com.elnelio.stub.server;

import static com.elnelio.stub.server.StubServer.res;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.sourceforge.pinyin4j.PinyinHelper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

final class Users {
	static final String MOBILE = "1\\d{10}", EMAIL = "[^@\\s]+@[^@\\s]+\\.[^@\\s]+";
	/** A small solid-colour PNG for the preloaded records' pictures. */
	static final byte[] PNG = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR4nGN4kNCAFTEMLQkA201wAayFtUYAAAAASUVORK5CYII=");
	private static final String[] INFO = {"gender", "birthday", "live", "hometown", "height", "weight", "blood", "description", "marry", "edu",
		"industry", "occupation", "position", "title", "portait", "nationalist", "car", "house", "incoming", "finding"};
	private static final String[] REQUIREMENT = {"incoming", "car", "house", "minage", "maxage", "minheight", "maxheight", "edu", "marry", "description", "must"};

	private Users() {
	}

	static void register(StubServer s) throws Exception {
		Db db = s.db;
		// The system account 10000 the app preloads (type 3); its chat account stays the app's own.
		db.insert("UserAccount", "primid", 10000, "status", 1, "type", 3, "registerip", "0.0.0.0", "lastloginip", "0.0.0.0");
		Req sys = new Req();
		sys.me = 10000;
		sys.file = PNG;
		sys.fileName = "elnelio.png";
		int avatar = s.photo(sys, "UserPhoto").get("primid").getAsInt();
		db.insert("UserInfo", "userprimid", 10000, "username", "\u7695\u4fe1", "realname", "\u7695\u4fe1", "gender", 1, "avatar", avatar, "idphoto", avatar);
		db.insert("UserRequirement", "userprimid", 10000);

		s.on("sys/installation", r -> s.note(r, r.form.toString()));
		s.on("sys/servertime", r -> res(1, "time", System.currentTimeMillis()));
		s.on("sys/getlatestversion", r -> {
			JsonArray v = db.rows("SELECT * FROM Version ORDER BY internalversion DESC, primid DESC LIMIT 1");
			return v.size() == 0 ? res(0) : res(1, "data", v.get(0));
		});
		s.on("sys/crashcontent", r -> res(1, "primid", db.insert("Log", "kind", r.action(), "content", r.s("content"))));

		s.on("signup/hsmscaptcha", r -> {
			String m = r.s("mobile").trim();
			if (!m.matches(MOBILE)) return res(-1);
			if (db.count("UserAccount", "mobile = ?", m) > 0) return res(-5);
			return s.newCaptcha(r.action(), m, 60000) ? res(1) : res(-2);
		});
		s.on("signup/emailcaptcha", r -> {
			String e = r.s("email").trim();
			if (!e.matches(EMAIL)) return res(-1);
			if (db.count("UserAccount", "lower(userid) = lower(?)", e) > 0) return res(-5);
			s.newCaptcha(r.action(), e, 0);
			return res(1);
		});
		s.on("signup/signup", r -> {
			String m = r.s("mobile").trim(), e = r.s("email").trim(), id = m.isEmpty() ? e : m;
			if (m.isEmpty() == e.isEmpty() || !(m.isEmpty() ? e.matches(EMAIL) : m.matches(MOBILE))) return res(-1, "resulttext", "mobile or email");
			if (!r.s("captcha").matches("\\d{4,8}")) return res(-2, "resulttext", "captcha");
			if (r.s("passwd").length() < 6 || r.s("passwd").length() > 30) return res(-3, "resulttext", "passwd");
			String name = r.s("name").trim();
			if (name.isEmpty() || name.length() > 30) return res(-4, "resulttext", "name");
			if (!s.captchaOk(id, r.s("captcha"))) return res(-5, "resulttext", "wrong captcha");
			if (account(db, id) != null) return res(-7, "resulttext", "exists");
			String now = Db.now();
			int uid = db.insert("UserAccount", "userid", e, "mobile", m, "passwd", hash(r.s("passwd")), "registertime", now, "registerip", r.ip,
					"lastlogintime", now, "lastloginip", r.ip, "logintimes", 1, "status", 0, "useragent", r.agent, "type", 1);
			db.insert("UserInfo", "userprimid", uid, "username", name, "sortkey", sortkey(name));
			db.insert("UserRequirement", "userprimid", uid);
			chatAccount(s, uid, 1);
			r.signIn = uid;
			return res(1, "resulttext", "ok");
		});
		s.on("signin/signin", r -> {
			String id = r.s("loginid").trim();
			if (id.isEmpty() || r.s("passwd").isEmpty()) return res(-1, "resulttext", "input");
			JsonObject a = account(db, id);
			if (a == null) return res(-2, "resulttext", "no account");
			if (!a.get("passwd").getAsString().equals(hash(r.s("passwd")))) return res(-3, "resulttext", "passwd");
			return signIn(db, r, a);
		});
		s.on("signin/emailcaptcha", r -> resetCaptcha(s, r, r.s("email").trim(), EMAIL));
		s.on("signin/hsmscaptcha", r -> resetCaptcha(s, r, r.s("mobile").trim(), MOBILE));
		s.on("signin/signinbycaptcha", r -> {
			JsonObject a = account(db, r.s("loginid").trim());
			if (a == null || !s.captchaOk(r.s("loginid").trim(), r.s("captcha"))) return res(-1, "resulttext", "loginid or captcha");
			return signIn(db, r, a);
		});
		s.on("user/setpasswdbycaptcha", r -> {
			JsonObject a = account(db, r.s("loginid").trim());
			String p = r.s("passwd");
			if (p.length() < 6 || p.length() > 30) return res(-1, "resulttext", "passwd");
			if (a == null || !s.captchaOk(r.s("loginid").trim(), r.s("captcha"))) return res(-2, "resulttext", "loginid or captcha");
			db.update("UserAccount", a.get("primid").getAsInt(), "passwd", hash(p));
			return res(1, "resulttext", "ok");
		});

		s.on("user/getloginuserinfo", r -> {
			JsonObject out = res(1);
			db.users(out, Set.of(r.me), r.me, true);
			return out;
		});
		s.on("user/uploadlogo", r -> {
			JsonObject p = s.photo(r, "UserPhoto");
			if (p == null) return res(-1);
			return res(1, "data", p, "userinfo", db.update("UserInfo", info(db, r.me), "avatar", p.get("primid")));
		});
		s.on("user/userinfo", r -> {
			List<Object> kv = r.pairs(INFO);
			kv.addAll(List.of("username", r.s("name")));
			if (!r.s("idno").isEmpty() && !r.s("idno").equals("null")) kv.addAll(List.of("id", r.s("idno")));
			db.update("UserInfo", info(db, r.me), "sortkey", sortkey(r.s("name")));
			return edit(db, "UserInfo", info(db, r.me), r.me, 1, kv);
		});
		s.on("user/userrequirement", r -> {
			int id = db.find("UserRequirement", "userprimid = ?", r.me).get("primid").getAsInt();
			return edit(db, "UserRequirement", id, r.me, 2, r.pairs(REQUIREMENT));
		});
		s.on("user/uploadidverify", r -> {
			JsonObject p = s.photo(r, "UserPhoto");
			if (p == null) return res(-1);
			int v = db.insert("IdVerify", "userprimid", r.me, "realname", r.s("realname"), "idno", r.s("idno"), "photoprimid", p.get("primid"), "verify", 0);
			db.update("UserInfo", info(db, r.me), "idphoto", p.get("primid"), "realname", r.s("realname"), "id", r.s("idno"));
			if (s.autoApprove) {
				db.update("IdVerify", v, "verify", 1, "verifytime", Db.now());
				if (db.get("UserAccount", r.me).get("status").getAsInt() == 0) db.update("UserAccount", r.me, "status", 1);
			}
			return res(1, "data", p, "idverify", db.get("IdVerify", v));
		});
		s.on("user/getidverify", r -> {
			JsonObject v = db.find("IdVerify", "userprimid = ?", r.me);
			return v == null ? res(-1) : res(1, "data", v, "photo", db.get("UserPhoto", v.get("photoprimid").getAsInt()));
		});
		s.on("user/verifyidno", r -> {
			String id = r.s("idno").trim().toUpperCase();
			if (!id.matches("\\d{17}[\\dX]")) return res(-2, "resulttext", "invalid");
			int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
			int sum = 0;
			for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * w[i];
			if ("10X98765432".charAt(sum % 11) != id.charAt(17)) return res(-1, "resulttext", "wrong");
			if (db.count("IdVerify", "upper(idno) = ? AND userprimid != ? AND verify = 1", id, r.me) > 0) return res(-3, "resulttext", "in use");
			return res(1, "resulttext", "ok");
		});
		s.on("user/feedback", r -> s.note(r, r.s("content")));
		s.on("user/updatemobile", r -> rebind(s, r, "mobile", r.s("mobile").trim(), MOBILE));
		s.on("user/updateemail", r -> rebind(s, r, "userid", r.s("email").trim(), EMAIL));
		s.on("user/updatepasswd", r -> {
			if (!db.get("UserAccount", r.me).get("passwd").getAsString().equals(hash(r.s("passwd")))) return res(-1);
			if (r.s("new").length() < 6 || r.s("new").length() > 30) return res(-3);
			db.update("UserAccount", r.me, "passwd", hash(r.s("new")));
			return res(1);
		});
		s.on("user/contact", r -> {
			Set<String> numbers = new LinkedHashSet<>();
			try {
				for (JsonElement e : JsonParser.parseString(r.s("content")).getAsJsonArray()) {
					String n = e.getAsJsonObject().has("contentvalue") ? e.getAsJsonObject().get("contentvalue").getAsString().replaceAll("\\D", "") : "";
					numbers.add(n.startsWith("0086") ? n.substring(4) : n);
				}
			} catch (RuntimeException e) {
				return res(-1);
			}
			numbers.remove("");
			if (numbers.isEmpty()) return res(-3);
			List<Object> args = new ArrayList<>(numbers);
			args.add(r.me);
			Set<Integer> found = db.pk("UserAccount", "type = 1 AND mobile IN (" + Db.marks(numbers) + ") AND primid != ?", args.toArray());
			if (found.isEmpty()) return res(-3);
			JsonObject out = res(1);
			db.users(out, found, r.me, false);
			return out;
		});
		s.on("user/lockfriend", r -> res(1, "data", db.update("UserInfo", info(db, r.me), "lockfriend", r.i("lockfriend"))));
		s.on("user/online", r -> {
			int id = info(db, r.me);
			db.add("UserInfo", id, "onlinenums", 1);
			db.update("UserInfo", id, "onlinetime", Db.now(), "locationid", r.i("locationid"), "latitude", r.d("latitude"),
					"longitude", r.d("longitude"), "locationdesc", r.s("locationdesc"));
			return res(1);
		});
		s.on("user/getvisitlist", r -> {
			JsonArray v = db.page("ProfileVisit", "userprimid = ?", r, r.me);
			JsonObject out = res(1, "data", v);
			db.users(out, Db.ids(v, "visituserprimid"), r.me, false);
			return out;
		});
		s.on("user/sharetoemail", r -> r.s("email").trim().matches(EMAIL) ? s.note(r, r.s("email")) : res(-1));
		s.on("user/shareto", r -> s.note(r, r.s("type") + " " + r.s("name") + " " + r.s("val")));
		s.on("user/topverifyidno", r -> s.note(r, r.s("id")));
		s.on("user/isverifyopen", r -> {
			int id = info(db, r.me);
			String last = db.get("UserInfo", id).get("isopenverifyupdatetime").getAsString();
			long next = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(last).getTime() + 24 * 3600 * 1000L;
			if (next > System.currentTimeMillis()) return res(-1, "availabletime", Db.time(next));
			db.update("UserInfo", id, "isopenverify", r.i("isopenverify"), "isopenverifyupdatetime", Db.now());
			return res(1);
		});
		s.on("user/verifyview", r -> {
			int id = r.i("id");
			if (!Fans.friends(db, r.me, id)) return res(-2);
			JsonObject v = db.find("VerifyView", "userprimid = ? AND viewuserprimid = ?", id, r.me);
			int n = v == null ? 1 : v.get("viewnums").getAsInt() + 1;
			return res(1, "data", db.upsert("VerifyView", 2, "userprimid", id, "viewuserprimid", r.me, "viewnums", n, "status", 1));
		});

		s.on("chat/getuserinfobyimuserid", r -> {
			JsonObject im = db.find("UserIM", "userid = ?", r.s("imuserid").trim().toLowerCase());
			if (im == null) return res(-1);
			JsonObject out = res(1);
			db.users(out, Set.of(im.get("parentid").getAsInt()), r.me, true);
			return out;
		});
		s.on("chat/uploadphoto", r -> chatFile(s, r, "BXPhoto"));
		s.on("chat/uploadaudio", r -> chatFile(s, r, "BXAudio", "playtime", r.i("playtime")));
	}

	static String hash(String passwd) throws Exception {
		byte[] h = MessageDigest.getInstance("SHA-256").digest(passwd.getBytes(StandardCharsets.UTF_8));
		StringBuilder b = new StringBuilder();
		for (byte x : h) b.append(String.format("%02x", x));
		return b.toString();
	}

	/** A normal user's account by mobile, e-mail or account number; null if none. */
	static JsonObject account(Db db, String loginid) throws Exception {
		if (loginid.isEmpty()) return null;
		return db.find("UserAccount", "type = 1 AND (mobile = ? OR lower(userid) = lower(?) OR primid = ?)", loginid, loginid,
				loginid.matches("\\d{1,9}") ? Integer.parseInt(loginid) : -1);
	}

	/** The UserInfo primid of a user. */
	static int info(Db db, int uid) throws Exception {
		return db.find("UserInfo", "userprimid = ?", uid).get("primid").getAsInt();
	}

	private static JsonObject signIn(Db db, Req r, JsonObject a) throws Exception {
		int uid = a.get("primid").getAsInt();
		db.add("UserAccount", uid, "logintimes", 1);
		db.update("UserAccount", uid, "lastlogintime", Db.now(), "lastloginip", r.ip, "useragent", r.agent);
		r.signIn = uid;
		return res(1, "resulttext", "ok");
	}

	private static JsonObject resetCaptcha(StubServer s, Req r, String id, String pattern) throws Exception {
		if (!id.matches(pattern)) return res(-1, "resulttext", "invalid");
		if (account(s.db, id) == null) return res(-2, "resulttext", "not registered");
		s.newCaptcha(r.action(), id, 0);
		return res(1);
	}

	/** Binds a new mobile number or e-mail address proven by the captcha sent to it. */
	private static JsonObject rebind(StubServer s, Req r, String col, String value, String pattern) throws Exception {
		if (!value.matches(pattern) || s.db.count("UserAccount", "lower(" + col + ") = lower(?) AND primid != ?", value, r.me) > 0) return res(-1);
		if (!s.captchaOk(value, r.s("captcha"))) return res(-3);
		s.db.update("UserAccount", r.me, col, value);
		return res(1);
	}

	/** Applies the changed fields and logs them as a Credit row [{key, old, val}] of the given type. */
	private static JsonObject edit(Db db, String table, int id, int uid, int type, List<Object> kv) throws Exception {
		JsonObject old = db.get(table, id);
		List<Object> changed = new ArrayList<>();
		JsonArray log = new JsonArray();
		for (int i = 0; i < kv.size(); i += 2) {
			String k = (String) kv.get(i), was = old.get(k).getAsString(), now = String.valueOf(db.value(table, k, kv.get(i + 1)));
			if (was.equals(now)) continue;
			changed.addAll(List.of(k, now));
			JsonObject c = new JsonObject();
			c.addProperty("key", k);
			c.addProperty("old", was);
			c.addProperty("val", now);
			log.add(c);
		}
		if (changed.isEmpty()) return res(1, "data", old);
		JsonObject credit = db.get("Credit", db.insert("Credit", "userprimid", uid, "type", type, "content", log.toString(), "status", 1));
		return res(1, "data", db.update(table, id, changed.toArray()), "credit", credit);
	}

	/** The letter the fans lists index a name by: its capital initial (a Chinese name's pinyin initial), else "#". */
	static String sortkey(String name) {
		char c = name.isEmpty() ? '#' : name.charAt(0);
		String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
		if (pinyin != null && pinyin.length > 0) c = pinyin[0].charAt(0);
		c = Character.toUpperCase(c);
		return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
	}

	/** Makes the user's chat account: kept here, and created on prosody when its script is there. */
	private static void chatAccount(StubServer s, int uid, int type) throws Exception {
		String userid = "elnelio_im_" + uid + "_" + type + "_" + s.hex(5), passwd = s.hex(8);
		File sh = new File(System.getProperty("xmpp.adduser", "stubs/xmpp/adduser.sh"));
		if (!sh.isFile()) {
			StubServer.log("no " + sh + ": chat account " + userid + " is not on an XMPP server");
		} else {
			ProcessBuilder pb = new ProcessBuilder("sh", sh.getPath(), userid, passwd).redirectErrorStream(true);
			pb.environment().put("XMPP_DOMAIN", s.domain);
			Process p = pb.start();
			String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
			if (p.waitFor() != 0) StubServer.log("chat account " + userid + " not created on the XMPP server: " + out);
		}
		s.db.insert("UserIM", "userid", userid, "passwd", passwd, "servicename", s.domain, "usertype", type, "parentid", uid);
	}

	private static JsonObject chatFile(StubServer s, Req r, String table, Object... extra) throws Exception {
		List<Object> kv = new ArrayList<>(List.of("touserprimid", r.i("to"), "toimid", r.s("toimid"), "status", 1));
		kv.addAll(List.of(extra));
		JsonObject f = s.photo(r, table, kv.toArray());
		return f == null ? res(-1) : res(1, "data", f);
	}
}
