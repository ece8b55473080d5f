/*
 * Runs promotion requests against the server on background threads and merges the JSON replies
 * into local database tables. Each request method starts a new thread. That thread builds a
 * PromotionPage from homeURL, encoding and context, makes one blocking call, and reads the reply
 * with org.json. Reply sections are turned into objects with Gson and written through the DB*
 * table helpers opened by Setting.getDB(context). The result code and any parsed objects then go
 * to the listener registered through the matching setter. Listener fields are read only when a
 * reply is handled, so set them before starting a request; the code is the server's "result", or
 * -100 for a non-JSON reply.
 */
package com.elnelio.sync;

import android.content.Context;

import com.elnelio.base.PromotionPage;
import com.elnelio.data.Credit;
import com.elnelio.data.DBCredit;
import com.elnelio.data.DBLocation;
import com.elnelio.data.DBPromotion;
import com.elnelio.data.DBPromotionPhoto;
import com.elnelio.data.DBPromotionSubscription;
import com.elnelio.data.DBPromotionUser;
import com.elnelio.data.DBUserAccount;
import com.elnelio.data.DBUserIM;
import com.elnelio.data.DBUserInfo;
import com.elnelio.data.DBUserPhoto;
import com.elnelio.data.DBUserRequirement;
import com.elnelio.data.Location;
import com.elnelio.data.Promotion;
import com.elnelio.data.PromotionPhoto;
import com.elnelio.data.PromotionSubscription;
import com.elnelio.data.PromotionUser;
import com.elnelio.data.UserAccount;
import com.elnelio.data.UserIM;
import com.elnelio.data.UserInfo;
import com.elnelio.data.UserPhoto;
import com.elnelio.data.UserRequirement;
import com.elnelio.lib.Functions;
import com.elnelio.setting.Setting;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Holds no per-request state: each call creates its own PromotionPage, Gson and DB helpers on its
 * worker thread. Only the configuration fields and the listener fields are shared between
 * concurrent requests. Listeners are called on the worker thread, so one that touches views must
 * move that work to the main thread itself.
 */
public class SyncPromotion {

	/**
	 * Connection timeout in milliseconds; 30*1000 is 30 seconds, and it changes only through
	 * initHttpTimeOut.
	 */
	private int httpConnectTimeOut=30*1000;
	/**
	 * Response timeout in milliseconds, with the same 30-second default and the same setter as the
	 * connect timeout.
	 */
	private int httpResponseTimeOut=30*1000;
	
	/**
	 * Server base address passed to every PromotionPage this class builds; the constructor
	 * replaces this empty default.
	 */
	private String homeURL="";
	/**
	 * Passed with homeURL to each PromotionPage; "UTF-8" holds only until the constructor stores
	 * the caller's value.
	 */
	private String encoding="UTF-8";
	/**
	 * Used both to build each PromotionPage and to open the database through Setting.getDB, so it
	 * must stay usable for as long as any request thread runs.
	 */
	private Context context = null;
	
	/**
	 * Listener for getList; like the other listener fields below, it may stay null, in which case
	 * the outcome is simply dropped.
	 */
	private GetListCallBack getListCallBack = null;
	
	private NewUserCallBack newUserCallBack = null;
	
	private PromotionInfoCallBack promotionInfoCallBack = null;
	
	private UserListCallBack userListCallBack = null;
	
	private ShareToPromotionByEmailBack shareToPromotionByEmailBack = null;
	
	private UpdateDescriptionCallBack updateDescriptionCallBack = null;
	
	private ShareToPromotionUserByEmailCallBack shareToPromotionUserByEmailCallBack = null;
	
	private DeletePromotionSubscriptionCallBack deletePromotionSubscriptionCallBack = null;
	
	private ExitCallBack exitCallBack = null;
	
	/**
	 * @param homeURL 后台URL地址
	 * @param encoding 编码方式
	 */
	public SyncPromotion(String homeURL,String encoding,Context context){
		this.homeURL=homeURL;
		this.encoding=encoding;
		this.context = context;
		// Passes the current field values back through the setter, so a new instance keeps the
		// 30000 ms defaults until initHttpTimeOut is called again.
		initHttpTimeOut(httpConnectTimeOut,httpResponseTimeOut);
	}
	/**
	 * Replaces both timeouts, in milliseconds; the values are stored as given, with no range
	 * check.
	 */
	public void initHttpTimeOut(int httpConnectTimeOut,int httpResponseTimeOut){
		this.httpConnectTimeOut=httpConnectTimeOut;
		this.httpResponseTimeOut=httpResponseTimeOut;
	}
	
	/**
	 * Receives the result code, every subscription parsed from "data", and the subset whose merged
	 * newnums is above zero. Both lists stay empty unless the result is 1 and "data" is longer
	 * than ten characters.
	 */
	public interface GetListCallBack {
		public void OnGetListCallBack(int result,List<PromotionSubscription> promotionSubscriptionList,List<PromotionSubscription> newPromotionSubscriptionList);
	}
	
	public void setOnGetListCallBack(GetListCallBack callBack) {
		this.getListCallBack = callBack;
	}
	
