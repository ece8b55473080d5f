package com.elnelio.widget;

import static org.junit.Assert.*;

import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.receipts.DeliveryReceiptRequest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Two accounts on the local prosody (stubs/xmpp, started by .ci/run) log in as the app does and chat. */
@RunWith(RobolectricTestRunner.class)
public class XMPPTest {
	static final String DOMAIN = "localhost";

	@Test
	public void messageGoesFromAToB() throws Exception {
		try (Socket s = new Socket("127.0.0.1", 5222)) {
		} catch (Exception e) {
			fail("no XMPP server on 127.0.0.1:5222: run stubs/xmpp/start.sh first (" + e + ")");
		}
		adduser("1001", "pw1");
		adduser("1002", "pw2");
		AbstractXMPPConnection a = login("1001", "pw1"), b = login("1002", "pw2");
		LinkedBlockingQueue<Message> got = new LinkedBlockingQueue<Message>();
		ChatManager.getInstanceFor(b).addChatListener((chat, local) -> chat.addMessageListener((c, m) -> got.add(m)));

		Message msg = new Message("1002@" + DOMAIN, Message.Type.chat);
		msg.setBody("{\"content\":\"你好\"}");
		msg.setStanzaId("m1");
		msg.addExtension(new DeliveryReceiptRequest());
		ChatManager.getInstanceFor(a).createChat("1002@" + DOMAIN).sendMessage(msg);

		Message m = got.poll(10, TimeUnit.SECONDS);
		assertNotNull("B got no message", m);
		assertEquals("{\"content\":\"你好\"}", m.getBody());
		assertEquals("m1", m.getStanzaId());
		assertTrue(m.getFrom(), m.getFrom().startsWith("1001@" + DOMAIN + "/"));
		a.disconnect();
		b.disconnect();
	}

	static void adduser(String user, String password) throws Exception {
		Process p = new ProcessBuilder("stubs/xmpp/adduser.sh", user, password).inheritIO().start();
		assertEquals("adduser.sh " + user, 0, p.waitFor());
	}

	// As widget/XMPP's constructor: login name user@domain, TLS required.
	static AbstractXMPPConnection login(String user, String password) throws Exception {
		String name = user + "@" + DOMAIN;
		XMPPTCPConnectionConfiguration conf = XMPPTCPConnectionConfiguration.builder()
				.setUsernameAndPassword(name, password).setServiceName(DOMAIN).setHost("127.0.0.1").setPort(5222)
				.setSendPresence(true).setSecurityMode(ConnectionConfiguration.SecurityMode.required).build();
		AbstractXMPPConnection c = new XMPPTCPConnection(conf);
		c.connect();
		c.login(name, password, "XA_1.0");
		return c;
	}
}
