/*
 * Robolectric tests that drive the profile, friend request, search, block list, lost-friend and
 * contact screens against the app's sync classes and the StubServer. Before each test, every IM
 * service binding is answered with a service that records notices in sent, and two users are
 * signed up. The helpers open screens with an id extra and run server calls whose callbacks feed a
 * queue that ok awaits. They also switch the current user with use, and write server rows through
 * reflection when a state can't be reached from the UI. friends chains a request and an approval
 * across both users and leaves A current.
 */
package com.elnelio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elnelio.base.SharePage;
import com.elnelio.data.BXIMMessage;
import com.elnelio.data.DBFriend;
import com.elnelio.data.DBFriendRequest;
import com.elnelio.data.DBProfileVisit;
import com.elnelio.setting.Setting;
import com.elnelio.stub.server.StubServer;
import com.elnelio.sync.SyncFans;
import com.elnelio.sync.SyncHome;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Profiles, requests, search, block list, lost friends, contacts. A is 张三, B 李四. */
public class ProfileTest extends AppTest {
	/** Notices the screens hand to the IM service (their sending is the chat tests'). */
	final List<BXIMMessage> sent = new ArrayList<>();
	/**
	 * Primary ids returned by signUp. b is created first and a last, and tests that open B's
	 * screens without calling use rely on that order.
	 */
	int a, b;

	@Before
	public void users() throws Exception {
		// Every bindService call the screens make is answered with the binder from
		// imService(sent), so tests can await notices in sent instead of a real IM connection.
		shadowOf(app).setComponentNameAndServiceForBindService(null, imService(sent));
		b = signUp("李四", "13900139000");
		a = signUp("张三", "13800138000");
	}

	/** Starts a screen for user id; ProfileActivity and FriendLostActivity open on their second tab. */
	static <T extends Activity> T open(Class<T> c, int id) {
		// setup() runs create, start and resume, so the returned activity is already laid out and
		// has started its first loads.
		return Robolectric.buildActivity(c, new Intent().putExtra("id", id).putExtra("tab", 1)).setup().get();
	}

	static void tap(Activity s, int id) {
		s.findViewById(id).performClick();
	}

	static String text(Activity s, int id) {
		return ((TextView) s.findViewById(id)).getText().toString();
	}

	/** Starts an app server call that reports to the queue, and waits for result 1. */
	static void ok(Consumer<BlockingQueue<Integer>> call) throws Exception {
		BlockingQueue<Integer> r = new LinkedBlockingQueue<>();
		call.accept(r);
		// Any result other than 1 from the callback fails the test here, so a server refusal shows
		// up at the call that caused it.
		assertEquals(1, (int) await(r::poll));
	}

	SyncFans fans() {
		return new SyncFans(Setting.homeURL, Setting.encoding, app);
	}

	/**
	 * Reads the device's local friend table, not the server. The tests expect 0 after an unfollow
	 * or a fan removal, 1 after a follow, and 2 once a request is approved.
	 */
	int relation(int user, int fans) {
		return new DBFriend(Setting.getDB(app)).getRelation(user, fans);
	}

	/** B approves A's request: friends, with A signed in. */
	void friends(boolean ask) throws Exception {
		SyncFans f = fans();
		// With ask false the caller must already have sent A's request to B, or the approval below
		// has nothing to approve.
		if (ask) ok(r -> { f.setOnRequestCallBack((x, q, im) -> r.add(x)); f.request(b, 1, ""); });
		use(b);
		// The approval has to run as B, the requested side, which is why the current user is
		// switched around this call and back afterwards.
		ok(r -> { f.setOnApproveCallBack((x, q, im) -> r.add(x)); f.approve(b, a); });
		use(a);
	}

	/** SQL on the stand-in server's store, for states only time or the sign-up screens make. */
	void sql(String q, Object... args) throws Exception {
		// Reaches the server's private db field and its exec(String, Object[]) method. The args
		// array is passed as the single varargs parameter, so each ? in q binds one element in
		// order.
		Field f = StubServer.class.getDeclaredField("db");
		f.setAccessible(true);
		Method exec = f.getType().getDeclaredMethod("exec", String.class, Object[].class);
		exec.setAccessible(true);
		exec.invoke(f.get(server), q, args);
	}