	/**
	 * Fetches a page of subscriptions for a position and time window, with begin and offset passed
	 * straight to PromotionPage.getList. It then syncs up to fourteen reply sections into local
	 * tables before calling the GetListCallBack. Returns at once; all work happens on the new
	 * thread.
	 */
	public void getList(final double latitude,final double longitude,final String beginTime,final String endTime,final int begin,final int offset) {
		
		new Thread(new Runnable(){
			public void run() {
				// Created empty up front so the listener receives empty lists rather than null
				// when nothing is parsed, including on the -100 path.
				List<PromotionSubscription> promotionSubscriptionList = new ArrayList<PromotionSubscription>();
				List<PromotionSubscription> newPromotionSubscriptionList = new ArrayList<PromotionSubscription>();
				
				// A fresh PromotionPage per request keeps threads from sharing one connection
				// object.
				PromotionPage promotionPage = new PromotionPage(homeURL, encoding, context);
				// Blocking network call; running it inside this thread keeps it off the caller's
				// thread.
				String ret = promotionPage.getList(latitude,longitude,beginTime,endTime,begin,offset);
				// Any reply that Functions.isJson rejects, including an empty one from a failed
				// request, is reported as -100 with the two empty lists.
				if(Functions.isJson(ret)) {
					try {
						JSONTokener JsonParser = new JSONTokener(ret);
						JSONObject JSONObj = (JSONObject) JsonParser.nextValue();
						// getInt throws JSONException when "result" is missing or not numeric, and
						// that path skips the listener entirely. The other request methods use
						// optInt and fall back to 0 instead.
						int result = JSONObj.getInt("result");
						// Only result 1 touches the database; any other code goes straight to the
						// listener with empty lists.
						if(result == 1) {
							Type listType;
							Gson gson = new Gson();
							String json = JSONObj.optString("data","");
							// Sections of ten characters or fewer are skipped, so an empty array
							// "[]" or a missing key (optString's "" default) leaves the table
							// untouched. The same length test guards most list sections below.
							if(json.length()>10){
								DBPromotionSubscription dbPromotionSubscription = new DBPromotionSubscription(Setting.getDB(context));
								List<PromotionSubscription> tempPromotionSubscriptionList = new ArrayList<PromotionSubscription>();
								listType= new TypeToken<List<PromotionSubscription>>(){}.getType();
								// The whole parsed list, entries with status other than 1
								// included, is what the listener later receives as
								// promotionSubscriptionList.
								promotionSubscriptionList = gson.fromJson(json, listType);
								for (PromotionSubscription info:promotionSubscriptionList) {
									// Status 1 keeps the subscription; any other status deletes
									// the local row with that primid.
									if(info.status == 1) {
										// Looked up before deciding anything, because the stored
										// counters are needed for the addition below.
										PromotionSubscription tempPromotionSubscription = dbPromotionSubscription.getInfoByPrimid(info.primid);
										// A returned record whose primid is 0 or less is treated
										// as "no local row", so this test chooses update versus
										// insert.
										if(tempPromotionSubscription.primid > 0) {
											// Unread counters accumulate instead of being
											// replaced: a server newnums of 3 plus a stored
											// newnums of 2 stores and returns 5. newverifynums is
											// added the same way, while every other field is taken
											// from the server copy.
											info.newnums = info.newnums + tempPromotionSubscription.newnums;
											info.newverifynums = info.newverifynums + tempPromotionSubscription.newverifynums;
											dbPromotionSubscription.updateInfo(info);
										}else {
											// Unknown rows are collected here and inserted in one
											// batch after the loop, instead of one insert per row.
											tempPromotionSubscriptionList.add(info);
										}
									
										// Tested after the merge, so a subscription whose server
										// count is 0 but whose stored count is 2 still lands in
										// the new list with newnums 2.
										if (info.newnums > 0) {
											newPromotionSubscriptionList.add(info);
										}
									} else {
										dbPromotionSubscription.deleteByPrimid(info.primid);
									}
								}
								// Runs even when nothing was collected, so
								// newPromotionSubscriptions can receive an empty list.
								dbPromotionSubscription.newPromotionSubscriptions(tempPromotionSubscriptionList);
							}
							
							// Promotions follow the rule most later sections share: status 1 keeps
							// a row and other statuses delete by primid. Existing rows are
							// rewritten only when their updatetime string differs, and new rows
							// are batch-inserted after the loop.
							json = JSONObj.optString("promotion","");
							if(json.length()>10) {
								listType= new TypeToken<List<Promotion>>(){}.getType();
								List<Promotion> promotionList = gson.fromJson(json, listType);
								List<Promotion> tempPromotionList = new ArrayList<Promotion>();
								
								DBPromotion dbPromotion = new DBPromotion(Setting.getDB(context));
								for (Promotion info:promotionList) {
									if(info.status == 1) {
										Promotion tempPromotion = dbPromotion.getInfoByPrimid(info.primid);
										if(tempPromotion.primid > 0) {
											// Plain string equality, so any difference in
											// updatetime triggers the write, not only a later
											// time; equal strings skip the write entirely.
											if(!info.updatetime.equals(tempPromotion.updatetime)) {
												dbPromotion.updateInfo(info);
											}
										}else {
											tempPromotionList.add(info);
										}
									} else {
										dbPromotion.deleteByPrimid(info.primid);
									}
								}
								// Batch insert of promotions that had no local row.
								dbPromotion.newPromotions(tempPromotionList);
							}
							
							// Promotion photos are insert-only: entries already present by primid
							// are neither updated nor deleted, and status is not checked.
							json = JSONObj.optString("photo","");
							if(json.length()>10) {
								DBPromotionPhoto dbPromotionPhoto = new DBPromotionPhoto(Setting.getDB(context));					
								listType = new TypeToken<List<PromotionPhoto>>(){}.getType();
								List<PromotionPhoto> promotionPhotoList = gson.fromJson(json, listType);
								List<PromotionPhoto> tempPromotionPhotoList = new ArrayList<PromotionPhoto>();
								for (PromotionPhoto info:promotionPhotoList) {
									// isExist is keyed on primid, so a photo sent again in a later
									// reply is not inserted twice.
									if(!dbPromotionPhoto.isExist(info.primid)) {
										tempPromotionPhotoList.add(info);
									}
								}
								dbPromotionPhoto.newPromotionPhotos(tempPromotionPhotoList);
							}
							
							// Promotion members, under the same keep, update-if-changed, insert or
							// delete rule as promotions.
							json = JSONObj.optString("user","");
							if(json.length()>10){
								DBPromotionUser dbPromotionUser = new DBPromotionUser(Setting.getDB(context));
								listType = new TypeToken<List<PromotionUser>>(){}.getType();
								List<PromotionUser> promotionUserList = gson.fromJson(json,listType);
								List<PromotionUser> tempPromotionUserList = new ArrayList<PromotionUser>();
								for (PromotionUser info:promotionUserList) {
									if(info.status == 1) {
										PromotionUser tempPromotionUser = dbPromotionUser.getInfoByPrimid(info.primid);
										if(tempPromotionUser.primid > 0) {
											if(!info.updatetime.equals(tempPromotionUser.updatetime)) {
												dbPromotionUser.updateInfo(info);
											}
										}else {
											tempPromotionUserList.add(info);
										}
									}else {
										dbPromotionUser.deleteByPrimid(info.primid);
									}
								}
								dbPromotionUser.newPromotionUsers(tempPromotionUserList);
							}
							
							// "meuser" is a single object rather than a list, so it is checked
							// with isJson instead of the length test.
							json = JSONObj.optString("meuser","");
							if(Functions.isJson(json)){
								DBPromotionUser dbPromotionUser = new DBPromotionUser(Setting.getDB(context));
								PromotionUser info = gson.fromJson(json, PromotionUser.class);
								// Deleting first and inserting only for status 1 makes this a
								// replace: an active row is rewritten whether or not it changed,
								// and an inactive one just disappears. promotionInfo and userList
								// handle the same key with update-or-insert instead.
								dbPromotionUser.deleteByPrimid(info.primid);
								if(info.status == 1) {
									dbPromotionUser.newPromotionUser(info);
								}
							}
							
							
							// Accounts carry no status check, so this section never deletes; it
							// only updates when updatetime differs or inserts.
							json = JSONObj.optString("account","");
							if(json.length()>10) {
								List<UserAccount> tempUserAccountList = new ArrayList<UserAccount>();
								listType= new TypeToken<List<UserAccount>>(){}.getType();
								List<UserAccount> list = gson.fromJson(json, listType);
								DBUserAccount dbUserAccount = new DBUserAccount(Setting.getDB(context));
								for(UserAccount info:list) {
									// Accounts are matched by their own primid, unlike profile
									// info and requirements below.
									UserAccount tempUserAccount = dbUserAccount.getInfoByPrimid(info.primid);
									if(tempUserAccount.primid > 0) {
										if(!info.updatetime.equals(tempUserAccount.updatetime)) {
											dbUserAccount.updateInfo(info);
										}
									}else {
										tempUserAccountList.add(info);
									}
								}
								dbUserAccount.newUserAccounts(tempUserAccountList);
							}
							// Profile info uses the same length guard and the updatetime
							// comparison, but a different lookup key.
							json = JSONObj.optString("info","");
							if(json.length()>10) {
								List<UserInfo> tempUserInfoList = new ArrayList<UserInfo>();
								listType= new TypeToken<List<UserInfo>>(){}.getType();
								List<UserInfo> list = gson.fromJson(json, listType);
								DBUserInfo dbUserInfo = new DBUserInfo(Setting.getDB(context));
								for(UserInfo info:list) {
									// Matched by userprimid rather than the record's own primid,
									// so the server entry is compared with whatever local row
									// belongs to the same user.
									UserInfo tempUserInfo = dbUserInfo.getInfoByUserPrimid(info.userprimid);
									if(tempUserInfo.primid > 0) {
										if(!info.updatetime.equals(tempUserInfo.updatetime)) {
											dbUserInfo.updateInfo(info);
										}
									} else {
										tempUserInfoList.add(info);
									}
								}
								dbUserInfo.newUserInfos(tempUserInfoList);
							}
							// The one-argument optString in org.json also yields an empty string
							// for a missing key, so this section is skipped just like the others
							// when absent.
							json = JSONObj.optString("im");
							if(json.length()>10) {
								DBUserIM dbUserIM = new DBUserIM(Setting.getDB(context));
								listType = new TypeToken<List<UserIM>>(){}.getType();
								List<UserIM> list = gson.fromJson(json,listType);
								List<UserIM> tempUserIMList = new ArrayList<UserIM>();
								for (UserIM info:list) {
									UserIM tempUserIM = dbUserIM.getInfoByPrimid(info.primid);
									// Existing IM rows are rewritten on every sync, without the
									// updatetime comparison the other user sections use.
									if(tempUserIM.primid > 0) {
										dbUserIM.updateInfo(info);
									} else {
										tempUserIMList.add(info);
									}
								}
								dbUserIM.newUserIMs(tempUserIMList);
							}
							
							// The avatar, ID photo and location thumbnail sections all feed the
							// same UserPhoto table. Each is insert-only by primid, so their
							// entries share one key space there.
							json = JSONObj.optString("avatar","");
							if(json.length()>10) {
								List<UserPhoto> tempUserPhotoList = new ArrayList<UserPhoto>();
								listType = new TypeToken<List<UserPhoto>>(){}.getType();
								List<UserPhoto> list = gson.fromJson(json,listType);
								DBUserPhoto dbUserPhoto = new DBUserPhoto(Setting.getDB(context));
								for(UserPhoto info:list) {
									if(!dbUserPhoto.isExistByPrimid(info.primid)) {
										tempUserPhotoList.add(info);
									}
								}
								dbUserPhoto.newUserPhotos(tempUserPhotoList);
							}
							
							// Same insert-only handling as the avatar section, reading the
							// "idphoto" key.
							json = JSONObj.optString("idphoto","");
							if(json.length()>10) {
								List<UserPhoto> tempUserPhotoList = new ArrayList<UserPhoto>();
								listType = new TypeToken<List<UserPhoto>>(){}.getType();
								List<UserPhoto> list = gson.fromJson(json,listType);
								DBUserPhoto dbUserPhoto = new DBUserPhoto(Setting.getDB(context));
								for(UserPhoto info:list) {
									if(!dbUserPhoto.isExistByPrimid(info.primid)) {
										tempUserPhotoList.add(info);
									}
								}
								dbUserPhoto.newUserPhotos(tempUserPhotoList);
							}
							
							// Requirements are matched by userprimid like profile info and updated
							// only when updatetime differs.
							json = JSONObj.optString("requirement","");
							if(json.length()>10) {
								List<UserRequirement> tempUserRequirementList = new ArrayList<UserRequirement>();
								listType= new TypeToken<List<UserRequirement>>(){}.getType();
								List<UserRequirement> list = gson.fromJson(json, listType);
								DBUserRequirement dbUserRequirement = new DBUserRequirement(Setting.getDB(context));
								for(UserRequirement info:list) {
									UserRequirement tempUserRequirement = dbUserRequirement.getInfoByUserPrimid(info.userprimid);
									if(tempUserRequirement.primid > 0) {
										if(!info.updatetime.equals(tempUserRequirement.updatetime)) {
											dbUserRequirement.updateInfo(info);
										}
									} else {
										tempUserRequirementList.add(info);
									}
								}
								dbUserRequirement.newUserRequirements(tempUserRequirementList);
							}
							
							// Locations follow the status and updatetime rule used for promotions.
							json = JSONObj.optString("location","");
							if(json.length()>10) {
								List<Location> tempLocationList = new ArrayList<Location>();
								listType = new TypeToken<List<Location>>(){}.getType();
								List<Location> list = gson.fromJson(json,listType);
								DBLocation dbLocation = new DBLocation(Setting.getDB(context));
								for(Location info:list) {
									if(info.status == 1) {
										// The lookup goes through getInfoArrByPrimid; the returned
										// record's primid still decides update versus insert.
										Location tempLocation = dbLocation.getInfoArrByPrimid(info.primid);
										if(tempLocation.primid > 0) {
											if(!info.updatetime.equals(tempLocation.updatetime)) {
												dbLocation.updateInfo(info);
											}
										} else {
											tempLocationList.add(info);
										}
									} else {
										dbLocation.deleteByPrimid(info.primid);
									}
									
								}
								dbLocation.newLocations(tempLocationList);
							}
							
							// Location thumbnails are also stored as UserPhoto rows and inserted
							// only when their primid is new.
							json = JSONObj.optString("locationthumb","");
							if(json.length()>10) {
								List<UserPhoto> tempUserPhotoList = new ArrayList<UserPhoto>();
								listType = new TypeToken<List<UserPhoto>>(){}.getType();
								List<UserPhoto> list = gson.fromJson(json,listType);
								DBUserPhoto dbUserPhoto = new DBUserPhoto(Setting.getDB(context));
								for(UserPhoto info:list) {
									if(!dbUserPhoto.isExistByPrimid(info.primid)) {
										tempUserPhotoList.add(info);
									}
								}
								dbUserPhoto.newUserPhotos(tempUserPhotoList);
							}
							
							// Credits follow the same status and updatetime rule as promotions;
							// status other than 1 deletes by primid.
							json = JSONObj.optString("credit","");
							if(json.length() > 10) {
								List<Credit> tempCreditList = new ArrayList<Credit>();
								listType = new TypeToken<List<Credit>>(){}.getType();
								List<Credit> lsit = gson.fromJson(json, listType);
								DBCredit dbCredit = new DBCredit(Setting.getDB(context));				
								for(Credit info:lsit) {
									if(info.status == 1) {
										Credit tempCredit = dbCredit.getInfoByPrimid(info.primid);
										if(tempCredit.primid > 0) {
											if(!info.updatetime.equals(tempCredit.updatetime)) {
												dbCredit.updateInfo(info);
											}
										} else {
											tempCreditList.add(info);
										}
									} else {
										dbCredit.deleteByPrimid(info.primid);
									}
									
								}
								dbCredit.newCredits(tempCreditList);
							}				
						}
						// Reached for every reply that parses as a JSON object, so the listener
						// also hears codes other than 1, with lists that stay empty in that case.
						if(getListCallBack != null) getListCallBack.OnGetListCallBack(result, promotionSubscriptionList,newPromotionSubscriptionList);
					}catch(JSONException ex) {
						ex.printStackTrace();
					}
				}else {
					// -100 marks a reply that was not JSON at all, which is different from a
					// server-reported failure code.
					if(getListCallBack != null) getListCallBack.OnGetListCallBack(-100, promotionSubscriptionList,newPromotionSubscriptionList);
				}
				Thread.currentThread().interrupt();	
			}
		}).start();
	}
	
