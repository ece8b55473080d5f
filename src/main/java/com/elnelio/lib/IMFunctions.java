/*
 * Builds BXIMMessage objects for each kind of chat or relationship event, converts between
 * BXIMMessage and IMMessage, and pulls parts out of underscore-, "@"- and "/"-separated user id
 * strings. Each factory creates a fresh message, stores the caller's content and sets fixed codes
 * in messagetype, contenttype, invisible and app; most factories also fix app. The two converters
 * copy the same five fields in opposite directions. Nothing is shared between calls, so the static
 * methods can be called in any order.
 */
package com.elnelio.lib;

import com.elnelio.data.BXIMMessage;
import com.elnelio.data.IMMessage;

import java.util.Locale;

public class IMFunctions {
	/**
	 * getTiaoXi, getMessage, getAudio and getPhoto take app from the caller, set contenttype 1 and
	 * invisible 1, and differ only in messagetype (2, 1, 3 and 4).
	 */
	public static BXIMMessage getTiaoXi(String content,int app) {
		BXIMMessage message = new BXIMMessage();
		message.content = content;
		message.messagetype = 2;
		message.contenttype = 1;
		message.invisible = 1;
		message.app = app;
		return message;
	}
	
	public static BXIMMessage getMessage(String content,int app) {
		BXIMMessage message = new BXIMMessage();
		message.content = content;
		message.messagetype = 1;
		message.contenttype = 1;
		message.invisible = 1;
		message.app = app;
		return message;
	}
	
	public static BXIMMessage getAudio(String content,int app) {
		BXIMMessage message = new BXIMMessage();
		message.content = content;
		message.messagetype = 3;
		message.contenttype = 1;
		message.invisible = 1;
		message.app = app;
		return message;
	}
	
	public static BXIMMessage getPhoto(String content,int app) {
		BXIMMessage message = new BXIMMessage();
		message.content = content;
		message.messagetype = 4;
		message.contenttype = 1;
		message.invisible = 1;
		message.app = app;
		return message;
	}
	
	/**
	 * The factories from here through getLockFriend and getUnLockFriend fix app to 1 and
	 * messagetype to 5, and tell events apart by contenttype 1 to 11 plus the invisible flag.
	 */
	public static BXIMMessage getFansFollow(String content) {
		BXIMMessage message = new BXIMMessage();
		message.content = content;
		message.messagetype = 5;
		message.contenttype = 1;
		// invisible is 0 for follow, unfollow, ignore, un-friend, remove-fans and block events,
		// and 1 for the other messagetype 5 events of app 1.
		message.invisible = 0;
		message.app = 1;
		return message;
	}
	
	public static BXIMMessage getFansUnFollow(String content) {
		BXIMMessage message = new BXIMMessage();
		message.content = content;
		message.messagetype = 5;
		message.contenttype = 2;
		message.invisible = 0;
		message.app = 1;
		return message;
	}
	
	public static BXIMMessage getFansRequest(String content) {
		BXIMMessage message = new BXIMMessage();
		message.content = content;
		message.messagetype = 5;
		message.contenttype = 3;
		message.invisible = 1;
		message.app = 1;
		return message;
	}
	
	public static BXIMMessage getFansApprove(String content) {
		BXIMMessage message = new BXIMMessage();
		message.content = content;
		message.messagetype = 5;
		message.contenttype = 4;
		message.invisible = 1;
		message.app = 1;
		return message;
	}
	
	public static BXIMMessage getFansIgnore(String content) {
		BXIMMessage message = new BXIMMessage();
		message.content = content;
		message.messagetype = 5;
		message.contenttype = 5;
		message.invisible = 0;
		message.app = 1;
		return message;
	}
	
	public static BXIMMessage getFansRefuse(String content) {
		BXIMMessage message = new BXIMMessage();
		message.content = content;
		message.messagetype = 5;
		message.contenttype = 6;
		message.invisible = 1;
		message.app = 1;
		return message;
	}
	
	public static BXIMMessage getFansUnIsFriend(String content) {
		BXIMMessage message = new BXIMMessage();
		message.content = content;
		message.messagetype = 5;
		message.contenttype = 7;
		message.invisible = 0;
		message.app = 1;
		return message;
	}
	
	public static BXIMMessage getFansRemoveFans(String content) {
		BXIMMessage message = new BXIMMessage();
		message.content = content;
		message.messagetype = 5;
		message.contenttype = 8;
		message.invisible = 0;
		message.app = 1;
		return message;
	}
	
	public static BXIMMessage getBlock(String content) {
		BXIMMessage message = new BXIMMessage();
		message.content = content;
		message.messagetype = 5;
		message.contenttype = 9;
		message.invisible = 0;
		message.app = 1;
		return message;
	}
	
	public static BXIMMessage getLockFriend(String content) {
		BXIMMessage message = new BXIMMessage();
		message.content = content;
		message.messagetype = 5;
		message.contenttype = 10;
		message.invisible = 1;
		message.app = 1;
		return message;
	}
	
	public static BXIMMessage getUnLockFriend(String content) {
		BXIMMessage message = new BXIMMessage();
		message.content = content;
		message.messagetype = 5;
		message.contenttype = 11;
		message.invisible = 1;
		message.app = 1;
		return message;
	}
	
