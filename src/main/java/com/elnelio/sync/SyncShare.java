/*
 * Syncs the app's share data between a remote server and the local database. Each public operation
 * starts a new thread, calls the matching SharePage request, parses the JSON reply and merges the
 * returned records into local tables through DB helpers opened on Setting.getDB(context). The
 * reply's integer "result" picks the path: 1 merges data, -1 on share-level calls purges the share
 * with its likes, comments, photos and feed rows, and a reply Functions.isJson rejects is reported
 * as -100. Callers get results only through the listener set with the matching setOn... method,
 * which is called on the worker thread after the database writes.
 */
package com.elnelio.sync;

import android.content.Context;

import com.elnelio.base.SharePage;
import com.elnelio.data.Credit;
import com.elnelio.data.DBCredit;
import com.elnelio.data.DBLocation;
import com.elnelio.data.DBShare;
import com.elnelio.data.DBShareComment;
import com.elnelio.data.DBShareFeed;
import com.elnelio.data.DBShareLike;
import com.elnelio.data.DBSharePhoto;
import com.elnelio.data.DBUserAccount;
import com.elnelio.data.DBUserIM;
import com.elnelio.data.DBUserInfo;
import com.elnelio.data.DBUserPhoto;
import com.elnelio.data.DBUserRequirement;
import com.elnelio.data.Location;
import com.elnelio.data.Share;
import com.elnelio.data.ShareComment;
import com.elnelio.data.ShareFeed;
import com.elnelio.data.ShareLike;
import com.elnelio.data.SharePhoto;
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

/**
 * One instance holds one set of connection settings plus one listener slot per operation. Several
 * operations can be in flight at once, each on its own thread, and they share those listener
 * fields. A listener that is set again is replaced, so only the latest one is notified.
 */
public class SyncShare {
	
	//HTTP访问超时设置
	private int httpConnectTimeOut = 30000,httpResponseTimeOut = 30000;
	/**
	 * The constructor overwrites both defaults. Every SharePage created by a worker thread gets
	 * these values unchanged.
	 */
	private String homeURL = "",encoding= "UTF-8";
	/**
	 * Used both to build each SharePage and to obtain the database through Setting.getDB. It is
	 * held for the life of the instance and read from every worker thread.
	 */
	private Context context = null;
	
	/**
	 * Stores the arguments as given, with no null or empty checks, so a bad URL or encoding only
	 * surfaces when a worker thread makes its request.
	 */
	public SyncShare(String _homeURL,String _encoding,Context _context){
		this.homeURL = _homeURL;
		this.encoding = _encoding;
		this.context = _context;
		// Re-applies the field defaults, which makes the timeout state identical whether or not a
		// caller later calls initHttpTimeOut.
		initHttpTimeOut(httpConnectTimeOut,httpResponseTimeOut);
	}
	/**
	 * Only assigns the two fields. Zero or negative values are stored as they are, with no range
	 * check.
	 */
	public void initHttpTimeOut(int connectTimeOut, int responseTimeOut){
		this.httpConnectTimeOut = connectTimeOut;
		this.httpResponseTimeOut = responseTimeOut;
	}
	
	
	
	/**
	 * Listener for newShare. While it is null the worker still writes to the database but the
	 * outcome is dropped.
	 */
	private NewShareCallBack newShareCallBack = null;
	
	/**
	 * Receives 1 on success, -100 when the reply is not JSON, or whatever other code the server
	 * sent. On anything but a successful parse of "data", the share is an empty Share.
	 */
	public interface NewShareCallBack{		
		public abstract void OnNewShareCallBack(int result, Share share);
	}
	
	/**
	 * The worker reads this field only after the reply is processed. The listener in place at that
	 * moment is the one called, not the one present when newShare was invoked.
	 */
	public void setOnNewShareCallBack(NewShareCallBack newShareCallBack){
		this.newShareCallBack = newShareCallBack;
	}

	/**
	 * Sends a new share with its text, type, photo count and two sets of coordinates. Every
	 * argument is forwarded to SharePage.newShare in the same order. The method returns at once
	 * and reports through NewShareCallBack.
	 */
	public void newShare(final String content, final int type, final int photoNums, final int locationId, final String locationProvince,
						 final String locationCity, final String locationDistrict,final double locationLatitude,final double locationLongitude,final int locationAccuracy,
						 final double positionLatitude,final double positionLongitude,final String positionAddress){
		// The request blocks while it waits for the network, so it runs off the caller's thread.
		// Any number of calls may overlap, each with its own thread.
		new Thread(new Runnable() {
		@Override
		public void run() {
			// Default passed to the callback when the reply carries no usable "data", so the
			// listener never receives null here.
			Share share = new Share();
			SharePage sharePage = new SharePage(homeURL, encoding, context);
			String json = sharePage.newShare(content, type, photoNums, locationId, locationProvince, locationCity,
											 locationDistrict, locationLatitude, locationLongitude, locationAccuracy,
											 positionLatitude, positionLongitude, positionAddress);
			int result = 0;
			// Only a reply that Functions.isJson accepts is parsed. Anything else, such as an
			// empty reply after a failed request, goes to the else branch and is reported as -100.
			if(Functions.isJson(json)){
			try {
				JSONTokener JsonParser = new JSONTokener(json);
				// Casts the first JSON value to an object, which assumes the server replies with a
				// top-level object.
				JSONObject JSONObj = (JSONObject) JsonParser.nextValue();
				// getInt throws JSONException when "result" is absent or not numeric. The catch
				// below then prints the trace and no callback is made.
				result = JSONObj.getInt("result");				
				if(result == 1){
					Gson gson = new Gson();
					// optString with a default of "" lets a missing "data" key fall through to the
					// isJson check instead of throwing.
					String dataStr = JSONObj.optString("data", "");
					if(Functions.isJson(dataStr)){
						share = gson.fromJson(dataStr, Share.class);
						DBShare dbShare = new DBShare(Setting.getDB(context));
						// Inserted directly, without the existence check other methods use, since
						// the server has just created this share.
						dbShare.newShare(share);
					}
					// The server may also return the feed entry for the new share. Storing it here
					// keeps the local feed in step without a separate feed sync.
					String shareFeedStr = JSONObj.optString("sharefeed", "");
					if(Functions.isJson(shareFeedStr)){
						ShareFeed shareFeed = gson.fromJson(shareFeedStr, ShareFeed.class);
						DBShareFeed dbShareFeed = new DBShareFeed(Setting.getDB(context));
						dbShareFeed.newShareFeed(shareFeed);
					}
				}
				// Called on the worker thread, so a listener that touches views must hand off to
				// the UI thread itself. For a result other than 1, no database writes happen.
				if(newShareCallBack != null){newShareCallBack.OnNewShareCallBack(result, share);}
			} catch (JSONException e) {
				e.printStackTrace();
			}}
			else{if(newShareCallBack != null)newShareCallBack.OnNewShareCallBack(-100, share);}			
			// Sets the interrupt flag just before run returns. The thread ends right after either
			// way.
			Thread.currentThread().interrupt();			
		}
		}).start();
	};
	
	/**
	 * Listener for shareInfo. It is read once, at the end of that method's worker thread.
	 */
	private ShareInfoCallBack shareInfoCallBack = null;
	
	public interface ShareInfoCallBack{		
		/**
		 * The two lists are exactly what the server sent, including entries whose status caused a
		 * local delete. They are empty when the matching section was absent or too short.
		 */
		public abstract void OnShareInfoCallBack(int result, Share share, List<ShareComment> shareCommentList, List<ShareLike> shareLikeList);
	}
	
	public void setOnShareInfoCallBack(ShareInfoCallBack shareInfoCallBack){
		this.shareInfoCallBack = shareInfoCallBack;
	}
	
