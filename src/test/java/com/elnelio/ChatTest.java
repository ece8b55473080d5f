package com.elnelio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import com.elnelio.data.BXAudio;
import com.elnelio.data.BXPhoto;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import org.robolectric.shadows.ShadowAudioRecord;
import android.content.ClipboardManager;
import android.widget.ListView;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.TimeUnit;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.widget.EditText;
import android.widget.GridView;

import com.elnelio.base.FansPage;
import com.elnelio.data.BXIMMessage;
import com.elnelio.data.DBFriend;
import com.elnelio.data.DBFriendRequest;
import com.elnelio.data.DBIMDialog;
import com.elnelio.data.IMMessage;
import com.elnelio.data.UserIM;
import com.elnelio.lib.IMFunctions;
import com.elnelio.service.ElneLioIMService;
import com.elnelio.setting.Setting;
import com.elnelio.sync.SyncFans;
import com.elnelio.widget.XMPP;
import com.google.gson.Gson;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.jivesoftware.smack.chat.ChatManager;
import org.json.JSONObject;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

/** Chat jobs: A runs the app's IM service and screens; B is a second account on the same prosody, driven through widget/XMPP. */
public class ChatTest extends AppTest {
	final Gson gson = new Gson();
	int a, b;
	UserIM bIM;
	XMPP bx;
	ServiceController<ElneLioIMService> service;
	IElneLioIMService im;
	final BlockingQueue<Boolean> status = new LinkedBlockingQueue<>();
	final BlockingQueue<BXIMMessage> toB = new LinkedBlockingQueue<>();
	ActivityController<ChatActivity> chat;