	/**
	 * Reports the join outcome with the stored PromotionUser and PromotionSubscription; each is a
	 * default object when its section was absent or the call failed.
	 */
	public interface NewUserCallBack {
		public void OnNewUserCallBack(int result,PromotionUser promotionUser,PromotionSubscription promotionSubscription);
	}
	
	public void setOnNewUserCallBack(NewUserCallBack callBack) {
		this.newUserCallBack = callBack;
	}
	
	/**
	 * Sends a join request for promotion id with the member's description and verification
	 * description. It then stores the returned membership and subscription locally before calling
	 * the NewUserCallBack.
	 */
	public void newUser(final int id,final String description,final String verifyDescription) {
		
		new Thread(new Runnable(){
			public void run() {
				PromotionUser promotionUser = new PromotionUser();
				PromotionSubscription promotionSubscription = new PromotionSubscription();
				PromotionPage promotionPage = new PromotionPage(homeURL, encoding, context);
				String ret = promotionPage.newUser(id,description,verifyDescription);
				if(Functions.isJson(ret)) {
					try {
						JSONTokener JsonParser = new JSONTokener(ret);
						JSONObject JSONObj = (JSONObject) JsonParser.nextValue();
						// optInt falls back to 0 when "result" is absent, so a JSON reply without
						// it reaches the listener as 0.
						int result = JSONObj.optInt("result");
						if(result == 1) {
							Gson gson = new Gson();
							String json = JSONObj.optString("data", "");
							if(Functions.isJson(json)) {
								// The parsed object replaces the default one, so the listener gets
								// exactly what was stored.
								promotionUser = gson.fromJson(json, PromotionUser.class);
								DBPromotionUser dbPromotionUser = new DBPromotionUser(Setting.getDB(context));
								// deleteByInfo is keyed on the user and promotion pair, so an
								// earlier membership row for that pair is cleared before the new
								// one is inserted.
								dbPromotionUser.deleteByInfo(promotionUser.userprimid, promotionUser.promotionprimid);
								dbPromotionUser.newPromotionUser(promotionUser);
							}
							json = JSONObj.optString("subscription", "");
							// The subscription is optional; when it is missing, the listener still
							// gets the default object created above.
							if(Functions.isJson(json)) {
								promotionSubscription = gson.fromJson(json, PromotionSubscription.class);
								DBPromotionSubscription dbPromotionSubscription = new DBPromotionSubscription(Setting.getDB(context));
								// Delete-then-insert by primid stores the server copy as is, so
								// unlike getList the counters are not added to stored ones.
								dbPromotionSubscription.deleteByPrimid(promotionSubscription.primid);
								dbPromotionSubscription.newPromotionSubscription(promotionSubscription);
							}
						}
						if(newUserCallBack != null){
							newUserCallBack.OnNewUserCallBack(result, promotionUser, promotionSubscription);
						}
					}catch(JSONException ex) {
						ex.printStackTrace();
					}
				}else {
					// -100 for a non-JSON reply, with both default objects.
					if(newUserCallBack != null) {
						newUserCallBack.OnNewUserCallBack(-100, promotionUser, promotionSubscription);
					}
				}
				Thread.currentThread().interrupt();	
			}
		}).start();
	}
	