	static String time(long fromNow) {
		// Formats in the JVM's default time zone in the server's datetime text format. For
		// example, time(1000) is one second from now and time(0) is the current time.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + fromNow));
	}

	/** Taps an option of the long-press menu of a list screen's first row. */
	static void rowMenu(Activity s, int list, int row, int option) throws Exception {
		ListView l = s.findViewById(list);
		// Waits until the server's rows arrive before touching the list.
		await(() -> l.getAdapter().getCount() > 0);
		// Idling the main looper lets the ListView lay out its children; before layout
		// getChildAt(0) returns null.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// row is the id of a view inside the first child, not a position; the long press opens the
		// option dialog that the next line reads.
		l.getChildAt(0).findViewById(row).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(option).performClick();
	}

	@Test
	public void profileRecordsVisitFeedAndOfficialAccount() throws Exception {
		// The share's primid is taken from the data object of the server's reply, so the detail
		// intent below can be checked against it.
		int share = as(b, a, () -> new JSONObject(new SharePage(Setting.homeURL, Setting.encoding, app).newShare("你好", 1, 0, 0, "", "", "", 0, 0, 0, 0, 0, "")).getJSONObject("data").getInt("primid"));
		ProfileActivity p = open(ProfileActivity.class, b);
		assertEquals("李四", text(p, R.id.profile_activity_name));
		// Opening B's profile records a visit in the local DBProfileVisit table, which is written
		// asynchronously and therefore awaited.
		await(() -> !new DBProfileVisit(Setting.getDB(app)).getListByUserPrimid(b, 0, 9).isEmpty());
		// "more" on a share of the feed tab opens it in detail; the name opens the author's profile
		tap(p, R.id.profile_activity_feed);
		ListView feed = (ListView) p.findViewById(R.id.profilefeed_fragment_feed);
		await(() -> feed.getAdapter().getCount() > 0);
		// getView with a null convertView builds a fresh row, detached from the list, whose click
		// listeners are still the adapter's.
		View row = feed.getAdapter().getView(0, null, feed);
		row.findViewById(R.id.profileshare_layout_more).performClick();
		Intent detail = shadowOf(p).getNextStartedActivity();
		assertEquals(ShareDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(share, detail.getIntExtra("id", 0));
		row.findViewById(R.id.profileshare_layout_name).performClick();
		assertEquals(b, shadowOf(p).getNextStartedActivity().getIntExtra("id", 0));
		// Id 10000 is the official account, which this screen shows under its fixed name.
		ProfileSysActivity s = open(ProfileSysActivity.class, 10000);
		await(() -> "皕信".equals(text(s, R.id.profilesys_activity_name)));
		// An ordinary user's id is rejected by the official-account screen, which toasts and
		// finishes.
		ProfileSysActivity n = open(ProfileSysActivity.class, b);
		toast("无效用户");
		assertTrue(n.isFinishing());
	}

	@Test
	public void creditDetailAndIdPhotoFriendsOnly() throws Exception {
		// Inserts a type 1 credit record for B whose JSON lists one change, height from 170 to
		// 175, which the detail dialog shows as a row.
		sql("INSERT INTO Credit (userprimid, type, content, createtime, updatetime) VALUES (?, 1, ?, ?, ?)", b, "[{\"key\":\"height\",\"old\":\"170\",\"val\":\"175\"}]", time(0), time(0));
		ProfileActivity o = open(ProfileActivity.class, b);
		tap(o, R.id.profile_activity_credit);
		// A row of another user's credit record opens its detail
		ListView credits = (ListView) o.findViewById(R.id.profilecredit_fragment_list);
		// The inserted record is expected at position 1, so the wait is for more than one row.
		await(() -> credits.getAdapter().getCount() > 1);
		credits.getAdapter().getView(1, null, credits).findViewById(R.id.settingcredititem_layer_creditoutline).performClick();
		ListView items = ShadowDialog.getLatestDialog().findViewById(R.id.settingcredit_layer_list);
		assertEquals("资料", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.settingcredit_layer_title)).getText().toString());
		assertEquals("身高", ((TextView) items.getAdapter().getView(0, null, items).findViewById(R.id.settingcredititem_layout_name)).getText().toString());
		// Until A and B are friends, tapping the ID photo outline is refused with a toast and
		// opens nothing.
		tap(o, R.id.profileaboutcreditheader_fragment_idoutline);
		toast("只有好友才能查看认证信息");
		friends(true);
		// Each user switches to itself and calls isVerifyOpen(u, 1), so both sides have opened
		// verification before A looks again.
		for (int u : new int[] {a, b}) {
			use(u);
			SyncHome h = new SyncHome(Setting.homeURL, Setting.encoding, app);
			ok(r -> { h.setOnIsVerifyOpenCallBack((x, t) -> r.add(x)); h.isVerifyOpen(u, 1); });
		}
		use(a);
		ProfileActivity p = open(ProfileActivity.class, b);
		tap(p, R.id.profile_activity_credit);
		tap(p, R.id.profileaboutcreditheader_fragment_idoutline);
		Intent i = shadowOf(p).getNextStartedActivity();
		assertEquals(ViewPhotoActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(0, i.getIntExtra("issave", 1));
		// Viewing the ID photo also hands a notice to the IM service, which lands in sent.
		await(() -> !sent.isEmpty());
	}

