/*
 * Wraps one Smack XMPP connection over TCP. The constructor configures it with TLS required,
 * connects and logs in. Failures are printed rather than thrown, so callers must check isConnected
 * afterwards. message sends through Chat objects that getChat creates on demand. getChat and
 * putChat cache these chats per JID, with lookups that ignore case. setPresence maps integer codes
 * to presence stanzas. disconnect sends an unavailable presence and clears the connection, after
 * which isConnected reports false.
 */
package com.elnelio.widget;

import com.elnelio.lib.Functions;
import com.elnelio.lib.IMFunctions;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.receipts.DeliveryReceiptRequest;

public class XMPP {
    /**
     * Stays null if the builder throws before the connection is created, and becomes null after
     * disconnect.
     */
    public AbstractXMPPConnection xmppTCPConnection = null;

    /**
     * Each key keeps the capitalisation of the first JID stored for it; later lookups ignore case.
     */
    private Map<String, Chat> chatManage = new HashMap<String, Chat>();

    public XMPP(String ipAdress, int port, String serviceName,
            String userMail, String password, String resource) {
        try {
            XMPPTCPConnectionConfiguration conf = XMPPTCPConnectionConfiguration
                    .builder().setUsernameAndPassword(userMail, password)
                    .setServiceName(serviceName).setHost(ipAdress).setPort(port)
                    .setSendPresence(true)
                    .setSecurityMode(ConnectionConfiguration.SecurityMode.required).build();
            this.xmppTCPConnection = new XMPPTCPConnection(conf);

            xmppTCPConnection.connect();
            xmppTCPConnection.login(userMail, password, resource);
        } catch (Exception xe) {
            xe.printStackTrace();
            // Only disconnects if connect succeeded before a later step, such as login, threw.
            if (this.xmppTCPConnection != null && this.xmppTCPConnection.isConnected()) {
                this.xmppTCPConnection.disconnect();
            }
        }
    }

    public boolean isConnected() {
        boolean isConnected = false;
        if (this.xmppTCPConnection != null
                && this.xmppTCPConnection.isConnected()
                && !Functions.isStringEmpty(this.xmppTCPConnection.getUser())) {
            isConnected = true;
        }
        return isConnected;
    }

    public void disconnect() {
        try {
            if (isConnected()) {
                this.xmppTCPConnection.disconnect(new Presence(
                        Presence.Type.unavailable));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The reference is cleared even if sending the unavailable presence threw.
        this.xmppTCPConnection = null;
    }

    public boolean setPresence(int nPresence) {
        boolean status = true;
        // Code 0 means available, 1 chat, 2 dnd, 3 away and 5 unavailable. Any other code, such as
        // 4, sends nothing and returns true. Only NotConnectedException turns the result false.
        switch (nPresence) {
        case 0:
            try {
                Presence presence = new Presence(Presence.Type.available);
                xmppTCPConnection.sendStanza(presence);
            } catch (SmackException.NotConnectedException e) {
                status = false;
            }
            break;
        case 5:
            try {
                Presence presence = new Presence(Presence.Type.unavailable);
                xmppTCPConnection.sendStanza(presence);
            } catch (SmackException.NotConnectedException e) {
                status = false;
            }
            break;
        case 1:
            try {
                Presence presence = new Presence(Presence.Type.available);
                presence.setMode(Presence.Mode.chat);
                xmppTCPConnection.sendStanza(presence);
            } catch (SmackException.NotConnectedException e) {
                status = false;
            }
            break;
        case 2:
            try {
                Presence presence = new Presence(Presence.Type.available);
                presence.setMode(Presence.Mode.dnd);
                xmppTCPConnection.sendStanza(presence);
            } catch (SmackException.NotConnectedException e) {
                status = false;
            }
            break;
        case 3:
            try {
                Presence presence = new Presence(Presence.Type.available);
                presence.setMode(Presence.Mode.away);
                xmppTCPConnection.sendStanza(presence);
            } catch (SmackException.NotConnectedException e) {
                status = false;
            }
            break;
        default:

            break;
        }

        return status;
    }

    /**
     * The caller's id becomes the stanza id, and a delivery receipt request is attached. Any
     * exception while building or sending makes the method return false.
     */
    public boolean message(String id, String jId, String messageStr) {
        boolean status = false;
        try {
            Message msg = new Message(jId, Message.Type.chat);

            msg.setBody(messageStr);
            msg.setStanzaId(id);
            DeliveryReceiptRequest d = new DeliveryReceiptRequest();
            msg.addExtension(d);
            getChat(jId).sendMessage(msg);
            status = true;
        } catch (Exception e) {
        }
        return status;
    }

    public synchronized Chat getChat(String jId) {
        for (final String c : chatManage.keySet()) {
            // Comparison lowercases both sides with Locale.CHINA, so "User@Host" finds a chat
            // stored under "user@host".
            if (c.toLowerCase(Locale.CHINA).equals(
                    jId.toLowerCase(Locale.CHINA))) {
                return chatManage.get(c);
            }
        }

        // A new chat is created only when no cached key matches. It is stored under jId exactly as
        // given.
        final Chat chat = ChatManager.getInstanceFor(xmppTCPConnection)
                .createChat(jId);

        chatManage.put(jId, chat);
        return chat;
    }

    /**
     * Registers a chat created elsewhere unless a key already matches regardless of case; in that
     * case the existing entry is kept.
     */
    public synchronized void putChat(String jId, Chat chat) {
        for (final String c : chatManage.keySet()) {
            if (c.toLowerCase(Locale.CHINA).equals(
                    jId.toLowerCase(Locale.CHINA))) {
                return;
            }
        }

        chatManage.put(jId, chat);
    }

    public String getIMUserId() {
        String imUserId = "";
        if (this.isConnected()) {
            imUserId = this.xmppTCPConnection.getUser();
            if (!Functions.isStringEmpty(imUserId)) {
                // The connection's user string is converted by IMFunctions; an empty string is
                // returned when not connected or when the user is empty.
                imUserId = IMFunctions.getIMUserIdFromMessageUserId(imUserId);
            } else {
                imUserId = "";
            }
        }
        return imUserId;
    }
}