	/**
	 * getVerifyView is the only factory here that uses messagetype 6.
	 */
	public static BXIMMessage getVerifyView(String content) {
		BXIMMessage message = new BXIMMessage();
		message.content = content;
		message.messagetype = 6;
		message.contenttype = 1;
		message.invisible = 1;
		message.app = 1;		
		return message;
	}
	
	public static String getChatId(String imUserId){
		
		// Falls back to the whole id when it is not a five-part id with a "elnelio" prefix, or when
		// its fourth part is empty. imUserId must not be null, because split would throw.
		String result = imUserId;
		String [] resultArray = imUserId.split("_");
		// The prefix test lowercases the first part with Locale.CHINA, so "ELNELIO" or "Elnelio"
		// also matches.
		if (resultArray.length == 5 && resultArray[0].toLowerCase(Locale.CHINA).equals("elnelio") ) {
			if (!Functions.isStringEmpty(resultArray[3])) {
				result = resultArray[3];
			}
		}
		
		// Example: "elnelio_a_b_c_d" gives "c-" followed by the current time in milliseconds. Two
		// calls in the same millisecond therefore return the same id.
		return result + "-" +String.valueOf(System.currentTimeMillis())	;
	}
	
	/**
	 * Copies only content, messagetype, contenttype, invisible and app into a new IMMessage;
	 * bxMessage must not be null.
	 */
	public static IMMessage initIMMessageByBXIMMessage(BXIMMessage bxMessage){
		IMMessage message = new IMMessage();
		
		message.content = bxMessage.content;
		message.messagetype = bxMessage.messagetype;
		message.contenttype = bxMessage.contenttype;
		message.invisible = bxMessage.invisible;
		message.app = bxMessage.app;
		
		return message;
	}
	
	/**
	 * Mirror of initIMMessageByBXIMMessage, copying the same five fields back into a new
	 * BXIMMessage.
	 */
	public static BXIMMessage getBXIMMessageByIMMessage(IMMessage message){
		BXIMMessage bxMessage = new BXIMMessage();
		
		bxMessage.content = message.content;
		bxMessage.messagetype = message.messagetype;
		bxMessage.contenttype = message.contenttype;
		bxMessage.invisible = message.invisible;
		bxMessage.app = message.app;
		
		return bxMessage;
	}
	
	/**
	 * The four secret factories use app 2 with messagetype 5 and contenttype 1 to 4, all
	 * invisible. These pairs overlap getFansFollow to getFansApprove, so a reader must check app
	 * as well as contenttype to tell them apart.
	 */
	public static BXIMMessage getSecretExposure(String content){
		BXIMMessage message = new BXIMMessage();
		message.content = content;
		message.messagetype = 5;
		message.contenttype = 1;
		message.invisible = 1;
		message.app = 2;
		return message;
	}
	
	public static BXIMMessage getSecretRefuseExposure(String content){
		BXIMMessage message = new BXIMMessage();
		message.content = content;
		message.messagetype = 5;
		message.contenttype = 2;
		message.invisible = 1;
		message.app = 2;
		return message;
	}
	
	public static BXIMMessage getSecretApproveExposure(String content){
		BXIMMessage message = new BXIMMessage();
		message.content = content;
		message.messagetype = 5;
		message.contenttype = 3;
		message.invisible = 1;
		message.app = 2;
		return message;
	}
	
	public static BXIMMessage getSecretDelete(String content){
		BXIMMessage message = new BXIMMessage();
		message.content = content;
		message.messagetype = 5;
		message.contenttype = 4;
		message.invisible = 1;
		message.app = 2;
		return message;
	}
	
	/**
	 * Returns the third underscore part of a five-part id, with no prefix check, unlike the fourth
	 * part that getChatId takes. Example: "a_b_c_d_e" gives "c", while "a_b" is returned
	 * unchanged.
	 */
	public static String getIdByIMUserId(String IMUserId) {
		String back = IMUserId;
		if (!Functions.isStringEmpty(IMUserId)) {
			String[] arr = IMUserId.split("_");
			if (arr.length == 5) {
				back = arr[2];
			}
		}
		// Anything Functions.isStringEmpty treats as empty, the input or the extracted part,
		// becomes "".
		if (Functions.isStringEmpty(back)) {
			back = "";
		}
		return back;
	}
	
	/**
	 * Keeps the text before the first "@". Example: "x@host/res" gives "x".
	 */
	public static String getIMUserIdFromMessageUserId(String messageUserId){
		if (!Functions.isStringEmpty(messageUserId)) {
			String[] arr = messageUserId.split("@");
			// split drops trailing empty strings, so an input made only of "@" characters yields
			// an empty array and falls through to "".
			if (arr.length > 0) {
				return arr[0];
			}
		}
		return "";
	}
	
	/**
	 * Same shape as getIMUserIdFromMessageUserId but splits on "/". Example: "x@host/res" gives
	 * "x@host".
	 */
	public static String getIMUserIdWithServieName(String messageUserId){
		if (!Functions.isStringEmpty(messageUserId)) {
			String[] arr = messageUserId.split("/");
			if (arr.length > 0) {
				return arr[0];
			}
		}
		return "";
	}

}
