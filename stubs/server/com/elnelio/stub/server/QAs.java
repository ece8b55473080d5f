/*
 * Stand-in backend (stubs/server), the actions of base/QAPage: questions put to a user (joined when
 * asked again), the answers of both parties (each asker's question is the first, type-1 line),
 * comments, likes and follows with their counters, one QAUser row per user and question (role,
 * notification switch, unread deltas, pin), the question library with its eight types and each
 * user's saved questions.
 */
package com.elnelio.stub.server;

import static com.elnelio.stub.server.StubServer.res;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.LinkedHashSet;
import java.util.Set;

final class QAs {
	/** Roles in QAUser.type. */
	private static final int OWNER = 1, ASKER = 2, OTHER = 3;

	private QAs() {
	}

	static void register(StubServer s) throws Exception {
		Db db = s.db;
		// The question library, one question for each of the app's eight QALibType rows.
		String[] library = {"你的身高和学历是？", "你希望另一半是什么样的人？", "你谈过几次恋爱？", "你现在的工作和生活怎么样？",
			"婚前你希望交往多久？", "婚后你愿意和父母一起住吗？", "你最喜欢的一本书是什么？", "你怎么看待异地恋？"};
		for (int t = 1; t <= library.length; t++) db.insert("QALibQuestion", "type", t, "content", library[t - 1], "status", 1);

		s.on("qa/getliblist", r -> res(1, "data", db.page("QALibQuestion", "userprimid = 0 AND type = ?", r, r.i("type"))));
		s.on("qa/topliblist", r -> res(1, "data", db.rows("SELECT * FROM QALibQuestion WHERE userprimid = 0 AND status = 1 ORDER BY asknums DESC, primid LIMIT 20")));
		s.on("qa/getfavoriteliblist", r -> res(1, "data", db.page("QALibQuestion", "userprimid = ?", r, r.me)));
		s.on("qa/removefavoritelib", r -> {
			if (Fans.mine(db, "QALibQuestion", r) == null) return res(-1);
			db.update("QALibQuestion", r.i("id"), "status", 0);
			return res(1);
		});
		s.on("qa/favoritelib", r -> r.s("content").trim().isEmpty() ? res(-1)
				: res(1, "data", db.upsert("QALibQuestion", 2, "userprimid", r.me, "content", r.s("content"), "status", 1)));
		s.on("qa/newqa", r -> {
			int owner = r.i("id");
			if (db.get("UserAccount", owner) == null || r.s("content").trim().isEmpty()) return res(-1);
			JsonObject qa = db.find("QA", "userprimid = ? AND content = ? AND status = 1", owner, r.s("content"));
			if (qa == null) {
				qa = db.get("QA", db.insert("QA", "userprimid", owner, "askuserprimid", r.me, "content", r.s("content"), "libprimid", r.i("libprimid"), "status", 1));
				if (r.i("libprimid") > 0 && db.get("QALibQuestion", r.i("libprimid")) != null) db.add("QALibQuestion", r.i("libprimid"), "asknums", 1);
			}
			int id = qa.get("primid").getAsInt();
			// Each asker's question opens the dialogue as a type-1 line (the app's "ask" line).
			if (db.find("QAAnswer", "qaprimid = ? AND userprimid = ? AND type = 1", id, r.me) == null)
				db.insert("QAAnswer", "userprimid", r.me, "qaprimid", id, "content", r.s("content"), "contenttype", 1, "messagetype", 1, "status", 1, "type", 1);
			db.upsert("QAAskUser", 2, "qaprimid", id, "userprimid", r.me, "status", 1);
			db.update("QA", id, "asknums", db.count("QAAskUser", "qaprimid = ? AND status = 1", id));
			qauser(db, owner, id, OWNER);
			db.update("QAUser", qauser(db, r.me, id, ASKER).get("primid").getAsInt(), "isfollow", 1, "isnotification", 1);
			notify(db, id, r.me, "newnums");
			return parts(db, res(1, "data", db.get("QA", id)), Set.of(id), r.me);
		});
		s.on("qa/qainfo", r -> {
			JsonObject qa = live(db, r.i("id"));
			return qa == null ? res(-2) : parts(db, res(1, "data", qa), Set.of(r.i("id")), r.me);
		});
		s.on("qa/answer", r -> {
			JsonObject qa = live(db, r.i("id"));
			if (qa == null) return res(-2);
			// The two parties answer: the owner and the askers.
			if (qa.get("userprimid").getAsInt() != r.me && db.find("QAAskUser", "qaprimid = ? AND userprimid = ? AND status = 1", r.i("id"), r.me) == null) return res(-1);
			int a = db.insert("QAAnswer", "userprimid", r.me, "qaprimid", r.i("id"), "content", r.s("content"), "contenttype", 1, "messagetype", 1,
					"atuserprimid", r.i("at"), "status", 1, "type", 0);
			notify(db, r.i("id"), r.me, "newmessagenums");
			return res(1, "data", db.get("QAAnswer", a), "qa", count(db, r.i("id"), "messagenums", "QAAnswer", "status = 1"));
		});
		s.on("qa/getlist", r -> {
			JsonArray users = db.page("QAUser", "userprimid = ?", r, r.i("id"));
			JsonObject out = parts(db, res(1, "data", users), Db.ids(users, "qaprimid"), r.me);
			out.remove("qauser");
			// The app adds the unread counts it is sent, so what was sent is not sent again.
			Set<Integer> ids = Db.ids(users, "primid");
			if (r.i("id") == r.me && !ids.isEmpty()) db.exec("UPDATE QAUser SET newnums = 0, newmessagenums = 0, newcommentnums = 0,"
					+ " newfollownums = 0, newlikenums = 0 WHERE primid IN (" + Db.marks(ids) + ")", ids.toArray());
			return out;
		});
		s.on("qa/comment", r -> {
			JsonObject qa = live(db, r.i("id"));
			if (qa == null) return res(-2);
			int c = db.insert("QAComment", "userprimid", r.me, "qaprimid", r.i("id"), "content", r.s("content"), "at", r.i("at"), "status", 1);
			JsonObject mine = qauser(db, r.me, r.i("id"), OTHER);
			notify(db, r.i("id"), r.me, "newcommentnums");
			return res(1, "data", db.get("QAComment", c), "qauser", mine, "qa", count(db, r.i("id"), "commentnums", "QAComment", "status = 1"));
		});
		s.on("qa/like", r -> {
			if (live(db, r.i("id")) == null) return res(-2);
			JsonObject like = db.find("QALikeUser", "qaprimid = ? AND userprimid = ?", r.i("id"), r.me);
			int liked = like == null || like.get("status").getAsInt() != 1 ? 1 : 0;
			like = db.upsert("QALikeUser", 2, "qaprimid", r.i("id"), "userprimid", r.me, "status", liked);
			if (liked == 1) notify(db, r.i("id"), r.me, "newlikenums");
			count(db, r.i("id"), "likenums", "QALikeUser", "status = 1");
			return res(1, "islike", liked, "data", like);
		});
		s.on("qa/follow", r -> {
			if (live(db, r.i("id")) == null) return res(-2);
			JsonObject mine = qauser(db, r.me, r.i("id"), OTHER);
			int follow = 1 - mine.get("isfollow").getAsInt();
			mine = db.update("QAUser", mine.get("primid").getAsInt(), "isfollow", follow, "isnotification", follow);
			if (follow == 1) notify(db, r.i("id"), r.me, "newfollownums");
			else {
				// The app drops my asker row when I stop following.
				for (int a : db.pk("QAAskUser", "qaprimid = ? AND userprimid = ?", r.i("id"), r.me)) db.update("QAAskUser", a, "status", 0);
				count(db, r.i("id"), "asknums", "QAAskUser", "status = 1");
			}
			count(db, r.i("id"), "follownums", "QAUser", "status = 1 AND isfollow = 1");
			return res(1, "data", mine, "isfollow", follow);
		});
		s.on("qa/unnotification", r -> {
			JsonObject mine = db.find("QAUser", "userprimid = ? AND qaprimid = ?", r.me, r.i("id"));
			return mine == null ? res(-1) : res(1, "data", db.update("QAUser", mine.get("primid").getAsInt(), "isnotification", 0));
		});
		s.on("qa/delete", r -> {
			JsonObject qa = db.get("QA", r.i("id"));
			if (qa == null) return res(-1);
			boolean owner = qa.get("userprimid").getAsInt() == r.me;
			if (owner) qa = db.update("QA", r.i("id"), "status", 0);
			for (int u : db.pk("QAUser", "qaprimid = ? AND (? OR userprimid = ?)", r.i("id"), owner, r.me)) db.update("QAUser", u, "status", 0);
			return res(1, "qa", qa, "qauser", db.find("QAUser", "userprimid = ? AND qaprimid = ?", r.me, r.i("id")));
		});
		s.on("qa/deleteanswer", r -> remove(db, r, "QAAnswer", "messagenums", false));
		s.on("qa/deletecomment", r -> remove(db, r, "QAComment", "commentnums", true));
		s.on("qa/answerlist", r -> res(1, "data", db.page("QAAnswer", "qaprimid = ?", r, r.i("id"))));
		s.on("qa/commentlist", r -> Fans.list(db, r, "QAComment", "qaprimid = ?", r.i("id")));
		s.on("qa/followlist", r -> Fans.list(db, r, "QAUser", "qaprimid = ? AND isfollow = 1", r.i("id")));
		s.on("qa/likelist", r -> Fans.list(db, r, "QALikeUser", "qaprimid = ?", r.i("id")));
		s.on("qa/top", r -> {
			if (db.get("QA", r.i("id")) == null) return res(-1);
			JsonObject mine = qauser(db, r.me, r.i("id"), OTHER);
			boolean top = mine.get("toptime").getAsString().equals(Db.ZERO);
			return res(1, "data", db.update("QAUser", mine.get("primid").getAsInt(), "toptime", top ? Db.now() : Db.ZERO));
		});
	}

