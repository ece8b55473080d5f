/*
 * Runs account-related server requests off the calling thread and copies the returned records into
 * local database tables. Each public operation starts a new Thread. That thread builds a HomePage
 * from the stored URL, encoding and Context, calls the matching request and parses the reply as a
 * JSON object. On result 1 it writes any embedded records through the DB* helpers opened with
 * Setting.getDB. The result code, sometimes with parsed data, then goes to a listener held in a
 * per-operation field, and a reply that fails Functions.isJson yields -100 instead. Listeners run
 * on the worker thread, and the field is read only when the reply has been handled.
 */
package com.elnelio.sync;

import android.content.Context;

import com.elnelio.base.HomePage;
import com.elnelio.data.Credit;
import com.elnelio.data.DBCredit;
import com.elnelio.data.DBIdVerify;
import com.elnelio.data.DBLocation;
import com.elnelio.data.DBProfileVisit;
import com.elnelio.data.DBUserAccount;
import com.elnelio.data.DBUserIM;
import com.elnelio.data.DBUserInfo;
import com.elnelio.data.DBUserPhoto;
import com.elnelio.data.DBUserRequirement;
import com.elnelio.data.DBVerifyView;
import com.elnelio.data.IdVerify;
import com.elnelio.data.Location;
import com.elnelio.data.ProfileVisit;
import com.elnelio.data.UserAccount;
import com.elnelio.data.UserIM;
import com.elnelio.data.UserInfo;
import com.elnelio.data.UserPhoto;
import com.elnelio.data.UserRequirement;
import com.elnelio.data.VerifyView;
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
 * Holds the server address, text encoding and Context that every request uses, plus one listener
 * field per operation. Each call starts its own thread, so several operations, or several calls of
 * the same one, can run at once; calls of the same operation share one listener field.
 */
public class SyncHome {

	/**
	 * Listener for syncUser; while it is null, results are dropped. Like every listener field
	 * below, it is read on the worker thread after the reply is handled, not captured when the
	 * operation starts, so replacing it during a request redirects that request's result.
	 */
	private SyncUserCallBack syncUserCallBack = null;
	/**
	 * Both timeouts default to 30000; initHttpTimeOut overwrites them, and the constructor passes
	 * these same defaults back in.
	 */
	private int httpConnectTimeOut = 30000;
	private int httpResponseTimeOut = 30000;
	/**
	 * Base address and encoding handed to each HomePage the operations build; the constructor
	 * overwrites both defaults.
	 */
	private String homeURL = "";
	private String encoding = "UTF-8";
	/**
	 * Used both to construct HomePage instances and to open the local database through
	 * Setting.getDB.
	 */
	private Context context = null;
	
	private SetPasswdByCaptchaCallBack setPasswdByCaptchaCallBack = null;
	private UpdateUserInfoCallBack updateUserInfoCallBack = null;
	private UpdateUserRequrementCallBack updateUserRequrementCallBack = null;
	private GetIdVerifyCallBack getIdVerifyCallBack = null;
	private VerifyIdNoCallBack verifyIdNoCallBack = null;
	private FeedbackCallBack feedbackCallBack = null;
	private UpdateMobileCallBack updateMobileCallBack = null;
	private UpdateEmailCallBack updateEmailCallBack = null;
	private PasswdCallBack passwdCallBack = null;
	private ContactCallBack contactCallBack = null;
	private LockFriendCallBack lockFriendCallBack = null;
	private OnlineCallBack onlineCallBack = null;
	private GetVisitListCallBack getVisitListCallBack = null;
	private ShareToEmailCallBack shareToEmailCallBack = null;
	private ShareToCallBack shareToCallBack = null;
	private TopVerifyIdNoCallBack topVerifyIdNoCallBack = null;
	private IsVerifyOpenCallBack isVerifyOpenCallBack = null;
	private VerifyViewCallBack verifyViewCallBack = null;
	/**
	 * Only stores the shared values; no request is made until an operation method is called.
	 */
	public SyncHome(String homeURL,String encoding,Context context){
		this.homeURL = homeURL;
		this.encoding = encoding;
		this.context = context;
		initHttpTimeOut(this.httpConnectTimeOut,this.httpResponseTimeOut);
	}
	
	/**
	 * Replaces the two stored timeout values and nothing else.
	 */
	public void initHttpTimeOut(int httpConnectTimeOut,int httpResponseTimeOut){
		this.httpConnectTimeOut = httpConnectTimeOut;
		this.httpResponseTimeOut = httpResponseTimeOut;
	}
	
	/*同步用户信息*/
	public interface SyncUserCallBack{
		/**
		 * Receives the server result code and the account parsed from the reply; the account is a
		 * fresh empty UserAccount when result is not 1, when the account key holds no JSON object,
		 * or with -100 when the reply is not JSON.
		 */
		void OnSyncUserCallBack(int result,UserAccount user);
	}
	
	/**
	 * Stores the listener; a later call replaces it for every later and still-running syncUser.
	 */
	public void setOnSyncUserCallBack(SyncUserCallBack syncUserCallBack){
		this.syncUserCallBack = syncUserCallBack;
	}
	