	/**
	 * Receives the result code and the promotion parsed from "data", or a default Promotion when
	 * none was parsed.
	 */
	public interface PromotionInfoCallBack {
		public void OnPromotionInfoCallBack(int result,Promotion promotion);
	}
	
	public void setOnPromotionInfoCallBack(PromotionInfoCallBack callBack) {
		this.promotionInfoCallBack = callBack;
	}
	
	/**
	 * Loads one promotion by id, with nums passed straight to PromotionPage.promotionInfo. It
	 * syncs the promotion, its subscription and the same related sections getList handles.
	 */
	public void promotionInfo(final int id,final int nums) {
		
		new Thread(new Runnable(){
			public void run() {
				// Returned unchanged when no "data" object is parsed, so the listener sees a
				// default Promotion on -100 or a non-1 result.
				Promotion promotion = new Promotion();
				PromotionPage promotionPage = new PromotionPage(homeURL, encoding, context);
				String ret = promotionPage.promotionInfo(id,nums);
				if(Functions.isJson(ret)) {
					try {
						JSONTokener JsonParser = new JSONTokener(ret);
						JSONObject JSONObj = (JSONObject) JsonParser.nextValue();
						// optInt with its 0 fallback, so a missing "result" is reported as 0 and
						// nothing is stored.
						int result = JSONObj.optInt("result");
						if(result == 1) {
							Gson gson = new Gson();
							String json = JSONObj.optString("data", "");
							if(Functions.isJson(json)) {
								DBPromotion dbPromotion = new DBPromotion(Setting.getDB(context));
								promotion = gson.fromJson(json, Promotion.class);
								// Unlike getList, an existing promotion is rewritten here without
								// comparing updatetime, and its status field is not consulted.
								Promotion tempPromotion = dbPromotion.getInfoByPrimid(promotion.primid);
								if(tempPromotion.primid > 0) {
									dbPromotion.updateInfo(promotion);
								}else {
									dbPromotion.newPromotion(promotion);
								}
							}
							// The subscription is read from the key "subscripton" exactly as
							// spelled here.
							json = JSONObj.optString("subscripton", "");
							if(Functions.isJson(json)) {
								DBPromotionSubscription dbPromotionSubscription = new DBPromotionSubscription(Setting.getDB(context));
								PromotionSubscription promotionSubscription = gson.fromJson(json, PromotionSubscription.class);
								// Status 1 merges or inserts; any other status deletes the local
								// subscription with that primid.
								if(promotionSubscription.status == 1) {
									PromotionSubscription tempPromotionSubscription = dbPromotionSubscription.getInfoByPrimid(promotionSubscription.primid);
									if(tempPromotionSubscription.primid > 0) {
										// Same accumulation as getList: a server newverifynums of
										// 1 plus a stored 4 stores 5.
										promotionSubscription.newnums = promotionSubscription.newnums + tempPromotionSubscription.newnums;
										promotionSubscription.newverifynums = promotionSubscription.newverifynums + tempPromotionSubscription.newverifynums;
										dbPromotionSubscription.updateInfo(promotionSubscription);
									}else {
										dbPromotionSubscription.newPromotionSubscription(promotionSubscription);
									}
								} else {
									dbPromotionSubscription.deleteByPrimid(promotionSubscription.primid);
								}
							}
							// Promotion photos, insert-only by primid as in getList.
							json = JSONObj.optString("photo","");
							if(json.length()>10) {
								DBPromotionPhoto dbPromotionPhoto = new DBPromotionPhoto(Setting.getDB(context));					
								List<PromotionPhoto> promotionPhotoList = gson.fromJson(json,new TypeToken<List<PromotionPhoto>>(){}.getType());
								List<PromotionPhoto> tempPromotionPhotoList = new ArrayList<PromotionPhoto>();
								for (PromotionPhoto info:promotionPhotoList) {
									if(!dbPromotionPhoto.isExist(info.primid)) {
										tempPromotionPhotoList.add(info);
									}
								}
								dbPromotionPhoto.newPromotionPhotos(tempPromotionPhotoList);
							}
							
							// Members use the same rule as the "user" section of getList: update
							// only when updatetime differs.
							json = JSONObj.optString("user","");
							if(json.length()>10){
								DBPromotionUser dbPromotionUser = new DBPromotionUser(Setting.getDB(context));
								Type type = new TypeToken<List<PromotionUser>>(){}.getType();
								List<PromotionUser> promotionUserList = gson.fromJson(json,type);
								List<PromotionUser> tempPromotionUserList = new ArrayList<PromotionUser>();
								for (PromotionUser info:promotionUserList) {
									if(info.status == 1) {
										PromotionUser tempPromotionUser = dbPromotionUser.getInfoByPrimid(info.primid);
										if(tempPromotionUser.primid > 0) {
											if(!info.updatetime.equals(tempPromotionUser.updatetime)) {
												dbPromotionUser.updateInfo(info);
											}
										}else {
											tempPromotionUserList.add(info);
										}
									}else {
										dbPromotionUser.deleteByPrimid(info.primid);
									}
								}
								dbPromotionUser.newPromotionUsers(tempPromotionUserList);
							}
							
							json = JSONObj.optString("meuser","");
							if(Functions.isJson(json)){
								DBPromotionUser dbPromotionUser = new DBPromotionUser(Setting.getDB(context));
								PromotionUser info = gson.fromJson(json, PromotionUser.class);
								// Single current-user record: status 1 updates or inserts whether
								// or not updatetime changed, and any other status deletes.
								if(info.status == 1) {
									PromotionUser tempPromotionUser = dbPromotionUser.getInfoByPrimid(info.primid);
									if(tempPromotionUser.primid > 0) {
										dbPromotionUser.updateInfo(info);
									} else {
										dbPromotionUser.newPromotionUser(info);
									}
								} else {
									dbPromotionUser.deleteByPrimid(info.primid);
								}
							}
							
							
							// From here on, each section matches its counterpart in getList key
							// for key and rule for rule.
							json = JSONObj.optString("account","");
							if(json.length()>10) {
								List<UserAccount> tempUserAccountList = new ArrayList<UserAccount>();
								Type type = new TypeToken<List<UserAccount>>(){}.getType();
								List<UserAccount> list = gson.fromJson(json,type);
								DBUserAccount dbUserAccount = new DBUserAccount(Setting.getDB(context));
								for(UserAccount info:list) {
									UserAccount tempUserAccount = dbUserAccount.getInfoByPrimid(info.primid);
									if(tempUserAccount.primid > 0) {
										if(!info.updatetime.equals(tempUserAccount.updatetime)) {
											dbUserAccount.updateInfo(info);
										}
									}else {
										tempUserAccountList.add(info);
									}
								}
								dbUserAccount.newUserAccounts(tempUserAccountList);
							}
							json = JSONObj.optString("info","");
							if(json.length()>10) {
								List<UserInfo> tempUserInfoList = new ArrayList<UserInfo>();
								Type type = new TypeToken<List<UserInfo>>(){}.getType();
								List<UserInfo> list = gson.fromJson(json, type);
								DBUserInfo dbUserInfo = new DBUserInfo(Setting.getDB(context));
								for(UserInfo info:list) {
									UserInfo tempUserInfo = dbUserInfo.getInfoByUserPrimid(info.userprimid);
									if(tempUserInfo.primid > 0) {
										if(!info.updatetime.equals(tempUserInfo.updatetime)) {
											dbUserInfo.updateInfo(info);
										}
									} else {
										tempUserInfoList.add(info);
									}
								}
								dbUserInfo.newUserInfos(tempUserInfoList);
							}
							// One-argument optString again; a missing key still gives an empty
							// string and skips the section.
							json = JSONObj.optString("im");
							if(json.length()>10) {
								DBUserIM dbUserIM = new DBUserIM(Setting.getDB(context));
								Type type = new TypeToken<List<UserIM>>(){}.getType();
								List<UserIM> list = gson.fromJson(json,type);
								List<UserIM> tempUserIMList = new ArrayList<UserIM>();
								for (UserIM info:list) {
									UserIM tempUserIM = dbUserIM.getInfoByPrimid(info.primid);
									// IM rows are rewritten unconditionally, as in getList.
									if(tempUserIM.primid > 0) {
										dbUserIM.updateInfo(info);
									} else {
										tempUserIMList.add(info);
									}
								}
								dbUserIM.newUserIMs(tempUserIMList);
							}
							
							// UserPhoto sections are insert-only by primid.
							json = JSONObj.optString("avatar","");
							if(json.length()>10) {
								List<UserPhoto> tempUserPhotoList = new ArrayList<UserPhoto>();
								Type type = new TypeToken<List<UserPhoto>>(){}.getType();
								List<UserPhoto> list = gson.fromJson(json,type);
								DBUserPhoto dbUserPhoto = new DBUserPhoto(Setting.getDB(context));
								for(UserPhoto info:list) {
									if(!dbUserPhoto.isExistByPrimid(info.primid)) {
										tempUserPhotoList.add(info);
									}
								}
								dbUserPhoto.newUserPhotos(tempUserPhotoList);
							}
							
							json = JSONObj.optString("idphoto","");
							if(json.length()>10) {
								List<UserPhoto> tempUserPhotoList = new ArrayList<UserPhoto>();
								Type type = new TypeToken<List<UserPhoto>>(){}.getType();
								List<UserPhoto> list = gson.fromJson(json,type);
								DBUserPhoto dbUserPhoto = new DBUserPhoto(Setting.getDB(context));
								for(UserPhoto info:list) {
									if(!dbUserPhoto.isExistByPrimid(info.primid)) {
										tempUserPhotoList.add(info);
									}
								}
								dbUserPhoto.newUserPhotos(tempUserPhotoList);
							}
							
							// Requirements are matched by userprimid.
							json = JSONObj.optString("requirement","");
							if(json.length()>10) {
								List<UserRequirement> tempUserRequirementList = new ArrayList<UserRequirement>();
								Type type = new TypeToken<List<UserRequirement>>(){}.getType();
								List<UserRequirement> list = gson.fromJson(json, type);
								DBUserRequirement dbUserRequirement = new DBUserRequirement(Setting.getDB(context));
								for(UserRequirement info:list) {
									UserRequirement tempUserRequirement = dbUserRequirement.getInfoByUserPrimid(info.userprimid);
									if(tempUserRequirement.primid > 0) {
										if(!info.updatetime.equals(tempUserRequirement.updatetime)) {
											dbUserRequirement.updateInfo(info);
										}
									} else {
										tempUserRequirementList.add(info);
									}
								}
								dbUserRequirement.newUserRequirements(tempUserRequirementList);
							}
							
							// Locations are kept, updated or deleted by status and updatetime.
							json = JSONObj.optString("location","");
							if(json.length()>10) {
								List<Location> tempLocationList = new ArrayList<Location>();
								Type type = new TypeToken<List<Location>>(){}.getType();
								List<Location> list = gson.fromJson(json,type);
								DBLocation dbLocation = new DBLocation(Setting.getDB(context));
								for(Location info:list) {
									
									if(info.status == 1) {
										Location tempLocation = dbLocation.getInfoArrByPrimid(info.primid);
										if(tempLocation.primid > 0) {
											if(!info.updatetime.equals(tempLocation.updatetime)) {
												dbLocation.updateInfo(info);
											}
										} else {
											tempLocationList.add(info);
										}
									} else {
										dbLocation.deleteByPrimid(info.primid);
									}
									
								}
								dbLocation.newLocations(tempLocationList);
							}
							
							json = JSONObj.optString("locationthumb","");
							if(json.length()>10) {
								List<UserPhoto> tempUserPhotoList = new ArrayList<UserPhoto>();
								Type type = new TypeToken<List<UserPhoto>>(){}.getType();
								List<UserPhoto> list = gson.fromJson(json, type);
								DBUserPhoto dbUserPhoto = new DBUserPhoto(Setting.getDB(context));
								for(UserPhoto info:list) {
									if(!dbUserPhoto.isExistByPrimid(info.primid)) {
										tempUserPhotoList.add(info);
									}
								}
								dbUserPhoto.newUserPhotos(tempUserPhotoList);
							}
							
							// Credits follow the promotion rule.
							json = JSONObj.optString("credit","");
							if(json.length() > 10) {
								List<Credit> tempCreditList = new ArrayList<Credit>();
								Type type = new TypeToken<List<Credit>>(){}.getType();
								List<Credit> lsit = gson.fromJson(json, type);
								DBCredit dbCredit = new DBCredit(Setting.getDB(context));
								
								for(Credit info:lsit) {
									if(info.status == 1) {
										Credit tempCredit = dbCredit.getInfoByPrimid(info.primid);
										if(tempCredit.primid > 0) {
											if(!info.updatetime.equals(tempCredit.updatetime)) {
												dbCredit.updateInfo(info);
											}
										} else {
											tempCreditList.add(info);
										}
									} else {
										dbCredit.deleteByPrimid(info.primid);
									}
									
								}
								dbCredit.newCredits(tempCreditList);
							}
						}
						// Called for any reply parsed as a JSON object; a JSONException is printed
						// and skips this call.
						if(promotionInfoCallBack != null) promotionInfoCallBack.OnPromotionInfoCallBack(result,promotion);
					}catch(JSONException ex) {
						ex.printStackTrace();
					}
				}else {
					// -100 for a non-JSON reply, with the default Promotion.
					if(promotionInfoCallBack != null) promotionInfoCallBack.OnPromotionInfoCallBack(-100, promotion);
				}
				Thread.currentThread().interrupt();	
			}
		}).start();
	}
	
