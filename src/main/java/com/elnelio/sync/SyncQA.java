/*
 * Runs question-and-answer server requests on background threads and copies each reply into the
 * local database. Every request method starts a new Thread and gets the reply text from a fresh
 * QAPage built from homeURL, encoding and context. It then reads that text as a JSON object whose
 * integer result decides what happens next. When result is 1, named sections of the reply are
 * turned into data objects with Gson and merged row by row into tables reached through
 * Setting.getDB and the DB helper classes. The matching listener field, if set, then receives the
 * result code, or -100 for a non-JSON reply, on that worker thread.
 */
package com.elnelio.sync;

import android.content.Context;

import com.elnelio.base.QAPage;
import com.elnelio.data.Credit;
import com.elnelio.data.DBCredit;
import com.elnelio.data.DBLocation;
import com.elnelio.data.DBQA;
import com.elnelio.data.DBQAAnswer;
import com.elnelio.data.DBQAAskUser;
import com.elnelio.data.DBQAComment;
import com.elnelio.data.DBQALibQuestion;
import com.elnelio.data.DBQALikeUser;
import com.elnelio.data.DBQAUser;
import com.elnelio.data.DBUserAccount;
import com.elnelio.data.DBUserIM;
import com.elnelio.data.DBUserInfo;
import com.elnelio.data.DBUserPhoto;
import com.elnelio.data.DBUserRequirement;
import com.elnelio.data.Location;
import com.elnelio.data.QA;
import com.elnelio.data.QAAnswer;
import com.elnelio.data.QAAskUser;
import com.elnelio.data.QAComment;
import com.elnelio.data.QALibQuestion;
import com.elnelio.data.QALikeUser;
import com.elnelio.data.QAUser;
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
 * One instance holds the request settings and one listener slot per operation. Overlapping calls
 * of the same operation share that slot, so each reply goes to whichever listener is set at the
 * moment that reply finishes processing, not the one set when the call started.
 */
public class SyncQA {
	/**
	 * Default connect timeout, 30 * 1000 = 30000. The constructor reapplies it and initHttpTimeOut
	 * can replace it.
	 */
	private int httpConnectTimeOut = 30 * 1000;
	private int httpResponseTimeOut = 30 * 1000;

	/**
	 * Base address, text encoding and Android context. Each request copies all three into a new
	 * QAPage, and context also opens the local database through Setting.getDB for every merge
	 * below.
	 */
	private String homeURL = "";
	/**
	 * Both literal defaults are overwritten by the constructor's arguments, so a request never
	 * uses them unless the caller passes the same values.
	 */
	private String encoding = "UTF-8";
	private Context context = null;
	/**
	 * Listener slots, one per operation, each starting null. A null slot does not stop the work:
	 * the reply is still merged into the local tables, and only the notification is skipped. Each
	 * setter replaces the previous listener outright, and setting null turns notifications off
	 * again.
	 */
	private SyncQALibQuestionCallBack syncQALibQuestionCallBack = null;
	private TopQALibQuestionCallBack topQALibQuestionCallBack = null;
	private GetQAFavoriteLibQuestionCallBack getQAFavoriteLibQuestionCallBack = null;
	private RemoveFavoriteLibQuestionCallBack removeFavoriteLibQuestionCallBack = null;
	private FavoriteLibQuestionCallBack favoriteLibQuestionCallBack = null;
	private NewQACallBack newQACallBack = null;
	private QAInfoCallBack qaInfoCallBack = null;
	private AnswerCallBack answerCallBack = null;
	private GetListCallBack getListCallBack = null;
	private CommentCallBack commentCallBack = null;
	private LikeCallBack likeCallBack = null;
	private FollowCallBack followCallBack = null;
	private UnNotificationCallBack unNotificationCallBack = null;
	private DeleteCallBack deleteCallBack = null;
	private DeleteAnswerCallBack deleteAnswerCallBack = null;
	private DeleteCommentCallBack deleteCommentCallBack = null;
	private AnswerListCallBack answerListCallBack = null;
	private CommentListCallBack commentListCallBack = null;
	private FollowListCallBack followListCallBack = null;
	private LikeListCallBack likeListCallBack = null;
	private TopCallBack topCallBack = null;

	/**
	 * Result codes used by every listener in this class: 1 when the server reported success, -100
	 * when the reply text failed Functions.isJson, and otherwise whatever integer the server put
	 * in result. The list holds what was parsed from the reply, or an empty list when nothing was
	 * parsed.
	 */
	public interface SyncQALibQuestionCallBack {
		public void OnSyncQALibQuestionCallBack(int result, List<QALibQuestion> qaLibQuestions);
	};

	public interface TopQALibQuestionCallBack {
		public void OnTopQALibQuestionCallBack(int result, List<QALibQuestion> qaLibQuestions);
	};

	public interface GetQAFavoriteLibQuestionCallBack {
		public void OnGetQAFavoriteLibQuestionCallBack(int result, List<QALibQuestion> qaLibQuestions);
	};

	/**
	 * Delete-style listeners receive only the code, because these operations hand no object back
	 * to the caller.
	 */
	public interface RemoveFavoriteLibQuestionCallBack {
		public void OnRemoveFavoriteLibQuestionCallBack(int result);
	};

	/**
	 * The question is the default-constructed QALibQuestion unless result was 1 and data held a
	 * JSON object.
	 */
	public interface FavoriteLibQuestionCallBack {
		public void OnFavoriteLibQuestionCallBack(int result, QALibQuestion qaLibQuestion);
	};

	public interface NewQACallBack {
		public void OnNewQACallBack(int result, QA qa);
	};

	/**
	 * The lists arrive as the server sent them, including entries whose status is not 1; those
	 * entries were removed from the local tables, not stored. A list is empty when its section was
	 * missing, ten characters or shorter, or never reached.
	 */
	public interface QAInfoCallBack {
		public void OnQAInfoCallBack(int result, QA qa, List<QAAnswer> qaAnswers, List<QAComment> qaComments, List<QAUser> qaUsers, List<QALikeUser> qaLikeUsers);
	};

	public interface AnswerCallBack {
		public void OnAnswerCallBack(int result, QAAnswer qaAnswer);
	};

	/**
	 * qaUsers is the full data list. newNumsQAUsers is the subset whose server newnums was above
	 * zero, and it holds the very same objects, not copies.
	 */
	public interface GetListCallBack {
		public void OnGetListCallBack(int result, List<QAUser> qaUsers, List<QAUser> newNumsQAUsers);
	};

	public interface CommentCallBack {
		public void OnCommentCallBack(int result, QAComment qaComment);
	};

	/**
	 * After an unlike, qaLikeUser is the empty default object, because only a like reply's data is
	 * parsed.
	 */
	public interface LikeCallBack {
		public void OnLikeCallBack(int result, QALikeUser qaLikeUser);
	};

	/**
	 * qaUser is the user parsed from data with stored unread counters copied in, or the empty
	 * default when nothing was parsed.
	 */
	public interface FollowCallBack {
		public void OnFollowCallBack(int result, QAUser qaUser);
	};

	public interface UnNotificationCallBack {
		public void OnUnNotificationCallBack(int result, QAUser qaUser);
	};

	public interface DeleteCallBack {
		public void OnDeleteCallBack(int result);
	};

	public interface DeleteAnswerCallBack {
		public void OnDeleteAnswerCallBack(int result);
	};

	public interface DeleteCommentCallBack {
		public void OnDeleteCommentCallBack(int result);
	};

	public interface AnswerListCallBack {
		public void OnAnswerListCallBack(int result, List<QAAnswer> qaAnswers);
	};

	public interface CommentListCallBack {
		public void OnCommentListCallBack(int result, List<QAComment> qaComments);
	};

	public interface FollowListCallBack {
		public void OnFollowListCallBack(int result, List<QAUser> qaUsers);
	};

	public interface LikeListCallBack {
		public void OnLikeListCallBack(int result, List<QALikeUser> qaLikeUsers);
	};

	public interface TopCallBack {
		public void OnTopCallBack(int result, QAUser qaUser);
	};

	/**
	 * Stores the three request settings and resets both timeouts to the field defaults, so a new
	 * instance starts at 30000 for each.
	 */
	public SyncQA(String homeURL, String encoding, Context context) {
		this.homeURL = homeURL;
		this.encoding = encoding;
		this.context = context;
		// Passes the fields' own initial values, so this call leaves both timeouts at 30000 rather
		// than changing them.
		this.initHttpTimeOut(httpConnectTimeOut, httpResponseTimeOut);
	}

	/**
	 * Overwrites both timeouts as given. There is no range check, so zero or negative values are
	 * stored unchanged.
	 */
	public void initHttpTimeOut(int httpConnectTimeOut, int httpResponseTimeOut) {
		this.httpConnectTimeOut = httpConnectTimeOut;
		this.httpResponseTimeOut = httpResponseTimeOut;
	}

	/**
	 * Replaces any earlier listener for syncQALibQuestion. Pass null to stop notifications while
	 * the local merge keeps running.
	 */
	public void setOnSyncQALibQuestionCallBack(SyncQALibQuestionCallBack syncQALibQuestionCallBack) {
		this.syncQALibQuestionCallBack = syncQALibQuestionCallBack;
	}