	/**
	 * Fetches the user's data with hp.getUser(nums) on a new thread and rewrites the local copies.
	 * Account, info and requirement are replaced by delete-then-insert, the IM record is updated
	 * or inserted, and photos are inserted only when absent. Location and credit lists are merged
	 * by status and updatetime. The method returns at once; the result arrives through
	 * syncUserCallBack.
	 */
	public void syncUser(final int nums){
		new Thread(new Runnable() {
			@Override
			public void run() {
				HomePage hp = new HomePage(homeURL,encoding,context);
				String getUrlString = hp.getUser(nums);
				// Only a reply that Functions.isJson accepts is parsed; anything else, such as an
				// empty reply, goes to the -100 branch below.
				if(Functions.isJson(getUrlString)){
					try {
						JSONTokener JsonParser = new JSONTokener(getUrlString);
						JSONObject JSONObj = (JSONObject)JsonParser.nextValue();
						// getInt throws JSONException when result is missing or not numeric; that
						// path only prints the trace, so no listener call is made for that reply.
						int recode = JSONObj.getInt("result");
						// Default handed to the listener when result is not 1 or the account key
						// holds no JSON object, so the listener gets a non-null object.
						UserAccount account = new UserAccount();
						if(recode==1){
							Gson gson = new Gson();
							// optString with an empty default yields "" for a missing key, which
							// fails isJson and skips this section.
							String accountString = JSONObj.optString("account","");
							if(Functions.isJson(accountString)){
								account = gson.fromJson(accountString, UserAccount.class);
								// Deleting by primid before inserting keeps one stored row per
								// account, replaced whole rather than merged field by field.
								DBUserAccount baseA = new DBUserAccount(Setting.getDB(context));
								baseA.deleteByPrimid(account.primid);
								baseA.newUserAccount(account);
							}
							String infoString = JSONObj.optString("info","");
							if(Functions.isJson(infoString)){
								UserInfo info = gson.fromJson(infoString, UserInfo.class);
								DBUserInfo baseE = new DBUserInfo(Setting.getDB(context));
								// Info is keyed by userprimid here, so any stored info for that
								// user is dropped before the new record is inserted.
								baseE.deleteByUserPrimid(info.userprimid);
								baseE.newUserInfo(info);
							}
							String imString = JSONObj.optString("im", "");
							if (Functions.isJson(imString)) {
								UserIM im = gson.fromJson(imString, UserIM.class);
								DBUserIM dbUserIm = new DBUserIM(Setting.getDB(context));
								// A looked-up record with primid above zero counts as already
								// stored; the IM record is then updated in place without any
								// updatetime comparison.
								UserIM dbIm = dbUserIm.getInfoByPrimid(im.primid);
								if (dbIm.primid > 0) {
									dbUserIm.updateInfo(im);
								} else {
									dbUserIm.newUserIM(im);
								}
							}
							String avatarString = JSONObj.optString("avatar","");
							if(Functions.isJson(avatarString)){
								UserPhoto photo = gson.fromJson(avatarString,UserPhoto.class);
								DBUserPhoto dbPhoto = new DBUserPhoto(Setting.getDB(context));
								// Photos are insert-only: a stored photo with the same primid is
								// left untouched even if the server copy differs.
								if(!dbPhoto.isExistByPrimid(photo.primid))
									dbPhoto.newUserPhoto(photo);
							}
							String idphotoString = JSONObj.optString("idphoto","");
							if(Functions.isJson(idphotoString)){
								// Same insert-only rule as the avatar; the ID photo goes into the
								// same photo table.
								UserPhoto photo = gson.fromJson(idphotoString,UserPhoto.class);
								DBUserPhoto dbPhoto = new DBUserPhoto(Setting.getDB(context));
								if(!dbPhoto.isExistByPrimid(photo.primid))
									dbPhoto.newUserPhoto(photo);
							}
							String requirementString = JSONObj.optString("requirement","");
							if(Functions.isJson(requirementString)){
								UserRequirement require= gson.fromJson(requirementString,UserRequirement.class);
								DBUserRequirement base1 = new DBUserRequirement(Setting.getDB(context));
								// The requirement is replaced per user, keyed by userprimid, by
								// deleting before inserting.
								base1.deleteByUserPrimid(require.userprimid);
								base1.newUserRequirement(require);
							}
							String locationString = JSONObj.optString("location","");
							// A length above 10 skips missing or trivially short payloads, so ""
							// (0 characters) or "[]" (2 characters) never reach Gson.
							if(locationString.length()>10){
								List<Location> locations = new ArrayList<Location>();
								List<Location> addLocations = new ArrayList<Location>();
								// The TypeToken carries List<Location> so Gson builds Location
								// objects rather than generic maps.
								Type type = new TypeToken<List<Location>>(){}.getType();
						        locations = gson.fromJson(locationString, type);
						        DBLocation dbLocation = new DBLocation(Setting.getDB(context));
						        for(Location oneInfo:locations){
						        	// Status 1 keeps a location: it is updated when known and
						        	// queued for insert when new. Any other status deletes the
						        	// stored row with that primid. Example: entries {primid 7,
						        	// status 1, same updatetime} and {primid 8, status 0} leave
						        	// row 7 unchanged and remove row 8.
						        	if(oneInfo.status==1){
						        		Location oldOne = dbLocation.getInfoArrByPrimid(oneInfo.primid);
						        		if(oldOne.primid>0){
						        			// Writes only when updatetime differs, so an unchanged
						        			// record costs just the lookup.
						        			if(!oneInfo.updatetime.equals(oldOne.updatetime)){
						        				dbLocation.updateInfo(oneInfo);
						        			}
									    }else{
									    	addLocations.add(oneInfo);
									    }
						        	}else{
						        		dbLocation.deleteByPrimid(oneInfo.primid);
						        	}
						        }
						        // New locations go in as one batch after the loop; the list may be
						        // empty.
						        dbLocation.newLocations(addLocations);
							}
							String locationThumbString = JSONObj.optString("locationthumb","");
							// This section accepts payloads longer than 5 characters, while the
							// other list sections in this class require more than 10.
							if(locationThumbString.length()>5){
								List<UserPhoto> locationThumbs = new ArrayList<UserPhoto>();
								List<UserPhoto> addLocationThumbs = new ArrayList<UserPhoto>();
								Type type = new TypeToken<List<UserPhoto>>(){}.getType();
						        locationThumbs = gson.fromJson(locationThumbString, type);
						        DBUserPhoto dbLocationThumb = new DBUserPhoto(Setting.getDB(context));
						        for(UserPhoto oneInfo:locationThumbs){
						        		// Thumbnails are insert-only, like avatars; stored ones
						        		// are not refreshed.
						        		if(!dbLocationThumb.isExistByPrimid(oneInfo.primid)){
						        			addLocationThumbs.add(oneInfo);
									    }
						        }
						        dbLocationThumb.newUserPhotos(addLocationThumbs);
							}
							String creditString = JSONObj.optString("credit","");
							// Credits use the same status and updatetime merge as locations above.
							if(creditString.length()>10){
								List<Credit> oldCredits = new ArrayList<Credit>();
								List<Credit>addcredits = new ArrayList<Credit>();
								Type type = new TypeToken<List<Credit>>(){}.getType();
								oldCredits = gson.fromJson(creditString, type);
								DBCredit dbc = new DBCredit(Setting.getDB(context));
								// Status 1 credits are updated when their updatetime changed or
								// collected for insert when unknown; other statuses delete the
								// stored row.
								for(Credit credit :oldCredits){
									if(credit.status == 1){
										Credit old = dbc.getInfoByPrimid(credit.primid);
										if(old.primid>0){
											 if(!credit.updatetime.equals(old.updatetime)){
							        			 dbc.updateInfo(credit);
											 }
										}else{
											addcredits.add(credit);
										}
									}else{
										dbc.deleteByPrimid(credit.primid);
									}
								}
								dbc.newCredits(addcredits);
							}
						}
						// The listener runs on this worker thread, so any Android view work it
						// does has to be posted to the main thread.
						if(syncUserCallBack!=null){
							syncUserCallBack.OnSyncUserCallBack(recode,account);
						}
					} catch (JSONException e) {
						// After a JSONException only the stack trace is printed; the listener is
						// not called for this reply.
						e.printStackTrace();
					}
				}else{
					if(syncUserCallBack!=null){
						// -100 marks a reply that failed the JSON check; the listener also gets an
						// empty account.
						syncUserCallBack.OnSyncUserCallBack(-100,new UserAccount());
					}
				}
				// Sets the interrupt flag on the worker thread just before run returns and the
				// thread ends.
				Thread.currentThread().interrupt();
			}
		}).start();
	}
	
	/*设置密码*/
	public interface SetPasswdByCaptchaCallBack{
		/**
		 * Receives the result code and the server's resulttext, or an empty string when that key
		 * is absent or the reply is not JSON.
		 */
		void OnSetPasswdByCaptchaCallBack(int result,String msg);
	}
	
	public void setOnSetPasswdByCaptchaCallBack(SetPasswdByCaptchaCallBack setPasswdByCaptchaCallBack){
		this.setPasswdByCaptchaCallBack = setPasswdByCaptchaCallBack;
	}
	