	/**
	 * Receives the result code and every member parsed from "data", inactive entries included.
	 */
	public interface UserListCallBack {
		public void OnUserListCallBack(int result, List<PromotionUser> promotonUserList);
	}
	
	public void setOnUserListCallBack(UserListCallBack callBack) {
		this.userListCallBack = callBack;
	}
	
	/**
	 * Fetches members of promotion id filtered by gender and time window, with nums, begin and
	 * offset passed straight to PromotionPage.userList. It syncs the same user-related sections as
	 * getList but no promotions, subscriptions or promotion photos.
	 */
	public void userList(final int id,final int gender,final String beginTime,final String endTime,final int nums,final int begin,final int offset) {
		
		new Thread(new Runnable(){
			public void run() {
				// Stays empty unless the result is 1 and "data" passes the length test.
				List<PromotionUser> promotionUserList = new ArrayList<PromotionUser>();
				PromotionPage promotionPage = new PromotionPage(homeURL, encoding, context);
				String ret = promotionPage.userList(id,gender,beginTime,endTime,nums,begin,offset);
				if(Functions.isJson(ret)) {
					try {
						JSONTokener JsonParser = new JSONTokener(ret);
						JSONObject JSONObj = (JSONObject) JsonParser.nextValue();
						int result = JSONObj.optInt("result");
						if(result == 1) {
							Type listType;
							Gson gson = new Gson();
							String json = JSONObj.optString("data", "");
							// Same ten-character threshold as the list sections elsewhere.
							if(json.length()>10) {
								DBPromotionUser dbPromotionUser = new DBPromotionUser(Setting.getDB(context));
								listType = new TypeToken<List<PromotionUser>>(){}.getType();
								// The full parsed list, entries with status other than 1 included,
								// is what the listener receives.
								promotionUserList = gson.fromJson(json,listType);
								List<PromotionUser> tempPromotionUserList = new ArrayList<PromotionUser>();
								for (PromotionUser info:promotionUserList) {
									if(info.status == 1) {
										PromotionUser tempPromotionUser = dbPromotionUser.getInfoByPrimid(info.primid);
										// Existing members are rewritten here without the
										// updatetime check that the "user" section of getList and
										// promotionInfo applies.
										if(tempPromotionUser.primid > 0) {
											dbPromotionUser.updateInfo(info);
										}else {
											tempPromotionUserList.add(info);
										}
									}else {
										dbPromotionUser.deleteByPrimid(info.primid);
									}
								}
								dbPromotionUser.newPromotionUsers(tempPromotionUserList);
							}
							
							// The current-user record is updated or inserted for status 1 and
							// deleted otherwise, as in promotionInfo.
							json = JSONObj.optString("meuser","");
							if(Functions.isJson(json)){
								DBPromotionUser dbPromotionUser = new DBPromotionUser(Setting.getDB(context));
								PromotionUser info = gson.fromJson(json, PromotionUser.class);
								if(info.status == 1) {
									PromotionUser tempPromotionUser = dbPromotionUser.getInfoByPrimid(info.primid);
									if(tempPromotionUser.primid > 0) {
										dbPromotionUser.updateInfo(info);
									} else {
										dbPromotionUser.newPromotionUser(info);
									}
								} else {
									dbPromotionUser.deleteByPrimid(info.primid);
								}
							}
							
							// The remaining sections repeat the getList handling for accounts,
							// info, IM, photos, requirements, locations and credits.
							json = JSONObj.optString("account","");
							if(json.length()>10) {
								List<UserAccount> tempUserAccountList = new ArrayList<UserAccount>();
								listType = new TypeToken<List<UserAccount>>(){}.getType();
								List<UserAccount> list = gson.fromJson(json,listType);
								DBUserAccount dbUserAccount = new DBUserAccount(Setting.getDB(context));
								for(UserAccount info:list) {
									UserAccount tempUserAccount = dbUserAccount.getInfoByPrimid(info.primid);
									if(tempUserAccount.primid > 0) {
										if(!info.updatetime.equals(tempUserAccount.updatetime)) {
											dbUserAccount.updateInfo(info);
										}
									}else {
										tempUserAccountList.add(info);
									}
								}
								dbUserAccount.newUserAccounts(tempUserAccountList);
							}
							json = JSONObj.optString("info","");
							if(json.length()>10) {
								List<UserInfo> tempUserInfoList = new ArrayList<UserInfo>();
								listType = new TypeToken<List<UserInfo>>(){}.getType();
								List<UserInfo> list = gson.fromJson(json,listType);
								DBUserInfo dbUserInfo = new DBUserInfo(Setting.getDB(context));
								for(UserInfo info:list) {
									UserInfo tempUserInfo = dbUserInfo.getInfoByUserPrimid(info.userprimid);
									if(tempUserInfo.primid > 0) {
										if(!info.updatetime.equals(tempUserInfo.updatetime)) {
											dbUserInfo.updateInfo(info);
										}
									} else {
										tempUserInfoList.add(info);
									}
								}
								dbUserInfo.newUserInfos(tempUserInfoList);
							}
							json = JSONObj.optString("im");
							if(json.length()>10) {
								DBUserIM dbUserIM = new DBUserIM(Setting.getDB(context));
								listType = new TypeToken<List<UserIM>>(){}.getType();
								List<UserIM> list = gson.fromJson(json,listType);
								List<UserIM> tempUserIMList = new ArrayList<UserIM>();
								for (UserIM info:list) {
									UserIM tempUserIM = dbUserIM.getInfoByPrimid(info.primid);
									if(tempUserIM.primid > 0) {
										dbUserIM.updateInfo(info);
									} else {
										tempUserIMList.add(info);
									}
								}
								dbUserIM.newUserIMs(tempUserIMList);
							}
							
							json = JSONObj.optString("avatar","");
							if(json.length()>10) {
								List<UserPhoto> tempUserPhotoList = new ArrayList<UserPhoto>();
								listType = new TypeToken<List<UserPhoto>>(){}.getType();
								List<UserPhoto> list = gson.fromJson(json,listType);
								DBUserPhoto dbUserPhoto = new DBUserPhoto(Setting.getDB(context));
								for(UserPhoto info:list) {
									if(!dbUserPhoto.isExistByPrimid(info.primid)) {
										tempUserPhotoList.add(info);
									}
								}
								dbUserPhoto.newUserPhotos(tempUserPhotoList);
							}
							
							json = JSONObj.optString("idphoto","");
							if(json.length()>10) {
								List<UserPhoto> tempUserPhotoList = new ArrayList<UserPhoto>();
								listType = new TypeToken<List<UserPhoto>>(){}.getType();
								List<UserPhoto> list = gson.fromJson(json,listType);
								DBUserPhoto dbUserPhoto = new DBUserPhoto(Setting.getDB(context));
								for(UserPhoto info:list) {
									if(!dbUserPhoto.isExistByPrimid(info.primid)) {
										tempUserPhotoList.add(info);
									}
								}
								dbUserPhoto.newUserPhotos(tempUserPhotoList);
							}
							
							json = JSONObj.optString("requirement","");
							if(json.length()>10) {
								List<UserRequirement> tempUserRequirementList = new ArrayList<UserRequirement>();
								listType = new TypeToken<List<UserRequirement>>(){}.getType();
								List<UserRequirement> list = gson.fromJson(json, listType);
								DBUserRequirement dbUserRequirement = new DBUserRequirement(Setting.getDB(context));
								for(UserRequirement info:list) {
									UserRequirement tempUserRequirement = dbUserRequirement.getInfoByUserPrimid(info.userprimid);
									if(tempUserRequirement.primid > 0) {
										if(!info.updatetime.equals(tempUserRequirement.updatetime)) {
											dbUserRequirement.updateInfo(info);
										}
									} else {
										tempUserRequirementList.add(info);
									}
								}
								dbUserRequirement.newUserRequirements(tempUserRequirementList);
							}
							
							json = JSONObj.optString("location","");
							if(json.length()>10) {
								List<Location> tempLocationList = new ArrayList<Location>();
								listType = new TypeToken<List<Location>>(){}.getType();
								List<Location> list = gson.fromJson(json,listType);
								DBLocation dbLocation = new DBLocation(Setting.getDB(context));
								for(Location info:list) {
									if(info.status == 1) {
										Location tempLocation = dbLocation.getInfoArrByPrimid(info.primid);
										if(tempLocation.primid > 0) {
											if(!info.updatetime.equals(tempLocation.updatetime)) {
												dbLocation.updateInfo(info);
											}
										} else {
											tempLocationList.add(info);
										}
									} else {
										dbLocation.deleteByPrimid(info.primid);
									}
									
								}
								dbLocation.newLocations(tempLocationList);
							}
							
							json = JSONObj.optString("locationthumb","");
							if(json.length()>10) {
								List<UserPhoto> tempUserPhotoList = new ArrayList<UserPhoto>();
								listType = new TypeToken<List<UserPhoto>>(){}.getType();
								List<UserPhoto> list = gson.fromJson(json, listType);
								DBUserPhoto dbUserPhoto = new DBUserPhoto(Setting.getDB(context));
								for(UserPhoto info:list) {
									if(!dbUserPhoto.isExistByPrimid(info.primid)) {
										tempUserPhotoList.add(info);
									}
								}
								dbUserPhoto.newUserPhotos(tempUserPhotoList);
							}
							
							json = JSONObj.optString("credit","");
							if(json.length() > 10) {
								List<Credit> tempCreditList = new ArrayList<Credit>();
								listType = new TypeToken<List<Credit>>(){}.getType();
								List<Credit> lsit = gson.fromJson(json, listType);
								DBCredit dbCredit = new DBCredit(Setting.getDB(context));
								for(Credit info:lsit) {
									if(info.status == 1) {
										Credit tempCredit = dbCredit.getInfoByPrimid(info.primid);
										if(tempCredit.primid > 0) {
											if(!info.updatetime.equals(tempCredit.updatetime)) {
												dbCredit.updateInfo(info);
											}
										} else {
											tempCreditList.add(info);
										}
									} else {
										dbCredit.deleteByPrimid(info.primid);
									}
									
								}
								dbCredit.newCredits(tempCreditList);
							}
						}
						// Reached for every reply that parses as a JSON object; a non-1 code comes
						// with an empty list.
						if(userListCallBack != null) userListCallBack.OnUserListCallBack(result, promotionUserList);
					}catch(JSONException ex) {
						ex.printStackTrace();
					}
				}else {
					// -100 with an empty list when the reply is not JSON.
					if(userListCallBack != null) userListCallBack.OnUserListCallBack(-100, promotionUserList);
				}
				Thread.currentThread().interrupt();	
			}
		}).start();
	}
	