	/** A and B sign up (B requests, A approves when friends); A knows B's profile; A's IM service runs and B is online. */
	void start(boolean friends) throws Exception {
		b = signUp("李四", "13900000002");
		bIM = Setting.userIM;
		a = signUp("张三", "13900000001");
		BlockingQueue<Integer> results = new LinkedBlockingQueue<>();
		SyncFans fans = new SyncFans(Setting.homeURL, Setting.encoding, app);
		if (friends) {
			asB(page -> page.request(a, 0, ""));
			fans.setOnApproveCallBack((result, friend, userim) -> results.add(result));
			fans.approve(a, b);
			assertEquals(1, (int) await(results::poll));
		}
		fans.setOnGetUserInfoCallBack((result, account) -> results.add(result));
		fans.getUserInfo(b);
		assertEquals(1, (int) await(results::poll));

		service = Robolectric.buildService(ElneLioIMService.class).create();
		Intent bind = new Intent("com.elnelio.IElneLioIMService").setPackage("com.elnelio");
		IBinder binder = service.get().onBind(bind);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, ElneLioIMService.class), binder);
		im = IElneLioIMService.Stub.asInterface(binder);
		im.registerCallback(new IElneLioIMServiceCallBack.Stub() {
			public void networkStatus(boolean connected) { status.add(connected); }
			public void syncUserInfoByIMUserId() {}
			public void newMessage(IMMessage m) {}
			public void sendAudio(int result, IMMessage m) {}
			public void sendPhoto(int result, IMMessage m) {}
		});
		service.startCommand(0, 1);
		assertTrue("A's IM service connects", await(status::poll));
		bx = new XMPP(Setting.imServer, Setting.imServerPort, bIM.servicename, bIM.userid + "@" + bIM.servicename, bIM.passwd, "XA_1.0");
		assertTrue("B logs in", bx.isConnected());
		DeliveryReceiptManager.getInstanceFor(bx.xmppTCPConnection).setAutoReceiptMode(DeliveryReceiptManager.AutoReceiptMode.always);
		ChatManager.getInstanceFor(bx.xmppTCPConnection).addChatListener((c, local) -> c.addMessageListener((cc, m) -> { if (m.getBody() != null) toB.add(gson.fromJson(m.getBody(), BXIMMessage.class)); }));
	}

	/** B's side of the server (B's own device keeps no store here). */
	String asB(java.util.function.Function<FansPage, String> call) throws Exception {
		use(b);
		String reply = call.apply(new FansPage(Setting.homeURL, Setting.encoding, app));
		use(a);
		return reply;
	}

	/** B sends a message to A as the app would. */
	void fromB(BXIMMessage message) {
		assertTrue(bx.message(IMFunctions.getChatId(bIM.userid), Setting.userIM.userid + "@" + Setting.userIM.servicename, gson.toJson(message)));
	}

	ChatActivity openChat() {
		chat = Robolectric.buildActivity(ChatActivity.class, new Intent(app, ChatActivity.class).putExtra("imuserid", bIM.userid)).setup();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return chat.get();
	}

	@After
	public void stop() {
		if (chat != null) chat.pause().stop().destroy();
		if (bx != null) bx.disconnect();
		if (service != null) service.destroy();
	}

	@Test
	public void textWithEmotionAndTeaseReachB() throws Exception {
		start(true);
		ChatActivity activity = openChat();
		EditText text = (EditText) activity.findViewById(R.id.chat_fragment_message);
		text.setText("你好");
		text.setSelection(2);
		GridView emotions = (GridView) activity.findViewById(R.id.chate_fragment_emotion);
		emotions.getAdapter().getView(0, null, emotions).findViewById(R.id.emotion_layout_photo).performClick();
		assertEquals("你好[微笑]", text.getText().toString());
		activity.findViewById(R.id.chat_fragment_send).performClick();
		BXIMMessage got = await(toB::poll);
		assertEquals("你好[微笑]", got.content);
		assertEquals(1, got.messagetype);
		// B's receipt marks A's message as delivered
		String id = ChatActivity.chatFragment.imMessageList.get(0).id;
		await(() -> ChatActivity.dbIMMessage.getInfoArrById(a, id).receipt == 1);

		GridView teases = (GridView) activity.findViewById(R.id.chatke_fragment_list);
		teases.getAdapter().getView(0, null, teases).findViewById(R.id.chattixoxi_layer_gif).performClick();
		got = await(toB::poll);
		assertEquals(2, got.messagetype);
		assertEquals("1", gson.fromJson(got.content, com.elnelio.data.TiaoXi.class).id);
		assertEquals(2, ChatActivity.chatFragment.imMessageList.size());
	}

	@Test
	public void messageFromBIsNotified() throws Exception {
		start(true);
		fromB(IMFunctions.getMessage("晚上好", 1));
		ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		Notification notification = await(() -> notifications.getNotification(1));
		assertEquals("李四", shadowOf(notification).getContentTitle());
		assertEquals("晚上好", shadowOf(notification).getContentText());
		assertEquals(1, new DBIMDialog(Setting.getDB(app)).getInfoArr(a, 1, b, 1).newnums);
	}

	@Test
	public void relationNoticesUpdateA() throws Exception {
		start(false);
		// a follow notice is silent (invisible 0): only the local relation changes
		fromB(IMFunctions.getFansFollow(new JSONObject(asB(page -> page.follow(a, 0))).getString("data")));
		await(() -> new DBFriend(Setting.getDB(app)).getRelation(a, b) == 1);
		fromB(IMFunctions.getFansRequest(new JSONObject(asB(page -> page.request(a, 0, "我是李四"))).getString("data")));
		ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		assertEquals("请求加你为好友[我是李四]", shadowOf(await(() -> notifications.getNotification(1))).getContentText());
		assertTrue(new DBFriendRequest(Setting.getDB(app)).getInfoArr(b, a).primid > 0);
	}

	@Test
	public void voiceAndPhotoGoThroughTheServer() throws Exception {
		start(true);
		ChatActivity activity = openChat();
		// hold the voice button for two seconds of a microphone that delivers 8000 Hz in real time
		shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				SystemClock.sleep(size * 1000L / 16000);
				return size;
			}
		});
		activity.findViewById(R.id.chat_activity_voice).performClick();
		View button = activity.findViewById(R.id.chat_voice_button);
		button.setPressed(true);
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		TextView seconds = (TextView) activity.findViewById(R.id.chat_voice_second);
		await(() -> seconds.getText().toString().equals("2''"));
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		BXIMMessage voice = await(toB::poll);
		assertEquals(3, voice.messagetype);
		BXAudio audio = gson.fromJson(voice.content, BXAudio.class);
		assertEquals(2, audio.playtime);
		assertTrue("uploaded", audio.primid > 0);

		// a photo put into the grid after editing, then tapped
		activity.findViewById(R.id.chat_activity_photo).performClick();
		File photo = new File(app.getCacheDir(), "b.jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		activity.onActivityResult(300, Activity.RESULT_OK, new Intent().putExtra("path", photo.getPath()));
		GridView grid = (GridView) activity.findViewById(R.id.chatphoto_fragment_lit);
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.chatphoto_layout_photo).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		BXIMMessage got = await(toB::poll);
		assertEquals(4, got.messagetype);
		assertTrue("uploaded", gson.fromJson(got.content, BXPhoto.class).primid > 0);

		// B sends the voice back: A's service downloads it and the chat shows it
		fromB(voice);
		IMMessage back = await(() -> { IMMessage last = ChatActivity.chatFragment.imMessageList.get(ChatActivity.chatFragment.imMessageList.size() - 1); return last.type == 1 ? last : null; });
		assertEquals(3, back.messagetype);
		assertEquals(new File(audio.localpath).length(), new File(gson.fromJson(back.content, BXAudio.class).localpath).length());
	}

	/** Long-presses A's text bubble in that row and picks an option of the dialog it opens. */
	void option(ChatActivity activity, int row, int option) {
		ListView list = (ListView) activity.findViewById(R.id.chat_fragment_list);
		list.getAdapter().getView(row, null, list).findViewById(R.id.chatmetext_layout_text).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(option).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void copyForwardResendAndDeleteAMessage() throws Exception {
		start(true);
		ChatActivity activity = openChat();
		((EditText) activity.findViewById(R.id.chat_fragment_message)).setText("你好");
		activity.findViewById(R.id.chat_fragment_send).performClick();
		assertEquals("你好", await(toB::poll).content);
		option(activity, 0, R.id.chattextoption_layer_copy);
		assertEquals("成功复制内容", ShadowToast.getTextOfLatestToast());
		assertEquals("你好", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());

		option(activity, 0, R.id.chattextoption_layer_forward);
		Intent forward = shadowOf(activity).getNextStartedActivityForResult().intent;
		ForwardActivity picker = Robolectric.buildActivity(ForwardActivity.class, forward).setup().get();
		ListView dialogs = (ListView) picker.findViewById(R.id.forwarddialog_fragment_list);
		dialogs.getAdapter().getView(0, null, dialogs).performClick();
		shadowOf(activity).receiveResult(forward, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		assertEquals("转发成功", ShadowToast.getTextOfLatestToast());
		assertEquals("你好", await(toB::poll).content);

		option(activity, 0, R.id.chattextoption_layer_resend);
		assertEquals("你好", await(toB::poll).content);
		assertEquals(3, ChatActivity.chatFragment.imMessageList.size());
		option(activity, 0, R.id.chattextoption_layer_delete);
		assertEquals(2, ChatActivity.chatFragment.imMessageList.size());
	}

	/** Runs stubs/xmpp/start.sh or stop.sh for the server the app uses. */
	static void xmpp(String script) throws Exception {
		ProcessBuilder pb = new ProcessBuilder("stubs/xmpp/" + script).inheritIO();
		pb.environment().put("XMPP_PORT", String.valueOf(Setting.imServerPort));
		assertEquals(script, 0, pb.start().waitFor());
	}

	/** The ping clock starts the service again until it reports the wanted state. */
	void restartUntil(boolean connected) throws Exception {
		await(() -> {
			service.startCommand(0, 2);
			Boolean got = status.poll(2, TimeUnit.SECONDS);
			return got != null && got == connected;
		});
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void reconnectsAfterTheServerRestarts() throws Exception {
		start(false);
		View error = openChat().findViewById(R.id.chat_activity_connecterror);
		try {
			xmpp("stop.sh");
			await(() -> { try (Socket s = new Socket(Setting.imServer, Setting.imServerPort)) { return false; } catch (IOException e) { return true; } });
			restartUntil(false);
			assertEquals(View.VISIBLE, error.getVisibility());
		} finally {
			xmpp("start.sh");
		}
		restartUntil(true);
		assertEquals(View.GONE, error.getVisibility());
	}
}
