/*
 * Drives ElneLioService under Robolectric against the StubServer that AppTest provides, checking
 * what its start commands and timers do: account refresh, sign-out on a refused session, feed and
 * visit counters, friend-loss warnings, location reports, queued photo uploads, version download
 * and crash-log upload. Users come from AppTest's signUp and use, helper methods drive SyncFans
 * and SyncShare to set up server state, and ServerDb reads or edits the server's tables directly.
 * The service works off the test thread, so each check hands a condition or a queue poll to await
 * instead of asserting right after startCommand.
 */
package com.elnelio.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.elnelio.AppTest;
import com.elnelio.HideActivity;
import com.elnelio.data.*;
import com.elnelio.lib.Env;
import com.elnelio.setting.Setting;
import com.elnelio.stub.server.ServerDb;
import com.elnelio.sync.SyncFans;
import com.elnelio.sync.SyncShare;
import com.google.gson.JsonArray;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

/** The background service's timers, as HomeActivity starts it, against the stand-in server. */
public class ElneLioServiceTest extends AppTest {
	/**
	 * Kept so a test can send further startCommand calls, with new intents, to the same service
	 * instance.
	 */
	private ServiceController<ElneLioService> controller;

	/**
	 * Only runs onCreate; tests that need a callback in place before the first command call
	 * create, register it, then call startCommand themselves.
	 */
	private ElneLioService create() {
		controller = Robolectric.buildService(ElneLioService.class).create();
		return controller.get();
	}

	/**
	 * Delivers the first start with start id 1; later commands in a test use id 2.
	 */
	private ElneLioService start() {
		create();
		controller.startCommand(0, 1);
		return controller.get();
	}

	/**
	 * Runs an asynchronous call whose callback puts its answer on a fresh queue, then gives the
	 * queue's poll to await so the test blocks until one value arrives.
	 */
	private static <T> T reply(Consumer<BlockingQueue<T>> call) throws Exception {
		BlockingQueue<T> q = new LinkedBlockingQueue<>();
		call.accept(q);
		return await(q::poll);
	}

	private int follow(int id) throws Exception {
		// Returns the follow callback's result code; the tests expect 1.
		return reply(q -> { SyncFans f = new SyncFans(Setting.homeURL, Setting.encoding, app); f.setOnFollowCallBack((r, x, im) -> q.add(r)); f.follow(id, 0); });
	}

	private int request(int id) throws Exception {
		// Sends a friend request with a greeting; the first side gets 1, and the second side gets
		// 2 once both have asked.
		return reply(q -> { SyncFans f = new SyncFans(Setting.homeURL, Setting.encoding, app); f.setOnRequestCallBack((r, x, im) -> q.add(r)); f.request(id, 0, "你好"); });
	}

	private int nums(int user, String name) {
		// Reads one user's stored notification counter of the given name from the local database.
		return new DBSysNofitication(Setting.getDB(app)).getNumsByName(user, name);
	}

	private ShadowNotificationManager notifications() {
		return shadowOf(app.getSystemService(NotificationManager.class));
	}

	@Test
	public void hourlyAccountCheckRefreshesTheProfile() throws Exception {
		int b = signUp("李四", "13800000002");
		int a = signUp("张三", "13800000001");
		use(b);
		// b follows a, so a's profile refresh must report one fan.
		assertEquals(1, follow(a));
		use(a);
		BlockingQueue<Integer> results = new LinkedBlockingQueue<>();
		// Registered between create and startCommand so the first refresh's result cannot be
		// missed.
		create().setOnServiceSyncUserCallBack(results::add);
		controller.startCommand(0, 1);
		assertEquals(1, (int) await(results::poll));
		assertEquals(1, new DBUserAccount(Setting.getDB(app)).getInfoByPrimid(a).fansnums);
	}

	@Test
	public void sessionRefusedByTheServerSignsTheUserOut() throws Exception {
		signUp("张三", "13800000001");
		// A session id the server refuses; the service's check must clear the signed-in account,
		// leaving primid 0.
		Setting.saveCookie("ELNSID=0");
		start();
		await(() -> Setting.userAccount.primid == 0);
	}