	/**
	 * Fetches library questions for type between beginTime and endTime, with begin and offset
	 * passed to QAPage.getLibList unchanged, and merges them into the local question table. It
	 * returns at once; the outcome arrives later through syncQALibQuestionCallBack.
	 */
	public void syncQALibQuestion(final int type, final String beginTime, final String endTime, final int begin,
			final int offset) {
		// A new thread per call keeps the network and database work off the caller's thread. Two
		// overlapping calls run side by side with no ordering between their local writes.
		new Thread(new Runnable() {
			public void run() {
				// Starts empty so that a non-JSON reply or a short data section still gives the
				// listener a non-null list.
				List<QALibQuestion> qaLibQuestions = new ArrayList<QALibQuestion>();
				QAPage qaPage = new QAPage(homeURL, encoding, context);
				String response = qaPage.getLibList(type, beginTime, endTime, begin, offset);
				// Functions.isJson chooses between parsing and the -100 branch. A reply that fails
				// it never touches the database.
				if (Functions.isJson(response)) {
					try {
						JSONTokener JsonParser = new JSONTokener(response);
						JSONObject JSONObj = (JSONObject) JsonParser.nextValue();
						// getInt throws JSONException when result is missing or not a number. The
						// catch below only prints the trace, so neither the merge nor the listener
						// runs for that reply.
						int result = JSONObj.getInt("result");
						if (result == 1) {
							String dataString = JSONObj.optString("data");
							// The 10-character gate: a missing key (optString gives ""), "[]" (2
							// characters) or "null" (4 characters) is skipped, leaving the empty
							// list and no database change. Only longer text is handed to Gson.
							if (dataString.length() > 10) {
								// The anonymous TypeToken subclass carries the element type at run
								// time, so Gson builds QALibQuestion objects instead of generic
								// maps.
								qaLibQuestions = new Gson().fromJson(dataString, new TypeToken<List<QALibQuestion>>() {
								}.getType());
								// The helper wraps the shared database from Setting.getDB. Every
								// table merge in this class opens its helper the same way.
								DBQALibQuestion dbQALibQuestion = new DBQALibQuestion(Setting.getDB(context));
								List<QALibQuestion> qaLibQuestionList = new ArrayList<QALibQuestion>();
								for (QALibQuestion qaLibQuestion : qaLibQuestions) {
									// Keep-or-remove rule: status 1 means the question stays and
									// is updated or queued for insert. Any other status deletes
									// the local row by primid, whether or not such a row existed.
									if (qaLibQuestion.status == 1) {
										QALibQuestion theQALibQuestion = dbQALibQuestion
												.getInfoByPrimid(qaLibQuestion.primid);
										// A stored row is recognised by a positive primid in the
										// object getInfoByPrimid returns. A primid of 0 or less
										// counts as not stored, and the question is queued as new.
										if (theQALibQuestion.primid > 0) {
											// Updates only when the updatetime text differs.
											// Example: stored "a" and server "b" give one
											// updateInfo call. Equal text skips the write
											// entirely, even if other fields changed.
											if (!qaLibQuestion.updatetime.equals(theQALibQuestion.updatetime)) {
												dbQALibQuestion.updateInfo(qaLibQuestion);
											}
										} else {
											// New questions are collected here and written in one
											// newQALibQuestions call after the loop, instead of
											// one insert per item.
											qaLibQuestionList.add(qaLibQuestion);
										}
									} else {
										dbQALibQuestion.deleteByPrimid(qaLibQuestion.primid);
									}
								}
								// Runs even when every item was updated or deleted, in which case
								// the helper receives an empty list.
								dbQALibQuestion.newQALibQuestions(qaLibQuestionList);
							}
						}
						// Runs on the worker thread, so a listener that touches views must move
						// that work to the UI thread itself. The list is the full server list,
						// including items with another status that were just deleted locally.
						if (syncQALibQuestionCallBack != null) {
							syncQALibQuestionCallBack.OnSyncQALibQuestionCallBack(result, qaLibQuestions);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// -100 marks reply text that Functions.isJson rejected. The listener still
					// gets the empty list.
					if (syncQALibQuestionCallBack != null) {
						syncQALibQuestionCallBack.OnSyncQALibQuestionCallBack(-100, qaLibQuestions);
					}
				}
				// Sets the interrupt flag on this worker thread just before run returns. Nothing
				// later in run reads the flag.
				Thread.currentThread().interrupt();
			}
		}).start();
	}

	public void setOnTopQALibQuestionCallBack(TopQALibQuestionCallBack topQALibQuestionCallBack) {
		this.topQALibQuestionCallBack = topQALibQuestionCallBack;
	}

	/**
	 * Applies the same keep-or-remove merge as syncQALibQuestion, but the list comes from
	 * QAPage.topLibList, which takes no time or paging arguments. The outcome goes to
	 * topQALibQuestionCallBack.
	 */
	public void topQALibQuestion() {
		new Thread(new Runnable() {
			public void run() {
				List<QALibQuestion> qaLibQuestions = new ArrayList<QALibQuestion>();
				QAPage qaPage = new QAPage(homeURL, encoding, context);
				String response = qaPage.topLibList();
				if (Functions.isJson(response)) {
					try {
						JSONTokener JsonParser = new JSONTokener(response);
						JSONObject JSONObj = (JSONObject) JsonParser.nextValue();
						int result = JSONObj.getInt("result");
						if (result == 1) {
							String dataString = JSONObj.optString("data");
							// A data section of ten characters or fewer leaves the local table
							// unchanged, and the listener gets an empty list along with the
							// server's result code.
							if (dataString.length() > 10) {
								qaLibQuestions = new Gson().fromJson(dataString, new TypeToken<List<QALibQuestion>>() {
								}.getType());
								DBQALibQuestion dbQALibQuestion = new DBQALibQuestion(Setting.getDB(context));
								List<QALibQuestion> qaLibQuestionList = new ArrayList<QALibQuestion>();
								for (QALibQuestion qaLibQuestion : qaLibQuestions) {
									// Same rule as the sync path: status 1 updates a stored
									// question or queues a new one, and anything else deletes by
									// primid.
									if (qaLibQuestion.status == 1) {
										QALibQuestion theQALibQuestion = dbQALibQuestion
												.getInfoByPrimid(qaLibQuestion.primid);
										if (theQALibQuestion.primid > 0) {
											if (!qaLibQuestion.updatetime.equals(theQALibQuestion.updatetime)) {
												dbQALibQuestion.updateInfo(qaLibQuestion);
											}
										} else {
											qaLibQuestionList.add(qaLibQuestion);
										}
									} else {
										dbQALibQuestion.deleteByPrimid(qaLibQuestion.primid);
									}
								}
								// A single batch insert holds every question not already stored,
								// after all updates and deletes of this reply are done.
								dbQALibQuestion.newQALibQuestions(qaLibQuestionList);
							}
						}
						// Called for any parsed result, not only 1. The list then holds the full
						// reply, or is empty when result was not 1 or data was too short.
						if (topQALibQuestionCallBack != null) {
							topQALibQuestionCallBack.OnTopQALibQuestionCallBack(result, qaLibQuestions);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					if (topQALibQuestionCallBack != null) {
						// Reached when the reply text is not JSON; the listener receives -100 with
						// the untouched empty list.
						topQALibQuestionCallBack.OnTopQALibQuestionCallBack(-100, qaLibQuestions);
					}
				}
				Thread.currentThread().interrupt();
			}
		}).start();
	}

	public void setOnGetQAFavoriteLibQuestionCallBack(
			GetQAFavoriteLibQuestionCallBack getQAFavoriteLibQuestionCallBack) {
		this.getQAFavoriteLibQuestionCallBack = getQAFavoriteLibQuestionCallBack;
	}

	/**
	 * Fetches favorite library questions for the time window and paging arguments through
	 * getFavoriteLibList. They are merged into the same local question table as the two methods
	 * above, so favorites and library questions share rows keyed by primid.
	 */
	public void getQAFavoriteLibQuestionList(final String beginTime, final String endTime, final int begin,
			final int offset) {
		new Thread(new Runnable() {
			public void run() {
				List<QALibQuestion> qaLibQuestions = new ArrayList<QALibQuestion>();
				QAPage qaPage = new QAPage(homeURL, encoding, context);
				String response = qaPage.getFavoriteLibList(beginTime, endTime, begin, offset);
				if (Functions.isJson(response)) {
					try {
						JSONTokener JsonParser = new JSONTokener(response);
						JSONObject JSONObj = (JSONObject) JsonParser.nextValue();
						int result = JSONObj.getInt("result");
						if (result == 1) {
							String dataString = JSONObj.optString("data");
							// Same ten-character gate as the other list replies; a shorter data
							// value leaves the table and the returned list untouched.
							if (dataString.length() > 10) {
								qaLibQuestions = new Gson().fromJson(dataString, new TypeToken<List<QALibQuestion>>() {
								}.getType());
								DBQALibQuestion dbQALibQuestion = new DBQALibQuestion(Setting.getDB(context));
								List<QALibQuestion> qaLibQuestionList = new ArrayList<QALibQuestion>();
								for (QALibQuestion qaLibQuestion : qaLibQuestions) {
									if (qaLibQuestion.status == 1) {
										QALibQuestion theQALibQuestion = dbQALibQuestion
												.getInfoByPrimid(qaLibQuestion.primid);
										// An existing favorite is rewritten only when its
										// updatetime text changed. A new one waits for the batch
										// insert after the loop.
										if (theQALibQuestion.primid > 0) {
											if (!qaLibQuestion.updatetime.equals(theQALibQuestion.updatetime)) {
												dbQALibQuestion.updateInfo(qaLibQuestion);
											}
										} else {
											qaLibQuestionList.add(qaLibQuestion);
										}
									} else {
										// A favorite returned with a status other than 1 is
										// deleted locally by primid, even when it was never
										// stored.
										dbQALibQuestion.deleteByPrimid(qaLibQuestion.primid);
									}
								}
								dbQALibQuestion.newQALibQuestions(qaLibQuestionList);
							}
						}
						if (getQAFavoriteLibQuestionCallBack != null) {
							// Receives the parsed favorite list or an empty list, together with
							// the server's code.
							getQAFavoriteLibQuestionCallBack.OnGetQAFavoriteLibQuestionCallBack(result, qaLibQuestions);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					if (getQAFavoriteLibQuestionCallBack != null) {
						getQAFavoriteLibQuestionCallBack.OnGetQAFavoriteLibQuestionCallBack(-100, qaLibQuestions);
					}
				}
				Thread.currentThread().interrupt();
			}
		}).start();
	}

	public void setOnRemoveFavoriteLibQuestionCallBack(
			RemoveFavoriteLibQuestionCallBack removeFavoriteLibQuestionCallBack) {
		this.removeFavoriteLibQuestionCallBack = removeFavoriteLibQuestionCallBack;
	}

	/**
	 * Asks the server to remove favorite id. On result 1 it deletes the local question row with
	 * that same primid, so the caller has to pass the question's primid as id.
	 */
	public void removeFavoriteLib(final int id) {
		new Thread(new Runnable() {
			public void run() {
				QAPage qaPage = new QAPage(homeURL, encoding, context);
				String response = qaPage.removeFavoriteLib(id);
				if (Functions.isJson(response)) {
					try {
						JSONTokener JsonParser = new JSONTokener(response);
						JSONObject JSONObj = (JSONObject) JsonParser.nextValue();
						// The local row is deleted only when result is 1. If result is missing,
						// the JSONException skips both the delete and the callback.
						int result = JSONObj.getInt("result");
						if (result == 1) {
							DBQALibQuestion dbQALibQuestion = new DBQALibQuestion(Setting.getDB(context));
							dbQALibQuestion.deleteByPrimid(id);
						}
						if (removeFavoriteLibQuestionCallBack != null) {
							// The listener gets the raw server code, so values other than 1 and
							// -100 are the server's own.
							removeFavoriteLibQuestionCallBack.OnRemoveFavoriteLibQuestionCallBack(result);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					if (removeFavoriteLibQuestionCallBack != null) {
						// A non-JSON reply reports -100, and the local row stays in place.
						removeFavoriteLibQuestionCallBack.OnRemoveFavoriteLibQuestionCallBack(-100);
					}
				}
				Thread.currentThread().interrupt();
			}
		}).start();
	}

	public void setOnFavoriteLibQuestionCallBack(FavoriteLibQuestionCallBack favoriteLibQuestionCallBack) {
		this.favoriteLibQuestionCallBack = favoriteLibQuestionCallBack;
	}

	/**
	 * Sends content to be saved as a favorite and stores the single question the server returns in
	 * data.
	 */
	public void favoriteLib(final String content) {
		new Thread(new Runnable() {
			public void run() {
				QALibQuestion qaLibQuestion = new QALibQuestion();
				QAPage qaPage = new QAPage(homeURL, encoding, context);
				String response = qaPage.favoriteLib(content);
				if (Functions.isJson(response)) {
					try {
						JSONTokener JsonParser = new JSONTokener(response);
						JSONObject JSONObj = (JSONObject) JsonParser.nextValue();
						int result = JSONObj.getInt("result");
						if (result == 1) {
							String dataString = JSONObj.optString("data");
							// Here data must be a single JSON object, checked with
							// Functions.isJson rather than the length gate used for lists.
							if (Functions.isJson(dataString)) {
								DBQALibQuestion dbQALibQuestion = new DBQALibQuestion(Setting.getDB(context));
								qaLibQuestion = new Gson().fromJson(dataString, QALibQuestion.class);
								// Delete-then-insert on the same primid replaces any stored copy
								// instead of adding a second row next to it.
								dbQALibQuestion.deleteByPrimid(qaLibQuestion.primid);
								dbQALibQuestion.newQALibQuestion(qaLibQuestion);
							}
						}
						if (favoriteLibQuestionCallBack != null) {
							// The listener sees the stored question when parsing succeeded, or the
							// empty default object otherwise.
							favoriteLibQuestionCallBack.OnFavoriteLibQuestionCallBack(result, qaLibQuestion);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					if (favoriteLibQuestionCallBack != null) {
						favoriteLibQuestionCallBack.OnFavoriteLibQuestionCallBack(-100, qaLibQuestion);
					}
				}
				Thread.currentThread().interrupt();
			}
		}).start();
	}

	public void setOnNewQACallBack(NewQACallBack newQACallBack) {
		this.newQACallBack = newQACallBack;
	}

	/**
	 * Posts a new question built from id, content, libprimid and nums, then merges every section
	 * of the reply. Besides the question these are ask users, question users, answers, likes and
	 * comments, plus related account, info, IM, photo, requirement, location and credit records.
	 * Only the QA from data reaches the listener; the other sections go to the database alone.
	 */
	public void newQA(final int id, final String content, final int libprimid, final int nums) {
		new Thread(new Runnable() {
			public void run() {
				QA qa = new QA();
				QAPage qaPage = new QAPage(homeURL, encoding, context);
				String response = qaPage.newQA(id, content, libprimid, nums);
				if (Functions.isJson(response)) {
					try {
						JSONTokener JsonParser = new JSONTokener(response);
						JSONObject JSONObj = (JSONObject) JsonParser.nextValue();
						int result = JSONObj.getInt("result");
						if (result == 1) {
							// One Gson instance is reused for all sections of this reply.
							Gson gson = new Gson();

							String dataString = JSONObj.optString("data");
							// The QA is replaced by delete-then-insert on its primid. If data is
							// not a JSON object, the QA stays the empty default, but the sections
							// below are still merged, since they are not nested in this check.
							if (Functions.isJson(dataString)) {
								qa = gson.fromJson(dataString, QA.class);
								DBQA dbQA = new DBQA(Setting.getDB(context));
								dbQA.deleteByPrimid(qa.primid);
								dbQA.newQA(qa);
							}
							// askuser, answer, like and comment use delete-then-reinsert: every
							// received row is first removed by primid, and only status-1 rows are
							// inserted again. Example: primid 7 with status 0 and primid 8 with
							// status 1 leave no row 7 and a fresh copy of row 8.
							String askUserString = JSONObj.optString("askuser");
							if (askUserString.length() > 10) {
								List<QAAskUser> qaAskUserList = new ArrayList<QAAskUser>();
								List<QAAskUser> qaAskUsers = gson.fromJson(askUserString,
										new TypeToken<List<QAAskUser>>() {
										}.getType());
								DBQAAskUser dbQAAskUser = new DBQAAskUser(Setting.getDB(context));
								for (QAAskUser qaAskUser : qaAskUsers) {
									dbQAAskUser.deleteByPrimid(qaAskUser.primid);
									if (qaAskUser.status == 1) {
										qaAskUserList.add(qaAskUser);
									}
								}
								dbQAAskUser.newQAAskUsers(qaAskUserList);
							}
							// qauser uses lookup-and-update instead of delete-then-reinsert,
							// because a stored user row carries local unread counters that have to
							// be kept.
							String qaUserString = JSONObj.optString("qauser");
							if (qaUserString.length() > 10) {
								List<QAUser> qaUserList = new ArrayList<QAUser>();
								List<QAUser> qaUsers = gson.fromJson(qaUserString, new TypeToken<List<QAUser>>() {
								}.getType());
								DBQAUser dbQAUser = new DBQAUser(Setting.getDB(context));
								for (QAUser qaUser : qaUsers) {
									if (qaUser.status == 1) {
										QAUser theQAUser = dbQAUser.getInfoByPrimid(qaUser.primid);
										if (theQAUser.primid > 0) {
											// For a user already stored, all five new*nums
											// counters are copied from the stored row over the
											// server values. Example: stored newnums 3 and server
											// newnums 9 write a row with newnums 3.
											qaUser.newnums = theQAUser.newnums;
											qaUser.newmessagenums = theQAUser.newmessagenums;
											qaUser.newcommentnums = theQAUser.newcommentnums;
											qaUser.newfollownums = theQAUser.newfollownums;
											qaUser.newlikenums = theQAUser.newlikenums;
											dbQAUser.updateInfo(qaUser);
										} else {
											qaUserList.add(qaUser);
										}
									} else {
										// A user whose status is not 1 is deleted locally, without
										// first checking that a row existed.
										dbQAUser.deleteByPrimid(qaUser.primid);
									}
								}
								dbQAUser.newQAUsers(qaUserList);
							}
							String answerString = JSONObj.optString("answer");
							if (answerString.length() > 10) {
								List<QAAnswer> qaAnswerList = new ArrayList<QAAnswer>();
								List<QAAnswer> qaAnswers = gson.fromJson(answerString, new TypeToken<List<QAAnswer>>() {
								}.getType());
								DBQAAnswer dbQAAnswer = new DBQAAnswer(Setting.getDB(context));
								for (QAAnswer qaAnswer : qaAnswers) {
									dbQAAnswer.deleteByPrimid(qaAnswer.primid);
									if (qaAnswer.status == 1) {
										qaAnswerList.add(qaAnswer);
									}
								}
								// Answers that were all inactive still lead to this call, with an
								// empty list.
								dbQAAnswer.newQAAnswers(qaAnswerList);
							}
							String likeString = JSONObj.optString("like");
							if (likeString.length() > 10) {
								List<QALikeUser> qaLikeUserList = new ArrayList<QALikeUser>();
								List<QALikeUser> qaLikeUsers = gson.fromJson(likeString,
										new TypeToken<List<QALikeUser>>() {
										}.getType());
								DBQALikeUser dbQALikeUser = new DBQALikeUser(Setting.getDB(context));
								for (QALikeUser qaLikeUser : qaLikeUsers) {
									dbQALikeUser.deleteByPrimid(qaLikeUser.primid);
									if (qaLikeUser.status == 1) {
										qaLikeUserList.add(qaLikeUser);
									}
								}
								dbQALikeUser.newQALikeUsers(qaLikeUserList);
							}
							String commentString = JSONObj.optString("comment");
							if (commentString.length() > 10) {
								List<QAComment> qaCommentList = new ArrayList<QAComment>();
								List<QAComment> qaComments = gson.fromJson(commentString,
										new TypeToken<List<QAComment>>() {
										}.getType());
								DBQAComment dbQAComment = new DBQAComment(Setting.getDB(context));
								for (QAComment qaComment : qaComments) {
									dbQAComment.deleteByPrimid(qaComment.primid);
									if (qaComment.status == 1) {
										qaCommentList.add(qaComment);
									}
								}
								dbQAComment.newQAComments(qaCommentList);
							}
							// account, info and requirement entries carry no status check. They
							// are never deleted here; they are updated when updatetime differs or
							// inserted when missing.
							String accountString = JSONObj.optString("account", "");
							if (accountString.length() > 10) {
								List<UserAccount> addUserAccounts = new ArrayList<UserAccount>();
								List<UserAccount> userAccounts = gson.fromJson(accountString,
										new TypeToken<List<UserAccount>>() {
										}.getType());
								DBUserAccount dbUserAccount = new DBUserAccount(Setting.getDB(context));
								for (UserAccount userAccount : userAccounts) {
									UserAccount theUserAccount = dbUserAccount.getInfoByPrimid(userAccount.primid);
									if (theUserAccount.primid > 0) {
										if (!userAccount.updatetime.equals(theUserAccount.updatetime)) {
											dbUserAccount.updateInfo(userAccount);
										}
									} else {
										addUserAccounts.add(userAccount);
									}
								}
								dbUserAccount.newUserAccounts(addUserAccounts);
							}
							String infoString = JSONObj.optString("info", "");
							if (infoString.length() > 10) {
								List<UserInfo> addUserInfos = new ArrayList<UserInfo>();
								List<UserInfo> userInfos = gson.fromJson(infoString, new TypeToken<List<UserInfo>>() {
								}.getType());
								DBUserInfo dbUserInfo = new DBUserInfo(Setting.getDB(context));
								for (UserInfo userInfo : userInfos) {
									// Info is looked up by userprimid, not primid. The stored row
									// counts as present when its own primid is positive.
									UserInfo theUserInfo = dbUserInfo.getInfoByUserPrimid(userInfo.userprimid);
									if (theUserInfo.primid > 0) {
										if (!userInfo.updatetime.equals(theUserInfo.updatetime)) {
											dbUserInfo.updateInfo(userInfo);
										}
									} else {
										addUserInfos.add(userInfo);
									}
								}
								dbUserInfo.newUserInfos(addUserInfos);
							}
							// IM rows are rewritten whenever a stored row exists, with no
							// updatetime comparison; otherwise they are batched for insert.
							String imString = JSONObj.optString("im");
							if (imString.length() > 10) {
								DBUserIM dbUserIM = new DBUserIM(Setting.getDB(context));
								List<UserIM> userIMs = gson.fromJson(imString, new TypeToken<List<UserIM>>() {
								}.getType());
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
							// Photo sections only add rows: a photo whose primid already exists
							// keeps its stored copy even if the server's differs, and none is
							// updated or deleted here.
							String avatarString = JSONObj.optString("avatar", "");
							if (avatarString.length() > 10) {
								List<UserPhoto> userPhotoList = new ArrayList<UserPhoto>();
								List<UserPhoto> userPhotos = gson.fromJson(avatarString,
										new TypeToken<List<UserPhoto>>() {
										}.getType());
								DBUserPhoto dbUserPhoto = new DBUserPhoto(Setting.getDB(context));
								for (UserPhoto userPhoto : userPhotos) {
									if (!dbUserPhoto.isExistByPrimid(userPhoto.primid)) {
										userPhotoList.add(userPhoto);
									}
								}
								dbUserPhoto.newUserPhotos(userPhotoList);
							}
							// idphoto goes into the same photo table as avatar, so both sections
							// share one primid space.
							String idPhotoString = JSONObj.optString("idphoto", "");
							if (idPhotoString.length() > 10) {
								List<UserPhoto> userPhotoList = new ArrayList<UserPhoto>();
								List<UserPhoto> userPhotos = gson.fromJson(idPhotoString,
										new TypeToken<List<UserPhoto>>() {
										}.getType());
								DBUserPhoto dbUserPhoto = new DBUserPhoto(Setting.getDB(context));
								for (UserPhoto userPhoto : userPhotos) {
									if (!dbUserPhoto.isExistByPrimid(userPhoto.primid)) {
										userPhotoList.add(userPhoto);
									}
								}
								dbUserPhoto.newUserPhotos(userPhotoList);
							}
							String requirementString = JSONObj.optString("requirement", "");
							if (requirementString.length() > 10) {
								List<UserRequirement> addUserRequirements = new ArrayList<UserRequirement>();
								List<UserRequirement> userRequirements = gson.fromJson(requirementString,
										new TypeToken<List<UserRequirement>>() {
										}.getType());
								DBUserRequirement dbUserRequirement = new DBUserRequirement(Setting.getDB(context));
								for (UserRequirement userRequirement : userRequirements) {
									UserRequirement theUserRequirement = dbUserRequirement
											.getInfoByUserPrimid(userRequirement.userprimid);
									if (theUserRequirement.primid > 0) {
										if (!userRequirement.updatetime.equals(theUserRequirement.updatetime)) {
											dbUserRequirement.updateInfo(userRequirement);
										}
									} else {
										addUserRequirements.add(userRequirement);
									}
								}
								dbUserRequirement.newUserRequirements(addUserRequirements);
							}
							// Locations follow the keep-or-remove rule, with the lookup done
							// through getInfoArrByPrimid.
							String locationString = JSONObj.optString("location", "");
							if (locationString.length() > 10) {
								List<Location> addLocations = new ArrayList<Location>();
								List<Location> locations = gson.fromJson(locationString,
										new TypeToken<List<Location>>() {
										}.getType());
								DBLocation dbLocation = new DBLocation(Setting.getDB(context));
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
								dbLocation.newLocations(addLocations);
							}
							// locationthumb entries are also UserPhoto rows in the shared photo
							// table, added only when their primid is missing.
							String locationThumbString = JSONObj.optString("locationthumb", "");
							if (locationThumbString.length() > 10) {
								List<UserPhoto> userPhotoList = new ArrayList<UserPhoto>();
								List<UserPhoto> userPhotos = gson.fromJson(locationThumbString,
										new TypeToken<List<UserPhoto>>() {
										}.getType());
								DBUserPhoto dbUserPhoto = new DBUserPhoto(Setting.getDB(context));
								for (UserPhoto userPhoto : userPhotos) {
									if (!dbUserPhoto.isExistByPrimid(userPhoto.primid)) {
										userPhotoList.add(userPhoto);
									}
								}
								dbUserPhoto.newUserPhotos(userPhotoList);
							}
							// Credits follow the same keep-or-remove rule as locations, looked up
							// with getInfoByPrimid.
							String creditString = JSONObj.optString("credit", "");
							if (creditString.length() > 10) {
								List<Credit> creditList = new ArrayList<Credit>();
								List<Credit> credits = gson.fromJson(creditString, new TypeToken<List<Credit>>() {
								}.getType());
								DBCredit dbCredit = new DBCredit(Setting.getDB(context));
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
						// The listener gets the parsed QA, or the empty default when data was not
						// a JSON object or result was not 1.
						if (newQACallBack != null) {
							newQACallBack.OnNewQACallBack(result, qa);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					if (newQACallBack != null) {
						newQACallBack.OnNewQACallBack(-100, qa);
					}
				}
				Thread.currentThread().interrupt();
			}
		}).start();
	}

	public void setOnQAInfoCallBack(QAInfoCallBack qaInfoCallBack) {
		this.qaInfoCallBack = qaInfoCallBack;
	}

	/**
	 * Loads one question using id, nums and hid and merges the same sections as newQA. The
	 * listener receives the question together with the answer, comment, question-user and like
	 * lists taken directly from the reply.
	 */
	public void qaInfo(final int id, final int nums, final int hid) {
		new Thread(new Runnable() {
			public void run() {
				QA qa = new QA();
				// All four lists start empty so the listener never gets null for a section that
				// was missing, too short or not reached.
				List<QAAnswer> qaAnswers = new ArrayList<QAAnswer>();
				List<QAComment> qaComments = new ArrayList<QAComment>();
				List<QAUser> qaUsers = new ArrayList<QAUser>();
				List<QALikeUser> qaLikeUsers = new ArrayList<QALikeUser>();
				QAPage qaPage = new QAPage(homeURL, encoding, context);
				String response = qaPage.qaInfo(id, nums, hid);
				if (Functions.isJson(response)) {
					try {
						JSONTokener JsonParser = new JSONTokener(response);
						JSONObject JSONObj = (JSONObject) JsonParser.nextValue();
						int result = JSONObj.getInt("result");
						if (result == 1) {
							Gson gson = new Gson();

							String dataString = JSONObj.optString("data");
							// Unlike newQA, every section below sits inside this check. A data
							// value that is not a JSON object therefore leaves all tables
							// untouched and all four lists empty.
							if (Functions.isJson(dataString)) {
								qa = gson.fromJson(dataString, QA.class);
								DBQA dbQA = new DBQA(Setting.getDB(context));
								dbQA.deleteByPrimid(qa.primid);
								dbQA.newQA(qa);

								// Ask users are stored but not returned. The rule is
								// delete-then-reinsert by status, as in newQA.
								String askUserString = JSONObj.optString("askuser");
								if (askUserString.length() > 10) {
									List<QAAskUser> qaAskUserList = new ArrayList<QAAskUser>();
									List<QAAskUser> qaAskUsers = gson.fromJson(askUserString,
											new TypeToken<List<QAAskUser>>() {
											}.getType());
									DBQAAskUser dbQAAskUser = new DBQAAskUser(Setting.getDB(context));
									for (QAAskUser qaAskUser : qaAskUsers) {
										dbQAAskUser.deleteByPrimid(qaAskUser.primid);
										if (qaAskUser.status == 1) {
											qaAskUserList.add(qaAskUser);
										}
									}
									dbQAAskUser.newQAAskUsers(qaAskUserList);
								}
								String qaUserString = JSONObj.optString("qauser");
								if (qaUserString.length() > 10) {
									List<QAUser> qaUserList = new ArrayList<QAUser>();
									// Assigns straight to the list that is returned, so the
									// listener sees every server entry, status 1 or not.
									qaUsers = gson.fromJson(qaUserString, new TypeToken<List<QAUser>>() {
									}.getType());
									DBQAUser dbQAUser = new DBQAUser(Setting.getDB(context));
									for (QAUser qaUser : qaUsers) {
										if (qaUser.status == 1) {
											QAUser theQAUser = dbQAUser.getInfoByPrimid(qaUser.primid);
											if (theQAUser.primid > 0) {
												// These counters are written into the same objects
												// qaUsers holds. For users already stored, the
												// listener therefore sees the stored counters, not
												// the server's.
												qaUser.newnums = theQAUser.newnums;
												qaUser.newmessagenums = theQAUser.newmessagenums;
												qaUser.newcommentnums = theQAUser.newcommentnums;
												qaUser.newfollownums = theQAUser.newfollownums;
												qaUser.newlikenums = theQAUser.newlikenums;
												dbQAUser.updateInfo(qaUser);
											} else {
												qaUserList.add(qaUser);
											}
										} else {
											dbQAUser.deleteByPrimid(qaUser.primid);
										}
									}
									dbQAUser.newQAUsers(qaUserList);
								}
								String answerString = JSONObj.optString("answer");
								if (answerString.length() > 10) {
									List<QAAnswer> qaAnswerList = new ArrayList<QAAnswer>();
									// qaAnswers becomes the full server list. Entries with another
									// status are deleted locally but remain in what the listener
									// gets.
									qaAnswers = gson.fromJson(answerString, new TypeToken<List<QAAnswer>>() {
									}.getType());
									DBQAAnswer dbQAAnswer = new DBQAAnswer(Setting.getDB(context));
									for (QAAnswer qaAnswer : qaAnswers) {
										dbQAAnswer.deleteByPrimid(qaAnswer.primid);
										if (qaAnswer.status == 1) {
											qaAnswerList.add(qaAnswer);
										}
									}
									dbQAAnswer.newQAAnswers(qaAnswerList);
								}
								String likeString = JSONObj.optString("like");
								if (likeString.length() > 10) {
									List<QALikeUser> qaLikeUserList = new ArrayList<QALikeUser>();
									// Likes are handled the same way: the returned list mirrors
									// the reply, while the table keeps only status-1 rows.
									qaLikeUsers = gson.fromJson(likeString, new TypeToken<List<QALikeUser>>() {
									}.getType());
									DBQALikeUser dbQALikeUser = new DBQALikeUser(Setting.getDB(context));
									for (QALikeUser qaLikeUser : qaLikeUsers) {
										dbQALikeUser.deleteByPrimid(qaLikeUser.primid);
										if (qaLikeUser.status == 1) {
											qaLikeUserList.add(qaLikeUser);
										}
									}
									dbQALikeUser.newQALikeUsers(qaLikeUserList);
								}
								String commentString = JSONObj.optString("comment");
								if (commentString.length() > 10) {
									List<QAComment> qaCommentList = new ArrayList<QAComment>();
									// Comments are handled the same way; a comment removed on the
									// server stays visible in the callback list but leaves the
									// local table.
									qaComments = gson.fromJson(commentString, new TypeToken<List<QAComment>>() {
									}.getType());
									DBQAComment dbQAComment = new DBQAComment(Setting.getDB(context));
									for (QAComment qaComment : qaComments) {
										dbQAComment.deleteByPrimid(qaComment.primid);
										if (qaComment.status == 1) {
											qaCommentList.add(qaComment);
										}
									}
									dbQAComment.newQAComments(qaCommentList);
								}
								// The user-related sections from here on are stored only; none of
								// them reaches the listener.
								String accountString = JSONObj.optString("account", "");
								if (accountString.length() > 10) {
									List<UserAccount> addUserAccounts = new ArrayList<UserAccount>();
									List<UserAccount> userAccounts = gson.fromJson(accountString,
											new TypeToken<List<UserAccount>>() {
											}.getType());
									DBUserAccount dbUserAccount = new DBUserAccount(Setting.getDB(context));
									for (UserAccount userAccount : userAccounts) {
										UserAccount theUserAccount = dbUserAccount.getInfoByPrimid(userAccount.primid);
										if (theUserAccount.primid > 0) {
											if (!userAccount.updatetime.equals(theUserAccount.updatetime)) {
												dbUserAccount.updateInfo(userAccount);
											}
										} else {
											addUserAccounts.add(userAccount);
										}
									}
									dbUserAccount.newUserAccounts(addUserAccounts);
								}
								String infoString = JSONObj.optString("info", "");
								if (infoString.length() > 10) {
									List<UserInfo> addUserInfos = new ArrayList<UserInfo>();
									List<UserInfo> userInfos = gson.fromJson(infoString, new TypeToken<List<UserInfo>>() {
									}.getType());
									DBUserInfo dbUserInfo = new DBUserInfo(Setting.getDB(context));
									for (UserInfo userInfo : userInfos) {
										UserInfo theUserInfo = dbUserInfo.getInfoByUserPrimid(userInfo.userprimid);
										if (theUserInfo.primid > 0) {
											if (!userInfo.updatetime.equals(theUserInfo.updatetime)) {
												dbUserInfo.updateInfo(userInfo);
											}
										} else {
											addUserInfos.add(userInfo);
										}
									}
									dbUserInfo.newUserInfos(addUserInfos);
								}
								// optString without a fallback still yields "" for a missing im
								// key, so the length gate skips it like the sections that pass "".
								String imString = JSONObj.optString("im");
								if (imString.length() > 10) {
									DBUserIM dbUserIM = new DBUserIM(Setting.getDB(context));
									List<UserIM> userIMs = gson.fromJson(imString, new TypeToken<List<UserIM>>() {
									}.getType());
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
								// Avatars are inserted only when absent, so a stored avatar row is
								// never refreshed by this call.
								String avatarString = JSONObj.optString("avatar", "");
								if (avatarString.length() > 10) {
									List<UserPhoto> userPhotoList = new ArrayList<UserPhoto>();
									List<UserPhoto> userPhotos = gson.fromJson(avatarString,
											new TypeToken<List<UserPhoto>>() {
											}.getType());
									DBUserPhoto dbUserPhoto = new DBUserPhoto(Setting.getDB(context));
									for (UserPhoto userPhoto : userPhotos) {
										if (!dbUserPhoto.isExistByPrimid(userPhoto.primid)) {
											userPhotoList.add(userPhoto);
										}
									}
									dbUserPhoto.newUserPhotos(userPhotoList);
								}
								String idPhotoString = JSONObj.optString("idphoto", "");
								if (idPhotoString.length() > 10) {
									List<UserPhoto> userPhotoList = new ArrayList<UserPhoto>();
									List<UserPhoto> userPhotos = gson.fromJson(idPhotoString,
											new TypeToken<List<UserPhoto>>() {
											}.getType());
									DBUserPhoto dbUserPhoto = new DBUserPhoto(Setting.getDB(context));
									for (UserPhoto userPhoto : userPhotos) {
										if (!dbUserPhoto.isExistByPrimid(userPhoto.primid)) {
											userPhotoList.add(userPhoto);
										}
									}
									dbUserPhoto.newUserPhotos(userPhotoList);
								}
								String requirementString = JSONObj.optString("requirement", "");
								if (requirementString.length() > 10) {
									List<UserRequirement> addUserRequirements = new ArrayList<UserRequirement>();
									List<UserRequirement> userRequirements = gson.fromJson(requirementString,
											new TypeToken<List<UserRequirement>>() {
											}.getType());
									DBUserRequirement dbUserRequirement = new DBUserRequirement(Setting.getDB(context));
									for (UserRequirement userRequirement : userRequirements) {
										UserRequirement theUserRequirement = dbUserRequirement
												.getInfoByUserPrimid(userRequirement.userprimid);
										if (theUserRequirement.primid > 0) {
											if (!userRequirement.updatetime.equals(theUserRequirement.updatetime)) {
												dbUserRequirement.updateInfo(userRequirement);
											}
										} else {
											addUserRequirements.add(userRequirement);
										}
									}
									dbUserRequirement.newUserRequirements(addUserRequirements);
								}
								// Locations with status 1 and a changed updatetime are updated,
								// new ones are batched, and any other status deletes the local
								// row.
								String locationString = JSONObj.optString("location", "");
								if (locationString.length() > 10) {
									List<Location> addLocations = new ArrayList<Location>();
									List<Location> locations = gson.fromJson(locationString,
											new TypeToken<List<Location>>() {
											}.getType());
									DBLocation dbLocation = new DBLocation(Setting.getDB(context));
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
									dbLocation.newLocations(addLocations);
								}
								String locationThumbString = JSONObj.optString("locationthumb", "");
								if (locationThumbString.length() > 10) {
									List<UserPhoto> userPhotoList = new ArrayList<UserPhoto>();
									List<UserPhoto> userPhotos = gson.fromJson(locationThumbString,
											new TypeToken<List<UserPhoto>>() {
											}.getType());
									DBUserPhoto dbUserPhoto = new DBUserPhoto(Setting.getDB(context));
									for (UserPhoto userPhoto : userPhotos) {
										if (!dbUserPhoto.isExistByPrimid(userPhoto.primid)) {
											userPhotoList.add(userPhoto);
										}
									}
									dbUserPhoto.newUserPhotos(userPhotoList);
								}
								// Credits finish the merge. Every table write for this reply is
								// done before the listener below is called.
								String creditString = JSONObj.optString("credit", "");
								if (creditString.length() > 10) {
									List<Credit> creditList = new ArrayList<Credit>();
									List<Credit> credits = gson.fromJson(creditString, new TypeToken<List<Credit>>() {
									}.getType());
									DBCredit dbCredit = new DBCredit(Setting.getDB(context));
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
						}
						// Called for any parsed result. When result was not 1, the listener gets
						// the default QA and four empty lists.
						if (qaInfoCallBack != null) {
							qaInfoCallBack.OnQAInfoCallBack(result, qa, qaAnswers, qaComments, qaUsers, qaLikeUsers);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					if (qaInfoCallBack != null) {
						qaInfoCallBack.OnQAInfoCallBack(-100, qa, qaAnswers, qaComments, qaUsers, qaLikeUsers);
					}
				}
				Thread.currentThread().interrupt();
			}
		}).start();
	}

	public void setOnAnswerCallBack(AnswerCallBack answerCallBack) {
		this.answerCallBack = answerCallBack;
	}

	/**
	 * Posts an answer with content and at to question id. It then stores the returned answer and
	 * the refreshed parent QA from the reply.
	 */
	public void answer(final int id, final String content, final int at) {
		new Thread(new Runnable() {
			public void run() {
				QAAnswer qaAnswer = new QAAnswer();
				QAPage qaPage = new QAPage(homeURL, encoding, context);
				String response = qaPage.answer(id, content, at);
				if (Functions.isJson(response)) {
					try {
						JSONTokener JsonParser = new JSONTokener(response);
						JSONObject JSONObj = (JSONObject) JsonParser.nextValue();
						int result = JSONObj.getInt("result");
						if (result == 1) {
							Gson gson = new Gson();

							String dataString = JSONObj.optString("data");
							// The answer in data passes the 10-character gate rather than
							// Functions.isJson, so any longer text is handed to Gson as a single
							// QAAnswer.
							if (dataString.length() > 10) {
								qaAnswer = gson.fromJson(dataString, QAAnswer.class);
								DBQAAnswer dbQAAnswer = new DBQAAnswer(Setting.getDB(context));
								// Delete-then-insert by primid replaces any stored copy of this
								// answer, with no status check.
								dbQAAnswer.deleteByPrimid(qaAnswer.primid);
								dbQAAnswer.newQAAnswer(qaAnswer);
							}
							// The qa section carries the parent question again. It is replaced
							// locally by delete-then-insert and is not returned to the listener.
							String qaString = JSONObj.optString("qa");
							if (qaString.length() > 10) {
								QA qa = gson.fromJson(qaString, QA.class);
								DBQA dbQA = new DBQA(Setting.getDB(context));
								dbQA.deleteByPrimid(qa.primid);
								dbQA.newQA(qa);
							}
						}
						if (answerCallBack != null) {
							// The listener gets the stored answer, or the empty default when
							// result was not 1 or data was ten characters or fewer.
							answerCallBack.OnAnswerCallBack(result, qaAnswer);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					if (answerCallBack != null) {
						answerCallBack.OnAnswerCallBack(-100, qaAnswer);
					}
				}
				Thread.currentThread().interrupt();
			}
		}).start();
	}

	public void setOnGetListCallBack(GetListCallBack getListCallBack) {
		this.getListCallBack = getListCallBack;
	}

	/**
	 * Fetches question users for id within the time window and paging arguments and merges them,
	 * adding server unread counters to stored ones. It also merges ask users, questions, answers,
	 * likes, comments and related records, and reports both the full user list and the users with
	 * new items.
	 */
	public void getList(final int id, final String beginTime, final String endTime, final int nums, final int begin,
			final int offset) {
		new Thread(new Runnable() {
			public void run() {
				List<QAUser> qaUsers = new ArrayList<QAUser>();
				List<QAUser> newNumsQAUsers = new ArrayList<QAUser>();
				QAPage qaPage = new QAPage(homeURL, encoding, context);
				String response = qaPage.getList(id, beginTime, endTime, nums, begin, offset);
				if (Functions.isJson(response)) {
					try {
						JSONTokener JsonParser = new JSONTokener(response);
						JSONObject JSONObj = (JSONObject) JsonParser.nextValue();
						int result = JSONObj.getInt("result");
						if (result == 1) {
							Gson gson = new Gson();

							String dataString = JSONObj.optString("data");
							if (dataString.length() > 10) {
								List<QAUser> qaUserList = new ArrayList<QAUser>();
								qaUsers = gson.fromJson(dataString, new TypeToken<List<QAUser>>() {
								}.getType());
								DBQAUser dbQAUser = new DBQAUser(Setting.getDB(context));
								for (QAUser qaUser : qaUsers) {
									if (qaUser.status == 1) {
										// Checked on the server value, before the sum below. The
										// list holds the same object, so the += that follows shows
										// in it too. Example: server newnums 2 and stored 3 put
										// the user in this list, and both lists show 5.
										if (qaUser.newnums > 0) {
											newNumsQAUsers.add(qaUser);
										}
										QAUser theQAUser = dbQAUser.getInfoByPrimid(qaUser.primid);
										if (theQAUser.primid > 0) {
											// Here the counters accumulate instead of being copied
											// as in newQA: stored plus server for all five. Each
											// call adds the server counts on top of what is
											// stored.
											qaUser.newnums += theQAUser.newnums;
											qaUser.newmessagenums += theQAUser.newmessagenums;
											qaUser.newcommentnums += theQAUser.newcommentnums;
											qaUser.newfollownums += theQAUser.newfollownums;
											qaUser.newlikenums += theQAUser.newlikenums;
											dbQAUser.updateInfo(qaUser);
										} else {
											qaUserList.add(qaUser);
										}
									} else {
										// A status other than 1 deletes the user locally, but the
										// object stays in qaUsers for the listener.
										dbQAUser.deleteByPrimid(qaUser.primid);
									}
								}
								dbQAUser.newQAUsers(qaUserList);
							}
							String askUserString = JSONObj.optString("askuser");
							if (askUserString.length() > 10) {
								List<QAAskUser> qaAskUserList = new ArrayList<QAAskUser>();
								List<QAAskUser> qaAskUsers = gson.fromJson(askUserString,
										new TypeToken<List<QAAskUser>>() {
										}.getType());
								DBQAAskUser dbQAAskUser = new DBQAAskUser(Setting.getDB(context));
								for (QAAskUser qaAskUser : qaAskUsers) {
									dbQAAskUser.deleteByPrimid(qaAskUser.primid);
									if (qaAskUser.status == 1) {
										qaAskUserList.add(qaAskUser);
									}
								}
								dbQAAskUser.newQAAskUsers(qaAskUserList);
							}
							// In this reply qa is a list, not the single object seen in answer and
							// comment. It is merged by delete-then-reinsert, so questions with
							// another status end up removed.
							String qaString = JSONObj.optString("qa");
							if (qaString.length() > 10) {
								List<QA> qaList = new ArrayList<QA>();
								List<QA> qas = gson.fromJson(qaString, new TypeToken<List<QA>>() {
								}.getType());
								DBQA dbQA = new DBQA(Setting.getDB(context));
								for (QA qa : qas) {
									dbQA.deleteByPrimid(qa.primid);
									if (qa.status == 1) {
										qaList.add(qa);
									}
								}
								dbQA.newQAs(qaList);
							}
							// Answers, likes and comments are stored by delete-then-reinsert but
							// are not returned by this call.
							String answerString = JSONObj.optString("answer");
							if (answerString.length() > 10) {
								List<QAAnswer> qaAnswerList = new ArrayList<QAAnswer>();
								List<QAAnswer> qaAnswers = gson.fromJson(answerString, new TypeToken<List<QAAnswer>>() {
								}.getType());
								DBQAAnswer dbQAAnswer = new DBQAAnswer(Setting.getDB(context));
								for (QAAnswer qaAnswer : qaAnswers) {
									dbQAAnswer.deleteByPrimid(qaAnswer.primid);
									if (qaAnswer.status == 1) {
										qaAnswerList.add(qaAnswer);
									}
								}
								dbQAAnswer.newQAAnswers(qaAnswerList);
							}
							String likeString = JSONObj.optString("like");
							if (likeString.length() > 10) {
								List<QALikeUser> qaLikeUserList = new ArrayList<QALikeUser>();
								List<QALikeUser> qaLikeUsers = gson.fromJson(likeString,
										new TypeToken<List<QALikeUser>>() {
										}.getType());
								DBQALikeUser dbQALikeUser = new DBQALikeUser(Setting.getDB(context));
								for (QALikeUser qaLikeUser : qaLikeUsers) {
									dbQALikeUser.deleteByPrimid(qaLikeUser.primid);
									if (qaLikeUser.status == 1) {
										qaLikeUserList.add(qaLikeUser);
									}
								}
								dbQALikeUser.newQALikeUsers(qaLikeUserList);
							}
							String commentString = JSONObj.optString("comment");
							if (commentString.length() > 10) {
								List<QAComment> qaCommentList = new ArrayList<QAComment>();
								List<QAComment> qaComments = gson.fromJson(commentString,
										new TypeToken<List<QAComment>>() {
										}.getType());
								DBQAComment dbQAComment = new DBQAComment(Setting.getDB(context));
								for (QAComment qaComment : qaComments) {
									dbQAComment.deleteByPrimid(qaComment.primid);
									if (qaComment.status == 1) {
										qaCommentList.add(qaComment);
									}
								}
								dbQAComment.newQAComments(qaCommentList);
							}
							// The account, info, IM, photo, requirement, location and credit
							// merges below match newQA step for step.
							String accountString = JSONObj.optString("account", "");
							if (accountString.length() > 10) {
								List<UserAccount> addUserAccounts = new ArrayList<UserAccount>();
								List<UserAccount> userAccounts = gson.fromJson(accountString,
										new TypeToken<List<UserAccount>>() {
										}.getType());
								DBUserAccount dbUserAccount = new DBUserAccount(Setting.getDB(context));
								for (UserAccount userAccount : userAccounts) {
									UserAccount theUserAccount = dbUserAccount.getInfoByPrimid(userAccount.primid);
									if (theUserAccount.primid > 0) {
										if (!userAccount.updatetime.equals(theUserAccount.updatetime)) {
											dbUserAccount.updateInfo(userAccount);
										}
									} else {
										addUserAccounts.add(userAccount);
									}
								}
								dbUserAccount.newUserAccounts(addUserAccounts);
							}
							String infoString = JSONObj.optString("info", "");
							if (infoString.length() > 10) {
								List<UserInfo> addUserInfos = new ArrayList<UserInfo>();
								List<UserInfo> userInfos = gson.fromJson(infoString, new TypeToken<List<UserInfo>>() {
								}.getType());
								DBUserInfo dbUserInfo = new DBUserInfo(Setting.getDB(context));
								for (UserInfo userInfo : userInfos) {
									UserInfo theUserInfo = dbUserInfo.getInfoByUserPrimid(userInfo.userprimid);
									if (theUserInfo.primid > 0) {
										if (!userInfo.updatetime.equals(theUserInfo.updatetime)) {
											dbUserInfo.updateInfo(userInfo);
										}
									} else {
										addUserInfos.add(userInfo);
									}
								}
								dbUserInfo.newUserInfos(addUserInfos);
							}
							// Stored IM rows are overwritten on every call, whatever their
							// updatetime.
							String imString = JSONObj.optString("im");
							if (imString.length() > 10) {
								DBUserIM dbUserIM = new DBUserIM(Setting.getDB(context));
								List<UserIM> userIMs = gson.fromJson(imString, new TypeToken<List<UserIM>>() {
								}.getType());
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
							// Photo rows, whether avatar, idphoto or locationthumb, are only ever
							// added, never replaced.
							String avatarString = JSONObj.optString("avatar", "");
							if (avatarString.length() > 10) {
								List<UserPhoto> userPhotoList = new ArrayList<UserPhoto>();
								List<UserPhoto> userPhotos = gson.fromJson(avatarString,
										new TypeToken<List<UserPhoto>>() {
										}.getType());
								DBUserPhoto dbUserPhoto = new DBUserPhoto(Setting.getDB(context));
								for (UserPhoto userPhoto : userPhotos) {
									if (!dbUserPhoto.isExistByPrimid(userPhoto.primid)) {
										userPhotoList.add(userPhoto);
									}
								}
								dbUserPhoto.newUserPhotos(userPhotoList);
							}
							String idPhotoString = JSONObj.optString("idphoto", "");
							if (idPhotoString.length() > 10) {
								List<UserPhoto> userPhotoList = new ArrayList<UserPhoto>();
								List<UserPhoto> userPhotos = gson.fromJson(idPhotoString,
										new TypeToken<List<UserPhoto>>() {
										}.getType());
								DBUserPhoto dbUserPhoto = new DBUserPhoto(Setting.getDB(context));
								for (UserPhoto userPhoto : userPhotos) {
									if (!dbUserPhoto.isExistByPrimid(userPhoto.primid)) {
										userPhotoList.add(userPhoto);
									}
								}
								dbUserPhoto.newUserPhotos(userPhotoList);
							}
							// Requirements are keyed by userprimid, so at most the row found for
							// that user is updated.
							String requirementString = JSONObj.optString("requirement", "");
							if (requirementString.length() > 10) {
								List<UserRequirement> addUserRequirements = new ArrayList<UserRequirement>();
								List<UserRequirement> userRequirements = gson.fromJson(requirementString,
										new TypeToken<List<UserRequirement>>() {
										}.getType());
								DBUserRequirement dbUserRequirement = new DBUserRequirement(Setting.getDB(context));
								for (UserRequirement userRequirement : userRequirements) {
									UserRequirement theUserRequirement = dbUserRequirement
											.getInfoByUserPrimid(userRequirement.userprimid);
									if (theUserRequirement.primid > 0) {
										if (!userRequirement.updatetime.equals(theUserRequirement.updatetime)) {
											dbUserRequirement.updateInfo(userRequirement);
										}
									} else {
										addUserRequirements.add(userRequirement);
									}
								}
								dbUserRequirement.newUserRequirements(addUserRequirements);
							}
							// Locations with a status other than 1 are deleted even when this
							// reply is the first time they appear.
							String locationString = JSONObj.optString("location", "");
							if (locationString.length() > 10) {
								List<Location> addLocations = new ArrayList<Location>();
								List<Location> locations = gson.fromJson(locationString,
										new TypeToken<List<Location>>() {
										}.getType());
								DBLocation dbLocation = new DBLocation(Setting.getDB(context));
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
								dbLocation.newLocations(addLocations);
							}
							String locationThumbString = JSONObj.optString("locationthumb", "");
							if (locationThumbString.length() > 10) {
								List<UserPhoto> userPhotoList = new ArrayList<UserPhoto>();
								List<UserPhoto> userPhotos = gson.fromJson(locationThumbString,
										new TypeToken<List<UserPhoto>>() {
										}.getType());
								DBUserPhoto dbUserPhoto = new DBUserPhoto(Setting.getDB(context));
								for (UserPhoto userPhoto : userPhotos) {
									if (!dbUserPhoto.isExistByPrimid(userPhoto.primid)) {
										userPhotoList.add(userPhoto);
									}
								}
								dbUserPhoto.newUserPhotos(userPhotoList);
							}
							// Credits use the keep-or-remove rule, the last table merged before
							// the listener runs.
							String creditString = JSONObj.optString("credit", "");
							if (creditString.length() > 10) {
								List<Credit> creditList = new ArrayList<Credit>();
								List<Credit> credits = gson.fromJson(creditString, new TypeToken<List<Credit>>() {
								}.getType());
								DBCredit dbCredit = new DBCredit(Setting.getDB(context));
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
						// qaUsers is the raw data list, status other than 1 included.
						// newNumsQAUsers holds only active users whose server newnums was above
						// zero.
						if (getListCallBack != null) {
							getListCallBack.OnGetListCallBack(result, qaUsers, newNumsQAUsers);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					if (getListCallBack != null) {
						// A non-JSON reply reports -100 with both lists empty.
						getListCallBack.OnGetListCallBack(-100, qaUsers, newNumsQAUsers);
					}
				}
				Thread.currentThread().interrupt();
			}
		}).start();
	}

	public void setOnCommentCallBack(CommentCallBack commentCallBack) {
		this.commentCallBack = commentCallBack;
	}

	/**
	 * Posts a comment with content, at and hid on question id, then stores the comment, the
	 * question user and the parent QA from the reply.
	 */
	public void comment(final int id, final String content, final int at, final int hid) {
		new Thread(new Runnable() {
			public void run() {
				QAComment qaComment = new QAComment();
				QAPage qaPage = new QAPage(homeURL, encoding, context);
				String response = qaPage.comment(id, content, at, hid);
				if (Functions.isJson(response)) {
					try {
						JSONTokener JsonParser = new JSONTokener(response);
						JSONObject JSONObj = (JSONObject) JsonParser.nextValue();
						int result = JSONObj.getInt("result");
						if (result == 1) {
							Gson gson = new Gson();
							String dataString = JSONObj.optString("data");
							// Each section in this reply is a single object, so Functions.isJson
							// is the gate instead of the length check.
							if (Functions.isJson(dataString)) {
								qaComment = gson.fromJson(dataString, QAComment.class);
								DBQAComment dbQAComment = new DBQAComment(Setting.getDB(context));
								// The comment is inserted without a prior delete by primid, unlike
								// the answer stored in answer().
								dbQAComment.newQAComment(qaComment);
							}
							String qaUserString = JSONObj.optString("qauser");
							// qauser is a single object here, not a list as in newQA and qaInfo.
							if (Functions.isJson(qaUserString)) {
								QAUser qaUser = gson.fromJson(qaUserString, QAUser.class);
								DBQAUser dbQAUser = new DBQAUser(Setting.getDB(context));
								if (qaUser.status == 1) {
									QAUser theQAUser = dbQAUser.getInfoByPrimid(qaUser.primid);
									if (theQAUser.primid > 0) {
										// Mixed merge: newnums becomes stored plus server, while
										// the other four counters are copied from the stored row.
										// Example: stored newnums 4 and newcommentnums 2, with
										// server 1 and 6, keep newnums 5 and newcommentnums 2.
										qaUser.newnums += theQAUser.newnums;
										qaUser.newmessagenums = theQAUser.newmessagenums;
										qaUser.newcommentnums = theQAUser.newcommentnums;
										qaUser.newfollownums = theQAUser.newfollownums;
										qaUser.newlikenums = theQAUser.newlikenums;
										dbQAUser.updateInfo(qaUser);
									} else {
										// A user not yet stored is inserted with the server's
										// counters unchanged.
										dbQAUser.newQAUser(qaUser);
									}
								} else {
									dbQAUser.deleteByPrimid(qaUser.primid);
								}
							}
							String qaString = JSONObj.optString("qa");
							if (Functions.isJson(qaString)) {
								QA qa = gson.fromJson(qaString, QA.class);
								DBQA dbQA = new DBQA(Setting.getDB(context));
								// The parent QA from the reply replaces the stored one by
								// delete-then-insert.
								dbQA.deleteByPrimid(qa.primid);
								dbQA.newQA(qa);
							}
						}
						if (commentCallBack != null) {
							// The listener gets the parsed comment, or the empty default when
							// result was not 1 or data was not a JSON object.
							commentCallBack.OnCommentCallBack(result, qaComment);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					if (commentCallBack != null) {
						commentCallBack.OnCommentCallBack(-100, qaComment);
					}
				}
				Thread.currentThread().interrupt();
			}
		}).start();
	}

	public void setOnLikeCallBack(LikeCallBack likeCallBack) {
		this.likeCallBack = likeCallBack;
	}

	/**
	 * Toggles a like on question id with hid. userPrimid is not sent to the server; it only
	 * locates the local like row to remove when the reply says the like is off.
	 */
	public void like(final int userPrimid, final int id, final int hid) {
		new Thread(new Runnable() {
			public void run() {
				QALikeUser qaLikeUser = new QALikeUser();
				QAPage qaPage = new QAPage(homeURL, encoding, context);
				String response = qaPage.like(id, hid);
				if (Functions.isJson(response)) {
					try {
						JSONTokener JsonParser = new JSONTokener(response);
						JSONObject JSONObj = (JSONObject) JsonParser.nextValue();
						int result = JSONObj.getInt("result");
						if (result == 1) {
							// islike 1 means the like is now on and data holds it. A missing
							// islike counts as 0 and takes the removal branch.
							if (JSONObj.optInt("islike", 0) == 1) {
								String dataString = JSONObj.optString("data");
								if (Functions.isJson(dataString)) {
									Gson gson = new Gson();
									qaLikeUser = gson.fromJson(dataString, QALikeUser.class);
									DBQALikeUser dbQALikeUser = new DBQALikeUser(Setting.getDB(context));
									dbQALikeUser.deleteByPrimid(qaLikeUser.primid);
									// Delete-then-insert replaces a stored copy of this like
									// instead of duplicating it.
									dbQALikeUser.newQALikeUser(qaLikeUser);
								}
							} else {
								DBQALikeUser dbQALikeUser = new DBQALikeUser(Setting.getDB(context));
								// Removal goes by user and question, because this branch reads no
								// like object from the reply.
								dbQALikeUser.deleteLike(userPrimid, id);
							}
						}
						if (likeCallBack != null) {
							// After an unlike the listener gets the empty default QALikeUser along
							// with result 1.
							likeCallBack.OnLikeCallBack(result, qaLikeUser);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					if (likeCallBack != null) {
						likeCallBack.OnLikeCallBack(-100, qaLikeUser);
					}
				}
				Thread.currentThread().interrupt();
			}
		}).start();
	}

	public void setOnFollowCallBack(FollowCallBack followCallBack) {
		this.followCallBack = followCallBack;
	}

	/**
	 * Toggles following question id with hid. The reply's data is the resulting question user,
	 * stored with its local counters kept. userPrimid is not sent to the server; it picks the
	 * ask-user row to drop when the reply says following is off.
	 */
	public void follow(final int userPrimid, final int id, final int hid) {
		new Thread(new Runnable() {
			public void run() {
				QAUser qaUser = new QAUser();
				QAPage qaPage = new QAPage(homeURL, encoding, context);
				String response = qaPage.follow(id, hid);
				if (Functions.isJson(response)) {
					try {
						JSONTokener JsonParser = new JSONTokener(response);
						JSONObject JSONObj = (JSONObject) JsonParser.nextValue();
						int result = JSONObj.getInt("result");
						if (result == 1) {
							Gson gson = new Gson();
							String dataString = JSONObj.optString("data");
							if (Functions.isJson(dataString)) {
								qaUser = gson.fromJson(dataString, QAUser.class);
								DBQAUser dbQAUser = new DBQAUser(Setting.getDB(context));
								// Status 1 keeps the user and copies its stored counters in; any
								// other status deletes it by primid.
								if (qaUser.status == 1) {
									QAUser theQAUser = dbQAUser.getInfoByPrimid(qaUser.primid);
									if (theQAUser.primid > 0) {
										// Stored counters win over the server's here, as in newQA
										// and top.
										qaUser.newnums = theQAUser.newnums;
										qaUser.newmessagenums = theQAUser.newmessagenums;
										qaUser.newcommentnums = theQAUser.newcommentnums;
										qaUser.newfollownums = theQAUser.newfollownums;
										qaUser.newlikenums = theQAUser.newlikenums;
										dbQAUser.updateInfo(qaUser);
									} else {
										dbQAUser.newQAUser(qaUser);
									}
								} else {
									dbQAUser.deleteByPrimid(qaUser.primid);
								}
							}
							// No longer following: drop the local ask-user record
							if (JSONObj.optInt("isfollow", 0) != 1) {
								// This runs even when data was not a JSON object, since it depends
								// only on the isfollow flag.
								DBQAAskUser dbQAAskUser = new DBQAAskUser(Setting.getDB(context));
								dbQAAskUser.deleteQAAskUser(userPrimid, id);
							}
						}
						if (followCallBack != null) {
							// The listener gets the parsed user, or the empty default when data
							// was not parsed.
							followCallBack.OnFollowCallBack(result, qaUser);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					if (followCallBack != null) {
						followCallBack.OnFollowCallBack(-100, qaUser);
					}
				}
				Thread.currentThread().interrupt();
			}
		}).start();
	}

	public void setOnUnNotificationCallBack(UnNotificationCallBack unNotificationCallBack) {
		this.unNotificationCallBack = unNotificationCallBack;
	}

	/**
	 * Turns off notifications for question id and stores the question user returned in data.
	 */
	public void unNotification(final int id) {
		new Thread(new Runnable() {
			public void run() {
				QAUser qaUser = new QAUser();
				QAPage qaPage = new QAPage(homeURL, encoding, context);
				String response = qaPage.unNotification(id);
				if (Functions.isJson(response)) {
					try {
						JSONTokener JsonParser = new JSONTokener(response);
						JSONObject JSONObj = (JSONObject) JsonParser.nextValue();
						int result = JSONObj.getInt("result");
						// data is read and merged without checking result, so this merge runs for
						// any parsed result. The listener then gets that result unchanged.
						String dataString = JSONObj.optString("data");
						if (Functions.isJson(dataString)) {
							Gson gson = new Gson();
							qaUser = gson.fromJson(dataString, QAUser.class);
							DBQAUser dbQAUser = new DBQAUser(Setting.getDB(context));
							if (qaUser.status == 1) {
								QAUser theQAUser = dbQAUser.getInfoByPrimid(qaUser.primid);
								if (theQAUser.primid > 0) {
									// The stored counters overwrite the server's before
									// updateInfo, so the unread counts kept locally are unchanged.
									qaUser.newnums = theQAUser.newnums;
									qaUser.newmessagenums = theQAUser.newmessagenums;
									qaUser.newcommentnums = theQAUser.newcommentnums;
									qaUser.newfollownums = theQAUser.newfollownums;
									qaUser.newlikenums = theQAUser.newlikenums;
									dbQAUser.updateInfo(qaUser);
								} else {
									dbQAUser.newQAUser(qaUser);
								}
							} else {
								dbQAUser.deleteByPrimid(qaUser.primid);
							}
						}
						if (unNotificationCallBack != null) {
							// The listener gets the parsed user even when result was not 1, since
							// the parse above does not depend on it.
							unNotificationCallBack.OnUnNotificationCallBack(result, qaUser);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					if (unNotificationCallBack != null) {
						unNotificationCallBack.OnUnNotificationCallBack(-100, qaUser);
					}
				}
				Thread.currentThread().interrupt();
			}
		}).start();
	}

	public void setOnDeleteCallBack(DeleteCallBack deleteCallBack) {
		this.deleteCallBack = deleteCallBack;
	}

	/**
	 * Deletes question id on the server and applies the reply's qa and qauser objects to the local
	 * tables.
	 */
	public void delete(final int id) {
		new Thread(new Runnable() {
			public void run() {
				QAPage qaPage = new QAPage(homeURL, encoding, context);
				String response = qaPage.delete(id);
				if (Functions.isJson(response)) {
					try {
						JSONTokener JsonParser = new JSONTokener(response);
						JSONObject JSONObj = (JSONObject) JsonParser.nextValue();
						int result = JSONObj.getInt("result");
						if (result == 1) {
							Gson gson = new Gson();
							String qaString = JSONObj.optString("qa");
							if (Functions.isJson(qaString)) {
								QA qa = gson.fromJson(qaString, QA.class);
								DBQA dbQA = new DBQA(Setting.getDB(context));
								// The stored QA is removed first and put back only when the
								// reply's status is 1, so a QA returned with another status stays
								// deleted.
								dbQA.deleteByPrimid(qa.primid);
								if (qa.status == 1) {
									dbQA.newQA(qa);
								}
							}
							String qaUserString = JSONObj.optString("qauser");
							if (Functions.isJson(qaUserString)) {
								// The question user is refreshed with the same keep-counters rule
								// as follow and top.
								QAUser qaUser = gson.fromJson(qaUserString, QAUser.class);
								DBQAUser dbQAUser = new DBQAUser(Setting.getDB(context));
								if (qaUser.status == 1) {
									QAUser theQAUser = dbQAUser.getInfoByPrimid(qaUser.primid);
									if (theQAUser.primid > 0) {
										qaUser.newnums = theQAUser.newnums;
										qaUser.newmessagenums = theQAUser.newmessagenums;
										qaUser.newcommentnums = theQAUser.newcommentnums;
										qaUser.newfollownums = theQAUser.newfollownums;
										qaUser.newlikenums = theQAUser.newlikenums;
										dbQAUser.updateInfo(qaUser);
									} else {
										dbQAUser.newQAUser(qaUser);
									}
								} else {
									dbQAUser.deleteByPrimid(qaUser.primid);
								}
							}
						}
						if (deleteCallBack != null) {
							// Only the code is reported; the objects parsed above are not handed
							// to the listener.
							deleteCallBack.OnDeleteCallBack(result);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					if (deleteCallBack != null) {
						deleteCallBack.OnDeleteCallBack(-100);
					}
				}
				Thread.currentThread().interrupt();
			}
		}).start();
	}

	public void setOnDeleteAnswerCallBack(DeleteAnswerCallBack deleteAnswerCallBack) {
		this.deleteAnswerCallBack = deleteAnswerCallBack;
	}

	/**
	 * Deletes answer id on the server, then lowers the parent QA's messagenums by one and removes
	 * the local answer.
	 */
	public void deleteAnswer(final int id) {
		new Thread(new Runnable() {
			public void run() {
				QAPage qaPage = new QAPage(homeURL, encoding, context);
				String response = qaPage.deleteAnswer(id);
				if (Functions.isJson(response)) {
					try {
						JSONTokener JsonParser = new JSONTokener(response);
						JSONObject JSONObj = (JSONObject) JsonParser.nextValue();
						int result = JSONObj.getInt("result");
						if (result == 1) {
							DBQAAnswer dbQAAnswer = new DBQAAnswer(Setting.getDB(context));
							// The answer is read before it is deleted, because its qaprimid is the
							// link to the parent QA. Reversing these steps would lose that link.
							QAAnswer qaAnswer = dbQAAnswer.getInfoByPrimid(id);
							DBQA dbQA = new DBQA(Setting.getDB(context));
							QA qa = dbQA.getInfoByPrimid(qaAnswer.qaprimid);
							// Example: messagenums 4 becomes 3. The decrement runs once per
							// successful reply and has no lower bound.
							qa.messagenums--;
							dbQA.updateInfo(qa);
							// The answer row goes last, after the parent's count has been written
							// back.
							dbQAAnswer.deleteByPrimid(id);
						}
						if (deleteAnswerCallBack != null) {
							deleteAnswerCallBack.OnDeleteAnswerCallBack(result);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					if (deleteAnswerCallBack != null) {
						deleteAnswerCallBack.OnDeleteAnswerCallBack(-100);
					}
				}
				Thread.currentThread().interrupt();
			}
		}).start();
	}

	public void setOnDeleteCommentCallBack(DeleteCommentCallBack deleteCommentCallBack) {
		this.deleteCommentCallBack = deleteCommentCallBack;
	}

	/**
	 * Deletes comment id on the server, then lowers the parent QA's commentnums and removes the
	 * local comment, in the same order as deleteAnswer.
	 */
	public void deleteComment(final int id) {
		new Thread(new Runnable() {
			public void run() {
				QAPage qaPage = new QAPage(homeURL, encoding, context);
				String response = qaPage.deleteComment(id);
				if (Functions.isJson(response)) {
					try {
						JSONTokener JsonParser = new JSONTokener(response);
						JSONObject JSONObj = (JSONObject) JsonParser.nextValue();
						int result = JSONObj.getInt("result");
						if (result == 1) {
							DBQAComment dbQAComment = new DBQAComment(Setting.getDB(context));
							// Read first so that its qaprimid can find the parent QA before the
							// row disappears.
							QAComment qaComment = dbQAComment.getInfoByPrimid(id);
							DBQA dbQA = new DBQA(Setting.getDB(context));
							QA qa = dbQA.getInfoByPrimid(qaComment.qaprimid);
							// Example: commentnums 2 becomes 1. There is no check against going
							// below zero.
							qa.commentnums--;
							dbQA.updateInfo(qa);
							dbQAComment.deleteByPrimid(id);
						}
						if (deleteCommentCallBack != null) {
							deleteCommentCallBack.OnDeleteCommentCallBack(result);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					if (deleteCommentCallBack != null) {
						deleteCommentCallBack.OnDeleteCommentCallBack(-100);
					}
				}
				Thread.currentThread().interrupt();
			}
		}).start();
	}

	public void setOnAnswerListCallBack(AnswerListCallBack answerListCallBack) {
		this.answerListCallBack = answerListCallBack;
	}

	/**
	 * Fetches a page of answers for question id and hid within the time window. They are merged by
	 * delete-then-reinsert, and the full server list is returned.
	 */
	public void answerList(final int id, final String beginTime, final String endTime, final int hid,
			final int begin, final int offset) {
		new Thread(new Runnable() {
			public void run() {
				List<QAAnswer> qaAnswers = new ArrayList<QAAnswer>();
				QAPage qaPage = new QAPage(homeURL, encoding, context);
				String response = qaPage.answerList(id, beginTime, endTime, hid, begin, offset);
				if (Functions.isJson(response)) {
					try {
						JSONTokener JsonParser = new JSONTokener(response);
						JSONObject JSONObj = (JSONObject) JsonParser.nextValue();
						int result = JSONObj.getInt("result");
						if (result == 1) {
							String dataString = JSONObj.optString("data");
							if (dataString.length() > 10) {
								List<QAAnswer> qaAnswerList = new ArrayList<QAAnswer>();
								qaAnswers = new Gson().fromJson(dataString, new TypeToken<List<QAAnswer>>() {
								}.getType());
								DBQAAnswer dbQAAnswer = new DBQAAnswer(Setting.getDB(context));
								for (QAAnswer qaAnswer : qaAnswers) {
									dbQAAnswer.deleteByPrimid(qaAnswer.primid);
									// Only status-1 answers are inserted again. The others are
									// already gone after the delete above but stay in qaAnswers.
									if (qaAnswer.status == 1) {
										qaAnswerList.add(qaAnswer);
									}
								}
								dbQAAnswer.newQAAnswers(qaAnswerList);
							}
						}
						// The listener gets every answer from the reply, or an empty list when
						// data was ten characters or fewer.
						if (answerListCallBack != null) {
							answerListCallBack.OnAnswerListCallBack(result, qaAnswers);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					if (answerListCallBack != null) {
						answerListCallBack.OnAnswerListCallBack(-100, qaAnswers);
					}
				}
				Thread.currentThread().interrupt();
			}
		}).start();
	}

	public void setOnCommentListCallBack(CommentListCallBack commentListCallBack) {
		this.commentListCallBack = commentListCallBack;
	}

	/**
	 * Fetches comments for question id with hid, nums and the paging arguments, along with the
	 * related user and location records. The comment list is returned; the other sections only
	 * reach the database.
	 */
	public void commentList(final int id, final String beginTime, final String endTime, final int hid, final int nums,
			final int begin, final int offset) {
		new Thread(new Runnable() {
			public void run() {
				List<QAComment> qaComments = new ArrayList<QAComment>();
				QAPage qaPage = new QAPage(homeURL, encoding, context);
				String response = qaPage.commentList(id, beginTime, endTime, hid, nums, begin, offset);
				if (Functions.isJson(response)) {
					try {
						JSONTokener JsonParser = new JSONTokener(response);
						JSONObject JSONObj = (JSONObject) JsonParser.nextValue();
						int result = JSONObj.getInt("result");
						if (result == 1) {
							Gson gson = new Gson();
							// Here the comments come under data, not under comment as in newQA and
							// getList.
							String commentString = JSONObj.optString("data");
							if (commentString.length() > 10) {
								List<QAComment> qaCommentList = new ArrayList<QAComment>();
								qaComments = gson.fromJson(commentString, new TypeToken<List<QAComment>>() {
								}.getType());
								DBQAComment dbQAComment = new DBQAComment(Setting.getDB(context));
								for (QAComment qaComment : qaComments) {
									dbQAComment.deleteByPrimid(qaComment.primid);
									if (qaComment.status == 1) {
										qaCommentList.add(qaComment);
									}
								}
								dbQAComment.newQAComments(qaCommentList);
							}
							// From here the sections match newQA: account, info and requirement
							// without status checks, IM updated whenever present, photos only
							// added, and locations and credits by the keep-or-remove rule.
							String accountString = JSONObj.optString("account", "");
							if (accountString.length() > 10) {
								List<UserAccount> addUserAccounts = new ArrayList<UserAccount>();
								List<UserAccount> userAccounts = gson.fromJson(accountString,
										new TypeToken<List<UserAccount>>() {
										}.getType());
								DBUserAccount dbUserAccount = new DBUserAccount(Setting.getDB(context));
								for (UserAccount userAccount : userAccounts) {
									UserAccount theUserAccount = dbUserAccount.getInfoByPrimid(userAccount.primid);
									if (theUserAccount.primid > 0) {
										if (!userAccount.updatetime.equals(theUserAccount.updatetime)) {
											dbUserAccount.updateInfo(userAccount);
										}
									} else {
										addUserAccounts.add(userAccount);
									}
								}
								dbUserAccount.newUserAccounts(addUserAccounts);
							}
							String infoString = JSONObj.optString("info", "");
							if (infoString.length() > 10) {
								List<UserInfo> addUserInfos = new ArrayList<UserInfo>();
								List<UserInfo> userInfos = gson.fromJson(infoString, new TypeToken<List<UserInfo>>() {
								}.getType());
								DBUserInfo dbUserInfo = new DBUserInfo(Setting.getDB(context));
								for (UserInfo userInfo : userInfos) {
									UserInfo theUserInfo = dbUserInfo.getInfoByUserPrimid(userInfo.userprimid);
									if (theUserInfo.primid > 0) {
										if (!userInfo.updatetime.equals(theUserInfo.updatetime)) {
											dbUserInfo.updateInfo(userInfo);
										}
									} else {
										addUserInfos.add(userInfo);
									}
								}
								dbUserInfo.newUserInfos(addUserInfos);
							}
							// IM entries refresh any stored row with that primid and insert the
							// rest in one batch.
							String imString = JSONObj.optString("im");
							if (imString.length() > 10) {
								DBUserIM dbUserIM = new DBUserIM(Setting.getDB(context));
								List<UserIM> userIMs = gson.fromJson(imString, new TypeToken<List<UserIM>>() {
								}.getType());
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
							// Only photos missing by primid are inserted; stored copies keep their
							// old content.
							String avatarString = JSONObj.optString("avatar", "");
							if (avatarString.length() > 10) {
								List<UserPhoto> userPhotoList = new ArrayList<UserPhoto>();
								List<UserPhoto> userPhotos = gson.fromJson(avatarString,
										new TypeToken<List<UserPhoto>>() {
										}.getType());
								DBUserPhoto dbUserPhoto = new DBUserPhoto(Setting.getDB(context));
								for (UserPhoto userPhoto : userPhotos) {
									if (!dbUserPhoto.isExistByPrimid(userPhoto.primid)) {
										userPhotoList.add(userPhoto);
									}
								}
								dbUserPhoto.newUserPhotos(userPhotoList);
							}
							String idPhotoString = JSONObj.optString("idphoto", "");
							if (idPhotoString.length() > 10) {
								List<UserPhoto> userPhotoList = new ArrayList<UserPhoto>();
								List<UserPhoto> userPhotos = gson.fromJson(idPhotoString,
										new TypeToken<List<UserPhoto>>() {
										}.getType());
								DBUserPhoto dbUserPhoto = new DBUserPhoto(Setting.getDB(context));
								for (UserPhoto userPhoto : userPhotos) {
									if (!dbUserPhoto.isExistByPrimid(userPhoto.primid)) {
										userPhotoList.add(userPhoto);
									}
								}
								dbUserPhoto.newUserPhotos(userPhotoList);
							}
							String requirementString = JSONObj.optString("requirement", "");
							if (requirementString.length() > 10) {
								List<UserRequirement> addUserRequirements = new ArrayList<UserRequirement>();
								List<UserRequirement> userRequirements = gson.fromJson(requirementString,
										new TypeToken<List<UserRequirement>>() {
										}.getType());
								DBUserRequirement dbUserRequirement = new DBUserRequirement(Setting.getDB(context));
								for (UserRequirement userRequirement : userRequirements) {
									UserRequirement theUserRequirement = dbUserRequirement
											.getInfoByUserPrimid(userRequirement.userprimid);
									if (theUserRequirement.primid > 0) {
										if (!userRequirement.updatetime.equals(theUserRequirement.updatetime)) {
											dbUserRequirement.updateInfo(userRequirement);
										}
									} else {
										addUserRequirements.add(userRequirement);
									}
								}
								dbUserRequirement.newUserRequirements(addUserRequirements);
							}
							// Locations go through getInfoArrByPrimid; a changed updatetime
							// triggers updateInfo, and a status other than 1 deletes the row.
							String locationString = JSONObj.optString("location", "");
							if (locationString.length() > 10) {
								List<Location> addLocations = new ArrayList<Location>();
								List<Location> locations = gson.fromJson(locationString,
										new TypeToken<List<Location>>() {
										}.getType());
								DBLocation dbLocation = new DBLocation(Setting.getDB(context));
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
								dbLocation.newLocations(addLocations);
							}
							String locationThumbString = JSONObj.optString("locationthumb", "");
							if (locationThumbString.length() > 10) {
								List<UserPhoto> userPhotoList = new ArrayList<UserPhoto>();
								List<UserPhoto> userPhotos = gson.fromJson(locationThumbString,
										new TypeToken<List<UserPhoto>>() {
										}.getType());
								DBUserPhoto dbUserPhoto = new DBUserPhoto(Setting.getDB(context));
								for (UserPhoto userPhoto : userPhotos) {
									if (!dbUserPhoto.isExistByPrimid(userPhoto.primid)) {
										userPhotoList.add(userPhoto);
									}
								}
								dbUserPhoto.newUserPhotos(userPhotoList);
							}
							String creditString = JSONObj.optString("credit", "");
							if (creditString.length() > 10) {
								List<Credit> creditList = new ArrayList<Credit>();
								List<Credit> credits = gson.fromJson(creditString, new TypeToken<List<Credit>>() {
								}.getType());
								DBCredit dbCredit = new DBCredit(Setting.getDB(context));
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
						if (commentListCallBack != null) {
							// The listener gets every parsed comment, including those just deleted
							// locally for their status.
							commentListCallBack.OnCommentListCallBack(result, qaComments);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					if (commentListCallBack != null) {
						commentListCallBack.OnCommentListCallBack(-100, qaComments);
					}
				}
				Thread.currentThread().interrupt();
			}
		}).start();
	}

	public void setOnFollowListCallBack(FollowListCallBack followListCallBack) {
		this.followListCallBack = followListCallBack;
	}

	/**
	 * Fetches followers of question id as question users, plus related records. Server unread
	 * counters are added to the stored ones, as in getList.
	 */
	public void followList(final int id, final String beginTime, final String endTime, final int hid, final int nums,
			final int begin, final int offset) {
		new Thread(new Runnable() {
			public void run() {
				List<QAUser> qaUsers = new ArrayList<QAUser>();
				QAPage qaPage = new QAPage(homeURL, encoding, context);
				String response = qaPage.followList(id, beginTime, endTime, hid, nums, begin, offset);
				if (Functions.isJson(response)) {
					try {
						JSONTokener JsonParser = new JSONTokener(response);
						JSONObject JSONObj = (JSONObject) JsonParser.nextValue();
						int result = JSONObj.getInt("result");
						if (result == 1) {
							Gson gson = new Gson();
							String dataString = JSONObj.optString("data");
							if (dataString.length() > 10) {
								List<QAUser> qaUserList = new ArrayList<QAUser>();
								qaUsers = gson.fromJson(dataString, new TypeToken<List<QAUser>>() {
								}.getType());
								DBQAUser dbQAUser = new DBQAUser(Setting.getDB(context));
								for (QAUser qaUser : qaUsers) {
									if (qaUser.status == 1) {
										QAUser theQAUser = dbQAUser.getInfoByPrimid(qaUser.primid);
										if (theQAUser.primid > 0) {
											// Accumulates: stored plus server for all five
											// counters. Example: stored newlikenums 1 and server 2
											// give 3 in both the table and the returned object.
											qaUser.newnums += theQAUser.newnums;
											qaUser.newmessagenums += theQAUser.newmessagenums;
											qaUser.newcommentnums += theQAUser.newcommentnums;
											qaUser.newfollownums += theQAUser.newfollownums;
											qaUser.newlikenums += theQAUser.newlikenums;
											dbQAUser.updateInfo(qaUser);
										} else {
											qaUserList.add(qaUser);
										}
									} else {
										// Inactive users are deleted locally but still appear in
										// the list handed to the listener.
										dbQAUser.deleteByPrimid(qaUser.primid);
									}
								}
								dbQAUser.newQAUsers(qaUserList);
							}
							// The related-record sections are merged as in commentList and are not
							// returned.
							String accountString = JSONObj.optString("account", "");
							if (accountString.length() > 10) {
								List<UserAccount> addUserAccounts = new ArrayList<UserAccount>();
								List<UserAccount> userAccounts = gson.fromJson(accountString,
										new TypeToken<List<UserAccount>>() {
										}.getType());
								DBUserAccount dbUserAccount = new DBUserAccount(Setting.getDB(context));
								for (UserAccount userAccount : userAccounts) {
									UserAccount theUserAccount = dbUserAccount.getInfoByPrimid(userAccount.primid);
									if (theUserAccount.primid > 0) {
										if (!userAccount.updatetime.equals(theUserAccount.updatetime)) {
											dbUserAccount.updateInfo(userAccount);
										}
									} else {
										addUserAccounts.add(userAccount);
									}
								}
								dbUserAccount.newUserAccounts(addUserAccounts);
							}
							String infoString = JSONObj.optString("info", "");
							if (infoString.length() > 10) {
								List<UserInfo> addUserInfos = new ArrayList<UserInfo>();
								List<UserInfo> userInfos = gson.fromJson(infoString, new TypeToken<List<UserInfo>>() {
								}.getType());
								DBUserInfo dbUserInfo = new DBUserInfo(Setting.getDB(context));
								for (UserInfo userInfo : userInfos) {
									UserInfo theUserInfo = dbUserInfo.getInfoByUserPrimid(userInfo.userprimid);
									if (theUserInfo.primid > 0) {
										if (!userInfo.updatetime.equals(theUserInfo.updatetime)) {
											dbUserInfo.updateInfo(userInfo);
										}
									} else {
										addUserInfos.add(userInfo);
									}
								}
								dbUserInfo.newUserInfos(addUserInfos);
							}
							// IM rows follow the update-if-present rule with no updatetime check.
							String imString = JSONObj.optString("im");
							if (imString.length() > 10) {
								DBUserIM dbUserIM = new DBUserIM(Setting.getDB(context));
								List<UserIM> userIMs = gson.fromJson(imString, new TypeToken<List<UserIM>>() {
								}.getType());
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
							String avatarString = JSONObj.optString("avatar", "");
							if (avatarString.length() > 10) {
								List<UserPhoto> userPhotoList = new ArrayList<UserPhoto>();
								List<UserPhoto> userPhotos = gson.fromJson(avatarString,
										new TypeToken<List<UserPhoto>>() {
										}.getType());
								DBUserPhoto dbUserPhoto = new DBUserPhoto(Setting.getDB(context));
								for (UserPhoto userPhoto : userPhotos) {
									if (!dbUserPhoto.isExistByPrimid(userPhoto.primid)) {
										userPhotoList.add(userPhoto);
									}
								}
								dbUserPhoto.newUserPhotos(userPhotoList);
							}
							String idPhotoString = JSONObj.optString("idphoto", "");
							if (idPhotoString.length() > 10) {
								List<UserPhoto> userPhotoList = new ArrayList<UserPhoto>();
								List<UserPhoto> userPhotos = gson.fromJson(idPhotoString,
										new TypeToken<List<UserPhoto>>() {
										}.getType());
								DBUserPhoto dbUserPhoto = new DBUserPhoto(Setting.getDB(context));
								for (UserPhoto userPhoto : userPhotos) {
									if (!dbUserPhoto.isExistByPrimid(userPhoto.primid)) {
										userPhotoList.add(userPhoto);
									}
								}
								dbUserPhoto.newUserPhotos(userPhotoList);
							}
							String requirementString = JSONObj.optString("requirement", "");
							if (requirementString.length() > 10) {
								List<UserRequirement> addUserRequirements = new ArrayList<UserRequirement>();
								List<UserRequirement> userRequirements = gson.fromJson(requirementString,
										new TypeToken<List<UserRequirement>>() {
										}.getType());
								DBUserRequirement dbUserRequirement = new DBUserRequirement(Setting.getDB(context));
								for (UserRequirement userRequirement : userRequirements) {
									UserRequirement theUserRequirement = dbUserRequirement
											.getInfoByUserPrimid(userRequirement.userprimid);
									if (theUserRequirement.primid > 0) {
										if (!userRequirement.updatetime.equals(theUserRequirement.updatetime)) {
											dbUserRequirement.updateInfo(userRequirement);
										}
									} else {
										addUserRequirements.add(userRequirement);
									}
								}
								dbUserRequirement.newUserRequirements(addUserRequirements);
							}
							// Locations with a status other than 1 are removed locally; active
							// ones are compared on updatetime.
							String locationString = JSONObj.optString("location", "");
							if (locationString.length() > 10) {
								List<Location> addLocations = new ArrayList<Location>();
								List<Location> locations = gson.fromJson(locationString,
										new TypeToken<List<Location>>() {
										}.getType());
								DBLocation dbLocation = new DBLocation(Setting.getDB(context));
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
								dbLocation.newLocations(addLocations);
							}
							String locationThumbString = JSONObj.optString("locationthumb", "");
							if (locationThumbString.length() > 10) {
								List<UserPhoto> userPhotoList = new ArrayList<UserPhoto>();
								List<UserPhoto> userPhotos = gson.fromJson(locationThumbString,
										new TypeToken<List<UserPhoto>>() {
										}.getType());
								DBUserPhoto dbUserPhoto = new DBUserPhoto(Setting.getDB(context));
								for (UserPhoto userPhoto : userPhotos) {
									if (!dbUserPhoto.isExistByPrimid(userPhoto.primid)) {
										userPhotoList.add(userPhoto);
									}
								}
								dbUserPhoto.newUserPhotos(userPhotoList);
							}
							// Credits close the merge before the listener sees the follower list.
							String creditString = JSONObj.optString("credit", "");
							if (creditString.length() > 10) {
								List<Credit> creditList = new ArrayList<Credit>();
								List<Credit> credits = gson.fromJson(creditString, new TypeToken<List<Credit>>() {
								}.getType());
								DBCredit dbCredit = new DBCredit(Setting.getDB(context));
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
						if (followListCallBack != null) {
							// qaUsers is the raw data list, counters already summed for users that
							// were stored.
							followListCallBack.OnFollowListCallBack(result, qaUsers);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					if (followListCallBack != null) {
						followListCallBack.OnFollowListCallBack(-100, qaUsers);
					}
				}
				Thread.currentThread().interrupt();
			}
		}).start();
	}

	public void setOnLikeListCallBack(LikeListCallBack likeListCallBack) {
		this.likeListCallBack = likeListCallBack;
	}

	/**
	 * Fetches users who liked question id, plus related records. Likes are stored by
	 * delete-then-reinsert and the full list is returned.
	 */
	public void likeList(final int id, final String beginTime, final String endTime, final int hid, final int nums,
			final int begin, final int offset) {
		new Thread(new Runnable() {
			public void run() {
				List<QALikeUser> qaLikeUsers = new ArrayList<QALikeUser>();
				QAPage qaPage = new QAPage(homeURL, encoding, context);
				String response = qaPage.likeList(id, beginTime, endTime, hid, nums, begin, offset);
				if (Functions.isJson(response)) {
					try {
						JSONTokener JsonParser = new JSONTokener(response);
						JSONObject JSONObj = (JSONObject) JsonParser.nextValue();
						int result = JSONObj.getInt("result");
						if (result == 1) {
							Gson gson = new Gson();
							// Likes arrive under data. The table keeps only status-1 rows, while
							// the returned list keeps them all.
							String likeString = JSONObj.optString("data");
							if (likeString.length() > 10) {
								List<QALikeUser> qaLikeUserList = new ArrayList<QALikeUser>();
								qaLikeUsers = gson.fromJson(likeString, new TypeToken<List<QALikeUser>>() {
								}.getType());
								DBQALikeUser dbQALikeUser = new DBQALikeUser(Setting.getDB(context));
								for (QALikeUser qaLikeUser : qaLikeUsers) {
									dbQALikeUser.deleteByPrimid(qaLikeUser.primid);
									if (qaLikeUser.status == 1) {
										qaLikeUserList.add(qaLikeUser);
									}
								}
								dbQALikeUser.newQALikeUsers(qaLikeUserList);
							}
							// The account, info and requirement merges never delete rows, whatever
							// the reply contains.
							String accountString = JSONObj.optString("account", "");
							if (accountString.length() > 10) {
								List<UserAccount> addUserAccounts = new ArrayList<UserAccount>();
								List<UserAccount> userAccounts = gson.fromJson(accountString,
										new TypeToken<List<UserAccount>>() {
										}.getType());
								DBUserAccount dbUserAccount = new DBUserAccount(Setting.getDB(context));
								for (UserAccount userAccount : userAccounts) {
									UserAccount theUserAccount = dbUserAccount.getInfoByPrimid(userAccount.primid);
									if (theUserAccount.primid > 0) {
										if (!userAccount.updatetime.equals(theUserAccount.updatetime)) {
											dbUserAccount.updateInfo(userAccount);
										}
									} else {
										addUserAccounts.add(userAccount);
									}
								}
								dbUserAccount.newUserAccounts(addUserAccounts);
							}
							String infoString = JSONObj.optString("info", "");
							if (infoString.length() > 10) {
								List<UserInfo> addUserInfos = new ArrayList<UserInfo>();
								List<UserInfo> userInfos = gson.fromJson(infoString, new TypeToken<List<UserInfo>>() {
								}.getType());
								DBUserInfo dbUserInfo = new DBUserInfo(Setting.getDB(context));
								for (UserInfo userInfo : userInfos) {
									UserInfo theUserInfo = dbUserInfo.getInfoByUserPrimid(userInfo.userprimid);
									if (theUserInfo.primid > 0) {
										if (!userInfo.updatetime.equals(theUserInfo.updatetime)) {
											dbUserInfo.updateInfo(userInfo);
										}
									} else {
										addUserInfos.add(userInfo);
									}
								}
								dbUserInfo.newUserInfos(addUserInfos);
							}
							// Stored IM rows are overwritten whenever they are present in the
							// reply.
							String imString = JSONObj.optString("im");
							if (imString.length() > 10) {
								DBUserIM dbUserIM = new DBUserIM(Setting.getDB(context));
								List<UserIM> userIMs = gson.fromJson(imString, new TypeToken<List<UserIM>>() {
								}.getType());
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
							// Avatar, idphoto and locationthumb entries all add to one photo
							// table, each only when its primid is missing.
							String avatarString = JSONObj.optString("avatar", "");
							if (avatarString.length() > 10) {
								List<UserPhoto> userPhotoList = new ArrayList<UserPhoto>();
								List<UserPhoto> userPhotos = gson.fromJson(avatarString,
										new TypeToken<List<UserPhoto>>() {
										}.getType());
								DBUserPhoto dbUserPhoto = new DBUserPhoto(Setting.getDB(context));
								for (UserPhoto userPhoto : userPhotos) {
									if (!dbUserPhoto.isExistByPrimid(userPhoto.primid)) {
										userPhotoList.add(userPhoto);
									}
								}
								dbUserPhoto.newUserPhotos(userPhotoList);
							}
							String idPhotoString = JSONObj.optString("idphoto", "");
							if (idPhotoString.length() > 10) {
								List<UserPhoto> userPhotoList = new ArrayList<UserPhoto>();
								List<UserPhoto> userPhotos = gson.fromJson(idPhotoString,
										new TypeToken<List<UserPhoto>>() {
										}.getType());
								DBUserPhoto dbUserPhoto = new DBUserPhoto(Setting.getDB(context));
								for (UserPhoto userPhoto : userPhotos) {
									if (!dbUserPhoto.isExistByPrimid(userPhoto.primid)) {
										userPhotoList.add(userPhoto);
									}
								}
								dbUserPhoto.newUserPhotos(userPhotoList);
							}
							String requirementString = JSONObj.optString("requirement", "");
							if (requirementString.length() > 10) {
								List<UserRequirement> addUserRequirements = new ArrayList<UserRequirement>();
								List<UserRequirement> userRequirements = gson.fromJson(requirementString,
										new TypeToken<List<UserRequirement>>() {
										}.getType());
								DBUserRequirement dbUserRequirement = new DBUserRequirement(Setting.getDB(context));
								for (UserRequirement userRequirement : userRequirements) {
									UserRequirement theUserRequirement = dbUserRequirement
											.getInfoByUserPrimid(userRequirement.userprimid);
									if (theUserRequirement.primid > 0) {
										if (!userRequirement.updatetime.equals(theUserRequirement.updatetime)) {
											dbUserRequirement.updateInfo(userRequirement);
										}
									} else {
										addUserRequirements.add(userRequirement);
									}
								}
								dbUserRequirement.newUserRequirements(addUserRequirements);
							}
							// Location handling is keep-or-remove, looked up through
							// getInfoArrByPrimid.
							String locationString = JSONObj.optString("location", "");
							if (locationString.length() > 10) {
								List<Location> addLocations = new ArrayList<Location>();
								List<Location> locations = gson.fromJson(locationString,
										new TypeToken<List<Location>>() {
										}.getType());
								DBLocation dbLocation = new DBLocation(Setting.getDB(context));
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
								dbLocation.newLocations(addLocations);
							}
							String locationThumbString = JSONObj.optString("locationthumb", "");
							if (locationThumbString.length() > 10) {
								List<UserPhoto> userPhotoList = new ArrayList<UserPhoto>();
								List<UserPhoto> userPhotos = gson.fromJson(locationThumbString,
										new TypeToken<List<UserPhoto>>() {
										}.getType());
								DBUserPhoto dbUserPhoto = new DBUserPhoto(Setting.getDB(context));
								for (UserPhoto userPhoto : userPhotos) {
									if (!dbUserPhoto.isExistByPrimid(userPhoto.primid)) {
										userPhotoList.add(userPhoto);
									}
								}
								dbUserPhoto.newUserPhotos(userPhotoList);
							}
							// Credits follow keep-or-remove, compared on updatetime.
							String creditString = JSONObj.optString("credit", "");
							if (creditString.length() > 10) {
								List<Credit> creditList = new ArrayList<Credit>();
								List<Credit> credits = gson.fromJson(creditString, new TypeToken<List<Credit>>() {
								}.getType());
								DBCredit dbCredit = new DBCredit(Setting.getDB(context));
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
						if (likeListCallBack != null) {
							// The listener gets every parsed like, or an empty list when data was
							// ten characters or fewer.
							likeListCallBack.OnLikeListCallBack(result, qaLikeUsers);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					if (likeListCallBack != null) {
						likeListCallBack.OnLikeListCallBack(-100, qaLikeUsers);
					}
				}
				Thread.currentThread().interrupt();
			}
		}).start();
	}

	public void setOnTopCallBack(TopCallBack topCallBack) {
		this.topCallBack = topCallBack;
	}

	/**
	 * Sends a top request for question id and stores the question user from data with its stored
	 * counters kept.
	 */
	public void top(final int id) {
		new Thread(new Runnable() {
			public void run() {
				QAUser qaUser = new QAUser();
				QAPage qaPage = new QAPage(homeURL, encoding, context);
				String response = qaPage.top(id);
				if (Functions.isJson(response)) {
					try {
						JSONTokener JsonParser = new JSONTokener(response);
						JSONObject JSONObj = (JSONObject) JsonParser.nextValue();
						int result = JSONObj.getInt("result");
						if (result == 1) {
							// The user object sits under data here, unlike the qauser key read in
							// comment and delete.
							String qaUserString = JSONObj.optString("data");
							if (Functions.isJson(qaUserString)) {
								qaUser = new Gson().fromJson(qaUserString, QAUser.class);
								DBQAUser dbQAUser = new DBQAUser(Setting.getDB(context));
								// Status 1 keeps the row and copies the five stored counters over
								// the server's; any other status deletes it by primid.
								if (qaUser.status == 1) {
									QAUser theQAUser = dbQAUser.getInfoByPrimid(qaUser.primid);
									if (theQAUser.primid > 0) {
										qaUser.newnums = theQAUser.newnums;
										qaUser.newmessagenums = theQAUser.newmessagenums;
										qaUser.newcommentnums = theQAUser.newcommentnums;
										qaUser.newfollownums = theQAUser.newfollownums;
										qaUser.newlikenums = theQAUser.newlikenums;
										dbQAUser.updateInfo(qaUser);
									} else {
										dbQAUser.newQAUser(qaUser);
									}
								} else {
									dbQAUser.deleteByPrimid(qaUser.primid);
								}
							}
						}
						if (topCallBack != null) {
							// The listener gets the parsed user, or the empty default when result
							// was not 1 or data was not a JSON object.
							topCallBack.OnTopCallBack(result, qaUser);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					if (topCallBack != null) {
						topCallBack.OnTopCallBack(-100, qaUser);
					}
				}
				// Marks this worker thread as interrupted just before run returns; nothing later
				// in run reads the flag.
				Thread.currentThread().interrupt();
			}
		}).start();
	}
}
