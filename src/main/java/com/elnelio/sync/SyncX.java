/*
 * Runs two server searches on background threads, merges the records in each reply into the local
 * database, and hands one list to a registered listener. Each query method starts a new Thread,
 * gets the raw reply from XPage, parses it as a JSON object and, when its result field is 1,
 * processes a fixed series of named array sections in a set order: accounts, profiles, IM records,
 * photos, requirements, locations, location photos and credits. Each record is inserted, updated,
 * skipped or deleted by matching its id against the stored row. The listener fields are shared
 * instance state read by the worker thread when it finishes, so each listener must be set before
 * the reply arrives. Listeners are called on the worker thread, not the caller's thread.
 */
package com.elnelio.sync;

import android.content.Context;

import com.elnelio.base.XPage;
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

public class SyncX {
	/**
	 * In milliseconds. The constructor and initHttpTimeOut only store this value; neither the
	 * XPage calls nor any other code here reads it.
	 */
	private int httpConnectTimeOut = 30000;// HTTP连接超时默认30秒
	private int httpResponseTimeOut = 30000;// HTTP回应超时默认30秒
	/**
	 * Handed, with encoding and context, to every XPage that the two query methods create.
	 */
	private String homeURL = "";
	private String encoding = "UTF-8";
	/**
	 * Used both to build XPage and to open the local database through Setting.getDB for every
	 * section that is merged.
	 */
	private Context context = null;
	/**
	 * One listener per SyncX instance: if two getListByInfo calls overlap, both report to
	 * whichever listener is set when each thread finishes.
	 */
	private GetListByInfoCallBack getListByInfoCallBack = null;
	private GetListByPlaceCallBack getListByPlaceCallBack = null;

	/**
	 * The constructor does no network or database work; it only stores the settings used by later
	 * query calls.
	 */
	public SyncX(String homeURL, String encoding, Context currentContext) {
		this.homeURL = homeURL;
		this.encoding = encoding;
		this.context = currentContext;
		// Passes in the field defaults, so a new instance keeps 30000 ms for both timeouts until
		// initHttpTimeOut is called again.
		this.initHttpTimeOut(httpConnectTimeOut, httpResponseTimeOut);
	}

	public void initHttpTimeOut(int connectTimeOut, int responseTimeOut) {
		httpConnectTimeOut = connectTimeOut;
		httpResponseTimeOut = responseTimeOut;
	}

	/**
	 * The result is the server's result code, or -100 for a local parse failure; the list holds
	 * the profiles from the reply's "info" section.
	 */
	public interface GetListByInfoCallBack {
		public void OnGetListByInfoCallBack(int result, List<UserInfo> userInfos);
	}

	public void setOnGetListByInfoCallBack(
			GetListByInfoCallBack _getListByInfoCallBack) {
		this.getListByInfoCallBack = _getListByInfoCallBack;
	}