	@Test
	public void followUnfollowRemoveFan() throws Exception {
		// The controller is kept so the screen's lifecycle can be driven by hand below.
		ActivityController<ProfileActivity> screen = Robolectric.buildActivity(ProfileActivity.class, new Intent().putExtra("id", b).putExtra("tab", 1)).setup();
		ProfileActivity p = screen.get();
		// one's own profile opened over it and closed again leaves it acting for B
		screen.pause().stop();
		open(ProfileActivity.class, a);
		screen.restart().resume();
		tap(p, R.id.profileabout_fragment_follow);
		toast("成功关注，添加好友后可聊天");
		assertEquals(1, relation(b, a));
		// The same button has to be tapped twice before the unfollow is done and toasted.
		tap(p, R.id.profileabout_fragment_cancel);
		tap(p, R.id.profileabout_fragment_cancel);
		toast("成功取消关注");
		assertEquals(0, relation(b, a));
		tap(p, R.id.profileabout_fragment_follow);
		toast("成功关注，添加好友后可聊天");
		use(b);
		ProfileActivity q = open(ProfileActivity.class, a);
		tap(q, R.id.profileabout_fragment_delete);
		tap(q, R.id.profileabout_fragment_delete);
		toast("成功删除粉丝");
		assertEquals(0, relation(b, a));
	}

	/** A received request is new on the first sync of the list and known on the next. */
	@Test
	public void aSyncedRequestIsNewOnlyOnce() throws Exception {
		SyncFans f = fans();
		// A sends B a friend request through the sync layer; only the server keeps it after the
		// next line.
		ok(r -> { f.setOnRequestCallBack((x, q, im) -> r.add(x)); f.request(b, 1, ""); });
		// B's own device has not seen it: the sender's copy goes
		new DBFriendRequest(Setting.getDB(app)).deleteByRequested(a, b);
		use(b);
		BlockingQueue<Integer> fresh = new LinkedBlockingQueue<>();
		for (int i = 0; i < 2; i++) {
			SyncFans s = fans();
			// On success the queue gets the count of requests new to this device; on failure it
			// gets the result code itself.
			s.setOnGetRequestedListCallBack((x, all, news) -> fresh.add(x == 1 ? news.size() : x));
			s.getRequestedList("", "", 50, 0, 100);
			// First pass expects 1 new request, second pass expects 0, because the first sync
			// stored it locally.
			assertEquals(1 - i, (int) await(fresh::poll));
		}
	}

