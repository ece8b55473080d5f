/*
 * Drives Home's tabs as account A against the server. Account B's actions run through AppTest.as,
 * so they change only server state and leave this device's data untouched. home() signs both users
 * up once per test, signs A in, registers binders for the two services Home binds, and builds the
 * activity, which closeHome destroys afterwards. The fans and feed lists fetch only when scrolling
 * stops, so scrollStops calls each list's scroll listener through reflection. Results are checked
 * through toasts, adapter counts and the local database.
 */
package com.elnelio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnelio.base.FansPage;
import com.elnelio.base.SharePage;
import com.elnelio.data.DBShare;
import com.elnelio.data.DBSysNofitication;
import com.elnelio.data.StaticParameters;
import com.elnelio.service.ElneLioService;
import com.elnelio.setting.Setting;
import com.elnelio.sync.SyncHome;
import com.elnelio.sync.SyncShare;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Field;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs started on Home: the fans tab, the feed, failed shares, tab dots.
 */
public class HomeActivityTest extends AppTest {
	/**
	 * These stay 0 until users() runs. That check lets home(), asB and tests each call users()
	 * without signing anyone up twice.
	 */
	int a, b;

	/** Home as A after the services bind: ElneLioService unstarted, the IM service a stand-in that sends nothing. */
	HomeActivity home() throws Exception {
		users();
		use(a);
		// The status is set on the loaded account before Home is built, so the screen reads it at
		// creation.
		Setting.userAccount.status = 1;
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ElneLioService.class),
				Robolectric.buildService(ElneLioService.class).get().onBind(null));
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent("com.elnelio.IElneLioIMService").setPackage("com.elnelio"),
				new ComponentName(app, "IM"), imService(new java.util.ArrayList<>()));
		controller = Robolectric.buildActivity(HomeActivity.class).setup();
		return controller.get();
	}

	ActivityController<HomeActivity> controller;

	/** Home keeps its feed fragment in a static field: close the screen for the next test (AppTest closes the database). */
	@After
	public void closeHome() {
		if (controller != null) controller.pause().stop().destroy();
	}

	void users() throws Exception {
		if (a == 0) {
			// B signs up last and so ends up signed in. Every caller therefore switches to A
			// afterwards, either directly or through as.
			a = signUp("张三", "13800138000");
			b = signUp("李四", "13900139000");
		}
	}

	/** The call runs as B on the server only (nothing is stored on this device), then A is signed in. */
	JsonObject asB(java.util.concurrent.Callable<String> call) throws Exception {
		users();
		// as restores A after the call. The answer must be a JSON object, or parsing throws.
		return as(b, a, () -> JsonParser.parseString(call.call()).getAsJsonObject());
	}

	static void scrollStops(ListView list) throws Exception {
		// The listener sits in AbsListView's private field, so it is read through reflection. The
		// list then sees an idle scroll, as if a fling had just ended.
		Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
		f.setAccessible(true);
		((AbsListView.OnScrollListener) f.get(list)).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	static String toast() throws Exception {
		// This returns the latest toast text as soon as there is one. Nothing resets the toasts
		// here, so an earlier toast in the same test could satisfy it.
		return await(ShadowToast::getTextOfLatestToast);
	}

	/** Opens the fans tab, picks a header row, lets the scroll listener fetch, and long-presses the first row. */
	Dialog fansMenu(HomeActivity home, int header) throws Exception {
		home.findViewById(R.id.home_activity_fans).performClick();
		ListView list = await(() -> (ListView) home.findViewById(R.id.homefanse_fragment_list));
		await(() -> list.getChildCount() > 0);
		// The header in row 0 selects which list to show. Row 1 is then the first person in it
		// once the fetch fills the adapter.
		list.getChildAt(0).findViewById(header).performClick();
		scrollStops(list);
		await(() -> list.getAdapter().getCount() > 1);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("李四", ((TextView) row.findViewById(R.id.homefans_layout_name)).getText().toString());
		row.findViewById(R.id.homefans_layout_outline).performLongClick();
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void visitorIsListedAndItsVisitDeleted() throws Exception {
		asB(() -> new FansPage(Setting.homeURL, Setting.encoding, app).visit(a));
		LinkedBlockingQueue<Integer> synced = new LinkedBlockingQueue<>();
		SyncHome sync = new SyncHome(Setting.homeURL, Setting.encoding, app);
		sync.setOnGetVisitListCallBack((result, visits, newVisits) -> synced.add(result));
		// The visit list is synced to this device before Home opens, so the visitors header has a
		// row to show.
		sync.getVisitList("", "", 0, 100);
		assertEquals(1, (int) await(synced::poll));
		Dialog menu = fansMenu(home(), R.id.homefans_layout_visit_outline);
		menu.findViewById(R.id.homefans_layer_deletevisit).performClick();
		assertEquals("成功删除访客", toast());
	}

	@Test
	public void fanIsRemovedFromTheRowMenu() throws Exception {
		// Before Home opens, B follows A on the server.
		asB(() -> new FansPage(Setting.homeURL, Setting.encoding, app).follow(a, 1));
		HomeActivity home = home();
		Dialog menu = fansMenu(home, R.id.homefans_layout_fans_outline);
		// the A-Z index finds 李四 under L, touched where the activity's layout draws L
		ListView index = (ListView) home.findViewById(R.id.homefanse_fragment_index);
		// The index letters are ordinary TextViews, so the search is for the child whose text is
		// L. The wait lasts until the index has been filled.
		View l = await(() -> {
			for (int i = 0; i < index.getChildCount(); i++)
				if (((TextView) index.getChildAt(i)).getText().toString().equals("L")) return index.getChildAt(i);
			return null;
		});
		View list = home.findViewById(R.id.homefanse_fragment_list);
		list.measure(0, 0);
		list.layout(0, 0, 480, 800); // the row scrolled to is on screen, or the smooth scroll waits for frames forever here
		// The touch lands at the centre of the L cell in the index's own coordinates. The letter
		// overlay then shows L.
		index.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, l.getWidth() / 2f, (l.getTop() + l.getBottom()) / 2f, 0));
		assertEquals("L", ((TextView) home.findViewById(R.id.homefanse_fragment_indexchar)).getText().toString());
		menu.findViewById(R.id.homefans_layer_removefans).performClick();
		toast("成功删除粉丝");
		// After removal, only the header row is left in the list.
		assertEquals(1, await(() -> (ListView) home.findViewById(R.id.homefanse_fragment_list)).getAdapter().getCount());
	}

	/** A follows B, B posts; A's feed tab fetches it when scrolling stops. Returns the feed list. */
	ListView feed(HomeActivity home) throws Exception {
		// The block switches to A to follow B and then to B to post. as signs A in again when it
		// ends.
		JsonObject share = asB(() -> {
			use(a);
			new FansPage(Setting.homeURL, Setting.encoding, app).follow(b, 1);
			use(b);
			return new SharePage(Setting.homeURL, Setting.encoding, app).newShare("你好", 1, 0, 0, "", "", "", 0, 0, 0, 0, 0, "");
		});
		// The share's primid is kept so that a later test can delete it as B.
		feedPrimid = share.getAsJsonObject("sharefeed").get("primid").getAsInt();
		home.findViewById(R.id.home_activity_feed).performClick();
		ListView list = await(() -> (ListView) home.findViewById(R.id.homeshare_fragment_list));
		scrollStops(list);
		await(() -> list.getAdapter().getCount() > 1);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("李四", ((TextView) row.findViewById(R.id.homeshare_layout_name)).getText().toString());
		assertEquals("你好", ((TextView) row.findViewById(R.id.homeshare_layout_content)).getText().toString());
		return list;
	}

	int feedPrimid;

	static void tapMore(ListView list) {
		// Row 1 is B's share, the row that feed() checked, and tapping its more button opens the
		// card menu.
		list.getAdapter().getView(1, null, list).findViewById(R.id.homeshare_layout_more).performClick();
	}

	@Test
	public void feedShowsTheFollowedUsersShare() throws Exception {
		feed(home());
	}

	@Test
	public void shareIsLikedFromTheCardMenu() throws Exception {
		HomeActivity home = home();
		tapMore(feed(home));
		TextView like = (TextView) home.findViewById(R.id.homeshare_fragment_adminlike);
		// The like control reads as not yet liked before it is clicked.
		assertEquals("+赞", like.getText().toString());
		like.performClick();
		assertEquals("成功+赞", toast());
	}

	@Test
	public void commentIsSentFromTheCardMenu() throws Exception {
		HomeActivity home = home();
		ListView list = feed(home);
		tapMore(list);
		home.findViewById(R.id.homeshare_fragment_admincomment).performClick();
		((TextView) home.findViewById(R.id.homeshare_fragment_content)).setText("赞！");
		home.findViewById(R.id.homeshare_fragment_send).performClick();
		assertEquals("成功评论", toast());
		// The comment shows under the card's row once it has been sent, prefixed with the
		// commenter's name.
		ListView comments = (ListView) list.getAdapter().getView(1, null, list).findViewById(R.id.homeshare_layout_comments);
		View comment = comments.getAdapter().getView(0, null, comments);
		assertEquals("张三 赞！", ((TextView) comment.findViewById(R.id.sharecomments_layout_content)).getText().toString());
	}

	@Test
	public void commentOnADeletedShareIsRefused() throws Exception {
		HomeActivity home = home();
		ListView list = feed(home);
		// The share is deleted on the server only, so A's feed still shows it and the comment is
		// refused by the server.
		asB(() -> new SharePage(Setting.homeURL, Setting.encoding, app).deleteShareFeed(feedPrimid));
		tapMore(list);
		home.findViewById(R.id.homeshare_fragment_admincomment).performClick();
		((TextView) home.findViewById(R.id.homeshare_fragment_content)).setText("赞！");
		home.findViewById(R.id.homeshare_fragment_send).performClick();
		assertEquals("简报已经删除了", toast());
	}

	@Test
	public void shareIsRemovedFromTheFeed() throws Exception {
		HomeActivity home = home();
		ListView list = feed(home);
		tapMore(list);
		home.findViewById(R.id.homeshare_fragment_admindelete).performClick();
		assertEquals("成功删除简报", toast());
		// Only the header row remains after the share is removed.
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void failedShareIsResent() throws Exception {
		users();
		use(a);
		LinkedBlockingQueue<Integer> made = new LinkedBlockingQueue<>();
		SyncShare share = new SyncShare(Setting.homeURL, Setting.encoding, app);
		// The callback keeps the local share's primid, which is later used to read its status from
		// DBShare.
		share.setOnNewShareCallBack((result, s) -> made.add(s.primid));
		share.newShare("两张照片", 1, 2, 0, "", "", "", 0, 0, 0, 0, 0, "");
		int primid = await(made::poll);
		// As the hourly check does when the photos never arrived.
		new DBShare(Setting.getDB(app)).updateStatus(primid, -103);
		HomeActivity home = home();
		home.findViewById(R.id.home_activity_feed).performClick();
		// The error header exists only while a share has a failed status. The wait lasts until the
		// feed fragment has built it.
		TextView header = await(() -> (TextView) home.findViewById(R.id.homesharesenderrorheader_fragment_errornums));
		assertEquals("1条简报发送错误", header.getText().toString());
		header.performClick();
		assertEquals(ShareSendErrorActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		ShareSendErrorActivity errors = Robolectric.buildActivity(ShareSendErrorActivity.class).setup().get();
		ListView list = (ListView) errors.findViewById(R.id.sharesenderror_fragment_list);
		assertEquals(1, list.getAdapter().getCount());
		list.getAdapter().getView(0, null, list).findViewById(R.id.homeshare_layout_more).performClick();
		errors.findViewById(R.id.sharesenderror_fragment_adminresend).performClick();
		assertEquals("成功重发简报", toast());
		// The resent share leaves the error list, and its stored status becomes 1.
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(1, new DBShare(Setting.getDB(app)).getInfoByPrimid(primid).status);
	}

	@Test
	public void feedDotAndPromotionBadgeClearWhenTheirListsAreOpened() throws Exception {
		users();
		// Both counts are stored before Home is built, so the feed dot and the promotion badge
		// show from the start.
		new DBSysNofitication(Setting.getDB(app)).setInfo(a, StaticParameters.notificationFeed, 1);
		new DBSysNofitication(Setting.getDB(app)).setInfo(a, StaticParameters.notificationPromotionNewNums, 2);
		HomeActivity home = home();
		View dot = home.findViewById(R.id.home_activity_feed_notification);
		await(() -> dot.getVisibility() == View.VISIBLE);
		home.findViewById(R.id.home_activity_feed).performClick();
		assertEquals(View.GONE, dot.getVisibility());
		// Opening the feed tab also zeroes the stored count, not just the dot on screen.
		assertEquals(0, new DBSysNofitication(Setting.getDB(app)).getNumsByName(a, StaticParameters.notificationFeed));

		// Back from the promotion list, the Explore tile's badge is gone
		home.findViewById(R.id.home_activity_elnelio).performClick();
		View badge = await(() -> home.findViewById(R.id.homeexplore_fragment_promotionnewnums));
		await(() -> badge.getVisibility() == View.VISIBLE);
		home.findViewById(R.id.homeexplore_fragment_promotion).performClick();
		Intent list = shadowOf(home).getNextStartedActivityForResult().intent;
		// The promotion screen is built from the started intent and destroyed at once. Cancelled
		// with no data is then handed back to Home, which clears the badge.
		Robolectric.buildActivity(PromotionActivity.class, list).setup().destroy();
		shadowOf(home).receiveResult(list, Activity.RESULT_CANCELED, null);
		await(() -> badge.getVisibility() == View.GONE);
	}
}
