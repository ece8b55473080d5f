/*
 * Stand-in backend (stubs/server), one request: the form fields (query string, url-encoded body or
 * multipart text parts), the uploaded "upfile" part, and the signed-in user of the session cookie.
 */
package com.elnelio.stub.server;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Req {
	final Map<String, String> form = new HashMap<>();
	byte[] file;
	String fileName = "";
	/** Signed-in user primid, 0 without a valid session. */
	int me;
	/** Set by sign-in and sign-up: the user the reply starts a session for. */
	int signIn;
	String ip = "";
	String agent = "";

	String action() {
		return s("u") + "/" + s("s");
	}

	String s(String key) {
		String v = form.get(key);
		return v == null ? "" : v;
	}

	double d(String key) {
		try {
			return Double.parseDouble(s(key).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	int i(String key) {
		return (int) d(key);
	}

	int begin() {
		return Math.max(0, i("begin"));
	}

	int offset() {
		return i("offset") > 0 ? i("offset") : 50;
	}

	/** name/value pairs of the given form fields, for Db.insert / update. */
	java.util.List<Object> pairs(String... names) {
		java.util.List<Object> kv = new java.util.ArrayList<>();
		for (String n : names) {
			kv.add(n);
			kv.add(s(n));
		}
		return kv;
	}

	void urlEncoded(String text) {
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (pair.isEmpty()) continue;
			String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
			form.put(java.net.URLDecoder.decode(k, StandardCharsets.UTF_8), java.net.URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	/** multipart/form-data as loopj's RequestParams sends it: text parts in UTF-8, file part upfile. */
	void multipart(byte[] body, String boundary) {
		String all = new String(body, StandardCharsets.ISO_8859_1);
		Pattern name = Pattern.compile("name=\"([^\"]*)\""), fname = Pattern.compile("filename=\"([^\"]*)\"");
		for (String part : all.split(Pattern.quote("--" + boundary))) {
			int split = part.indexOf("\r\n\r\n");
			if (split < 0) continue;
			String head = part.substring(0, split);
			String content = part.substring(split + 4);
			if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
			Matcher n = name.matcher(head), f = fname.matcher(head);
			if (!n.find()) continue;
			byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
			if (f.find()) {
				file = bytes;
				fileName = f.group(1);
			} else {
				form.put(n.group(1), new String(bytes, StandardCharsets.UTF_8));
			}
		}
	}
}
