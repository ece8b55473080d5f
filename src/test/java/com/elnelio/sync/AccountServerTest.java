/*
 * Exercises the sign-up, sign-in, friend-request and chat-photo requests against a StubServer
 * started for each test on a free port. Setting.homeURL and indexURL point at it during the test
 * and are restored afterwards. Identity between requests is carried only by the cookie Setting
 * stores, so tests switch users by saving one user's cookie back. Sync classes post their results
 * to the replies queue, which next drains with a 30-second limit, while page classes are called
 * directly and their JSON replies parsed.
 */
package com.elnelio.sync;

import static org.junit.Assert.*;

import android.content.Context;

import com.elnelio.base.ChatPage;
import com.elnelio.base.FansPage;
import com.elnelio.base.HomePage;
import com.elnelio.base.IndexPage;
import com.elnelio.data.DBUserIM;
import com.elnelio.data.DBUserInfo;
import com.elnelio.data.UserAccount;
import com.elnelio.data.UserIM;
import com.elnelio.setting.Setting;
import com.elnelio.stub.server.StubServer;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountServerTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private final BlockingQueue<Object> replies = new LinkedBlockingQueue<>();
	/**
	 * The real URLs are copied at construction so stopServer can put them back for other tests
	 * that read these static fields.
	 */
	private final String homeURL = Setting.homeURL, indexURL = Setting.indexURL;
	private StubServer server;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the server pick a free port; its url replaces both base URLs.
		server = StubServer.start(0);
		Setting.homeURL = Setting.indexURL = server.url();
	}

	@After
	public void stopServer() {
		server.stop();
		Setting.homeURL = homeURL;
		Setting.indexURL = indexURL;
	}

	private Object next() throws InterruptedException {
		Object reply = replies.poll(30, TimeUnit.SECONDS);
		// A callback that never comes fails the test with "no reply" after 30 seconds instead of
		// hanging it.
		assertNotNull("no reply", reply);
		return reply;
	}

	@Test
	public void signUpSignInAndLoadTheSignedInUser() throws Exception {
		SyncIndex index = new SyncIndex(Setting.indexURL, Setting.encoding, app);
		index.setSendSMSCaptchaCallBack((result, text) -> replies.add(result));
		index.setSignupCallBack((result, text) -> replies.add(result));
		index.setSigninCallBack((result, text) -> replies.add(result));
		SyncHome home = new SyncHome(Setting.homeURL, Setting.encoding, app);
		// On success the account goes into the queue, otherwise the bare result code, so next
		// yields either type.
		home.setOnSyncUserCallBack((result, account) -> replies.add(result == 1 ? account : result));

		index.sendHSMSCaptcha("13800000001");
		assertEquals(1, next());
		// The captcha is read back from the server for that number, so no message has to reach a
		// phone.
		index.signup("张三", "13800000001", "", server.captcha("13800000001"), "secret1");
		assertEquals(1, next());
		// Loads the signed-in user and stores the account, user info and chat login locally, which
		// the lines below check.
		home.syncUser(50);
		UserAccount account = (UserAccount) next();
		assertEquals("13800000001", account.mobile);
		assertEquals("张三", new DBUserInfo(Setting.getDB(app)).getInfoByUserPrimid(account.primid).username);
		UserIM im = new DBUserIM(Setting.getDB(app)).getInfoArr(account.type, account.primid);
		// The chat user id starts with a fixed prefix built from the account primid and 1.
		assertTrue(im.userid.startsWith("elnelio_im_" + account.primid + "_1_"));
		assertFalse(im.passwd.isEmpty());

		index.signin("13800000001", "wrong11");
		// A wrong password gives -3; clearing the cookie next makes syncUser fail with -1000.
		assertEquals(-3, next());
		Setting.saveCookie("");
		home.syncUser(50);
		assertEquals(-1000, next());
		// Signing in again gives a session for the same account.
		index.signin("13800000001", "secret1");
		assertEquals(1, next());
		home.syncUser(50);
		assertEquals(account.primid, ((UserAccount) next()).primid);
	}

	@Test
	public void requestsBothWaysMakeFriends() throws Exception {
		int a = signUp("13800000002");
		String cookieA = Setting.getCookie();
		int b = signUp("13800000003");
		String cookieB = Setting.getCookie();
		// Each user's cookie is captured right after its sign-up, since the later sign-up replaces
		// the saved one.
		Setting.saveCookie(cookieA);
		assertEquals(1, new JSONObject(new FansPage(Setting.homeURL, Setting.encoding, app).request(b, 1, "hi")).getInt("result"));
		Setting.saveCookie(cookieB);
		JSONObject reply = new JSONObject(new FansPage(Setting.homeURL, Setting.encoding, app).request(a, 1, "hi"));
		// The reverse request returns 2 and marks them friends, so b's friend count is then 1.
		assertEquals(2, reply.getInt("result"));
		assertEquals(1, reply.getJSONObject("friend").getInt("isfriend"));
		JSONObject me = new JSONObject(new HomePage(Setting.homeURL, Setting.encoding, app).getUser(1));
		assertEquals(1, me.getJSONObject("account").getInt("friendnums"));
	}

	@Test
	public void chatPhotoGoesUpAndTheRecipientDownloadsIt() throws Exception {
		int a = signUp("13800000004");
		String cookieA = Setting.getCookie();
		int b = signUp("13800000005");
		String cookieB = Setting.getCookie();
		File photo = new File(app.getCacheDir(), "up.jpg");
		// Four known bytes, so the download can be compared byte for byte.
		Files.write(photo.toPath(), new byte[] {1, 2, 3, 4});
		Setting.saveCookie(cookieA);
		ChatPage chat = new ChatPage(Setting.homeURL, Setting.encoding, app);
		chat.SetOnPhotoUploadSuccessCallBack((state, result) -> replies.add(result));
		chat.photoUpload(photo, b, "");
		// The upload callback hands over the raw JSON string; its data object carries the stored
		// photo's primid and owner.
		JSONObject sent = new JSONObject((String) next()).getJSONObject("data");
		assertEquals(a, sent.getInt("userprimid"));
		String dir = app.getCacheDir() + "/";
		// refused while signed out: no empty file is left to stop the next try
		Setting.saveCookie("");
		chat.downPhoto(sent.getInt("primid"), dir, "down.jpg");
		assertFalse(new File(dir, "down.jpg").exists());
		Setting.saveCookie(cookieB);
		// b's download of the same name must then write exactly the four uploaded bytes.
		chat.downPhoto(sent.getInt("primid"), dir, "down.jpg");
		assertArrayEquals(new byte[] {1, 2, 3, 4}, Files.readAllBytes(new File(dir, "down.jpg").toPath()));
	}

	private int signUp(String mobile) throws Exception {
		IndexPage index = new IndexPage(Setting.indexURL, Setting.encoding, app);
		// The captcha must be requested before signup can use it; the mobile number also serves as
		// the user name.
		index.sendHSMSCaptcha(mobile);
		assertEquals(1, new JSONObject(index.signup(mobile, mobile, "", server.captcha(mobile), "secret1")).getInt("result"));
		// Reads the new session's account to return its primid.
		return new JSONObject(new HomePage(Setting.homeURL, Setting.encoding, app).getUser(1)).getJSONObject("account").getInt("primid");
	}
}
