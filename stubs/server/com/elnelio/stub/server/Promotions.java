/*
 * Stand-in backend (stubs/server), the actions of base/PromotionPage: events (Promotion, made by the
 * operator; one is preloaded) seen where the user is, each user's subscription to them (with unread
 * deltas), registrations (PromotionUser) with the per-gender counts and limits, withdrawal, and the
 * e-mail shares, which are logged.
 */
package com.elnelio.stub.server;

import static com.elnelio.stub.server.StubServer.res;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Set;

final class Promotions {
	private Promotions() {
	}

	static void register(StubServer s) throws Exception {
		Db db = s.db;
		Req operator = new Req();
		operator.file = Users.PNG;
		operator.fileName = "promotion.png";
		long t = System.currentTimeMillis(), day = Fans.DAY;
		db.insert("Promotion", "name", "周末户外联谊", "phase", 1, "registerbegintime", Db.time(t - day), "registerendtime", Db.time(t + 30 * day),
				"maxfemale", 50, "maxmale", 50, "openbegintime", Db.time(t + 31 * day), "openendtime", Db.time(t + 32 * day),
				"description", "周末一起去郊外走走，认识新朋友。", "requirement", "单身，年满十八岁。", "descriptiontip", "介绍一下你自己", "tip", "报名后等待审核",
				"photo", s.photo(operator, "PromotionPhoto", "status", 1).get("primid"), "islocation", 0, "status", 1);

		s.on("promotion/getlist", r -> {
			for (JsonElement e : db.where("Promotion", "status = 1")) {
				JsonObject p = e.getAsJsonObject();
				if (p.get("islocation").getAsInt() == 1 && !near(p, r)) continue;
				if (db.find("PromotionSubscription", "userprimid = ? AND promotionprimid = ?", r.me, p.get("primid")) == null) subscription(db, r.me, p);
			}
			JsonArray subs = db.page("PromotionSubscription", "userprimid = ?", r, r.me);
			Set<Integer> ids = Db.ids(subs, "promotionprimid");
			JsonArray promotions = db.in("Promotion", "primid", ids), users = db.in("PromotionUser", "promotionprimid", ids);
			JsonObject out = res(1, "data", subs, "promotion", promotions, "photo", db.in("PromotionPhoto", "primid", Db.ids(promotions, "photo")), "user", users);
			db.users(out, Db.ids(users, "userprimid"), r.me, false);
			seen(db, subs);
			return out;
		});
		s.on("promotion/promotioninfo", r -> {
			JsonObject p = db.get("Promotion", r.i("id"));
			if (p == null) return res(-1);
			JsonObject sub = subscription(db, r.me, p);
			JsonArray users = db.rows("SELECT * FROM PromotionUser WHERE promotionprimid = ? ORDER BY updatetime DESC LIMIT 50", r.i("id"));
			JsonObject out = res(1, "data", p, "subscripton", sub, "photo", db.in("PromotionPhoto", "primid", Set.of(p.get("photo").getAsInt())), "user", users,
					"meuser", db.find("PromotionUser", "promotionprimid = ? AND userprimid = ?", r.i("id"), r.me));
			db.users(out, Db.ids(users, "userprimid"), r.me, false);
			seen(db, Db.arr(sub));
			return out;
		});
		s.on("promotion/userlist", r -> {
			String where = "promotionprimid = ?" + (r.i("gender") > 0 ? " AND userprimid IN (SELECT userprimid FROM UserInfo WHERE gender = ?)" : "");
			JsonArray users = r.i("gender") > 0 ? db.page("PromotionUser", where, r, r.i("id"), r.i("gender")) : db.page("PromotionUser", where, r, r.i("id"));
			JsonObject out = res(1, "data", users, "meuser", db.find("PromotionUser", "promotionprimid = ? AND userprimid = ?", r.i("id"), r.me));
			db.users(out, Db.ids(users, "userprimid"), r.me, false);
			return out;
		});
		s.on("promotion/newuser", r -> {
			JsonObject p = db.get("Promotion", r.i("id"));
			if (p == null || p.get("status").getAsInt() != 1) return res(-1);
			JsonObject mine = db.find("PromotionUser", "promotionprimid = ? AND userprimid = ?", r.i("id"), r.me);
			if (mine != null && mine.get("status").getAsInt() == 1 && mine.get("verify").getAsInt() == 1) return res(-3);
			int gender = db.find("UserInfo", "userprimid = ?", r.me).get("gender").getAsInt();
			String g = gender == 2 ? "female" : "male", now = Db.now();
			int max = p.get("max" + g).getAsInt();
			if (now.compareTo(p.get("registerbegintime").getAsString()) < 0 || now.compareTo(p.get("registerendtime").getAsString()) > 0
					|| (max > 0 && p.get(g + "nums").getAsInt() >= max)) return res(-2);
			List<Object> kv = r.pairs("description", "verifydescription");
			kv.addAll(0, List.of("promotionprimid", r.i("id"), "userprimid", r.me));
			kv.addAll(List.of("status", 1, "verify", s.autoApprove ? 1 : 0, "verifytime", s.autoApprove ? now : Db.ZERO));
			mine = db.upsert("PromotionUser", 2, kv.toArray());
			counts(db, r.i("id"));
			for (int o : db.pk("PromotionSubscription", "promotionprimid = ? AND userprimid != ? AND status = 1", r.i("id"), r.me))
				db.add("PromotionSubscription", o, "newnums", 1);
			JsonObject sub = subscription(db, r.me, p);
			return res(1, "data", mine, "subscription", db.update("PromotionSubscription", sub.get("primid").getAsInt(), "isuser", 1));
		});
		s.on("promotion/sharetopromotionbyemail", r -> r.s("email").trim().matches(Users.EMAIL) ? s.note(r, r.s("id") + " " + r.s("email")) : res(-1));
		s.on("promotion/sharetopromotionuserbyemail", r -> r.s("email").trim().matches(Users.EMAIL) ? s.note(r, r.s("id") + " " + r.s("email")) : res(-1));
		s.on("promotion/updatedescription", r -> {
			JsonObject mine = db.find("PromotionUser", "promotionprimid = ? AND userprimid = ?", r.i("id"), r.me);
			return mine == null ? res(-1) : res(1, "data", db.update("PromotionUser", mine.get("primid").getAsInt(), "description", r.s("description")));
		});
		s.on("promotion/deletesubscription", r -> {
			if (Fans.mine(db, "PromotionSubscription", r) == null) return res(-1);
			db.update("PromotionSubscription", r.i("id"), "status", 0);
			return res(1);
		});
		s.on("promotion/exit", r -> {
			JsonObject mine = Fans.mine(db, "PromotionUser", r);
			if (mine == null) return res(-1);
			db.update("PromotionUser", r.i("id"), "status", 0);
			counts(db, mine.get("promotionprimid").getAsInt());
			return res(1);
		});
	}

