/*
 * Runs chat flows end to end between two accounts. Account A uses the app's own IM service and
 * screens: the service is built through Robolectric, and its binder is registered so screens that
 * bind get it. Account B is a separate XMPP client, and every JSON message body it receives is
 * decoded into toB. start must run first, because it fills a, b, bIM, service and bx. Tests then
 * drive views and wait with await on toB, on status or on the local database tables. stop closes
 * the screens, B's connection and the service, and JUnit runs it before AppTest's own @After
 * method.
 */
package com.elnelio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.Bitmap;
import android.os.*;
import android.view.*;
import android.widget.*;

import com.elnelio.base.FansPage;
import com.elnelio.data.*;
import com.elnelio.lib.Functions;
import com.elnelio.lib.IMFunctions;
import com.elnelio.service.*;
import com.elnelio.setting.Setting;
import com.elnelio.sync.SyncFans;
import com.elnelio.widget.XMPP;
import com.google.gson.Gson;

import java.io.*;
import java.net.Socket;
import java.time.Duration;
import java.util.concurrent.*;
import java.util.function.Function;

import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.json.JSONObject;
import org.junit.*;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.*;
import org.robolectric.shadows.*;

/**
 * Chat jobs.
 * A runs the app's IM service and screens; B, a second account on the same prosody, is driven through widget/XMPP
 * and the server's API.
 */
public class ChatTest extends AppTest {
	final Gson gson = new Gson();
	/**
	 * These hold the primids returned by signUp. A signs up second, so A is the signed-in user on
	 * this device once start returns.
	 */
	int a, b;
	/**
	 * B's IM identity has to be read right after B's sign-up, because Setting.userIM is
	 * overwritten when A signs up.
	 */
	UserIM bIM;
	XMPP bx;
	ServiceController<ElneLioIMService> service;
	/**
	 * Holds each connected or disconnected report from the service's networkStatus callback, in
	 * order. Readers poll it, so each report is consumed at most once.
	 */
	final BlockingQueue<Boolean> status = new LinkedBlockingQueue<>();
	/**
	 * Holds every message B receives, in arrival order. Each test takes exactly what it expects
	 * with await(toB::poll), so a leftover entry would be read by the next wait.
	 */
	final BlockingQueue<BXIMMessage> toB = new LinkedBlockingQueue<>();
	ActivityController<ChatActivity> chat;
	ActivityController<HomeActivity> home;