	@Test
	public void syncCountsNewSharesAndVisits() throws Exception {
		int b = signUp("李四", "13800000002");
		int a = signUp("张三", "13800000001");
		assertEquals(1, follow(b));
		use(b);
		newShare("今天天气很好", 0);
		// b visits a's profile, giving a one visit to count.
		assertEquals(1, (int) reply(q -> { SyncFans f = new SyncFans(Setting.homeURL, Setting.encoding, app); f.setOnVisitCallBack(q::add); f.visit(a); }));
		use(a);
		AtomicInteger feedSyncs = new AtomicInteger();
		create().setOnServiceSyncShareFeedCallBack((r, feeds) -> feedSyncs.incrementAndGet());
		controller.startCommand(0, 1);
		// After a's first sync, the feed counter reflects b's one new share and the visit counter
		// b's one visit.
		await(() -> nums(a, StaticParameters.notificationFeed) == 1 && nums(a, StaticParameters.notificationProfileVisitNewNums) == 1);
		// UnFollowCallback's intent asks for the feed again before its minute is up
		controller.withIntent(new Intent(app, ElneLioService.class).putExtra("action", "SYNC_SHARE_FEED")).startCommand(0, 2);
		await(() -> feedSyncs.get() == 2);
	}

	/** Friends A and B, out of touch for 13 days: the server lists B as lost within 24 hours. */
	private int friendsOutOfTouch() throws Exception {
		int b = signUp("李四", "13800000002");
		int a = signUp("张三", "13800000001");
		// a's request gets 1; b's request back gets 2, which makes them friends.
		assertEquals(1, request(b));
		use(b);
		assertEquals(2, request(a));
		// Thirteen days and one hour back, written into every Friend row, so the server's next
		// check finds the friendship inside its 24-hour warning.
		long daysAgo = System.currentTimeMillis() - Duration.ofDays(13).plusHours(1).toMillis();
		ServerDb.exec(server, "UPDATE Friend SET lastactivetime = ?", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(daysAgo)));
		use(a);
		return a;
	}

	@Test
	public void friendAboutToBeLostIsNotified() throws Exception {
		int a = friendsOutOfTouch();
		start();
		await(() -> nums(a, StaticParameters.notificationPrivacyFriendLostNewNums) == 1);
		// Notification id 3 carries the friend-loss warning, and its text names b.
		Notification n = notifications().getNotification(3);
		assertEquals("失联提醒", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("李四 将在24小时内失联", n.extras.getString(Notification.EXTRA_TEXT));
	}

	@Test
	public void friendLossReminderSwitchedOffOnlyCounts() throws Exception {
		int a = friendsOutOfTouch();
		// With the reminder switched off the event is still counted, under the explore-privacy
		// counter, but no notification with id 3 is posted.
		Setting.setFriendLostNotification(false);
		start();
		await(() -> nums(a, StaticParameters.notificationExplorePrivacyNewNums) == 1);
		assertNull(notifications().getNotification(3));
	}

	@Test
	public void locationIsReportedAsTheInstantPlaceAndOnline() throws Exception {
		int a = signUp("张三", "13800000001");
		// The permission and an enabled GPS provider let the service get location updates;
		// auto-scheduling makes the shadow alarm manager fire alarms as the main looper's clock
		// advances.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = app.getSystemService(LocationManager.class);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		ShadowAlarmManager.setAutoSchedule(true);
		start();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.9042);
		fix.setLongitude(116.4074);
		// The simulated location is reported to the server, whose reply is stored in
		// Setting.plcaceLocation with a positive primid.
		shadowOf(lm).simulateLocation(fix);
		await(() -> Setting.plcaceLocation.primid > 0);
		assertEquals("附近", Setting.plcaceLocation.name);
		// the 15-second alarm starts the service again, which reports the user online there
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		// Robolectric records started services without running them, so the PING_CLOCK intent is
		// handed back to the controller by hand.
		Intent ping = shadowOf(app).getNextStartedService();
		assertEquals("PING_CLOCK", ping.getAction());
		controller.withIntent(ping).startCommand(0, 2);
		// The ping must leave exactly one UserInfo row marking a online at the place just stored.
		await(() -> ServerDb.rows(server, "SELECT * FROM UserInfo WHERE userprimid = ? AND onlinenums = 1 AND locationid = ?", a, Setting.plcaceLocation.primid).size() == 1);
	}

	/**
	 * Writes a blank 1200 by 900 bitmap in the given format to the cache directory and returns its
	 * path; the gif case holds PNG data under a .gif name.
	 */
	private String image(String name, Bitmap.CompressFormat format) throws Exception {
		File file = new File(app.getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888).compress(format, 90, out);
		}
		return file.getPath();
	}

	private Share newShare(String content, int photos) throws Exception {
		// Creates a share as the signed-in user and blocks until the new-share callback hands back
		// the stored Share.
		return reply(q -> {
			SyncShare s = new SyncShare(Setting.homeURL, Setting.encoding, app);
			s.setOnNewShareCallBack((r, share) -> q.add(share));
			s.newShare(content, 0, photos, 0, "", "", "", -1000, -1000, 0, -1000, -1000, "");
		});
	}

	/** Queues a photo as ShareActivity does after share/new. */
	private void queue(int share, int orderby, String path) {
		SharePhoto p = new SharePhoto();
		p.shareprimid = share;
		// primid stays 0, the queued state the service's upload step picks up.
		p.userprimid = Setting.userAccount.primid;
		p.path = p.encodepath = p.thumbpath = path;
		p.orderby = orderby;
		new DBSharePhoto(Setting.getDB(app)).newSharePhoto(p);
	}

	@Test
	public void queuedSharePhotosAreUploadedAndFailuresRetried() throws Exception {
		signUp("张三", "13800000001");
		int id = newShare("今天天气很好", 2).primid;
		String gif = image("b.gif", Bitmap.CompressFormat.PNG);
		queue(id, 0, image("a.jpg", Bitmap.CompressFormat.JPEG));
		queue(id, 1, gif);
		// This photo points at a share id the server lacks; its upload must end with status -103
		// while the other two succeed.
		queue(id + 100, 2, image("c.jpg", Bitmap.CompressFormat.JPEG));
		start();
		DBSharePhoto photos = new DBSharePhoto(Setting.getDB(app));
		await(() -> photos.getListBySharePrimid(id + 100, 0, 9).get(0).status == -103);
		List<SharePhoto> sent = await(() -> {
			List<SharePhoto> l = photos.getListBySharePrimid(id, 0, 9);
			// Returns the list only once both photos of the real share carry server primids, so
			// await keeps polling until then.
			return l.size() == 2 && l.get(0).primid > 0 && l.get(1).primid > 0 ? l : null;
		});
		// The stored JPEG is 600 pixels wide, down from the 1200 written locally.
		assertEquals(600, direct(() -> BitmapFactory.decodeStream(new URL(sent.get(0).path).openStream())).getWidth());
		JsonArray gifs = ServerDb.rows(server, "SELECT * FROM SharePhoto WHERE shareprimid = ? AND ext = 'gif'", id);
		// The .gif file arrives unchanged: the server's size column equals the local file length.
		assertEquals(new File(gif).length(), gifs.get(0).getAsJsonObject().get("size").getAsLong());
	}

	@Test
	public void newVersionIsCheckedAndDownloadedWithNotification() throws Exception {
		// Saving the running version as installed and publishing version plus 1 gives the
		// service's check exactly one newer version to find.
		Setting.saveInstallVersion(Env.getVersion(app));
		byte[] apk = new byte[200000];
		server.publishVersion(Env.getVersion(app) + 1, "2.0", "新版本", apk, 0);
		ElneLioService service = start();
		DBVersion versions = new DBVersion(Setting.getDB(app));
		await(() -> versions.getLatestInfo().primid > 0);
		String path = reply(q -> {
			// Success yields the file path and any other result a "failed" string, so a failure
			// shows in the length check below.
			service.setOnDownloadNewVersionCallBack((result, message, file) -> q.add(result == 1 ? file : "failed " + result));
			service.downloadNewVersion(false, true);
		});
		assertEquals(apk.length, new File(path).length());
		// Id 2 is the download's notification.
		assertNotNull(notifications().getNotification(2));
	}

	@Test
	public void crashLogsAndServerTimeReachTheServer() throws Exception {
		// a phone, not an emulator: CrashHandler writes each crash to a .bcf file
		shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("866000000000001");
		// Calls the default uncaught handler directly, as a crash would, so the log is written
		// without ending the test thread.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("测试崩溃"));
		File[] logs = new File(Env.getLogDir(app)).listFiles((dir, name) -> name.endsWith(".bcf"));
		// The files are captured now; the service's upload must then remove every one of them.
		assertTrue(logs.length > 0);
		start();
		await(() -> Arrays.stream(logs).noneMatch(File::exists));
		assertTrue(ServerDb.rows(server, "SELECT content FROM Log WHERE kind = 'sys/crashcontent'").toString().contains("测试崩溃"));
		// The server-time step stores a non-empty settingTimeLack value for user 0.
		await(() -> !new DBSysSetting(Setting.getDB(app)).getInfoArrByKey(0, StaticParameters.settingTimeLack).val.isEmpty());
		// the screen coming on opens HideActivity, which restarts the chat service
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		shadowOf(Looper.getMainLooper()).idle();
		// Idling the main looper lets the broadcast be handled before the started activity is
		// read.
		assertEquals(HideActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
