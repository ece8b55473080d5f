/*
 * Sends fans and user requests to one server URL: follows, friend requests, blocks, visits and
 * paged lists. Each method builds a new string map, sets u to the module and s to the action, and
 * adds its arguments as decimal or raw strings. It then returns whatever the inherited post gives
 * back for homeURL in the configured encoding. No state is kept between calls beyond the URL and
 * encoding set in the constructor, so the methods need no particular calling order.
 */
package com.elnelio.base;

import android.content.Context;

import com.elnelio.lib.HttpClient;

import java.util.HashMap;
import java.util.Map;

public class FansPage extends HttpClient {
	/**
	 * Both defaults are always replaced by the constructor.
	 */
	private String homeURL = "";
	private String encoding = "UTF8";

	public FansPage(String homeURL, String encoding, Context context) {
		super(context);
		this.homeURL = homeURL;
		this.encoding = encoding;
	}

	/**
	 * This is the only method here routed to the user module rather than fans. begin and offset go
	 * out unchecked as decimal strings, so negative values reach the server as they are.
	 */
	public String search(String keyword, int begin, int offset) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("u", "user");
		params.put("s", "search");
		params.put("keyword", keyword);
		params.put("begin", String.valueOf(begin));
		params.put("offset", String.valueOf(offset));
		return post(homeURL, params, encoding);
	}

	/**
	 * importance is sent under the key comefrom, not under its own name; request does the same.
	 */
	public String follow(int id, int importance) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("u", "fans");
		params.put("s", "follow");
		params.put("id", String.valueOf(id));
		params.put("comefrom", String.valueOf(importance));
		return post(homeURL, params, encoding);
	}

	/**
	 * This and the single-id calls below it differ only in the s action; the id goes out as
	 * decimal text, for example 7 becomes "7".
	 */
	public String unFollow(int id) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("u", "fans");
		params.put("s", "unfollow");
		params.put("id", String.valueOf(id));
		return post(homeURL, params, encoding);
	}

	public String removeFans(int id) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("u", "fans");
		params.put("s", "removefans");
		params.put("id", String.valueOf(id));
		return post(homeURL, params, encoding);
	}

	public String ignore(int id) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("u", "fans");
		params.put("s", "ignore");
		params.put("id", String.valueOf(id));
		return post(homeURL, params, encoding);
	}

	public String refuse(int id) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("u", "fans");
		params.put("s", "refuse");
		params.put("id", String.valueOf(id));
		return post(homeURL, params, encoding);
	}

	/**
	 * userPrimid is sent as id and message as content. A null message is stored in the HashMap as
	 * null and handed to post unchanged.
	 */
	public String request(int userPrimid, int importance, String message) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("u", "fans");
		params.put("s", "request");
		params.put("id", String.valueOf(userPrimid));
		params.put("comefrom", String.valueOf(importance));
		params.put("content", message);
		return post(homeURL, params, encoding);
	}

	public String unIsFriend(int id) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("u", "fans");
		params.put("s", "unisfriend");
		params.put("id", String.valueOf(id));
		return post(homeURL, params, encoding);
	}

	public String getUserInfo(int id) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("u", "fans");
		params.put("s", "getuserinfo");
		params.put("id", String.valueOf(id));
		return post(homeURL, params, encoding);
	}

	public String approve(int id) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("u", "fans");
		params.put("s", "approve");
		params.put("id", String.valueOf(id));
		return post(homeURL, params, encoding);
	}

	/**
	 * begintime and endtime go out as raw strings with no format check, so callers must supply the
	 * form the server expects.
	 */
	public String getFriendLostList(int id, String begintime,
			String endtime, int begin, int offset) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("u", "fans");
		params.put("s", "getfriendlostlist");
		params.put("id", String.valueOf(id));
		params.put("begintime", begintime);
		params.put("endtime", endtime);
		params.put("begin", String.valueOf(begin));
		params.put("offset", String.valueOf(offset));
		return post(homeURL, params, encoding);
	}

	public String removeFriendLost(int id) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("u", "fans");
		params.put("s", "removefriendlost");
		params.put("id", String.valueOf(id));
		return post(homeURL, params, encoding);
	}

	/**
	 * Unlike the neighbouring list calls, this one sends no id, only the time window and paging
	 * values.
	 */
	public String getBlockList(String begintime, String endtime,
			int begin, int offset) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("u", "fans");
		params.put("s", "getblocklist");
		params.put("begintime", begintime);
		params.put("endtime", endtime);
		params.put("begin", String.valueOf(begin));
		params.put("offset", String.valueOf(offset));
		return post(homeURL, params, encoding);
	}

	/**
	 * Same parameter set and order as getFriendLostList and getCreditList, with a different
	 * action.
	 */
	public String getFriendList(int id, String begintime,
			String endtime, int begin, int offset) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("u", "fans");
		params.put("s", "getfriendlist");
		params.put("id", String.valueOf(id));
		params.put("begintime", begintime);
		params.put("endtime", endtime);
		params.put("begin", String.valueOf(begin));
		params.put("offset", String.valueOf(offset));
		return post(homeURL, params, encoding);
	}

	public String block(int id) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("u", "fans");
		params.put("s", "block");
		params.put("id", String.valueOf(id));
		return post(homeURL, params, encoding);
	}

	public String removeBlock(int id) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("u", "fans");
		params.put("s", "removeblock");
		params.put("id", String.valueOf(id));
		return post(homeURL, params, encoding);
	}

	/**
	 * state is sent under the key type.
	 */
	public String active(int id, int state) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("u", "fans");
		params.put("s", "active");
		params.put("id", String.valueOf(id));
		params.put("type", String.valueOf(state));
		return post(homeURL, params, encoding);
	}

	public String friend(int userPrimid) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("u", "fans");
		params.put("s", "friend");
		params.put("id", String.valueOf(userPrimid));
		return post(homeURL, params, encoding);
	}

	/**
	 * value is sent under the key lockfriend, the same word used as the action.
	 */
	public String lockFriend(int userPrimid, int value) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("u", "fans");
		params.put("s", "lockfriend");
		params.put("id", String.valueOf(userPrimid));
		params.put("lockfriend", String.valueOf(value));
		return post(homeURL, params, encoding);
	}

	/**
	 * Only the paging values are sent, with no id and no time window.
	 */
	public String unIsFriendList(int begin, int offset) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("u", "fans");
		params.put("s", "unisfriendlist");
		params.put("begin", String.valueOf(begin));
		params.put("offset", String.valueOf(offset));
		return post(homeURL, params, encoding);
	}

	public String getCreditList(int id, String begintime,
			String endtime, int begin, int offset) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("u", "fans");
		params.put("s", "getcreditlist");
		params.put("id", String.valueOf(id));
		params.put("begintime", begintime);
		params.put("endtime", endtime);
		params.put("begin", String.valueOf(begin));
		params.put("offset", String.valueOf(offset));
		return post(homeURL, params, encoding);
	}

	public String visit(int id) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("u", "fans");
		params.put("s", "visit");
		params.put("id", String.valueOf(id));
		return post(homeURL, params, encoding);
	}

	public String visitDelete(int id) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("u", "fans");
		params.put("s", "visitdelete");
		params.put("id", String.valueOf(id));
		return post(homeURL, params, encoding);
	}

	/**
	 * nums is sent as its own field next to begin and offset; this code does not relate the three
	 * values to one another.
	 */
	public String getRequestedList(String begintime, String endtime,
			int nums, int begin, int offset) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("u", "fans");
		params.put("s", "getrequestedlist");
		params.put("begintime", begintime);
		params.put("endtime", endtime);
		params.put("nums", String.valueOf(nums));
		params.put("begin", String.valueOf(begin));
		params.put("offset", String.valueOf(offset));
		return post(homeURL, params, encoding);
	}

}