	/**
	 * Returns at once; the search, database merge and callback all happen on a new thread. The
	 * arguments are captured as finals and passed unchanged to XPage.getListByInfo.
	 */
	public void getListByInfo(final int gender, final int minAge,
			final int maxAge, final int minHeight, final int maxHeight,
			final int edu, final int live, final int marry,
			final String beginTime, final String endTime, final int begin,
			final int offset, final int nums) {
		new Thread(new Runnable() {
			public void run() {
				// Starts empty and is replaced only when an "info" section is parsed, so every
				// failure path and every reply without profiles reports an empty list, never null.
				List<UserInfo> userInfos = new ArrayList<UserInfo>();
				final XPage xPage = new XPage(homeURL, encoding, context);
				final String retString = xPage.getListByInfo(gender, minAge,
						maxAge, minHeight, maxHeight, edu, live, marry,
						beginTime, endTime, begin, offset, nums);

				// A reply that fails this check skips all parsing and database work and goes
				// straight to the -100 callback in the else branch.
				if (Functions.isJson(retString)) {
					JSONObject JSONObj;
					try {
						// If the top-level JSON value is not an object, for example an array, the
						// cast throws ClassCastException, which is reported the same way as a
						// parse error.
						JSONObj = (JSONObject) new JSONTokener(retString)
								.nextValue();
						// getInt throws JSONException when "result" is missing or not numeric, so
						// such a reply reports -100 instead of a server code.
						final int result = (JSONObj.getInt("result"));

						// Any other server code skips the whole merge but is still passed
						// unchanged to the callback below, with an empty list.
						if (result == 1) {
							final Gson gson = new Gson();
							String strJSON = JSONObj.optString("account", "");
							// The length check skips absent, empty and trivial sections: "" (0),
							// "[]" (2) and "null" (4) all fail, and so does a one-record array as
							// short as [{"x":1}] (9 characters).
							if (strJSON.length() > 10) {
								List<UserAccount> userAccounts = gson
										.fromJson(
												strJSON,
												new TypeToken<List<UserAccount>>() {
												}.getType());

								List<UserAccount> addUserAccounts = new ArrayList<UserAccount>();
								DBUserAccount dbUserAccount = new DBUserAccount(
										Setting.getDB(context));
								// A stored row counts as existing when the lookup returns a primid
								// above 0. New records are collected and inserted in one batch
								// after the loop rather than one at a time.
								for (UserAccount userAccount : userAccounts) {
									UserAccount theUserAccount = dbUserAccount
											.getInfoByPrimid(userAccount.primid);
									if (theUserAccount.primid > 0) {
										// Existing rows are rewritten only when the server's
										// updatetime string differs, so a record whose timestamp
										// is unchanged causes no database write.
										if (!userAccount.updatetime
												.equals(theUserAccount.updatetime)) {
											dbUserAccount
													.updateInfo(userAccount);
										}
									} else {
										addUserAccounts.add(userAccount);
									}
								}
								dbUserAccount.newUserAccounts(addUserAccounts);
							}

							strJSON = JSONObj.optString("info", "");
							// This is the only section whose parsed list leaves the block: it
							// becomes the list handed to the callback, whether or not its records
							// were already stored.
							if (strJSON.length() > 10) {
								userInfos = gson.fromJson(strJSON,
										new TypeToken<List<UserInfo>>() {
										}.getType());

								List<UserInfo> addUserInfos = new ArrayList<UserInfo>();
								DBUserInfo dbUserInfo = new DBUserInfo(
										Setting.getDB(context));
								for (UserInfo userInfo : userInfos) {
									// Profiles are matched on userprimid, not on the record's own
									// primid, while the existing-row test still uses the returned
									// row's primid.
									UserInfo theUserInfo = dbUserInfo
											.getInfoByUserPrimid(userInfo.userprimid);
									if (theUserInfo.primid > 0) {
										if (!userInfo.updatetime
												.equals(theUserInfo.updatetime)) {
											dbUserInfo.updateInfo(userInfo);
										}
									} else {
										addUserInfos.add(userInfo);
									}
								}
								dbUserInfo.newUserInfos(addUserInfos);
							}

							// Without a default, org.json's optString returns an empty string for
							// a missing key, so a reply without "im" fails the length check like
							// the other sections.
							strJSON = JSONObj.optString("im");
							if (strJSON.length() > 10) {
								final List<UserIM> userIMs = gson.fromJson(
										strJSON,
										new TypeToken<List<UserIM>>() {
										}.getType());
								final DBUserIM dbUserIM = new DBUserIM(
										Setting.getDB(context));
								final List<UserIM> userIMList = new ArrayList<UserIM>();
								for (UserIM userIM : userIMs) {
									final UserIM theUserIM = dbUserIM
											.getInfoByPrimid(userIM.primid);
									if (theUserIM.primid > 0) {
										// Unlike the other sections, existing IM rows are
										// rewritten on every sync, with no updatetime comparison.
										dbUserIM.updateInfo(userIM);
									} else {
										userIMList.add(userIM);
									}
								}
								dbUserIM.newUserIMs(userIMList);
							}

							strJSON = JSONObj.optString("avatar", "");
							if (strJSON.length() > 10) {
								List<UserPhoto> userPhotos = gson
										.fromJson(
												strJSON,
												new TypeToken<List<UserPhoto>>() {
												}.getType());

								final List<UserPhoto> userPhotoList = new ArrayList<UserPhoto>();
								final DBUserPhoto dbUserPhoto = new DBUserPhoto(
										Setting.getDB(context));
								for (UserPhoto userPhoto : userPhotos) {
									// Photos are insert-only: a record whose primid is already
									// stored is skipped even if its other fields changed.
									if (!dbUserPhoto.isExistByPrimid(userPhoto.primid)) {
										userPhotoList.add(userPhoto);
									}
								}
								dbUserPhoto.newUserPhotos(userPhotoList);
							}

							// Same insert-only handling as "avatar", in the same photo table.
							strJSON = JSONObj.optString("idphoto", "");
							if (strJSON.length() > 10) {
								List<UserPhoto> userPhotos = gson
										.fromJson(
												strJSON,
												new TypeToken<List<UserPhoto>>() {
												}.getType());

								final List<UserPhoto> userPhotoList = new ArrayList<UserPhoto>();
								final DBUserPhoto dbUserPhoto = new DBUserPhoto(
										Setting.getDB(context));
								for (UserPhoto userPhoto : userPhotos) {
									if (!dbUserPhoto.isExistByPrimid(userPhoto.primid)) {
										userPhotoList.add(userPhoto);
									}
								}
								dbUserPhoto.newUserPhotos(userPhotoList);
							}

							strJSON = JSONObj.optString("requirement", "");
							if (strJSON.length() > 10) {
								List<UserRequirement> userRequirements = gson
										.fromJson(
												strJSON,
												new TypeToken<List<UserRequirement>>() {
												}.getType());

								List<UserRequirement> addUserRequirements = new ArrayList<UserRequirement>();
								DBUserRequirement dbUserRequirement = new DBUserRequirement(
										Setting.getDB(context));
								for (UserRequirement userRequirement : userRequirements) {
									// Like profiles, requirements are matched on userprimid.
									UserRequirement theUserRequirement = dbUserRequirement
											.getInfoByUserPrimid(userRequirement.userprimid);
									if (theUserRequirement.primid > 0) {
										if (!userRequirement.updatetime
												.equals(theUserRequirement.updatetime)) {
											dbUserRequirement
													.updateInfo(userRequirement);
										}
									} else {
										addUserRequirements
												.add(userRequirement);
									}
								}
								dbUserRequirement
										.newUserRequirements(addUserRequirements);
							}

							strJSON = JSONObj.optString("location", "");
							if (strJSON.length() > 10) {
								List<Location> locations = gson
										.fromJson(
												strJSON,
												new TypeToken<List<Location>>() {
												}.getType());

								List<Location> addLocations = new ArrayList<Location>();
								DBLocation dbLocation = new DBLocation(
										Setting.getDB(context));
								for (Location location : locations) {
									// Only status 1 is kept. Any other status value removes the
									// stored row with that primid, and deleting an id that is not
									// stored does no harm to the merge.
									if (location.status == 1) {
										Location theLocation = dbLocation
												.getInfoArrByPrimid(location.primid);
										if (theLocation.primid > 0) {
											if (!location.updatetime
													.equals(theLocation.updatetime)) {
												dbLocation.updateInfo(location);
											}
										} else {
											addLocations.add(location);
										}
									} else {
										dbLocation.deleteByPrimid(location.primid);
									}
								}
								// The batch insert runs after the loop, so a record that is
								// deleted and a record that is added in the same reply are handled
								// independently.
								dbLocation.newLocations(addLocations);
							}

							// Location photos go into the same table as the user photos, with the
							// same existence test by primid.
							strJSON = JSONObj.optString("locationthumb", "");
							if (strJSON.length() > 10) {
								List<UserPhoto> locationPhotos = gson
										.fromJson(
												strJSON,
												new TypeToken<List<UserPhoto>>() {
												}.getType());

								List<UserPhoto> addUserPhotos = new ArrayList<UserPhoto>();
								DBUserPhoto dbUserPhoto = new DBUserPhoto(Setting.getDB(context));
								for (UserPhoto locationPhoto : locationPhotos) {
									if (!dbUserPhoto.isExistByPrimid(locationPhoto.primid)) {
										addUserPhotos.add(locationPhoto);
									}
								}
								dbUserPhoto.newUserPhotos(addUserPhotos);
							}

							strJSON = JSONObj.optString("credit", "");
							if (strJSON.length() > 10) {
								List<Credit> credits = gson.fromJson(strJSON, new TypeToken<List<Credit>>() {}.getType());

								List<Credit> addCredits = new ArrayList<Credit>();
								DBCredit dbCredit = new DBCredit(Setting.getDB(context));
								for (Credit credit : credits) {
									// Credits follow the location rule: status 1 is inserted or
									// updated by updatetime, and any other status deletes by
									// primid.
									if (credit.status == 1) {
										Credit theCredit = dbCredit.getInfoByPrimid(credit.primid);
										if (theCredit.primid > 0) {
											if (!credit.updatetime.equals(theCredit.updatetime)) {
												dbCredit.updateInfo(credit);
											}
										} else {
											addCredits.add(credit);
										}
									} else {
										dbCredit.deleteByPrimid(credit.primid);
									}
								}
								dbCredit.newCredits(addCredits);
							}
						}

						// Runs only when parsing succeeded. The result may be any server code, and
						// with a result of 1 the list holds the "info" profiles or is empty.
						if (getListByInfoCallBack != null) {
							getListByInfoCallBack
									.OnGetListByInfoCallBack(result,
											userInfos);
						}

					} catch (JSONException e) {
						// A reply that passes Functions.isJson but then fails to parse is reported
						// with -100, the same local code as a reply that Functions.isJson rejects.
						e.printStackTrace();
						if (getListByInfoCallBack != null) {
							getListByInfoCallBack.OnGetListByInfoCallBack(
									-100, userInfos);
						}
					} catch (ClassCastException e) {
						// Handled like a parse failure, with -100 and whatever list was built so
						// far, which is empty because the cast fails before any section is read.
						e.printStackTrace();
						if (getListByInfoCallBack != null) {
							getListByInfoCallBack.OnGetListByInfoCallBack(
									-100, userInfos);
						}
					}
				} else {
					// This covers replies rejected by Functions.isJson, with nothing parsed or
					// stored.
					if (getListByInfoCallBack != null) {
						getListByInfoCallBack.OnGetListByInfoCallBack(
								-100, userInfos);
					}
				}

				// Sets the interrupt flag on this worker thread just before run returns; no later
				// step runs on it.
				Thread.currentThread().interrupt();
			}
		}).start();
	}