	/**
	 * Receives only the server's result code for the share request.
	 */
	public interface ShareToPromotionByEmailBack {
		public void OnShareToPromotionByEmailCallBack(int result);
	}
	
	public void setOnShareToPromotionByEmailCallBack(ShareToPromotionByEmailBack callBack) {
		this.shareToPromotionByEmailBack = callBack;
	}
	
	/**
	 * Asks the server to share promotionPrimid to the given email address; nothing is written
	 * locally.
	 */
	public void shareToPromotionByEmail(final int promotionPrimid, final String email) {
		new Thread(new Runnable() {
			public void run() {
				PromotionPage promotionPage = new PromotionPage(homeURL, encoding, context);
				String ret = promotionPage.shareToPromotionByEmail(promotionPrimid, email);
				if(Functions.isJson(ret)) {
					try {
						JSONTokener JsonParser = new JSONTokener(ret);
						JSONObject JSONObj = (JSONObject) JsonParser.nextValue();
						// The server's "result" goes to the listener as is, with 0 when absent.
						if(shareToPromotionByEmailBack != null) shareToPromotionByEmailBack.OnShareToPromotionByEmailCallBack(JSONObj.optInt("result", 0));
					} catch (JSONException ex) {
						ex.printStackTrace();
					}
				} else {
					// -100 when the reply is not JSON.
					if(shareToPromotionByEmailBack != null) shareToPromotionByEmailBack.OnShareToPromotionByEmailCallBack(-100);
				}
				Thread.currentThread().interrupt();	
			}
		}).start();
	}
	
	
	/**
	 * Receives the result code and the updated member, or a default PromotionUser when none was
	 * parsed.
	 */
	public interface UpdateDescriptionCallBack {
		public void OnUpdateDescriptionCallBack(int result,PromotionUser promotionUser);
	}
	