	/**
	 * Fetches one share with its photos, comments, likes and the related user, location and credit
	 * records, merging each into its table. _primid is also the share key used for the local purge
	 * when the server answers -1. bid and nums are only forwarded to SharePage.shareInfo.
	 */
	public void shareInfo(final int _primid, final int bid, final int nums){
		new Thread(new Runnable() {
		@Override
		public void run() {
			Share share = new Share();
			List<ShareComment> shareCommentList = new ArrayList<ShareComment>();
			List<ShareLike> shareLikeList = new ArrayList<ShareLike>();
			SharePage sharePage = new SharePage(homeURL, encoding, context);
			String json = sharePage.shareInfo(_primid, bid, nums);
			int result = 0;
			if(Functions.isJson(json)){
			try {
				JSONTokener JsonParser = new JSONTokener(json);
				JSONObject JSONObj = (JSONObject) JsonParser.nextValue();
				result = JSONObj.getInt("result");				
				if(result == 1){
					Gson gson = new Gson();
					String dataStr = JSONObj.optString("data", "");
					if(Functions.isJson(dataStr)){
						share = gson.fromJson(dataStr, Share.class);
						DBShare dbShare = new DBShare(Setting.getDB(context));
						// A share with status -1 removes only its own row here. Its photos,
						// comments and likes stay unless the server lists them with a removal
						// status.
						if(share.status == -1){
							dbShare.deleteByPrimid(share.primid);
						}else{	
						// A lookup that finds nothing returns an object whose primid is not
						// positive, so primid > 0 is the existence test.
						Share _tempShare = dbShare.getInfoByPrimid(share.primid);
						if(_tempShare.primid > 0){
							// Timestamps are compared as text. The row is rewritten only when the
							// server's updatetime string differs from the stored one. For example,
							// stored and received values that are identical skip the write, while
							// any difference, even in format, triggers updateInfo.
							if(!share.updatetime.equals(_tempShare.updatetime)){
								dbShare.updateInfo(share);
							}
						}else{
							dbShare.newShare(share);
						}}
					}
					String photoStr = JSONObj.optString("photo", "");
					// Sections of 10 characters or fewer are skipped. That covers "" for a missing
					// key and "[]" (2 characters) for an empty array, so empty sections cost no
					// database work.
					if(photoStr.length() > 10){
						List<SharePhoto> sharePhotoList = gson.fromJson(photoStr, new TypeToken<List<SharePhoto>>(){}.getType());
						List<SharePhoto> addSharePhotoList = new ArrayList<SharePhoto>();
						DBSharePhoto dbSharePhoto = new DBSharePhoto(Setting.getDB(context));
						// Photos are only added. A photo already stored under the same primid is
						// left untouched, and none are updated or deleted here.
						for(SharePhoto item:sharePhotoList){
							if(!dbSharePhoto.isExist(item.primid)){
								addSharePhotoList.add(item);
							}
						}
						dbSharePhoto.newSharePhotos(addSharePhotoList);
					}
					String commentStr = JSONObj.optString("comment", "");
					if(commentStr.length() > 10){
						// The parsed list replaces the empty default, so the callback receives
						// every comment from the server, not just the new ones.
						shareCommentList = gson.fromJson(commentStr, new TypeToken<List<ShareComment>>(){}.getType());
						List<ShareComment> addShareCommentList = new ArrayList<ShareComment>();
						DBShareComment dbShareComment = new DBShareComment(Setting.getDB(context));
						for(ShareComment item:shareCommentList){
							// Status 1 means keep or refresh the comment. Any other status deletes
							// the local row by primid, and such comments are never inserted.
							if(item.status == 1){
							ShareComment _tempShareComment = dbShareComment.getInfoByPrimid(item.primid);
							if(_tempShareComment.primid > 0){
								if(!item.updatetime.equals(_tempShareComment.updatetime)){
									dbShareComment.updateInfo(item);
								}
							}else{
								addShareCommentList.add(item);
							}}else{
								dbShareComment.deleteByPrimid(item.primid);
							}
						}
						// New comments are inserted in one batch after the loop. An empty batch is
						// passed through when every comment was already known or removed.
						dbShareComment.newShareComments(addShareCommentList);
					}
					String likeStr = JSONObj.optString("like", "");
					if(likeStr.length() > 10){
						// Same keep, refresh or delete rule as comments. The full parsed list,
						// including removed likes, goes back to the callback.
						shareLikeList = gson.fromJson(likeStr, new TypeToken<List<ShareLike>>(){}.getType());
						List<ShareLike> addShareLikeList = new ArrayList<ShareLike>();
						DBShareLike dbShareLike = new DBShareLike(Setting.getDB(context));
						for(ShareLike item:shareLikeList){
							if(item.status == 1){
							ShareLike _tempShareLike = dbShareLike.getInfoByPrimid(item.primid);
							if(_tempShareLike.primid > 0){
								if(!item.updatetime.equals(_tempShareLike.updatetime)){
									dbShareLike.updateInfo(item);
								}
							}else{
								addShareLikeList.add(item);
							}}else{
								dbShareLike.deleteByPrimid(item.primid);
							}
						}
						dbShareLike.newShareLikes(addShareLikeList);
					}
					String accountStr = JSONObj.optString("account", "");
					// Accounts carry no status check here, so they are inserted or refreshed but
					// never deleted by this sync.
					if(accountStr.length() > 10){
						List<UserAccount> userAccountList = new ArrayList<UserAccount>();
						List<UserAccount> addUserAccountList = gson.fromJson(accountStr, new TypeToken<List<UserAccount>>(){}.getType());
						DBUserAccount dbUserAccount = new DBUserAccount(Setting.getDB(context));
						for(UserAccount item:addUserAccountList){
							UserAccount _tempUserAccount = dbUserAccount.getInfoByPrimid(item.primid);
							if(_tempUserAccount.primid > 0){
								if(!item.updatetime.equals(_tempUserAccount.updatetime)){
									dbUserAccount.updateInfo(item);
								}
							}else{
								userAccountList.add(item);
							}
						}
						dbUserAccount.newUserAccounts(userAccountList);
					}
					String infoStr = JSONObj.optString("info", "");
					if(infoStr.length() > 10){
						List<UserInfo> userInfoList = new ArrayList<UserInfo>();
						List<UserInfo> addUserInfoList = gson.fromJson(infoStr,new TypeToken<List<UserInfo>>(){}.getType());
						DBUserInfo dbUserInfo = new DBUserInfo(Setting.getDB(context));
						for(UserInfo item:addUserInfoList){
							// User info is matched by userprimid rather than primid, so each user
							// keeps at most the one row this lookup finds.
							UserInfo _tempUserInfo = dbUserInfo.getInfoByUserPrimid(item.userprimid);
							if(_tempUserInfo.primid > 0){
								if(!item.updatetime.equals(_tempUserInfo.updatetime)){
									dbUserInfo.updateInfo(item);
								}
							}else{
								userInfoList.add(item);
							}
						}
						dbUserInfo.newUserInfos(userInfoList);
					}
					// Called without a default. org.json still returns "" for a missing key, so
					// the length check skips it like the other sections.
					String imStr = JSONObj.optString("im");
					if(imStr.length() > 10){
						DBUserIM dbUserIM = new DBUserIM(Setting.getDB(context));
						List<UserIM> addUserIMList = gson.fromJson(imStr, new TypeToken<List<UserIM>>(){}.getType());
						List<UserIM> userIMList = new ArrayList<UserIM>();
						for(UserIM item:addUserIMList){
							UserIM _tempUserIM = dbUserIM.getInfoByPrimid(item.primid);
							if(_tempUserIM.primid > 0){
								// IM rows are rewritten whenever they already exist, with no
								// updatetime comparison.
								dbUserIM.updateInfo(item);
							}else{
								userIMList.add(item);
							}
						}
						dbUserIM.newUserIMs(userIMList);			
					}
					// Avatars, ID photos and location thumbnails all go into the same user-photo
					// table. A primid already stored by any of the three sections blocks a second
					// insert.
					String avatarStr = JSONObj.optString("avatar","");
					if(avatarStr.length() > 10){
						List<UserPhoto> addUserPhoto = new ArrayList<UserPhoto>();
						List<UserPhoto> userPhotoList = gson.fromJson(avatarStr, new TypeToken<List<UserPhoto>>(){}.getType());
						DBUserPhoto dbUserPhoto = new DBUserPhoto(Setting.getDB(context));
						for(UserPhoto item:userPhotoList){
							if(!dbUserPhoto.isExistByPrimid(item.primid)){
								addUserPhoto.add(item);
							}
						}
						dbUserPhoto.newUserPhotos(addUserPhoto);
					}
					String idphotoStr = JSONObj.optString("idphoto", "");
					if(idphotoStr.length() > 10){
						List<UserPhoto> addUserPhoto = new ArrayList<UserPhoto>();
						List<UserPhoto> userPhotoList = gson.fromJson(idphotoStr, new TypeToken<List<UserPhoto>>(){}.getType());
						DBUserPhoto dbUserPhoto = new DBUserPhoto(Setting.getDB(context));
						for(UserPhoto item:userPhotoList){
							if(!dbUserPhoto.isExistByPrimid(item.primid)){
								addUserPhoto.add(item);
							}
						}
						dbUserPhoto.newUserPhotos(addUserPhoto);
					}
					String requirementStr = JSONObj.optString("requirement", "");
					if(requirementStr.length() > 10){
						List<UserRequirement> addUserRequirementList = new ArrayList<UserRequirement>();
						List<UserRequirement> userRequirementList = gson.fromJson(requirementStr, new TypeToken<List<UserRequirement>>(){}.getType());
						DBUserRequirement dbUserRequirement = new DBUserRequirement(Setting.getDB(context));
						for(UserRequirement item:userRequirementList){
							// Requirements, like user info, are matched by userprimid, while the
							// record written keeps its own primid.
							UserRequirement _tempRequirement = dbUserRequirement.getInfoByUserPrimid(item.userprimid);
							if(_tempRequirement.primid > 0){
								if(!item.updatetime.equals(_tempRequirement.updatetime)){
									dbUserRequirement.updateInfo(item);
								}
							}else{
								addUserRequirementList.add(item);
							}
						}
						dbUserRequirement.newUserRequirements(addUserRequirementList);	
					}
					String locationStr = JSONObj.optString("location", "");
					if(locationStr.length() > 10){
						List<Location> locationList = new ArrayList<Location>();
						List<Location> addLocationList = gson.fromJson(locationStr, new TypeToken<List<Location>>(){}.getType());
						DBLocation dbLocation = new DBLocation(Setting.getDB(context));
						for(Location item:addLocationList){
							// Status 1 keeps or refreshes a location. Any other status deletes it
							// locally.
							if(item.status == 1){
							// Locations use getInfoArrByPrimid for lookup, while the other tables
							// use getInfoByPrimid or getInfoByUserPrimid. The existence test is
							// still primid > 0.
							Location _tempLocation = dbLocation.getInfoArrByPrimid(item.primid);
							if(_tempLocation.primid > 0){
								if(!item.updatetime.equals(_tempLocation.updatetime)){
									dbLocation.updateInfo(item);
								}
							}else{
								locationList.add(item);
							}
							}else{
								dbLocation.deleteByPrimid(item.primid);
							}
						}
						dbLocation.newLocations(locationList);
					}
					String locationThumbStr = JSONObj.optString("locationthumb", "");
					if(locationThumbStr.length() > 10){
						List<UserPhoto> addUserPhotoList = new ArrayList<UserPhoto>();
						List<UserPhoto> userPhotoList = gson.fromJson(locationThumbStr, new TypeToken<List<UserPhoto>>(){}.getType());
						DBUserPhoto dbUserPhoto = new DBUserPhoto(Setting.getDB(context));
						for(UserPhoto item:userPhotoList){
							if(!dbUserPhoto.isExistByPrimid(item.primid)){
								addUserPhotoList.add(item);
							}
						}
						dbUserPhoto.newUserPhotos(addUserPhotoList);
					}
					String creditStr = JSONObj.optString("credit", "");
					if(creditStr.length() > 10){
						List<Credit> creditList = new ArrayList<Credit>();
						List<Credit> addCreditList = gson.fromJson(creditStr, new TypeToken<List<Credit>>(){}.getType());
						DBCredit dbCredit = new DBCredit(Setting.getDB(context));
						for(Credit item:addCreditList){
							// Credits follow the same status rule as comments and locations: only
							// status 1 is inserted or refreshed, and any other status deletes the
							// local row.
							if(item.status == 1){
							Credit _tempCredit = dbCredit.getInfoByPrimid(item.primid);
							if(_tempCredit.primid > 0){
								if(!item.updatetime.equals(_tempCredit.updatetime)){
									dbCredit.updateInfo(item);
								}
							}else{
								creditList.add(item);
							}}else{
								dbCredit.deleteByPrimid(item.primid);
							}
						}
						dbCredit.newCredits(creditList);
					}
				}else if(result == -1){
					DBShareLike dbShareLike = new DBShareLike(Setting.getDB(context));
					dbShareLike.deleteBySharePrimid(_primid);
					
					DBShareComment dbShareComment = new DBShareComment(Setting.getDB(context));
					dbShareComment.deleteBySharePrimid(_primid);
					
					DBSharePhoto dbSharePhoto = new DBSharePhoto(Setting.getDB(context));
					dbSharePhoto.deleteSharePrimid(_primid);
					
					DBShare dbShare = new DBShare(Setting.getDB(context));
					dbShare.deleteByPrimid(_primid);
					
					DBShareFeed dbShareFeed = new DBShareFeed(Setting.getDB(context));
					dbShareFeed.deleteBySharePrimid(_primid);
				}
				// Reached for any parsed result. For codes other than 1 the share and lists are
				// the empty defaults.
				if(shareInfoCallBack != null){shareInfoCallBack.OnShareInfoCallBack(result, share, shareCommentList, shareLikeList);}
			} catch (JSONException e) {
				e.printStackTrace();
			}}
			else{if(shareInfoCallBack != null){shareInfoCallBack.OnShareInfoCallBack(-100, share, shareCommentList, shareLikeList);}}
			Thread.currentThread().interrupt();
		}
		}).start();
	};
	