	private static JsonObject live(Db db, int id) throws Exception {
		JsonObject qa = db.get("QA", id);
		return qa == null || qa.get("status").getAsInt() != 1 ? null : qa;
	}

	/** The user's QAUser row for the question, made (and shown again) with the role when needed. */
	private static JsonObject qauser(Db db, int user, int qa, int type) throws Exception {
		JsonObject u = db.find("QAUser", "userprimid = ? AND qaprimid = ?", user, qa);
		if (u == null) return db.get("QAUser", db.insert("QAUser", "userprimid", user, "qaprimid", qa, "type", type, "status", 1, "isnotification", 1));
		return u.get("status").getAsInt() == 1 ? u : db.update("QAUser", u.get("primid").getAsInt(), "status", 1);
	}

	/** Adds 1 to an unread counter (and newnums) of everyone else following the question. */
	private static void notify(Db db, int qa, int me, String counter) throws Exception {
		for (int u : db.pk("QAUser", "qaprimid = ? AND userprimid != ? AND status = 1 AND (type = 1 OR isnotification = 1)", qa, me)) {
			db.add("QAUser", u, counter, 1);
			if (!counter.equals("newnums")) db.add("QAUser", u, "newnums", 1);
		}
	}

	/** Sets a QA counter to the number of its live child rows. */
	private static JsonObject count(Db db, int qa, String counter, String table, String where) throws Exception {
		return db.update("QA", qa, counter, db.count(table, "qaprimid = ? AND " + where, qa));
	}