	public void setOnUpdateDescriptionCallBack(UpdateDescriptionCallBack callBack) {
		this.updateDescriptionCallBack = callBack;
	}
	
	/**
	 * Sends a new description for the given subscription primid. On result 1, the returned member
	 * record is written to the local PromotionUser table.
	 */
	public void updateDescription(final int promotionSubscriptionPrimid,final String description) {
		
		new Thread(new Runnable(){
			public void run() {
				// Default object returned when the reply carries no "data" or the call fails.
				PromotionUser promotionUser = new PromotionUser();
				PromotionPage promotionPage = new PromotionPage(homeURL, encoding, context);
				String ret = promotionPage.updateDescription(promotionSubscriptionPrimid,description);
				if(Functions.isJson(ret)) {
					try {
						JSONTokener JsonParser = new JSONTokener(ret);
						JSONObject JSONObj = (JSONObject) JsonParser.nextValue();
						int result = JSONObj.optInt("result", 0);
						if(result == 1) {
							DBPromotionUser dbPromotionUser = new DBPromotionUser(Setting.getDB(context));
							Gson gson = new Gson();
							String json = JSONObj.optString("data", "");
							// A non-object "data" leaves the default object in place and skips the
							// database write.
							if(Functions.isJson(json)) {
								promotionUser = gson.fromJson(json, PromotionUser.class);
								// Only updateInfo is called here, never an insert.
								dbPromotionUser.updateInfo(promotionUser);
							}
						}
						// The listener also hears non-1 codes, with the default object.
						if(updateDescriptionCallBack != null) updateDescriptionCallBack.OnUpdateDescriptionCallBack(result, promotionUser);
					}catch(JSONException ex) {
						ex.printStackTrace();
					}
				} else {
					if(updateDescriptionCallBack != null) updateDescriptionCallBack.OnUpdateDescriptionCallBack(-100, promotionUser);
				}
				Thread.currentThread().interrupt();	
			}
		}).start();
	}
	