	/**
	 * Listener for like. It is read once, when that method's worker finishes.
	 */
	private LikeCallBack likeCallBack = null;
	
	public interface LikeCallBack{		
		/**
		 * islike comes from the reply and is 0 when the key is absent. The ShareLike is empty
		 * unless "data" held a like record.
		 */
		public abstract void OnLikeCallBack(int result, int islike, ShareLike shareLike);
	}
	
	public void setOnLikeCallBack(LikeCallBack likeCallBack){
		this.likeCallBack = likeCallBack;
	}
	
	/**
	 * userprimid is used only locally, to clear that user's existing like on the share before
	 * storing the server's answer. It is not sent with the request.
	 */
	public void like(final int userprimid, final int _primid, final int bid, final double latitude, final double longitude){
		new Thread(new Runnable() {
		@Override
		public void run() {
			int _islike = 0;
			ShareLike shareLike = new ShareLike();
			SharePage sharePage = new SharePage(homeURL, encoding, context);
			String json = sharePage.like(_primid, bid, latitude,longitude);
			int result = 0;
			if(Functions.isJson(json)){
			try {
				JSONTokener JsonParser = new JSONTokener(json);
				JSONObject JSONObj = (JSONObject) JsonParser.nextValue();
				result = JSONObj.getInt("result");
				// Read before the result check, so even a failed or purged result reports whatever
				// islike the server sent.
				_islike = JSONObj.optInt("islike", 0);
				if(result == 1){
					DBShareLike dbShareLike = new DBShareLike(Setting.getDB(context));
					// The user's prior like for this share is removed regardless of what follows.
					// A new row is inserted only when "data" holds JSON, so a reply without data
					// leaves the user with no local like on this share.
					dbShareLike.deleteByShareLike(userprimid, _primid);
					Gson gson = new Gson();
					String dataStr = JSONObj.optString("data", "");
					if(Functions.isJson(dataStr)){
						shareLike = gson.fromJson(dataStr, ShareLike.class);
						dbShareLike.newShareLike(shareLike);
					}
					// The reply's copy of the share, carrying its refreshed counts, overwrites the
					// local row with updateInfo and no updatetime comparison.
					DBShare dbShare = new DBShare(Setting.getDB(context));
					String shareStr = JSONObj.optString("share", "");
					if(Functions.isJson(shareStr)){
						Share share = gson.fromJson(shareStr, Share.class);
						dbShare.updateInfo(share);
					}
				}else if(result == -1){
					DBShareLike dbShareLike = new DBShareLike(Setting.getDB(context));
					dbShareLike.deleteBySharePrimid(_primid);
					
					DBShareComment dbShareComment = new DBShareComment(Setting.getDB(context));
					dbShareComment.deleteBySharePrimid(_primid);
					
					DBSharePhoto dbSharePhoto = new DBSharePhoto(Setting.getDB(context));
					dbSharePhoto.deleteSharePrimid(_primid);
					
					DBShare dbShare = new DBShare(Setting.getDB(context));
					dbShare.deleteByPrimid(_primid);
					
					DBShareFeed dbShareFeed = new DBShareFeed(Setting.getDB(context));
					dbShareFeed.deleteBySharePrimid(_primid);
				}
				// Called on the worker thread after all writes, for every parsed result.
				if(likeCallBack != null){likeCallBack.OnLikeCallBack(result, _islike, shareLike);}
			} catch (JSONException e) {
				e.printStackTrace();
			}}
			else{if(likeCallBack != null)likeCallBack.OnLikeCallBack(-100, _islike, shareLike);}			
			Thread.currentThread().interrupt();			
		}
		}).start();
	};

	/**
	 * Listener for comment. It follows the same rules as the other listener fields.
	 */
	private CommentCallBack commentCallBack = null;//评论回调
	public interface CommentCallBack{	
		public abstract void OnCommentCallBack(int result, ShareComment shareComment);
	}	
	public void setOnCommentCallBack(CommentCallBack commentCallBack){
		this.commentCallBack = commentCallBack;
	}	
	/**
	 * 评论
	 * @param _primid 分享主键
	 * @param text 评论内容
	 * @param latitude 纬度
	 * @param longitude 经度
	 * @param at at的用户
	 */
	public void comment(final int _primid, final int bid, final String text,final double latitude, final double longitude, final int at){
		// Posts a comment and, on success, stores the returned comment and the share's refreshed
		// record. bid and at are forwarded to SharePage.comment along with the text and
		// coordinates.
		new Thread(new Runnable() {
		@Override
		public void run() {
			ShareComment shareComment = new ShareComment();
			SharePage sharePage = new SharePage(homeURL, encoding, context);
			String json = sharePage.comment(_primid, bid, text, latitude,longitude, at);
			int result = 0;
			if(Functions.isJson(json)){
			try {
				JSONTokener JsonParser = new JSONTokener(json);
				JSONObject JSONObj = (JSONObject) JsonParser.nextValue();
				result = JSONObj.getInt("result");
				if(result == 1){
					Gson gson = new Gson();
					String dataStr = JSONObj.optString("data", "");
					if(Functions.isJson(dataStr)){
						shareComment = gson.fromJson(dataStr, ShareComment.class);
						DBShareComment dbShareComment = new DBShareComment(Setting.getDB(context));
						// Inserted without an existence check, since this comment was just created
						// by the server.
						dbShareComment.newShareComment(shareComment);
					}
					DBShare dbShare = new DBShare(Setting.getDB(context));
					String shareStr = JSONObj.optString("share", "");
					if(Functions.isJson(shareStr)){
						Share share = gson.fromJson(shareStr, Share.class);
						// Overwrites the local share with the server's copy whenever "share" holds
						// JSON.
						dbShare.updateInfo(share);
					}
				}else if(result == -1){
					DBShareLike dbShareLike = new DBShareLike(Setting.getDB(context));
					dbShareLike.deleteBySharePrimid(_primid);
					
					DBShareComment dbShareComment = new DBShareComment(Setting.getDB(context));
					dbShareComment.deleteBySharePrimid(_primid);
					
					DBSharePhoto dbSharePhoto = new DBSharePhoto(Setting.getDB(context));
					dbSharePhoto.deleteSharePrimid(_primid);
					
					DBShare dbShare = new DBShare(Setting.getDB(context));
					dbShare.deleteByPrimid(_primid);
					
					DBShareFeed dbShareFeed = new DBShareFeed(Setting.getDB(context));
					dbShareFeed.deleteBySharePrimid(_primid);
				}
				// The comment is the empty default unless result was 1 and "data" parsed.
				if(commentCallBack != null){commentCallBack.OnCommentCallBack(result, shareComment);}
			} catch (JSONException e) {
				e.printStackTrace();
			}}
			else{if(commentCallBack != null){commentCallBack.OnCommentCallBack(-100, shareComment);}}			
			Thread.currentThread().interrupt();			
		}
		}).start();
	};

	/**
	 * Listener for deleteComment. It receives only the result code.
	 */
	private DeleteCommentCallBack deleteCommentCallBack = null;
	public interface DeleteCommentCallBack{		
		public abstract void onDeleteCommentCallBack(int result);
	}	
	public void setOnDeleteCommentCallBack(DeleteCommentCallBack deleteCommentCallBack){
		this.deleteCommentCallBack = deleteCommentCallBack;
	}	
	/**
	 * 删除评论
	 * @param _primid 评论主键
	 */
	public void deleteComment(final int _primid){
		// Asks the server to delete a comment and then removes it locally by the same primid.
		new Thread(new Runnable() {
		@Override
		public void run() {
			SharePage sharePage = new SharePage(homeURL, encoding, context);
			String json = sharePage.deleteComment(_primid);
			int result = 0;
			if(Functions.isJson(json)){
			try {
				JSONTokener JsonParser = new JSONTokener(json);
				JSONObject JSONObj = (JSONObject) JsonParser.nextValue();
				result = JSONObj.getInt("result");
				// Besides success, codes -1 and -2 also remove the local row, so the comment
				// disappears from the device for all three outcomes. Other codes keep it.
				if(result == 1 || result == -1 || result == -2){
					DBShareComment dbShareComment = new DBShareComment(Setting.getDB(context));
					dbShareComment.deleteByPrimid(_primid);
				}
				// The result code is passed through as received, so listeners can tell the three
				// delete codes apart.
				if(deleteCommentCallBack != null){deleteCommentCallBack.onDeleteCommentCallBack(result);}
			} catch (JSONException e) {
				e.printStackTrace();
			}}
			else{if(deleteCommentCallBack != null){deleteCommentCallBack.onDeleteCommentCallBack(-100);}}			
			Thread.currentThread().interrupt();
			}
		}).start();
	};
	