	@Test
	public void requestWithMessageThenAlreadyFriends() throws Exception {
		RequestActivity r = open(RequestActivity.class, b);
		((EditText) r.findViewById(R.id.request_fragment_content)).setText("你好，交个朋友");
		tap(r, R.id.request_fragment_okbtn);
		toast("成功发送好友请求");
		assertTrue(r.isFinishing());
		// ask is false because the request was already sent from the screen above.
		friends(false);
		RequestActivity again = open(RequestActivity.class, b);
		toast("你们已经是好友了");
		assertTrue(again.isFinishing());
	}

	@Test
	public void refuseIgnoreApprove() throws Exception {
		int[] buttons = {R.id.profileabout_fragment_refuse, R.id.profileabout_fragment_ignore, R.id.profileabout_fragment_approve};
		String[] toasts = {"成功拒绝好友请求", "成功忽略好友请求", "成功通过好友请求"};
		for (int k = 0; k < 3; k++) {
			use(a);
			tap(open(RequestActivity.class, b), R.id.request_fragment_okbtn);
			toast("成功发送好友请求");
			use(b);
			ProfileActivity p = open(ProfileActivity.class, a);
			tap(p, buttons[k]);
			// Refuse and ignore need a second tap on the same button, approve only one.
			if (k < 2) tap(p, buttons[k]);
			toast(toasts[k]);
		}
		// The final approval leaves A and B as friends.
		assertEquals(2, relation(a, b));
	}

	@Test
	public void lockThenEndFriendship() throws Exception {
		friends(true);
		ProfileActivity p = open(ProfileActivity.class, b);
		tap(p, R.id.profileinfo_fragment_unisfriend_toggle);
		toast("锁定该好友，双方锁定，两周不联系也不会失联");
		tap(p, R.id.profileabout_fragment_unisfriend);
		tap(p, R.id.profileabout_fragment_unisfriend);
		toast("成功失联");
		assertEquals(1, relation(b, a));
	}