	/**
	 * Receives only the server's result code for sharing a member.
	 */
	public interface ShareToPromotionUserByEmailCallBack {
		public void OnShareToPromotionUserByEmailCallBack(int result);
	}
	
	public void setOnShareToPromotionUserByEmailCallBack(ShareToPromotionUserByEmailCallBack callBack) {
		this.shareToPromotionUserByEmailCallBack = callBack;
	}
	
	/**
	 * Asks the server to share the member promotionUserPrimid to the given email address; nothing
	 * is stored locally.
	 */
	public void shareToPromotionUserByEmail(final int promotionUserPrimid, final String email) {
		new Thread(new Runnable() {
			public void run() {
				PromotionPage promotionPage = new PromotionPage(homeURL, encoding, context);
				String ret = promotionPage.shareToPromotionUserByEmail(promotionUserPrimid, email);
				if(Functions.isJson(ret)) {
					try {
						JSONTokener JsonParser = new JSONTokener(ret);
						JSONObject JSONObj = (JSONObject) JsonParser.nextValue();
						// The server's "result" is passed through, with 0 when absent.
						if(shareToPromotionUserByEmailCallBack != null) shareToPromotionUserByEmailCallBack.OnShareToPromotionUserByEmailCallBack(JSONObj.optInt("result", 0));
					} catch (JSONException ex) {
						ex.printStackTrace();
					}
				} else {
					if(shareToPromotionUserByEmailCallBack != null) shareToPromotionUserByEmailCallBack.OnShareToPromotionUserByEmailCallBack(-100);
				}
				Thread.currentThread().interrupt();	
			}
		}).start();
	}
	
	
	/**
	 * Receives the server's result code for the delete request.
	 */
	public interface DeletePromotionSubscriptionCallBack {
		public void OnDeletePromotionSubscriptionCallBack(int result);
	}
	
	public void setOnDeletePromotionSubscriptionCallBack(DeletePromotionSubscriptionCallBack callBack) {
		this.deletePromotionSubscriptionCallBack = callBack;
	}
	
	/**
	 * Asks the server to delete subscription primid and mirrors the delete locally only on
	 * success.
	 */
	public void deletePromotionSubscription(final int primid) {
		new Thread(new Runnable() {
			public void run() {
				PromotionPage promotionPage = new PromotionPage(homeURL, encoding, context);
				String ret = promotionPage.deletePromotionSubscription(primid);
				if(Functions.isJson(ret)) {
					try {
						JSONTokener JsonParser = new JSONTokener(ret);
						JSONObject JSONObj = (JSONObject) JsonParser.nextValue();
						int result = JSONObj.optInt("result", 0);
						// The local row is removed only after the server answers 1, so a failed
						// call leaves the local copy in place.
						if(result == 1) {
							DBPromotionSubscription dbPromotionSubscription = new DBPromotionSubscription(Setting.getDB(context));
							dbPromotionSubscription.deleteByPrimid(primid);
						}
						if(deletePromotionSubscriptionCallBack != null) deletePromotionSubscriptionCallBack.OnDeletePromotionSubscriptionCallBack(result);
					}catch(JSONException ex) {
						ex.printStackTrace();
					}
				} else {
					if(deletePromotionSubscriptionCallBack != null) deletePromotionSubscriptionCallBack.OnDeletePromotionSubscriptionCallBack(-100);
				}
				Thread.currentThread().interrupt();	
			}
		}).start();
	}
	
	/**
	 * Receives the server's result code for leaving a promotion.
	 */
	public interface ExitCallBack {
		public void OnExitCallBack(int result);
	}
	
	public void setExitCallBack(ExitCallBack callBack) {
		this.exitCallBack = callBack;
	}
	
	/**
	 * Leaves a promotion by membership primid. The local PromotionUser row with that primid is
	 * deleted only when the server answers 1.
	 */
	public void exitPromotion(final int promotionUserPrimid) {
		new Thread(new Runnable() {
			public void run() {
				PromotionPage promotionPage = new PromotionPage(homeURL, encoding, context);
				String ret = promotionPage.exitPromotion(promotionUserPrimid);
				if(Functions.isJson(ret)) {
					try {
						JSONTokener JsonParser = new JSONTokener(ret);
						JSONObject JSONObj = (JSONObject) JsonParser.nextValue();
						int result = JSONObj.optInt("result", 0);
						if(result == 1) {
							DBPromotionUser dbPromotionUser = new DBPromotionUser(Setting.getDB(context));
							// The same primid sent to the server is used for the local delete.
							dbPromotionUser.deleteByPrimid(promotionUserPrimid);
						}
						if(exitCallBack != null) exitCallBack.OnExitCallBack(result);
					}catch(JSONException ex) {
						ex.printStackTrace();
					}
				} else {
					// -100 when the reply is not JSON; the local row is left untouched.
					if(exitCallBack != null) exitCallBack.OnExitCallBack(-100);
				}
				Thread.currentThread().interrupt();	
			}
		}).start();
	}
	
}