	/**
	 * Listener for deleteShareFeed. It receives only the result code.
	 */
	private DeleteShareFeedCallBack deleteShareFeedCallBack = null;
	public interface DeleteShareFeedCallBack{		
		public abstract void onDeleteShareFeedCallBack(int result);
	}	
	public void setOnDeleteShareFeedCallBack(DeleteShareFeedCallBack deleteShareFeedCallBack){
		this.deleteShareFeedCallBack = deleteShareFeedCallBack;
	}	
	/**
	 * 删除ShareFeed
	 * @param userprimid 用户主键
	 * @param _primid ShareFeed主键
	 */
	public void deleteShareFeed(final int userprimid, final int _primid){
		// Deletes a feed entry and, when the underlying share belongs to userprimid, also that
		// share with its likes, comments and photos. Only _primid is sent to the server.
		// userprimid is used only for the local ownership check.
		new Thread(new Runnable() {
		@Override
		public void run() {
			SharePage sharePage = new SharePage(homeURL, encoding, context);
			String json = sharePage.deleteShareFeed(_primid);
			int result = 0;
			if(Functions.isJson(json)){
			try {
				JSONTokener JsonParser = new JSONTokener(json);
				JSONObject JSONObj = (JSONObject) JsonParser.nextValue();
				result = JSONObj.getInt("result");
				// Codes 1 and -1 both clear local data. Any other code leaves the database as it
				// was.
				if(result == 1 || result == -1){
					DBShareFeed dbShareFeed = new DBShareFeed(Setting.getDB(context));
					// The feed row is read before it is deleted because its shareprimid is needed
					// to find the share afterwards. Swapping these two lines would lose that link.
					ShareFeed shareFeed = dbShareFeed.getInfoByPrimid(_primid);
					dbShareFeed.deleteByPrimid(_primid);
					DBShare dbShare = new DBShare(Setting.getDB(context));
					Share share = dbShare.getInfoByPrimid(shareFeed.shareprimid);
					// The share's own data is removed only when the stored owner matches
					// userprimid. Deleting someone else's share from one's feed keeps that share's
					// local rows.
					if(share.userprimid == userprimid){
						DBShareLike dbShareLike = new DBShareLike(Setting.getDB(context));
						dbShareLike.deleteBySharePrimid(share.primid);
						
						DBShareComment dbShareComment = new DBShareComment(Setting.getDB(context));
						dbShareComment.deleteBySharePrimid(share.primid);
						
						DBSharePhoto dbSharePhoto = new DBSharePhoto(Setting.getDB(context));
						dbSharePhoto.deleteSharePrimid(share.primid);
						
						// The share row goes last, after its children, using the same dbShare
						// instance that performed the lookup.
						dbShare.deleteByPrimid(share.primid);
					}
				}
				if(deleteShareFeedCallBack != null){deleteShareFeedCallBack.onDeleteShareFeedCallBack(result);}
			} catch (JSONException e) {
				e.printStackTrace();
			}}
			else{if(deleteShareFeedCallBack != null){deleteShareFeedCallBack.onDeleteShareFeedCallBack(-100);}}			
			Thread.currentThread().interrupt();
			}
		}).start();
	};
	
	
	/**
	 * Listener for commentList. It is called with the full page of comments parsed from "data".
	 */
	private CommentListCallBack commentListCallBack = null;
	public interface CommentListCallBack{		
		public abstract void onCommentListCallBack(int result, List<ShareComment> shareComments);
	}	
	public void setOnCommentListCallBack(CommentListCallBack commentListCallBack){
		this.commentListCallBack = commentListCallBack;
	}	
	/**
	 * 分享评论列表
	 * @param timebegin 开始时间
	 * @param timeend 结束时间
	 * @param begin 开始条数
	 * @param offset 偏移量
	 */
	public void commentList(final int _primid, final int bid, final String timebegin, final String timeend, final int begin, final int offset, final int nums){
		// Loads one page of comments for a share, merges them, and merges the user, location and
		// credit sections sent alongside. Every argument is forwarded to SharePage.commentList in
		// the same order.
		new Thread(new Runnable() {
		@Override
		public void run() {
			List<ShareComment> shareCommentList = new ArrayList<ShareComment>();
			SharePage sharePage = new SharePage(homeURL, encoding, context);
			String json = sharePage.commentList(_primid, bid, timebegin, timeend,  begin, offset, nums); 
			int result = 0;
			if(Functions.isJson(json)){
			try {
				JSONTokener JsonParser = new JSONTokener(json);
				JSONObject JSONObj = (JSONObject) JsonParser.nextValue();
				result = JSONObj.getInt("result");
				if(result == 1){
					Gson gson = new Gson();
					String commentStr = JSONObj.optString("data", "");
					// Comments come from "data" here, not "comment" as in shareInfo. Fewer than 11
					// characters, such as "[]", leaves the list empty.
					if(commentStr.length() > 10){
						List<ShareComment> addShareCommentList = new ArrayList<ShareComment>();
						// Replaces the empty default, so the callback receives every comment in
						// the page, including those whose status deleted them locally.
						shareCommentList = gson.fromJson(commentStr, new TypeToken<List<ShareComment>>(){}.getType());
						DBShareComment dbShareComment = new DBShareComment(Setting.getDB(context));
						for(ShareComment item:shareCommentList){
							// Status 1 is inserted or refreshed, and any other status removes the
							// local row.
							if(item.status == 1){
							ShareComment _tempShareComment = dbShareComment.getInfoByPrimid(item.primid);
							if(_tempShareComment.primid > 0){
								if(!item.updatetime.equals(_tempShareComment.updatetime)){
									dbShareComment.updateInfo(item);
								}
							}else{
								addShareCommentList.add(item);
							}}else{
								dbShareComment.deleteByPrimid(item.primid);
							}
						}
						dbShareComment.newShareComments(addShareCommentList);
					}
					// The remaining sections repeat the shareInfo rules: accounts by primid, info
					// and requirements by userprimid, IM always rewritten, photos insert-only, and
					// locations and credits deleted when status is not 1.
					String accountStr = JSONObj.optString("account", "");
					if(accountStr.length() > 10){
						List<UserAccount> userAccountList = new ArrayList<UserAccount>();
						List<UserAccount> addUserAccountList = gson.fromJson(accountStr, new TypeToken<List<UserAccount>>(){}.getType());
						DBUserAccount dbUserAccount = new DBUserAccount(Setting.getDB(context));
						for(UserAccount item:addUserAccountList){
							UserAccount _tempUserAccount = dbUserAccount.getInfoByPrimid(item.primid);
							if(_tempUserAccount.primid > 0){
								if(!item.updatetime.equals(_tempUserAccount.updatetime)){
									dbUserAccount.updateInfo(item);
								}
							}else{
								userAccountList.add(item);
							}
						}
						dbUserAccount.newUserAccounts(userAccountList);
					}
					String infoStr = JSONObj.optString("info", "");
					if(infoStr.length() > 10){
						List<UserInfo> userInfoList = new ArrayList<UserInfo>();
						List<UserInfo> addUserInfoList = gson.fromJson(infoStr,new TypeToken<List<UserInfo>>(){}.getType());
						DBUserInfo dbUserInfo = new DBUserInfo(Setting.getDB(context));
						for(UserInfo item:addUserInfoList){
							UserInfo _tempUserInfo = dbUserInfo.getInfoByUserPrimid(item.userprimid);
							if(_tempUserInfo.primid > 0){
								if(!item.updatetime.equals(_tempUserInfo.updatetime)){
									dbUserInfo.updateInfo(item);
								}
							}else{
								userInfoList.add(item);
							}
						}
						dbUserInfo.newUserInfos(userInfoList);
					}
					String imStr = JSONObj.optString("im");
					if(imStr.length() > 10){
						DBUserIM dbUserIM = new DBUserIM(Setting.getDB(context));
						List<UserIM> addUserIMList = gson.fromJson(imStr, new TypeToken<List<UserIM>>(){}.getType());
						List<UserIM> userIMList = new ArrayList<UserIM>();
						for(UserIM item:addUserIMList){
							UserIM _tempUserIM = dbUserIM.getInfoByPrimid(item.primid);
							if(_tempUserIM.primid > 0){
								dbUserIM.updateInfo(item);
							}else{
								userIMList.add(item);
							}
						}
						dbUserIM.newUserIMs(userIMList);			
					}
					// Avatar, ID photo and location thumbnail sections all land in the user-photo
					// table and share one primid existence check.
					String avatarStr = JSONObj.optString("avatar","");
					if(avatarStr.length() > 10){
						List<UserPhoto> addUserPhoto = new ArrayList<UserPhoto>();
						List<UserPhoto> userPhotoList = gson.fromJson(avatarStr, new TypeToken<List<UserPhoto>>(){}.getType());
						DBUserPhoto dbUserPhoto = new DBUserPhoto(Setting.getDB(context));
						for(UserPhoto item:userPhotoList){
							if(!dbUserPhoto.isExistByPrimid(item.primid)){
								addUserPhoto.add(item);
							}
						}
						dbUserPhoto.newUserPhotos(addUserPhoto);
					}
					String idphotoStr = JSONObj.optString("idphoto", "");
					if(idphotoStr.length() > 10){
						List<UserPhoto> addUserPhoto = new ArrayList<UserPhoto>();
						List<UserPhoto> userPhotoList = gson.fromJson(idphotoStr, new TypeToken<List<UserPhoto>>(){}.getType());
						DBUserPhoto dbUserPhoto = new DBUserPhoto(Setting.getDB(context));
						for(UserPhoto item:userPhotoList){
							if(!dbUserPhoto.isExistByPrimid(item.primid)){
								addUserPhoto.add(item);
							}
						}
						dbUserPhoto.newUserPhotos(addUserPhoto);
					}
					String requirementStr = JSONObj.optString("requirement", "");
					if(requirementStr.length() > 10){
						List<UserRequirement> addUserRequirementList = new ArrayList<UserRequirement>();
						List<UserRequirement> userRequirementList = gson.fromJson(requirementStr, new TypeToken<List<UserRequirement>>(){}.getType());
						DBUserRequirement dbUserRequirement = new DBUserRequirement(Setting.getDB(context));
						for(UserRequirement item:userRequirementList){
							UserRequirement _tempRequirement = dbUserRequirement.getInfoByUserPrimid(item.userprimid);
							if(_tempRequirement.primid > 0){
								if(!item.updatetime.equals(_tempRequirement.updatetime)){
									dbUserRequirement.updateInfo(item);
								}
							}else{
								addUserRequirementList.add(item);
							}
						}
						dbUserRequirement.newUserRequirements(addUserRequirementList);	
					}
					String locationStr = JSONObj.optString("location", "");
					if(locationStr.length() > 10){
						List<Location> locationList = new ArrayList<Location>();
						List<Location> addLocationList = gson.fromJson(locationStr, new TypeToken<List<Location>>(){}.getType());
						DBLocation dbLocation = new DBLocation(Setting.getDB(context));
						for(Location item:addLocationList){
							if(item.status == 1){
							Location _tempLocation = dbLocation.getInfoArrByPrimid(item.primid);
							if(_tempLocation.primid > 0){
								if(!item.updatetime.equals(_tempLocation.updatetime)){
									dbLocation.updateInfo(item);
								}
							}else{
								locationList.add(item);
							}
							}else{
								dbLocation.deleteByPrimid(item.primid);
							}
						}
						dbLocation.newLocations(locationList);
					}
					String locationThumbStr = JSONObj.optString("locationthumb", "");
					if(locationThumbStr.length() > 10){
						List<UserPhoto> addUserPhotoList = new ArrayList<UserPhoto>();
						List<UserPhoto> userPhotoList = gson.fromJson(locationThumbStr, new TypeToken<List<UserPhoto>>(){}.getType());
						DBUserPhoto dbUserPhoto = new DBUserPhoto(Setting.getDB(context));
						for(UserPhoto item:userPhotoList){
							if(!dbUserPhoto.isExistByPrimid(item.primid)){
								addUserPhotoList.add(item);
							}
						}
						dbUserPhoto.newUserPhotos(addUserPhotoList);
					}
					String creditStr = JSONObj.optString("credit", "");
					if(creditStr.length() > 10){
						List<Credit> creditList = new ArrayList<Credit>();
						List<Credit> addCreditList = gson.fromJson(creditStr, new TypeToken<List<Credit>>(){}.getType());
						DBCredit dbCredit = new DBCredit(Setting.getDB(context));
						for(Credit item:addCreditList){
							if(item.status == 1){
							Credit _tempCredit = dbCredit.getInfoByPrimid(item.primid);
							if(_tempCredit.primid > 0){
								if(!item.updatetime.equals(_tempCredit.updatetime)){
									dbCredit.updateInfo(item);
								}
							}else{
								creditList.add(item);
							}}else{
								dbCredit.deleteByPrimid(item.primid);
							}
						}
						dbCredit.newCredits(creditList);
					}
				}
				// Only reached when the reply parsed. A JSONException from a missing "result"
				// skips the callback entirely.
				if(commentListCallBack != null){commentListCallBack.onCommentListCallBack(result, shareCommentList);}
			} catch (JSONException e) {
				e.printStackTrace();
			}}
			else{if(commentListCallBack != null)commentListCallBack.onCommentListCallBack(-100, shareCommentList);}			
			Thread.currentThread().interrupt();			
		}
		}).start();
	};
	
	

	
	/**
	 * Listener for likeList. It is called with the full page of likes parsed from "data".
	 */
	private LikeListCallBack likeListCallBack = null;
	public interface LikeListCallBack{		
		public abstract void onLikeListCallBack(int result, List<ShareLike> shareLikeList);
	}	
	public void setOnLikeListCallBack(LikeListCallBack likeListCallBack){
		this.likeListCallBack = likeListCallBack;
	}	
	/**
	 * 分享点赞列表
	 * @param timebegin 开始时间
	 * @param timeend 结束时间
	 * @param begin 开始条数
	 * @param offset 偏移量
	 */
	public void likeList(final int _primid, final int bid, final String timebegin, final String timeend, final int begin, final int offset, final int nums){
		// Loads one page of likes for a share and merges them, then merges the related user,
		// location and credit sections. Every argument is forwarded to SharePage.likeList in the
		// same order.
		new Thread(new Runnable() {
		@Override
		public void run() {
			List<ShareLike> shareLikeList = new ArrayList<ShareLike>();
			SharePage sharePage = new SharePage(homeURL, encoding, context);
			String json = sharePage.likeList(_primid, bid, timebegin, timeend,  begin, offset, nums);
			int result = 0;
			if(Functions.isJson(json)){
			try {
				JSONTokener JsonParser = new JSONTokener(json);
				JSONObject JSONObj = (JSONObject) JsonParser.nextValue();
				result = JSONObj.getInt("result");
				if(result == 1){
					Gson gson = new Gson();
					String likeStr = JSONObj.optString("data", "");
					// Likes come from "data". A section of 10 characters or fewer, such as "[]",
					// is skipped and the callback gets an empty list.
					if(likeStr.length() > 10){
						List<ShareLike> addShareLikeList = new ArrayList<ShareLike>();
						shareLikeList = gson.fromJson(likeStr, new TypeToken<List<ShareLike>>(){}.getType());
						DBShareLike dbShareLike = new DBShareLike(Setting.getDB(context));
						for(ShareLike item:shareLikeList){
							// Status 1 keeps or refreshes the like. Any other status deletes it,
							// and deleted likes still appear in the list passed to the callback.
							if(item.status == 1){
							ShareLike _tempShareLike = dbShareLike.getInfoByPrimid(item.primid);
							if(_tempShareLike.primid > 0){
								if(!item.updatetime.equals(_tempShareLike.updatetime)){
									dbShareLike.updateInfo(item);
								}
							}else{
								addShareLikeList.add(item);
							}
							}else{
								dbShareLike.deleteByPrimid(item.primid);
							}
						}
						// Unknown likes are inserted together after the loop.
						dbShareLike.newShareLikes(addShareLikeList);
					}
					// The related sections repeat the rules used in shareInfo and commentList,
					// keyed the same way per table.
					String accountStr = JSONObj.optString("account", "");
					if(accountStr.length() > 10){
						List<UserAccount> userAccountList = new ArrayList<UserAccount>();
						List<UserAccount> addUserAccountList = gson.fromJson(accountStr, new TypeToken<List<UserAccount>>(){}.getType());
						DBUserAccount dbUserAccount = new DBUserAccount(Setting.getDB(context));
						for(UserAccount item:addUserAccountList){
							UserAccount _tempUserAccount = dbUserAccount.getInfoByPrimid(item.primid);
							if(_tempUserAccount.primid > 0){
								if(!item.updatetime.equals(_tempUserAccount.updatetime)){
									dbUserAccount.updateInfo(item);
								}
							}else{
								userAccountList.add(item);
							}
						}
						dbUserAccount.newUserAccounts(userAccountList);
					}
					String infoStr = JSONObj.optString("info", "");
					if(infoStr.length() > 10){
						List<UserInfo> userInfoList = new ArrayList<UserInfo>();
						List<UserInfo> addUserInfoList = gson.fromJson(infoStr,new TypeToken<List<UserInfo>>(){}.getType());
						DBUserInfo dbUserInfo = new DBUserInfo(Setting.getDB(context));
						for(UserInfo item:addUserInfoList){
							UserInfo _tempUserInfo = dbUserInfo.getInfoByUserPrimid(item.userprimid);
							if(_tempUserInfo.primid > 0){
								if(!item.updatetime.equals(_tempUserInfo.updatetime)){
									dbUserInfo.updateInfo(item);
								}
							}else{
								userInfoList.add(item);
							}
						}
						dbUserInfo.newUserInfos(userInfoList);
					}
					String imStr = JSONObj.optString("im");
					if(imStr.length() > 10){
						DBUserIM dbUserIM = new DBUserIM(Setting.getDB(context));
						List<UserIM> addUserIMList = gson.fromJson(imStr, new TypeToken<List<UserIM>>(){}.getType());
						List<UserIM> userIMList = new ArrayList<UserIM>();
						for(UserIM item:addUserIMList){
							UserIM _tempUserIM = dbUserIM.getInfoByPrimid(item.primid);
							if(_tempUserIM.primid > 0){
								dbUserIM.updateInfo(item);
							}else{
								userIMList.add(item);
							}
						}
						dbUserIM.newUserIMs(userIMList);			
					}
					// Three photo sections, one table: a primid stored by any of them is not
					// inserted again by another.
					String avatarStr = JSONObj.optString("avatar","");
					if(avatarStr.length() > 10){
						List<UserPhoto> addUserPhoto = new ArrayList<UserPhoto>();
						List<UserPhoto> userPhotoList = gson.fromJson(avatarStr, new TypeToken<List<UserPhoto>>(){}.getType());
						DBUserPhoto dbUserPhoto = new DBUserPhoto(Setting.getDB(context));
						for(UserPhoto item:userPhotoList){
							if(!dbUserPhoto.isExistByPrimid(item.primid)){
								addUserPhoto.add(item);
							}
						}
						dbUserPhoto.newUserPhotos(addUserPhoto);
					}
					String idphotoStr = JSONObj.optString("idphoto", "");
					if(idphotoStr.length() > 10){
						List<UserPhoto> addUserPhoto = new ArrayList<UserPhoto>();
						List<UserPhoto> userPhotoList = gson.fromJson(idphotoStr, new TypeToken<List<UserPhoto>>(){}.getType());
						DBUserPhoto dbUserPhoto = new DBUserPhoto(Setting.getDB(context));
						for(UserPhoto item:userPhotoList){
							if(!dbUserPhoto.isExistByPrimid(item.primid)){
								addUserPhoto.add(item);
							}
						}
						dbUserPhoto.newUserPhotos(addUserPhoto);
					}
					String requirementStr = JSONObj.optString("requirement", "");
					if(requirementStr.length() > 10){
						List<UserRequirement> addUserRequirementList = new ArrayList<UserRequirement>();
						List<UserRequirement> userRequirementList = gson.fromJson(requirementStr, new TypeToken<List<UserRequirement>>(){}.getType());
						DBUserRequirement dbUserRequirement = new DBUserRequirement(Setting.getDB(context));
						for(UserRequirement item:userRequirementList){
							UserRequirement _tempRequirement = dbUserRequirement.getInfoByUserPrimid(item.userprimid);
							if(_tempRequirement.primid > 0){
								if(!item.updatetime.equals(_tempRequirement.updatetime)){
									dbUserRequirement.updateInfo(item);
								}
							}else{
								addUserRequirementList.add(item);
							}
						}
						dbUserRequirement.newUserRequirements(addUserRequirementList);	
					}
					String locationStr = JSONObj.optString("location", "");
					if(locationStr.length() > 10){
						List<Location> locationList = new ArrayList<Location>();
						List<Location> addLocationList = gson.fromJson(locationStr, new TypeToken<List<Location>>(){}.getType());
						DBLocation dbLocation = new DBLocation(Setting.getDB(context));
						for(Location item:addLocationList){
							if(item.status == 1){
							Location _tempLocation = dbLocation.getInfoArrByPrimid(item.primid);
							if(_tempLocation.primid > 0){
								if(!item.updatetime.equals(_tempLocation.updatetime)){
									dbLocation.updateInfo(item);
								}
							}else{
								locationList.add(item);
							}
							}else{
								dbLocation.deleteByPrimid(item.primid);
							}
						}
						dbLocation.newLocations(locationList);
					}
					String locationThumbStr = JSONObj.optString("locationthumb", "");
					if(locationThumbStr.length() > 10){
						List<UserPhoto> addUserPhotoList = new ArrayList<UserPhoto>();
						List<UserPhoto> userPhotoList = gson.fromJson(locationThumbStr, new TypeToken<List<UserPhoto>>(){}.getType());
						DBUserPhoto dbUserPhoto = new DBUserPhoto(Setting.getDB(context));
						for(UserPhoto item:userPhotoList){
							if(!dbUserPhoto.isExistByPrimid(item.primid)){
								addUserPhotoList.add(item);
							}
						}
						dbUserPhoto.newUserPhotos(addUserPhotoList);
					}
					String creditStr = JSONObj.optString("credit", "");
					if(creditStr.length() > 10){
						List<Credit> creditList = new ArrayList<Credit>();
						List<Credit> addCreditList = gson.fromJson(creditStr, new TypeToken<List<Credit>>(){}.getType());
						DBCredit dbCredit = new DBCredit(Setting.getDB(context));
						for(Credit item:addCreditList){
							if(item.status == 1){
								Credit _tempCredit = dbCredit.getInfoByPrimid(item.primid);
								if(_tempCredit.primid > 0){
									if(!item.updatetime.equals(_tempCredit.updatetime)){
										dbCredit.updateInfo(item);
									}
								}else{
									creditList.add(item);
								}
							}else{
								dbCredit.deleteByPrimid(item.primid);
							}
						}
						dbCredit.newCredits(creditList);
					}
				}
				// The list passed is the parsed page, not only the newly inserted likes.
				if(likeListCallBack != null){likeListCallBack.onLikeListCallBack(result, shareLikeList);}
			} catch (JSONException e) {
				e.printStackTrace();
			}}
			else{if(likeListCallBack != null)likeListCallBack.onLikeListCallBack(-100, shareLikeList);}			
			Thread.currentThread().interrupt();			
		}
		}).start();
	};
	