	/** A and B sign up (B requests, A approves when friends); A has seen B's profile; A's IM service runs and B is online. */
	void start(boolean friends) throws Exception {
		// B must sign up before A so that A is the signed-in user on this device afterwards.
		b = signUp("李四", "13900000002");
		bIM = Setting.userIM;
		a = signUp("张三", "13900000001");
		BlockingQueue<Integer> results = new LinkedBlockingQueue<>();
		SyncFans fans = new SyncFans(Setting.homeURL, Setting.encoding, app);
		if (friends) {
			// B's friend request goes to the server with B's cookie, and A's approve below answers
			// it.
			asB(page -> page.request(a, 0, ""));
			fans.setOnApproveCallBack((result, friend, userim) -> results.add(result));
			fans.approve(a, b);
			assertEquals(1, (int) await(results::poll));
		}
		// getUserInfo reports through the same results queue. Approve's result has already been
		// polled, so this poll reads only the profile fetch.
		fans.setOnGetUserInfoCallBack((result, account) -> results.add(result));
		fans.getUserInfo(b);
		assertEquals(1, (int) await(results::poll));

		service = Robolectric.buildService(ElneLioIMService.class).create();
		Intent bind = new Intent("com.elnelio.IElneLioIMService").setPackage("com.elnelio");
		// onBind is called by hand because no real binding happens under Robolectric. The
		// registration on the next line makes any bindService call with this action and package
		// receive this same binder.
		IBinder binder = service.get().onBind(bind);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, ElneLioIMService.class), binder);
		// The callback is registered before startCommand so that the first network report cannot
		// be missed.
		IElneLioIMService.Stub.asInterface(binder).registerCallback(new IElneLioIMServiceCallBack.Stub() {
			public void networkStatus(boolean connected) { status.add(connected); }
			public void syncUserInfoByIMUserId() {}
			public void newMessage(IMMessage m) {}
			public void sendAudio(int result, IMMessage m) {}
			public void sendPhoto(int result, IMMessage m) {}
		});
		service.startCommand(0, 1);
		// await skips false values: if the service first reports false and then true, the false is
		// polled and dropped, and this waits for the true.
		assertTrue("A's IM service connects", await(status::poll));
		connectB();
	}

	/** B goes online and hands what A sends it to toB. */
	void connectB() throws Exception {
		bx = new XMPP(Setting.imServer, Setting.imServerPort, bIM.servicename, bIM.userid + "@" + bIM.servicename, bIM.passwd, "XA_1.0");
		// With automatic receipts, B acknowledges each message A sends. That lets the receipt
		// column of A's stored message reach 1.
		DeliveryReceiptManager.getInstanceFor(bx.xmppTCPConnection).setAutoReceiptMode(DeliveryReceiptManager.AutoReceiptMode.always);
		ChatManager.getInstanceFor(bx.xmppTCPConnection).addChatListener((c, local) -> c.addMessageListener((cc, m) -> {
			// Stanzas without a body are ignored, so only real message payloads reach toB.
			if (m.getBody() != null) toB.add(gson.fromJson(m.getBody(), BXIMMessage.class));
		}));
	}

	/** B's calls to the server (B's own device store is not this one). */
	String asB(Function<FansPage, String> call) throws Exception {
		// as switches to B's cookie, runs on the main thread with answers not held back, and then
		// restores A. The FansPage is built inside the call so it reads B's session.
		return as(b, a, () -> call.apply(new FansPage(Setting.homeURL, Setting.encoding, app)));
	}

	/** B sends to A as the app does. */
	void fromB(BXIMMessage message) {
		// The recipient is A's full JID, read from Setting.userIM, which holds A's identity after
		// start. The assertion checks that the send call reported success.
		assertTrue(bx.message(IMFunctions.getChatId(bIM.userid), Setting.userIM.userid + "@" + Setting.userIM.servicename, gson.toJson(message)));
	}

	ChatActivity openChat(Intent intent) {
		// The controller is kept in chat so that stop, or a test itself, can pause and destroy the
		// activity.
		chat = Robolectric.buildActivity(ChatActivity.class, intent).setup();
		idle();
		return chat.get();
	}

	ChatActivity openChat() {
		return openChat(new Intent(app, ChatActivity.class).putExtra("imuserid", bIM.userid));
	}

	static void idle() {
		// Unlike the idle inside await, this advances the main looper's clock by 300 ms, so tasks
		// posted with short delays also run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	String notified() throws Exception {
		ShadowNotificationManager manager = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		// The wait is for the notification with id 1. The result is formatted as its title, a
		// colon and a space, then its text.
		Notification notification = await(() -> manager.getNotification(1));
		return shadowOf(notification).getContentTitle() + ": " + shadowOf(notification).getContentText();
	}

	@After
	public void stop() {
		// Each controller is null when the test never opened that screen, so only screens that
		// were built get destroyed.
		if (chat != null) chat.pause().stop().destroy();
		if (home != null) home.pause().stop().destroy();
		if (bx != null) bx.disconnect();
		if (service != null) service.destroy();
	}

	@Test
	public void textWithEmotionAndTease() throws Exception {
		start(true);
		ChatActivity activity = openChat();
		EditText text = (EditText) activity.findViewById(R.id.chat_fragment_message);
		text.setText("你好");
		// The cursor sits after the two typed characters, so the emotion's text is inserted at the
		// end and the sent content is the greeting followed by the emotion's bracketed name.
		text.setSelection(2);
		GridView emotions = (GridView) activity.findViewById(R.id.chate_fragment_emotion);
		// The cell is built from the adapter directly rather than from laid-out children. Its
		// listeners are attached either way.
		View emotion = emotions.getAdapter().getView(0, null, emotions).findViewById(R.id.emotion_layout_photo);
		emotion.performLongClick();
		assertEquals("微笑", ShadowToast.getTextOfLatestToast());
		emotion.performClick();
		activity.findViewById(R.id.chat_fragment_send).performClick();
		assertEquals("你好[微笑]", await(toB::poll).content);
		// This is the id of the single row sent so far. The wait then lasts until B's automatic
		// receipt has marked the stored message.
		String id = ChatActivity.chatFragment.imMessageList.get(0).id;
		await(() -> ChatActivity.dbIMMessage.getInfoArrById(a, id).receipt == 1);

		GridView teases = (GridView) activity.findViewById(R.id.chatke_fragment_list);
		// The first cell in the tease grid sends at once. Its payload is JSON whose id is "1" and
		// whose messagetype is 2.
		teases.getAdapter().getView(0, null, teases).findViewById(R.id.chattixoxi_layer_gif).performClick();
		BXIMMessage tease = await(toB::poll);
		assertEquals(2, tease.messagetype);
		assertEquals("1", gson.fromJson(tease.content, TiaoXi.class).id);
	}

	@Test
	public void voiceAndPhoto() throws Exception {
		start(true);
		ChatActivity activity = openChat();
		shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				// Each read sleeps for the time that size bytes take at 16000 bytes per second.
				// For example, a 3200-byte read sleeps 200 ms, so recording time follows the
				// clock.
				SystemClock.sleep(size * 1000L / 16000);
				return size;
			}
		});
		activity.findViewById(R.id.chat_activity_voice).performClick();
		View button = activity.findViewById(R.id.chat_voice_button);
		// The button is marked pressed before the down event is dispatched. The release comes only
		// once the seconds label reads two, so the recording lasts about two seconds.
		button.setPressed(true);
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		await(() -> text(button.getRootView(), R.id.chat_voice_second).equals("2''"));
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		idle();
		BXIMMessage voice = await(toB::poll);
		BXAudio audio = gson.fromJson(voice.content, BXAudio.class);
		assertEquals(2, audio.playtime);
		// A positive primid in the message body shows the server stored the upload.
		assertTrue("uploaded", audio.primid > 0);

		activity.findViewById(R.id.chat_activity_photo).performClick();
		File photo = new File(app.getCacheDir(), "b.jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// Request code 300 is the one the photo viewer's result uses. The cached JPEG's path is
		// handed in as if it had come back from that screen.
		activity.onActivityResult(300, Activity.RESULT_OK, new Intent().putExtra("path", photo.getPath()));
		GridView grid = (GridView) activity.findViewById(R.id.chatphoto_fragment_lit);
		// a long press opens the photo in the viewer, to crop it (its result is the 300 above)
		assertTrue("the long press is consumed: lifting the finger sends nothing",
				grid.getAdapter().getView(1, null, grid).findViewById(R.id.chatphoto_layout_photo).performLongClick());
		Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(ViewPhotoActivity.class.getName(), crop.getComponent().getClassName());
		assertEquals(1, crop.getIntExtra("iscut", 0));
		// After the long press, a plain click on the same cell sends the photo.
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.chatphoto_layout_photo).performClick();
		idle();
		assertTrue("uploaded", gson.fromJson(await(toB::poll).content, BXPhoto.class).primid > 0);

		// B sends the voice back: A's service downloads it into the open chat
		fromB(voice);
		java.util.List<IMMessage> rows = ChatActivity.chatFragment.imMessageList;
		IMMessage back = await(() -> rows.get(rows.size() - 1).type == 1 ? rows.get(rows.size() - 1) : null);
		// The sizes of the two local files are compared, so the downloaded copy must have the same
		// length as the recorded one.
		assertEquals(new File(audio.localpath).length(), new File(gson.fromJson(back.content, BXAudio.class).localpath).length());
	}

	@Test
	public void receivedMessageIsNotified() throws Exception {
		start(true);
		fromB(IMFunctions.getMessage("晚上好", 1));
		assertEquals("李四: 晚上好", notified());
		// Exactly one unread message is counted on A's dialog row with B.
		assertEquals(1, new DBIMDialog(Setting.getDB(app)).getInfoArr(a, 1, b, 1).newnums);
	}

	@Test
	public void relationNotices() throws Exception {
		start(false);
		// a follow notice is silent (invisible 0): only the local relation changes
		fromB(IMFunctions.getFansFollow(new JSONObject(asB(page -> page.follow(a, 0))).getString("data")));
		await(() -> new DBFriend(Setting.getDB(app)).getRelation(a, b) == 1);
		// A request notice, unlike a follow notice, raises a notification and stores the request
		// on A's device.
		fromB(IMFunctions.getFansRequest(new JSONObject(asB(page -> page.request(a, 0, "我是李四"))).getString("data")));
		assertEquals("李四: 请求加你为好友[我是李四]", notified());
		assertTrue(new DBFriendRequest(Setting.getDB(app)).getInfoArr(b, a).primid > 0);
		View approve = openChat().findViewById(R.id.chat_activity_approve);
		// The approve button becomes visible only after the chat has loaded B's pending request,
		// so the test waits for it.
		await(() -> approve.getVisibility() == View.VISIBLE);
		approve.performClick();
		toast("成功通过好友请求");
	}

	@Test
	public void approvalReachesTheOpenChat() throws Exception {
		start(false);
		// A's request runs on the main thread with A's own cookie. The pair is still not friends,
		// so the send below is refused with a toast.
		direct(() -> new FansPage(Setting.homeURL, Setting.encoding, app).request(b, 0, "我是张三"));
		ChatActivity activity = openChat();
		EditText text = (EditText) activity.findViewById(R.id.chat_fragment_message);
		text.setText("你好");
		activity.findViewById(R.id.chat_fragment_send).performClick();
		toast("发送失败，该用户只接收好友信息");
		// B approves while A's chat is open: the notice alone makes them friends there
		JSONObject approved = new JSONObject(asB(page -> page.approve(a)));
		// The approve notice is a JSON array made of the server's "data" and "friend" values,
		// joined in that order.
		fromB(IMFunctions.getFansApprove("[" + approved.getString("data") + "," + approved.getString("friend") + "]"));
		java.util.List<IMMessage> rows = ChatActivity.chatFragment.imMessageList;
		// The chat shows a row with messagetype 5 once the notice has been handled. Only after
		// that does the second send go through.
		await(() -> !rows.isEmpty() && rows.get(rows.size() - 1).messagetype == 5);
		text.setText("你好");
		activity.findViewById(R.id.chat_fragment_send).performClick();
		assertEquals("你好", await(toB::poll).content);
	}

	/** Long-presses A's text bubble in that row and picks an option. */
	void option(int row, int option) {
		ListView list = (ListView) chat.get().findViewById(R.id.chat_fragment_list);
		// Row views come from the adapter, so long-pressing the bubble opens the option dialog
		// without any layout. The click on the next line then acts on that dialog.
		list.getAdapter().getView(row, null, list).findViewById(R.id.chatmetext_layout_text).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(option).performClick();
		idle();
	}

	@Test
	public void copyForwardResendDelete() throws Exception {
		start(true);
		ChatActivity activity = openChat();
		((EditText) activity.findViewById(R.id.chat_fragment_message)).setText("你好");
		activity.findViewById(R.id.chat_fragment_send).performClick();
		assertEquals("你好", await(toB::poll).content);
		// the sent message keeps when it went in milliseconds, as the resend rule reads it
		DBIMMessage messages = new DBIMMessage(Setting.getDB(app));
		String id = ChatActivity.chatFragment.imMessageList.get(0).id;
		// lastsendtime is compared in milliseconds against the clock. A value stored in seconds
		// would fail this within-60000 check.
		await(() -> System.currentTimeMillis() - messages.getInfoArrById(Setting.userAccount.primid, id).lastsendtime < 60000);
		option(0, R.id.chattextoption_layer_copy);
		assertEquals("成功复制内容", ShadowToast.getTextOfLatestToast());
		assertEquals("你好", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());

		option(0, R.id.chattextoption_layer_forward);
		Intent forward = shadowOf(activity).getNextStartedActivityForResult().intent;
		// The picker is built from the very intent the chat started for its result. Clicking its
		// first dialog row sets the result that receiveResult hands back.
		ForwardActivity picker = Robolectric.buildActivity(ForwardActivity.class, forward).setup().get();
		ListView dialogs = (ListView) picker.findViewById(R.id.forwarddialog_fragment_list);
		dialogs.getAdapter().getView(0, null, dialogs).performClick();
		shadowOf(activity).receiveResult(forward, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		assertEquals("转发成功", ShadowToast.getTextOfLatestToast());
		assertEquals("你好", await(toB::poll).content);

		option(0, R.id.chattextoption_layer_resend);
		assertEquals("你好", await(toB::poll).content);
		// By now the list holds three rows: the original, the forwarded copy and the resent one.
		// Deleting row 0 leaves two.
		assertEquals(3, ChatActivity.chatFragment.imMessageList.size());
		option(0, R.id.chattextoption_layer_delete);
		assertEquals(2, ChatActivity.chatFragment.imMessageList.size());
	}

	static void xmpp(String script) throws Exception {
		// The script's output shares this process's console. The port comes from Setting, and the
		// script name is the message if the exit code is not 0.
		ProcessBuilder pb = new ProcessBuilder("stubs/xmpp/" + script).inheritIO();
		pb.environment().put("XMPP_PORT", String.valueOf(Setting.imServerPort));
		assertEquals(script, 0, pb.start().waitFor());
	}

	/** The ping clock starts the service again until it reports that state. */
	void restartUntil(boolean connected) throws Exception {
		await(() -> {
			// Each round of await issues a new start command and waits up to 2 s for a report.
			// Reports of the other state are polled and dropped, and the whole wait is bounded by
			// await's 30 s.
			service.startCommand(0, 2);
			return Boolean.valueOf(connected).equals(status.poll(2, TimeUnit.SECONDS));
		});
		idle();
	}

	@Test
	public void reconnectsAfterTheServerRestarts() throws Exception {
		start(true);
		ChatActivity activity = openChat();
		View error = activity.findViewById(R.id.chat_activity_connecterror);
		try {
			xmpp("stop.sh");
			// The wait lasts until a TCP connect to the IM port fails, so the server is really
			// down before the service is restarted.
			await(() -> { try (Socket s = new Socket(Setting.imServer, Setting.imServerPort)) { return false; } catch (IOException e) { return true; } });
			restartUntil(false);
			await(() -> error.getVisibility() == View.VISIBLE);
			// typed while offline: the service keeps it to resend
			((EditText) activity.findViewById(R.id.chat_fragment_message)).setText("还在吗");
			activity.findViewById(R.id.chat_fragment_send).performClick();
			// The start command is issued while the server is still down.
			service.startCommand(0, 3); // a start while still offline tries it again
		} finally {
			// The server is started again in finally, so later tests get it back even if an
			// assertion failed.
			xmpp("start.sh");
		}
		// B's old connection ended with the server, so B must reconnect before A's kept message is
		// resent to it.
		connectB();
		restartUntil(true);
		await(() -> error.getVisibility() == View.GONE);
		service.startCommand(0, 3);
		assertEquals("还在吗", await(toB::poll).content);
	}

	View imRow() {
		idle();
		// This is the first visible row, or null when the list is empty. The delete check at the
		// end of the last test relies on that null.
		return ((ListView) home.get().findViewById(R.id.homeim_fragment_list)).getChildAt(0);
	}

	void imMenu(int option) {
		imRow().performLongClick();
		ShadowDialog.getLatestDialog().findViewById(option).performClick();
	}

	@Test
	public void conversationListAndItsMenu() throws Exception {
		start(true);
		fromB(IMFunctions.getMessage("晚上好", 1));
		DBIMDialog dialogs = new DBIMDialog(Setting.getDB(app));
		// The wait lasts until the service has stored the message and counted one unread.
		await(() -> dialogs.getInfoArr(a, 1, b, 1).newnums == 1);
		long received = System.currentTimeMillis() / 1000;
		await(() -> System.currentTimeMillis() / 1000 > received); // the draft below is then the latest by its time (seconds)
		Setting.userAccount.status = 1;
		// ElneLioService is only bound, never started. Home's bind gets the binder of a service
		// that was built but not created.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ElneLioService.class), Robolectric.buildService(ElneLioService.class).get().onBind(null));
		home = Robolectric.buildActivity(HomeActivity.class).setup();
		// The name, the last message and the unread count are joined with spaces into a single
		// string for one comparison.
		assertEquals("李四 晚上好 1", text(imRow(), R.id.homeim_layout_name) + " " + text(imRow(), R.id.homeim_layout_description) + " " + text(imRow(), R.id.homeim_layout_newnums));
		imMenu(R.id.homeim_layer_read);
		assertEquals(View.GONE, imRow().findViewById(R.id.homeim_layout_newnums).getVisibility());

		// message times are kept to the second: the draft must come in a later one to be the row's latest
		String second = Functions.getDateTimeString(System.currentTimeMillis());
		// Times are stored as date-time strings to the second. Waiting for that string to change
		// makes the draft's time later than the received message's.
		await(() -> !Functions.getDateTimeString(System.currentTimeMillis()).equals(second));
		imRow().performClick();
		((EditText) openChat(shadowOf(home.get()).getNextStartedActivity()).findViewById(R.id.chat_fragment_message)).setText("明天见");
		// The back key comes before the activity is destroyed. chat is then set to null so that
		// stop does not destroy it again.
		chat.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		chat.pause().stop().destroy();
		chat = null;
		// Pausing and resuming Home reloads the conversation list, which now shows the draft as
		// the row's description.
		home.pause().resume();
		assertEquals("[草稿]明天见", text(imRow(), R.id.homeim_layout_description));

		// The dialog's primid is read before the menu actions, because deleting the row removes it
		// from lookup.
		int dialog = dialogs.getInfoArr(a, 1, b, 1).primid;
		imMenu(R.id.homeim_layer_empty);
		assertTrue(new DBIMMessage(Setting.getDB(app)).getListByDialog(dialog, 0, 10, 1).isEmpty());
		imMenu(R.id.homeim_layer_delete);
		assertNull(imRow());
		// Once the dialog is deleted, the lookup by its primid returns a row whose primid is 0.
		assertEquals(0, dialogs.getInfoArrByPrimid(dialog).primid);
	}
}