	/**
	 * Reports the server code, or -100, with the locations parsed from the reply's "data" section.
	 */
	public interface GetListByPlaceCallBack {
		public void OnGetListByPlaceCallBack(int result,
				List<Location> locations);
	}

	public void setOnGetListByPlaceCallBack(
			GetListByPlaceCallBack _getListByPlaceCallBack) {
		this.getListByPlaceCallBack = _getListByPlaceCallBack;
	}

	/**
	 * Same threading, parsing and error codes as getListByInfo. The difference is the listener and
	 * the list it gets: it receives "data" locations, and the merged sections that follow are
	 * identical in order and rules.
	 */
	public void getListByPlace(final double latitude, final double longitude,
			final int radius, final int gender, final int minAge,
			final int maxAge, final int minHeight, final int maxHeight,
			final int edu, final int marry, final String beginTime,
			final String endTime, final int begin, final int offset,
			final int nums) {
		new Thread(new Runnable() {
			public void run() {
				// Stays empty unless a "data" section longer than 10 characters is parsed, so
				// failures and empty results both report an empty list.
				List<Location> theLocations = new ArrayList<Location>();
				final XPage xPage = new XPage(homeURL, encoding, context);
				final String retString = xPage.getListByPlace(latitude,
						longitude, radius, gender, minAge, maxAge,
						minHeight, maxHeight, edu, marry, beginTime, endTime,
						begin, offset, nums);

				if (Functions.isJson(retString)) {
					JSONObject JSONObj;
					try {
						JSONObj = (JSONObject) new JSONTokener(retString)
								.nextValue();
						final int result = (JSONObj.getInt("result"));

						if (result == 1) {
							final Gson gson = new Gson();
							// These locations are only returned to the listener; nothing in this
							// block writes them to the database. The "location" section below is
							// the one merged into storage.
							String strJSON = JSONObj.optString("data", "");
							if (strJSON.length() > 10) {
								theLocations = gson
										.fromJson(
												strJSON,
												new TypeToken<List<Location>>() {
												}.getType());
							}

							strJSON = JSONObj.optString("account", "");
							if (strJSON.length() > 10) {
								List<UserAccount> userAccounts = gson
										.fromJson(
												strJSON,
												new TypeToken<List<UserAccount>>() {
												}.getType());

								List<UserAccount> addUserAccounts = new ArrayList<UserAccount>();
								DBUserAccount dbUserAccount = new DBUserAccount(
										Setting.getDB(context));
								for (UserAccount userAccount : userAccounts) {
									UserAccount theUserAccount = dbUserAccount
											.getInfoByPrimid(userAccount.primid);
									if (theUserAccount.primid > 0) {
										if (!userAccount.updatetime
												.equals(theUserAccount.updatetime)) {
											dbUserAccount
													.updateInfo(userAccount);
										}
									} else {
										addUserAccounts.add(userAccount);
									}
								}
								dbUserAccount.newUserAccounts(addUserAccounts);
							}

							strJSON = JSONObj.optString("info", "");
							if (strJSON.length() > 10) {
								// Here the parsed profiles are local to the block and are used
								// only for the merge, not for the callback.
								List<UserInfo> userInfos = gson.fromJson(strJSON,
										new TypeToken<List<UserInfo>>() {
										}.getType());

								List<UserInfo> addUserInfos = new ArrayList<UserInfo>();
								DBUserInfo dbUserInfo = new DBUserInfo(
										Setting.getDB(context));
								for (UserInfo userInfo : userInfos) {
									UserInfo theUserInfo = dbUserInfo
											.getInfoByUserPrimid(userInfo.userprimid);
									if (theUserInfo.primid > 0) {
										if (!userInfo.updatetime
												.equals(theUserInfo.updatetime)) {
											dbUserInfo.updateInfo(userInfo);
										}
									} else {
										addUserInfos.add(userInfo);
									}
								}
								dbUserInfo.newUserInfos(addUserInfos);
							}

							// As in getListByInfo, a missing "im" key yields an empty string and
							// is skipped.
							strJSON = JSONObj.optString("im");
							if (strJSON.length() > 10) {
								final List<UserIM> userIMs = gson.fromJson(
										strJSON,
										new TypeToken<List<UserIM>>() {
										}.getType());
								final DBUserIM dbUserIM = new DBUserIM(
										Setting.getDB(context));
								final List<UserIM> userIMList = new ArrayList<UserIM>();
								for (UserIM userIM : userIMs) {
									final UserIM theUserIM = dbUserIM
											.getInfoByPrimid(userIM.primid);
									if (theUserIM.primid > 0) {
										dbUserIM.updateInfo(userIM);
									} else {
										userIMList.add(userIM);
									}
								}
								dbUserIM.newUserIMs(userIMList);
							}

							strJSON = JSONObj.optString("avatar", "");
							if (strJSON.length() > 10) {
								List<UserPhoto> userPhotos = gson
										.fromJson(
												strJSON,
												new TypeToken<List<UserPhoto>>() {
												}.getType());

								final List<UserPhoto> userPhotoList = new ArrayList<UserPhoto>();
								final DBUserPhoto dbUserPhoto = new DBUserPhoto(
										Setting.getDB(context));
								for (UserPhoto userPhoto : userPhotos) {
									if (!dbUserPhoto.isExistByPrimid(userPhoto.primid)) {
										userPhotoList.add(userPhoto);
									}
								}
								dbUserPhoto.newUserPhotos(userPhotoList);
							}

							strJSON = JSONObj.optString("idphoto", "");
							if (strJSON.length() > 10) {
								List<UserPhoto> userPhotos = gson
										.fromJson(
												strJSON,
												new TypeToken<List<UserPhoto>>() {
												}.getType());

								final List<UserPhoto> userPhotoList = new ArrayList<UserPhoto>();
								final DBUserPhoto dbUserPhoto = new DBUserPhoto(
										Setting.getDB(context));
								for (UserPhoto userPhoto : userPhotos) {
									if (!dbUserPhoto.isExistByPrimid(userPhoto.primid)) {
										userPhotoList.add(userPhoto);
									}
								}
								dbUserPhoto.newUserPhotos(userPhotoList);
							}

							strJSON = JSONObj.optString("requirement", "");
							if (strJSON.length() > 10) {
								List<UserRequirement> userRequirements = gson
										.fromJson(
												strJSON,
												new TypeToken<List<UserRequirement>>() {
												}.getType());

								List<UserRequirement> addUserRequirements = new ArrayList<UserRequirement>();
								DBUserRequirement dbUserRequirement = new DBUserRequirement(
										Setting.getDB(context));
								for (UserRequirement userRequirement : userRequirements) {
									UserRequirement theUserRequirement = dbUserRequirement
											.getInfoByUserPrimid(userRequirement.userprimid);
									if (theUserRequirement.primid > 0) {
										if (!userRequirement.updatetime
												.equals(theUserRequirement.updatetime)) {
											dbUserRequirement
													.updateInfo(userRequirement);
										}
									} else {
										addUserRequirements
												.add(userRequirement);
									}
								}
								dbUserRequirement
										.newUserRequirements(addUserRequirements);
							}

							// Merged with the same status rule as before, independent of the
							// "data" list returned to the listener.
							strJSON = JSONObj.optString("location", "");
							if (strJSON.length() > 10) {
								List<Location> locations = gson
										.fromJson(
												strJSON,
												new TypeToken<List<Location>>() {
												}.getType());

								List<Location> addLocations = new ArrayList<Location>();
								DBLocation dbLocation = new DBLocation(
										Setting.getDB(context));
								for (Location location : locations) {
									if (location.status == 1) {
										Location theLocation = dbLocation
												.getInfoArrByPrimid(location.primid);
										if (theLocation.primid > 0) {
											if (!location.updatetime
													.equals(theLocation.updatetime)) {
												dbLocation.updateInfo(location);
											}
										} else {
											addLocations.add(location);
										}
									} else {
										dbLocation
												.deleteByPrimid(location.primid);
									}
								}
								dbLocation.newLocations(addLocations);
							}

							strJSON = JSONObj.optString("locationthumb", "");
							if (strJSON.length() > 10) {
								List<UserPhoto> locationPhotos = gson
										.fromJson(
												strJSON,
												new TypeToken<List<UserPhoto>>() {
												}.getType());

								List<UserPhoto> addUserPhotos = new ArrayList<UserPhoto>();
								DBUserPhoto dbUserPhoto = new DBUserPhoto(Setting.getDB(context));
								for (UserPhoto locationPhoto : locationPhotos) {
									if (!dbUserPhoto.isExistByPrimid(locationPhoto.primid)) {
										addUserPhotos.add(locationPhoto);
									}
								}
								dbUserPhoto.newUserPhotos(addUserPhotos);
							}

							strJSON = JSONObj.optString("credit", "");
							if (strJSON.length() > 10) {
								List<Credit> credits = gson.fromJson(strJSON, new TypeToken<List<Credit>>() {}.getType());

								List<Credit> addCredits = new ArrayList<Credit>();
								DBCredit dbCredit = new DBCredit(Setting.getDB(context));
								for (Credit credit : credits) {
									if (credit.status == 1) {
										Credit theCredit = dbCredit.getInfoByPrimid(credit.primid);
										if (theCredit.primid > 0) {
											if (!credit.updatetime.equals(theCredit.updatetime)) {
												dbCredit.updateInfo(credit);
											}
										} else {
											addCredits.add(credit);
										}
									} else {
										dbCredit.deleteByPrimid(credit.primid);
									}
								}
								dbCredit.newCredits(addCredits);
							}
						}

						// Reports theLocations from "data" even when the merge sections were empty
						// or absent.
						if (getListByPlaceCallBack != null) {
							getListByPlaceCallBack
									.OnGetListByPlaceCallBack(result,
											theLocations);
						}

					} catch (JSONException e) {
						// A parse failure is reported with -100.
						e.printStackTrace();
						if (getListByPlaceCallBack != null) {
							getListByPlaceCallBack
									.OnGetListByPlaceCallBack(-100,
											theLocations);
						}
					} catch (ClassCastException e) {
						// A non-object top-level value fails the cast before "data" is read, so
						// the listener gets -100 with an empty list.
						e.printStackTrace();
						if (getListByPlaceCallBack != null) {
							getListByPlaceCallBack
									.OnGetListByPlaceCallBack(-100,
											theLocations);
						}
					}
				} else {
					// Functions.isJson rejected the reply, so nothing was parsed and the listener
					// gets -100 with an empty list.
					if (getListByPlaceCallBack != null) {
						getListByPlaceCallBack
								.OnGetListByPlaceCallBack(-100,
										theLocations);
					}
				}

				// As in getListByInfo, this marks the worker thread interrupted as its run ends.
				Thread.currentThread().interrupt();
			}
		}).start();
	}
}
