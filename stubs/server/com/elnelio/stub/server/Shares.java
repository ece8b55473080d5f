/*
 * Stand-in backend (stubs/server), the actions of base/SharePage: posts with photos, the feed rows
 * of the author and their followers (with unread deltas), views, likes and comments with their
 * counters, a user's posts, posts whose photos never all arrived, deletes (status -1) and re-sends.
 */
package com.elnelio.stub.server;

import static com.elnelio.stub.server.StubServer.res;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

final class Shares {
	private Shares() {
	}

	static void register(StubServer s) {
		Db db = s.db;
		s.on("share/new", r -> {
			List<Object> kv = r.pairs("content", "type", "photonums", "locationid", "provincename", "cityname", "districtname",
					"latitude", "longitude", "radius", "poslatitude", "poslongitude", "adddesc");
			kv.addAll(List.of("userprimid", r.me, "contenttype", 1, "messagetype", 1, "status", 1));
			JsonObject share = db.get("Share", db.insert("Share", kv.toArray()));
			return res(1, "data", share, "sharefeed", publish(db, share));
		});
		s.on("share/uploadphoto", r -> {
			JsonObject share = Fans.mine(db, "Share", r);
			if (share == null || share.get("status").getAsInt() == -1) return res(-1);
			JsonObject p = s.photo(r, "SharePhoto", "shareprimid", r.i("id"), "orderby", r.i("orderby"), "status", 1);
			return p == null ? res(-1) : res(1, "data", p, "share", changed(db, r.i("id")));
		});
		s.on("share/shareinfo", r -> {
			JsonObject share = live(db, r.i("id"));
			if (share == null) return res(-1);
			share = db.add("Share", r.i("id"), "viewnums", 1);
			return parts(db, res(1, "data", share), Db.arr(share), r.me);
		});
		s.on("share/like", r -> {
			JsonObject share = live(db, r.i("id"));
			if (share == null) return res(-1);
			JsonObject like = db.find("ShareLike", "userprimid = ? AND shareprimid = ?", r.me, r.i("id"));
			int liked = like == null || like.get("status").getAsInt() != 1 ? 1 : 0;
			like = db.upsert("ShareLike", 2, "userprimid", r.me, "shareprimid", r.i("id"), "status", liked, "latitude", r.d("latitude"), "longitude", r.d("longitude"));
			db.update("Share", r.i("id"), "likenums", db.count("ShareLike", "shareprimid = ? AND status = 1", r.i("id")));
			if (liked == 1) notifyOwner(db, share, r.me, "newlikenums");
			return res(1, "islike", liked, "data", liked == 1 ? like : null, "share", changed(db, r.i("id")));
		});
		s.on("share/comment", r -> {
			JsonObject share = live(db, r.i("id"));
			if (share == null) return res(-1);
			int c = db.insert("ShareComment", "userprimid", r.me, "shareprimid", r.i("id"), "content", r.s("content"), "contenttype", 1, "messagetype", 1,
					"atuserprimid", r.i("at"), "latitude", r.d("latitude"), "longitude", r.d("longitude"), "status", 1);
			countComments(db, r.i("id"));
			notifyOwner(db, share, r.me, "newcommentnums");
			return res(1, "data", db.get("ShareComment", c), "share", changed(db, r.i("id")));
		});
		s.on("share/deletecomment", r -> {
			JsonObject c = db.get("ShareComment", r.i("id"));
			if (c == null) return res(-2);
			JsonObject share = db.get("Share", c.get("shareprimid").getAsInt());
			if (c.get("status").getAsInt() != 1) return res(-1);
			if (c.get("userprimid").getAsInt() != r.me && share.get("userprimid").getAsInt() != r.me) return res(-3);
			db.update("ShareComment", r.i("id"), "status", 0);
			countComments(db, share.get("primid").getAsInt());
			changed(db, share.get("primid").getAsInt());
			return res(1);
		});
		s.on("share/deletefeed", r -> {
			JsonObject feed = Fans.mine(db, "ShareFeed", r);
			if (feed == null) return res(-1);
			db.update("ShareFeed", r.i("id"), "status", 0);
			int id = feed.get("shareprimid").getAsInt();
			if (db.get("Share", id).get("userprimid").getAsInt() == r.me) {
				db.update("Share", id, "status", -1);
				for (int f : db.pk("ShareFeed", "shareprimid = ? AND status = 1", id)) db.update("ShareFeed", f, "status", 0);
			}
			return res(1);
		});
		s.on("share/commentlist", r -> Fans.list(db, r, "ShareComment", "shareprimid = ?", r.i("id")));
		s.on("share/likelist", r -> Fans.list(db, r, "ShareLike", "shareprimid = ?", r.i("id")));
		s.on("share/getlist", r -> {
			JsonArray shares = db.page("Share", "userprimid = ?", r, r.i("id"));
			return parts(db, res(1, "data", shares), shares, r.me);
		});
		s.on("share/getsenderrorlist", r -> res(1, "data", db.page("Share", "userprimid = ? AND status = 1 AND createtime < ?"
				+ " AND photonums > (SELECT COUNT(*) FROM SharePhoto p WHERE p.shareprimid = Share.primid)", r, r.me, Db.time(System.currentTimeMillis() - 600000))));
		s.on("share/getfeedlist", r -> {
			JsonArray feeds = db.page("ShareFeed", "userprimid = ?", r, r.me);
			Set<Integer> ids = Db.ids(feeds, "primid");
			JsonArray shares = db.in("Share", "primid", Db.ids(feeds, "shareprimid"));
			JsonObject out = parts(db, res(1, "data", feeds, "share", shares), shares, r.me);
			// The app adds the unread counts it is sent, so what was sent is not sent again.
			if (!ids.isEmpty()) db.exec("UPDATE ShareFeed SET newnums = 0, newcommentnums = 0, newlikenums = 0 WHERE primid IN (" + Db.marks(ids) + ")", ids.toArray());
			return out;
		});
		s.on("share/resend", r -> {
			JsonObject share = Fans.mine(db, "Share", r);
			if (share == null) return res(-1);
			share = db.update("Share", r.i("id"), "status", 1);
			publish(db, share);
			return res(1, "data", share);
		});
	}