	/** My subscription to the promotion, made (and shown again) when needed. */
	private static JsonObject subscription(Db db, int me, JsonObject p) throws Exception {
		return db.upsert("PromotionSubscription", 2, "userprimid", me, "promotionprimid", p.get("primid"),
				"promotioncreatetime", p.get("createtime"), "isfollow", 1, "status", 1);
	}

	/** The app adds the unread counts it is sent, so what was sent is not sent again. */
	private static void seen(Db db, JsonArray subs) throws Exception {
		for (int id : Db.ids(subs, "primid")) db.exec("UPDATE PromotionSubscription SET newnums = 0, newverifynums = 0 WHERE primid = ?", id);
	}

	/** Registered and approved counts per gender. */
	private static void counts(Db db, int id) throws Exception {
		JsonObject c = db.rows("SELECT COALESCE(SUM(i.gender != 2), 0) m, COALESCE(SUM(i.gender = 2), 0) f, COALESCE(SUM(i.gender != 2 AND u.verify = 1), 0) vm,"
				+ " COALESCE(SUM(i.gender = 2 AND u.verify = 1), 0) vf FROM PromotionUser u JOIN UserInfo i ON i.userprimid = u.userprimid"
				+ " WHERE u.promotionprimid = ? AND u.status = 1", id).get(0).getAsJsonObject();
		db.update("Promotion", id, "registermalenums", c.get("m"), "registerfemalenums", c.get("f"), "malenums", c.get("vm"), "femalenums", c.get("vf"));
	}

	private static boolean near(JsonObject p, Req r) {
		JsonObject at = new JsonObject();
		at.addProperty("latitude", r.d("latitude"));
		at.addProperty("longitude", r.d("longitude"));
		return !r.s("latitude").isEmpty() && Fans.within(at, p.get("latitude").getAsDouble(), p.get("longitude").getAsDouble(), p.get("radius").getAsInt());
	}
}
