/*
 * Runs against a live local XMPP server: it fails fast when no port answers, creates two accounts
 * with a shell script, logs both in, listens on B's connection, sends one message from A and
 * checks what B receives within 10 s.
 */
package com.elnelio.widget;

import static org.junit.Assert.*;

import com.elnelio.setting.Setting;

import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Two accounts on the local prosody (stubs/xmpp, started by .ci/run) log in through XMPP and chat. */
@RunWith(RobolectricTestRunner.class)
public class XMPPTest {
	static final String DOMAIN = "localhost";

	@Test
	public void messageGoesFromAToB() throws Exception {
		// The empty try only opens and closes a socket, so a missing server gives a clear failure
		// here instead of a login error later.
		try (Socket s = new Socket(Setting.imServer, Setting.imServerPort)) {
		} catch (Exception e) {
			fail("no XMPP server on " + Setting.imServer + ":" + Setting.imServerPort + ": run stubs/xmpp/start.sh first (" + e + ")");
		}
		adduser("1001", "pw1");
		adduser("1002", "pw2");
		// as ElneLioIMService connects: login name userid@servicename
		XMPP a = new XMPP(Setting.imServer, Setting.imServerPort, DOMAIN, "1001@" + DOMAIN, "pw1", "XA_1.0");
		XMPP b = new XMPP(Setting.imServer, Setting.imServerPort, DOMAIN, "1002@" + DOMAIN, "pw2", "XA_1.0");
		assertTrue("A not logged in", a.isConnected());
		assertTrue("B not logged in", b.isConnected());
		assertEquals("1002", b.getIMUserId());
		// Smack may call the listener on another thread; the blocking queue hands the message
		// over, and poll waits at most 10 s for it.
		LinkedBlockingQueue<Message> got = new LinkedBlockingQueue<Message>();
		ChatManager.getInstanceFor(b.xmppTCPConnection).addChatListener((chat, local) -> chat.addMessageListener((c, m) -> got.add(m)));

		assertTrue(a.message("m1", "1002@" + DOMAIN, "{\"content\":\"你好\"}"));
		Message m = got.poll(10, TimeUnit.SECONDS);
		assertNotNull("B got no message", m);
		assertEquals("{\"content\":\"你好\"}", m.getBody());
		assertEquals("m1", m.getStanzaId());
		// The sender is a full address, 1001@localhost plus a slash and a resource, so only its
		// start is compared.
		assertTrue(m.getFrom(), m.getFrom().startsWith("1001@" + DOMAIN + "/"));
		a.disconnect();
		b.disconnect();
	}

	static void adduser(String user, String password) throws Exception {
		Process p = new ProcessBuilder("stubs/xmpp/adduser.sh", user, password).inheritIO().start();
		assertEquals("adduser.sh " + user, 0, p.waitFor());
	}
}
