/*
 * Wraps the fan, follow, friend, block, visit and credit actions of a remote service. Each public
 * action method starts its own thread, sends the request through a new FansPage, parses the JSON
 * reply, mirrors the changes into local tables through the DB* helpers and then reports to one
 * listener. Each listener sits in a field set by its setter and is read only after the reply has
 * been processed, so it should be set before the action starts, and it runs on the worker thread,
 * not the caller's. A reply that fails Functions.isJson reports -100. Result 1 (and, for request,
 * result 2) triggers local writes, and other codes are passed through with blank default objects.
 * List replies also carry side sections (account, info, im, avatar, idphoto, requirement,
 * location, locationthumb, credit), which are merged with one shared set of upsert rules.
 */
package com.elnelio.sync;

import android.content.Context;

import com.elnelio.base.FansPage;
import com.elnelio.data.BXAudio;
import com.elnelio.data.BXPhoto;
import com.elnelio.data.BlockList;
import com.elnelio.data.Credit;
import com.elnelio.data.DBBlockList;
import com.elnelio.data.DBCredit;
import com.elnelio.data.DBFriend;
import com.elnelio.data.DBFriendLost;
import com.elnelio.data.DBFriendRequest;
import com.elnelio.data.DBIMDialog;
import com.elnelio.data.DBIMMessage;
import com.elnelio.data.DBLocation;
import com.elnelio.data.DBProfileVisit;
import com.elnelio.data.DBShareFeed;
import com.elnelio.data.DBUnIsFriend;
import com.elnelio.data.DBUserAccount;
import com.elnelio.data.DBUserIM;
import com.elnelio.data.DBUserInfo;
import com.elnelio.data.DBUserPhoto;
import com.elnelio.data.DBUserRequirement;
import com.elnelio.data.Friend;
import com.elnelio.data.FriendLost;
import com.elnelio.data.FriendRequest;
import com.elnelio.data.IMDialog;
import com.elnelio.data.IMMessage;
import com.elnelio.data.Location;
import com.elnelio.data.ProfileVisit;
import com.elnelio.data.UnIsFriend;
import com.elnelio.data.UserAccount;
import com.elnelio.data.UserIM;
import com.elnelio.data.UserInfo;
import com.elnelio.data.UserPhoto;
import com.elnelio.data.UserRequirement;
import com.elnelio.lib.Functions;
import com.elnelio.setting.Setting;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SyncFans {
	
	/**
	 * Connection timeout held by this object: 30 * 1000 gives 30000 by default, and
	 * initHttpTimeOut replaces it.
	 */
	private int httpConnectTimeOut = 30 * 1000;
    /**
     * Response timeout, with the same 30000 default and the same setter as the connection timeout.
     */
    private int httpResponseTimeOut = 30 * 1000;
    /**
     * Base address handed unchanged to every FansPage the action threads build. It is set once in
     * the constructor.
     */
    private String homeURL = "";
    /**
     * Character encoding passed to each FansPage together with the base address.
     */
    private String encoding = "UTF-8";
    /**
     * Android context used both to build FansPage and to call Setting.getDB, which supplies the
     * database handle every DB* helper here is built on.
     */
    private Context context = null;
    /**
     * One listener slot per action, null until its setter runs. Every action checks for null
     * before reporting, so an action started with no listener still does its local writes but
     * reports nothing.
     */
    private SearchCallBack searchCallBack = null;
    private FollowCallBack followCallBack = null;
    private RequestCallBack requestCallBack = null;
    private UnIsFriendCallBack unIsFriendCallBack = null;
    private GetUserInfoCallBack getUserInfoCallBack = null;
    private ApproveCallBack approveCallBack = null;
    private UnFollowCallBack unFollowCallBack = null;
    private RemoveFansCallBack removeFansCallBack = null;
    private IgnoreCallBack ignoreCallBack = null;
    private RefuseCallBack refuseCallBack = null;
    private GetFriendLostListCallBack getFriendLostListCallBack = null;
    private GetBlockListCallBack getBlockListCallBack = null;
    private GetFriendListCallBack getFriendListCallBack = null;
    private BlockCallBack blockCallBack = null;
    private RemoveBlockCallBack removeBlockCallBack = null;
    private ActiveCallBack activeCallBack = null;
    private FriendCallBack friendCallBack = null;
    private LockFriendCallBack lockFriendCallBack = null;
    private UnIsFriendListCallBack unIsFriendListCallBack = null;
    private GetCreditListCallBack getCreditListCallBack = null;
    private VisitCallBack visitCallBack = null;
    private VisitDeleteCallBack visitDeleteCallBack = null;
    private GetRequestedListCallBack getRequestedListCallBack = null;
    private RemoveFriendLostCallBack removeFriendLostCallBack = null;
    
    
    /**
     * Stores the settings shared by all actions. No network or database work happens until an
     * action method is called.
     */
    public SyncFans(String homeURL, String encoding, Context context) {
    	this.homeURL = homeURL;
    	this.encoding = encoding;
    	this.context = context;
    	// Feeds the field defaults back into initHttpTimeOut, so right after construction both
    	// timeouts are still 30000.
    	this.initHttpTimeOut(this.httpConnectTimeOut, this.httpResponseTimeOut);
    }
	
    /**
     * Overwrites both stored timeouts with the given values and does no range check, so zero or
     * negative values are kept as given.
     */
    public void initHttpTimeOut(int httpConnectTimeOut, int httpResponseTimeOut) {
        this.httpConnectTimeOut = httpConnectTimeOut;
        this.httpResponseTimeOut = httpResponseTimeOut;
    }
    
    /**
     * 寻找粉丝相关功能
     */
    /**************************First feature setOnSearchCallBack()***********************************/
    /**
     * 搜索粉丝和关注的回调
     */
    public interface SearchCallBack {
        /**
         * Gets 1 with the accounts parsed from the reply's account section, -100 when the reply is
         * not JSON, or the server's own code with an empty list. With result 1 the list is still
         * empty when the account section is 10 characters or fewer.
         */
        public void OnSyncUserCallBack(int result, List<UserAccount> userAccounts);
    }
    
    /**
     * 初始化搜索回调
     * @param SearchCallBack searchCallBack
     */
    public void setOnSearchCallBack(SearchCallBack searchCallBack){
    	// Replaces any earlier listener. Passing null means later search threads report nothing.
    	this.searchCallBack = searchCallBack;
    }
    
    /**
     * 搜索用户
     * @param keyword
     * @param begin
     * @param offset
     */
    public void search(final String keyword, final int begin, final int offset) {
    	// Each search runs on a fresh thread, so overlapping searches may finish and report in any
    	// order.
    	new Thread(new Runnable() {
    		public void run() {
    			List<UserAccount> userAccounts = new ArrayList<UserAccount>();
    			// A new FansPage is built per call from the stored address, encoding and context.
    			// Nothing is reused between calls.
    			FansPage fansPage = new FansPage(homeURL, encoding, context);
    	    	String rcvStr = fansPage.search(keyword, begin, offset);
    	    	// Functions.isJson gates all parsing. A reply that fails it skips every database
    	    	// write and reports -100.
    	    	if (Functions.isJson(rcvStr) == true) {
    		    	try {
    		    		// The top-level value is cast to an object. The getInt on the next line
    		    		// throws JSONException when result is absent, which jumps to the catch
    		    		// below, and no listener is called on that path.
    		    		JSONObject JSONObj = (JSONObject) new JSONTokener(rcvStr).nextValue();
    		    		int result = JSONObj.getInt("result");
    		    		// Only result 1 merges data locally. Any other code goes straight to the
    		    		// listener with the empty list.
    		    		if (result == 1) {
    	    				Gson gson = new Gson();
    	    				String accountStr = JSONObj.optString("account", "");
    	    				// Sections of 10 characters or fewer are skipped. For example, an
    	    				// absent key ("" from optString) or an empty array "[]" (2 characters)
    	    				// leaves the account table untouched.
    	    				if (accountStr.length() > 10) {
    		    				List<UserAccount> addUserAccounts = new ArrayList<UserAccount>();
    		    				// userAccounts is replaced by the whole parsed list, and that list
    		    				// is what the listener receives, including accounts already stored
    		    				// and unchanged.
    		    				userAccounts = gson.fromJson(accountStr, new TypeToken<List<UserAccount>>() {}.getType());
    		    				// A DB helper is built over Setting.getDB(context) for each
    		    				// section. Helpers are not kept between sections or between calls.
    		    				DBUserAccount dbUserAccount = new DBUserAccount(Setting.getDB(context));
    		    				// Upsert by primid: the code treats primid > 0 on the looked-up
    		    				// record as a stored row. New accounts are collected for one batch
    		    				// insert after the loop.
    		    				for (UserAccount userAccount : userAccounts) {
    		    					UserAccount theUserAccount = dbUserAccount.getInfoByPrimid(userAccount.primid);
    		    					if (theUserAccount.primid > 0) {
    		    						// A stored row is rewritten only when the incoming
    		    						// updatetime differs. Example: stored X and incoming X is
    		    						// skipped; stored X and incoming Y calls updateInfo.
    		    						if (userAccount.updatetime.equals(theUserAccount.updatetime) == false) {
    		    							dbUserAccount.updateInfo(userAccount);
    		    						}
    		    					} else {
    		    						addUserAccounts.add(userAccount);
    		    					}
    			    			} 
    		    				// One batch insert for all unseen accounts. It is called even when
    		    				// the batch is empty.
    		    				dbUserAccount.newUserAccounts(addUserAccounts);
    	    				}
    	    				String infoStr = JSONObj.optString("info", "");
    	    				if (infoStr.length() > 10) {
    		    				List<UserInfo> addUserInfos = new ArrayList<UserInfo>();
    		    				List<UserInfo> userInfos = gson.fromJson(infoStr, new TypeToken<List<UserInfo>>() {}.getType());
    		    				DBUserInfo dbUserInfo = new DBUserInfo(Setting.getDB(context));
    		    				for (UserInfo userInfo : userInfos) {
    		    					// Info rows are matched by the owning user's primid
    		    					// (userprimid) rather than their own primid. A hit is still
    		    					// detected by primid > 0 on the returned record.
    		    					UserInfo theUserInfo = dbUserInfo.getInfoByUserPrimid(userInfo.userprimid);
    		    					if (theUserInfo.primid > 0) {
    		    						if (userInfo.updatetime.equals(theUserInfo.updatetime) == false) {
    		    							dbUserInfo.updateInfo(userInfo);
    		    						}
    		    					} else {
    		    						addUserInfos.add(userInfo);
    		    					}
    			    			} 
    		    				// Unseen info rows are inserted in one batch after every existing
    		    				// row has been compared.
    		    				dbUserInfo.newUserInfos(addUserInfos);
    	    				}
    	    				// optString without a default also yields "" for an absent key, so the
    	    				// length test behaves the same as for the sections that pass "".
    	    				String imStr = JSONObj.optString("im");
    	    				if (imStr.length() > 10) {
    	    					DBUserIM dbUserIM = new DBUserIM(Setting.getDB(context));
    	    					List<UserIM> userIMs = gson.fromJson(imStr, new TypeToken<List<UserIM>>() {}.getType());
    	    					List<UserIM> userIMList = new ArrayList<UserIM>();
    	    					// IM rows that already exist are always rewritten, with no
    	    					// updatetime comparison, unlike accounts and info.
    	    					for (UserIM userIM : userIMs) {
    								UserIM theUserIM = dbUserIM.getInfoByPrimid(userIM.primid);
    								if (theUserIM.primid > 0) {
    									dbUserIM.updateInfo(userIM);
    								} else {
    									userIMList.add(userIM);
    								}
    							}
    	    					// Only IM rows whose primid was not found go into the batch
    	    					// insert.
    	    					dbUserIM.newUserIMs(userIMList);
    	    				}
    	    				String avatarStr = JSONObj.optString("avatar", "");
    	    				if (avatarStr.length() > 10) {
    	    					List<UserPhoto> userPhotoList = new ArrayList<UserPhoto>();
    	    					List<UserPhoto> userPhotos = gson.fromJson(avatarStr, new TypeToken<List<UserPhoto>>() {}.getType());
    	    					DBUserPhoto dbUserPhoto = new DBUserPhoto(Setting.getDB(context));
    	    					// Photos are insert-only: a primid already present is left as
    	    					// stored even if the incoming copy differs.
    	    					for (UserPhoto userPhoto : userPhotos) {
    	    						if (dbUserPhoto.isExistByPrimid(userPhoto.primid) == false) {
    	    							userPhotoList.add(userPhoto);
    	    						}
    	    					}
    	    					dbUserPhoto.newUserPhotos(userPhotoList);
    	    				}
    	    				String idphotoStr = JSONObj.optString("idphoto", "");
    	    				// ID photos go into the same DBUserPhoto table with the same
    	    				// insert-only rule as avatars.
    	    				if (idphotoStr.length() > 10) {
    	    					List<UserPhoto> userPhotoList = new ArrayList<UserPhoto>();
    	    					List<UserPhoto> userPhotos = gson.fromJson(idphotoStr, new TypeToken<List<UserPhoto>>() {}.getType());
    	    					DBUserPhoto dbUserPhoto = new DBUserPhoto(Setting.getDB(context));
    	    					for (UserPhoto userPhoto : userPhotos) {
    	    						if (dbUserPhoto.isExistByPrimid(userPhoto.primid) == false) {
    	    							userPhotoList.add(userPhoto);
    	    						}
    	    					}
    	    					dbUserPhoto.newUserPhotos(userPhotoList);
    	    				}
    	    				String requirementStr = JSONObj.optString("requirement", "");
    	    				if (requirementStr.length() > 10) {
    		    				List<UserRequirement> addUserRequirements = new ArrayList<UserRequirement>();
    		    				List<UserRequirement> userRequirements = gson.fromJson(requirementStr, new TypeToken<List<UserRequirement>>() {}.getType());
    		    				DBUserRequirement dbUserRequirement = new DBUserRequirement(Setting.getDB(context));
    		    				for (UserRequirement userRequirement : userRequirements) {
    		    					// Requirements follow the account rule (rewrite only on a
    		    					// changed updatetime) but are keyed by userprimid, like info.
    		    					UserRequirement theUserRequirement = dbUserRequirement.getInfoByUserPrimid(userRequirement.userprimid);
    		    					if (theUserRequirement.primid > 0) {
    		    						if (userRequirement.updatetime.equals(theUserRequirement.updatetime) == false) {
    		    							dbUserRequirement.updateInfo(userRequirement);
    		    						}
    		    					} else {
    		    						addUserRequirements.add(userRequirement);
    		    					}
    			    			} 
    		    				dbUserRequirement.newUserRequirements(addUserRequirements);
    	    				}
    	    				String locationStr = JSONObj.optString("location", "");
    	    				if (locationStr.length() > 10) {
    	    					List<Location> addLocations = new ArrayList<Location>();
    	    					List<Location> locations = gson.fromJson(locationStr, new TypeToken<List<Location>>() {}.getType());
    	    					DBLocation dbLocation = new DBLocation(Setting.getDB(context));
    	    					for (Location location : locations) {
    	    						// Status decides the action. Status 1 upserts by updatetime,
    	    						// and any other value deletes the stored row. Example: status
    	    						// 0 with primid 7 calls deleteByPrimid(7), and the entry is
    	    						// not inserted.
    	    						if (location.status == 1) {
    	    							Location theLocation = dbLocation.getInfoArrByPrimid(location.primid);
    	    							if (theLocation.primid > 0) {
    	    								if (location.updatetime.equals(theLocation.updatetime) == false) {
    	    									dbLocation.updateInfo(location);
    	    								}
    	    							} else {
    	    								addLocations.add(location);
    	    							}
    	    						} else {
    	    							dbLocation.deleteByPrimid(location.primid);
    	    						}
    							}
    	    					// Only status 1 locations with no stored row reach this batch.
    	    					// Deleted ones never do.
    	    					dbLocation.newLocations(addLocations);
    	    				}
    	    				String locationthumbStr = JSONObj.optString("locationthumb", "");
    	    				// Location thumbnails are also UserPhoto rows, so they follow the
    	    				// insert-only photo rule.
    	    				if (locationthumbStr.length() > 10) {
    	    					List<UserPhoto> userPhotoList = new ArrayList<UserPhoto>();
    	    					List<UserPhoto> userPhotos = gson.fromJson(locationthumbStr, new TypeToken<List<UserPhoto>>() {}.getType());
    	    					DBUserPhoto dbUserPhoto = new DBUserPhoto(Setting.getDB(context));
    	    					for (UserPhoto userPhoto : userPhotos) {
    	    						if (dbUserPhoto.isExistByPrimid(userPhoto.primid) == false) {
    	    							userPhotoList.add(userPhoto);
    	    						}
    	    					}
    	    					dbUserPhoto.newUserPhotos(userPhotoList);
    	    				}
    	    				String creditStr = JSONObj.optString("credit", "");
    	    				if (creditStr.length() > 10) {
    	    					List<Credit> creditList = new ArrayList<Credit>();
    	    					List<Credit> credits = gson.fromJson(creditStr, new TypeToken<List<Credit>>() {}.getType());
    	    					DBCredit dbCredit = new DBCredit(Setting.getDB(context));
    	    					for (Credit credit : credits) {
    	    						// Credits use the same status rule as locations: status 1
    	    						// upserts, and anything else deletes by primid.
    	    						if (credit.status == 1) {
    	    							Credit theCredit = dbCredit.getInfoByPrimid(credit.primid);
    	    							if (theCredit.primid > 0) {
    	    								if (credit.updatetime.equals(theCredit.updatetime) == false) {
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
    		    		// Runs for every parsed result code, not only 1, and always after all
    		    		// local writes above have finished.
    		    		if (searchCallBack != null) {
    							searchCallBack.OnSyncUserCallBack(result, userAccounts);
						}
    		    	} catch (JSONException e) {
    		    		// A JSONException, including a missing result key, is only printed to the
    		    		// log.
    		    		e.printStackTrace();
    		    	}
    	    	} else {
    	    		if (searchCallBack != null) {
    						// -100 marks a reply that failed the JSON check, such as an empty or
    						// non-JSON body. The list passed along is still empty.
    						searchCallBack.OnSyncUserCallBack(-100, userAccounts);
					}
    	    	}
    			// Sets the interrupt flag on the worker thread just before run returns, after the
    			// listener has already been called.
    			Thread.currentThread().interrupt();
    		}
    	}).start();
    }
    /**************************end of First feature***********************************/

    /**
     * 关注粉丝相关功能
     */
    
    /**************************Second feature follow***********************************/
    /**
     * 关注的回调
     */
    public interface FollowCallBack {
        /**
         * Result 1 delivers the Friend and UserIM parsed from the reply. On -100, on other codes,
         * or when a section is missing, the blank objects built at the start are passed instead.
         */
        public void OnFollowCallBack(int result, Friend theFriend, UserIM userim);
    }
    
    /**
     * 初始化关注回调
     * @param FollowCallBack followCallBack
     */
    public void setOnFollowCallBack(FollowCallBack followCallBack){
    	// Replaces the listener that later follow threads will read.
    	this.followCallBack = followCallBack;
    }
    
    /**
     * 关注用户
     * @param id
     */
    public void follow(final int id, final int comefrom) {
    	new Thread(new Runnable() {
    		public void run() {
    			UserIM userim = new UserIM();
    			Friend theFriend = new Friend();
    			FansPage fansPage = new FansPage(homeURL, encoding, context);
    	    	// id is the user being followed, and comefrom is forwarded unchanged.
    	    	String rcvStr = fansPage.follow(id, comefrom);
    	    	if (Functions.isJson(rcvStr) == true) {
    		    	try {
    		    		JSONTokener JsonParser = new JSONTokener(rcvStr);
    		    		JSONObject JSONObj = (JSONObject) JsonParser.nextValue();
    		    		int result = JSONObj.getInt("result");
    		    		if (result == 1) {
            				Gson gson = new Gson();
            				String dataStr = JSONObj.optString("data");
            				// The data section must itself pass the JSON check. Otherwise no
            				// Friend row is written and no counter changes.
            				if (Functions.isJson(dataStr) == true) {
                				theFriend = gson.fromJson(dataStr, Friend.class);
                				DBFriend dbFriend = new DBFriend(Setting.getDB(context));
                				// Delete-then-insert by primid replaces any earlier copy of the
                				// same Friend row as a whole, rather than patching fields.
                				dbFriend.deleteByPrimid(theFriend.primid);
                				dbFriend.newFriend(theFriend);
                				
        	    				DBUserAccount dbUserAccount = new DBUserAccount(Setting.getDB(context));
        	    				// The counters mirror the new edge: the account at
        	    				// theFriend.userprimid gains a fan, and the account at
        	    				// theFriend.fans gains a follow. Example: fansnums 4 becomes 5,
        	    				// and follownums 9 becomes 10.
        	    				UserAccount followUserAccount = dbUserAccount.getInfoByPrimid(theFriend.userprimid);
        	    				followUserAccount.fansnums += 1;
        	    				// Read, adjust, write: this account is saved before the follower's
        	    				// account is read on the next line.
        	    				dbUserAccount.updateInfo(followUserAccount);
        	    				
        	    				UserAccount fansUserAccount = dbUserAccount.getInfoByPrimid(theFriend.fans);
        	    				fansUserAccount.follownums += 1;
        	    				dbUserAccount.updateInfo(fansUserAccount);
            				}
            				String imStr = JSONObj.optString("im");
            				// The IM record in the reply is written over a stored row with the
            				// same primid, or inserted when none is found.
            				if (Functions.isJson(imStr) == true) {
            					userim = gson.fromJson(imStr, UserIM.class);
            					DBUserIM dbUserIM = new DBUserIM(Setting.getDB(context));
            					UserIM theUserIM = dbUserIM.getInfoByPrimid(userim.primid);
		    					if (theUserIM.primid > 0) {
		    						dbUserIM.updateInfo(userim);
		    					} else {
		    						dbUserIM.newUserIM(userim);
		    					}
            				}
    		    		}
    		    		if (followCallBack != null) {
							followCallBack.OnFollowCallBack(result, theFriend, userim);
						}
    		    	} catch (JSONException e) {
    		    		e.printStackTrace();
    		    	}
    	    	} else {
    	    		if (followCallBack != null) {
						followCallBack.OnFollowCallBack(-100, theFriend, userim);
					}
    	    	}
    			Thread.currentThread().interrupt();
    		}
    	}).start();
    }
    
    /**************************end of Second feature***********************************/


    /**
     * 加粉相关功能
     */
    /**************************Third feature setOnRequestCallBack***********************************/
    /**
     * 加关注的回调
     */
    public interface RequestCallBack {
        /**
         * friendRequest is filled only for result 1. For result 2 the listener receives the blank
         * FriendRequest, while the Friend rows go to the database instead.
         */
        public void OnRequestCallBack(int result, FriendRequest friendRequest, UserIM userim);
    }
    
    /**
     * 初始化加关注的回调
     * @param RequestCallBack requestCallBack
     */
    public void setOnRequestCallBack(RequestCallBack requestCallBack){
    	this.requestCallBack = requestCallBack;
    }
   
    /**
     * 加关注
     * @param id:被关注用户主键
     * @param comefrom
     * @param content
     */
    public void request(final int id, final int comefrom, final String content) {
    	new Thread(new Runnable() {
    		public void run() {
    			UserIM userim = new UserIM();
    			FriendRequest friendRequest = new FriendRequest();
    			FansPage fansPage = new FansPage(homeURL, encoding, context);
    	    	// content is sent with the request, id names the user being asked, and comefrom is
    	    	// passed on as given.
    	    	String rcvStr = fansPage.request(id, comefrom, content);
    	    	if (Functions.isJson(rcvStr) == true) {
    		    	try {
    		    		JSONTokener JsonParser = new JSONTokener(rcvStr);
    		    		JSONObject JSONObj = (JSONObject) JsonParser.nextValue();
    		    		int result = JSONObj.getInt("result");
    		    		// Result 1 means the reply holds a pending request record.
    		    		if (result == 1) {
    		    			Gson gson = new Gson();
    		    			String friendrequestStr= JSONObj.optString("data", "");
    		    			if (Functions.isJson(friendrequestStr) == true) {
    		    				friendRequest = gson.fromJson(friendrequestStr, FriendRequest.class);
    		    				DBFriendRequest dbFriendRequest = new DBFriendRequest(Setting.getDB(context));
        	    				// The request row is replaced by primid (delete, then insert), so
        	    				// repeated requests do not pile up duplicate rows locally.
        	    				dbFriendRequest.deleteByPrimid(friendRequest.primid);
        	    				dbFriendRequest.newFriendRequest(friendRequest);
    		    			}
    		    			String imStr = JSONObj.optString("im");
            				if (Functions.isJson(imStr) == true) {
            					userim = gson.fromJson(imStr, UserIM.class);
            					DBUserIM dbUserIM = new DBUserIM(Setting.getDB(context));
            					UserIM theUserIM = dbUserIM.getInfoByPrimid(userim.primid);
		    					if (theUserIM.primid > 0) {
		    						dbUserIM.updateInfo(userim);
		    					} else {
		    						dbUserIM.newUserIM(userim);
		    					}
            				}
    		    		} else if (result == 2) {
        	    			// Result 2 means the reply carries Friend records rather than a
        	    			// request. No account counters change on this path, unlike follow.
        	    			Gson gson = new Gson();
        	    			DBFriend dbFriend = new DBFriend(Setting.getDB(context));
        	    			String friendrequestStr= JSONObj.optString("data", "");
		    				if (Functions.isJson(friendrequestStr) == true) {
	    	    				// The data section is read as a Friend here, although the same key
	    	    				// holds a FriendRequest when the result is 1.
	    	    				Friend theFriend = gson.fromJson(friendrequestStr, Friend.class);
	    	    				dbFriend.deleteByPrimid(theFriend.primid);
	    	    				dbFriend.newFriend(theFriend);
		    				}
		    				String friendStr = JSONObj.optString("friend", "");
		    				if (Functions.isJson(friendStr) == true) {
	    	    				// The friend section holds the second Friend row and is stored
	    	    				// with the same replace rule as data.
	    	    				Friend theFriend = gson.fromJson(friendStr, Friend.class);
	    	    				dbFriend.deleteByPrimid(theFriend.primid);
	    	    				dbFriend.newFriend(theFriend);
		    				}
    						String imStr = JSONObj.optString("im");
            				if (Functions.isJson(imStr) == true) {
            					userim = gson.fromJson(imStr, UserIM.class);
            					DBUserIM dbUserIM = new DBUserIM(Setting.getDB(context));
            					UserIM theUserIM = dbUserIM.getInfoByPrimid(userim.primid);
            					if (theUserIM.primid > 0) {
		    						dbUserIM.updateInfo(userim);
		    					} else {
		    						dbUserIM.newUserIM(userim);
		    					}
            				}
    					}
    		    		// Called for results 1, 2 and any other parsed code. Only the first two
    		    		// change local tables.
    		    		if (requestCallBack != null) {
							requestCallBack.OnRequestCallBack(result, friendRequest, userim);
						}
    		    	} catch (JSONException e) {
    		    		e.printStackTrace();
    		    	}
    	    	} else {
    	    		if (requestCallBack != null) {
						requestCallBack.OnRequestCallBack(-100, friendRequest, userim);
					}
    	    	}
    			Thread.currentThread().interrupt();
    		}
    	}).start();
    }
    
    /**************************end of Third feature***********************************/
    

    
    /**
     * 脱粉相关功能
     */
    /**************************Fourth feature setOnUnIsFriendCallBack***********************************/
    /**
     * 脱粉的回调
     */
    public interface UnIsFriendCallBack {
        /**
         * friendLost is the record parsed from data on success. Otherwise it is the blank
         * FriendLost.
         */
        public void OnUnIsFriendCallBack(int result, FriendLost friendLost);
    }
    
    /**
     * 初始化脱粉的回调
     * @param UnIsFriendCallBack unIsFriendCallBack
     */
    public void setOnUnIsFriendCallBack(UnIsFriendCallBack unIsFriendCallBack){
    	this.unIsFriendCallBack = unIsFriendCallBack;
    }
    
    /**
     * 脱粉
     * @param userPrimid
     * @param fans
     */
    public void unIsFriend(final int userPrimid, final int fans) {
    	new Thread(new Runnable() {
    		public void run() {
    			FriendLost theFriendLost = new FriendLost();
    			FansPage fansPage = new FansPage(homeURL, encoding, context);
    	    	// Only fans is sent to the server. userPrimid serves the local updates that
    	    	// follow.
    	    	String rcvStr = fansPage.unIsFriend(fans);
    	    	if (Functions.isJson(rcvStr) == true) {
    		    	try {
    		    		JSONTokener JsonParser = new JSONTokener(rcvStr);
    		    		JSONObject JSONObj = (JSONObject) JsonParser.nextValue();
    		    		int result = JSONObj.getInt("result");
    		    		if (result == 1) {
    		    			DBFriend dbFriend = new DBFriend(Setting.getDB(context));
    		    			// Both directions, (userPrimid, fans) and (fans, userPrimid), are
    		    			// passed -1 through updateIsFriend, so the change shows on whichever
    		    			// row a later lookup reads.
    		    			dbFriend.updateIsFriend(userPrimid, fans, -1);
    		    			dbFriend.updateIsFriend(fans, userPrimid, -1);
    		    			
    		    			DBUserAccount dbUserAccount = new DBUserAccount(Setting.getDB(context));
    		    			UserAccount myUserAccount = dbUserAccount.getInfoByPrimid(userPrimid);
    		    			// Each side loses one mutual-friend count. Example: friendnums 3
    		    			// becomes 2 on both accounts.
    		    			myUserAccount.friendnums -= 1;
    		    			dbUserAccount.updateInfo(myUserAccount);
    		    			
    		    			UserAccount theUserAccount = dbUserAccount.getInfoByPrimid(fans);
    		    			theUserAccount.friendnums -= 1;
    		    			dbUserAccount.updateInfo(theUserAccount);
    		    			
    		    			String friendLostStr = JSONObj.optString("data");
		    				// The FriendLost record is stored only when data passes the JSON
		    				// check. The dialog cleanup below runs either way on result 1.
		    				if (Functions.isJson(friendLostStr) == true) {
		    					Gson gson = new Gson();
	    	    				theFriendLost = gson.fromJson(friendLostStr, FriendLost.class);
	    	    				DBFriendLost dbFriendLost = new DBFriendLost(Setting.getDB(context));
	    	    				dbFriendLost.deleteByPrimid(theFriendLost.primid);
	    	    				// Replaces any stored friend-lost row with the same primid before
	    	    				// the new one is inserted.
	    	    				dbFriendLost.newFriendLost(theFriendLost);
		    				}
		    				
		    				//删除粉丝对话记录以及语音和图片消息
		    				Gson gson = new Gson();
		    				DBIMDialog dbIMDialog = new DBIMDialog(Setting.getDB(context));
		    				DBIMMessage dbIMMessage = new DBIMMessage(Setting.getDB(context));
    	    				// The dialog between the two users is fetched using the fixed
    	    				// arguments the helper takes. Its primid and nums drive the reads and
    	    				// deletes below.
    	    				IMDialog imDialog = dbIMDialog.getInfoArr(userPrimid, 1, fans, 1);
    	    				// The dialog's nums is used as the count, so the read covers as many
    	    				// messages as the dialog records.
    	    				List<IMMessage> imMessageList = dbIMMessage.getListByDialog(imDialog.primid, 0, imDialog.nums, 1);
    	    				// Files must go before the rows. A local file path exists only inside
    	    				// each message's JSON content, so after the rows are deleted the files
    	    				// could no longer be found.
    	    				for (IMMessage imMessage : imMessageList) {
								if (Functions.isJson(imMessage.content) == true) {
									// messagetype 3 content is parsed as BXAudio and type 4 as
									// BXPhoto. Other types and non-JSON content have no file to
									// remove. File.delete returns false rather than throwing when
									// the file is already gone, and that return value is not
									// checked.
									if (imMessage.messagetype == 3) {
										BXAudio bxAudio = gson.fromJson(imMessage.content, BXAudio.class);
										File audioFile = new File(bxAudio.localpath);
										audioFile.delete();
									} else if (imMessage.messagetype == 4) {
										BXPhoto bxPhoto = gson.fromJson(imMessage.content, BXPhoto.class);
										File photoFile = new File(bxPhoto.localpath);
										photoFile.delete();
									}
								}
							}
    	    				// Messages are removed first, then the dialog row itself, both keyed
    	    				// by the dialog primid read above.
    	    				dbIMMessage.deleteByDialog(imDialog.primid);
    	    				dbIMDialog.deleteByPrimid(imDialog.primid);
    		    		}
    		    		if (unIsFriendCallBack != null) {
							unIsFriendCallBack.OnUnIsFriendCallBack(result, theFriendLost);
						}
    		    	} catch (JSONException e) {
    		    		e.printStackTrace();
    		    	}
    	    	} else {
    	    		if (unIsFriendCallBack != null) {
						unIsFriendCallBack.OnUnIsFriendCallBack(-100, theFriendLost);
					}
    	    	}
    			Thread.currentThread().interrupt();
    		}
    	}).start();
    }
    /**************************end of Forth feature***********************************/
    
    /**
     * 获取用户信息相关功能
     */
    /**************************Fifth feature setOnGetUserInfoCallBack***********************************/
    /**
     * 获取用户信息回调
     */
    public interface GetUserInfoCallBack {
        /**
         * userAccount is the account parsed on result 1 when the account section is JSON.
         * Otherwise it is the blank UserAccount.
         */
        public void OnGetUserInfoCallBack(int result, UserAccount userAccount);
    }
    
    /**
     * 初始化获取用户信息回调
     * @param GetUserInfoCallBack getUserInfoCallBack
     */
    public void setOnGetUserInfoCallBack(GetUserInfoCallBack getUserInfoCallBack){
    	this.getUserInfoCallBack = getUserInfoCallBack;
    }
    
    /**
     * 获取用户信息
     * @param id
     */
    public void getUserInfo(final int id) {
    	new Thread(new Runnable() {
    		public void run() {
    			UserAccount userAccount = new UserAccount();
    			FansPage fansPage = new FansPage(homeURL, encoding, context);
    	    	// Fetches one user by id. The reply holds single objects for the user's own
    	    	// sections.
    	    	String rcvStr = fansPage.getUserInfo(id);
    	    	if (Functions.isJson(rcvStr) == true) {
    		    	try {
    		    		JSONObject JSONObj = (JSONObject) new JSONTokener(rcvStr).nextValue();
    		    		int result = JSONObj.getInt("result");
    		    		if (result == 1) {
        					Gson gson = new Gson();
        					String accountStr = JSONObj.optString("account", "");
        					// Single-object sections are checked with Functions.isJson instead of
        					// the length test used for lists, and they are stored through the
        					// single-row methods.
        					if (Functions.isJson(accountStr) == true) {
        						userAccount = gson.fromJson(accountStr, UserAccount.class);
								DBUserAccount dbUserAccount = new DBUserAccount(Setting.getDB(context));
	    						// Same rule as the list form: an existing account is rewritten
	    						// only when updatetime differs, and a missing one is inserted at
	    						// once.
	    						UserAccount theUserAccount = dbUserAccount.getInfoByPrimid(userAccount.primid);
								if (theUserAccount.primid > 0) {
	    							if (userAccount.updatetime.equals(theUserAccount.updatetime) == false) {
	    								dbUserAccount.updateInfo(userAccount);
									}
	    						} else {
	    							dbUserAccount.newUserAccount(userAccount);
	    						}
        					}
        					
        					String infoStr = JSONObj.optString("info", "");
        					if (Functions.isJson(infoStr) == true) {
								// The info object is matched by its userprimid and compared by
								// updatetime before any write.
								UserInfo userInfo = gson.fromJson(infoStr, UserInfo.class);
								DBUserInfo dbUserInfo = new DBUserInfo(Setting.getDB(context));
								UserInfo theUserInfo = dbUserInfo.getInfoByUserPrimid(userInfo.userprimid);
								if (theUserInfo.primid > 0) {
	    							if (userInfo.updatetime.equals(theUserInfo.updatetime) == false) {
	    								dbUserInfo.updateInfo(userInfo);
	    							}
	    						} else {
	    							dbUserInfo.newUserInfo(userInfo);
	    						}
        					}
        					
        					String imStr = JSONObj.optString("im", "");
        					if (Functions.isJson(imStr) == true) {
        						// The IM object overwrites a stored row with the same primid, or
        						// is inserted.
        						UserIM userIM = gson.fromJson(imStr, UserIM.class);
								DBUserIM dbUserIM = new DBUserIM(Setting.getDB(context));
								UserIM theUserIM = dbUserIM.getInfoByPrimid(userIM.primid);
								if (theUserIM.primid > 0) {
	    							dbUserIM.updateInfo(userIM);
	    						} else {
	    							dbUserIM.newUserIM(userIM);
	    						}
        					}
        					
        					String avatarStr = JSONObj.optString("avatar", "");
        					if (Functions.isJson(avatarStr) == true) {
        						UserPhoto userPhoto = gson.fromJson(avatarStr, UserPhoto.class);
								DBUserPhoto dbUserPhoto = new DBUserPhoto(Setting.getDB(context));
								// Avatar and ID photo are inserted only when no row has that
								// primid. An existing photo is never refreshed here.
								if (dbUserPhoto.isExistByPrimid(userPhoto.primid) == false) {
									dbUserPhoto.newUserPhoto(userPhoto);
								}
        					}
        					
        					String idphotoStr = JSONObj.optString("idphoto", "");
        					if (Functions.isJson(idphotoStr) == true) {
        						UserPhoto userPhoto = gson.fromJson(idphotoStr, UserPhoto.class);
								DBUserPhoto dbUserPhoto = new DBUserPhoto(Setting.getDB(context));
								if (dbUserPhoto.isExistByPrimid(userPhoto.primid) == false) {
									dbUserPhoto.newUserPhoto(userPhoto);
								}
        					}
        					
        					String requirementStr = JSONObj.optString("requirement", "");
        					if (Functions.isJson(requirementStr) == true) {
        						UserRequirement userRequirement = gson.fromJson(requirementStr, UserRequirement.class);
								DBUserRequirement dbUserRequirement = new DBUserRequirement(Setting.getDB(context));
								// The requirement is looked up by userprimid, then updated on a
								// changed updatetime or inserted.
								UserRequirement theUserRequirement = dbUserRequirement.getInfoByUserPrimid(userRequirement.userprimid);
								if (theUserRequirement.primid > 0) {
	    							if (userRequirement.updatetime.equals(theUserRequirement.updatetime) == false) {
	    								dbUserRequirement.updateInfo(userRequirement);
	    							}
	    						} else {
	    							dbUserRequirement.newUserRequirement(userRequirement);
	    						}
        					}

        					// Location, locationthumb and credit still arrive as arrays in this
        					// reply, so they use list parsing and the length test.
        					String locationStr = JSONObj.optString("location", "");
        					if (locationStr.length() > 10) {
    	    					List<Location> addLocations = new ArrayList<Location>();
    	    					List<Location> locations = gson.fromJson(locationStr, new TypeToken<List<Location>>() {}.getType());
    	    					DBLocation dbLocation = new DBLocation(Setting.getDB(context));
    	    					for (Location location : locations) {
    	    						if (location.status == 1) {
    	    							Location theLocation = dbLocation.getInfoArrByPrimid(location.primid);
    	    							if (theLocation.primid > 0) {
    	    								if (location.updatetime.equals(theLocation.updatetime) == false) {
    	    									dbLocation.updateInfo(location);
    	    								}
    	    							} else {
    	    								addLocations.add(location);
    	    							}
    	    						} else {
    	    							// A location with any status other than 1 is deleted
    	    							// locally.
    	    							dbLocation.deleteByPrimid(location.primid);
    	    						}
    							}
    	    					dbLocation.newLocations(addLocations);
    	    				}
    	    				String locationthumbStr = JSONObj.optString("locationthumb", "");
    	    				// The thumbnail threshold here is more than 5 characters, not 10. For
    	    				// example, "[]" (2) is skipped either way, while a value of 6 to 10
    	    				// characters is parsed here but would be skipped in the list methods.
    	    				if (locationthumbStr.length() > 5) {
    	    					List<UserPhoto> userPhotoList = new ArrayList<UserPhoto>();
    	    					List<UserPhoto> userPhotos = gson.fromJson(locationthumbStr, new TypeToken<List<UserPhoto>>() {}.getType());
    	    					DBUserPhoto dbUserPhoto = new DBUserPhoto(Setting.getDB(context));
    	    					for (UserPhoto userPhoto : userPhotos) {
    	    						if (dbUserPhoto.isExistByPrimid(userPhoto.primid) == false) {
    	    							userPhotoList.add(userPhoto);
    	    						}
    	    					}
    	    					dbUserPhoto.newUserPhotos(userPhotoList);
    	    				}
    	    				String creditStr = JSONObj.optString("credit", "");
    	    				if (creditStr.length() > 10) {
    	    					List<Credit> creditList = new ArrayList<Credit>();
    	    					List<Credit> credits = gson.fromJson(creditStr, new TypeToken<List<Credit>>() {}.getType());
    	    					DBCredit dbCredit = new DBCredit(Setting.getDB(context));
    	    					for (Credit credit : credits) {
    	    						if (credit.status == 1) {
    	    							Credit theCredit = dbCredit.getInfoByPrimid(credit.primid);
    	    							if (theCredit.primid > 0) {
    	    								if (credit.updatetime.equals(theCredit.updatetime) == false) {
    	    									dbCredit.updateInfo(credit);
    	    								}
    	    							} else {
    	    								creditList.add(credit);
    	    							}
    	    						} else {
    	    							dbCredit.deleteByPrimid(credit.primid);
    	    						}
    							}
    	    					// One batch insert of credits not yet stored, after updates and
    	    					// deletes have run row by row.
    	    					dbCredit.newCredits(creditList);
    	    				}
    		    		}
    		    		if (getUserInfoCallBack != null) {
							getUserInfoCallBack.OnGetUserInfoCallBack(result, userAccount);
						}
    		    	} catch (JSONException e) {
    		    		e.printStackTrace();
    		    	}
    	    	} else {
    	    		if (getUserInfoCallBack != null) {
						getUserInfoCallBack.OnGetUserInfoCallBack(-100, userAccount);
					}
    	    	}
    			Thread.currentThread().interrupt();
    		}
    	}).start();
    }
    
    /**************************end of Fifth feature***********************************/
    
    /**
     * 批准加关注相关功能
     */
    /**************************Sixth feature setOnApproveCallBack***********************************/
    /**
     * 批准加关注的回调
     */
    public interface ApproveCallBack {
        /**
         * myFriend is the Friend from the data section. The friend section is stored too but is
         * not passed to the listener.
         */
        public void OnApproveCallBack(int result, Friend myFriend, UserIM userim);
    }
    
    /**
     * 初始化批准加关注回调
     * @param ApproveCallBack approveCallBack
     */
    public void setOnApproveCallBack(ApproveCallBack approveCallBack){
    	this.approveCallBack = approveCallBack;
    }
    
    /**
     * 批准加关注
     * @param userPrimid
     * @param id
     */
    public void approve(final int userPrimid, final int id) {
    	new Thread(new Runnable() {
    		public void run() {
    			UserIM userim = new UserIM();
    			Friend myFriend = new Friend();
    			FansPage fansPage = new FansPage(homeURL, encoding, context);
    	    	// Only id goes to the server. userPrimid is used for the local request cleanup.
    	    	String rcvStr = fansPage.approve(id);
    	    	if (Functions.isJson(rcvStr) == true) {
    		    	try {
    		    		JSONTokener JsonParser = new JSONTokener(rcvStr);
    		    		JSONObject JSONObj = (JSONObject) JsonParser.nextValue();
    		    		int result = JSONObj.getInt("result");
    		    		if (result == 1) {
    		    			DBFriendRequest dbFriendRequest = new DBFriendRequest(Setting.getDB(context));
    						// Pending requests are cleared in both directions between the two
    						// users before the Friend rows are stored, so no request is left once
    						// the pair is linked.
    						dbFriendRequest.deleteByRequested(userPrimid, id);
    						dbFriendRequest.deleteByRequested(id, userPrimid);
    						
    						Gson gson = new Gson();
    						DBFriend dbFriend = new DBFriend(Setting.getDB(context));
        					String dataStr = JSONObj.optString("data", "");
        					if (Functions.isJson(dataStr) == true) {
        						myFriend = gson.fromJson(dataStr, Friend.class);
        						// Replaces the caller-side Friend row by primid.
        						dbFriend.deleteByPrimid(myFriend.primid);
        						dbFriend.newFriend(myFriend);
        					}
        					String friendStr = JSONObj.optString("friend", "");
        					if (Functions.isJson(friendStr) == true) {
        						// The other side's Friend row is stored the same way but stays
        						// local to this method.
        						Friend theFriend = gson.fromJson(friendStr, Friend.class);
        						dbFriend.deleteByPrimid(theFriend.primid);
        						dbFriend.newFriend(theFriend);
        					}
    						String imStr = JSONObj.optString("im");
            				// The IM record is merged by primid: rewritten if stored, otherwise
            				// inserted.
            				if (Functions.isJson(imStr) == true) {
            					userim = gson.fromJson(imStr, UserIM.class);
            					DBUserIM dbUserIM = new DBUserIM(Setting.getDB(context));
            					UserIM theUserIM = dbUserIM.getInfoByPrimid(userim.primid);
		    					if (theUserIM.primid > 0) {
		    						dbUserIM.updateInfo(userim);
		    					} else {
		    						dbUserIM.newUserIM(userim);
		    					}
            				}
    		    		}
    		    		if (approveCallBack != null) {
							approveCallBack.OnApproveCallBack(result, myFriend, userim);
						}
    		    	} catch (JSONException e) {
    		    		e.printStackTrace();
    		    	}
    	    	} else {
    	    		if (approveCallBack != null) {
						approveCallBack.OnApproveCallBack(-100, myFriend, userim);
					}
    	    	}
    			Thread.currentThread().interrupt();
    		}
    	}).start();
    }
    
    /**************************end of Sixth feature***********************************/
    /**
     * 取消关注相关功能
     */
    /**************************Seventh feature setOnUnFollowCallBack***********************************/
    /**
     * 取消关注的回调
     */
    public interface UnFollowCallBack {
        /**
         * Receives the result and the IM record from the reply, or a blank UserIM when there was
         * none.
         */
        public void OnUnFollowCallBack(int result, UserIM userim);
    }
    
    /**
     * 初始化取消关注回调
     * @param UnFollowCallBack unFollowCallBack
     */
    public void setOnUnFollowCallBack(UnFollowCallBack unFollowCallBack){
    	this.unFollowCallBack = unFollowCallBack;
    }
    
    /**
     * 取消关注
     * @param userPrimid
     * @param id
     */
    public void unFollow(final int userPrimid, final int id) {
    	new Thread(new Runnable() {
    		public void run() {
    			UserIM userim = new UserIM();
    			FansPage fansPage = new FansPage(homeURL, encoding, context);
    	    	// Only id is sent. userPrimid identifies the local user whose rows and counters
    	    	// change.
    	    	String rcvStr = fansPage.unFollow(id);
    	    	if (Functions.isJson(rcvStr) == true) {
    		    	try {
    		    		JSONTokener JsonParser = new JSONTokener(rcvStr);
    		    		JSONObject JSONObj = (JSONObject) JsonParser.nextValue();
    		    		int result = JSONObj.getInt("result");
    		    		if (result == 1) {
    		    			DBFriend dbFriend = new DBFriend(Setting.getDB(context));
    						// relation is read before deleteFriend runs, so it describes the link
    						// as it stood before this removal. A value of 2 triggers the extra
    						// mutual-friend adjustments below.
    						int relation = dbFriend.getRelation(userPrimid, id);
    						// The arguments are given as (id, userPrimid). removeFans passes its
    						// pair the other way round, as (userPrimid, fans).
    						dbFriend.deleteFriend(id, userPrimid);
	    					if (relation == 2) {
	    						// With relation 2 the (userPrimid, id) pair is also passed -1
	    						// through updateIsFriend.
	    						dbFriend.updateIsFriend(userPrimid, id, -1);
	    					}
    						
        					DBUserAccount dbUserAccount = new DBUserAccount(Setting.getDB(context));
        					UserAccount theUserAccount = dbUserAccount.getInfoByPrimid(id);
        					// Example with relation 2: the followed user's fansnums goes 10 to 9
        					// and friendnums 3 to 2, and the caller's follownums goes 5 to 4 and
        					// friendnums 3 to 2. With any other relation only fansnums and
        					// follownums drop.
        					theUserAccount.fansnums -= 1;
        					if (relation == 2) {
        						theUserAccount.friendnums -= 1;
	    					}
        					// The followed user's account is saved before the caller's account is
        					// read.
        					dbUserAccount.updateInfo(theUserAccount);
        					
        					UserAccount myUserAccount = dbUserAccount.getInfoByPrimid(userPrimid);
        					myUserAccount.follownums -= 1;
        					if (relation == 2) {
        						myUserAccount.friendnums -= 1;
	    					}
        					dbUserAccount.updateInfo(myUserAccount);
        					
        					DBFriendRequest dbFriendRequest = new DBFriendRequest(Setting.getDB(context));
        					// Requests between the two are cleared both ways, as in approve.
        					dbFriendRequest.deleteByRequested(userPrimid, id);
        					dbFriendRequest.deleteByRequested(id, userPrimid);
        					
        					String imStr = JSONObj.optString("im", "");
        					// Here the IM section is read with a "" default and checked with
        					// isJson before being merged.
        					if (Functions.isJson(imStr) == true) {
        						Gson gson = new Gson();
        						userim = gson.fromJson(imStr, UserIM.class);
								DBUserIM dbUserIM = new DBUserIM(Setting.getDB(context));
								UserIM theUserIM = dbUserIM.getInfoByPrimid(userim.primid);
								if (theUserIM.primid > 0) {
	    							dbUserIM.updateInfo(userim);
	    						} else {
	    							dbUserIM.newUserIM(userim);
	    						}
        					}
        					
        					//删除我们之间的feed记录
        					DBShareFeed dbShareFeed = new DBShareFeed(Setting.getDB(context));
        					// Shared-feed rows tied to this pair are removed last. This runs on
        					// every result 1, whether or not an IM section came back.
        					dbShareFeed.deleteByFeedUserPrimid(userPrimid, id);
        					
    		    		}
    		    		if (unFollowCallBack != null) {
							unFollowCallBack.OnUnFollowCallBack(result, userim);
						}
    		    	} catch (JSONException e) {
    		    		e.printStackTrace();
    		    	}
    	    	} else {
    	    		if (unFollowCallBack != null) {
						unFollowCallBack.OnUnFollowCallBack(-100, userim);
					}
    	    	}
    			Thread.currentThread().interrupt();
    		}
    	}).start();
    }
    
    /**************************end of Seventh feature***********************************/

    /**
     * 移除粉丝相关功能
     */
    /**************************Eighth feature setOnRemoveFansCallBack***********************************/
    /**
     * 移除粉丝的回调
     */
    public interface RemoveFansCallBack {
        /**
         * Receives the result and the IM record from the reply, or the blank UserIM.
         */
        public void OnRemoveFansCallBack(int result, UserIM userim);
    }
    
    /**
     * 初始化移除粉丝回调
     * @param RemoveFansCallBack removeFansCallBack
     */
    public void setOnRemoveFansCallBack(RemoveFansCallBack removeFansCallBack){
    	this.removeFansCallBack = removeFansCallBack;
    }
    
    /**
     * 移除粉丝
     * @param userPrimid
     * @param fans
     */
    public void removeFans(final int userPrimid, final int fans) {
    	new Thread(new Runnable() {
    		public void run() {
    			UserIM userim = new UserIM();
    			FansPage fansPage = new FansPage(homeURL, encoding, context);
    	    	// Only fans is sent to the server.
    	    	String rcvStr = fansPage.removeFans(fans);
    	    	if (Functions.isJson(rcvStr) == true) {
    		    	try {
    		    		JSONTokener JsonParser = new JSONTokener(rcvStr);
    		    		JSONObject JSONObj = (JSONObject) JsonParser.nextValue();
    		    		int result = JSONObj.getInt("result");
    		    		if (result == 1) {
    		    			DBFriend dbFriend = new DBFriend(Setting.getDB(context));
    						// relation is captured before any friend row changes below, so the
    						// counters reflect the state before removal.
    						int relation = dbFriend.getRelation(userPrimid, fans);
    						
    						DBUserAccount dbUserAccount = new DBUserAccount(Setting.getDB(context));
        					UserAccount myUserAccount = dbUserAccount.getInfoByPrimid(userPrimid);
        					// Mirror image of unFollow: the caller loses a fan and the removed fan
        					// loses a follow, and relation 2 also takes one friend from each.
        					// Example: fansnums 8 to 7 and follownums 4 to 3, plus friendnums 2 to
        					// 1 on both when relation is 2.
        					myUserAccount.fansnums -= 1;
        					if (relation == 2) {
        						myUserAccount.friendnums -= 1;
	    					}
        					dbUserAccount.updateInfo(myUserAccount);
        					
        					UserAccount theUserAccount = dbUserAccount.getInfoByPrimid(fans);
        					theUserAccount.follownums -= 1;
        					if (relation == 2) {
        						theUserAccount.friendnums -= 1;
	    					}
        					dbUserAccount.updateInfo(theUserAccount);
    						
        					// The fan's row toward the caller is passed -1 through updateIsFriend
        					// whatever relation was, and then the (userPrimid, fans) pair goes
        					// through deleteFriend.
        					dbFriend.updateIsFriend(fans, userPrimid, -1);
        					dbFriend.deleteFriend(userPrimid, fans);
        					
        					
        					
        					DBFriendRequest dbFriendRequest = new DBFriendRequest(Setting.getDB(context));
        					// Requests are cleared in both directions once the link is gone.
        					dbFriendRequest.deleteByRequested(userPrimid, fans);
        					dbFriendRequest.deleteByRequested(fans, userPrimid);
        					
        					String imStr = JSONObj.optString("im");
            				if (Functions.isJson(imStr) == true) {
            					Gson gson = new Gson();
            					userim = gson.fromJson(imStr, UserIM.class);
            					DBUserIM dbUserIM = new DBUserIM(Setting.getDB(context));
            					UserIM theUserIM = dbUserIM.getInfoByPrimid(userim.primid);
		    					if (theUserIM.primid > 0) {
		    						dbUserIM.updateInfo(userim);
		    					} else {
		    						dbUserIM.newUserIM(userim);
		    					}
            				}
    		    		}
    		    		// Called after counters, friend rows, requests and IM data have all been
    		    		// written.
    		    		if (removeFansCallBack != null) {
							removeFansCallBack.OnRemoveFansCallBack(result, userim);
						}
    		    	} catch (JSONException e) {
    		    		e.printStackTrace();
    		    	}
    	    	} else {
    	    		if (removeFansCallBack != null) {
						removeFansCallBack.OnRemoveFansCallBack(-100, userim);
					}
    	    	}
    			Thread.currentThread().interrupt();
    		}
    	}).start();
    }
    
    /**************************end of Eighth feature***********************************/
    
    /**
     * 忽略相关功能
     */
    /**************************Ninth feature setOnIgnoreCallBack***********************************/
    /**
     * 忽略的回调
     */
    public interface IgnoreCallBack {
        /**
         * Receives the result and the IM record merged from the reply, or the blank UserIM.
         */
        public void OnIgnoreCallBack(int result, UserIM userim);
    }
    
    /**
     * 初始化忽略回调
     * @param IgnoreCallBack ignoreCallBack
     */
    public void setOnIgnoreCallBack(IgnoreCallBack ignoreCallBack){
    	this.ignoreCallBack = ignoreCallBack;
    }
    
    /**
     * 忽略
     * @param userPrimid
     * @param request
     */
    public void ignore(final int userPrimid, final int request) {
    	new Thread(new Runnable() {
    		public void run() {
    			UserIM userim = new UserIM();
    			FansPage fansPage = new FansPage(homeURL, encoding, context);
    	    	// request is sent on its own, and locally it is paired with userPrimid.
    	    	String rcvStr = fansPage.ignore(request);
    	    	if (Functions.isJson(rcvStr) == true) {
    		    	try {
    		    		JSONTokener JsonParser = new JSONTokener(rcvStr);
    		    		JSONObject JSONObj = (JSONObject) JsonParser.nextValue();
    		    		int result = JSONObj.getInt("result");
    		    		if (result == 1) {
    		    			DBFriendRequest dbFriendRequest = new DBFriendRequest(Setting.getDB(context));
        					// Only the (request, userPrimid) direction is cleared, unlike approve
        					// and unFollow, which clear both directions.
        					dbFriendRequest.deleteByRequested(request, userPrimid);
        					
        					String imStr = JSONObj.optString("im");
            				if (Functions.isJson(imStr) == true) {
            					DBUserIM dbUserIM = new DBUserIM(Setting.getDB(context));
            					Gson gson = new Gson();
            					// The IM record is parsed before its primid is looked up, then
            					// merged by that primid.
            					userim = gson.fromJson(imStr, UserIM.class);
            					UserIM theUserIM = dbUserIM.getInfoByPrimid(userim.primid);
		    					if (theUserIM.primid > 0) {
		    						dbUserIM.updateInfo(userim);
		    					} else {
		    						dbUserIM.newUserIM(userim);
		    					}
            				}
    		    		}
    		    		if (ignoreCallBack != null) {
							ignoreCallBack.OnIgnoreCallBack(result, userim);
						}
    		    	} catch (JSONException e) {
    		    		e.printStackTrace();
    		    	}
    	    	} else {
    	    		if (ignoreCallBack != null) {
						ignoreCallBack.OnIgnoreCallBack(-100, userim);
					}
    	    	}
    			Thread.currentThread().interrupt();
    		}
    	}).start();
    }
    
    /**************************end of Ninth feature***********************************/
    /**
     * 拒绝相关功能
     */
    /**************************Tenth feature setOnRefuseCallBack***********************************/
    /**
     * 拒绝的回调
     */
    public interface RefuseCallBack {
        /**
         * Same shape as the ignore listener: the result plus the merged IM record or a blank one.
         */
        public void OnRefuseCallBack(int result, UserIM userim);
    }
    
    /**
     * 初始化拒绝回调
     * @param RefuseCallBack refuseCallBack
     */
    public void setOnRefuseCallBack(RefuseCallBack refuseCallBack){
    	this.refuseCallBack = refuseCallBack;
    }
    
    /**
     * 拒绝
     * @param userPrimid
     * @param request
     */
    public void refuse(final int userPrimid, final int request) {
    	new Thread(new Runnable() {
    		public void run() {
    			UserIM userim = new UserIM();
    			FansPage fansPage = new FansPage(homeURL, encoding, context);
    	    	// refuse repeats the steps of ignore and differs only in the FansPage call it
    	    	// makes.
    	    	String rcvStr = fansPage.refuse(request);
    	    	if (Functions.isJson(rcvStr) == true) {
    		    	try {
    		    		JSONTokener JsonParser = new JSONTokener(rcvStr);
    		    		JSONObject JSONObj = (JSONObject) JsonParser.nextValue();
    		    		int result = JSONObj.getInt("result");
    		    		if (result == 1) {
    		    			DBFriendRequest dbFriendRequest = new DBFriendRequest(Setting.getDB(context));
        					// Clears a single direction, with the same argument order as ignore.
        					dbFriendRequest.deleteByRequested(request, userPrimid);
        					
        					String imStr = JSONObj.optString("im");
            				if (Functions.isJson(imStr) == true) {
            					DBUserIM dbUserIM = new DBUserIM(Setting.getDB(context));
            					Gson gson = new Gson();
            					userim = gson.fromJson(imStr, UserIM.class);
            					UserIM theUserIM = dbUserIM.getInfoByPrimid(userim.primid);
		    					if (theUserIM.primid > 0) {
		    						dbUserIM.updateInfo(userim);
		    					} else {
		    						dbUserIM.newUserIM(userim);
		    					}
            				}
    		    		}
    		    		if (refuseCallBack != null) {
							refuseCallBack.OnRefuseCallBack(result, userim);
						}
    		    	} catch (JSONException e) {
    		    		e.printStackTrace();
    		    	}
    	    	} else {
    	    		if (refuseCallBack != null) {
						refuseCallBack.OnRefuseCallBack(-100, userim);
					}
    	    	}
    			Thread.currentThread().interrupt();
    		}
    	}).start();
    }
    
    /**************************end of Tenth feature***********************************/
    
    
    /**
     * 获取与我相关的脱粉列表相关功能
     */
    /**************************Eleventh feature setOnGetFriendLostListCallBack***********************************/
    /**
     * 获取与我相关的脱粉列表回调
     */
    public interface GetFriendLostListCallBack {
        /**
         * friendLosts holds every parsed record, including those with status other than 1, which
         * were deleted locally rather than stored.
         */
        public void OnGetFriendLostListCallBack(int result, List<FriendLost> friendLosts);
    }
    
    /**
     * 初始化与我相关的脱粉列表回调
     * @param GetFriendLostListCallBack getFriendLostListCallBack
     */
    public void setOnGetFriendLostListCallBack(GetFriendLostListCallBack getFriendLostListCallBack){
    	this.getFriendLostListCallBack = getFriendLostListCallBack;
    }
    
    /**
     * userPrimid, the time range and the paging values are all forwarded to FansPage as given.
     */
    public void getFriendLostList(final int userPrimid, final String beginTime, final String endTime, final int begin, final int offset) {
    	new Thread(new Runnable() {
    		public void run() {
    			List<FriendLost> friendLosts = new ArrayList<FriendLost>();
    			FansPage fansPage = new FansPage(homeURL, encoding, context);
    	    	String rcvStr = fansPage.getFriendLostList(userPrimid, beginTime, endTime, begin, offset);
    	    	if (Functions.isJson(rcvStr) == true) {
    		    	try {
    		    		JSONTokener JsonParser = new JSONTokener(rcvStr);
    		    		JSONObject JSONObj = (JSONObject) JsonParser.nextValue();
    		    		int result = JSONObj.getInt("result");
    		    		if (result == 1) {
							Gson gson = new Gson();
							String dataStr = JSONObj.optString("data");
							// All side sections below are nested inside this test, so a reply with
							// a short or missing data section stores no accounts, photos or
							// credits either. search, by contrast, tests each section on its own.
							if (dataStr.length() > 10) {
								DBFriendLost dbFriendLost = new DBFriendLost(Setting.getDB(context));
								friendLosts = gson.fromJson(dataStr, new TypeToken<List<FriendLost>>(){}.getType());
								List<FriendLost> friendLostList = new ArrayList<FriendLost>();
								for (FriendLost friendLost : friendLosts) {
									// Each incoming primid is deleted first, and only status 1
									// entries are re-inserted, so status works as a tombstone.
									// Example: entries 3 (status 1) and 4 (status 0) leave 3
									// stored and 4 removed.
									dbFriendLost.deleteByPrimid(friendLost.primid);
									if (friendLost.status == 1) {
										friendLostList.add(friendLost);
									}
								}
								// Re-inserts the surviving records in one batch, after every
								// delete has run.
								dbFriendLost.newFriendLosts(friendLostList);
								
								// The user-related sections that follow merge with the same rules
								// search uses.
								String accountStr = JSONObj.optString("account", "");
		    					if (accountStr.length() > 10) {
		    						List<UserAccount> addUserAccounts = new ArrayList<UserAccount>();
		    						List<UserAccount> userAccounts = gson.fromJson(accountStr, new TypeToken<List<UserAccount>>() {}.getType());
		    						DBUserAccount dbUserAccount = new DBUserAccount(Setting.getDB(context));
		    						for (UserAccount userAccount : userAccounts) {
		    							UserAccount theUserAccount = dbUserAccount.getInfoByPrimid(userAccount.primid);
		    							if (theUserAccount.primid > 0) {
		    								if (userAccount.updatetime.equals(theUserAccount.updatetime) == false) {
		    									dbUserAccount.updateInfo(userAccount);
		    								}
		    							} else {
		    								addUserAccounts.add(userAccount);
		    							}
					    			}
		    						// Unseen accounts are inserted together. Changed ones were
		    						// already updated inside the loop.
		    						dbUserAccount.newUserAccounts(addUserAccounts);
		    					}
		    					
		    					String infoStr = JSONObj.optString("info", "");
		    					if (infoStr.length() > 10) {
		    						List<UserInfo> addUserInfos = new ArrayList<UserInfo>();
		    						List<UserInfo> userInfos = gson.fromJson(infoStr, new TypeToken<List<UserInfo>>() {}.getType());
		    						DBUserInfo dbUserInfo = new DBUserInfo(Setting.getDB(context));
		    						for (UserInfo userInfo : userInfos) {
		    							UserInfo theUserInfo = dbUserInfo.getInfoByUserPrimid(userInfo.userprimid);
		    							if (theUserInfo.primid > 0) {
		    								if (userInfo.updatetime.equals(theUserInfo.updatetime) == false) {
		    									dbUserInfo.updateInfo(userInfo);
		    								}
		    							} else {
		    								addUserInfos.add(userInfo);
		    							}
					    			} 
		    						dbUserInfo.newUserInfos(addUserInfos);
		    					}
		    					
		    					String imStr = JSONObj.optString("im");
		    					// IM entries in a list reply are overwritten when stored, and new
		    					// ones are batched into one newUserIMs call.
		    					if (imStr.length() > 10) {
	    	    					DBUserIM dbUserIM = new DBUserIM(Setting.getDB(context));
	    	    					List<UserIM> userIMs = gson.fromJson(imStr, new TypeToken<List<UserIM>>() {}.getType());
	    	    					List<UserIM> userIMList = new ArrayList<UserIM>();
	    	    					for (UserIM userIM : userIMs) {
	    								UserIM theUserIM = dbUserIM.getInfoByPrimid(userIM.primid);
	    								if (theUserIM.primid > 0) {
	    									dbUserIM.updateInfo(userIM);
	    								} else {
	    									userIMList.add(userIM);
	    								}
	    							}
	    	    					dbUserIM.newUserIMs(userIMList);
	    	    				}
		    					
		    					String avatarStr = JSONObj.optString("avatar", "");
		    					// Avatars from this reply are added only for primids not yet
		    					// present.
		    					if (avatarStr.length() > 10) {
		    						List<UserPhoto> userPhotoList = new ArrayList<UserPhoto>();
		    						List<UserPhoto> userPhotos = gson.fromJson(avatarStr, new TypeToken<List<UserPhoto>>() {}.getType());
		    						DBUserPhoto dbUserPhoto = new DBUserPhoto(Setting.getDB(context));
		    						for (UserPhoto userPhoto : userPhotos) {
		    							if (dbUserPhoto.isExistByPrimid(userPhoto.primid) == false) {
		    								userPhotoList.add(userPhoto);
		    							}
		    						}
		    						dbUserPhoto.newUserPhotos(userPhotoList);
		    					}
		    					
		    					String idphotoStr = JSONObj.optString("idphoto", "");
		    					if (idphotoStr.length() > 10) {
		    						List<UserPhoto> userPhotoList = new ArrayList<UserPhoto>();
		    						List<UserPhoto> userPhotos = gson.fromJson(idphotoStr, new TypeToken<List<UserPhoto>>() {}.getType());
		    						DBUserPhoto dbUserPhoto = new DBUserPhoto(Setting.getDB(context));
		    						for (UserPhoto userPhoto : userPhotos) {
		    							if (dbUserPhoto.isExistByPrimid(userPhoto.primid) == false) {
		    								userPhotoList.add(userPhoto);
		    							}
		    						}
		    						dbUserPhoto.newUserPhotos(userPhotoList);
		    					}
		    					
		    					String requirementStr = JSONObj.optString("requirement", "");
		    					// Requirements are compared per userprimid and rewritten only when
		    					// updatetime changed.
		    					if (requirementStr.length() > 10) {
		    						List<UserRequirement> addUserRequirements = new ArrayList<UserRequirement>();
		    						List<UserRequirement> userRequirements = gson.fromJson(requirementStr, new TypeToken<List<UserRequirement>>() {}.getType());
		    						DBUserRequirement dbUserRequirement = new DBUserRequirement(Setting.getDB(context));
		    						for (UserRequirement userRequirement : userRequirements) {
		    							UserRequirement theUserRequirement = dbUserRequirement.getInfoByUserPrimid(userRequirement.userprimid);
		    							if (theUserRequirement.primid > 0) {
		    								if (userRequirement.updatetime.equals(theUserRequirement.updatetime) == false) {
		    									dbUserRequirement.updateInfo(userRequirement);
		    								}
		    							} else {
		    								addUserRequirements.add(userRequirement);
		    							}
					    			} 
		    						dbUserRequirement.newUserRequirements(addUserRequirements);
		    					}
		    					
		    					String locationStr = JSONObj.optString("location", "");
		    					if (locationStr.length() > 10) {
	    	    					List<Location> addLocations = new ArrayList<Location>();
	    	    					List<Location> locations = gson.fromJson(locationStr, new TypeToken<List<Location>>() {}.getType());
	    	    					DBLocation dbLocation = new DBLocation(Setting.getDB(context));
	    	    					for (Location location : locations) {
	    	    						// Locations with status 1 are kept in step. Any other
	    	    						// status removes the row.
	    	    						if (location.status == 1) {
	    	    							Location theLocation = dbLocation.getInfoArrByPrimid(location.primid);
	    	    							if (theLocation.primid > 0) {
	    	    								if (location.updatetime.equals(theLocation.updatetime) == false) {
	    	    									dbLocation.updateInfo(location);
	    	    								}
	    	    							} else {
	    	    								addLocations.add(location);
	    	    							}
	    	    						} else {
	    	    							dbLocation.deleteByPrimid(location.primid);
	    	    						}
	    							}
	    	    					dbLocation.newLocations(addLocations);
	    	    				}
		    					
		    					String locationthumbStr = JSONObj.optString("locationthumb", "");
		    					// Thumbnails use the 10-character test here, unlike getUserInfo's
		    					// 5.
		    					if (locationthumbStr.length() > 10) {
		    						List<UserPhoto> userPhotoList = new ArrayList<UserPhoto>();
		    						List<UserPhoto> userPhotos = gson.fromJson(locationthumbStr, new TypeToken<List<UserPhoto>>() {}.getType());
		    						DBUserPhoto dbUserPhoto = new DBUserPhoto(Setting.getDB(context));
		    						for (UserPhoto userPhoto : userPhotos) {
		    							if (dbUserPhoto.isExistByPrimid(userPhoto.primid) == false) {
		    								userPhotoList.add(userPhoto);
		    							}
		    						}
		    						dbUserPhoto.newUserPhotos(userPhotoList);
		    					}
		    					
		    					String creditStr = JSONObj.optString("credit", "");
		    					if (creditStr.length() > 10) {
		    						List<Credit> creditList = new ArrayList<Credit>();
		    						List<Credit> credits = gson.fromJson(creditStr, new TypeToken<List<Credit>>() {}.getType());
		    						DBCredit dbCredit = new DBCredit(Setting.getDB(context));
		    						for (Credit credit : credits) {
		    							// Credits follow the status rule: status 1 upserts, and
		    							// others are deleted by primid.
		    							if (credit.status == 1) {
		    								Credit theCredit = dbCredit.getInfoByPrimid(credit.primid);
		    								if (theCredit.primid > 0) {
		    									if (credit.updatetime.equals(theCredit.updatetime) == false) {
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
    		    		}
    		    		// friendLosts is passed even on result 1 with a short data section, in
    		    		// which case it is still the empty list.
    		    		if (getFriendLostListCallBack != null) {
							getFriendLostListCallBack.OnGetFriendLostListCallBack(result, friendLosts);
						}
    		    	} catch (JSONException e) {
    		    		e.printStackTrace();
    		    	}
    	    	} else {
    	    		if (getFriendLostListCallBack != null) {
						getFriendLostListCallBack.OnGetFriendLostListCallBack(-100, friendLosts);
					}
    	    	}
    			Thread.currentThread().interrupt();
    		}
    	}).start();
    }
    
    /**************************end of Eleventh feature***********************************/
    
    /**
     * 获取与我相关的黑名单列表相关功能
     */
    /**************************Twelfth feature setOnGetBlockListCallBack***********************************/
    /**
     * 获取与我相关的黑名单列表回调
     */
    public interface GetBlockListCallBack {
        /**
         * blockLists holds every parsed block record, including those with status other than 1,
         * which were deleted locally.
         */
        public void OnGetBlockListCallBack(int result, List<BlockList> blockLists);
    }
    
    /**
     * 初始化与我相关的黑名单列表回调
     * @param GetBlockListCallBack getBlockListCallBack
     */
    public void setOnGetBlockListCallBack(GetBlockListCallBack getBlockListCallBack){
    	this.getBlockListCallBack = getBlockListCallBack;
    }
    
    public void getBlockList(final String beginTime, final String endTime, final int begin, final int offset) {
    	new Thread(new Runnable() {
    		public void run() {
    			List<BlockList> blockLists = new ArrayList<BlockList>();
    			FansPage fansPage = new FansPage(homeURL, encoding, context);
    	    	// No user primid is passed here. Only the time range and paging values go to
    	    	// FansPage.
    	    	String rcvStr = fansPage.getBlockList(beginTime, endTime, begin, offset);
    	    	if (Functions.isJson(rcvStr) == true) {
    		    	try {
    		    		JSONObject JSONObj = (JSONObject) new JSONTokener(rcvStr).nextValue();
    		    		int result = JSONObj.getInt("result");
    		    		if (result == 1) {
							Gson gson = new Gson();
							String dataStr = JSONObj.optString("data");
							// Same nested layout as getFriendLostList: side sections are merged
							// only when the data section passes the length test.
							if (dataStr.length() > 10) {
								DBBlockList dbBlockList = new DBBlockList(Setting.getDB(context));
								blockLists = gson.fromJson(dataStr, new TypeToken<List<BlockList>>(){}.getType());
								List<BlockList> blockListList = new ArrayList<BlockList>();
								for (BlockList blockList : blockLists) {
									// Block rows are replaced by primid, and only status 1 entries
									// are written back.
									dbBlockList.deleteByPrimid(blockList.primid);
									if (blockList.status == 1) {
										blockListList.add(blockList);
									}
								}
								// Batch insert of the block records that survived the status
								// filter.
								dbBlockList.newBlockLists(blockListList);
								
								String accountStr = JSONObj.optString("account", "");
		    					// Accounts tied to the block list merge with the updatetime rule.
		    					if (accountStr.length() > 10) {
		    						List<UserAccount> addUserAccounts = new ArrayList<UserAccount>();
		    						List<UserAccount> userAccounts = gson.fromJson(accountStr, new TypeToken<List<UserAccount>>() {}.getType());
		    						DBUserAccount dbUserAccount = new DBUserAccount(Setting.getDB(context));
		    						for (UserAccount userAccount : userAccounts) {
		    							UserAccount theUserAccount = dbUserAccount.getInfoByPrimid(userAccount.primid);
		    							if (theUserAccount.primid > 0) {
		    								if (userAccount.updatetime.equals(theUserAccount.updatetime) == false) {
		    									dbUserAccount.updateInfo(userAccount);
		    								}
		    							} else {
		    								addUserAccounts.add(userAccount);
		    							}
					    			}
		    						dbUserAccount.newUserAccounts(addUserAccounts);
		    					}
		    					
		    					String infoStr = JSONObj.optString("info", "");
		    					if (infoStr.length() > 10) {
		    						List<UserInfo> addUserInfos = new ArrayList<UserInfo>();
		    						List<UserInfo> userInfos = gson.fromJson(infoStr, new TypeToken<List<UserInfo>>() {}.getType());
		    						DBUserInfo dbUserInfo = new DBUserInfo(Setting.getDB(context));
		    						for (UserInfo userInfo : userInfos) {
		    							UserInfo theUserInfo = dbUserInfo.getInfoByUserPrimid(userInfo.userprimid);
		    							if (theUserInfo.primid > 0) {
		    								if (userInfo.updatetime.equals(theUserInfo.updatetime) == false) {
		    									dbUserInfo.updateInfo(userInfo);
		    								}
		    							} else {
		    								addUserInfos.add(userInfo);
		    							}
					    			} 
		    						dbUserInfo.newUserInfos(addUserInfos);
		    					}
		    					
		    					String imStr = JSONObj.optString("im");
		    					// IM records merge by primid, with new ones batched.
		    					if (imStr.length() > 10) {
	    	    					DBUserIM dbUserIM = new DBUserIM(Setting.getDB(context));
	    	    					List<UserIM> userIMs = gson.fromJson(imStr, new TypeToken<List<UserIM>>() {}.getType());
	    	    					List<UserIM> userIMList = new ArrayList<UserIM>();
	    	    					for (UserIM userIM : userIMs) {
	    								UserIM theUserIM = dbUserIM.getInfoByPrimid(userIM.primid);
	    								if (theUserIM.primid > 0) {
	    									dbUserIM.updateInfo(userIM);
	    								} else {
	    									userIMList.add(userIM);
	    								}
	    							}
	    	    					dbUserIM.newUserIMs(userIMList);
	    	    				}
		    					
		    					String avatarStr = JSONObj.optString("avatar", "");
		    					if (avatarStr.length() > 10) {
		    						List<UserPhoto> userPhotoList = new ArrayList<UserPhoto>();
		    						List<UserPhoto> userPhotos = gson.fromJson(avatarStr, new TypeToken<List<UserPhoto>>() {}.getType());
		    						DBUserPhoto dbUserPhoto = new DBUserPhoto(Setting.getDB(context));
		    						for (UserPhoto userPhoto : userPhotos) {
		    							if (dbUserPhoto.isExistByPrimid(userPhoto.primid) == false) {
		    								userPhotoList.add(userPhoto);
		    							}
		    						}
		    						dbUserPhoto.newUserPhotos(userPhotoList);
		    					}
		    					
		    					String idphotoStr = JSONObj.optString("idphoto", "");
		    					// ID photos are insert-only, skipped when the primid exists.
		    					if (idphotoStr.length() > 10) {
		    						List<UserPhoto> userPhotoList = new ArrayList<UserPhoto>();
		    						List<UserPhoto> userPhotos = gson.fromJson(idphotoStr, new TypeToken<List<UserPhoto>>() {}.getType());
		    						DBUserPhoto dbUserPhoto = new DBUserPhoto(Setting.getDB(context));
		    						for (UserPhoto userPhoto : userPhotos) {
		    							if (dbUserPhoto.isExistByPrimid(userPhoto.primid) == false) {
		    								userPhotoList.add(userPhoto);
		    							}
		    						}
		    						dbUserPhoto.newUserPhotos(userPhotoList);
		    					}
		    					
		    					String requirementStr = JSONObj.optString("requirement", "");
		    					if (requirementStr.length() > 10) {
		    						List<UserRequirement> addUserRequirements = new ArrayList<UserRequirement>();
		    						List<UserRequirement> userRequirements = gson.fromJson(requirementStr, new TypeToken<List<UserRequirement>>() {}.getType());
		    						DBUserRequirement dbUserRequirement = new DBUserRequirement(Setting.getDB(context));
		    						for (UserRequirement userRequirement : userRequirements) {
		    							UserRequirement theUserRequirement = dbUserRequirement.getInfoByUserPrimid(userRequirement.userprimid);
		    							if (theUserRequirement.primid > 0) {
		    								if (userRequirement.updatetime.equals(theUserRequirement.updatetime) == false) {
		    									dbUserRequirement.updateInfo(userRequirement);
		    								}
		    							} else {
		    								addUserRequirements.add(userRequirement);
		    							}
					    			} 
		    						dbUserRequirement.newUserRequirements(addUserRequirements);
		    					}
		    					
		    					String locationStr = JSONObj.optString("location", "");
		    					// Location status 1 upserts by updatetime, and others are deleted.
		    					if (locationStr.length() > 10) {
	    	    					List<Location> addLocations = new ArrayList<Location>();
	    	    					List<Location> locations = gson.fromJson(locationStr, new TypeToken<List<Location>>() {}.getType());
	    	    					DBLocation dbLocation = new DBLocation(Setting.getDB(context));
	    	    					for (Location location : locations) {
	    	    						if (location.status == 1) {
	    	    							Location theLocation = dbLocation.getInfoArrByPrimid(location.primid);
	    	    							if (theLocation.primid > 0) {
	    	    								if (location.updatetime.equals(theLocation.updatetime) == false) {
	    	    									dbLocation.updateInfo(location);
	    	    								}
	    	    							} else {
	    	    								addLocations.add(location);
	    	    							}
	    	    						} else {
	    	    							dbLocation.deleteByPrimid(location.primid);
	    	    						}
	    							}
	    	    					dbLocation.newLocations(addLocations);
	    	    				}
		    					
		    					String locationthumbStr = JSONObj.optString("locationthumb", "");
		    					if (locationthumbStr.length() > 10) {
		    						List<UserPhoto> userPhotoList = new ArrayList<UserPhoto>();
		    						List<UserPhoto> userPhotos = gson.fromJson(locationthumbStr, new TypeToken<List<UserPhoto>>() {}.getType());
		    						DBUserPhoto dbUserPhoto = new DBUserPhoto(Setting.getDB(context));
		    						for (UserPhoto userPhoto : userPhotos) {
		    							if (dbUserPhoto.isExistByPrimid(userPhoto.primid) == false) {
		    								userPhotoList.add(userPhoto);
		    							}
		    						}
		    						dbUserPhoto.newUserPhotos(userPhotoList);
		    					}
		    					
		    					String creditStr = JSONObj.optString("credit", "");
		    					// Credit entries apply the same status and updatetime rules as
		    					// elsewhere.
		    					if (creditStr.length() > 10) {
		    						List<Credit> creditList = new ArrayList<Credit>();
		    						List<Credit> credits = gson.fromJson(creditStr, new TypeToken<List<Credit>>() {}.getType());
		    						DBCredit dbCredit = new DBCredit(Setting.getDB(context));
		    						for (Credit credit : credits) {
		    							if (credit.status == 1) {
		    								Credit theCredit = dbCredit.getInfoByPrimid(credit.primid);
		    								if (theCredit.primid > 0) {
		    									if (credit.updatetime.equals(theCredit.updatetime) == false) {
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
    		    		}
    		    		// The listener gets the raw parsed list, whatever each entry's status.
    		    		if (getBlockListCallBack != null) {
							getBlockListCallBack.OnGetBlockListCallBack(result, blockLists);
						}
    		    	} catch (JSONException e) {
    		    		e.printStackTrace();
    		    	}
    	    	} else {
    	    		if (getBlockListCallBack != null) {
						getBlockListCallBack.OnGetBlockListCallBack(-100, blockLists);
					}
    	    	}
    			Thread.currentThread().interrupt();
    		}
    	}).start();
    }
    
    /**************************end of Twelfth feature***********************************/
    
    /**
     * 获取好友列表相关功能
     */
    /**************************Thirteenth feature setOnGetFriendListCallBack***********************************/
    /**
     * 获取好友列表回调
     */
    public interface GetFriendListCallBack {
        /**
         * friends is the full parsed list from data, including entries that were deleted locally
         * because their status was not 1.
         */
        public void OnGetFriendListCallBack(int result, List<Friend> friends);
    }
    
    /**
     * 初始化好友列表回调
     * @param GetFriendListCallBack getFriendListCallBack
     */
    public void setOnGetFriendListCallBack(GetFriendListCallBack getFriendListCallBack){
    	this.getFriendListCallBack = getFriendListCallBack;
    }
    
    public void getFriendList(final int userPrimid, final String beginTime, final String endTime, final int begin, final int offset) {
    	new Thread(new Runnable() {
    		public void run() {
    			List<Friend> friends = new ArrayList<Friend>();
    			FansPage fansPage = new FansPage(homeURL, encoding, context);
    	    	// userPrimid, the time range and the paging values are forwarded unchanged.
    	    	String rcvStr = fansPage.getFriendList(userPrimid, beginTime, endTime, begin, offset);
    	    	if (Functions.isJson(rcvStr) == true) {
    		    	try {
    		    		JSONTokener JsonParser = new JSONTokener(rcvStr);
    		    		JSONObject JSONObj = (JSONObject) JsonParser.nextValue();
    		    		int result = JSONObj.getInt("result");
    		    		if (result == 1) {
							Gson gson = new Gson();
							String dataStr = JSONObj.optString("data");
							if (dataStr.length() > 10) {
								DBFriend dbFriend = new DBFriend(Setting.getDB(context));
								friends = gson.fromJson(dataStr, new TypeToken<List<Friend>>(){}.getType());
								List<Friend> friendList = new ArrayList<Friend>();
								for (Friend friend : friends) {
									// Friend rows use the same delete-then-reinsert pattern. A
									// friend with status other than 1 ends up removed locally yet
									// still appears in the list given to the listener.
									dbFriend.deleteByPrimid(friend.primid);
									if (friend.status == 1) {
										friendList.add(friend);
									}
								}
								// The surviving friends are written in one batch.
								dbFriend.newFriends(friendList);
								
								String accountStr = JSONObj.optString("account", "");
		    					// Account details for listed friends merge only when this section
		    					// is longer than 10 characters.
		    					if (accountStr.length() > 10) {
		    						List<UserAccount> addUserAccounts = new ArrayList<UserAccount>();
		    						List<UserAccount> userAccounts = gson.fromJson(accountStr, new TypeToken<List<UserAccount>>() {}.getType());
		    						DBUserAccount dbUserAccount = new DBUserAccount(Setting.getDB(context));
		    						for (UserAccount userAccount : userAccounts) {
		    							UserAccount theUserAccount = dbUserAccount.getInfoByPrimid(userAccount.primid);
		    							if (theUserAccount.primid > 0) {
		    								if (userAccount.updatetime.equals(theUserAccount.updatetime) == false) {
		    									dbUserAccount.updateInfo(userAccount);
		    								}
		    							} else {
		    								addUserAccounts.add(userAccount);
		    							}
					    			}
		    						dbUserAccount.newUserAccounts(addUserAccounts);
		    					}
		    					
		    					String infoStr = JSONObj.optString("info", "");
		    					// Info rows are matched by userprimid and updated on a changed
		    					// updatetime.
		    					if (infoStr.length() > 10) {
		    						List<UserInfo> addUserInfos = new ArrayList<UserInfo>();
		    						List<UserInfo> userInfos = gson.fromJson(infoStr, new TypeToken<List<UserInfo>>() {}.getType());
		    						DBUserInfo dbUserInfo = new DBUserInfo(Setting.getDB(context));
		    						for (UserInfo userInfo : userInfos) {
		    							UserInfo theUserInfo = dbUserInfo.getInfoByUserPrimid(userInfo.userprimid);
		    							if (theUserInfo.primid > 0) {
		    								if (userInfo.updatetime.equals(theUserInfo.updatetime) == false) {
		    									dbUserInfo.updateInfo(userInfo);
		    								}
		    							} else {
		    								addUserInfos.add(userInfo);
		    							}
					    			} 
		    						dbUserInfo.newUserInfos(addUserInfos);
		    					}
		    					
		    					String imStr = JSONObj.optString("im");
		    					if (imStr.length() > 10) {
	    	    					DBUserIM dbUserIM = new DBUserIM(Setting.getDB(context));
	    	    					List<UserIM> userIMs = gson.fromJson(imStr, new TypeToken<List<UserIM>>() {}.getType());
	    	    					List<UserIM> userIMList = new ArrayList<UserIM>();
	    	    					for (UserIM userIM : userIMs) {
	    								UserIM theUserIM = dbUserIM.getInfoByPrimid(userIM.primid);
	    								if (theUserIM.primid > 0) {
	    									dbUserIM.updateInfo(userIM);
	    								} else {
	    									userIMList.add(userIM);
	    								}
	    							}
	    	    					dbUserIM.newUserIMs(userIMList);
	    	    				}
		    					
		    					String avatarStr = JSONObj.optString("avatar", "");
		    					// New avatar primids are batched, and existing ones are left as
		    					// they are.
		    					if (avatarStr.length() > 10) {
		    						List<UserPhoto> userPhotoList = new ArrayList<UserPhoto>();
		    						List<UserPhoto> userPhotos = gson.fromJson(avatarStr, new TypeToken<List<UserPhoto>>() {}.getType());
		    						DBUserPhoto dbUserPhoto = new DBUserPhoto(Setting.getDB(context));
		    						for (UserPhoto userPhoto : userPhotos) {
		    							if (dbUserPhoto.isExistByPrimid(userPhoto.primid) == false) {
		    								userPhotoList.add(userPhoto);
		    							}
		    						}
		    						dbUserPhoto.newUserPhotos(userPhotoList);
		    					}
		    					
		    					String idphotoStr = JSONObj.optString("idphoto", "");
		    					if (idphotoStr.length() > 10) {
		    						List<UserPhoto> userPhotoList = new ArrayList<UserPhoto>();
		    						List<UserPhoto> userPhotos = gson.fromJson(idphotoStr, new TypeToken<List<UserPhoto>>() {}.getType());
		    						DBUserPhoto dbUserPhoto = new DBUserPhoto(Setting.getDB(context));
		    						for (UserPhoto userPhoto : userPhotos) {
		    							if (dbUserPhoto.isExistByPrimid(userPhoto.primid) == false) {
		    								userPhotoList.add(userPhoto);
		    							}
		    						}
		    						dbUserPhoto.newUserPhotos(userPhotoList);
		    					}
		    					
		    					String requirementStr = JSONObj.optString("requirement", "");
		    					if (requirementStr.length() > 10) {
		    						List<UserRequirement> addUserRequirements = new ArrayList<UserRequirement>();
		    						List<UserRequirement> userRequirements = gson.fromJson(requirementStr, new TypeToken<List<UserRequirement>>() {}.getType());
		    						DBUserRequirement dbUserRequirement = new DBUserRequirement(Setting.getDB(context));
		    						for (UserRequirement userRequirement : userRequirements) {
		    							UserRequirement theUserRequirement = dbUserRequirement.getInfoByUserPrimid(userRequirement.userprimid);
		    							if (theUserRequirement.primid > 0) {
		    								if (userRequirement.updatetime.equals(theUserRequirement.updatetime) == false) {
		    									dbUserRequirement.updateInfo(userRequirement);
		    								}
		    							} else {
		    								addUserRequirements.add(userRequirement);
		    							}
					    			} 
		    						dbUserRequirement.newUserRequirements(addUserRequirements);
		    					}
		    					
		    					String locationStr = JSONObj.optString("location", "");
		    					// Locations follow the status rule before the batch insert.
		    					if (locationStr.length() > 10) {
	    	    					List<Location> addLocations = new ArrayList<Location>();
	    	    					List<Location> locations = gson.fromJson(locationStr, new TypeToken<List<Location>>() {}.getType());
	    	    					DBLocation dbLocation = new DBLocation(Setting.getDB(context));
	    	    					for (Location location : locations) {
	    	    						if (location.status == 1) {
	    	    							Location theLocation = dbLocation.getInfoArrByPrimid(location.primid);
	    	    							if (theLocation.primid > 0) {
	    	    								if (location.updatetime.equals(theLocation.updatetime) == false) {
	    	    									dbLocation.updateInfo(location);
	    	    								}
	    	    							} else {
	    	    								addLocations.add(location);
	    	    							}
	    	    						} else {
	    	    							dbLocation.deleteByPrimid(location.primid);
	    	    						}
	    							}
	    	    					dbLocation.newLocations(addLocations);
	    	    				}
		    					
		    					String locationthumbStr = JSONObj.optString("locationthumb", "");
		    					if (locationthumbStr.length() > 10) {
		    						List<UserPhoto> userPhotoList = new ArrayList<UserPhoto>();
		    						List<UserPhoto> userPhotos = gson.fromJson(locationthumbStr, new TypeToken<List<UserPhoto>>() {}.getType());
		    						DBUserPhoto dbUserPhoto = new DBUserPhoto(Setting.getDB(context));
		    						for (UserPhoto userPhoto : userPhotos) {
		    							if (dbUserPhoto.isExistByPrimid(userPhoto.primid) == false) {
		    								userPhotoList.add(userPhoto);
		    							}
		    						}
		    						dbUserPhoto.newUserPhotos(userPhotoList);
		    					}
		    					
		    					String creditStr = JSONObj.optString("credit", "");
		    					// Credits merge by status and updatetime.
		    					if (creditStr.length() > 10) {
		    						List<Credit> creditList = new ArrayList<Credit>();
		    						List<Credit> credits = gson.fromJson(creditStr, new TypeToken<List<Credit>>() {}.getType());
		    						DBCredit dbCredit = new DBCredit(Setting.getDB(context));
		    						for (Credit credit : credits) {
		    							if (credit.status == 1) {
		    								Credit theCredit = dbCredit.getInfoByPrimid(credit.primid);
		    								if (theCredit.primid > 0) {
		    									if (credit.updatetime.equals(theCredit.updatetime) == false) {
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
    		    		}
    		    		// Fires after every side section above has been written.
    		    		if (getFriendListCallBack != null) {
							getFriendListCallBack.OnGetFriendListCallBack(result, friends);
						}
    		    	} catch (JSONException e) {
    		    		e.printStackTrace();
    		    	}
    	    	} else {
    	    		if (getFriendListCallBack != null) {
						getFriendListCallBack.OnGetFriendListCallBack(-100, friends);
					}
    	    	}
    			Thread.currentThread().interrupt();
    		}
    	}).start();
    }
    
    /**************************end of Thirteenth feature ***********************************/
    
    /**
     * 拉黑相关功能
     */
    /**************************Fourteenth feature setOnBlockCallBack***********************************/
    /**
     * 拉黑的回调
     */
    public interface BlockCallBack {
        /**
         * blockList is the record parsed from data on result 1, and userIM the merged IM record.
         * Otherwise both are blank defaults.
         */
        public void OnBlockCallBack(int result, BlockList blockList, UserIM userIM);
    }
    
    /**
     * 初始化拉黑回调
     * @param BlockCallBack blockCallBack
     */
    public void setOnBlockCallBack(BlockCallBack blockCallBack){
    	this.blockCallBack = blockCallBack;
    }
    
    /**
     * 拉黑
     * @param userPrimid：拉黑用户主键
     * @param id：被拉黑用户主键
     */
    public void block(final int userPrimid, final int id) {
    	new Thread(new Runnable() {
    		public void run() {
    			UserIM userIM = new UserIM();
    			BlockList blockList = new BlockList();
    			FansPage fansPage = new FansPage(homeURL, encoding, context);
    	    	// Only id is sent. userPrimid drives the dialog and feed cleanup, while counter
    	    	// updates use the primids carried by the returned BlockList.
    	    	String rcvStr = fansPage.block(id);
    	    	if (Functions.isJson(rcvStr) == true) {
    		    	try {
    		    		JSONObject JSONObj = (JSONObject) new JSONTokener(rcvStr).nextValue();
    		    		int result = JSONObj.getInt("result");
    		    		if (result == 1) {
    		    			Gson gson = new Gson();
    		    			String dataStr = JSONObj.optString("data");
    		    			if (Functions.isJson(dataStr) == true) {
    		    				blockList = gson.fromJson(dataStr, BlockList.class);
    		    				DBBlockList dbBlockList = new DBBlockList(Setting.getDB(context));
        	    				// Replaces any stored block row with the same primid.
        	    				dbBlockList.deleteByPrimid(blockList.primid);
        	    				dbBlockList.newBlockList(blockList);
        	    				
        	    				//更新好友列表
        	    				DBUserAccount dbUserAccount = new DBUserAccount(Setting.getDB(context));
        	    				DBFriend dbFriend = new DBFriend(Setting.getDB(context));
        	    				// Both directions are read before anything changes: myFriend is
        	    				// looked up as (blocker, blocked), and theFriend as (blocked,
        	    				// blocker).
        	    				Friend myFriend = dbFriend.getInfoArr(blockList.userprimid, blockList.blockuserprimid);
        	    				UserAccount myUserAccount = dbUserAccount.getInfoByPrimid(blockList.userprimid);
        	    				
        	    				Friend theFriend = dbFriend.getInfoArr(blockList.blockuserprimid, blockList.userprimid);
        	    				UserAccount theUserAccount = dbUserAccount.getInfoByPrimid(blockList.blockuserprimid);
        	    				
        	    				// Each existing row undoes its effect on the counters before it is
        	    				// deleted. Example: if the two follow each other as mutual friends
        	    				// (both rows present, isfriend 1), the blocker's follownums,
        	    				// fansnums and friendnums each drop by 1, and so do the blocked
        	    				// user's fansnums, follownums and friendnums.
        	    				if (myFriend.primid > 0) {
        	    					myUserAccount.follownums -= 1;
        	    					theUserAccount.fansnums -= 1;
        	    					if (myFriend.isfriend == 1) {
        	    						myUserAccount.friendnums -= 1;
        	    					}
        	    					// The blocker's outgoing Friend row is deleted after its
        	    					// counts have been taken off.
        	    					dbFriend.deleteByPrimid(myFriend.primid);
	    						}
        	    				if (theFriend.primid > 0) {
        	    					myUserAccount.fansnums -= 1;
        	    					theUserAccount.follownums -= 1;
        	    					if (theFriend.isfriend == 1) {
        	    						theUserAccount.friendnums -= 1;
        	    					}
        	    					// The reverse row is removed the same way, after its counts
        	    					// have been adjusted.
        	    					dbFriend.deleteByPrimid(theFriend.primid);
	    						}
        	    				
        	    				// Both accounts are saved once, after all adjustments, so changes
        	    				// from the two rows combine instead of one overwriting the other.
        	    				dbUserAccount.updateInfo(myUserAccount);
        	    				dbUserAccount.updateInfo(theUserAccount);
        	    				
    		    			}
    		    			String imStr = JSONObj.optString("im");
            				if (Functions.isJson(imStr) == true) {
            					// The IM record is merged whether or not data passed the JSON
            					// check.
            					userIM = gson.fromJson(imStr, UserIM.class);
            					DBUserIM dbUserIM = new DBUserIM(Setting.getDB(context));
            					UserIM theUserIM = dbUserIM.getInfoByPrimid(userIM.primid);
		    					if (theUserIM.primid > 0) {
		    						dbUserIM.updateInfo(userIM);
		    					} else {
		    						dbUserIM.newUserIM(userIM);
		    					}
            				}
            				
            				//删除拉黑用户的对话记录以及语音和照片
		    				DBIMDialog dbIMDialog = new DBIMDialog(Setting.getDB(context));
		    				DBIMMessage dbIMMessage = new DBIMMessage(Setting.getDB(context));
    	    				// Dialog and media cleanup run on every result 1, even when data
    	    				// failed the JSON check, using userPrimid and id from the caller.
    	    				IMDialog imDialog = dbIMDialog.getInfoArr(userPrimid, 1, id, 1);
    	    				List<IMMessage> imMessageList = dbIMMessage.getListByDialog(imDialog.primid, 0, imDialog.nums, 1);
    	    				// Files go before their message rows for the same reason as in
    	    				// unIsFriend: the path lives only in the message content.
    	    				for (IMMessage imMessage : imMessageList) {
								if (Functions.isJson(imMessage.content) == true) {
									if (imMessage.messagetype == 3) {
										BXAudio bxAudio = gson.fromJson(imMessage.content, BXAudio.class);
										File audioFile = new File(bxAudio.localpath);
										audioFile.delete();
									} else if (imMessage.messagetype == 4) {
										BXPhoto bxPhoto = gson.fromJson(imMessage.content, BXPhoto.class);
										File photoFile = new File(bxPhoto.localpath);
										photoFile.delete();
									}
								}
							}
    	    				// Messages are removed, then the dialog row, both by the dialog
    	    				// primid.
    	    				dbIMMessage.deleteByDialog(imDialog.primid);
    	    				dbIMDialog.deleteByPrimid(imDialog.primid);
            				
            				//删除拉黑用户的feed记录
        					DBShareFeed dbShareFeed = new DBShareFeed(Setting.getDB(context));
        					// Feed rows for the pair are cleared as the last step of a successful
        					// block.
        					dbShareFeed.deleteByFeedUserPrimid(userPrimid, id);
        					
    					}
    		    		if (blockCallBack != null) {
							blockCallBack.OnBlockCallBack(result, blockList, userIM);
						}
    		    	} catch (JSONException e) {
    		    		e.printStackTrace();
    		    	}
    	    	} else {
    	    		if (blockCallBack != null) {
						blockCallBack.OnBlockCallBack(-100, blockList, userIM);
					}
    	    	}
    			Thread.currentThread().interrupt();
    		}
    	}).start();
    }
    
    /**************************end of Fourteenth feature***********************************/
    
    /**
     * 移除拉黑相关功能
     */
    /**************************Fifteenth feature setOnRemoveBlockCallBack***********************************/
    /**
     * 移除拉黑的回调
     */
    public interface RemoveBlockCallBack {
        /**
         * Receives only the result code, since nothing is parsed beyond it.
         */
        public void OnRemoveBlockCallBack(int result);
    }
    
    /**
     * 初始化移除拉黑回调
     * @param RemoveBlockCallBack removeBlockCallBack
     */
    public void setOnRemoveBlockCallBack(RemoveBlockCallBack removeBlockCallBack){
    	this.removeBlockCallBack = removeBlockCallBack;
    }
    
    /**
     * 移除拉黑
     * @param userPrimid：拉黑用户主键
     * @param id：被拉黑用户主键
     */
    public void removeBlock(final int userPrimid, final int id) {
    	new Thread(new Runnable() {
    		public void run() {
    			FansPage fansPage = new FansPage(homeURL, encoding, context);
    	    	// Only id is sent to the server.
    	    	String rcvStr = fansPage.removeBlock(id);
    	    	if (Functions.isJson(rcvStr) == true) {
    		    	try {
    		    		JSONTokener JsonParser = new JSONTokener(rcvStr);
    		    		JSONObject JSONObj = (JSONObject) JsonParser.nextValue();
    		    		int result = JSONObj.getInt("result");
    		    		if (result == 1) {
    		    			DBBlockList dbBlockList = new DBBlockList(Setting.getDB(context));
    		    			// Only the local block row for (userPrimid, id) is removed. Friend
    		    			// rows and counters changed by block are not restored here.
    		    			dbBlockList.deleteBlock(userPrimid, id);
    		    		}
    		    		if (removeBlockCallBack != null) {
							removeBlockCallBack.OnRemoveBlockCallBack(result);
						}
    		    	} catch (JSONException e) {
    		    		e.printStackTrace();
    		    	}
    	    	} else {
    	    		if (removeBlockCallBack != null) {
						removeBlockCallBack.OnRemoveBlockCallBack(-100);
					}
    	    	}
    			Thread.currentThread().interrupt();
    		}
    	}).start();
    }
    
    /**************************end of Fifteenth feature***********************************/
    
    /**
     * 活跃相关功能
     */
    /**************************Sixteenth feature setOnActiveCallBack***********************************/
    /**
     * 活跃的回调
     */
    public interface ActiveCallBack {
        /**
         * Receives the raw result code. No data is parsed or stored for this action.
         */
        public void OnActiveCallBack(int result);
    }
    
    /**
     * 初始化活跃回调
     * @param ActiveCallBack activeCallBack
     */
    public void setOnActiveCallBack(ActiveCallBack activeCallBack){
    	this.activeCallBack = activeCallBack;
    }
    
    /**
     * 活跃
     * @param id
     * @param type
     */
    public void active(final int id, final int type) {
    	new Thread(new Runnable() {
    		public void run() {
    			FansPage fansPage = new FansPage(homeURL, encoding, context);
    	    	// id and type are forwarded as given. The reply is read only for its result code,
    	    	// and nothing is written locally.
    	    	String rcvStr = fansPage.active(id, type);
    	    	if (Functions.isJson(rcvStr) == true) {
    		    	try {
    		    		JSONTokener JsonParser = new JSONTokener(rcvStr);
    		    		JSONObject JSONObj = (JSONObject) JsonParser.nextValue();
    		    		int result = JSONObj.getInt("result");
    		    		// The listener gets whatever code came back, since there is no result 1
    		    		// branch here.
    		    		if (activeCallBack != null) {
							activeCallBack.OnActiveCallBack(result);
						}
    		    	} catch (JSONException e) {
    		    		e.printStackTrace();
    		    	}
    	    	} else {
    	    		if (activeCallBack != null) {
						activeCallBack.OnActiveCallBack(-100);
					}
    	    	}
    			Thread.currentThread().interrupt();
    		} 
    	}).start();
    }
    
    /**************************end of Sixteenth feature***********************************/

    /**
     * 互粉相关功能
     */
    /**************************Seventeenth feature setOnFriendCallBack***********************************/
    /**
     * 互粉的回调
     */
    public interface FriendCallBack {
        /**
         * myFriend comes from the data section and theFriend from the friend section. Either stays
         * blank when its section is missing or not JSON.
         */
        public void OnFriendCallBack(int result, Friend myFriend, Friend theFriend);
    }
    
    /**
     * 初始化互粉回调
     * @param FriendCallBack friendCallBack
     */
    public void setOnFriendCallBack(FriendCallBack friendCallBack){
    	this.friendCallBack = friendCallBack;
    }
    
    /**
     * 互粉
     * @param id
     */
    public void friend(final int id) {
    	new Thread(new Runnable() {
    		public void run() {
    			Friend myFriend = new Friend();
    			Friend theFriend = new Friend();
    			FansPage fansPage = new FansPage(homeURL, encoding, context);
    	    	// Only id is sent.
    	    	String rcvStr = fansPage.friend(id);
    	    	if (Functions.isJson(rcvStr) == true) {
    		    	try {
    		    		JSONTokener JsonParser = new JSONTokener(rcvStr);
    		    		JSONObject JSONObj = (JSONObject) JsonParser.nextValue();
    		    		int result = JSONObj.getInt("result");
    		    		if (result == 1) {
    						Gson gson = new Gson();
    						DBFriend dbFriend = new DBFriend(Setting.getDB(context));
        					String dataStr = JSONObj.optString("data");
        					if (Functions.isJson(dataStr) == true) {
        						myFriend = gson.fromJson(dataStr, Friend.class);
        						// Both rows are stored with delete-then-insert by primid, but no
        						// account counters are adjusted here.
        						dbFriend.deleteByPrimid(myFriend.primid);
        						dbFriend.newFriend(myFriend);
        					}
        					String friendStr = JSONObj.optString("friend");
        					if (Functions.isJson(friendStr) == true) {
        						// The second Friend row is parsed from the friend key and replaced
        						// the same way.
        						theFriend = gson.fromJson(friendStr, Friend.class);
        						dbFriend.deleteByPrimid(theFriend.primid);
        						dbFriend.newFriend(theFriend);
        					}
    		    		}
    		    		if (friendCallBack != null) {
							friendCallBack.OnFriendCallBack(result, myFriend, theFriend);
						}
    		    	} catch (JSONException e) {
    		    		e.printStackTrace();
    		    	}
    	    	} else {
    	    		if (friendCallBack != null) {
						friendCallBack.OnFriendCallBack(-100, myFriend, theFriend);
					}
    	    	}
    			Thread.currentThread().interrupt();
    		}
    	}).start();
    }
    
    /**************************end of Seventeenth feature***********************************/
    
    /**
     * 锁定相关功能
     */
    /**************************Eighteenth feature setOnLockFriendCallBack***********************************/
    /**
     * 锁定的回调
     */
    public interface LockFriendCallBack {
        /**
         * theFriend is the Friend row returned on result 1, or a blank Friend.
         */
        public void OnLockFriendCallBack(int result, Friend theFriend);
    }
    
    /**
     * 初始化锁定回调
     * @param LockFriendCallBack lockFriendCallBack
     */
    public void setOnLockFriendCallBack(LockFriendCallBack lockFriendCallBack){
    	this.lockFriendCallBack = lockFriendCallBack;
    }
    
    /**
     * 锁定
     * @param id
     * @param lockfriend
     */
    public void lockFriend(final int id, final int lockfriend) {
    	new Thread(new Runnable() {
    		public void run() {
    			Friend theFriend = new Friend();
    			FansPage fansPage = new FansPage(homeURL, encoding, context);
    	    	// lockfriend is sent as given along with id.
    	    	String rcvStr = fansPage.lockFriend(id, lockfriend);
    	    	if (Functions.isJson(rcvStr) == true) {
    		    	try {
    		    		JSONTokener JsonParser = new JSONTokener(rcvStr);
    		    		JSONObject JSONObj = (JSONObject) JsonParser.nextValue();
    		    		int result = JSONObj.getInt("result");
    		    		if (result == 1) {
        					String dataStr = JSONObj.optString("data");
        					if (Functions.isJson(dataStr) == true) {
        						Gson gson = new Gson();
        						// The returned Friend row replaces the local copy with the same
        						// primid.
        						theFriend = gson.fromJson(dataStr, Friend.class);
        						DBFriend dbFriend = new DBFriend(Setting.getDB(context));
        						dbFriend.deleteByPrimid(theFriend.primid);
        						dbFriend.newFriend(theFriend);
        					}
    		    		}
    		    		if (lockFriendCallBack != null) {
							lockFriendCallBack.OnLockFriendCallBack(result, theFriend);
						}
    		    	} catch (JSONException e) {
    		    		e.printStackTrace();
    		    	}
    	    	} else {
    	    		if (lockFriendCallBack != null) {
						lockFriendCallBack.OnLockFriendCallBack(-100, theFriend);
					}
    	    	}
    			Thread.currentThread().interrupt();
    		}
    	}).start();
    }
    
    /**************************end of Eighteenth feature***********************************/
    
    /**
     * 脱粉列表相关功能
     */
    /**************************Nineteen feature setOnUnIsFriendListCallBack***********************************/
    /**
     * 脱粉列表的回调
     */
    public interface UnIsFriendListCallBack {
        /**
         * unIsFriends is every parsed entry, newUnIsFriends only those not already stored for the
         * same userprimid and fans pair, and friendLosts the records from the friendlost section.
         */
        public void OnUnIsFriendListCallBack(int result, List<UnIsFriend> unIsFriends, List<UnIsFriend> newUnIsFriends, List<FriendLost> friendLosts);
    }
    
    /**
     * 初始化脱粉列表回调
     * @param UnIsFriendListCallBack unIsFriendListCallBack
     */
    public void setOnUnIsFriendListCallBack(UnIsFriendListCallBack unIsFriendListCallBack){
    	this.unIsFriendListCallBack = unIsFriendListCallBack;
    }
    
    /**
     * 脱粉列表
     * @param begin
     * @param offset
     */
    public void unIsFriendList(final int begin, final int offset) {
    	new Thread(new Runnable() {
    		public void run() {
    			List<UnIsFriend> unIsFriends = new ArrayList<UnIsFriend>();
    			List<UnIsFriend> newUnIsFriends = new ArrayList<UnIsFriend>();
    			List<FriendLost> friendLosts = new ArrayList<FriendLost>();
    			FansPage fansPage = new FansPage(homeURL, encoding, context);
    	    	// Only the paging values are sent.
    	    	String rcvStr = fansPage.unIsFriendList(begin, offset);
    	    	if (Functions.isJson(rcvStr) == true) {
    		    	try {
    		    		JSONTokener JsonParser = new JSONTokener(rcvStr);
    		    		JSONObject JSONObj = (JSONObject) JsonParser.nextValue();
    		    		int result = JSONObj.getInt("result");
    		    		if (result == 1) {
    		    			Gson gson = new Gson();
    		    			String dataStr = JSONObj.optString("data");
    		    			if (dataStr.length() > 10) {
    		    				unIsFriends = gson.fromJson(dataStr, new TypeToken<List<UnIsFriend>>(){}.getType());
    		    				DBUnIsFriend dbUnIsFriend = new DBUnIsFriend(Setting.getDB(context));
    		    				for (UnIsFriend unIsFriend : unIsFriends) {
    		    					// Novelty is decided by the (userprimid, fans) pair, not a
    		    					// primid. Only new entries get a createtime from the device
    		    					// clock before insert. Example: if (2, 9) is stored and (2,
    		    					// 11) is not, only (2, 11) is stamped and inserted.
    		    					if (dbUnIsFriend.isExist(unIsFriend.userprimid, unIsFriend.fans) == false) {
    		    						unIsFriend.createtime = Functions.getDateTimeString(System.currentTimeMillis());
    		    						newUnIsFriends.add(unIsFriend);
    								}
    							}
    		    				// Only the new entries are inserted, so known pairs keep their
    		    				// earlier createtime.
    		    				dbUnIsFriend.newUnIsFriends(newUnIsFriends);
    		    			}
    		    			// The friendlost section is handled apart from data, so it is stored
    		    			// even when data is short.
    		    			String friendlostStr = JSONObj.optString("friendlost");
    		    			if (friendlostStr.length() > 10) {
    		    				friendLosts = gson.fromJson(friendlostStr, new TypeToken<List<FriendLost>>(){}.getType());
    		    				DBFriendLost dbFriendLost = new DBFriendLost(Setting.getDB(context));
    		    				// Friend-lost records from this list are stored as sent (each replaces
    		    				// the row of its primid), with no status filter.
    		    				dbFriendLost.newFriendLosts(friendLosts);
    		    			}
    		    		}
    		    		if (unIsFriendListCallBack != null) {
							// The listener can tell fresh entries from the full page by comparing
							// the two lists.
							unIsFriendListCallBack.OnUnIsFriendListCallBack(result, unIsFriends, newUnIsFriends, friendLosts);
						}
    		    	} catch (JSONException e) {
    		    		e.printStackTrace();
    		    	}
    	    	} else {
    	    		if (unIsFriendListCallBack != null) {
						unIsFriendListCallBack.OnUnIsFriendListCallBack(-100, unIsFriends, newUnIsFriends, friendLosts);
					}
    	    	}
    			Thread.currentThread().interrupt();
    		}
    	}).start();
    }
    
    /**************************end of Nineteen feature***********************************/
    
    /**
     * 获取与我相关的钻石列表相关功能
     */
    /**************************Twentieth feature setGetCreditListCallBack***********************************/
    /**
     * 获取与我相关的钻石列表回调
     */
    public interface GetCreditListCallBack {
        /**
         * The listener method has the same name as the setter below. Implementations receive the
         * result and the full parsed credit list through it.
         */
        public void setGetCreditListCallBack(int result, List<Credit> credits);
    }
    
    /**
     * 初始化与我相关的钻石列表回调
     * @param GetCreditListCallBack getCreditListCallBack
     */
    public void setGetCreditListCallBack(GetCreditListCallBack getCreditListCallBack){
    	this.getCreditListCallBack = getCreditListCallBack;
    }
    
    public void getCreditList(final int userPrimid, final String begintime, final String endtime, final int begin, final int offset) {
    	new Thread(new Runnable() {
    		public void run() {
    			List<Credit> credits = new ArrayList<Credit>();
    			FansPage fansPage = new FansPage(homeURL, encoding, context);
    	    	// userPrimid, the time range and the paging values are forwarded as given.
    	    	String rcvStr = fansPage.getCreditList(userPrimid, begintime, endtime, begin, offset);
    	    	if (Functions.isJson(rcvStr) == true) {
    		    	try {
    		    		JSONTokener JsonParser = new JSONTokener(rcvStr);
    		    		JSONObject JSONObj = (JSONObject) JsonParser.nextValue();
    		    		int result = JSONObj.getInt("result");
    		    		if (result == 1) {
    		    			String dataStr = JSONObj.optString("data", "");
    		    			// The data threshold is more than 5 characters, so a 6 to 10 character
    		    			// array is parsed here, though the 10-character test in the list
    		    			// methods would skip it.
    		    			if (dataStr.length() > 5) {
    		    				Gson gson = new Gson();
        						List<Credit> creditList = new ArrayList<Credit>();
        						credits = gson.fromJson(dataStr, new TypeToken<List<Credit>>() {}.getType());
    							DBCredit dbCredit = new DBCredit(Setting.getDB(context));
        						// Status 1 credits are upserted by updatetime and others deleted.
        						// The listener still receives all of them, deleted ones included.
        						for (Credit credit : credits) {
        							if (credit.status == 1) {
        								Credit theCredit = dbCredit.getInfoByPrimid(credit.primid);
        								if (theCredit.primid > 0) {
        									if (credit.updatetime.equals(theCredit.updatetime) == false) {
        										dbCredit.updateInfo(credit);
        									}
        								} else {
        									creditList.add(credit);
        								}
        							} else {
        								dbCredit.deleteByPrimid(credit.primid);
        							}
    		    				}
    							// New status 1 credits are inserted together after the loop.
    							dbCredit.newCredits(creditList);
    		    			}
    		    			
    		    		}
    		    		if (getCreditListCallBack != null) {
							getCreditListCallBack.setGetCreditListCallBack(result, credits);
						}
    		    	} catch (JSONException e) {
    		    		e.printStackTrace();
    		    	}
    	    	} else {
    	    		if (getCreditListCallBack != null) {
						getCreditListCallBack.setGetCreditListCallBack(-100, credits);
					}
    	    	}
    			Thread.currentThread().interrupt();
    		}
    	}).start();
    }
    
    /**************************end of Twentieth feature***********************************/
    
    /**
     * 访问相关功能
     */
    /**************************Twenty-first feature setOnVisitCallBack***********************************/
    /**
     * 访问的回调
     */
    public interface VisitCallBack {
        /**
         * Receives the raw result code.
         */
        public void OnVisitCallBack(int result);
    }
    
    /**
     * 初始化访问的回调
     * @param VisitCallBack visitCallBack
     */
    public void setOnVisitCallBack(VisitCallBack visitCallBack){
    	this.visitCallBack = visitCallBack;
    }
    
    /**
     * 访问
     * @param id
     */
    public void visit(final int id) {
    	new Thread(new Runnable() {
    		public void run() {
    			FansPage fansPage = new FansPage(homeURL, encoding, context);
    	    	// Only id is sent.
    	    	String rcvStr = fansPage.visit(id);
    	    	if (Functions.isJson(rcvStr) == true) {
    		    	try {
    		    		JSONTokener JsonParser = new JSONTokener(rcvStr);
    		    		JSONObject JSONObj = (JSONObject) JsonParser.nextValue();
    		    		int result = JSONObj.getInt("result");
    		    		if (result == 1) {
    		    			String dataStr = JSONObj.optString("data", "");
    		    			// The visit record is stored only when data passes the JSON check.
    		    			if (Functions.isJson(dataStr) == true) {
    		    				DBProfileVisit dbProfileVisit = new DBProfileVisit(Setting.getDB(context));
    		    				Gson gson = new Gson();
    		    				// The parsed visit is inserted straight away, with no lookup or
    		    				// delete first, unlike the other records in this class.
    		    				dbProfileVisit.newProfileVisit(gson.fromJson(dataStr, ProfileVisit.class));
    		    			}
    		    		}
    		    		if (visitCallBack != null) {
							visitCallBack.OnVisitCallBack(result);
						}
    		    	} catch (JSONException e) {
    		    		e.printStackTrace();
    		    	}
    	    	} else {
    	    		if (visitCallBack != null) {
						visitCallBack.OnVisitCallBack(-100);
					}
    	    	}
    			Thread.currentThread().interrupt();
    		}
    	}).start();
    }
    
    /**************************end of Twenty-first feature***********************************/
    
    /**
     * 删除访问相关功能
     */
    /**************************Twenty-second feature setOnVisitDeleteCallBack***********************************/
    /**
     * 删除访问的回调
     */
    public interface VisitDeleteCallBack {
        /**
         * Receives the result code. Here that code is 0 when the reply lacks a result field.
         */
        public void OnVisitDeleteCallBack(int result);
    }
    
    /**
     * 初始化删除访问的回调
     * @param VisitDeleteCallBack visitDeleteCallBack
     */
    public void setOnVisitDeleteCallBack(VisitDeleteCallBack visitDeleteCallBack){
    	this.visitDeleteCallBack = visitDeleteCallBack;
    }
    
    /**
     * 删除访问
     * @param userPrimid
     * @param visitUserPrimid
     */
    public void visitDelete(final int userPrimid, final int visitUserPrimid) {
    	new Thread(new Runnable() {
    		public void run() {
    			FansPage fansPage = new FansPage(homeURL, encoding, context);
    	    	// Only visitUserPrimid is sent. The local delete is keyed by the pair (userPrimid,
    	    	// visitUserPrimid).
    	    	String rcvStr = fansPage.visitDelete(visitUserPrimid);
    	    	if (Functions.isJson(rcvStr) == true) {
    		    	try {
    		    		JSONTokener JsonParser = new JSONTokener(rcvStr);
    		    		JSONObject JSONObj = (JSONObject) JsonParser.nextValue();
    		    		// optInt with default 0 means a reply without result reports 0 instead of
    		    		// throwing, so the listener is still called. The other actions use getInt
    		    		// and report nothing in that case.
    		    		int result = JSONObj.optInt("result", 0);
    		    		if (result == 1) {
    		    			DBProfileVisit dbProfileVisit = new DBProfileVisit(Setting.getDB(context));
    		    			// Local visit rows for the pair are removed only on result 1.
    		    			dbProfileVisit.deleteInfo(userPrimid, visitUserPrimid);
    		    		}
    		    		if (visitDeleteCallBack != null) {
							visitDeleteCallBack.OnVisitDeleteCallBack(result);
						}
    		    	} catch (JSONException e) {
    		    		e.printStackTrace();
    		    	}
    	    	} else {
    	    		if (visitDeleteCallBack != null) {
						visitDeleteCallBack.OnVisitDeleteCallBack(-100);
					}
    	    	}
    			Thread.currentThread().interrupt();
    		}
    	}).start();
    }
    
    /**************************end of Twenty-second feature***********************************/
    
    /**
     * 获取本人的未读加关注列表相关功能
     */
    /**************************Twenty-third feature setOnGetRequestedListCallBack***********************************/
    /**
     * 获取本人的未读加关注列表的回调
     */
    public interface GetRequestedListCallBack {
        /**
         * friendRequests is every parsed request, and newFriendRequests only the status 1 requests
         * that had no stored row before this call.
         */
        public void OnGetRequestListCallBack(int result, List<FriendRequest> friendRequests, List<FriendRequest> newFriendRequests);
    }
    
    /**
     * 初始化获取本人的未读加关注列表的回调
     * @param GetRequestedListCallBack getRequestedListCallBack
     */
    public void setOnGetRequestedListCallBack(GetRequestedListCallBack getRequestedListCallBack){
    	this.getRequestedListCallBack = getRequestedListCallBack;
    }
    
    /**
     * 获取本人的未读加关注列表
     * @param beginTime
     * @param endTime
     * @param nums
     * @param begin
     * @param offset
     */
    public void getRequestedList(final String beginTime, final String endTime, final int nums, final int begin, final int offset) {
    	new Thread(new Runnable() {
    		public void run() {
    			List<FriendRequest> friendRequests = new ArrayList<FriendRequest>();
    			List<FriendRequest> newFriendRequests = new ArrayList<FriendRequest>();
    			FansPage fansPage = new FansPage(homeURL, encoding, context);
    	    	// nums is forwarded along with the time range and paging values and is not used
    	    	// locally.
    	    	String rcvStr = fansPage.getRequestedList(beginTime, endTime, nums, begin, offset);
    	    	if (Functions.isJson(rcvStr) == true) {
    		    	try {
    		    		JSONTokener JsonParser = new JSONTokener(rcvStr);
    		    		JSONObject JSONObj = (JSONObject) JsonParser.nextValue();
    		    		int result = JSONObj.getInt("result");
    		    		if (result == 1) {
							Gson gson = new Gson();
							String dataStr = JSONObj.optString("data");
							if (dataStr.length() > 10) {
								DBFriendRequest dbFriendRequest = new DBFriendRequest(Setting.getDB(context));
								friendRequests = gson.fromJson(dataStr, new TypeToken<List<FriendRequest>>(){}.getType());
								List<FriendRequest> addFriendRequests = new ArrayList<FriendRequest>();
								for (FriendRequest friendRequest : friendRequests) {
									// The stored copy is read before deleteByPrimid removes it.
									// That earlier read is the only way to tell a request seen for
									// the first time from one already stored.
									FriendRequest theFriendRequest = dbFriendRequest.getInfoByPrimid(friendRequest.primid);
									dbFriendRequest.deleteByPrimid(friendRequest.primid);
									// Example: with primid 5 stored and 6 not, both status 1, both
									// are re-inserted and only 6 lands in newFriendRequests. A
									// status 0 entry is deleted, not re-inserted, and never
									// counted as new.
									if (friendRequest.status == 1) {
										addFriendRequests.add(friendRequest);
										if (theFriendRequest.primid <= 0) {
											newFriendRequests.add(friendRequest);
										}
									}
								}
								// Batch insert through newFriends on the request helper, after all
								// deletes have run.
								dbFriendRequest.newFriends(addFriendRequests);
								
								String accountStr = JSONObj.optString("account", "");
		    					// Requester accounts merge with the updatetime rule, inside the
		    					// data length test.
		    					if (accountStr.length() > 10) {
		    						List<UserAccount> addUserAccounts = new ArrayList<UserAccount>();
		    						List<UserAccount> userAccounts = gson.fromJson(accountStr, new TypeToken<List<UserAccount>>() {}.getType());
		    						DBUserAccount dbUserAccount = new DBUserAccount(Setting.getDB(context));
		    						for (UserAccount userAccount : userAccounts) {
		    							UserAccount theUserAccount = dbUserAccount.getInfoByPrimid(userAccount.primid);
		    							if (theUserAccount.primid > 0) {
		    								if (userAccount.updatetime.equals(theUserAccount.updatetime) == false) {
		    									dbUserAccount.updateInfo(userAccount);
		    								}
		    							} else {
		    								addUserAccounts.add(userAccount);
		    							}
					    			}
		    						dbUserAccount.newUserAccounts(addUserAccounts);
		    					}
		    					
		    					String infoStr = JSONObj.optString("info", "");
		    					if (infoStr.length() > 10) {
		    						List<UserInfo> addUserInfos = new ArrayList<UserInfo>();
		    						List<UserInfo> userInfos = gson.fromJson(infoStr, new TypeToken<List<UserInfo>>() {}.getType());
		    						DBUserInfo dbUserInfo = new DBUserInfo(Setting.getDB(context));
		    						for (UserInfo userInfo : userInfos) {
		    							UserInfo theUserInfo = dbUserInfo.getInfoByUserPrimid(userInfo.userprimid);
		    							if (theUserInfo.primid > 0) {
		    								if (userInfo.updatetime.equals(theUserInfo.updatetime) == false) {
		    									dbUserInfo.updateInfo(userInfo);
		    								}
		    							} else {
		    								addUserInfos.add(userInfo);
		    							}
					    			} 
		    						dbUserInfo.newUserInfos(addUserInfos);
		    					}
		    					
		    					String imStr = JSONObj.optString("im");
		    					// IM entries for requesters are overwritten when present and
		    					// batched when new.
		    					if (imStr.length() > 10) {
	    	    					DBUserIM dbUserIM = new DBUserIM(Setting.getDB(context));
	    	    					List<UserIM> userIMs = gson.fromJson(imStr, new TypeToken<List<UserIM>>() {}.getType());
	    	    					List<UserIM> userIMList = new ArrayList<UserIM>();
	    	    					for (UserIM userIM : userIMs) {
	    								UserIM theUserIM = dbUserIM.getInfoByPrimid(userIM.primid);
	    								if (theUserIM.primid > 0) {
	    									dbUserIM.updateInfo(userIM);
	    								} else {
	    									userIMList.add(userIM);
	    								}
	    							}
	    	    					dbUserIM.newUserIMs(userIMList);
	    	    				}
		    					
		    					String avatarStr = JSONObj.optString("avatar", "");
		    					if (avatarStr.length() > 10) {
		    						List<UserPhoto> userPhotoList = new ArrayList<UserPhoto>();
		    						List<UserPhoto> userPhotos = gson.fromJson(avatarStr, new TypeToken<List<UserPhoto>>() {}.getType());
		    						DBUserPhoto dbUserPhoto = new DBUserPhoto(Setting.getDB(context));
		    						for (UserPhoto userPhoto : userPhotos) {
		    							if (dbUserPhoto.isExistByPrimid(userPhoto.primid) == false) {
		    								userPhotoList.add(userPhoto);
		    							}
		    						}
		    						dbUserPhoto.newUserPhotos(userPhotoList);
		    					}
		    					
		    					String idphotoStr = JSONObj.optString("idphoto", "");
		    					// ID photos for requesters are added only for unseen primids.
		    					if (idphotoStr.length() > 10) {
		    						List<UserPhoto> userPhotoList = new ArrayList<UserPhoto>();
		    						List<UserPhoto> userPhotos = gson.fromJson(idphotoStr, new TypeToken<List<UserPhoto>>() {}.getType());
		    						DBUserPhoto dbUserPhoto = new DBUserPhoto(Setting.getDB(context));
		    						for (UserPhoto userPhoto : userPhotos) {
		    							if (dbUserPhoto.isExistByPrimid(userPhoto.primid) == false) {
		    								userPhotoList.add(userPhoto);
		    							}
		    						}
		    						dbUserPhoto.newUserPhotos(userPhotoList);
		    					}
		    					
		    					String requirementStr = JSONObj.optString("requirement", "");
		    					if (requirementStr.length() > 10) {
		    						List<UserRequirement> addUserRequirements = new ArrayList<UserRequirement>();
		    						List<UserRequirement> userRequirements = gson.fromJson(requirementStr, new TypeToken<List<UserRequirement>>() {}.getType());
		    						DBUserRequirement dbUserRequirement = new DBUserRequirement(Setting.getDB(context));
		    						for (UserRequirement userRequirement : userRequirements) {
		    							UserRequirement theUserRequirement = dbUserRequirement.getInfoByUserPrimid(userRequirement.userprimid);
		    							if (theUserRequirement.primid > 0) {
		    								if (userRequirement.updatetime.equals(theUserRequirement.updatetime) == false) {
		    									dbUserRequirement.updateInfo(userRequirement);
		    								}
		    							} else {
		    								addUserRequirements.add(userRequirement);
		    							}
					    			} 
		    						dbUserRequirement.newUserRequirements(addUserRequirements);
		    					}
		    					
		    					String locationStr = JSONObj.optString("location", "");
		    					// Locations for requesters follow the status rule.
		    					if (locationStr.length() > 10) {
	    	    					List<Location> addLocations = new ArrayList<Location>();
	    	    					List<Location> locations = gson.fromJson(locationStr, new TypeToken<List<Location>>() {}.getType());
	    	    					DBLocation dbLocation = new DBLocation(Setting.getDB(context));
	    	    					for (Location location : locations) {
	    	    						if (location.status == 1) {
	    	    							Location theLocation = dbLocation.getInfoArrByPrimid(location.primid);
	    	    							if (theLocation.primid > 0) {
	    	    								if (location.updatetime.equals(theLocation.updatetime) == false) {
	    	    									dbLocation.updateInfo(location);
	    	    								}
	    	    							} else {
	    	    								addLocations.add(location);
	    	    							}
	    	    						} else {
	    	    							dbLocation.deleteByPrimid(location.primid);
	    	    						}
	    							}
	    	    					dbLocation.newLocations(addLocations);
	    	    				}
		    					
		    					String locationthumbStr = JSONObj.optString("locationthumb", "");
		    					if (locationthumbStr.length() > 10) {
		    						List<UserPhoto> userPhotoList = new ArrayList<UserPhoto>();
		    						List<UserPhoto> userPhotos = gson.fromJson(locationthumbStr, new TypeToken<List<UserPhoto>>() {}.getType());
		    						DBUserPhoto dbUserPhoto = new DBUserPhoto(Setting.getDB(context));
		    						for (UserPhoto userPhoto : userPhotos) {
		    							if (dbUserPhoto.isExistByPrimid(userPhoto.primid) == false) {
		    								userPhotoList.add(userPhoto);
		    							}
		    						}
		    						dbUserPhoto.newUserPhotos(userPhotoList);
		    					}
		    					
		    					String creditStr = JSONObj.optString("credit", "");
		    					// Credits follow the status and updatetime rules, the last side
		    					// section merged before the listener runs.
		    					if (creditStr.length() > 10) {
		    						List<Credit> creditList = new ArrayList<Credit>();
		    						List<Credit> credits = gson.fromJson(creditStr, new TypeToken<List<Credit>>() {}.getType());
		    						DBCredit dbCredit = new DBCredit(Setting.getDB(context));
		    						for (Credit credit : credits) {
		    							if (credit.status == 1) {
		    								Credit theCredit = dbCredit.getInfoByPrimid(credit.primid);
		    								if (theCredit.primid > 0) {
		    									if (credit.updatetime.equals(theCredit.updatetime) == false) {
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
    		    		}
    		    		if (getRequestedListCallBack != null) {
							getRequestedListCallBack.OnGetRequestListCallBack(result, friendRequests, newFriendRequests);
						}
    		    	} catch (JSONException e) {
    		    		e.printStackTrace();
    		    	}
    	    	} else {
    	    		if (getRequestedListCallBack != null) {
						getRequestedListCallBack.OnGetRequestListCallBack(-100, friendRequests, newFriendRequests);
					}
    	    	}
    			Thread.currentThread().interrupt();
    		}
    	}).start();
    }
    
    /**************************end of Twenty-third feature***********************************/
    

    /**
     * 移除脱粉相关功能
     */
    /**************************Tewenty-fourth feature setOnRemoveFriendLostCallBack***********************************/
    /**
     * 移除脱粉的回调
     */
    public interface RemoveFriendLostCallBack {
        /**
         * Receives the raw result code.
         */
        public void OnRemoveFriendLostCallBack(int result);
    }
    
    /**
     * 初始化移除脱粉回调
     * @param RemoveFriendLostCallBack removeFriendLostCallBack
     */
    public void setOnRemoveFriendLostCallBack(RemoveFriendLostCallBack removeFriendLostCallBack){
    	this.removeFriendLostCallBack = removeFriendLostCallBack;
    }
    
    /**
     * 移除脱粉
     * @param id：脱粉记录主键
     */
    public void removeFriendLost(final int id) {
    	new Thread(new Runnable() {
    		public void run() {
    			FansPage fansPage = new FansPage(homeURL, encoding, context);
    	    	// id is the primid of the friend-lost record, sent as is.
    	    	String rcvStr = fansPage.removeFriendLost(id);
    	    	if (Functions.isJson(rcvStr) == true) {
    		    	try {
    		    		JSONTokener JsonParser = new JSONTokener(rcvStr);
    		    		JSONObject JSONObj = (JSONObject) JsonParser.nextValue();
    		    		int result = JSONObj.getInt("result");
    		    		if (result == 1) {
    		    			DBFriendLost dbFriendLost = new DBFriendLost(Setting.getDB(context));
    		    			// The local row is removed by the same primid sent to the server, and
    		    			// only on result 1.
    		    			dbFriendLost.deleteByPrimid(id);
    		    		}
    		    		if (removeFriendLostCallBack != null) {
							removeFriendLostCallBack.OnRemoveFriendLostCallBack(result);
						}
    		    	} catch (JSONException e) {
    		    		e.printStackTrace();
    		    	}
    	    	} else {
    	    		if (removeFriendLostCallBack != null) {
						removeFriendLostCallBack.OnRemoveFriendLostCallBack(-100);
					}
    	    	}
    			Thread.currentThread().interrupt();
    		}
    	}).start();
    }
    
    /**************************end of Tewenty-fourth feature***********************************/
}
