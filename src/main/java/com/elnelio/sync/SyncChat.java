/*
 * Fetches a chat user's profile by IM user id on a background thread, merges each returned section
 * into the local database, and downloads chat audio and photos. Each operation builds a fresh
 * ChatPage from the stored home URL, encoding and context, so a listener must be registered
 * through the matching setter before the call it should hear about. The profile sync parses one
 * JSON reply whose keys (account, info, im, avatar, idphoto, requirement, location, locationthumb,
 * credit) each update their own table independently, then reports the server's result code.
 */
package com.elnelio.sync;

import android.content.Context;

import com.elnelio.base.ChatPage;
import com.elnelio.data.Credit;
import com.elnelio.data.DBCredit;
import com.elnelio.data.DBLocation;
import com.elnelio.data.DBUserAccount;
import com.elnelio.data.DBUserIM;
import com.elnelio.data.DBUserInfo;
import com.elnelio.data.DBUserPhoto;
import com.elnelio.data.DBUserRequirement;
import com.elnelio.data.Location;
import com.elnelio.data.UserAccount;
import com.elnelio.data.UserIM;
import com.elnelio.data.UserInfo;
import com.elnelio.data.UserPhoto;
import com.elnelio.data.UserRequirement;
import com.elnelio.lib.Functions;
import com.elnelio.setting.Setting;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SyncChat {

	/**
	 * Defaults that initHttpTimeOut can replace; the constructor passes these same values back
	 * through it.
	 */
	private int httpConnectTimeOut = 30000;
	private int httpResponseTimeOut = 30000;
	private String homeURL = "";
	private String encoding = "UTF-8";
	private Context context = null;

	/**
	 * Listeners stay null until their setter is called, and every call site checks for null, so an
	 * unset listener simply means no notification.
	 */
	private GetUserInfoByIMUserIdCallBack getUserInfoByIMUserIdCallBack = null;
	private DownloadAudioCallBack downloadAudioCallBack = null;
	private DownloadPhotoCallBack downloadPhotoCallBack = null;

	/**
	 * 说明：初始化HTTP连接超时、HTTP接收超时
	 */
	public SyncChat(String homeURL, String encoding, Context context) {

		this.homeURL = homeURL;
		this.encoding = encoding;
		this.context = context;

		this.initHttpTimeOut(this.httpConnectTimeOut, this.httpResponseTimeOut);

	}

	/**
	 * 说明：初始化HTTP连接超时、HTTP接收超时
	 */
	public void initHttpTimeOut(int httpConnectTimeOut, int httpResponseTimeOut) {

		this.httpConnectTimeOut = httpConnectTimeOut;
		this.httpResponseTimeOut = httpResponseTimeOut;

	}

	/**
	 * 说明：设置通过IMUSERID获取用户信息，并加入本地数据库的回调函数
	 */
	public void setOnGetUserInfoByIMUserIdCallBack(GetUserInfoByIMUserIdCallBack getUserInfoByIMUserIdCallBack) {

		this.getUserInfoByIMUserIdCallBack = getUserInfoByIMUserIdCallBack;

	}

	/**
	 * 说明：通过IMUSERID获取用户信息，并加入本地数据库
	 */
	public void getUserInfoByIMUserId(final String imuserid) {

		// The network request and database writes run on a new thread, so this method returns at
		// once and the listener is called later on that worker thread.
		new Thread(new Runnable() {
			@Override
			public void run() {

				UserAccount userAccount = new UserAccount();
				UserIM userIM = new UserIM();

				ChatPage chatPage = new ChatPage(homeURL, encoding, context);
				String response = chatPage.getUserInfoByIMUserId(imuserid);

				if (!Functions.isJson(response)) {
					if (getUserInfoByIMUserIdCallBack != null) {
						// A -100 result means the reply was not usable JSON. userAccount and userIM are
						// still the fresh, empty objects.
						getUserInfoByIMUserIdCallBack.OnGetUserInfoByIMUserIdCallBack(-100, userAccount, userIM);
					}
					Thread.currentThread().interrupt();
					return;
				}

				try {
					JSONTokener JsonParser = new JSONTokener(response);
					JSONObject JSONObj = (JSONObject) JsonParser.nextValue();
					// A missing or non-numeric result field throws JSONException and ends in the
					// catch below with -100.
					int result = JSONObj.getInt("result");

					// Any result other than 1 skips all storage, and the listener still gets that
					// code with the empty account and IM objects.
					if (result==1) {
						Gson gson = new Gson();
						String accountString = JSONObj.optString("account", "");
						if (Functions.isJson(accountString)) {
							userAccount = gson.fromJson(accountString, UserAccount.class);
							DBUserAccount dbUserAccount = new DBUserAccount(Setting.getDB(context));
							// Deleting by primid before inserting makes this a replace, so a row
							// for the same primid is never duplicated.
							dbUserAccount.deleteByPrimid(userAccount.primid);
							dbUserAccount.newUserAccount(userAccount);
						}

						String infoString = JSONObj.optString("info", "");
						if (Functions.isJson(infoString)) {
							UserInfo userInfo = gson.fromJson(infoString, UserInfo.class);
							DBUserInfo dbUserInfo = new DBUserInfo(Setting.getDB(context));
							// User info and requirement are keyed by the owning user's primid, so
							// each user keeps one row of each.
							dbUserInfo.deleteByUserPrimid(userInfo.userprimid);
							dbUserInfo.newUserInfo(userInfo);
						}

						String imString = JSONObj.optString("im", "");
						if (Functions.isJson(imString)) {
							userIM = gson.fromJson(imString, UserIM.class);
							DBUserIM dbUserIM = new DBUserIM(Setting.getDB(context));
							UserIM theUserIM = dbUserIM.getInfoByPrimid(userIM.primid);
							// A primid above zero is taken to mean the lookup found a stored row;
							// otherwise the IM record is inserted as new.
							if (theUserIM.primid > 0) {
								dbUserIM.updateInfo(userIM);
							} else {
								dbUserIM.newUserIM(userIM);
							}
						}

						String avatarString = JSONObj.optString("avatar", "");
						if (Functions.isJson(avatarString)) {
							UserPhoto userPhoto = gson.fromJson(avatarString, UserPhoto.class);
							DBUserPhoto dbUserPhoto = new DBUserPhoto(Setting.getDB(context));
							// Photos are inserted only when their primid is absent; an existing
							// photo row is left as it is and never updated from the reply.
							if (!dbUserPhoto.isExistByPrimid(userPhoto.primid)) {
								dbUserPhoto.newUserPhoto(userPhoto);
							}
						}

						String idPhotoString = JSONObj.optString("idphoto", "");
						if (Functions.isJson(idPhotoString)) {
							UserPhoto userPhoto = gson.fromJson(idPhotoString, UserPhoto.class);
							DBUserPhoto dbUserPhoto = new DBUserPhoto(Setting.getDB(context));
							if (!dbUserPhoto.isExistByPrimid(userPhoto.primid)) {
								dbUserPhoto.newUserPhoto(userPhoto);
							}
						}

						String requirementString = JSONObj.optString("requirement", "");
						if (Functions.isJson(requirementString)) {
							UserRequirement userRequirement = gson.fromJson(requirementString, UserRequirement.class);
							DBUserRequirement dbUserRequirement = new DBUserRequirement(Setting.getDB(context));
							dbUserRequirement.deleteByUserPrimid(userRequirement.userprimid);
							dbUserRequirement.newUserRequirement(userRequirement);
						}

						String locationString = JSONObj.optString("location", "");
						// Strings of ten characters or fewer, such as an empty list "[]" of length
						// 2, are treated as no locations and skipped.
						if (locationString.length()>10) {
							List<Location> addLocations = new ArrayList<Location>();
							List<Location> locations = gson.fromJson(locationString, new TypeToken<List<Location>>(){}.getType());
							DBLocation dbLocation = new DBLocation(Setting.getDB(context));
							// Status 1 means keep: a stored row is updated only when updatetime
							// differs, and an unknown one is queued. Any other status deletes the
							// row. For entries 7 (status 1, same updatetime), 8 (status 1, not
							// stored) and 9 (status 0), nothing changes for 7, 8 is queued and 9
							// is deleted.
							for (Location location : locations) {
								if (location.status == 1) {
									Location theLocation = dbLocation.getInfoArrByPrimid(location.primid);
									if (theLocation.primid > 0) {
										if (!location.updatetime.equals(theLocation.updatetime)) {
											dbLocation.updateInfo(location);
										}
									} else {
										addLocations.add(location);
									}
								} else {
									dbLocation.deleteByPrimid(location.primid);
								}
							}
							// Queued new locations go in as one batch after the loop; the list may
							// be empty.
							dbLocation.newLocations(addLocations);
						}

						String locationThumbString = JSONObj.optString("locationthumb", "");
						// This threshold is five characters, lower than the ten used for locations
						// and credits.
						if (locationThumbString.length()>5) {
							List<UserPhoto> userPhotoList = new ArrayList<UserPhoto>();
							List<UserPhoto> userPhotos = gson.fromJson(locationThumbString, new TypeToken<List<UserPhoto>>(){}.getType());
							DBUserPhoto dbUserPhoto = new DBUserPhoto(Setting.getDB(context));
							for (UserPhoto userPhoto : userPhotos) {
								if (!dbUserPhoto.isExistByPrimid(userPhoto.primid)) {
									userPhotoList.add(userPhoto);
								}
							}
							dbUserPhoto.newUserPhotos(userPhotoList);
						}

						String creditString = JSONObj.optString("credit", "");
						if (creditString.length()>10) {
							List<Credit> creditList = new ArrayList<Credit>();
							List<Credit> credits = gson.fromJson(creditString, new TypeToken<List<Credit>>(){}.getType());
							DBCredit dbCredit = new DBCredit(Setting.getDB(context));
							// Credits follow the same keep, update or delete rule as locations,
							// with new ones batched into creditList.
							for (Credit credit : credits) {
								if (credit.status == 1) {
									Credit theCredit = dbCredit.getInfoByPrimid(credit.primid);
									if (theCredit.primid > 0) {
										if (!credit.updatetime.equals(theCredit.updatetime)) {
											dbCredit.updateInfo(credit);
										}
									} else {
										creditList.add(credit);
									}
								} else {
									dbCredit.deleteByPrimid(credit.primid);
								}
							}
							dbCredit.newCredits(creditList);
						}
					}

					if(getUserInfoByIMUserIdCallBack != null) {
						// userAccount and userIM are the parsed objects only if their sections
						// were valid JSON; otherwise they are still the fresh, empty instances.
						getUserInfoByIMUserIdCallBack.OnGetUserInfoByIMUserIdCallBack(result, userAccount, userIM);
					}

				} catch (JSONException e1) {
					e1.printStackTrace();
					if (getUserInfoByIMUserIdCallBack != null) {
						getUserInfoByIMUserIdCallBack.OnGetUserInfoByIMUserIdCallBack(-100, userAccount, userIM);
					}
				}

				Thread.currentThread().interrupt();
			}
		}).start();

	}

	/**
	 * result is 1 for success, -100 when the reply is unusable or fails JSON parsing, or any other
	 * code the server returned.
	 */
	public interface GetUserInfoByIMUserIdCallBack {
		void OnGetUserInfoByIMUserIdCallBack(int result, UserAccount userAccount, UserIM userIM);
	}

	/**
	 * 说明：设置音频下载回调函数
	 */
	public void setOnDownloadAudioCallBack(DownloadAudioCallBack downloadAudioCallBack) {

		this.downloadAudioCallBack = downloadAudioCallBack;

	}

	/**
	 * 说明：下载音频
	 */
	public void downloadAudio(int id, String dir, String fileName) {

		// Unlike the profile sync, this runs on the caller's thread and blocks until downAudio
		// returns.
		ChatPage chatPage = new ChatPage(homeURL, encoding, context);
		chatPage.downAudio(id, dir, fileName);

		if (downloadAudioCallBack != null) {
			// The listener always receives 1 once downAudio returns; nothing here inspects what
			// the download did.
			downloadAudioCallBack.onDownloadAudioCallBack(1);
		}

	}

	public interface DownloadAudioCallBack {
		void onDownloadAudioCallBack(int result);
	}

	/**
	 * 说明：设置照片下载回调函数
	 */
	public void setOnDownloadPhotoCallBack(DownloadPhotoCallBack downloadPhotoCallBack) {

		this.downloadPhotoCallBack = downloadPhotoCallBack;

	}

	/**
	 * 说明：下载照片
	 */
	public void downloadPhoto(int id, String dir, String fileName) {

		ChatPage chatPage = new ChatPage(homeURL, encoding, context);
		// Runs on the caller's thread, and the listener below gets 1 as soon as downPhoto returns.
		chatPage.downPhoto(id, dir, fileName);

		if (downloadPhotoCallBack != null) {
			downloadPhotoCallBack.onDownloadPhotoCallBack(1);
		}

	}

	/**
	 * result is always 1 for calls made through downloadPhoto.
	 */
	public interface DownloadPhotoCallBack {
		void onDownloadPhotoCallBack(int result);
	}

}
