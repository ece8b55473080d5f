/*
 * Stand-in backend for the app com.elnelio (stubs/server): the real server is not available, so this
 * small working replacement stores and returns what the app sends, as the app's requests expect:
 * form POSTs dispatched on u/s, replies {"result":1,...} or a negative code (-1000 without a session),
 * a session cookie issued at sign-in and sign-up, multipart uploads (part "upfile"), chat file
 * downloads and image / APK files under /f/ (with Range). State lives in memory (Db). There is no
 * SMS or mail gateway: each captcha is random, logged on stdout and readable through captcha().
 * Start: StubServer.start(port) (0 = a free loopback port), url(), stop(); or main [port] (8360).
 */
package com.elnelio.stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServer {
	interface Action {
		JsonObject run(Req r) throws Exception;
	}

	final Db db;
	final SecureRandom random = new SecureRandom();
	/** XMPP domain (prosody VirtualHost) of the chat accounts made at sign-up. */
	final String domain;
	/** Whether ID checks and promotion registrations are approved at once (there is no reviewer). */
	public volatile boolean autoApprove = true;
	/** Run before each request is handled (an in-process caller can hold the answer, as a network's delay would). */
	public volatile Runnable beforeAnswer;
	private final HttpServer http;
	private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "stub-server");
		t.setDaemon(true);
		return t;
	});
	private final Map<String, Action> actions = new HashMap<>();
	private final Map<String, Integer> sessions = new ConcurrentHashMap<>();
	private final Map<String, String> captchas = new ConcurrentHashMap<>();
	private final Map<String, Long> sentAt = new ConcurrentHashMap<>();
	private final Map<String, byte[]> files = new ConcurrentHashMap<>();

	private StubServer(int port) throws Exception {
		String d = System.getProperty("XMPP_DOMAIN", System.getenv("XMPP_DOMAIN"));
		domain = d == null || d.isEmpty() ? "localhost" : d;
		db = new Db();
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.setExecutor(pool);
		http.createContext("/", x -> {
			try {
				Runnable before = beforeAnswer;
				if (before != null) before.run();
				handle(x);
			} catch (Exception e) {
				e.printStackTrace();
				x.sendResponseHeaders(500, -1);
			} finally {
				x.close();
			}
		});
		Users.register(this);
		Fans.register(this);
		Shares.register(this);
		QAs.register(this);
		Promotions.register(this);
	}

	public static StubServer start(int port) throws Exception {
		StubServer s = new StubServer(port);
		s.http.start();
		log("listening on " + s.url());
		return s;
	}

	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 8360);
	}

	/** Base URL for Setting.homeURL / indexURL; u and s pick the action. */
	public String url() {
		return base() + "/index.php";
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
		synchronized (db) {
			db.close();
		}
	}

	/** The latest captcha made for a mobile number or e-mail address, or null. */
	public String captcha(String mobileOrEmail) {
		return captchas.get(mobileOrEmail.trim().toLowerCase());
	}

	/** Publishes an app update: the Version record sys/getlatestversion returns and its APK file. */
	public void publishVersion(int internalVersion, String version, String description, byte[] apk, int forceUpdate) throws Exception {
		String key = file(apk, "apk");
		synchronized (db) {
			db.insert("Version", "internalversion", internalVersion, "version", version, "description", description,
					"downloadurl", base() + "/f/" + key, "forceupdate", forceUpdate, "filesize", apk.length);
		}
	}

	static void log(String line) {
		System.out.println("[stub-server] " + line);
	}

	static JsonObject res(int result, Object... kv) {
		JsonObject o = new JsonObject();
		o.addProperty("result", result);
		for (int i = 0; i < kv.length; i += 2) {
			Object v = kv[i + 1];
			if (v == null) continue;
			if (v instanceof JsonElement) o.add((String) kv[i], (JsonElement) v);
			else if (v instanceof Number) o.addProperty((String) kv[i], (Number) v);
			else o.addProperty((String) kv[i], v.toString());
		}
		return o;
	}

	/** Keeps a record of an event the real server would send on or review (logs, e-mails, shares). */
	JsonObject note(Req r, String content) throws Exception {
		db.insert("Log", "userprimid", r.me, "kind", r.action(), "content", content);
		log(r.action() + " by " + r.me + ": " + content);
		return res(1);
	}

	void on(String action, Action a) {
		actions.put(action, a);
	}

	String base() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	String hex(int bytes) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < bytes; i++) b.append(String.format("%02x", random.nextInt(256)));
		return b.toString();
	}

	/** Makes a new 6-digit captcha for key (mobile or e-mail); false when asked again too soon. */
	boolean newCaptcha(String purpose, String key, long minGapMillis) {
		key = key.trim().toLowerCase();
		Long last = sentAt.get(purpose + key);
		if (last != null && System.currentTimeMillis() - last < minGapMillis) return false;
		String code = String.format("%06d", random.nextInt(1000000));
		captchas.put(key, code);
		sentAt.put(purpose + key, System.currentTimeMillis());
		log("captcha for " + key + ": " + code);
		return true;
	}

	boolean captchaOk(String key, String code) {
		String c = captcha(key);
		return c != null && c.equals(code.trim());
	}

	/** Keeps uploaded bytes; returns the key they are served under at /f/. */
	String file(byte[] bytes, String ext) {
		String key = "f" + (files.size() + 1) + "-" + hex(4) + "." + ext;
		files.put(key, bytes);
		return key;
	}

	/**
	 * Stores the request's upfile as a new photo-like record of table (UserPhoto, SharePhoto,
	 * PromotionPhoto, BXPhoto, BXAudio) owned by r.me, with extra fields; null without a file.
	 */
	JsonObject photo(Req r, String table, Object... extra) throws Exception {
		if (r.file == null || r.file.length == 0) return null;
		String name = new File(r.fileName).getName();
		String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase() : "jpg";
		String url = base() + "/f/" + file(r.file, ext);
		java.util.List<Object> kv = new java.util.ArrayList<>(java.util.List.of("userprimid", r.me, "filename", name, "path", url, "ext", ext, "size", r.file.length, "storein", 1));
		for (String p : new String[] {"encodepath", "thumbpath"}) if (db.has(table, p)) kv.addAll(java.util.List.of(p, url));
		kv.addAll(java.util.List.of(extra));
		return db.get(table, db.insert(table, kv.toArray()));
	}

	private void handle(HttpExchange x) throws Exception {
		String path = x.getRequestURI().getPath();
		if (path.startsWith("/f/")) {
			send(x, files.get(path.substring(3)), path);
			return;
		}
		Req r = new Req();
		if (x.getRequestURI().getRawQuery() != null) r.urlEncoded(x.getRequestURI().getRawQuery());
		byte[] body = readAll(x.getRequestBody());
		String type = x.getRequestHeaders().getFirst("Content-Type");
		Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
		if (type != null && type.startsWith("multipart/") && b.find()) r.multipart(body, b.group(1));
		else r.urlEncoded(new String(body, StandardCharsets.UTF_8));
		r.ip = x.getRemoteAddress().getAddress().getHostAddress();
		String agent = x.getRequestHeaders().getFirst("User-Agent");
		r.agent = agent == null ? "" : agent;
		String cookie = x.getRequestHeaders().getFirst("Cookie");
		Matcher sid = Pattern.compile("(?:^|;)\\s*ELNSID=([0-9a-f]+)").matcher(cookie == null ? "" : cookie);
		if (sid.find()) r.me = sessions.getOrDefault(sid.group(1), 0);
		String action = r.action();
		if (action.equals("chat/downloadphoto") || action.equals("chat/downloadaudio")) {
			JsonObject f;
			synchronized (db) {
				f = db.get(action.endsWith("photo") ? "BXPhoto" : "BXAudio", r.i("id"));
			}
			boolean mine = f != null && r.me > 0 && (f.get("userprimid").getAsInt() == r.me || f.get("touserprimid").getAsInt() == r.me);
			String p = mine ? f.get("path").getAsString() : "";
			send(x, mine ? files.get(p.substring(p.lastIndexOf('/') + 1)) : null, p);
			return;
		}
		JsonObject out;
		Action a = actions.get(action);
		if (a == null) {
			log("unknown action " + action);
			out = res(-1);
		} else if (r.me == 0 && !action.matches("(sys|signup|signin)/.*|user/setpasswdbycaptcha")) {
			out = res(-1000);
		} else {
			synchronized (db) {
				out = a.run(r);
			}
		}
		if (r.signIn > 0) {
			String id = hex(16);
			sessions.put(id, r.signIn);
			x.getResponseHeaders().add("Set-Cookie", "ELNSID=" + id + "; Path=/");
		}
		byte[] reply = out.toString().getBytes(StandardCharsets.UTF_8);
		x.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		x.sendResponseHeaders(200, reply.length);
		try (OutputStream o = x.getResponseBody()) {
			o.write(reply);
		}
	}

	/** Serves bytes (404 when null), honouring "Range: bytes=a-b" with a 206 reply. */
	private static void send(HttpExchange x, byte[] data, String name) throws IOException {
		if (data == null) {
			x.sendResponseHeaders(404, -1);
			return;
		}
		int from = 0, to = data.length - 1;
		Matcher m = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(String.valueOf(x.getRequestHeaders().getFirst("Range")));
		boolean range = m.find();
		if (range) {
			from = (int) Math.min(Long.parseLong(m.group(1)), data.length);
			if (!m.group(2).isEmpty()) to = (int) Math.min(Long.parseLong(m.group(2)), data.length - 1);
			x.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
		}
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		x.getResponseHeaders().set("Content-Type", ext.matches("jpe?g|png|gif|bmp") ? "image/" + ext
				: ext.equals("apk") ? "application/vnd.android.package-archive" : "application/octet-stream");
		int len = Math.max(0, to - from + 1);
		x.sendResponseHeaders(range ? 206 : 200, len == 0 ? -1 : len);
		try (OutputStream o = x.getResponseBody()) {
			o.write(data, from, len);
		} catch (IOException e) {
			// the app reads only the length of an APK before fetching it by ranges
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		in.transferTo(b);
		return b.toByteArray();
	}
}