	/**
	 * Listener for getList. It receives the full parsed page of shares.
	 */
	private GetListCallBack getListCallBack = null;
	public interface GetListCallBack{		
		public abstract void onGetListCallBack(int result, List<Share> shareList);
	}	
	public void setOnGetListCallBack(GetListCallBack getListCallBack){
		this.getListCallBack = getListCallBack;
	}	
	/**
	 * 分享列表
	 * @param userprimid 用户主键
	 * @param timebegin 开始时间
	 * @param timeend 结束时间
	 * @param begin 开始条数
	 * @param offset 偏移量
	 */
	public void getList(final int userprimid, final String timebegin, final String timeend, final int begin, final int offset, final int nums){
		// Loads a page of shares for userprimid and merges them with their photos, comments, likes
		// and related records. All arguments go to SharePage.getList in the same order.
		new Thread(new Runnable() {
		@Override
		public void run() {
			List<Share> shareList = new ArrayList<Share>();
			SharePage sharePage = new SharePage(homeURL, encoding, context);
			String json = sharePage.getList(userprimid, timebegin, timeend,  begin, offset, nums);
			int result = 0;
			if(Functions.isJson(json)){
			try {
				JSONTokener JsonParser = new JSONTokener(json);
				JSONObject JSONObj = (JSONObject) JsonParser.nextValue();
				result = JSONObj.getInt("result");
				
				if(result == 1){
					Gson gson = new Gson();
					String dataStr = JSONObj.optString("data", "");
					if(dataStr.length() > 10){
						List<Share> addShareList = new ArrayList<Share>();
						// The parsed page replaces the empty default and is what the callback
						// receives, including shares the loop deletes.
						shareList = gson.fromJson(dataStr, new TypeToken<List<Share>>(){}.getType());
						DBShare dbShare = new DBShare(Setting.getDB(context));
						for(Share item:shareList){
							// Status -1 removes the share row only. Every other status is kept,
							// and the row is inserted or refreshed by updatetime.
							if(item.status == -1){
								dbShare.deleteByPrimid(item.primid);
							}else{								
							Share _tempShare = dbShare.getInfoByPrimid(item.primid);
							if(_tempShare.primid > 0){
								if(!item.updatetime.equals(_tempShare.updatetime)){
									dbShare.updateInfo(item);
								}
							}else{
								addShareList.add(item);
							}}
						}
						// New shares are inserted in one batch once the loop has sorted the page.
						dbShare.newShares(addShareList);
					}
					String photoStr = JSONObj.optString("photo", "");
					if(photoStr.length() > 10){
						List<SharePhoto> sharePhotoList = gson.fromJson(photoStr, new TypeToken<List<SharePhoto>>(){}.getType());
						List<SharePhoto> addSharePhotoList = new ArrayList<SharePhoto>();
						DBSharePhoto dbSharePhoto = new DBSharePhoto(Setting.getDB(context));
						for(SharePhoto item:sharePhotoList){
							if(!dbSharePhoto.isExist(item.primid)){
								addSharePhotoList.add(item);
							}
						}
						dbSharePhoto.newSharePhotos(addSharePhotoList);
					}
					String commentStr = JSONObj.optString("comment", "");
					if(commentStr.length() > 10){
						// Here the names are reversed compared with shareInfo: shareCommentList
						// collects only the new comments to insert, and neither comment list
						// reaches the callback.
						List<ShareComment> shareCommentList = new ArrayList<ShareComment>();
						List<ShareComment> addShareCommentList = gson.fromJson(commentStr, new TypeToken<List<ShareComment>>(){}.getType());
						DBShareComment dbShareComment = new DBShareComment(Setting.getDB(context));
						for(ShareComment item:addShareCommentList){
							if(item.status == 1){
							ShareComment _tempShareComment = dbShareComment.getInfoByPrimid(item.primid);
							if(_tempShareComment.primid > 0){
								if(!item.updatetime.equals(_tempShareComment.updatetime)){
									dbShareComment.updateInfo(item);
								}
							}else{
								shareCommentList.add(item);
							}}else{
								dbShareComment.deleteByPrimid(item.primid);
							}
						}
						dbShareComment.newShareComments(shareCommentList);
					}
					String likeStr = JSONObj.optString("like", "");
					if(likeStr.length() > 10){
						// As with comments, shareLikeList holds only the unknown likes to insert,
						// and the parsed likes are not returned to the caller.
						List<ShareLike> shareLikeList = new ArrayList<ShareLike>();
						List<ShareLike> addShareLikeList = gson.fromJson(likeStr, new TypeToken<List<ShareLike>>(){}.getType());
						DBShareLike dbShareLike = new DBShareLike(Setting.getDB(context));
						for(ShareLike item:addShareLikeList){
							if(item.status == 1){
							ShareLike _tempShareLike = dbShareLike.getInfoByPrimid(item.primid);
							if(_tempShareLike.primid > 0){
								if(!item.updatetime.equals(_tempShareLike.updatetime)){
									dbShareLike.updateInfo(item);
								}
							}else{
								shareLikeList.add(item);
							}
							}else{
								dbShareLike.deleteByPrimid(item.primid);
							}
						}
						dbShareLike.newShareLikes(shareLikeList);
					}
					// From here on each related section repeats the merge rules of shareInfo
					// unchanged.
					String accountStr = JSONObj.optString("account", "");
					if(accountStr.length() > 10){
						List<UserAccount> userAccountList = new ArrayList<UserAccount>();
						List<UserAccount> addUserAccountList = gson.fromJson(accountStr, new TypeToken<List<UserAccount>>(){}.getType());
						DBUserAccount dbUserAccount = new DBUserAccount(Setting.getDB(context));
						for(UserAccount item:addUserAccountList){
							UserAccount _tempUserAccount = dbUserAccount.getInfoByPrimid(item.primid);
							if(_tempUserAccount.primid > 0){
								if(!item.updatetime.equals(_tempUserAccount.updatetime)){
									dbUserAccount.updateInfo(item);
								}
							}else{
								userAccountList.add(item);
							}
						}
						dbUserAccount.newUserAccounts(userAccountList);
					}
					String infoStr = JSONObj.optString("info", "");
					if(infoStr.length() > 10){
						List<UserInfo> userInfoList = new ArrayList<UserInfo>();
						List<UserInfo> addUserInfoList = gson.fromJson(infoStr,new TypeToken<List<UserInfo>>(){}.getType());
						DBUserInfo dbUserInfo = new DBUserInfo(Setting.getDB(context));
						for(UserInfo item:addUserInfoList){
							UserInfo _tempUserInfo = dbUserInfo.getInfoByUserPrimid(item.userprimid);
							if(_tempUserInfo.primid > 0){
								if(!item.updatetime.equals(_tempUserInfo.updatetime)){
									dbUserInfo.updateInfo(item);
								}
							}else{
								userInfoList.add(item);
							}
						}
						dbUserInfo.newUserInfos(userInfoList);
					}
					String imStr = JSONObj.optString("im");
					if(imStr.length() > 10){
						DBUserIM dbUserIM = new DBUserIM(Setting.getDB(context));
						List<UserIM> addUserIMList = gson.fromJson(imStr, new TypeToken<List<UserIM>>(){}.getType());
						List<UserIM> userIMList = new ArrayList<UserIM>();
						for(UserIM item:addUserIMList){
							UserIM _tempUserIM = dbUserIM.getInfoByPrimid(item.primid);
							if(_tempUserIM.primid > 0){
								dbUserIM.updateInfo(item);
							}else{
								userIMList.add(item);
							}
						}
						dbUserIM.newUserIMs(userIMList);			
					}
					String avatarStr = JSONObj.optString("avatar","");
					if(avatarStr.length() > 10){
						List<UserPhoto> addUserPhoto = new ArrayList<UserPhoto>();
						List<UserPhoto> userPhotoList = gson.fromJson(avatarStr, new TypeToken<List<UserPhoto>>(){}.getType());
						DBUserPhoto dbUserPhoto = new DBUserPhoto(Setting.getDB(context));
						for(UserPhoto item:userPhotoList){
							if(!dbUserPhoto.isExistByPrimid(item.primid)){
								addUserPhoto.add(item);
							}
						}
						dbUserPhoto.newUserPhotos(addUserPhoto);
					}
					String idphotoStr = JSONObj.optString("idphoto", "");
					if(idphotoStr.length() > 10){
						List<UserPhoto> addUserPhoto = new ArrayList<UserPhoto>();
						List<UserPhoto> userPhotoList = gson.fromJson(idphotoStr, new TypeToken<List<UserPhoto>>(){}.getType());
						DBUserPhoto dbUserPhoto = new DBUserPhoto(Setting.getDB(context));
						for(UserPhoto item:userPhotoList){
							if(!dbUserPhoto.isExistByPrimid(item.primid)){
								addUserPhoto.add(item);
							}
						}
						dbUserPhoto.newUserPhotos(addUserPhoto);
					}
					String requirementStr = JSONObj.optString("requirement", "");
					if(requirementStr.length() > 10){
						List<UserRequirement> addUserRequirementList = new ArrayList<UserRequirement>();
						List<UserRequirement> userRequirementList = gson.fromJson(requirementStr, new TypeToken<List<UserRequirement>>(){}.getType());
						DBUserRequirement dbUserRequirement = new DBUserRequirement(Setting.getDB(context));
						for(UserRequirement item:userRequirementList){
							UserRequirement _tempRequirement = dbUserRequirement.getInfoByUserPrimid(item.userprimid);
							if(_tempRequirement.primid > 0){
								if(!item.updatetime.equals(_tempRequirement.updatetime)){
									dbUserRequirement.updateInfo(item);
								}
							}else{
								addUserRequirementList.add(item);
							}
						}
						dbUserRequirement.newUserRequirements(addUserRequirementList);	
					}
					String locationStr = JSONObj.optString("location", "");
					if(locationStr.length() > 10){
						List<Location> locationList = new ArrayList<Location>();
						List<Location> addLocationList = gson.fromJson(locationStr, new TypeToken<List<Location>>(){}.getType());
						DBLocation dbLocation = new DBLocation(Setting.getDB(context));
						for(Location item:addLocationList){
							if(item.status == 1){
							Location _tempLocation = dbLocation.getInfoArrByPrimid(item.primid);
							if(_tempLocation.primid > 0){
								if(!item.updatetime.equals(_tempLocation.updatetime)){
									dbLocation.updateInfo(item);
								}
							}else{
								locationList.add(item);
							}
							}else{
								dbLocation.deleteByPrimid(item.primid);
							}
						}
						dbLocation.newLocations(locationList);
					}
					String locationThumbStr = JSONObj.optString("locationthumb", "");
					if(locationThumbStr.length() > 10){
						List<UserPhoto> addUserPhotoList = new ArrayList<UserPhoto>();
						List<UserPhoto> userPhotoList = gson.fromJson(locationThumbStr, new TypeToken<List<UserPhoto>>(){}.getType());
						DBUserPhoto dbUserPhoto = new DBUserPhoto(Setting.getDB(context));
						for(UserPhoto item:userPhotoList){
							if(!dbUserPhoto.isExistByPrimid(item.primid)){
								addUserPhotoList.add(item);
							}
						}
						dbUserPhoto.newUserPhotos(addUserPhotoList);
					}
					String creditStr = JSONObj.optString("credit", "");
					if(creditStr.length() > 10){
						List<Credit> creditList = new ArrayList<Credit>();
						List<Credit> addCreditList = gson.fromJson(creditStr, new TypeToken<List<Credit>>(){}.getType());
						DBCredit dbCredit = new DBCredit(Setting.getDB(context));
						for(Credit item:addCreditList){
							if(item.status == 1){
							Credit _tempCredit = dbCredit.getInfoByPrimid(item.primid);
							if(_tempCredit.primid > 0){
								if(!item.updatetime.equals(_tempCredit.updatetime)){
									dbCredit.updateInfo(item);
								}
							}else{
								creditList.add(item);
							}}else{
								dbCredit.deleteByPrimid(item.primid);
							}
						}
						dbCredit.newCredits(creditList);
					}
				}
				// The callback gets the parsed shares. Comments, likes and the other sections are
				// only written to the database.
				if(getListCallBack != null){getListCallBack.onGetListCallBack(result, shareList);}
			} catch (JSONException e) {
				e.printStackTrace();
			}}
			else{if(getListCallBack != null){getListCallBack.onGetListCallBack(-100, shareList);}}			
			Thread.currentThread().interrupt();			
		}
		}).start();
	};
	
	
	/**
	 * Listener for getSendErrorList. It receives the server's list and the subset newly marked
	 * locally.
	 */
	private GetSendErrorListCallBack getSendErrorListCallBack = null;
	public interface GetSendErrorListCallBack{		
		/**
		 * errorShareList is a subset of shareList: only the shares whose local status changed
		 * during this call.
		 */
		public abstract void onGetSendErrorListCallBack(int result, List<Share> shareList,List<Share> errorShareList);
	}	
	public void setOnGetSendErrorListCallBack(GetSendErrorListCallBack getSendErrorListCallBack){
		this.getSendErrorListCallBack = getSendErrorListCallBack;
	}	
	/**
	 * 获取发送失败分享列表
	 * @param begin 开始条数
	 * @param offset 偏移量
	 */
	public void getSendErrorList(int begin, int offset){
		// Fetches shares the server reports as failed to send and flags them locally with status
		// -103. begin and offset are forwarded to SharePage.getSendErrorList.
		new Thread(new Runnable() {
		@Override
		public void run() {
			List<Share> shareList = new ArrayList<Share>();
			List<Share> errorShareList = new ArrayList<Share>();
			SharePage sharePage = new SharePage(homeURL, encoding, context);
			String json = sharePage.getSendErrorList(begin, offset);
			int result = 0;
			if(Functions.isJson(json)){
			try {
				JSONTokener JsonParser = new JSONTokener(json);
				JSONObject JSONObj = (JSONObject) JsonParser.nextValue();
				result = JSONObj.getInt("result");
				
				if(result == 1){
					Gson gson = new Gson();
					String dataStr = JSONObj.optString("data", "");
					if(dataStr.length() > 10){
						// Nothing else in the reply is read here. Only "data" is parsed, and its
						// shares are not inserted or refreshed, only re-flagged.
						shareList = gson.fromJson(dataStr, new TypeToken<List<Share>>(){}.getType());
						DBShare dbShare = new DBShare(Setting.getDB(context));
						for(Share item:shareList){
							Share _tempShare = dbShare.getInfoByPrimid(item.primid);
							// A share already flagged -103 locally is skipped, so repeated calls
							// report each failure once. For example, three returned shares with
							// one already flagged give an errorShareList of two.
							if(_tempShare.status != -103){
								dbShare.updateStatus(item.primid, -103);
								errorShareList.add(item);
							}
						}
					}
				}
				// shareList holds every share from the reply and errorShareList only the newly
				// flagged ones. Both are empty for any result other than 1.
				if(getSendErrorListCallBack != null){getSendErrorListCallBack.onGetSendErrorListCallBack(result, shareList, errorShareList);}
			} catch (JSONException e) {
				e.printStackTrace();
			}}
			else{if(getSendErrorListCallBack != null){getSendErrorListCallBack.onGetSendErrorListCallBack(-100, shareList, errorShareList);}}			
			Thread.currentThread().interrupt();			
		}
		}).start();
	};	
	
	
	/**
	 * Listener for getShareFeedList. It receives the parsed feed and the entries that carry new
	 * activity.
	 */
	private GetShareFeedListCallBack getShareFeedListCallBack = null;
	public interface GetShareFeedListCallBack{		
		/**
		 * newShareFeedlist contains entries whose server-sent newnums was above zero. They are the
		 * same objects as in shareFeedList, so their counts already include the locally stored
		 * totals.
		 */
		public abstract void onGetShareFeedListCallBack(int result, List<ShareFeed> shareFeedList, List<ShareFeed> newShareFeedlist);
	}	
	public void setOnGetShareFeedListCallBack(GetShareFeedListCallBack getShareFeedListCallBack){
		this.getShareFeedListCallBack = getShareFeedListCallBack;
	}	
	/**
	 * 获取ShareFeed列表
	 * @param begintime 开始时间
	 * @param endtime 结束时间
	 * @param begin 开始条数
	 * @param offset 偏移量
	 */
	public void getShareFeedList(String begintime, String endtime, int nums, int begin, int offset){
		// Loads feed entries and merges them, accumulating unread counters, then merges the
		// shares, photos, comments, likes and related records that came with them. The arguments
		// go to SharePage.getShareFeedList in the order begintime, endtime, nums, begin, offset.
		new Thread(new Runnable() {
		@Override
		public void run() {
			List<ShareFeed> shareFeedList = new ArrayList<ShareFeed>();
			List<ShareFeed> newShareFeedList = new ArrayList<ShareFeed>();
			SharePage sharePage = new SharePage(homeURL, encoding, context);
			String json = sharePage.getShareFeedList(begintime, endtime, nums, begin, offset);
			int result = 0;
			if(Functions.isJson(json)){
			try {
				JSONTokener JsonParser = new JSONTokener(json);
				JSONObject JSONObj = (JSONObject) JsonParser.nextValue();
				result = JSONObj.getInt("result");
				
				if(result == 1){
					Gson gson = new Gson();
					String dataStr = JSONObj.optString("data", "");
					if(dataStr.length() > 10){
						shareFeedList = gson.fromJson(dataStr, new TypeToken<List<ShareFeed>>(){}.getType());
						List<ShareFeed> addShareFeedList = new ArrayList<ShareFeed>();
						DBShareFeed dbShareFeed = new DBShareFeed(Setting.getDB(context));
						for(ShareFeed item:shareFeedList){
							// Only status 1 entries are kept. Any other status deletes the local
							// feed row and keeps the entry out of newShareFeedList.
							if(item.status == 1){
								// Without braces this condition guards only the add below it. The
								// lookup and merge that follow run for every status 1 entry. The
								// test uses the server's count before local totals are added.
								if(item.newnums > 0)
								newShareFeedList.add(item);
								ShareFeed _tempShareFeed = dbShareFeed.getInfoByPrimid(item.primid);
								if(_tempShareFeed.primid > 0){
									// Counts add up instead of being replaced, so unread activity
									// builds across syncs. For example, a stored newnums of 3 and
									// a received 2 are saved as 5. The same goes for comment and
									// like counts.
									item.newnums += _tempShareFeed.newnums;
									item.newcommentnums += _tempShareFeed.newcommentnums;
									item.newlikenums += _tempShareFeed.newlikenums;
									// The feed row is rewritten each time it already exists, with
									// no updatetime check, because the summed counters always have
									// to be saved.
									dbShareFeed.updateInfo(item);
								}else{
									addShareFeedList.add(item);
								}
							}else{
								dbShareFeed.deleteByPrimid(item.primid);
							}
						}
						dbShareFeed.newShareFeeds(addShareFeedList);
					}
					// Shares come from "share" in this reply and follow getList's rule: status -1
					// deletes the row, and everything else is inserted or refreshed by updatetime.
					String shareStr = JSONObj.optString("share","");
					if(shareStr.length() > 10){
						List<Share> addShareList = new ArrayList<Share>();
						List<Share> shareList = gson.fromJson(shareStr, new TypeToken<List<Share>>(){}.getType());
						DBShare dbShare = new DBShare(Setting.getDB(context));
						for(Share item:shareList){
							if(item.status == -1){
								dbShare.deleteByPrimid(item.primid);
							}else{								
							Share _tempShare = dbShare.getInfoByPrimid(item.primid);
							if(_tempShare.primid > 0){
								if(!item.updatetime.equals(_tempShare.updatetime)){
									dbShare.updateInfo(item);
								}
							}else{
								addShareList.add(item);
							}}
						}
						dbShare.newShares(addShareList);
					}
					// Photos are insert-only by primid, as in every other method.
					String photoStr = JSONObj.optString("photo", "");
					if(photoStr.length() > 10){
						List<SharePhoto> sharePhotoList = gson.fromJson(photoStr, new TypeToken<List<SharePhoto>>(){}.getType());
						List<SharePhoto> addSharePhotoList = new ArrayList<SharePhoto>();
						DBSharePhoto dbSharePhoto = new DBSharePhoto(Setting.getDB(context));
						for(SharePhoto item:sharePhotoList){
							if(!dbSharePhoto.isExist(item.primid)){
								addSharePhotoList.add(item);
							}
						}
						dbSharePhoto.newSharePhotos(addSharePhotoList);
					}
					// Comments and likes use the status 1 keep rule, and neither list is returned
					// to the caller.
					String commentStr = JSONObj.optString("comment", "");
					if(commentStr.length() > 10){
						List<ShareComment> shareCommentList = new ArrayList<ShareComment>();
						List<ShareComment> addShareCommentList = gson.fromJson(commentStr, new TypeToken<List<ShareComment>>(){}.getType());
						DBShareComment dbShareComment = new DBShareComment(Setting.getDB(context));
						for(ShareComment item:addShareCommentList){
							if(item.status == 1){
							ShareComment _tempShareComment = dbShareComment.getInfoByPrimid(item.primid);
							if(_tempShareComment.primid > 0){
								if(!item.updatetime.equals(_tempShareComment.updatetime)){
									dbShareComment.updateInfo(item);
								}
							}else{
								shareCommentList.add(item);
							}}else{
								dbShareComment.deleteByPrimid(item.primid);
							}
						}
						dbShareComment.newShareComments(shareCommentList);
					}
					String likeStr = JSONObj.optString("like", "");
					if(likeStr.length() > 10){
						List<ShareLike> shareLikeList = new ArrayList<ShareLike>();
						List<ShareLike> addShareLikeList = gson.fromJson(likeStr, new TypeToken<List<ShareLike>>(){}.getType());
						DBShareLike dbShareLike = new DBShareLike(Setting.getDB(context));
						for(ShareLike item:addShareLikeList){
							if(item.status == 1){
							ShareLike _tempShareLike = dbShareLike.getInfoByPrimid(item.primid);
							if(_tempShareLike.primid > 0){
								if(!item.updatetime.equals(_tempShareLike.updatetime)){
									dbShareLike.updateInfo(item);
								}
							}else{
								shareLikeList.add(item);
							}
							}else{
								dbShareLike.deleteByPrimid(item.primid);
							}
						}
						dbShareLike.newShareLikes(shareLikeList);
					}
					// The remaining sections repeat the shared merge rules for accounts, info, IM,
					// the three photo kinds, requirements, locations and credits.
					String accountStr = JSONObj.optString("account", "");
					if(accountStr.length() > 10){
						List<UserAccount> userAccountList = new ArrayList<UserAccount>();
						List<UserAccount> addUserAccountList = gson.fromJson(accountStr, new TypeToken<List<UserAccount>>(){}.getType());
						DBUserAccount dbUserAccount = new DBUserAccount(Setting.getDB(context));
						for(UserAccount item:addUserAccountList){
							UserAccount _tempUserAccount = dbUserAccount.getInfoByPrimid(item.primid);
							if(_tempUserAccount.primid > 0){
								if(!item.updatetime.equals(_tempUserAccount.updatetime)){
									dbUserAccount.updateInfo(item);
								}
							}else{
								userAccountList.add(item);
							}
						}
						dbUserAccount.newUserAccounts(userAccountList);
					}
					String infoStr = JSONObj.optString("info", "");
					if(infoStr.length() > 10){
						List<UserInfo> userInfoList = new ArrayList<UserInfo>();
						List<UserInfo> addUserInfoList = gson.fromJson(infoStr,new TypeToken<List<UserInfo>>(){}.getType());
						DBUserInfo dbUserInfo = new DBUserInfo(Setting.getDB(context));
						for(UserInfo item:addUserInfoList){
							UserInfo _tempUserInfo = dbUserInfo.getInfoByUserPrimid(item.userprimid);
							if(_tempUserInfo.primid > 0){
								if(!item.updatetime.equals(_tempUserInfo.updatetime)){
									dbUserInfo.updateInfo(item);
								}
							}else{
								userInfoList.add(item);
							}
						}
						dbUserInfo.newUserInfos(userInfoList);
					}
					String imStr = JSONObj.optString("im");
					if(imStr.length() > 10){
						DBUserIM dbUserIM = new DBUserIM(Setting.getDB(context));
						List<UserIM> addUserIMList = gson.fromJson(imStr, new TypeToken<List<UserIM>>(){}.getType());
						List<UserIM> userIMList = new ArrayList<UserIM>();
						for(UserIM item:addUserIMList){
							UserIM _tempUserIM = dbUserIM.getInfoByPrimid(item.primid);
							if(_tempUserIM.primid > 0){
								dbUserIM.updateInfo(item);
							}else{
								userIMList.add(item);
							}
						}
						dbUserIM.newUserIMs(userIMList);			
					}
					String avatarStr = JSONObj.optString("avatar","");
					if(avatarStr.length() > 10){
						List<UserPhoto> addUserPhoto = new ArrayList<UserPhoto>();
						List<UserPhoto> userPhotoList = gson.fromJson(avatarStr, new TypeToken<List<UserPhoto>>(){}.getType());
						DBUserPhoto dbUserPhoto = new DBUserPhoto(Setting.getDB(context));
						for(UserPhoto item:userPhotoList){
							if(!dbUserPhoto.isExistByPrimid(item.primid)){
								addUserPhoto.add(item);
							}
						}
						dbUserPhoto.newUserPhotos(addUserPhoto);
					}
					String idphotoStr = JSONObj.optString("idphoto", "");
					if(idphotoStr.length() > 10){
						List<UserPhoto> addUserPhoto = new ArrayList<UserPhoto>();
						List<UserPhoto> userPhotoList = gson.fromJson(idphotoStr, new TypeToken<List<UserPhoto>>(){}.getType());
						DBUserPhoto dbUserPhoto = new DBUserPhoto(Setting.getDB(context));
						for(UserPhoto item:userPhotoList){
							if(!dbUserPhoto.isExistByPrimid(item.primid)){
								addUserPhoto.add(item);
							}
						}
						dbUserPhoto.newUserPhotos(addUserPhoto);
					}
					String requirementStr = JSONObj.optString("requirement", "");
					if(requirementStr.length() > 10){
						List<UserRequirement> addUserRequirementList = new ArrayList<UserRequirement>();
						List<UserRequirement> userRequirementList = gson.fromJson(requirementStr, new TypeToken<List<UserRequirement>>(){}.getType());
						DBUserRequirement dbUserRequirement = new DBUserRequirement(Setting.getDB(context));
						for(UserRequirement item:userRequirementList){
							UserRequirement _tempRequirement = dbUserRequirement.getInfoByUserPrimid(item.userprimid);
							if(_tempRequirement.primid > 0){
								if(!item.updatetime.equals(_tempRequirement.updatetime)){
									dbUserRequirement.updateInfo(item);
								}
							}else{
								addUserRequirementList.add(item);
							}
						}
						dbUserRequirement.newUserRequirements(addUserRequirementList);	
					}
					String locationStr = JSONObj.optString("location", "");
					if(locationStr.length() > 10){
						List<Location> locationList = new ArrayList<Location>();
						List<Location> addLocationList = gson.fromJson(locationStr, new TypeToken<List<Location>>(){}.getType());
						DBLocation dbLocation = new DBLocation(Setting.getDB(context));
						for(Location item:addLocationList){
							if(item.status == 1){
							Location _tempLocation = dbLocation.getInfoArrByPrimid(item.primid);
							if(_tempLocation.primid > 0){
								if(!item.updatetime.equals(_tempLocation.updatetime)){
									dbLocation.updateInfo(item);
								}
							}else{
								locationList.add(item);
							}
							}else{
								dbLocation.deleteByPrimid(item.primid);
							}
						}
						dbLocation.newLocations(locationList);
					}
					String locationThumbStr = JSONObj.optString("locationthumb", "");
					if(locationThumbStr.length() > 10){
						List<UserPhoto> addUserPhotoList = new ArrayList<UserPhoto>();
						List<UserPhoto> userPhotoList = gson.fromJson(locationThumbStr, new TypeToken<List<UserPhoto>>(){}.getType());
						DBUserPhoto dbUserPhoto = new DBUserPhoto(Setting.getDB(context));
						for(UserPhoto item:userPhotoList){
							if(!dbUserPhoto.isExistByPrimid(item.primid)){
								addUserPhotoList.add(item);
							}
						}
						dbUserPhoto.newUserPhotos(addUserPhotoList);
					}
					String creditStr = JSONObj.optString("credit", "");
					if(creditStr.length() > 10){
						List<Credit> creditList = new ArrayList<Credit>();
						List<Credit> addCreditList = gson.fromJson(creditStr, new TypeToken<List<Credit>>(){}.getType());
						DBCredit dbCredit = new DBCredit(Setting.getDB(context));
						for(Credit item:addCreditList){
							if(item.status == 1){
							Credit _tempCredit = dbCredit.getInfoByPrimid(item.primid);
							if(_tempCredit.primid > 0){
								if(!item.updatetime.equals(_tempCredit.updatetime)){
									dbCredit.updateInfo(item);
								}
							}else{
								creditList.add(item);
							}}else{
								dbCredit.deleteByPrimid(item.primid);
							}
						}
						dbCredit.newCredits(creditList);
					}
				}
				// Both lists are empty unless result was 1 and "data" was longer than 10
				// characters.
				if(getShareFeedListCallBack != null){getShareFeedListCallBack.onGetShareFeedListCallBack(result, shareFeedList, newShareFeedList);}
			} catch (JSONException e) {
				e.printStackTrace();
			}}
			else{if(getShareFeedListCallBack != null){getShareFeedListCallBack.onGetShareFeedListCallBack(-100, shareFeedList, newShareFeedList);}}			
			Thread.currentThread().interrupt();			
		}
		}).start();
	};
	