	/**
	 * Sends login id, captcha and new password on a new thread; no local table is written, only
	 * result and resulttext are reported.
	 */
	public void setPasswdByCaptcha(final String loginid,final String captcha,final String passwd){
		new Thread(new Runnable() {
			@Override
			public void run() {
				HomePage hp = new HomePage(homeURL,encoding,context);
				String getUrlString = hp.setPasswdByCaptcha(loginid,captcha,passwd);
				if(Functions.isJson(getUrlString)){
					try {
						JSONTokener JsonParser = new JSONTokener(getUrlString);
						JSONObject JSONObj = (JSONObject)JsonParser.nextValue();
						int recode = JSONObj.getInt("result");
						if(setPasswdByCaptchaCallBack!=null){
							// optString with an empty default keeps the message non-null even if
							// resulttext is missing.
							setPasswdByCaptchaCallBack.OnSetPasswdByCaptchaCallBack(recode,JSONObj.optString("resulttext",""));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					if(setPasswdByCaptchaCallBack!=null){
						setPasswdByCaptchaCallBack.OnSetPasswdByCaptchaCallBack(-100,"");
					}
				}
				Thread.currentThread().interrupt();
			}
		}).start();
	}
	
	/*更新用户基本信息*/
	public interface UpdateUserInfoCallBack{
		/**
		 * Receives the result code and the UserInfo returned by the server, which stays empty
		 * unless result is 1 and data holds a JSON object.
		 */
		void OnSetUpdateUserInfoCallBack(int result,UserInfo userInfo);
	}
	
	/**
	 * Stores the listener used by updateUserInfo; a later call replaces it.
	 */
	public void OnSetUpdateUserInfoCallBack(UpdateUserInfoCallBack updateUserInfoCallBack){
		this.updateUserInfoCallBack = updateUserInfoCallBack;
	}
	
	/**
	 * Sends every profile field in one request: all 22 arguments are forwarded in order to
	 * hp.updateUserInfo, so adding or reordering a field means changing both signatures together.
	 */
	public void updateUserInfo(final String name,final int gender,final String birthday,
			final int live,final int hometown,final int height,final float weight,final int blood,
			final String description,final int marry,final int edu,final int industry,
			final int occupation,final int position,final int title,final String portait,
			final int nationalist,final int car,final int house,final int incoming,final int finding,
			final String id){
		new Thread(new Runnable() {
			@Override
			public void run() {
				HomePage hp = new HomePage(homeURL,encoding,context);
				String getUrlString = hp.updateUserInfo(name,gender,birthday,live,hometown,height,weight,blood,description,marry,edu,industry,occupation,position,title,portait,nationalist,car,house,incoming,finding,id);
				if(Functions.isJson(getUrlString)){
					try {
						// Starts empty so the listener gets a non-null object when result is not 1
						// or data holds no JSON object.
						UserInfo info = new UserInfo();
						JSONTokener JsonParser = new JSONTokener(getUrlString);
						JSONObject JSONObj = (JSONObject)JsonParser.nextValue();
						int recode = JSONObj.getInt("result");
						if(recode==1){
							Gson gson = new Gson();
							String infoString = JSONObj.optString("data","");
							if(Functions.isJson(infoString)){
								info = gson.fromJson(infoString, UserInfo.class);
								DBUserInfo maInfo = new DBUserInfo(Setting.getDB(context));
								// The returned info updates the stored row in place, where
								// syncUser deletes and reinserts.
								maInfo.updateInfo(info);
							}
							String creditString = JSONObj.optString("credit","");
							if(Functions.isJson(creditString)){
								Credit credit = gson.fromJson(creditString, Credit.class);
								DBCredit mainC = new DBCredit(Setting.getDB(context));
								// The credit row with this primid is removed first and reinserted
								// only when status is 1, so an inactive credit disappears from the
								// local table.
								mainC.deleteByPrimid(credit.primid);
								if(credit.status==1)
									mainC.newCredit(credit);
							}
						}
						if(updateUserInfoCallBack!=null){
							updateUserInfoCallBack.OnSetUpdateUserInfoCallBack(recode,info);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					if(updateUserInfoCallBack!=null){
						updateUserInfoCallBack.OnSetUpdateUserInfoCallBack(-100,new UserInfo());
					}
				}
				Thread.currentThread().interrupt();
			}
		}).start();
	}
	
	/*更新用户择偶信息*/
	public interface UpdateUserRequrementCallBack{
		/**
		 * Receives the result code and the requirement the server returned, empty unless result is
		 * 1 and data holds a JSON object.
		 */
		void OnSetUpdateUserRequirementCallBack(int result,UserRequirement userRequirement);
	}
	
	/**
	 * Stores the listener used by updateUserRequirement.
	 */
	public void OnSetUpdateUserRequirementCallBack(UpdateUserRequrementCallBack updateUserRequrementCallBack){
		this.updateUserRequrementCallBack = updateUserRequrementCallBack;
	}
	
	/**
	 * Sends the requirement fields as given, with no range checks here on pairs such as minage and
	 * maxage. On success it updates the stored requirement and the credit in the same way
	 * updateUserInfo does.
	 */
	public void updateUserRequirement(final int incoming,final int car,final int house,
			final int minage,final int maxage,final int minheight,final int maxheight,
			final int edu,final int marry,final String description,final int must){
		new Thread(new Runnable() {
			@Override
			public void run() {
				HomePage hp = new HomePage(homeURL,encoding,context);
				String getUrlString = hp.updateUserRequirement(incoming,car,house,minage,maxage,minheight,maxheight,edu,marry,description,must);
				if(Functions.isJson(getUrlString)){
					try {
						UserRequirement info = new UserRequirement();
						JSONTokener JsonParser = new JSONTokener(getUrlString);
						JSONObject JSONObj = (JSONObject)JsonParser.nextValue();
						int recode = JSONObj.getInt("result");
						if(recode==1){
							Gson gson = new Gson();
							String infoString = JSONObj.optString("data","");
							if(Functions.isJson(infoString)){
								info = gson.fromJson(infoString, UserRequirement.class);
								DBUserRequirement maInfo = new DBUserRequirement(Setting.getDB(context));
								// Updates the stored requirement in place rather than replacing it
								// by userprimid as syncUser does.
								maInfo.updateInfo(info);
							}
							String creditString = JSONObj.optString("credit","");
							if(Functions.isJson(creditString)){
								Credit credit = gson.fromJson(creditString, Credit.class);
								DBCredit mainC = new DBCredit(Setting.getDB(context));
								// As in updateUserInfo, a credit whose status is not 1 is only
								// deleted.
								mainC.deleteByPrimid(credit.primid);
								if(credit.status==1)
									mainC.newCredit(credit);
							}
						}
						if(updateUserRequrementCallBack!=null){
							updateUserRequrementCallBack.OnSetUpdateUserRequirementCallBack(recode,info);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					if(updateUserRequrementCallBack!=null){
						updateUserRequrementCallBack.OnSetUpdateUserRequirementCallBack(-100,new UserRequirement());
					}
				}
				Thread.currentThread().interrupt();
			}
		}).start();
	}
	
	/*获取身份验证信息*/
	public interface GetIdVerifyCallBack{
		/**
		 * Receives the result code and the IdVerify parsed from data, or an empty IdVerify
		 * otherwise.
		 */
		void OnGetIdVerifyCallBackCallBack(int result,IdVerify idVerify);
	}
	
	/**
	 * Stores the listener used by getIdVerify.
	 */
	public void setOnGetIdVerifyCallBackCallBack(GetIdVerifyCallBack getIdVerifyCallBack){
		this.getIdVerifyCallBack = getIdVerifyCallBack;
	}
	
	/**
	 * Fetches the verification record. On result 1 it replaces the stored IdVerify by primid and
	 * inserts the photo if its primid is not stored yet.
	 */
	public void getIdVerify(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				HomePage hp = new HomePage(homeURL,encoding,context);
				String getUrlString = hp.getIdVerify();
				if(Functions.isJson(getUrlString)){
					try {
						IdVerify idVerify = new IdVerify();
						JSONTokener JsonParser = new JSONTokener(getUrlString);
						JSONObject JSONObj = (JSONObject)JsonParser.nextValue();
						int recode = JSONObj.getInt("result");
						if(recode==1){
							Gson gson = new Gson();
							String idVertifyString = JSONObj.optString("data","");
							if(Functions.isJson(idVertifyString)){
								idVerify = gson.fromJson(idVertifyString, IdVerify.class);
								DBIdVerify mainV  = new DBIdVerify(Setting.getDB(context));
								// Delete then insert keeps a single stored row per verification
								// primid.
								mainV.deleteByPrimid(idVerify.primid);
								mainV.newIdVerify(idVerify);
							}
							String photoString = JSONObj.optString("photo","");
							if(Functions.isJson(photoString)){
								UserPhoto idPhoto = gson.fromJson(photoString, UserPhoto.class);
								DBUserPhoto mainP  = new DBUserPhoto(Setting.getDB(context));
								// The photo is insert-only, matching the photo handling in
								// syncUser.
								if(!mainP.isExistByPrimid(idPhoto.primid)){
									mainP.newUserPhoto(idPhoto);
								}
							}
						}
						if(getIdVerifyCallBack!=null){
							getIdVerifyCallBack.OnGetIdVerifyCallBackCallBack(recode,idVerify);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					if(getIdVerifyCallBack!=null){
						getIdVerifyCallBack.OnGetIdVerifyCallBackCallBack(-100,new IdVerify());
					}
				}
				Thread.currentThread().interrupt();
			}
		}).start();
	}
	
	/*验证身份证号*/
	public interface VerifyIdNoCallBack{
		/**
		 * Called with the result code and resulttext, or with -100 and an empty string.
		 */
		void setOnVerifyIdNoCallBackCallBack(int result,String msg);
	}
	
	/**
	 * Stores the listener used by verifyIdNo.
	 */
	public void setOnVerifyIdNoCallBackCallBack(VerifyIdNoCallBack verifyIdNoCallBack){
		this.verifyIdNoCallBack = verifyIdNoCallBack;
	}
	
	/**
	 * Submits idNo to the server; no local table changes, only the result and message are passed
	 * on.
	 */
	public void verifyIdNo(final String idNo){
		new Thread(new Runnable() {
			@Override
			public void run() {
				HomePage hp = new HomePage(homeURL,encoding,context);
				String getUrlString = hp.verifyIdNo(idNo);
				if(Functions.isJson(getUrlString)){
					try {
						JSONTokener JsonParser = new JSONTokener(getUrlString);
						JSONObject JSONObj = (JSONObject)JsonParser.nextValue();
						int recode = JSONObj.getInt("result");
						if(verifyIdNoCallBack!=null){
							verifyIdNoCallBack.setOnVerifyIdNoCallBackCallBack(recode,JSONObj.optString("resulttext",""));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					if(verifyIdNoCallBack!=null){
						verifyIdNoCallBack.setOnVerifyIdNoCallBackCallBack(-100,"");
					}
				}
				Thread.currentThread().interrupt();
			}
		}).start();
	}
	
	/*意见反馈*/
	public interface FeedbackCallBack{
		/**
		 * Called with the result code only.
		 */
		void setOnFeedbackCallBackCallBack(int result);
	}
	
	/**
	 * Stores the listener used by feedback.
	 */
	public void setOnFeedbackCallBackCallBack(FeedbackCallBack feedbackCallBack){
		this.feedbackCallBack = feedbackCallBack;
	}
	
	/**
	 * Sends the feedback content; only the result code comes back.
	 */
	public void feedback(final String content){
		new Thread(new Runnable() {
			@Override
			public void run() {
				HomePage hp = new HomePage(homeURL,encoding,context);
				String getUrlString = hp.feedback(content);
				if(Functions.isJson(getUrlString)){
					try {
						JSONTokener JsonParser = new JSONTokener(getUrlString);
						JSONObject JSONObj = (JSONObject)JsonParser.nextValue();
						int recode = JSONObj.getInt("result");
						if(feedbackCallBack!=null){
							feedbackCallBack.setOnFeedbackCallBackCallBack(recode);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					if(feedbackCallBack!=null){
						feedbackCallBack.setOnFeedbackCallBackCallBack(-100);
					}
				}
				Thread.currentThread().interrupt();
			}
		}).start();
	}
	
	/*修改手机号*/
	public interface UpdateMobileCallBack{
		/**
		 * Called with the result code only, or -100 for a non-JSON reply.
		 */
		void OnUpdateMobileCallBack(int result);
	}
	
	/**
	 * Stores the listener used by updateMobile.
	 */
	public void setOnUpdateMobileCallBack(UpdateMobileCallBack updateMobileCallBack){
		this.updateMobileCallBack = updateMobileCallBack;
	}
	
	/**
	 * Sends the new mobile number with its captcha; the stored account is not changed by this
	 * method.
	 */
	public void updateMobile(final String mobile,final String captcha){
		new Thread(new Runnable() {
			@Override
			public void run() {
				HomePage hp = new HomePage(homeURL,encoding,context);
				String getUrlString = hp.updateMobile(mobile,captcha);
				if(Functions.isJson(getUrlString)){
					try {
						JSONTokener JsonParser = new JSONTokener(getUrlString);
						JSONObject JSONObj = (JSONObject)JsonParser.nextValue();
						int recode = JSONObj.getInt("result");
						if(updateMobileCallBack!=null){
							updateMobileCallBack.OnUpdateMobileCallBack(recode);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					if(updateMobileCallBack!=null){
						updateMobileCallBack.OnUpdateMobileCallBack(-100);
					}
				}
				Thread.currentThread().interrupt();
			}
		}).start();
	}
	
	/*修改邮箱*/
	public interface UpdateEmailCallBack{
		/**
		 * Called with the result code only, or -100 for a non-JSON reply.
		 */
		void OnUpdateEmailCallBack(int result);
	}
	
	/**
	 * Stores the listener used by updateEmail.
	 */
	public void setOnUpdateEmailCallBack(UpdateEmailCallBack updateEmailCallBack){
		this.updateEmailCallBack = updateEmailCallBack;
	}
	
	/**
	 * Sends the new email with its captcha; the stored account is not changed by this method.
	 */
	public void updateEmail(final String email,final String captcha){
		new Thread(new Runnable() {
			@Override
			public void run() {
				HomePage hp = new HomePage(homeURL,encoding,context);
				String getUrlString = hp.updateEmail(email,captcha);
				if(Functions.isJson(getUrlString)){
					try {
						JSONTokener JsonParser = new JSONTokener(getUrlString);
						JSONObject JSONObj = (JSONObject)JsonParser.nextValue();
						int recode = JSONObj.getInt("result");
						if(updateEmailCallBack!=null){
							updateEmailCallBack.OnUpdateEmailCallBack(recode);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					if(updateEmailCallBack!=null){
						updateEmailCallBack.OnUpdateEmailCallBack(-100);
					}
				}
				Thread.currentThread().interrupt();
			}
		}).start();
	}
	
	/*更改密码*/
	public interface PasswdCallBack{
		/**
		 * Called with the result code only.
		 */
		void OnPasswdCallBack(int result);
	}
	
	/**
	 * Stores the listener used by updatePasswd.
	 */
	public void setOnPasswdCallBack(PasswdCallBack passwdCallBack){
		this.passwdCallBack = passwdCallBack;
	}
	
	/**
	 * Sends the current and new password; only the result code is reported, and no local data is
	 * touched.
	 */
	public void updatePasswd(final String passwd,final String newPasswd){
		new Thread(new Runnable() {
			@Override
			public void run() {
				HomePage hp = new HomePage(homeURL,encoding,context);
				String getUrlString = hp.updatePasswd(passwd,newPasswd);
				if(Functions.isJson(getUrlString)){
					try {
						JSONTokener JsonParser = new JSONTokener(getUrlString);
						JSONObject JSONObj = (JSONObject)JsonParser.nextValue();
						int recode = JSONObj.getInt("result");
						if(passwdCallBack!=null){
							passwdCallBack.OnPasswdCallBack(recode);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					if(passwdCallBack!=null){
						passwdCallBack.OnPasswdCallBack(-100);
					}
				}
				Thread.currentThread().interrupt();
			}
		}).start();
	}
	
	/*联系，同步返回的用户资料*/
	public interface ContactCallBack{
		/**
		 * Receives the result code and the accounts parsed from the reply, which stay an empty
		 * list unless result is 1 and that payload is longer than 10 characters.
		 */
		void OnContactCallBack(int result,List<UserAccount> userAccounts);
	}
	
	/**
	 * Stores the listener used by contact.
	 */
	public void setOnContactCallBack(ContactCallBack contactCallBack){
		this.contactCallBack = contactCallBack;
	}
	
	/**
	 * Posts content and merges the user data returned for possibly many users. Accounts, info, IM,
	 * avatars, ID photos, requirements, locations, location thumbnails and credits are read from
	 * separate keys and applied in that order.
	 */
	public void contact(final String content){
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Declared outside the try so both the success and the -100 path can hand the same
				// list to the listener.
				List<UserAccount> accounts = new ArrayList<UserAccount>();
				HomePage hp = new HomePage(homeURL,encoding,context);
				String getUrlString = hp.contact(content);
				if(Functions.isJson(getUrlString)){
					try {
						JSONTokener JsonParser = new JSONTokener(getUrlString);
						JSONObject JSONObj = (JSONObject)JsonParser.nextValue();
						int recode = JSONObj.getInt("result");
						if(recode==1){
							Gson gson = new Gson();
							String accountString = JSONObj.optString("account","");
							if(accountString.length()>10){
								List<UserAccount> accountTemps = new ArrayList<UserAccount>();
								Type type = new TypeToken<List<UserAccount>>(){}.getType();
								// Assigning the parsed list to accounts makes the listener receive
								// every account the server sent, not only the newly inserted ones.
								accounts = gson.fromJson(accountString, type);
								DBUserAccount baseAa = new DBUserAccount(Setting.getDB(context));
						        for(UserAccount account:accounts){
							      	UserAccount oneA = baseAa.getInfoByPrimid(account.primid);
							      	// A known account is updated only when updatetime changed; an
							      	// unknown one is collected in accountTemps for one batch
							      	// insert after the loop.
							      	if(oneA.primid>0){
							      		 if(!account.updatetime.equals(oneA.updatetime)){
							        			 baseAa.updateInfo(account);
							      		 }
							      	}else{
							      		accountTemps.add(account);
							      	}
						        }
						        baseAa.newUserAccounts(accountTemps);
							}
							String infoString = JSONObj.optString("info","");
							if(infoString.length()>10){
								List<UserInfo> infosTemp = new ArrayList<UserInfo>();
								List<UserInfo> infos = new ArrayList<UserInfo>();
								Type type = new TypeToken<List<UserInfo>>(){}.getType();
						        infos = gson.fromJson(infoString, type);
						        DBUserInfo dbUserInfo = new DBUserInfo(Setting.getDB(context));
						        for(UserInfo oneInfo:infos){
							      	// Info is looked up by userprimid, but whether it exists is
							      	// judged by the stored row's primid.
							      	UserInfo oneA = dbUserInfo.getInfoByUserPrimid(oneInfo.userprimid);
							      	if(oneA.primid>0){
							      		 if(!oneInfo.updatetime.equals(oneA.updatetime)){
							        			 dbUserInfo.updateInfo(oneInfo);
							      		 }
							      	}else{
							      		infosTemp.add(oneInfo);
						        	}
						        }
						        dbUserInfo.newUserInfos(infosTemp);
							}
							// optString without a default also returns "" for a missing key, so
							// the length check below still skips it.
							String imString = JSONObj.optString("im");
							if (imString.length() > 10) {
								DBUserIM dbIM = new DBUserIM(Setting.getDB(context));
								List<UserIM> ims = new ArrayList<UserIM>();
								Type type = new TypeToken<List<UserIM>>() {}.getType();
								ims = gson.fromJson(imString, type);
								List<UserIM> newImsTemp = new ArrayList<UserIM>();
								for (UserIM im : ims) {
									UserIM dbIm = dbIM.getInfoByPrimid(im.primid);
									if (dbIm.primid > 0) {
										// Known IM rows are overwritten with no updatetime
										// comparison; only unknown ones are batched for insert.
										dbIM.updateInfo(im);
									} else {
										newImsTemp.add(im);
									}
								}
								dbIM.newUserIMs(newImsTemp);
							}
							String avatarString = JSONObj.optString("avatar","");
							if(avatarString.length()>10){
								List<UserPhoto> photos = new ArrayList<UserPhoto>();
								List<UserPhoto> addPhotos = new ArrayList<UserPhoto>();
								Type type = new TypeToken<List<UserPhoto>>(){}.getType();
						        photos = gson.fromJson(avatarString, type);
						        DBUserPhoto dbPhoto = new DBUserPhoto(Setting.getDB(context));
						        for(UserPhoto onePhoto:photos){
							      	// Avatars are insert-only; a stored primid is kept as it is.
							      	if(!dbPhoto.isExistByPrimid(onePhoto.primid)){
							      		addPhotos.add(onePhoto);
							      	}
						        }
						        dbPhoto.newUserPhotos(addPhotos);
							}
							String idphotoString = JSONObj.optString("idphoto","");
							if(idphotoString.length()>10){
								List<UserPhoto> photos = new ArrayList<UserPhoto>();
								List<UserPhoto> addPhotos = new ArrayList<UserPhoto>();
								Type type = new TypeToken<List<UserPhoto>>(){}.getType();
						        photos = gson.fromJson(idphotoString, type);
						        DBUserPhoto dbPhoto = new DBUserPhoto(Setting.getDB(context));
						        for(UserPhoto onePhoto:photos){
							      	// ID photos share the photo table and the insert-only rule.
							      	if(!dbPhoto.isExistByPrimid(onePhoto.primid)){
							      		addPhotos.add(onePhoto);
							      	}
						        }
						        dbPhoto.newUserPhotos(addPhotos);
							}
							String requirementString = JSONObj.optString("requirement","");
							if(requirementString.length()>10){
								List<UserRequirement> requirements = new ArrayList<UserRequirement>();
								Type type = new TypeToken<List<UserRequirement>>(){}.getType();
								requirements = gson.fromJson(requirementString, type);
								DBUserRequirement baseR = new DBUserRequirement(Setting.getDB(context));
								List<UserRequirement> addRequirements = new ArrayList<UserRequirement>();
								for(UserRequirement requirement :requirements){
									// Requirements are matched by userprimid and rewritten only
									// when updatetime differs.
									UserRequirement oneR = baseR.getInfoByUserPrimid(requirement.userprimid);
									if(oneR.primid > 0){
										if(!requirement.updatetime.equals(oneR.updatetime)){
											baseR.updateInfo(requirement);
										}
									}else{
										addRequirements.add(requirement);
									}
								}
								baseR.newUserRequirements(addRequirements);
							}
							String locationString = JSONObj.optString("location","");
							if(locationString.length()>10){
								List<Location> locations = new ArrayList<Location>();
								List<Location> addLocations = new ArrayList<Location>();
								Type type = new TypeToken<List<Location>>(){}.getType();
						        locations = gson.fromJson(locationString, type);
						        DBLocation dbLocation = new DBLocation(Setting.getDB(context));
						        for(Location oneInfo:locations){
						        	// Status 1 locations are kept and merged; any other status
						        	// removes the stored row with that primid.
						        	if(oneInfo.status==1){
						        		Location oldOne = dbLocation.getInfoArrByPrimid(oneInfo.primid);
						        		if(oldOne.primid>0){
						        			if(!oneInfo.updatetime.equals(oldOne.updatetime)){
						        				dbLocation.updateInfo(oneInfo);
						        			}
									    }else{
									    	addLocations.add(oneInfo);
									    }
							      	}else{
							      		dbLocation.deleteByPrimid(oneInfo.primid);
							      	}
						        }
						        dbLocation.newLocations(addLocations);
							}
							String locationThumbString = JSONObj.optString("locationthumb","");
							// This section uses the more-than-10-characters threshold, while
							// syncUser accepts more than 5 for the same key.
							if(locationThumbString.length()>10){
								List<UserPhoto> photos = new ArrayList<UserPhoto>();
								List<UserPhoto> addPhotos = new ArrayList<UserPhoto>();
								Type type = new TypeToken<List<UserPhoto>>(){}.getType();
						        photos = gson.fromJson(locationThumbString, type);
						        DBUserPhoto dbPhoto = new DBUserPhoto(Setting.getDB(context));
						        for(UserPhoto onePhoto:photos){
							      	if(!dbPhoto.isExistByPrimid(onePhoto.primid)){
							      		addPhotos.add(onePhoto);
							      	}
						        }
						        dbPhoto.newUserPhotos(addPhotos);
							}
							String creditString = JSONObj.optString("credit","");
							if(creditString.length()>10){
								List<Credit> oldCredits = new ArrayList<Credit>();
								List<Credit>addcredits = new ArrayList<Credit>();
								Type type = new TypeToken<List<Credit>>(){}.getType();
								oldCredits = gson.fromJson(creditString, type);
								DBCredit dbc = new DBCredit(Setting.getDB(context));
								for(Credit credit :oldCredits){
									// Credits follow the same keep, update or delete rule as
									// locations.
									if(credit.status == 1){
										Credit old = dbc.getInfoByPrimid(credit.primid);
										if(old.primid>0){
											 if(!credit.updatetime.equals(old.updatetime)){
							        			 dbc.updateInfo(credit);
											 }
										}else{
											addcredits.add(credit);
										}
									}else{
										dbc.deleteByPrimid(credit.primid);
									}
								}
								dbc.newCredits(addcredits);
							}
						}
						// On result 1 the listener gets the parsed accounts; otherwise it gets the
						// initial empty list.
						if(contactCallBack!=null){
							contactCallBack.OnContactCallBack(recode,accounts);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					if(contactCallBack!=null){
						contactCallBack.OnContactCallBack(-100,accounts);
					}
				}
				Thread.currentThread().interrupt();
			}
		}).start();
	}
	
	/*锁定好友*/
	public interface LockFriendCallBack{
		void OnLockFriendCallBack(int result);
	}
	
	/**
	 * Stores the listener used by lockFriend.
	 */
	public void setOnLockFriendCallBack(LockFriendCallBack lockFriendCallBack){
		this.lockFriendCallBack = lockFriendCallBack;
	}
	
	/**
	 * Sends the lockFriend value. On result 1 it replaces the stored UserInfo named in data,
	 * deleting by userprimid and then inserting.
	 */
	public void lockFriend(final int lockFriend){
		new Thread(new Runnable() {
			@Override
			public void run() {
				HomePage hp = new HomePage(homeURL,encoding,context);
				String getUrlString = hp.lockfriend(lockFriend);
				if(Functions.isJson(getUrlString)){
					try {
						JSONTokener JsonParser = new JSONTokener(getUrlString);
						JSONObject JSONObj = (JSONObject)JsonParser.nextValue();
						int recode = JSONObj.getInt("result");
						if(recode==1){
							String infoString = JSONObj.optString("data");
							Gson gson = new Gson();
							UserInfo info = gson.fromJson(infoString, UserInfo.class);
							DBUserInfo mainI = new DBUserInfo(Setting.getDB(context));
							// Delete by userprimid before insert keeps one info row per user.
							mainI.deleteByUserPrimid(info.userprimid);
							mainI.newUserInfo(info);
						}
						if(lockFriendCallBack!=null){
							lockFriendCallBack.OnLockFriendCallBack(recode);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					if(lockFriendCallBack!=null){
						lockFriendCallBack.OnLockFriendCallBack(-100);
					}
				}
				Thread.currentThread().interrupt();
			}
		}).start();
	}
	
	/*更新上线状态*/
	public interface OnlineCallBack{
		/**
		 * Called with the reply's result, with 0 when that key is missing, or with -100 for a
		 * non-JSON reply.
		 */
		void OnOnlineCallBack(int result);
	}
	
	/**
	 * Stores the listener used by online.
	 */
	public void setOnOnlineCallBack(OnlineCallBack onlineCallBack){
		this.onlineCallBack = onlineCallBack;
	}
	
	/**
	 * Reports a location id, coordinates and description to the server; nothing is stored locally.
	 */
	public void online(final int locationid,final double latitude,final double longitude,final String locationDesc){
		new Thread(new Runnable() {
			@Override
			public void run() {
				HomePage hp = new HomePage(homeURL,encoding,context);
				String getUrlString = hp.online(locationid,latitude,longitude,locationDesc);
				if(Functions.isJson(getUrlString)){
					try {
						JSONTokener JsonParser = new JSONTokener(getUrlString);
						JSONObject JSONObj = (JSONObject)JsonParser.nextValue();
						if(onlineCallBack!=null){
							// optInt with default 0 means a JSON reply without a numeric result
							// reports 0 instead of throwing.
							onlineCallBack.OnOnlineCallBack(JSONObj.optInt("result", 0));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					if(onlineCallBack!=null){
						onlineCallBack.OnOnlineCallBack(-100);
					}
				}
				Thread.currentThread().interrupt();
			}
		}).start();
	}
	
	/*浏览列表*/
	public interface GetVisitListCallBack{
		/**
		 * Receives the result, every visit parsed from data including inactive ones, and the
		 * subset that has status 1 and isnew 1.
		 */
		void OnGetVisitListCallBack(int result,List<ProfileVisit> visits,List<ProfileVisit> newVisits);
	}
	
	/**
	 * Stores the listener used by getVisitList.
	 */
	public void setOnGetVisitListCallBack(GetVisitListCallBack getVisitListCallBack){
		this.getVisitListCallBack = getVisitListCallBack;
	}
	
	/**
	 * Fetches profile visits for the beginTime to endTime window, with begin and offset passed
	 * through unchanged. It stores the visits and merges the user data sent with them, using the
	 * same rules as contact.
	 */
	public void getVisitList(final String beginTime,final String endTime,final int begin,final int offset){
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Both lists start empty so the listener gets non-null lists on every path that
				// reaches it.
				List<ProfileVisit> newVisits = new ArrayList<ProfileVisit>();
				List<ProfileVisit> visits = new ArrayList<ProfileVisit>();
				HomePage hp = new HomePage(homeURL,encoding,context);
				String getUrlString = hp.getVisitList(beginTime,endTime,begin,offset);
				if(Functions.isJson(getUrlString)){
					try {
						JSONTokener JsonParser = new JSONTokener(getUrlString);
						JSONObject JSONObj = (JSONObject)JsonParser.nextValue();
						int recode = JSONObj.getInt("result");
						if(recode==1){
							Gson gson = new Gson();
							String dataString = JSONObj.optString("data","");
							if(dataString.length()>10){
								Type type = new TypeToken<List<ProfileVisit>>(){}.getType();
								visits = gson.fromJson(dataString, type);
								DBProfileVisit baseP = new DBProfileVisit(Setting.getDB(context));
								List<ProfileVisit> addPV = new ArrayList<ProfileVisit>();
								for(ProfileVisit visit:visits){
									// Every listed visit is deleted first and only status 1 visits
									// are reinserted, so a visit marked inactive disappears
									// locally. Example: visits (status 1, isnew 1), (1, 0) and (0,
									// 1) give 2 inserts, 1 entry in newVisits and 3 entries in
									// visits.
									baseP.deleteByPrimid(visit.primid);
									if(visit.status ==1){
										addPV.add(visit);
										if(visit.isnew==1)//未读并且有效
											newVisits.add(visit);
									}
								}
								// The kept visits go in as one batch after the loop.
								baseP.newProfileVisit(addPV);
							}
							String accountString = JSONObj.optString("account","");
							if(accountString.length()>10){
								List<UserAccount> accounts = new ArrayList<UserAccount>();
								List<UserAccount> newAccounts = new ArrayList<UserAccount>();
								Type type = new TypeToken<List<UserAccount>>(){}.getType();
								accounts = gson.fromJson(accountString, type);
								DBUserAccount baseAccount = new DBUserAccount(Setting.getDB(context));
						        for(UserAccount account:accounts){
						        	UserAccount old = baseAccount.getInfoByPrimid(account.primid);
						        	if(old.primid>0){
						        		// Known accounts change only when updatetime differs;
						        		// unknown ones are batch inserted.
						        		if(!account.updatetime.equals(old.updatetime)){
						        			baseAccount.updateInfo(account);
						        		}
						        	}else{
						        		newAccounts.add(account);
						        	}
						        }
						        baseAccount.newUserAccounts(newAccounts);
							}
							String infoString = JSONObj.optString("info","");
							if(infoString.length()>10){
								List<UserInfo> infos = new ArrayList<UserInfo>();
								List<UserInfo> newInfos = new ArrayList<UserInfo>();
								Type type = new TypeToken<List<UserInfo>>(){}.getType();
								infos = gson.fromJson(infoString, type);
								DBUserInfo baseI = new DBUserInfo(Setting.getDB(context));
						        for(UserInfo info:infos){
						        	// Info is matched per user by userprimid, as in contact.
						        	UserInfo old = baseI.getInfoByUserPrimid(info.userprimid);
						        	if(old.primid>0){
						        		if(!info.updatetime.equals(old.updatetime)){
						        			baseI.updateInfo(info);
						        		}
						        	}else{
						        		newInfos.add(info);
						        	}
						        }
						        baseI.newUserInfos(newInfos);
							}
							String imString = JSONObj.optString("im");
							if (imString.length() > 10) {
								DBUserIM dbIM = new DBUserIM(Setting.getDB(context));
								List<UserIM> ims = new ArrayList<UserIM>();
								Type type = new TypeToken<List<UserIM>>() {
								}.getType();
								ims = gson.fromJson(imString, type);
								List<UserIM> newImsTemp = new ArrayList<UserIM>();
								for (UserIM im : ims) {
									UserIM dbIm = dbIM.getInfoByPrimid(im.primid);
									if (dbIm.primid > 0) {
										// IM rows are overwritten when present, regardless of
										// updatetime.
										dbIM.updateInfo(im);
									} else {
										newImsTemp.add(im);
									}
								}
								dbIM.newUserIMs(newImsTemp);
							}
							String avatarString = JSONObj.optString("avatar","");
							if(avatarString.length()>10){
								List<UserPhoto> photos = new ArrayList<UserPhoto>();
								List<UserPhoto> addPhotos = new ArrayList<UserPhoto>();
								Type type = new TypeToken<List<UserPhoto>>(){}.getType();
						        photos = gson.fromJson(avatarString, type);
						        DBUserPhoto dbPhoto = new DBUserPhoto(Setting.getDB(context));
						        for(UserPhoto onePhoto:photos){
							      	// Avatars and ID photos below are insert-only.
							      	if(!dbPhoto.isExistByPrimid(onePhoto.primid)){
							      		addPhotos.add(onePhoto);
							      	}
						        }
						        dbPhoto.newUserPhotos(addPhotos);
							}
							String idphotoString = JSONObj.optString("idphoto","");
							if(idphotoString.length()>10){
								List<UserPhoto> photos = new ArrayList<UserPhoto>();
								List<UserPhoto> addPhotos = new ArrayList<UserPhoto>();
								Type type = new TypeToken<List<UserPhoto>>(){}.getType();
						        photos = gson.fromJson(idphotoString, type);
						        DBUserPhoto dbPhoto = new DBUserPhoto(Setting.getDB(context));
						        for(UserPhoto onePhoto:photos){
							      	if(!dbPhoto.isExistByPrimid(onePhoto.primid)){
							      		addPhotos.add(onePhoto);
							      	}
						        }
						        dbPhoto.newUserPhotos(addPhotos);
							}
							String requirementString = JSONObj.optString("requirement","");
							if(requirementString.length()>10){
								List<UserRequirement> requirements = new ArrayList<UserRequirement>();
								Type type = new TypeToken<List<UserRequirement>>(){}.getType();
								requirements = gson.fromJson(requirementString, type);
								DBUserRequirement baseR = new DBUserRequirement(Setting.getDB(context));
								List<UserRequirement> addRequirements = new ArrayList<UserRequirement>();
								for(UserRequirement requirement :requirements){
									UserRequirement oneR = baseR.getInfoByUserPrimid(requirement.userprimid);
									// Requirement rows are rewritten only when updatetime differs.
									if(oneR.primid > 0){
										if(!requirement.updatetime.equals(oneR.updatetime)){
											baseR.updateInfo(requirement);
										}
									}else{
										addRequirements.add(requirement);
									}
								}
								baseR.newUserRequirements(addRequirements);
							}
							String locationString = JSONObj.optString("location","");
							if(locationString.length()>10){
								List<Location> locations = new ArrayList<Location>();
								List<Location> addLocations = new ArrayList<Location>();
								Type type = new TypeToken<List<Location>>(){}.getType();
						        locations = gson.fromJson(locationString, type);
						        DBLocation dbLocation = new DBLocation(Setting.getDB(context));
						        for(Location oneInfo:locations){
						        	// Non-status-1 locations are deleted; status 1 ones are
						        	// updated or batch inserted.
						        	if(oneInfo.status==1){
						        		Location oldOne = dbLocation.getInfoArrByPrimid(oneInfo.primid);
						        		if(oldOne.primid>0){
						        			if(!oneInfo.updatetime.equals(oldOne.updatetime)){
						        				dbLocation.updateInfo(oneInfo);
						        			}
									    }else{
									    	addLocations.add(oneInfo);
									    }
							      	}else{
							      		dbLocation.deleteByPrimid(oneInfo.primid);
							      	}
						        }
						        dbLocation.newLocations(addLocations);
							}
							String locationThumbString = JSONObj.optString("locationthumb","");
							// Location thumbnails need more than 10 characters here, as in
							// contact.
							if(locationThumbString.length()>10){
								List<UserPhoto> photos = new ArrayList<UserPhoto>();
								List<UserPhoto> addPhotos = new ArrayList<UserPhoto>();
								Type type = new TypeToken<List<UserPhoto>>(){}.getType();
						        photos = gson.fromJson(locationThumbString, type);
						        DBUserPhoto dbPhoto = new DBUserPhoto(Setting.getDB(context));
						        for(UserPhoto onePhoto:photos){
							      	if(!dbPhoto.isExistByPrimid(onePhoto.primid)){
							      		addPhotos.add(onePhoto);
							      	}
						        }
						        dbPhoto.newUserPhotos(addPhotos);
							}
							String creditString = JSONObj.optString("credit","");
							if(creditString.length()>10){
								List<Credit> oldCredits = new ArrayList<Credit>();
								List<Credit>addcredits = new ArrayList<Credit>();
								Type type = new TypeToken<List<Credit>>(){}.getType();
								oldCredits = gson.fromJson(creditString, type);
								DBCredit dbc = new DBCredit(Setting.getDB(context));
								for(Credit credit :oldCredits){
									// Credit merge identical to syncUser and contact.
									if(credit.status == 1){
										Credit old = dbc.getInfoByPrimid(credit.primid);
										if(old.primid>0){
											 if(!credit.updatetime.equals(old.updatetime)){
							        			 dbc.updateInfo(credit);
											 }
										}else{
											addcredits.add(credit);
										}
									}else{
										dbc.deleteByPrimid(credit.primid);
									}
								}
								dbc.newCredits(addcredits);
							}
						}
						if(getVisitListCallBack!=null){
							// visits holds the full parsed list, while newVisits holds only the
							// active unread ones gathered in the loop.
							getVisitListCallBack.OnGetVisitListCallBack(recode,visits,newVisits);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					if(getVisitListCallBack!=null){
						// On -100 both lists are the empty ones created at the start of run.
						getVisitListCallBack.OnGetVisitListCallBack(-100,visits,newVisits);
					}
				}
				Thread.currentThread().interrupt();
			}
		}).start();
	}
	
	//分享到邮箱
	public interface ShareToEmailCallBack{
		/**
		 * Called with the result code only.
		 */
		void OnShareToEmailCallBack(int result);
	}
	
	/**
	 * Stores the listener used by shareToEmail.
	 */
	public void setOnShareToEmailCallBack(ShareToEmailCallBack shareToEmailCallBack){
		this.shareToEmailCallBack = shareToEmailCallBack;
	}
	
	/**
	 * Sends the email address to share to; only the result code is reported.
	 */
	public void shareToEmail(final String email){
		new Thread(new Runnable() {
			@Override
			public void run() {
				HomePage hp = new HomePage(homeURL,encoding,context);
				String getUrlString = hp.shareToEmail(email);
				if(Functions.isJson(getUrlString)){
					try {
						JSONTokener JsonParser = new JSONTokener(getUrlString);
						JSONObject JSONObj = (JSONObject)JsonParser.nextValue();
						int recode = JSONObj.getInt("result");
						if(shareToEmailCallBack!=null){
							shareToEmailCallBack.OnShareToEmailCallBack(recode);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					if(shareToEmailCallBack!=null){
						shareToEmailCallBack.OnShareToEmailCallBack(-100);
					}
				}
				Thread.currentThread().interrupt();
			}
		}).start();
	}
	
	//分享
	public interface ShareToCallBack{
		/**
		 * Called with the result code only.
		 */
		void OnShareToCallBack(int result);
	}
	
	/**
	 * Stores the listener used by shareTo.
	 */
	public void setOnShareToCallBack(ShareToCallBack shareToCallBack){
		this.shareToCallBack = shareToCallBack;
	}
	
	/**
	 * Forwards type, name and val unchanged to hp.shareTo; no local data is written.
	 */
	public void shareTo(final int type,final String name,final String val){
		new Thread(new Runnable() {
			@Override
			public void run() {
				HomePage hp = new HomePage(homeURL,encoding,context);
				String getUrlString = hp.shareTo(type, name, val);
				if(Functions.isJson(getUrlString)){
					try {
						JSONTokener JsonParser = new JSONTokener(getUrlString);
						JSONObject JSONObj = (JSONObject)JsonParser.nextValue();
						int recode = JSONObj.getInt("result");
						if(shareToCallBack!=null){
							shareToCallBack.OnShareToCallBack(recode);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					if(shareToCallBack!=null){
						shareToCallBack.OnShareToCallBack(-100);
					}
				}
				Thread.currentThread().interrupt();
			}
		}).start();
	}
	
	/*topVerifyIdNo*/
	public interface TopVerifyIdNoCallBack{
		/**
		 * Called with the result code only.
		 */
		void OnTopVerifyIdNoCallBack(int result);
	}
	
	/**
	 * Stores the listener used by topVerifyIdNo.
	 */
	public void setOnTopVerifyIdNoCallBack(TopVerifyIdNoCallBack topVerifyIdNoCallBack){
		this.topVerifyIdNoCallBack = topVerifyIdNoCallBack;
	}
	
	/**
	 * Calls hp.topIdVerifyEmail with id and reports only its result code.
	 */
	public void topVerifyIdNo(final int id){
		new Thread(new Runnable() {
			@Override
			public void run() {
				HomePage hp = new HomePage(homeURL,encoding,context);
				String getUrlString = hp.topIdVerifyEmail(id);
				if(Functions.isJson(getUrlString)){
					try {
						JSONTokener JsonParser = new JSONTokener(getUrlString);
						JSONObject JSONObj = (JSONObject)JsonParser.nextValue();
						int recode = JSONObj.getInt("result");
						if(topVerifyIdNoCallBack!=null){
							topVerifyIdNoCallBack.OnTopVerifyIdNoCallBack(recode);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					if(topVerifyIdNoCallBack!=null){
						topVerifyIdNoCallBack.OnTopVerifyIdNoCallBack(-100);
					}
				}
				Thread.currentThread().interrupt();
			}
		}).start();
	}
	
	
	/*审核时间 Verify Time Can Open*/
	public interface IsVerifyOpenCallBack{
		/**
		 * Receives the result code and the server's availabletime text, empty when absent or on
		 * -100.
		 */
		void OnIsVerifyOpenCallBack(int result,String availableTime);
	}
	
	/**
	 * Stores the listener used by isVerifyOpen.
	 */
	public void setOnIsVerifyOpenCallBack(IsVerifyOpenCallBack isVerifyOpenCallBack){
		this.isVerifyOpenCallBack = isVerifyOpenCallBack;
	}
	
	/**
	 * Sends isVerifyOpen to the server; userPrimid is used only for the local write that follows a
	 * result of 1.
	 */
	public void isVerifyOpen(final int userPrimid,final int isVerifyOpen){
		new Thread(new Runnable() {
			@Override
			public void run() {
				HomePage hp = new HomePage(homeURL,encoding,context);
				String getUrlString = hp.isVerifyOpen(isVerifyOpen);
				if(Functions.isJson(getUrlString)){
					try {
						JSONTokener JsonParser = new JSONTokener(getUrlString);
						JSONObject JSONObj = (JSONObject)JsonParser.nextValue();
						int recode = JSONObj.getInt("result");
						if(recode == 1){
							DBUserInfo baseInfo = new DBUserInfo(Setting.getDB(context));
							// Reads the stored info for userPrimid, changes isopenverify alone and
							// writes the record back, leaving the other fields as stored.
							UserInfo info = baseInfo.getInfoByUserPrimid(userPrimid);
							info.isopenverify = isVerifyOpen;
							baseInfo.updateInfo(info);
						}
						if(isVerifyOpenCallBack!=null){
							// availabletime is passed on for any result code, not only for 1.
							isVerifyOpenCallBack.OnIsVerifyOpenCallBack(recode,JSONObj.optString("availabletime", ""));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					if(isVerifyOpenCallBack!=null){
						isVerifyOpenCallBack.OnIsVerifyOpenCallBack(-100,"");
					}
				}
				Thread.currentThread().interrupt();
			}
		}).start();
	}
	
	/*审核查看  */
	public interface VerifyViewCallBack{
		/**
		 * isNew is true when no row with the returned primid was stored before; the VerifyView is
		 * empty unless result is 1 and data holds a JSON object.
		 */
		void OnVerifyViewCallBack(int result,boolean isNew,VerifyView verfyView);
	}
	
	/**
	 * Stores the listener used by verifyView.
	 */
	public void setOnVerifyViewCallBack(VerifyViewCallBack verifyViewCallBack){
		this.verifyViewCallBack = verifyViewCallBack;
	}
	
	/**
	 * Fetches the record for id and stores it, replacing any stored row with the same primid.
	 */
	public void verifyView(final int id){
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean isNew = false;
				VerifyView v = new VerifyView();
				HomePage hp = new HomePage(homeURL,encoding,context);
				String getUrlString = hp.verifyView(id);
				if(Functions.isJson(getUrlString)){
					try {
						JSONTokener JsonParser = new JSONTokener(getUrlString);
						JSONObject JSONObj = (JSONObject)JsonParser.nextValue();
						int recode = JSONObj.getInt("result");
						if(recode==1){
							String dataString = JSONObj.optString("data");
							if(Functions.isJson(dataString)){
								Gson gson = new Gson();
								v = gson.fromJson(dataString, VerifyView.class);
								DBVerifyView baseV = new DBVerifyView(Setting.getDB(context));
								VerifyView old = baseV.getInfoArrByPrimid(v.primid);
								// A lookup primid at or below zero means not stored yet, which
								// sets isNew; otherwise the old row is deleted before reinsertion.
								if(old.primid<=0){
									isNew = true;
								}else{
									baseV.deleteByPrimid(old.primid);
								}
								// Inserted on both branches, so exactly one row per primid remains
								// after a successful reply.
								baseV.newVerifyView(v);
							}
						}
						if(verifyViewCallBack!=null){
							verifyViewCallBack.OnVerifyViewCallBack(recode,isNew,v);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					if(verifyViewCallBack!=null){
						// On the -100 path isNew stays false and v is the empty VerifyView created
						// at the start.
						verifyViewCallBack.OnVerifyViewCallBack(-100,isNew,v);
					}
				}
				Thread.currentThread().interrupt();
			}
		}).start();
	}
	
}
