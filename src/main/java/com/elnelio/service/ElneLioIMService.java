/*
 * Runs a sticky Android background service that holds one XMPP login open through Smack, turns
 * incoming chat stanzas into stored IMMessage rows and dialog counters, and sends outgoing text,
 * audio and photo messages for bound clients. onStartCommand reloads the login, opens the
 * connection on a worker thread, and attaches listeners for connection state, pings, incoming
 * chats, outgoing packets and delivery receipts. Incoming messages pass through processMessage,
 * parseIMMessage and handleIMMessage. These update the database helpers, the account counters held
 * in Setting and the launcher badge, then broadcast to registered AIDL callbacks. Outgoing
 * messages are built by newSendMessage and sent by sendMessage, then wait in unReceipts until a
 * receipt arrives or retries run out; the receipt listener and each start command resend overdue
 * ones.
 */
package com.elnelio.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.elnelio.IElneLioIMService;
import com.elnelio.IElneLioIMServiceCallBack;
import com.elnelio.base.ChatPage;
import com.elnelio.data.BXAudio;
import com.elnelio.data.BXIMMessage;
import com.elnelio.data.BXPhoto;
import com.elnelio.data.DBBlockList;
import com.elnelio.data.DBFriend;
import com.elnelio.data.DBFriendLost;
import com.elnelio.data.DBFriendRequest;
import com.elnelio.data.DBIMDialog;
import com.elnelio.data.DBIMMessage;
import com.elnelio.data.DBSysNofitication;
import com.elnelio.data.DBUserAccount;
import com.elnelio.data.DBUserIM;
import com.elnelio.data.DBUserInfo;
import com.elnelio.data.DBVerifyView;
import com.elnelio.data.Friend;
import com.elnelio.data.FriendLost;
import com.elnelio.data.FriendRequest;
import com.elnelio.data.IMDialog;
import com.elnelio.data.IMMessage;
import com.elnelio.data.StaticParameters;
import com.elnelio.data.TiaoXi;
import com.elnelio.data.UserAccount;
import com.elnelio.data.UserIM;
import com.elnelio.data.VerifyView;
import com.elnelio.lib.ChatTiaoXi;
import com.elnelio.lib.Env;
import com.elnelio.lib.FileUtils;
import com.elnelio.lib.Functions;
import com.elnelio.lib.IMFunctions;
import com.elnelio.setting.Setting;
import com.elnelio.sync.SyncChat;
import com.elnelio.sync.SyncFans;
import com.elnelio.widget.ImageMagickFunction;
import com.elnelio.widget.LauncherBadge;
import com.elnelio.widget.XMPP;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.chat.ChatManagerListener;
import org.jivesoftware.smack.chat.ChatMessageListener;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smackx.delay.packet.DelayInformation;
import org.jivesoftware.smackx.ping.PingFailedListener;
import org.jivesoftware.smackx.ping.PingManager;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.jivesoftware.smackx.receipts.ReceiptReceivedListener;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ElneLioIMService extends Service {

	/**
	 * Worker thread that builds the connection; imClose interrupts it and drops the reference.
	 */
	private Thread thread = null;
	/**
	 * Current connection, or null after imClose. sendMessage copies it to a local first, so a
	 * concurrent close cannot null it between the checks and the send.
	 */
	private XMPP xmpp = null;
	private Gson gson = new Gson();
	/**
	 * Clients registered through the binder. Every broadcast synchronizes on this list, because
	 * RemoteCallbackList allows only one beginBroadcast/finishBroadcast cycle at a time.
	 */
	private RemoteCallbackList<IElneLioIMServiceCallBack> iElneLioIMServiceCallBacks = new RemoteCallbackList<IElneLioIMServiceCallBack>();

	/**
	 * Muted chats, each a map with keys imuserid and app; a matching entry makes isNotification
	 * return false.
	 */
	private List<Map<String, Object>> unNotifications = new CopyOnWriteArrayList<Map<String, Object>>();
	/**
	 * Outgoing messages still waiting for a delivery receipt. It is reloaded from the database
	 * when the login is restored, appended to by sendMessage and pruned by the receipt listener;
	 * those paths lock on the service instance.
	 */
	private List<IMMessage> unReceipts = new ArrayList<IMMessage>();

	/**
	 * Database helpers, created or rebuilt by initDB.
	 */
	private DBIMMessage dbIMMessage = null;
	private DBUserIM dbUserIM = null;
	private DBIMDialog dbIMDialog = null;
	private DBUserAccount dbUserAccount = null;
	private DBUserInfo dbUserInfo = null;
	private DBFriend dbFriend = null;
	private DBFriendRequest dbFriendRequest = null;
	private DBSysNofitication dbSysNofitication = null;
	private DBFriendLost dbFriendLost = null;
	private DBBlockList dbBlockList = null;
	private DBVerifyView dbVerifyView = null;
	
	/**
	 * True while a worker thread is connecting, so repeated start commands do not spawn a second
	 * attempt; only that thread clears it, when it finishes.
	 */
	private boolean isConnecting = false;
	

	/**
	 * Creates each helper that is missing or whose isDBOK check fails, using the handle from
	 * Setting.getDB, and keeps helpers that are still valid. Many paths that touch the database
	 * call this first, so a helper that went bad is rebuilt on its next use.
	 */
	private void initDB(){
		if (dbIMMessage == null || !dbIMMessage.isDBOK()) {
			dbIMMessage = new DBIMMessage(Setting.getDB(this));
		}
		if (dbUserIM == null || !dbUserIM.isDBOK()) {
			dbUserIM = new DBUserIM(Setting.getDB(this));
		}
		if (dbIMDialog == null || !dbIMDialog.isDBOK()) {
			dbIMDialog = new DBIMDialog(Setting.getDB(this));
		}
		if (dbUserInfo == null || !dbUserInfo.isDBOK()) {
			dbUserInfo = new DBUserInfo(Setting.getDB(this));
		}
		if (dbFriend == null || !dbFriend.isDBOK()) {
			dbFriend = new DBFriend(Setting.getDB(this));
		}
		if (dbFriendRequest == null || !dbFriendRequest.isDBOK()) {
			dbFriendRequest = new DBFriendRequest(Setting.getDB(this));
		}
		if (dbSysNofitication == null || !dbSysNofitication.isDBOK()) {
			dbSysNofitication = new DBSysNofitication(Setting.getDB(this));
		}
		if (dbFriendLost == null || !dbFriendLost.isDBOK()) {
			dbFriendLost = new DBFriendLost(Setting.getDB(this));
		}
		if (dbBlockList == null || !dbBlockList.isDBOK()) {
			dbBlockList = new DBBlockList(Setting.getDB(this));
		}
		if (dbUserAccount == null || !dbUserAccount.isDBOK()) {
			dbUserAccount = new DBUserAccount(Setting.getDB(this));
		}
		if (dbVerifyView == null || !dbVerifyView.isDBOK()) {
			dbVerifyView = new DBVerifyView(Setting.getDB(this));
		}
	}

	@Override
	public void onCreate(){
		
	}

	@Override
	public void onDestroy(){
		imClose();
		Setting.clearLoginData();
	}

	/**
	 * Can be called repeatedly, because each reference is checked before use and nulled
	 * afterwards. Connection listeners call it on close, error or ping failure. It does not touch
	 * isConnecting, so a connect still in progress keeps blocking new attempts until its thread
	 * ends.
	 */
	public void imClose(){
		if (xmpp != null){
			xmpp.disconnect();
		}
		xmpp = null;
		if (thread != null){
			thread.interrupt();
		}
		thread = null;
	}

	/**
	 * Pushes the current connection state to every registered client. The begin/finish pair always
	 * matches. A RemoteException from a dead client is only logged, so the remaining clients are
	 * still reached. The other broadcast methods below follow the same pattern.
	 */
	private void imStatusCallBack(){
		synchronized (iElneLioIMServiceCallBacks) {
			int nums = iElneLioIMServiceCallBacks.beginBroadcast();
			for (int i = 0; i < nums;i++){
				try {
					iElneLioIMServiceCallBacks.getBroadcastItem(i).networkStatus(isConnected());
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			iElneLioIMServiceCallBacks.finishBroadcast();
		}
	}

	/**
	 * Tells clients that the profile lookup for a sender who was unknown locally has finished.
	 */
	private void syncUserInfoByIMUserIdCallBack(){
		synchronized (iElneLioIMServiceCallBacks) {
			int nums = iElneLioIMServiceCallBacks.beginBroadcast();
			for (int i = 0; i < nums;i++){
				try {
					iElneLioIMServiceCallBacks.getBroadcastItem(i).syncUserInfoByIMUserId();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			iElneLioIMServiceCallBacks.finishBroadcast();
		}
	}

	/**
	 * Delivers each stored incoming message to clients. handleIMMessage calls it for every
	 * message, visible or not.
	 */
	private void newMessageCallBack(IMMessage imMessage){
		synchronized (iElneLioIMServiceCallBacks) {
			int nums = iElneLioIMServiceCallBacks.beginBroadcast();
			for (int i = 0; i < nums;i++){
				try {
					iElneLioIMServiceCallBacks.getBroadcastItem(i).newMessage(imMessage);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			iElneLioIMServiceCallBacks.finishBroadcast();
		}
	}

	/**
	 * Reports an audio upload outcome together with the placeholder message: 1 on success,
	 * otherwise a code set in sendAudio's callback, such as -100.
	 */
	private void sendAudioCallBack(int result, IMMessage imMessage){
		synchronized (iElneLioIMServiceCallBacks) {
			int nums = iElneLioIMServiceCallBacks.beginBroadcast();
			for (int i = 0; i < nums;i++){
				try {
					iElneLioIMServiceCallBacks.getBroadcastItem(i).sendAudio(result, imMessage);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			iElneLioIMServiceCallBacks.finishBroadcast();
		}
	}

	/**
	 * Reports a photo upload outcome in the same way as sendAudioCallBack, with codes set in
	 * sendPhoto.
	 */
	private void sendPhotoCallBack(int result, IMMessage imMessage){
		synchronized (iElneLioIMServiceCallBacks) {
			int nums = iElneLioIMServiceCallBacks.beginBroadcast();
			for (int i = 0; i < nums;i++){
				try {
					iElneLioIMServiceCallBacks.getBroadcastItem(i).sendPhoto(result, imMessage);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			iElneLioIMServiceCallBacks.finishBroadcast();
		}
	}
	
	/**
	 * False while a connect attempt is still running, because xmpp is assigned only after the XMPP
	 * object has been built.
	 */
	private boolean isConnected() {
		if (xmpp != null && xmpp.isConnected()) return true;
		return false;
	}

	/**
	 * Each start request retries the connection if needed and then resends overdue messages, so
	 * every repeated start also drives the retry schedule.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		//1，判断用户信息，（直接从数据库读取最新的用户信息，为了兼容Service被杀）

		if (Setting.userAccount.primid <= 0){
			// There is no account in memory, for example after the process was restarted. Reload
			// it and, if that yields an account, restore the pending-receipt queue from the
			// database.
			Setting.getLoginData();
			if (Setting.userAccount.primid > 0){
				initDB();
				// Replaces the queue, so messages that were still unacknowledged before the
				// restart are retried below.
				unReceipts = dbIMMessage.getResendList(Setting.userAccount.primid);
			}
		}

		//2，必须有用户才能继续
		if (Functions.isStringEmpty(Setting.imServer) || Setting.imServerPort <= 0 || Functions.isStringEmpty(Setting.userIM.userid) || Functions.isStringEmpty(Setting.userIM.passwd)){
			// Without a server, port, user id or password there is nothing to log in with, so any
			// open connection is closed.
			imClose();
			return super.onStartCommand(intent, Service.START_STICKY, startId);
		}

		// A new attempt starts only when none is running and no connection is up.
		if (!isConnecting && !isConnected()){
			// Clears a stale connection or thread left over from a failed session before a new one
			// is built.
			imClose();
			isConnecting = true;
			thread = new Thread(new Runnable() {
				public void run() {
					// Connection parameters come from Setting. The login id is userid@servicename,
					// and the resource string is a prefix followed by the app version name.
					// Success is read right after construction.
					final XMPP theXmpp = new XMPP(Setting.imServer, Setting.imServerPort, Setting.userIM.servicename, Setting.userIM.userid + "@" + Setting.userIM.servicename, Setting.userIM.passwd, "XA_" + Env.getVersionName(ElneLioIMService.this));
					// Published before the status broadcast, so clients that ask isConnected see
					// this attempt's result.
					xmpp = theXmpp;
					imStatusCallBack();
					// Listeners are attached only to a connection that is up. Otherwise the thread
					// just ends, and a later start command retries.
					if (theXmpp.isConnected()){
						// Closed or failed sessions are torn down fully; reconnects, connects and
						// logins only refresh the status shown to clients.
						theXmpp.xmppTCPConnection.addConnectionListener(new ConnectionListener() {
							
							@Override
							public void reconnectionSuccessful() {
								imStatusCallBack();
							}
							
							@Override
							public void reconnectionFailed(Exception arg0) {
								imClose();
							}
							
							@Override
							public void reconnectingIn(int arg0) {
							}
							
							@Override
							public void connectionClosedOnError(Exception arg0) {
								imClose();
							}
							
							@Override
							public void connectionClosed() {
								imClose();
							}
							
							@Override
							public void connected(XMPPConnection arg0) {
								imStatusCallBack();
							}
							
							@Override
							public void authenticated(XMPPConnection arg0, boolean arg1) {
								imStatusCallBack();
							}
						});
						// Pings the server every 10 seconds. A failed ping closes the session, so
						// the next start command reconnects.
						PingManager pingManager = PingManager.getInstanceFor(theXmpp.xmppTCPConnection);
						pingManager.setPingInterval(10);
						pingManager.registerPingFailedListener(new PingFailedListener() {
							@Override
							public void pingFailed() {
								imClose();
							}
						});



						/*add listen messages
						 */
						ChatManager chatManager = ChatManager.getInstanceFor(theXmpp.xmppTCPConnection);
						//add new message listen

						chatManager.addChatListener(new ChatManagerListener() {

							// Remembers recent stanza ids so that duplicate deliveries are
							// dropped. It returns true for an id already seen; otherwise it
							// records the id with the current time and returns false. Entries
							// older than 86,400,000 ms (one day) are pruned only once the list
							// holds more than 100 ids: for example, 101 entries with 30 older than
							// a day shrink to 71 before the new id is added.
							private synchronized boolean isLastPackIdExist(String packId){
								for (Map<String, String> temp : lastPackIds){
									if (temp.get("id").equals(packId)){
										return true;
									}
								}
								if (lastPackIds.size() > 100){
									Iterator<Map<String, String>> iterator = lastPackIds.iterator();
									while (iterator.hasNext()){
										Map<String, String> temp = iterator.next();
										if (System.currentTimeMillis() - Functions.getLong(temp.get("time")) > 86400000){
											iterator.remove();
										}
									}
								}
								Map<String, String> tempNew = new HashMap<String, String>();
								tempNew.put("id", packId);
								tempNew.put("time", String.valueOf(System.currentTimeMillis()));
								lastPackIds.add(tempNew);
								return false;
							}

							// Shared by every chat created on this connection; a new connection
							// starts with an empty list.
							private List<Map<String, String>> lastPackIds = new ArrayList<Map<String, String>>();
							@Override
							public void chatCreated(Chat chat, boolean createdLocally) {
								chat.addMessageListener(new ChatMessageListener() {
									// Scratch fields for each listener, overwritten on every
									// message.
									private String packetId = "";
									private String from = "";
									private String to = "";
									private String body = "";
									@Override
									public void processMessage(Chat messageChat, Message message) {
										// A stanza id is required, because it becomes the stored
										// message id; messages without one are ignored.
										initDB();
										if (!Functions.isStringEmpty(packetId = message.getStanzaId())){
											//检查包ID
											if (isLastPackIdExist(packetId)) {
												return;
											}
											// A second duplicate check against the database
											// catches ids received before this connection, which
											// the in-memory list does not hold.
											if (!dbIMMessage.isExistById(Setting.userAccount.primid, packetId)){
												// From, to and body must all be non-empty.
												if (!Functions.isStringEmpty(from = message.getFrom()) && !Functions.isStringEmpty(to = message.getTo()) && !Functions.isStringEmpty(body = message.getBody())){
													// Looks up the sender by the IM user id parsed from
													// the from address. A sender who is known locally
													// and on the block list is dropped further down,
													// before anything is stored.
													UserIM chatUserIM = dbUserIM.getInfoArrByUserId(IMFunctions.getIMUserIdFromMessageUserId(from));
													//判断数据中是否存在聊天用户（只是IM用户），不存在从服务器拉取信息
													if (chatUserIM.primid <= 0){
														//需要网络获取用户信息
														SyncChat syncChat = new SyncChat(Setting.homeURL, Setting.encoding, ElneLioIMService.this);
														// The sender is unknown locally, so the profile is
														// fetched asynchronously. This message carries on at
														// once with the empty lookup record. The callback
														// then moves any of this visitor's messages out of
														// the dialog with parentid 0 and app 0.
														syncChat.getUserInfoByIMUserId(IMFunctions.getIMUserIdFromMessageUserId(from));
														syncChat.setOnGetUserInfoByIMUserIdCallBack(new SyncChat.GetUserInfoByIMUserIdCallBack() {

															@Override
															public void OnGetUserInfoByIMUserIdCallBack(int result, UserAccount userAccount, UserIM visitorIM) {
																// Result 1 means the profile was found. Any other
																// result only records the chat under the sender's
																// full address.
																if (result == 1){
																	//该消息来自于用户，判断用户是否被拉黑
																	if (dbBlockList.isBlock(Setting.userAccount.primid, userAccount.primid)){
																		//被拉黑了，清理记录
																		//直接获取全局的0Dialog
																		IMDialog tempDialog = dbIMDialog.getInfoArr(Setting.userAccount.primid, 1, 0, 0);
																		// Blocked sender: remove one message from the
																		// parentid 0 dialog, or delete that dialog when it
																		// holds one message or fewer, then return without
																		// notifying clients.
																		if (tempDialog.nums > 1){
																			dbIMDialog.updateNumsByPrimid(tempDialog.primid, -1, -1, "");
																		}else{
																			dbIMDialog.deleteByPrimid(tempDialog.primid);
																		}
																		return;
																	}
																	//只有没有拉黑的才会加入到xmpp
																	xmpp.putChat(visitorIM.userid+"@"+visitorIM.servicename, chat);
																	//清理聊天记录|打招呼语言[私密消息]
																	IMDialog tempDialog = dbIMDialog.getInfoArr(Setting.userAccount.primid, 1, 0, 0);
																	//用户记录|陌生人消息
																	List<IMMessage> imMessages = dbIMMessage.getListByDialog(tempDialog.primid, 0, tempDialog.nums, 1);
																	// Each message from this visitor moves into a dialog
																	// for the now known user. That dialog is created if
																	// it is missing and the message is visible.
																	for (IMMessage imMessage : imMessages){
																		//遍历信息记录，如果有该用户的，直接生成对话记录和通知
																		if (visitorIM.userid.equals(imMessage.chatimuserid)){
																			//获取或者生成对话记录
																			IMDialog dialog = dbIMDialog.getInfoArr(Setting.userAccount.primid, 1, userAccount.primid, imMessage.app);
																			// Uses the same defaults as every other place that
																			// creates a dialog; newIMDialog returns the new
																			// primid.
																			if (dialog.primid <= 0 && imMessage.invisible == 1){
																				dialog.userprimid = Setting.userAccount.primid;
																				dialog.type = 1;
																				dialog.parentid = userAccount.primid;
																				dialog.createtime = Functions.getDateTimeString(System.currentTimeMillis());
																				dialog.updatetime = Functions.getDateTimeString(System.currentTimeMillis());
																				dialog.toptime = "";
																				dialog.nums = 0;
																				dialog.newnums = 0;
																				dialog.app = imMessage.app;
																				dialog.isnotification = 1;
																				dialog.background = "";
																				dialog.invisible = 1;
																				dialog.primid = dbIMDialog.newIMDialog(dialog);
																			}
																			// A status 1 message adds 1 to both counts and
																			// passes its content time; any other message adds 1
																			// only to the second count.
																			if (imMessage.status == 1){
																				dbIMDialog.updateNumsByPrimid(dialog.primid, 1, 1, imMessage.contenttime);
																			}else{
																				dbIMDialog.updateNumsByPrimid(dialog.primid, 0, 1, "");
																			}
																			// Points the message at the known user and at its
																			// new dialog.
																			dbIMMessage.setFromUserInfoById(imMessage.id, userAccount.primid, dialog.primid);
																			//更新原对话记录
																			IMDialog tempDialog1 = dbIMDialog.getInfoArrByPrimid(imMessage.dialog);
																			// Takes the moved message off its old dialog. The
																			// second count always drops by one and the first
																			// only while newnums is positive; a dialog holding
																			// one message or fewer is deleted instead.
																			if (tempDialog1.nums > 1){
																				if (tempDialog1.newnums > 0){
																					dbIMDialog.updateNumsByPrimid(tempDialog1.primid, -1, -1, "");
																				}else{
																					dbIMDialog.updateNumsByPrimid(tempDialog1.primid, 0, -1, "");
																				}
																			}else{
																				dbIMDialog.deleteByPrimid(tempDialog1.primid);
																			}
																		}
																	}
																	//刷新未注册的记录
																	tempDialog = dbIMDialog.getInfoArr(Setting.userAccount.primid, 1, 0, 0);
																	// Deletes the parentid 0 dialog once the moves have
																	// left it empty.
																	if (tempDialog.primid > 0 && tempDialog.nums <= 0){
																		dbIMDialog.deleteByPrimid(tempDialog.primid);
																	}
																}else{
																	//将用户的chat记录到xmpp
																	xmpp.putChat(IMFunctions.getIMUserIdWithServieName(from), chat);
																}
																// Reached for every lookup outcome except a blocked
																// sender.
																syncUserInfoByIMUserIdCallBack();
															}
														});
													}else{
														//直接判断用户是否被拉黑
														if (dbBlockList.isBlock(Setting.userAccount.primid, chatUserIM.parentid)){
															//拉黑了，拒绝处理信息
															return;
														}
														//没有拉黑，将用户的chat记录到xmpp
														xmpp.putChat(chatUserIM.userid+"@"+chatUserIM.servicename, chat);
													}
													//刷新消息
													BXIMMessage bxIMMessage = new BXIMMessage();
													if (!Functions.isJson(body)){
														bxIMMessage.content = body;
														bxIMMessage.messagetype = 1;
														bxIMMessage.contenttype = 1;
														bxIMMessage.invisible = 1;
														bxIMMessage.app = 1;
													}else{
														bxIMMessage = gson.fromJson(body, BXIMMessage.class);
													}
													//获取或者生成对话记录
													IMDialog dialog = dbIMDialog.getInfoArr(Setting.userAccount.primid, 1, chatUserIM.parentid, bxIMMessage.app);
													// A dialog is created only for a visible message. An
													// invisible message keeps the missing dialog's
													// primid.
													if (dialog.primid <= 0 && bxIMMessage.invisible == 1){
														dialog.userprimid = Setting.userAccount.primid;
														dialog.type = 1;
														dialog.parentid = chatUserIM.parentid;
														dialog.createtime = Functions.getDateTimeString(System.currentTimeMillis());
														dialog.updatetime = Functions.getDateTimeString(System.currentTimeMillis());
														dialog.toptime = "";
														dialog.nums = 0;
														dialog.newnums = 0;
														dialog.app = bxIMMessage.app;
														dialog.isnotification = 1;
														dialog.background = "";
														dialog.invisible = 1;
														dialog.primid = dbIMDialog.newIMDialog(dialog);
													}
													//刷新数据到IMMessage
													IMMessage imMessage = IMFunctions.initIMMessageByBXIMMessage(bxIMMessage);
													//消息信息
													imMessage.id = packetId;
													// The own side comes from the to address and the
													// peer from the from address; both the parsed id and
													// the full address are kept.
													imMessage.userprimid = Setting.userAccount.primid;
													imMessage.imuserid = IMFunctions.getIMUserIdFromMessageUserId(to);
													imMessage.messageimuserid = to;
													//聊天用户信息
													imMessage.chatuserprimid = chatUserIM.parentid;
													imMessage.chatimuserid = IMFunctions.getIMUserIdFromMessageUserId(from);
													imMessage.messagechatimuserid = from;
													//时间信息
													imMessage.createtime = Functions.getDateTimeString(System.currentTimeMillis());
													//客户端发送给服务器时间
													DelayInformation delay = (DelayInformation) message.getExtension("x", "jabber:x:delay");
													//写入时间
													if (delay != null) {
														//讲服务器的delay时间写入到contenttime
														imMessage.contenttime = Functions.getDateTimeString(delay.getStamp().getTime());
													} else {
														//使用当前这个时间
														imMessage.contenttime = Functions.getDateTimeString(System.currentTimeMillis());
													}
													// Incoming messages are stored with status 1, read
													// 0, type 1, receipt 1 and no send attempts. The
													// content time above prefers the server's delay
													// stamp, so a message delivered late keeps its
													// original time.
													imMessage.status = 1;
													imMessage.read = 0;
													//non call and send 
													imMessage.type = 1;
													imMessage.send = 0;
													imMessage.sendnums = 0;
													imMessage.lastsendtime = 0;
													imMessage.receipt = 1;
													imMessage.receipttime = "";
													// Links the message to the dialog found or created
													// above.
													imMessage.dialog = dialog.primid;
													//暂时只处理注册用户信息
													if (imMessage.app == 1){
														// Only app 1 messages are parsed and stored. Others
														// stop here, although the dialog step may already
														// have created a dialog for them.
														parseIMMessage(imMessage);
													}
												}
											}
										}
									}
								});
							}
						});
						//add new packetlistener
						theXmpp.xmppTCPConnection.addPacketSendingListener(new StanzaListener(){
							@Override
							public void processPacket(Stanza stanza) throws SmackException.NotConnectedException {
								// Runs for each outgoing stanza that the filter below accepts,
								// looking up the stored message by stanza id. When the peer was
								// not activated in the last ten minutes and the relation is 2, an
								// activity call goes to the server. If no peer is found
								// (chatuserprimid 0 or less), nothing happens.
								initDB();
								IMMessage imMessage = dbIMMessage.getInfoArrById(Setting.userAccount.primid, stanza.getStanzaId());
								if(isActive(imMessage.chatuserprimid)){
									int relation = dbFriend.getRelation(Setting.userAccount.primid, imMessage.chatuserprimid);
									if(relation == 2){
										//在关注列表中，可以活跃关注
										SyncFans syncFans = new SyncFans(Setting.homeURL, Setting.encoding, ElneLioIMService.this);
										syncFans.active(imMessage.chatuserprimid, 1);
									}
								}
							}
							
							// Last activation time for each peer, as maps with keys userprimid and
							// time.
							private List<Map<String,Object>> actives = new ArrayList<Map<String,Object>>();
							// Returns true at most once per peer every ten minutes and records the
							// time, even when the caller then skips the call because the relation
							// is not 2. For example: true at 0 minutes, false at 3 minutes; at 11
							// minutes the old entry is removed and the result is true again.
							private synchronized boolean isActive(int userprimid){
								/**
								 * 每10分钟一次激活
								 */
								if(userprimid > 0){
									Iterator<Map<String, Object>> iterator = actives.iterator();
									while(iterator.hasNext()){
										Map<String, Object> active = iterator.next();
										if(active.get("userprimid").toString().equals(String.valueOf(userprimid))){
											//判断时间
											if(System.currentTimeMillis() - Functions.getLong(active.get("time").toString()) >= 10*60*1000){
												iterator.remove();
											}else{
												return false;
											}
										}
									}
									//没有找到，加入列表
									Map<String,Object> temp = new HashMap<String, Object>();
									temp.put("userprimid", userprimid);
									temp.put("time", System.currentTimeMillis());
									actives.add(temp);
									return true;
								}else{
									return false;
								}
							}
						}, new StanzaFilter() {
							@Override
							public boolean accept(Stanza stanza) {
								// Lets through only stanzas whose recipient is set and is not the
								// bare service domain, compared in lowercase, so stanzas addressed
								// to the server itself trigger no lookup.
								return !Functions.isStringEmpty(stanza.getTo()) && !stanza.getTo().toLowerCase(Locale.CHINA).equals(Setting.userIM.servicename.toLowerCase(Locale.CHINA));
							}
						});


						// add new receipt listener
						DeliveryReceiptManager deliveryReceiptManager = DeliveryReceiptManager.getInstanceFor(theXmpp.xmppTCPConnection);
						// Every incoming receipt request is answered automatically.
						deliveryReceiptManager.setAutoReceiptMode(DeliveryReceiptManager.AutoReceiptMode.always);
						deliveryReceiptManager.addReceiptReceivedListener(new ReceiptReceivedListener(){
							@Override
							public synchronized void onReceiptReceived(final String fromid, final String toid, final String msgid, final Stanza packet) {
								// Locks the listener, then the service, which is the monitor
								// sendMessage and onStartCommand also use for unReceipts. The
								// acknowledged id is passed to updateReceipt first.
								initDB();
								//刷新原本的unreceipts
								dbIMMessage.updateReceipt(msgid, 1);
								synchronized (ElneLioIMService.this) {
								//判断是否在unReceipts，如果在删除如果已发送10次，则停止发送
								for(int i = 0 ; i < unReceipts.size(); i++){
									// Removes the acknowledged message, and gives up on any
									// message that has reached 10 sends by marking it with send
									// code -100. The index steps back after each removal, so the
									// element that shifts into its place is not skipped.
									if(unReceipts.get(i).id.equals(msgid)){
										unReceipts.remove(i);
										i--;
									}else{
										if (unReceipts.get(i).sendnums >= 10){
											//发送失败，删除该消息
											dbIMMessage.updateSendById(unReceipts.get(i).id, -100);
											unReceipts.remove(i);
											i--;
										}
									}
								}
								// 重新拉取未完成的receipts，如果发送数据 <=10
								for(int i = 0 ; i < unReceipts.size(); i++){
									// Retries the remaining messages. A message is resent after 30
									// s when the receipt's toid equals its lowercased
									// chatimuserid, or after 5 minutes if it was sent at most 8
									// times. For example, sendnums 9 sent 40 s ago is resent only
									// if toid matches.
									if((unReceipts.get(i).sendnums <= 10 && System.currentTimeMillis() - unReceipts.get(i).lastsendtime > 30000 && toid.equals(unReceipts.get(i).chatimuserid.toLowerCase(Locale.CHINA))) 
											|| (unReceipts.get(i).sendnums <= 8 && System.currentTimeMillis() - unReceipts.get(i).lastsendtime > 5*60*1000)){
										sendMessage(unReceipts.get(i));
									}
								}
								}
							}
						});
					}
					// Cleared whether or not the connection came up, so the next start command can
					// try again.
					isConnecting = false;
				}
			});
			thread.start();
		}

		//重发未完成的消息记录
		synchronized (this) {
		// Back-off retries. A message sent at most twice is retried after 30 s, at most 4 times
		// after 5 minutes, at most 6 times after 30 minutes; after 7 sends nothing is resent from
		// here. For example, sendnums 3 last sent 6 minutes ago matches the second rule.
		// sendMessage returns false while there is no connection.
		for(int i = 0 ; i < unReceipts.size(); i++){
			if((unReceipts.get(i).sendnums <= 2 && System.currentTimeMillis() - unReceipts.get(i).lastsendtime >= 30000) 
					|| (unReceipts.get(i).sendnums <= 4 && System.currentTimeMillis() - unReceipts.get(i).lastsendtime >= 5*60*1000)
					|| (unReceipts.get(i).sendnums <= 6 && System.currentTimeMillis() - unReceipts.get(i).lastsendtime >= 30*60*1000)){
				sendMessage(unReceipts.get(i));
			}
		}
		}
		return super.onStartCommand(intent,Service.START_STICKY, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Both branches yield the same stub, so any bind intent receives the binder.
		return IElneLioIMService.class.getName().equals(intent.getAction()) ? stub : stub;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}
	
	/**
	 * Applies side effects by message type before the message is stored. Every branch ends in
	 * handleIMMessage; audio and photo reach it only when the download callback fires, whatever
	 * its result.
	 */
	private void parseIMMessage(final IMMessage imMessage){
		if(imMessage.messagetype == 3){
			SyncChat syncChat = new SyncChat(Setting.homeURL, Setting.encoding, ElneLioIMService.this);
			BXAudio bxAudio = gson.fromJson(imMessage.content, BXAudio.class);
			//下载录音文件
			String fileName = String.valueOf(System.currentTimeMillis());
			// The local path is set before the download and written back into the content, so the
			// stored message points at the cache file even if the download fails.
			bxAudio.localpath = Env.getCacheDir(this) + fileName;
			imMessage.content = gson.toJson(bxAudio);
			syncChat.setOnDownloadAudioCallBack(new SyncChat.DownloadAudioCallBack() {
				@Override
				public void onDownloadAudioCallBack(int result) {
					handleIMMessage(imMessage);
				}
			});
			syncChat.downloadAudio(bxAudio.primid,Env.getCacheDir(this),fileName);
		}else if(imMessage.messagetype == 4){
			SyncChat syncChat = new SyncChat(Setting.homeURL, Setting.encoding, ElneLioIMService.this);
			BXPhoto bxPhoto = gson.fromJson(imMessage.content, BXPhoto.class);
			//下载图片
			String fileName = String.valueOf(System.currentTimeMillis());
			bxPhoto.localpath = Env.getCacheDir(this) + fileName;
			imMessage.content = gson.toJson(bxPhoto);
			syncChat.setOnDownloadPhotoCallBack(new SyncChat.DownloadPhotoCallBack() {
				@Override
				public void onDownloadPhotoCallBack(int result) {
					handleIMMessage(imMessage);
				}
			});
			syncChat.downloadPhoto(bxPhoto.primid,Env.getCacheDir(this),fileName);
		}else if(imMessage.messagetype == 5){
			//关系变动初始化
			initDB();
			// Relation changes, chosen by contenttype. Branches update the friend tables, the
			// system notification counters and the account counters in Setting, and save the
			// account through dbUserAccount.
			if (imMessage.contenttype == 1){
				//关注
				Friend friend = gson.fromJson(imMessage.content, Friend.class);
				// A stored row with the same primid is replaced, and the fan count rises by one.
				if (friend.primid > 0){
					//删除旧的friend信息
					dbFriend.deleteByPrimid(friend.primid);
					//插入关注信息到知晓关系列表
					dbFriend.newFriend(friend);
					dbSysNofitication.updateInfo(Setting.userAccount.primid, StaticParameters.notificationFansNew, 1);
					dbSysNofitication.updateInfo(Setting.userAccount.primid, StaticParameters.notificationFans, 1);
					//刷新内存数据
					Setting.userAccount.fansnums++;
					dbUserAccount.updateInfo(Setting.userAccount);
				}
			}else if(imMessage.contenttype == 2){
				//解除关注
				int userprimid;
				// The peer id is chatuserprimid, or the content text read as an integer when
				// chatuserprimid is 0 or less.
				if (imMessage.chatuserprimid <= 0){
					userprimid = Functions.getInteger(imMessage.content);
				}else{
					userprimid = imMessage.chatuserprimid;
				}
				dbFriendRequest.deleteByRequested(userprimid, Setting.userAccount.primid);
				//检测是否在关注列表，物理删除，刷新内存
				Friend tempFriend = dbFriend.getInfoArr(Setting.userAccount.primid, userprimid);
				// The row (own id, peer) counts as a fan. Removing it lowers fansnums, and
				// friendnums too when isfriend is 1.
				if (tempFriend.primid > 0){
					//删除关注关系
					if (tempFriend.isfriend == 1){
						Setting.userAccount.friendnums --;	
					}
					Setting.userAccount.fansnums --;	
					dbUserAccount.updateInfo(Setting.userAccount);
					//删除0状态的关系列表
					dbFriend.deleteByPrimid(tempFriend.primid);
				}
			}else if(imMessage.contenttype == 3){
				//好友请求，入库存储，显示新的好友请求
				FriendRequest friendRequest = gson.fromJson(imMessage.content, FriendRequest.class);
				if (friendRequest.primid > 0){
					//删除旧的过期的请求
					dbFriendRequest.deleteByPrimid(friendRequest.primid);
					//插入新的请求
					dbFriendRequest.newFriendRequest(friendRequest);
					dbSysNofitication.updateInfo(Setting.userAccount.primid, StaticParameters.notificationRequestNew, 1);
					dbSysNofitication.updateInfo(Setting.userAccount.primid, StaticParameters.notificationFans, 1);
				}
			}else if(imMessage.contenttype == 4){
				//同意，刷新知晓关系
				if(imMessage.content.length() > 10){
					// Only content longer than 10 characters is parsed, as a JSON list of Friend
					// rows.
					List<Friend> friends = gson.fromJson(imMessage.content, new TypeToken<List<Friend>>(){}.getType());
					for(Friend friend : friends){
						//在本地存储关系
						if(friend.userprimid == Setting.userAccount.primid){
							//本人是userprimid
							Friend friend2 = dbFriend.getInfoArr(friend.userprimid, friend.fans);
							// Counters rise only when no local row exists yet. The check runs
							// before the old row is deleted by primid below.
							if(friend2.primid <= 0){
								Setting.userAccount.fansnums ++;
							}
						}else if(friend.fans == Setting.userAccount.primid){
							//本人是fansid
							Friend friend2 = dbFriend.getInfoArr(friend.fans, friend.userprimid);
							if(friend2.primid <= 0){
								Setting.userAccount.follownums ++;
							}
						}
						//删除请求
						dbFriendRequest.deleteByRequested(friend.userprimid, friend.fans);
						//物理删除
						dbFriend.deleteByPrimid(friend.primid);
					}
					//成为好友，写入关系
					dbFriend.newFriends(friends);
					// friendnums rises once per message, however many rows the list holds.
					Setting.userAccount.friendnums ++;
					dbUserAccount.updateInfo(Setting.userAccount);
				}
			}else if(imMessage.contenttype == 5){
				//拒绝
			}else if(imMessage.contenttype == 6){//被拒绝只用来删除好友请求即可，其他的无效
				// Only the pending request is removed; the peer id is chosen as in the other
				// branches.
				dbFriendRequest.deleteByRequested(Setting.userAccount.primid, imMessage.chatuserprimid <=0 ? Functions.getInteger(imMessage.content):imMessage.chatuserprimid);
			}else if(imMessage.contenttype == 7){
				//失联
				FriendLost friendLost = gson.fromJson(imMessage.content, FriendLost.class);
				int fansUserPrimid = 0;
				// Without chatuserprimid, the peer is whichever side of the FriendLost record is
				// not the own account.
				if (imMessage.chatuserprimid <= 0){
					if (friendLost.userprimid == Setting.userAccount.primid){
						//用户是发送方
						fansUserPrimid = friendLost.fans;
					}else{
						fansUserPrimid = friendLost.userprimid;
					}
				}else{
					fansUserPrimid = imMessage.chatuserprimid;
				}
				//在原基础上删除上一个失联关系
				dbFriendLost.deleteByPrimid(friendLost.primid);
				//在本地建立新的失联关系
				dbFriendLost.newFriendLost(friendLost);

				//更改好友信息，并刷新内存中的好友数量
				dbFriend.updateIsFriend(Setting.userAccount.primid, fansUserPrimid,-1);
				// Both directions of the friendship are set to isfriend -1, and friendnums falls
				// by one.
				dbFriend.updateIsFriend(fansUserPrimid, Setting.userAccount.primid,-1);
				Setting.userAccount.friendnums --;
				dbUserAccount.updateInfo(Setting.userAccount);
			}else if(imMessage.contenttype == 8){
				//取消关注
				Friend friend = dbFriend.getInfoArr(imMessage.chatuserprimid <=0 ? Functions.getInteger(imMessage.content):imMessage.chatuserprimid, Setting.userAccount.primid);
				//检测是否在关注列表，物理删除，刷新内存
				if (friend.primid > 0){
					//删除关注关系
					if (friend.isfriend == 1){
						// Here the row removed is (peer, own id). follownums falls, and friendnums
						// too when isfriend is 1.
						Setting.userAccount.friendnums --;
					}
					Setting.userAccount.follownums --;
					dbUserAccount.updateInfo(Setting.userAccount);
					//删除0状态的关系列表
					dbFriend.deleteByPrimid(friend.primid);
				}
			}else if(imMessage.contenttype == 9){
				//拉黑
				int userprimid;
				if (imMessage.chatuserprimid <= 0){
					userprimid = Functions.getInteger(imMessage.content);
				}else{
					userprimid = imMessage.chatuserprimid;
				}
				// Blocking clears friend requests in both directions and both relation rows,
				// adjusting the counters for each row, then saves the account once at the end.
				dbFriendRequest.deleteByRequested(Setting.userAccount.primid, userprimid);
				dbFriendRequest.deleteByRequested(userprimid, Setting.userAccount.primid);
				//检测是否在关注列表，物理删除，刷新内存
				//在关注列表中
				Friend friend = dbFriend.getInfoArr(Setting.userAccount.primid, userprimid);
				if (friend.primid > 0){
					//删除关注关系
					if (friend.isfriend == 1){
						Setting.userAccount.friendnums --;	
					}
					Setting.userAccount.fansnums --;	
					//删除0状态的关系列表
					dbFriend.deleteByPrimid(friend.primid);
				}
				//用户关注的人是否是userprimid
				friend = dbFriend.getInfoArr(userprimid, Setting.userAccount.primid);
				if (friend.primid > 0){
					//删除关注关系
					Setting.userAccount.follownums --;	
					//删除0状态的关系列表
					dbFriend.deleteByPrimid(friend.primid);
				}
				dbUserAccount.updateInfo(Setting.userAccount);
			}else if(imMessage.contenttype == 10){
				//锁定
			}else if(imMessage.contenttype == 11){
				//解除单项锁定
			}
			//整体刷新信息
			handleIMMessage(imMessage);
		}else if(imMessage.messagetype == 6){
			//验证信息
			if(imMessage.contenttype == 1){
				// Verification content that is JSON replaces any stored VerifyView with the same
				// primid.
				if (Functions.isJson(imMessage.content)){
					VerifyView verifyView = gson.fromJson(imMessage.content, VerifyView.class);
					dbVerifyView.deleteByPrimid(verifyView.primid);
					dbVerifyView.newVerifyView(verifyView);
				}
			}
			handleIMMessage(imMessage);
		}else{
			handleIMMessage(imMessage);
		}
	}
	/**
	 * Stores the message first. For a visible message (invisible 1) it then raises the dialog
	 * counts, raises the IM notification counter and shows a notification. Every message is
	 * broadcast to clients.
	 */
	private void handleIMMessage(IMMessage imMessage){
		dbIMMessage.newIMMessage(imMessage);
		if(imMessage.invisible == 1){
			dbIMDialog.updateNumsByPrimid(imMessage.dialog, 1, 1, imMessage.contenttime);
			dbSysNofitication.updateInfo(Setting.userAccount.primid, StaticParameters.notificationIM, 1);
			this.notification(imMessage);
		}
		this.newMessageCallBack(imMessage);
	}

	/**
	 * Returns false when the pair is muted. app is compared as text because setUnNotification
	 * stores it as a boxed int.
	 */
	public boolean isNotification(String chatimuserid,int app){
		for (Map<String, Object> map : unNotifications){
			if (map.get("imuserid").toString().equals(chatimuserid) && map.get("app").toString().equals(String.valueOf(app))){
				return false;
			}
		}
		return true;
	}

	private void notification(IMMessage imMessage){
		// Three gates, in order: the global switch, the per-chat mute and the time window.
		if (!Setting.getNotification()) return;
		//单用户消息免打扰
		if (!this.isNotification(imMessage.chatimuserid,imMessage.app)) return;
		//全局时间限制
		if (!Setting.isNotificationByTime(false)) return;
		initDB();
		//通知标题
		String fromName = dbUserInfo.getUserName(imMessage.chatuserprimid);
		// Falls back to an id derived from the IM user id when no local name is known.
		if (Functions.isStringEmpty(fromName)){
			fromName = IMFunctions.getIdByIMUserId(imMessage.chatimuserid);
		}
		//通知内容
		String notificationContent = "";
		// Picks the text by messagetype, and for type 5 by contenttype. A friend request shows its
		// message text in brackets when it has one.
		if (imMessage.messagetype == 6){
			//验证
			if (imMessage.contenttype == 1){
				notificationContent = "查看了你的认证信息";
			}
		}else if (imMessage.messagetype == 5){
			if (imMessage.contenttype == 1){
				//关注
				notificationContent = "关注了你";
			}else if (imMessage.contenttype == 3){
				//好友申请
				notificationContent = "请求加你为好友";
				if (Functions.isJson(imMessage.content)){
					FriendRequest friendRequest = gson.fromJson(imMessage.content, FriendRequest.class);
					if (!Functions.isStringEmpty(friendRequest.content)){
						notificationContent = notificationContent + "[" + friendRequest.content + "]";
					}
				}
			}else if (imMessage.contenttype == 4){
				//同意
				notificationContent = "通过了你的好友请求";
			}else if (imMessage.contenttype == 6){
				//拒绝
				notificationContent = "拒绝好友请求";
			}else if (imMessage.contenttype == 7){
				//失联
				notificationContent = "失联";
			}else if (imMessage.contenttype == 10){
				//锁定
				notificationContent = "锁定了你，双方锁定，两周不联系不会失联";
			}else if (imMessage.contenttype == 11){
				//解除单项锁定
				notificationContent = "解除锁定，两周不联系失联";
			}
		}else if (imMessage.messagetype == 4){
			//图片
			notificationContent = "图片";
		}else if (imMessage.messagetype == 3){
			//语音
			BXAudio bxAudio = gson.fromJson(imMessage.content, BXAudio.class);
			notificationContent = "语言[" + bxAudio.playtime + "'']";
		}else if (imMessage.messagetype == 2){
			//调戏
			TiaoXi tiaoXi = gson.fromJson(imMessage.content, TiaoXi.class);
			notificationContent = "调戏[" + tiaoXi.name + "]";
		}

		// Cases with no fixed text, such as the plain-text wrap with messagetype 1, show the raw
		// content.
		if (notificationContent.equals("")){
			notificationContent = imMessage.content;
		}
		Uri uri = null;
		// A type 2 message gets a sound from the raw resource named by the ogg field of the
		// matching TiaoXi entry, but only when getTiaoXiById returns a non-empty id.
		if (imMessage.messagetype == 2){
			TiaoXi theTiaoXi = gson.fromJson(imMessage.content, TiaoXi.class);
			TiaoXi tiaoXi = ChatTiaoXi.getTiaoXiById(theTiaoXi.id, Setting.getTiaoXis());
			if (!tiaoXi.id.equals("")){
				uri = Uri.parse("android.resource://" + getPackageName() + "/" +   
						 getResources().getIdentifier(tiaoXi.ogg, "raw",getPackageName()));
			}
		}
		// The badge counter is incremented before it is read back, so the launcher receives the
		// running total.
		dbSysNofitication.updateInfo(Setting.userAccount.primid, StaticParameters.notificationShortcutBadgerNums, 1);
		LauncherBadge.setBadgeCount(this, fromName, notificationContent, uri, dbSysNofitication.getNumsByName(Setting.userAccount.primid, StaticParameters.notificationShortcutBadgerNums));
	}

	/**
	 * Creates and stores an outgoing message without sending it; callers pass the result to
	 * sendMessage. The dialog is looked up with app 1, but a new dialog takes the message's own
	 * app.
	 */
	public IMMessage newSendMessage(UserIM userIM, BXIMMessage bxIMMessage){
		initDB();
		IMDialog dialog = dbIMDialog.getInfoArr(Setting.userAccount.primid, 1, userIM.parentid, 1);
		if (dialog.primid <= 0 && bxIMMessage.invisible == 1){
			dialog.userprimid = Setting.userAccount.primid;
			dialog.type = 1;
			dialog.parentid = userIM.parentid;
			dialog.createtime = Functions.getDateTimeString(System.currentTimeMillis());
			dialog.updatetime = Functions.getDateTimeString(System.currentTimeMillis());
			dialog.toptime = "";
			dialog.nums = 0;
			dialog.newnums = 0;
			dialog.app = bxIMMessage.app;
			dialog.isnotification = 1;
			dialog.background = "";
			dialog.invisible = 1;
			dialog.primid = dbIMDialog.newIMDialog(dialog);
		}
		IMMessage imMessage = IMFunctions.initIMMessageByBXIMMessage(bxIMMessage);
		//消息信息
		imMessage.id = IMFunctions.getChatId(userIM.userid);
		imMessage.userprimid = Setting.userAccount.primid;
		imMessage.imuserid = Setting.userIM.userid;
		imMessage.messageimuserid = Setting.userIM.userid + "@" + Setting.userIM.servicename;
		//聊天用户信息
		imMessage.chatuserprimid = userIM.parentid;
		imMessage.chatimuserid = userIM.userid;
		imMessage.messagechatimuserid = userIM.userid+"@"+userIM.servicename;
		//时间信息
		imMessage.createtime = Functions.getDateTimeString(System.currentTimeMillis());
		imMessage.contenttime = Functions.getDateTimeString(System.currentTimeMillis());
		// Outgoing defaults: status -1, read 1, type -1, receipt -1 and no sends yet. sendnums 0
		// is what lets sendMessage queue the message for receipt tracking.
		imMessage.status = -1;
		imMessage.read = 1;
		//non call and send 
		imMessage.type = -1;
		imMessage.send = 0;
		imMessage.sendnums = 0;
		imMessage.lastsendtime = 0;
		//non receip
		imMessage.receipt = -1;
		imMessage.receipttime = "";
		imMessage.dialog = dialog.primid;
		//添加到数据库
		dbIMMessage.newIMMessage(imMessage);
		// An outgoing message raises only the dialog's second count, with the current time.
		dbIMDialog.updateNumsByPrimid(dialog.primid, 0, 1, Functions.getDateTimeString(System.currentTimeMillis()));
		return imMessage;
	}
	
	/**
	 * Queues a first-time message (sendnums 0 or less and not yet listed) in unReceipts, then
	 * sends its BXIMMessage form as JSON. It returns true only if the connection is up, the own
	 * id, content and peer id are non-empty, and XMPP.message reports success. A message with
	 * earlier sends that is not in the queue is sent without being queued.
	 */
	public synchronized boolean sendMessage(final IMMessage imMessage){
		boolean result=false;
		boolean isListed=false;
		for(IMMessage unReceipt : unReceipts) isListed |= unReceipt.id.equals(imMessage.id);
		if(imMessage.sendnums <= 0 && !isListed){
			unReceipts.add(imMessage);
		}
		//发送及时信息
		XMPP theXmpp = xmpp;
		if(theXmpp != null && theXmpp.isConnected() && !Functions.isStringEmpty(theXmpp.getIMUserId()) && !Functions.isStringEmpty(imMessage.content) && !Functions.isStringEmpty(imMessage.chatimuserid) && theXmpp.message(imMessage.id, imMessage.messagechatimuserid, gson.toJson(IMFunctions.getBXIMMessageByIMMessage(imMessage)))){
			// On success, the resend info is set to 1, and the queued entry with this id gets
			// sendnums plus one, lastsendtime set to now and send 1. These fields drive the retry
			// rules.
			dbIMMessage.updateResendInfo(imMessage.id, 1);
			List<IMMessage> theIMMessages = unReceipts;
			for(int i = 0 ; i < theIMMessages.size(); i++){
				if(theIMMessages.get(i).id.equals(imMessage.id)){
					if (i >= 0 && i < unReceipts.size()){
						if (unReceipts.get(i).id.equals(imMessage.id)){
							unReceipts.get(i).sendnums++;
							unReceipts.get(i).lastsendtime = System.currentTimeMillis();
							unReceipts.get(i).send = 1;
						}
					}
					result=true;
					break;
				}
			}
			result=true;
		}
		return result;
	}
	
	//返回新建的IMMessage，上传结果通过回调通知
	public IMMessage sendAudio(final UserIM userIM, final BXIMMessage bxIMMessage){
		initDB();
		// The placeholder is stored before the file check, so a missing file still leaves a row,
		// marked with send -100.
		final IMMessage sendIMMessage = newSendMessage(userIM, bxIMMessage);
		final BXAudio bxAudio = gson.fromJson(bxIMMessage.content, BXAudio.class);
		File upFile = new File(bxAudio.localpath);
		if (bxAudio.localpath.equals("") || !upFile.exists()){
			dbIMMessage.updateSendById(sendIMMessage.id, -100);
			sendAudioCallBack(-100,sendIMMessage);
		}else{
			ChatPage chatPage = new ChatPage(Setting.homeURL, Setting.encoding, ElneLioIMService.this);
			chatPage.audioUpload(upFile, bxAudio.touserprimid, userIM.userid, bxAudio.playtime);
			chatPage.SetOnAudioUploadSuccessCallBack(new ChatPage.AudioUploadCallBack() {

				@Override
				public void onAudioUploadSuccess(int result,String response) {
					// Result codes: 1 is success, -1 means the server returned no audio primid, -2
					// means data is not JSON, and -100 covers transport, parse or response
					// failures; any other server result is passed through. Every result other than
					// 1 marks the placeholder with send -100.
					if(result == 1){
						//服务器返回信息处理
						if (Functions.isJson(response)){
							try {
							    JSONTokener JsonParser = new JSONTokener(response);
							    JSONObject JSONObj = (JSONObject) JsonParser.nextValue();
							    //将JSON的String 转成一个JsonObject对象
							    result = JSONObj.getInt("result");//获得结果
							    if (result == 1){
							    	String data = JSONObj.optString("data");
							    	if (Functions.isJson(data)){
							    		//删除原消息记录
							    		dbIMMessage.deleteById(Setting.userIM.userid, sendIMMessage.id);
							    		// On success the placeholder row is removed, and a second
							    		// message carrying the server's BXAudio is created and
							    		// sent. Its chatid points at the placeholder id and it
							    		// keeps the local path. The caller's bxIMMessage content
							    		// is overwritten, and the callback still reports the
							    		// placeholder.
							    		BXAudio tmpBXAudio = gson.fromJson(data, BXAudio.class);
							    		if(tmpBXAudio.primid > 0){
							    			tmpBXAudio.chatid = sendIMMessage.id;
							    			tmpBXAudio.localpath = bxAudio.localpath;
							    			bxIMMessage.content = gson.toJson(tmpBXAudio);
							    			//新建消息
							    			IMMessage imMessage = newSendMessage(userIM, bxIMMessage);
							    			//发送消息
							    			sendMessage(imMessage);
							    		}else{
								    		result = -1;//服务器上传内容失败
							    		}
							    	}else{
							    		result = -2;//数据包无效
							    	}
							    }
							} catch (Exception e) {
								e.printStackTrace();
								result = -100;
							}
						}else{
							result = -100;
						}
					}
					if(result != 1){
			    		dbIMMessage.updateSendById(sendIMMessage.id, -100);
					}
					sendAudioCallBack(result,sendIMMessage);
				}
			});
		}
		return sendIMMessage;
	}
	
	
	public IMMessage sendPhoto(final UserIM userIM, final BXIMMessage bxIMMessage){
		initDB();
		final IMMessage sendIMMessage = newSendMessage(userIM, bxIMMessage);
		final BXPhoto bxPhoto = gson.fromJson(bxIMMessage.content, BXPhoto.class);
		File upFile = new File(bxPhoto.localpath);
		if (bxPhoto.localpath.equals("") || !upFile.exists()){
			dbIMMessage.updateSendById(sendIMMessage.id, -100);
			sendPhotoCallBack(-100,sendIMMessage);
		}else{
			// Uploads a copy in the cache dir, named from the current time plus the source
			// extension. GIFs, matched case-insensitively, are copied unchanged; other images are
			// resized through ImageMagickFunction with 600 as the size argument.
			final String tmpPath = Env.getCacheDir(this) + System.currentTimeMillis() + "." + FileUtils.getFileExt(bxPhoto.localpath);
			if (FileUtils.getFileExt(bxPhoto.localpath).toLowerCase(Locale.CHINA).equals("gif")){
				FileUtils.copyFile(bxPhoto.localpath, tmpPath);
			}else{
				ImageMagickFunction.resize(bxPhoto.localpath, tmpPath, 600, false);
			}
			upFile = new File(tmpPath);
			ChatPage chatPage = new ChatPage(Setting.homeURL, Setting.encoding, ElneLioIMService.this);
			chatPage.photoUpload(upFile, bxPhoto.touserprimid, userIM.userid);
			chatPage.SetOnPhotoUploadSuccessCallBack(new ChatPage.PhotoUploadCallBack() {

				@Override
				public void onPhotoUploadSuccess(int result,String response) {
					// Uses the same result codes as the audio path; only JSONException is caught
					// here.
					if(result == 1){
						//服务器返回信息处理
						if (Functions.isJson(response)){
							try {
							    JSONTokener JsonParser = new JSONTokener(response);
							    JSONObject JSONObj = (JSONObject) JsonParser.nextValue();
							    //将JSON的String 转成一个JsonObject对象
							    result = JSONObj.getInt("result");//获得结果
							    String data = JSONObj.optString("data");
							    if (!Functions.isJson(data)) result = -2;//数据包无效
						    	if (Functions.isJson(data)){
						    		BXPhoto tmpBXPhoto = gson.fromJson(data, BXPhoto.class);
						    		tmpBXPhoto.localpath = bxPhoto.localpath;
						    		if(tmpBXPhoto.primid > 0){
						    			//删除原消息记录
						    			dbIMMessage.deleteById(Setting.userIM.userid, sendIMMessage.id);
						    			tmpBXPhoto.chatid = sendIMMessage.id;
						    			bxIMMessage.content = gson.toJson(tmpBXPhoto);
						    			//删除旧的文件
						    			new File(tmpPath).deleteOnExit();
						    			//新建消息
						    			IMMessage imMessage = newSendMessage(userIM, bxIMMessage);
						    			//发送消息
						    			sendMessage(imMessage);
						    		}else{
							    		result = -1;//服务器上传内容失败
						    		}
						    	}
							} catch (JSONException e) {
								e.printStackTrace();
								result = -100;
							}
						}else{
							result = -100;
						}
					}
					if(result != 1){
			    		dbIMMessage.updateSendById(sendIMMessage.id, -100);
					}
					// The copied or resized temp file is deleted on every outcome.
					new File(tmpPath).delete();
					sendPhotoCallBack(result,sendIMMessage);
				}
			});
		}
		return sendIMMessage;
	}

	/**
	 * Binder handed to clients; each method forwards to the service or to Setting.
	 */
	private IElneLioIMService.Stub stub = new IElneLioIMService.Stub() {

		@Override
		public void registerCallback(IElneLioIMServiceCallBack IElneLioIMServiceCallBack) throws RemoteException {
			// Null callbacks are ignored.
			if (IElneLioIMServiceCallBack != null) iElneLioIMServiceCallBacks.register(IElneLioIMServiceCallBack);
		}

		@Override
		public void unregisterCallback(IElneLioIMServiceCallBack IElneLioIMServiceCallBack) throws RemoteException {
			if (IElneLioIMServiceCallBack != null) iElneLioIMServiceCallBacks.unregister(IElneLioIMServiceCallBack);
		}

		@Override
		public void setUnNotification(String chatimuserid,int app) throws RemoteException {
			// Adds the pair once; a pair that is already muted is left as it is.
			for (Map<String, Object> map : unNotifications){
				if (map.get("imuserid").toString().equals(chatimuserid) && map.get("app").toString().equals(String.valueOf(app))){
					return;
				}
			}
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("imuserid", chatimuserid);
			map.put("app", app);
			unNotifications.add(map);
		}

		@Override
		public void removeUnNotification(String chatimuserid,int app) throws RemoteException {
			// Removes only the first match, and the break ends the loop right after removal.
			for (Map<String, Object> map : unNotifications){
				if (map.get("imuserid").toString().equals(chatimuserid) && map.get("app").toString().equals(String.valueOf(app))){
					unNotifications.remove(map);
					break;
				}
			}
		}

		@Override
		public void removeAllUnNotification() throws RemoteException {
			unNotifications = new ArrayList<Map<String,Object>>();
		}

		@Override
		public IMMessage iNewSendMessage(UserIM userIM, BXIMMessage bxIMMessage) throws RemoteException {
			return newSendMessage(userIM , bxIMMessage);
		}

		@Override
		public void iSendMessage(IMMessage imMessage) throws RemoteException {
			sendMessage(imMessage);
		}

		@Override
		public void iSendAudio(UserIM userIM, BXIMMessage bxIMMessage) throws RemoteException {
			// The placeholder that sendAudio returns is dropped; clients learn the outcome through
			// the sendAudio callback.
			sendAudio(userIM, bxIMMessage);
		}

		@Override
		public void iSendPhoto(UserIM userIM, BXIMMessage bxIMMessage) throws RemoteException {
			// The placeholder is dropped here too; the outcome reaches clients through the
			// sendPhoto callback.
			sendPhoto(userIM, bxIMMessage);
		}

		@Override
		public void setNotification(int value) throws RemoteException {
			Setting.saveNotification(value);
		}

		@Override
		public void setNotificationTime() throws RemoteException {
			Setting.isNotificationByTime(true);
		}
	};
}