	/** The share unless missing or deleted. */
	private static JsonObject live(Db db, int id) throws Exception {
		JsonObject share = db.get("Share", id);
		return share == null || share.get("status").getAsInt() == -1 ? null : share;
	}

	/** Feed rows for the author and every follower; returns the author's. */
	private static JsonObject publish(Db db, JsonObject share) throws Exception {
		int id = share.get("primid").getAsInt(), owner = share.get("userprimid").getAsInt();
		for (int fan : Db.ids(db.where("Friend", "userprimid = ? AND status = 1", owner), "fans"))
			db.upsert("ShareFeed", 2, "userprimid", fan, "shareprimid", id, "type", 2, "status", 1, "isnotification", 1, "newnums", 1, "contenttime", share.get("createtime"));
		return db.upsert("ShareFeed", 2, "userprimid", owner, "shareprimid", id, "type", 1, "status", 1, "isnotification", 1, "contenttime", share.get("createtime"));
	}

	/** Bumps the share and its feed rows, so incremental pulls fetch it again. */
	private static JsonObject changed(Db db, int id) throws Exception {
		db.exec("UPDATE ShareFeed SET updatetime = ? WHERE shareprimid = ?", Db.now(), id);
		return db.update("Share", id);
	}

	private static void countComments(Db db, int id) throws Exception {
		db.update("Share", id, "commentnums", db.count("ShareComment", "shareprimid = ? AND status = 1", id));
	}

	private static void notifyOwner(Db db, JsonObject share, int me, String counter) throws Exception {
		int owner = share.get("userprimid").getAsInt();
		if (owner == me) return;
		for (int f : db.pk("ShareFeed", "userprimid = ? AND shareprimid = ?", owner, share.get("primid").getAsInt())) db.add("ShareFeed", f, counter, 1);
	}

	/** Adds the shares' photos, comments and likes, and every user they name (shape L). */
	private static JsonObject parts(Db db, JsonObject out, JsonArray shares, int me) throws Exception {
		Set<Integer> ids = Db.ids(shares, "primid");
		JsonArray comments = db.in("ShareComment", "shareprimid", ids), likes = db.in("ShareLike", "shareprimid", ids);
		out.add("photo", db.in("SharePhoto", "shareprimid", ids));
		out.add("comment", comments);
		out.add("like", likes);
		Set<Integer> users = new LinkedHashSet<>(Db.ids(shares, "userprimid"));
		users.addAll(Db.ids(comments, "userprimid", "atuserprimid"));
		users.addAll(Db.ids(likes, "userprimid"));
		db.users(out, users, me, false);
		return out;
	}
}