	/** Deletes an answer or comment of mine (a comment also by the question's owner or asker). */
	private static JsonObject remove(Db db, Req r, String table, String counter, boolean ownerToo) throws Exception {
		JsonObject o = db.get(table, r.i("id"));
		if (o == null || o.get("status").getAsInt() != 1) return res(-1);
		int qa = o.get("qaprimid").getAsInt();
		JsonObject q = db.get("QA", qa);
		if (o.get("userprimid").getAsInt() != r.me && !(ownerToo && (q.get("userprimid").getAsInt() == r.me || q.get("askuserprimid").getAsInt() == r.me))) return res(-1);
		db.update(table, r.i("id"), "status", 0);
		count(db, qa, counter, table, "status = 1");
		return res(1);
	}

	/** Adds the questions (qa), askers, QAUser rows, answers, likes, comments and their users (L). */
	private static JsonObject parts(Db db, JsonObject out, Set<Integer> qas, int me) throws Exception {
		JsonArray questions = db.in("QA", "primid", qas), askers = db.in("QAAskUser", "qaprimid", qas), users = db.in("QAUser", "qaprimid", qas);
		JsonArray answers = db.in("QAAnswer", "qaprimid", qas), likes = db.in("QALikeUser", "qaprimid", qas), comments = db.in("QAComment", "qaprimid", qas);
		out.add("qa", questions);
		out.add("askuser", askers);
		out.add("qauser", users);
		out.add("answer", answers);
		out.add("like", likes);
		out.add("comment", comments);
		Set<Integer> ids = new LinkedHashSet<>(Db.ids(questions, "userprimid", "askuserprimid"));
		for (JsonArray a : new JsonArray[] {askers, users, likes}) ids.addAll(Db.ids(a, "userprimid"));
		ids.addAll(Db.ids(answers, "userprimid", "atuserprimid"));
		ids.addAll(Db.ids(comments, "userprimid", "at"));
		db.users(out, ids, me, false);
		return out;
	}
}