	/**
	 * Listener for resend. It receives only the result code.
	 */
	private ResendCallBack resendCallBack = null;
	public interface ResendCallBack{		
		public abstract void onResendCallBack(int result);
	}	
	public void setOnResendCallBack(ResendCallBack resendCallBack){
		this.resendCallBack = resendCallBack;
	}	
	/**
	 * 重发分享
	 * @param _primid 分享主键
	 */
	public void resend(final int _primid){
		// Asks the server to send a failed share again and, on success, replaces the local row
		// with the server's copy.
		new Thread(new Runnable() {
		@Override
		public void run() {
			SharePage sharePage = new SharePage(homeURL, encoding, context);
			String json = sharePage.reSend(_primid);
			int result = 0;
			if(Functions.isJson(json)){
			try {
				JSONTokener JsonParser = new JSONTokener(json);
				JSONObject JSONObj = (JSONObject) JsonParser.nextValue();
				result = JSONObj.getInt("result");
				if(result == 1){
					DBShare dbShare = new DBShare(Setting.getDB(context));
					String shareStr = JSONObj.optString("data", "");
					if(Functions.isJson(shareStr)){
						Share share = new Gson().fromJson(shareStr, Share.class);
						// The row is deleted and reinserted rather than updated, so the server's
						// record fully replaces the local one, including a -103 flag set by
						// getSendErrorList. The primid comes from the reply, not from the
						// argument.
						dbShare.deleteByPrimid(share.primid);
						dbShare.newShare(share);
					}					
				}
				// Reports the server's code. A reply without usable "data" still reports 1 while
				// leaving the local row as it was.
				if(resendCallBack != null){resendCallBack.onResendCallBack(result);}
			} catch (JSONException e) {
				e.printStackTrace();
			}}
			else{if(resendCallBack != null){resendCallBack.onResendCallBack(-100);}}			
			Thread.currentThread().interrupt();
			}
		}).start();
	};
	
}