	@Test
	public void searchByNameAndEmptyKeyword() throws Exception {
		// Updates every UserAccount row, setting status 1 and an updatetime one second ahead,
		// which the name search needs in order to list them.
		sql("UPDATE UserAccount SET status = 1, updatetime = ?", time(1000)); // as after sign-up's ID check
		SearchActivity s = Robolectric.buildActivity(SearchActivity.class).setup().get();
		EditText key = (EditText) s.findViewById(R.id.search_activity_key);
		ListView list = (ListView) s.findViewById(R.id.search_activity_list);
		// An empty keyword sends no search and only focuses the keyword field.
		tap(s, R.id.search_activity_searchbtn);
		assertTrue(key.isFocused());
		key.setText("李四");
		tap(s, R.id.search_activity_searchbtn);
		await(() -> list.getAdapter().getCount() == 1);
		list.getAdapter().getView(0, null, list).findViewById(R.id.searchresult_layout_outline).performClick();
		Intent i = shadowOf(s).getNextStartedActivity();
		assertEquals(ProfileActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(b, i.getIntExtra("id", 0));
	}

	@Test
	public void unblockFromProfileAndBlockList() throws Exception {
		SyncFans f = fans();
		// A blocks B through the sync layer; the profile then shows the unblock button.
		ok(r -> { f.setOnBlockCallBack((x, l, im) -> r.add(x)); f.block(a, b); });
		ProfileActivity p = open(ProfileActivity.class, b);
		tap(p, R.id.profileabout_fragment_removeblock);
		tap(p, R.id.profileabout_fragment_removeblock);
		toast("成功解除黑名单");
		ok(r -> { f.setOnBlockCallBack((x, l, im) -> r.add(x)); f.block(a, b); });
		BlockListActivity l = Robolectric.buildActivity(BlockListActivity.class).setup().get();
		rowMenu(l, R.id.blocklist_fragment_list, R.id.privacyblocklist_layout_outline, R.id.privacyblocklist_layer_remove);
		// The block list screen's toast text ends with a space, unlike the profile screen's.
		toast("成功解除黑名单 ");
	}

	@Test
	public void friendsAboutToBeLostAndLost() throws Exception {
		friends(true);
		// The offset is (13*24+4)*3,600,000 ms, i.e. 316 hours back. Within a two-week, 336-hour
		// window that leaves the 20 hours the friend is listed as about to be lost.
		sql("UPDATE Friend SET lastactivetime = ?", time(-(13 * 24 + 4) * 3600000L)); // 20 hours left
		FriendLostActivity s = Robolectric.buildActivity(FriendLostActivity.class).setup().get();
		ListView coming = (ListView) s.findViewById(R.id.friendlostcoming_fragment_list);
		await(() -> coming.getAdapter().getCount() == 1);
		SyncFans f = fans();
		// Ending the friendship through the sync layer as A puts B on A's lost list.
		ok(r -> { f.setOnUnIsFriendCallBack((x, l) -> r.add(x)); f.unIsFriend(a, b); });
		// Id 0 is passed only because open needs one; the tab extra 1 opens the lost list.
		FriendLostActivity t = open(FriendLostActivity.class, 0);
		rowMenu(t, R.id.friendlost_fragment_list, R.id.privacyfriendlost_layout_outline, R.id.privacyfriendlostlist_layer_remove);
		toast("成功删除");
		use(b); // the other side's loss is listed too
		ListView lost = (ListView) open(FriendLostActivity.class, 0).findViewById(R.id.friendlost_fragment_list);
		await(() -> lost.getAdapter().getCount() == 1);
	}

	/** The phone's address book: 李四 (an app user) and 赵六 (not one). */
	public static class Contacts extends ContentProvider {
		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] p, String where, String[] args, String order) {
			// A non-null selection is a phone lookup for one contact; any other query lists
			// contacts.
			boolean phones = where != null; // the numbers of one contact
			// data1 holds the number and data2 the phone type, where 2 is ContactsContract's
			// mobile type. has_phone_number 1 makes the screen ask for numbers.
			MatrixCursor c = new MatrixCursor(phones ? new String[] {"data1", "data2"} : new String[] {"_id", "display_name", "has_phone_number"});
			for (String[] e : new String[][] {{"1", "李四", "139 0013 9000"}, {"2", "赵六", "+86 135-0013-5000"}})
				if (!phones) c.addRow(new Object[] {e[0], e[1], 1});
				else if (where.endsWith("= " + e[0])) c.addRow(new Object[] {e[2], "2"});
			return c;
		}
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues v) { return null; }
		public int delete(Uri uri, String w, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String w, String[] a) { return 0; }
	}

	static ContactActivity contacts() {
		ContactActivity s = Robolectric.buildActivity(ContactActivity.class).setup().get();
		// Gives the screen's contact load 100 ms of main-looper time before the caller reads it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return s;
	}

	@Test
	public void contactsMatchedAndInvited() throws Exception {
		contacts();
		// With no contacts provider registered yet, the screen shows its not-found dialog with a
		// settings link.
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.contactnotfound_layer_setting));
		// Registers the provider under the authority that contact queries go to, so the next
		// screen sees the two rows.
		Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
		ContactActivity s = contacts();
		// The first contact's spaced number matches B's account and counts as a friend; the second
		// has no account and is invited.
		await(() -> "好友1".equals(text(s, R.id.contact_activity_friend)));
		assertEquals("邀请1", text(s, R.id.contact_activity_invite));
		ListView invite = (ListView) s.findViewById(R.id.contact_fragment_list);
		invite.getAdapter().getView(0, null, invite).findViewById(R.id.contact_layout_outline).performClick();
		Intent sms = shadowOf(s).getNextStartedActivity();
		// The number is normalised for the SMS uri: "+86 135-0013-5000" loses its country prefix,
		// spaces and dashes and becomes 13500135000.
		assertEquals("smsto:13500135000", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").startsWith("赵六，") && sms.getStringExtra("sms_body").endsWith("：" + a));
	}
}
