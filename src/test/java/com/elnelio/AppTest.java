package com.elnelio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.elnelio.data.BXIMMessage;
import com.elnelio.data.IMMessage;
import com.elnelio.data.UserIM;
import com.elnelio.setting.Setting;
import com.elnelio.stub.server.StubServer;
import com.elnelio.sync.SyncHome;
import com.elnelio.sync.SyncIndex;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Base of the job tests: the stand-in server on a free loopback port, and accounts made through the app's own sync classes. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected final Application app = RuntimeEnvironment.getApplication();
	protected StubServer server;
	private final String homeURL = Setting.homeURL, indexURL = Setting.indexURL;
	private final Map<Integer, String> cookies = new HashMap<>();

	@Before
	public void startServer() throws Exception {
		server = StubServer.start(0);
		// the app sets its callbacks just after starting a request: answer after the main thread's current task, as over a network
		server.beforeAnswer = () -> {
			if (direct) return;
			CountDownLatch turn = new CountDownLatch(1);
			new Handler(Looper.getMainLooper()).post(turn::countDown);
			try { turn.await(2, TimeUnit.SECONDS); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
		};
		Setting.homeURL = Setting.indexURL = server.url();
	}

	@After
	public void stopServer() {
		server.stop();
		// Screens keep static DB helpers; closing this test's database makes them open the next one's.
		Setting.getDB(app).close();
		Setting.homeURL = homeURL;
		Setting.indexURL = indexURL;
	}

	/** Signs a new user up as the sign-up screen does and makes them the signed-in user; returns the primid. */
	protected int signUp(String name, String mobile) throws Exception {
		BlockingQueue<Integer> results = new LinkedBlockingQueue<>();
		SyncIndex index = new SyncIndex(Setting.indexURL, Setting.encoding, app);
		index.setSendSMSCaptchaCallBack((result, text) -> results.add(result));
		index.setSignupCallBack((result, text) -> results.add(result));
		index.sendHSMSCaptcha(mobile);
		assertEquals(1, (int) await(results::poll));
		index.signup(name, mobile, "", server.captcha(mobile), "abc12345");
		assertEquals(1, (int) await(results::poll));
		SyncHome home = new SyncHome(Setting.homeURL, Setting.encoding, app);
		home.setOnSyncUserCallBack((result, account) -> results.add(result == 1 ? account.primid : result));
		home.syncUser(50);
		int primid = await(results::poll);
		assertTrue("sync user: " + primid, primid > 0);
		cookies.put(primid, Setting.getCookie());
		use(primid);
		return primid;
	}

	/** Makes an account made by signUp the signed-in one on this device, as after its sign-in. */
	protected void use(int primid) throws Exception {
		Setting.saveCookie(cookies.get(primid));
		Setting.saveBid(primid);
		Setting.getLoginData();
		if (Setting.userAccount.primid != primid) {
			BlockingQueue<Integer> results = new LinkedBlockingQueue<>();
			SyncHome home = new SyncHome(Setting.homeURL, Setting.encoding, app);
			home.setOnSyncUserCallBack((result, account) -> results.add(result));
			home.syncUser(50);
			assertEquals(1, (int) await(results::poll));
			Setting.getLoginData();
		}
	}

	private volatile boolean direct;

	/** Runs requests to the stand-in server on this (the main) thread: their answers are not held. */
	protected <T> T direct(Callable<T> requests) throws Exception {
		direct = true;
		try {
			return requests.call();
		} finally {
			direct = false;
		}
	}

	/** Runs requests on this thread as user (nothing is stored on this device), then makes back the signed-in user again. */
	protected <T> T as(int user, int back, Callable<T> requests) throws Exception {
		use(user);
		try {
			return direct(requests);
		} finally {
			use(back);
		}
	}

	/** Waits until a toast has said text, then clears the toasts. */
	protected static void toast(String text) throws Exception {
		await(() -> ShadowToast.showedToast(text));
		ShadowToast.reset();
	}

	/** A stand-in for the bound IM service: it keeps the messages the screens hand it and sends nothing. */
	protected static IElneLioIMService.Stub imService(List<BXIMMessage> sent) {
		return new IElneLioIMService.Stub() {
			public void registerCallback(IElneLioIMServiceCallBack c) {}
			public void unregisterCallback(IElneLioIMServiceCallBack c) {}
			public void setUnNotification(String u, int p) {}
			public void removeUnNotification(String u, int p) {}
			public void removeAllUnNotification() {}
			public IMMessage iNewSendMessage(UserIM u, BXIMMessage m) { sent.add(m); return new IMMessage(); }
			public void iSendMessage(IMMessage m) {}
			public void iSendAudio(UserIM u, BXIMMessage m) {}
			public void iSendPhoto(UserIM u, BXIMMessage m) {}
			public void setNotification(int v) {}
			public void setNotificationTime() {}
		};
	}

	/** Runs the main looper until the call gives a non-null, non-false value (30 s at most). */
	protected static <T> T await(Callable<T> until) throws Exception {
		long deadline = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			T value = until.call();
			if (value != null && !Boolean.FALSE.equals(value)) return value;
			if (System.currentTimeMillis() > deadline) fail("timed out");
			Thread.sleep(10);
		}
	}
}
