/*
 * Runs in the background to keep the signed-in user's data in step with the server, driven by a
 * repeating 15-second alarm that restarts this service. Each onStartCommand call compares the
 * current time with one timestamp field per task, starts the due tasks through the Sync* and page
 * classes, and handles each result in an asynchronous callback. The callbacks write sync cursors
 * and notification counters into the shared static database helpers, then forward the result to
 * any listener a bound client registered. Location fixes feed Setting.plcaceLocation, which the
 * online and promotion tasks read later. downloadNewVersion is called by bound clients and
 * downloads the newest version file on a worker thread, with a timer tracking progress.
 */
package com.elnelio.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.elnelio.HideActivity;
import com.elnelio.R;
import com.elnelio.WelcomeActivity;
import com.elnelio.base.IndexPage;
import com.elnelio.base.SharePage;
import com.elnelio.data.BlockList;
import com.elnelio.data.DBDataSyncInfo;
import com.elnelio.data.DBLocation;
import com.elnelio.data.DBShare;
import com.elnelio.data.DBSharePhoto;
import com.elnelio.data.DBSysNofitication;
import com.elnelio.data.DBUnIsFriend;
import com.elnelio.data.DBUserInfo;
import com.elnelio.data.DBVersion;
import com.elnelio.data.DataSyncInfo;
import com.elnelio.data.Friend;
import com.elnelio.data.FriendLost;
import com.elnelio.data.FriendRequest;
import com.elnelio.data.ProfileVisit;
import com.elnelio.data.PromotionSubscription;
import com.elnelio.data.QAUser;
import com.elnelio.data.Share;
import com.elnelio.data.ShareFeed;
import com.elnelio.data.SharePhoto;
import com.elnelio.data.StaticParameters;
import com.elnelio.data.UnIsFriend;
import com.elnelio.data.UserAccount;
import com.elnelio.data.UserInfo;
import com.elnelio.data.Version;
import com.elnelio.lib.Env;
import com.elnelio.lib.FileUtils;
import com.elnelio.lib.Functions;
import com.elnelio.lib.Network;
import com.elnelio.setting.Setting;
import com.elnelio.sync.SyncFans;
import com.elnelio.sync.SyncHome;
import com.elnelio.sync.SyncIndex;
import com.elnelio.sync.SyncPlace;
import com.elnelio.sync.SyncPromotion;
import com.elnelio.sync.SyncQA;
import com.elnelio.sync.SyncShare;
import com.elnelio.widget.ImageMagickFunction;

import java.io.File;
import java.io.FilenameFilter;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class ElneLioService extends Service implements AMapLocationListener, Runnable {
	/**
	 * The database helpers are static, so every service instance and every callback shares one
	 * set; initDB replaces any helper that is still null or whose isDBOK returns false.
	 */
	private static DBDataSyncInfo dbDataSyncInfo = null;
	private static DBUserInfo dbUserInfo = null;
	private static DBUnIsFriend dbUnIsFriend = null;
	private static DBSysNofitication dbSysNofitication = null;
	private static DBSharePhoto dbSharePhoto = null;
	private static DBShare dbShare = null;
	private static DBLocation dbLocation = null;
	private static DBVersion dbVersion = null;

	// 高德地图定位管理类
	private LocationManagerProxy aMapLocManager = null;
	/**
	 * Reset to null before each location request; run() reads it 5 seconds later to tell whether a
	 * fix arrived during that attempt.
	 */
	private AMapLocation aMapLocation = null;

	// 最后上传文件时间
	private long uploadCrashFileTime = 0;

	// 最后检测新版本时间
	private long checkNewVersionTime = 0;

	// 最后自动更新地理位置时间
	private long locationUpdateTime = 0;

	// 最后同步用户信息时间
	private long syncUserTime = 0;

	// 最后在线时间
	private long onlineTime = 0;

	// 最后同步Q A时间
	private long syncQATime = 0;

	// 最后同步分享信息时间
	private long syncShareFeedTime = 0;

	// 最后同步分享发送失败列表
	private long syncShareSendErrorListTime = 0;

	// 最后同步访问量
	private long syncProfileVisitTime = 0;

	// 最后同步推广信息
	private long syncPromotionTime = 0;

	// 上次上传图片时间
	private long uploadPhotosTime = 0;

	// 上次同步好友时间
	private long syncFriendTime = 0;

	// 上次同步黑名单时间
	private long syncBlockList = 0;

	// 上次同步失联好友时间
	private long syncFriendLostList = 0;

	// 上次同步即将失联好友列表时间
	private long syncUnIsFriendList = 0;
	
	// 上次同步加好友请求最后时间
	private long getRequestedListTime = 0;

	/**
	 * 定义广播
	 */
	private ScreenSwitchReceiver screenSwitchReceiver = new ScreenSwitchReceiver();

	/**
	 * 定义电源管理器
	 */
	private PowerManager powerManager = null;
	/**
	 * Created in onCreate and set to be not reference counted, so the repeated acquire calls in
	 * onStartCommand and in the screen receiver do not stack, and the single release in onDestroy
	 * frees it.
	 */
	private PowerManager.WakeLock wakeLock = null;

	/**
	 * Each listener slot holds one listener set by a bound client through its setter; a later set
	 * replaces the earlier one, and each sync callback checks for null before forwarding its
	 * result.
	 */
	private ServiceSyncFriendCallBack serviceSyncFriendCallBack = null;
	private ServiceSyncQACallBack serviceSyncQACallBack = null;
	private ServiceSyncFriendRequestCallBack serviceSyncFriendRequestCallBack = null;
	private ServiceSyncShareFeedCallBack serviceSyncShareFeedCallBack = null;
	private ServiceGetShareSendErrorListCallBack serviceGetShareSendErrorListCallBack = null;
	private ServiceSyncProfileVisitCallBack serviceSyncProfileVisitCallBack = null;
	private ServiceSyncPromotionCallBack serviceSyncPromotionCallBack = null;
	private ServiceSyncUserCallBack serviceSyncUserCallBack = null;
	/**
	 * Receives -100 from onLocationChanged when the fix is null, and from stopLocation when either
	 * coordinate still equals -1000.
	 */
	private PlaceCallBack placeCallBack = null;

	/**
	 * Called at the start of onStartCommand and again inside callbacks and the download timer,
	 * because those run later and must not use a helper whose isDBOK has turned false. A new
	 * helper is built from Setting.getDB only when needed; helpers that still report OK are kept.
	 */
	private static void initDB(Context context) {
		if (dbDataSyncInfo == null || dbDataSyncInfo.isDBOK() == false) {
			dbDataSyncInfo = new DBDataSyncInfo(Setting.getDB(context));
		}
		if (dbUserInfo == null || dbUserInfo.isDBOK() == false) {
			dbUserInfo = new DBUserInfo(Setting.getDB(context));
		}
		if (dbUnIsFriend == null || dbUnIsFriend.isDBOK() == false) {
			dbUnIsFriend = new DBUnIsFriend(Setting.getDB(context));
		}
		if (dbSysNofitication == null || dbSysNofitication.isDBOK() == false) {
			dbSysNofitication = new DBSysNofitication(Setting.getDB(context));
		}
		if (dbSharePhoto == null || dbSharePhoto.isDBOK() == false) {
			dbSharePhoto = new DBSharePhoto(Setting.getDB(context));
		}
		if (dbShare == null || dbShare.isDBOK() == false) {
			dbShare = new DBShare(Setting.getDB(context));
		}
		if (dbLocation == null || dbLocation.isDBOK() == false) {
			dbLocation = new DBLocation(Setting.getDB(context));
		}
		if (dbVersion == null || dbVersion.isDBOK() == false) {
			dbVersion = new DBVersion(Setting.getDB(context));
		}
	}

	/**
	 * Undoes onCreate: removes the screen receiver registered there, clears the login data and
	 * releases the wake lock.
	 */
	@Override
	public void onDestroy() {
		// 退出之前登陆用户
		this.unregisterReceiver(screenSwitchReceiver);
		Setting.clearLoginData();
		wakeLock.release();
	}

	@Override
	public void onCreate() {
		// Loads the saved login into Setting before the alarm starts delivering onStartCommand
		// calls that read Setting.userAccount.
		Setting.getLoginData();

		// The alarm first fires 15 seconds after creation, then every 15 seconds, and
		// ELAPSED_REALTIME_WAKEUP lets it wake the device. Its PendingIntent restarts this service
		// with the action PING_CLOCK and no "alarm" extra, so each tick runs the full set of
		// interval checks in onStartCommand, including the user block.
		AlarmManager am = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 15 * 1000, 15 * 1000, PendingIntent.getService(this, 0, new Intent(
				"PING_CLOCK", null, this, ElneLioService.class), 0));

		// 设置广播过滤器
		IntentFilter recevierFilter = new IntentFilter();
		// Both screen-on and screen-off broadcasts reach ScreenSwitchReceiver, which reads the
		// screen state itself to tell them apart.
		recevierFilter.addAction(Intent.ACTION_SCREEN_ON);
		recevierFilter.addAction(Intent.ACTION_SCREEN_OFF);
		this.registerReceiver(screenSwitchReceiver, recevierFilter);

		// The callback is registered after the request call and stores no state in this service,
		// only the saved offset.
		SyncIndex syncIndex = new SyncIndex(Setting.indexURL, Setting.encoding, this);
		syncIndex.serverTime();
		syncIndex.setServerTimeCallBack(new SyncIndex.ServerTimeCallBack() {
			@Override
			public void OnServerTimeCallBack(int result, long time) {
				if (result == 1) {
					// Saves the server-minus-device offset in whole seconds: a server time of
					// 1,000,060,000 ms against a device time of 1,000,000,000 ms saves 60.
					Setting.saveTimeLack((time - System.currentTimeMillis()) / 1000);
				}
			}

		});
		// WakeLock
		powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
		// A partial wake lock keeps the CPU running with the screen off; the class's canonical
		// name serves as the lock tag.
		wakeLock = powerManager.newWakeLock(PowerManager.ON_AFTER_RELEASE | PowerManager.PARTIAL_WAKE_LOCK, this.getClass().getCanonicalName());
		wakeLock.setReferenceCounted(false);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on every start so the helpers used directly below, such as dbDataSyncInfo and
		// dbUnIsFriend, are ready.
		initDB(this);

		// A primid of zero or less means no login is loaded, so the saved login is read again
		// before the user-specific checks below.
		if (Setting.userAccount.primid <= 0) {
			Setting.getLoginData();
		}
		// Acquired on every start; because the lock is not reference counted this stays one hold,
		// not one per alarm tick.
		wakeLock.acquire();

		// 每一个小时上传一次日志文件
		if (System.currentTimeMillis() - uploadCrashFileTime > 3600000) {
			// Every time field in this method follows the same rule: it is set to now before the
			// request starts, so later ticks skip the task, and the failure branch of its callback
			// sets it back to 0 so the next tick retries.
			uploadCrashFileTime = System.currentTimeMillis();

			File logs = new File(Env.getLogDir(this));
			// list() is used only for its filter: each file whose lower-cased name ends in ".bcf"
			// is passed to uploadCrashFile as it is seen, and the filter returns false so the
			// returned array is empty and ignored.
			logs.list(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String filename) {
					if (filename.toLowerCase(Locale.CHINA).endsWith(".bcf")) {
						uploadCrashFile(Env.getLogDir(ElneLioService.this), filename);
					}
					return false;
				}
			});
		}

		// 定期检测新版本情况
		if (System.currentTimeMillis() - checkNewVersionTime > 3600000) {
			// Checked at most once an hour; a failed result sets the time back to 0 so the check
			// repeats on the next 15-second tick.
			checkNewVersionTime = System.currentTimeMillis();
			SyncIndex syncIndex = new SyncIndex(Setting.indexURL, Setting.encoding, this);
			syncIndex.getLatestVersion();
			syncIndex.setGetLatestVersionCallBack(new SyncIndex.GetLatestVersionCallBack() {
				@Override
				public void OnGetLatestVersionCallBack(int result, Version version, boolean isDownload) {
					if (result != 1) {
						checkNewVersionTime = 0;
					}
				}
			});
		}

		// 特殊处理事件
		if (intent != null) {
			// Read before the share-feed check below, so zeroing its timer here makes the
			// share-feed sync run in this same call.
			String action = intent.getStringExtra("action");
			if (!Functions.isStringEmpty(action)) {
				if (action.equals("SYNC_SHARE_FEED")) {
					syncShareFeedTime = 0;
				}
			}
		}

		// 启动所有跟用户有关的方法
		if ((intent == null ? 0 : intent.getIntExtra("alarm", 0)) != 1 && Setting.userAccount.primid > 0) {
			// A new fix is requested every 5 minutes, or on every tick while
			// Setting.plcaceLocation has no primid, that is, until a setPlace call has returned a
			// place.
			if (System.currentTimeMillis() - locationUpdateTime > 300000 || Setting.plcaceLocation.primid <= 0) {
				locationUpdateTime = System.currentTimeMillis();
				// Clearing aMapLocation first lets run() tell whether this request produced a fix.
				// Updates come through the "lbs" provider with a 2-second minimum interval and a
				// 10-metre minimum distance.
				aMapLocManager = LocationManagerProxy.getInstance(this);
				aMapLocation = null;
				aMapLocManager.requestLocationUpdates("lbs", 2 * 1000, 10, this);
				// 5秒后仍未定位则停止定位
				Handler handler = new Handler();
				// The service itself is the Runnable, so run() fires after 5 seconds and stops
				// location only if no fix has arrived.
				handler.postDelayed(this, 5 * 1000);
			}
			// One SyncHome is shared by the user, online and visit-list tasks below; each
			// registers its own callback setter on it.
			SyncHome syncHome = new SyncHome(Setting.homeURL, Setting.encoding, this);
			// 同步和更新用户信息
			if (System.currentTimeMillis() - syncUserTime > 3600000) {
				syncUserTime = System.currentTimeMillis();
				syncHome.syncUser(50);
				syncHome.setOnSyncUserCallBack(new SyncHome.SyncUserCallBack() {
					@Override
					public void OnSyncUserCallBack(int result, UserAccount userAccount) {
						if (result == 1) {
							// When the server returns a different account, most timers are zeroed
							// so the next tick syncs everything for the new account. The zeroed
							// timers are QA, share feed, send errors, visits, promotion, user,
							// friends, block list, lost friends, leaving friends, online and
							// photos; location, version, crash-log and friend-request timers keep
							// their values. The new id is then saved and the login reloaded.
							if (Setting.userAccount.primid != userAccount.primid) {
								syncQATime = 0;
								syncShareFeedTime = 0;
								syncShareSendErrorListTime = 0;
								syncProfileVisitTime = 0;
								syncPromotionTime = 0;
								syncUserTime = 0;
								syncFriendTime = 0;
								syncBlockList = 0;
								syncFriendLostList = 0;
								syncUnIsFriendList = 0;
								onlineTime = 0;
								uploadPhotosTime = 0;
								Setting.saveBid(userAccount.primid);
								Setting.getLoginData();
							}
						} else {
							// Any failure retries on the next tick; a result of -1000 also saves 0
							// as the stored account id before the login data is reloaded.
							syncUserTime = 0;
							if (result == -1000) {
								Setting.saveBid(0);
								Setting.getLoginData();
							}
						}
						// Listeners hear every result, including failures, after the service has
						// updated its own state.
						if (serviceSyncUserCallBack != null) {
							serviceSyncUserCallBack.onServiceSyncUserCallBack(result);
						}
					}
				});
			}

			// The timestamp is only set once a place exists, so without a place this check runs
			// again on every tick. City and district names are joined with nothing between them.
			if (System.currentTimeMillis() - onlineTime > 300000) {
				if (Setting.plcaceLocation.primid > 0) {
					// 定时上传在线状态
					onlineTime = System.currentTimeMillis();
					syncHome.online(Setting.plcaceLocation.primid, Setting.plcaceLocation.latitude, Setting.plcaceLocation.longitude, Setting.plcaceLocation.cityname
							+ "" + Setting.plcaceLocation.districtname);
					syncHome.setOnOnlineCallBack(new SyncHome.OnlineCallBack() {
						@Override
						public void OnOnlineCallBack(int result) {
							if (result != 1) {
								onlineTime = 0;
							}
						}
					});
				}
			}
			
			// 定时同步申请列表
			if (System.currentTimeMillis() - getRequestedListTime > 43200000) {
				getRequestedListTime = System.currentTimeMillis();
				SyncFans syncFansRequest = new SyncFans(Setting.homeURL, Setting.encoding, ElneLioService.this);
				DataSyncInfo dataSyncInfo = dbDataSyncInfo.getInfoByName(Setting.userAccount.primid, StaticParameters.syncFriendRequest);
				// The final 100 matches the nums >= 100 test in the callback, which marks whether
				// the batch came back full.
				syncFansRequest.getRequestedList(dataSyncInfo.endtime, "", 50, 0, 100);
				syncFansRequest.setOnGetRequestedListCallBack(new SyncFans.GetRequestedListCallBack() {
					
					private int nums = 0;

					@Override
					public void OnGetRequestListCallBack(int result, List<FriendRequest> carryFriendRequests, List<FriendRequest> carryNewFriendRequests) {
						if (result == 1) {
							initDB(ElneLioService.this);
							
							// Only the newly arrived requests change the notification entries;
							// both entries receive the same count.
							if (carryNewFriendRequests.size() > 0) {
								// 加到系统通知
								dbSysNofitication.updateInfo(Setting.userAccount.primid, StaticParameters.notificationRequestNew, carryNewFriendRequests.size());
								dbSysNofitication.updateInfo(Setting.userAccount.primid, StaticParameters.notificationFans, carryNewFriendRequests.size());
							}
							
							nums = carryFriendRequests.size();
							if (nums > 0) {
								// Stores the last item's updatetime, then the first item's, and a
								// flag that is true only when fewer than 100 items came back: 37
								// items give true, 100 give false.
								dbDataSyncInfo.setInfo(Setting.userAccount.primid, StaticParameters.syncFriendRequest, carryFriendRequests.get(nums - 1).updatetime, carryFriendRequests.get(0).updatetime, nums >= 100 ? false : true);
							}
						} else {
							getRequestedListTime = 0;
						}
						// Both lists are forwarded whatever the result.
						if(serviceSyncFriendRequestCallBack != null){
							serviceSyncFriendRequestCallBack.onServiceSyncFriendRequestCallBack(result, carryFriendRequests, carryNewFriendRequests);
						}
					}

				});
			}

			// QA runs at most once a minute. Its cursor is looked up by name plus the user's
			// primid as a string, so each account keeps its own QA cursor.
			if (System.currentTimeMillis() - syncQATime > 60000) {
				syncQATime = System.currentTimeMillis();
				// 从服务端获取问答列表
				DataSyncInfo dataSyncInfo = dbDataSyncInfo.getInfoByNameWithVal(Setting.userAccount.primid, StaticParameters.syncQA, String.valueOf(Setting.userAccount.primid));

				SyncQA syncQA = new SyncQA(Setting.homeURL, Setting.encoding, ElneLioService.this);
				syncQA.getList(Setting.userAccount.primid, dataSyncInfo.endtime, "", 50, 0, 100);
				syncQA.setOnGetListCallBack(new SyncQA.GetListCallBack() {
					private int nums = 0;

					@Override
					public void OnGetListCallBack(int result, List<QAUser> carryQAUsers, List<QAUser> carryNewNumsQAUsers) {
						if (result == 1) {
							initDB(ElneLioService.this);

							// New QA entries raise two entries: the QA count and the general one.
							if (carryNewNumsQAUsers.size() > 0) {
								// 加到系统通知
								dbSysNofitication.updateInfo(Setting.userAccount.primid, StaticParameters.syncQANew, carryNewNumsQAUsers.size());
								dbSysNofitication.updateInfo(Setting.userAccount.primid, StaticParameters.notificationElnelio, carryNewNumsQAUsers.size());
							}

							nums = carryQAUsers.size();
							if (nums > 0) {
								// Same cursor rule as the other syncs: last and first updatetime,
								// and true when fewer than 100 items came back.
								dbDataSyncInfo.setInfoWidthVal(Setting.userAccount.primid, StaticParameters.syncQA, String.valueOf(Setting.userAccount.primid), carryQAUsers.get(nums - 1).updatetime,
										carryQAUsers.get(0).updatetime, nums >= 100 ? false : true);
							}
						} else {
							syncQATime = 0;
						}
						if (serviceSyncQACallBack != null) {
							serviceSyncQACallBack.onServiceSyncQACallBack(result, carryQAUsers, carryNewNumsQAUsers);
						}
					}

				});
			}

			// Runs at most once a minute, or at once when the start intent carried the
			// SYNC_SHARE_FEED action, which zeroed this timer above.
			if (System.currentTimeMillis() - syncShareFeedTime > 60000) {
				syncShareFeedTime = System.currentTimeMillis();
				// 从服务端获取分享动态
				DataSyncInfo dataSyncInfo = dbDataSyncInfo.getInfoByName(Setting.userAccount.primid, StaticParameters.syncShareFeed);
				SyncShare syncShare = new SyncShare(Setting.homeURL, Setting.encoding, ElneLioService.this);
				syncShare.getShareFeedList(dataSyncInfo.endtime, "", 50, 0, 100);
				syncShare.setOnGetShareFeedListCallBack(new SyncShare.GetShareFeedListCallBack() {
					private int nums = 0;

					@Override
					public void onGetShareFeedListCallBack(int result, List<ShareFeed> carryShareFeeds, List<ShareFeed> carryNewNumsShareFeeds) {
						if (result == 1) {
							initDB(ElneLioService.this);
							// New feed items raise only the feed notification entry.
							if (carryNewNumsShareFeeds.size() > 0) {
								// 加到系统通知
								dbSysNofitication.updateInfo(Setting.userAccount.primid, StaticParameters.notificationFeed, carryNewNumsShareFeeds.size());
							}
							nums = carryShareFeeds.size();
							if (nums > 0) {
								// Cursor saved as in the other syncs, with the full-batch limit of
								// 100.
								dbDataSyncInfo.setInfo(Setting.userAccount.primid, StaticParameters.syncShareFeed, carryShareFeeds.get(nums - 1).updatetime, carryShareFeeds.get(0).updatetime,
										nums >= 100 ? false : true);
							}
						} else {
							syncShareFeedTime = 0;
						}
						if (serviceSyncShareFeedCallBack != null) {
							serviceSyncShareFeedCallBack.onServiceSyncShareFeedCallBack(result, carryShareFeeds);
						}

					}

				});
			}

			// Hourly; this request uses fixed arguments 0 and 50 and no stored cursor.
			if (System.currentTimeMillis() - syncShareSendErrorListTime > 3600000) {
				syncShareSendErrorListTime = System.currentTimeMillis();
				SyncShare syncShare = new SyncShare(Setting.homeURL, Setting.encoding, ElneLioService.this);
				syncShare.getSendErrorList(0, 50);
				syncShare.setOnGetSendErrorListCallBack(new SyncShare.GetSendErrorListCallBack() {
					private int nums = 0;

					@Override
					public void onGetSendErrorListCallBack(int result, List<Share> shares, List<Share> carryNewErrorShares) {
						if (result == 1) {
							initDB(ElneLioService.this);
							// The size of the new-error list is added to the feed entry through
							// updateInfo and stored as the error count through setInfo.
							nums = carryNewErrorShares.size();
							if (nums > 0) {
								// 加到系统通知
								dbSysNofitication.updateInfo(Setting.userAccount.primid, StaticParameters.notificationFeed, nums);
								dbSysNofitication.setInfo(Setting.userAccount.primid, StaticParameters.notificationShareSendErrorNums, nums);
							}
						} else {
							syncShareSendErrorListTime = 0;
						}
						if (serviceGetShareSendErrorListCallBack != null) {
							// Only the full error list is forwarded, not the new-error list.
							serviceGetShareSendErrorListCallBack.onServiceGetShareSendErrorListCallBack(result, shares);
						}

					}

				});
			}

			// Every 10 minutes, reusing the SyncHome created above and starting from the saved
			// visit cursor.
			if (System.currentTimeMillis() - syncProfileVisitTime > 600000) {
				syncProfileVisitTime = System.currentTimeMillis();
				DataSyncInfo dataSyncInfo = dbDataSyncInfo.getInfoByName(Setting.userAccount.primid, StaticParameters.syncProfileVisit);
				syncHome.getVisitList(dataSyncInfo.endtime, "", 0, 100);
				syncHome.setOnGetVisitListCallBack(new SyncHome.GetVisitListCallBack() {
					private int newNums = 0;
					private int nums = 0;

					@Override
					public void OnGetVisitListCallBack(int result, List<ProfileVisit> profileVisits, List<ProfileVisit> carryNewProfileVisits) {
						if (result == 1) {
							initDB(ElneLioService.this);
							// New visits raise the fans entry and store their number under the
							// visit counter.
							newNums = carryNewProfileVisits.size();
							if (newNums > 0) {
								// 加到系统通知
								dbSysNofitication.updateInfo(Setting.userAccount.primid, StaticParameters.notificationFans, newNums);
								dbSysNofitication.setInfo(Setting.userAccount.primid, StaticParameters.notificationProfileVisitNewNums, newNums);
							}
							nums = profileVisits.size();
							if (nums > 0) {
								// Cursor saved from the last and first visit, with the flag true
								// only when fewer than 100 came back.
								dbDataSyncInfo.setInfo(Setting.userAccount.primid, StaticParameters.syncProfileVisit, profileVisits.get(nums - 1).updatetime,
										profileVisits.get(0).updatetime, nums >= 100 ? false : true);
							}
						} else {
							syncProfileVisitTime = 0;
						}
						if (serviceSyncProfileVisitCallBack != null) {
							serviceSyncProfileVisitCallBack.onServiceSyncProfileVisitCallBack(result, profileVisits, carryNewProfileVisits);
						}

					}

				});
			}

			// Every 10 minutes; sends whatever coordinates Setting.plcaceLocation holds at this
			// moment together with the promotion cursor.
			if (System.currentTimeMillis() - syncPromotionTime > 600000) {
				syncPromotionTime = System.currentTimeMillis();
				DataSyncInfo dataSyncInfo = dbDataSyncInfo.getInfoByName(Setting.userAccount.primid, StaticParameters.syncPromotion);
				SyncPromotion syncPromotion = new SyncPromotion(Setting.homeURL, Setting.encoding, ElneLioService.this);
				syncPromotion.getList(Setting.plcaceLocation.latitude, Setting.plcaceLocation.longitude, dataSyncInfo.endtime, "", 0, 100);
				syncPromotion.setOnGetListCallBack(new SyncPromotion.GetListCallBack() {
					private int nums = 0;
					private int newNums = 0;

					@Override
					public void OnGetListCallBack(int result, List<PromotionSubscription> promotionSubscriptions, List<PromotionSubscription> carryNewPromotionSubscriptions) {
						if (result == 1) {
							initDB(ElneLioService.this);
							// New promotions raise the general entry and store their number under
							// the promotion counter.
							newNums = carryNewPromotionSubscriptions.size();
							if (newNums > 0) {
								// 加到系统通知
								dbSysNofitication.updateInfo(Setting.userAccount.primid, StaticParameters.notificationElnelio, newNums);
								dbSysNofitication.setInfo(Setting.userAccount.primid, StaticParameters.notificationPromotionNewNums, newNums);
							}
							nums = promotionSubscriptions.size();
							if (nums > 0) {
								// Cursor saved as in the other syncs.
								dbDataSyncInfo.setInfo(Setting.userAccount.primid, StaticParameters.syncPromotion, promotionSubscriptions.get(nums - 1).updatetime,
										promotionSubscriptions.get(0).updatetime, nums >= 100 ? false : true);
							}
						} else {
							syncPromotionTime = 0;
						}
						if (serviceSyncPromotionCallBack != null) {
							serviceSyncPromotionCallBack.onServiceSyncPromotionCallBack(result, promotionSubscriptions, carryNewPromotionSubscriptions);
						}

					}

				});
			}

		}

		// Unlike the block above, these tasks also run on starts whose "alarm" extra is 1, as long
		// as a user is logged in.
		if (Setting.userAccount.primid > 0) {
			// 上传图片
			if (System.currentTimeMillis() - uploadPhotosTime > 1800000) {
				uploadPhotosTime = System.currentTimeMillis();
				uploadSharePhoto();
			}
			// 从服务端获取新的好友列表
			if (System.currentTimeMillis() - syncFriendTime > 43200000) {
				syncFriendTime = System.currentTimeMillis();
				DataSyncInfo dataSyncInfo = dbDataSyncInfo.getInfoByName(Setting.userAccount.primid, StaticParameters.syncFriendList);
				SyncFans syncFans = new SyncFans(Setting.homeURL, Setting.encoding, ElneLioService.this);
				syncFans.getFriendList(Setting.userAccount.primid, dataSyncInfo.endtime, "", 0, 500);
				syncFans.setOnGetFriendListCallBack(new SyncFans.GetFriendListCallBack() {
					private int nums = 0;

					@Override
					public void OnGetFriendListCallBack(int result, List<Friend> friends) {
						if (result == 1) {
							nums = friends.size();
							if (nums > 0) {
								// Last and first updatetime again; the flag is true when fewer
								// than 500 friends came back.
								dbDataSyncInfo.setInfo(Setting.userAccount.primid, StaticParameters.syncFriendList, friends.get(nums - 1).updatetime, friends.get(0).updatetime,
										nums >= 500 ? false : true);
							}
						} else {
							syncFriendTime = 0;
						}
						if (serviceSyncFriendCallBack != null) {
							serviceSyncFriendCallBack.onServiceSyncFriendCallBack(result, friends);
						}

					}

				});
			}
			// 从服务端获取我的黑名单
			if (System.currentTimeMillis() - syncBlockList > 86400000) {
				syncBlockList = System.currentTimeMillis();
				DataSyncInfo dataSyncInfo = dbDataSyncInfo.getInfoByName(Setting.userAccount.primid, StaticParameters.syncBlockList);
				SyncFans syncFans = new SyncFans(Setting.homeURL, Setting.encoding, ElneLioService.this);
				syncFans.getBlockList(dataSyncInfo.endtime, "", 0, 500);
				syncFans.setOnGetBlockListCallBack(new SyncFans.GetBlockListCallBack() {
					private int nums = 0;

					@Override
					public void OnGetBlockListCallBack(int result, List<BlockList> blockLists) {
						if (result == 1) {
							nums = blockLists.size();
							if (nums > 0) {
								dbDataSyncInfo.setInfo(Setting.userAccount.primid, StaticParameters.syncBlockList, blockLists.get(nums - 1).updatetime, blockLists.get(0).updatetime,
										nums >= 500 ? false : true);
							}
						} else {
							syncBlockList = 0;
						}
					}

				});
			}
			// 从服务端获取我的失联列表
			if (System.currentTimeMillis() - syncFriendLostList > 86400000) {
				syncFriendLostList = System.currentTimeMillis();
				DataSyncInfo dataSyncInfo = dbDataSyncInfo.getInfoByNameWithVal(Setting.userAccount.primid, StaticParameters.syncFriendLostList, String.valueOf(Setting.userAccount.primid));
				SyncFans syncFans = new SyncFans(Setting.homeURL, Setting.encoding, ElneLioService.this);
				syncFans.getFriendLostList(Setting.userAccount.primid, dataSyncInfo.endtime, "", 0, 500);
				syncFans.setOnGetFriendLostListCallBack(new SyncFans.GetFriendLostListCallBack() {
					private int nums = 0;

					@Override
					public void OnGetFriendLostListCallBack(int result, List<FriendLost> friendLosts) {
						if (result == 1) {
							nums = friendLosts.size();
							if (nums > 0) {
								dbDataSyncInfo.setInfo(Setting.userAccount.primid, StaticParameters.syncFriendLostList, friendLosts.get(nums - 1).updatetime,
										friendLosts.get(0).updatetime, nums >= 500 ? false : true);
							}
						} else {
							syncFriendLostList = 0;
						}

					}

				});
			}
			// 从服务端同步即将失联的好友
			if (System.currentTimeMillis() - syncUnIsFriendList > 28800000) {
				syncUnIsFriendList = System.currentTimeMillis();
				dbUnIsFriend.deleteExpire(Setting.userAccount.primid);
				SyncFans syncFans = new SyncFans(Setting.homeURL, Setting.encoding, this);
				syncFans.unIsFriendList(0, 500);
				syncFans.setOnUnIsFriendListCallBack(new SyncFans.UnIsFriendListCallBack() {
					@Override
					public void OnUnIsFriendListCallBack(int result, List<UnIsFriend> unIsFriends, List<UnIsFriend> newUnIsFriends, List<FriendLost> friendLosts) {
						if (result == 1) {
							// The notification text is built only when the user has the
							// lost-friend setting on; the counters below are updated either way.
							if (newUnIsFriends.size() > 0) {
								if (Setting.getFriendLostNotification()) {
									String tips = "";
									UserInfo fromUser;
									// Names are joined with a separator. Three names A, B and C
									// give "A、B、C" followed by the count 3 and the warning; a
									// single name is followed by the warning alone.
									for (UnIsFriend unIsFriend : newUnIsFriends) {
										fromUser = dbUserInfo.getInfoByUserPrimid(unIsFriend.fans);
										if (!Functions.isStringEmpty(tips)) {
											tips += "、";
										}
										tips += fromUser.username;
									}
									if (newUnIsFriends.size() > 1) {
										tips += " " + newUnIsFriends.size() + "人将在24小时内失联";
									} else {
										tips += " 将在24小时内失联";
									}
									UnIsFriendNotification(tips);
								}
								// The same new-entry count is applied to three entries.
								dbSysNofitication.updateInfo(Setting.userAccount.primid, StaticParameters.notificationPrivacyFriendLostNewNums, newUnIsFriends.size());
								dbSysNofitication.updateInfo(Setting.userAccount.primid, StaticParameters.notificationExplorePrivacyNewNums, newUnIsFriends.size());
								dbSysNofitication.updateInfo(Setting.userAccount.primid, StaticParameters.notificationElnelio, newUnIsFriends.size());
							}
							// Reloads the helpers before the lost-friend counters, which receive
							// the lost list's size in four entries.
							initDB(ElneLioService.this);
							if (friendLosts.size() > 0) {
								dbSysNofitication.updateInfo(Setting.userAccount.primid, StaticParameters.notificationFriendLostNewNums, friendLosts.size());
								dbSysNofitication.updateInfo(Setting.userAccount.primid, StaticParameters.notificationPrivacyFriendLostNewNums, friendLosts.size());
								dbSysNofitication.updateInfo(Setting.userAccount.primid, StaticParameters.notificationExplorePrivacyNewNums, friendLosts.size());
								dbSysNofitication.updateInfo(Setting.userAccount.primid, StaticParameters.notificationElnelio, friendLosts.size());
							}
						} else {
							syncUnIsFriendList = 0;
						}
					}
				});

			}
		}
		// Returns whatever the base method returns; for apps targeting API 5 or later that is
		// START_STICKY, so the system may restart the service with a null intent, which the null
		// checks above handle.
		return super.onStartCommand(intent, START_STICKY, startId);
	}

	@Override
	public IBinder onBind(Intent arg0) {
		// Each bind returns a new binder, but all of them hand back this same instance, so clients
		// can set listeners and call downloadNewVersion directly.
		return new ElneLioServiceBinder();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	/**
	 * Sends the whole file content as one request. The file is deleted only on result 1, so a
	 * failed upload stays in the log folder and is sent again by the next hourly scan.
	 */
	private synchronized void uploadCrashFile(String sourceDir, String sourceFilename) {
		SyncIndex syncIndex = new SyncIndex(Setting.indexURL, Setting.encoding, this);
		final File file = new File(sourceDir, sourceFilename);
		syncIndex.crashContent(FileUtils.readContent(file));
		syncIndex.setCrashContentCallBack(new SyncIndex.CrashContentCallBack() {
			@Override
			public void OnCrashContentCallBack(int result, int crashContentPrimid) {
				if (result == 1) {
					if (file.exists()) {
						file.delete();
					}
				}
			}
		});
	}

	// 新版本文件下载回调接口
	private static DownloadNewVersionCallBack downloadNewVersionCallBack = null;

	/**
	 * The result codes are 1 for a finished file, -1 for no version found, -2 while downloading,
	 * -3 for a file error, -4 when Wi-Fi is required but absent, and -5 when already current.
	 */
	public interface DownloadNewVersionCallBack {
		public void onDownloadNewVersionCallBack(int result, String message, String filepath);
	}

	/**
	 * The listener is stored in a static field, so it is shared by every instance of the service.
	 */
	public void setOnDownloadNewVersionCallBack(DownloadNewVersionCallBack theDownloadNewVersionCallBack) {
		downloadNewVersionCallBack = theDownloadNewVersionCallBack;
	}

	/**
	 * 下载新版本文件
	 * 
	 * @param isOnlyWifi
	 *            仅在wifi下下载
	 * @param isNotification
	 *            是否显示下载通知
	 */
	public void downloadNewVersion(final boolean isOnlyWifi, final boolean isNotification) {
		// Runs the checks in order and returns through the callback at the first one that applies;
		// only when none applies does it go on to download.
		initDB(this);

		final Version version = dbVersion.getLatestInfo();
		// A primid of zero or less means dbVersion holds no latest row.
		if (version.primid <= 0) {
			// 最新的版本没有找到
			if (downloadNewVersionCallBack != null) {
				downloadNewVersionCallBack.onDownloadNewVersionCallBack(-1, "new version not found", "");
			}
		} else if (version.internalversion <= Setting.getInstallVersion()) {
			// 当前版本是最新版本
			if (downloadNewVersionCallBack != null) {
				downloadNewVersionCallBack.onDownloadNewVersionCallBack(-5, "already the latest version", "");
			}
		} else if (System.currentTimeMillis() - Functions.getTimeByString(version.downloadupdatetime) < 5000) {
			// 正在下载中
			if (downloadNewVersionCallBack != null) {
				downloadNewVersionCallBack.onDownloadNewVersionCallBack(-2, "downloading", "");
			}
		} else {
			// 检查并下载最新版本
			final IndexPage indexPage = new IndexPage(Setting.homeURL, Setting.encoding, this);

			// An unknown size is fetched from the download URL and stored, so later calls skip
			// this request.
			if (version.filesize <= 0) {
				version.filesize = indexPage.getDownloadContentLength(version.downloadurl, this);
				dbVersion.updateInfo(version);
			}

			if (version.filesize <= 0) {
				// 文件为空
				if (downloadNewVersionCallBack != null) {
					downloadNewVersionCallBack.onDownloadNewVersionCallBack(-3, "download file error", version.downloadsavepath);
				}
			} else {
				final File downloadSaveFile = new File(version.downloadsavepath);

				// A file on disk of exactly the expected size counts as finished; it is given an
				// ".apk" ending if it lacks one, marked finished and reported with code 1.
				if (downloadSaveFile.length() == version.filesize) {
					if (!FileUtils.getFileExt(version.downloadsavepath).equals("apk")) {
						downloadSaveFile.renameTo(new File(version.downloadsavepath + ".apk"));
						version.downloadsavepath = version.downloadsavepath + ".apk";
					}
					version.downloadfinish = 1;
					dbVersion.updateInfo(version);
					if (downloadNewVersionCallBack != null) {
						downloadNewVersionCallBack.onDownloadNewVersionCallBack(1, "finish download", version.downloadsavepath);
					}
				} else {

					// A file larger than expected is deleted and the saved path cleared, so a
					// fresh path is built below.
					if (downloadSaveFile.length() > version.filesize) {
						downloadSaveFile.delete();
						version.downloadsavepath = "";
						dbVersion.updateInfo(version);
					}
					// A row marked finished whose file no longer exists is reset to an unfinished
					// download with no path.
					if (version.downloadfinish == 1 && !downloadSaveFile.exists()) {
						version.downloadsavepath = "";
						version.downloadfinish = 0;
						dbVersion.updateInfo(version);
					}
					// Only finished files carry the ".apk" ending, so an ".apk" path whose size is
					// wrong is deleted and cleared.
					if (FileUtils.getFileExt(version.downloadsavepath).equals("apk")) {
						if (downloadSaveFile.length() != version.filesize) {
							downloadSaveFile.delete();
							version.downloadsavepath = "";
							dbVersion.updateInfo(version);
						}
					}

					// Network.getNetworkInfo must return exactly "WIFI" for a Wi-Fi-only download
					// to go ahead; otherwise code -4 is returned with the current path.
					if (isOnlyWifi && !Network.getNetworkInfo(this).equals("WIFI")) {
						if (downloadNewVersionCallBack != null) {
							downloadNewVersionCallBack.onDownloadNewVersionCallBack(-4, "not wifi mode", version.downloadsavepath);
						}
					} else {
						if (Functions.isStringEmpty(version.downloadsavepath)) {
							// The download path has no extension while in progress; ".apk" is
							// added only once the size matches, which is how the checks above
							// recognise a finished file.
							version.downloadsavepath = Env.getNewVersionDownloadDir(this) + "elnelio_" + version.version;
						}

						final File saveFile = new File(version.downloadsavepath);
						final Timer downloadTimer = new Timer();
						// Starts at once and ticks every second while the download thread runs,
						// updating the notification, refreshing downloadupdatetime and setting
						// isDownload to false to stop the download when it must end.
						downloadTimer.schedule(new TimerTask() {
							@Override
							public void run() {
								if (isNotification) {
									// 更新下载通知状态
									int percent;
									// Shows 100 only when the size matches and the path already
									// ends in ".apk"; otherwise it shows the integer share.
									if (saveFile.length() == version.filesize && FileUtils.getFileExt(version.downloadsavepath).equals("apk")) {
										percent = 100;
										downloadNotification(percent, version.downloadsavepath);
									} else {
										// Integer division truncates before rounding: 1,999 of
										// 10,000 bytes gives 19, and 3,500,000 of 7,000,000 gives
										// 50.
										percent = Math.round(saveFile.length() * 100 / version.filesize);
										downloadNotification(percent, "");
									}
								}
								initDB(ElneLioService.this);
								version.downloadupdatetime = Functions.getDateTimeString(System.currentTimeMillis());
								dbVersion.updateInfo(version);
								// A file that has grown past the expected size stops the download.
								if (saveFile.length() > version.filesize) {
									// 停止下载
									indexPage.isDownload = false;
								}
								if (isOnlyWifi) {
									if (!Network.getNetworkInfo(ElneLioService.this).equals("WIFI")) {
										// 不是wifi模式停止下载
										indexPage.isDownload = false;
									}
								}
							}

						}, 0, 1000);

						// The download runs on its own thread; it resumes from the current file
						// length and runs up to filesize, so a partial file from an earlier call
						// is continued, not restarted.
						new Thread(new Runnable() {
							@Override
							public void run() {
								indexPage.downloadFileByPos(version.downloadurl, version.downloadsavepath, saveFile.length(), version.filesize);

								// 下载完成或失败（空间大小不一样）
								if (saveFile.length() >= version.filesize) {
									// An exact size means success: the file is renamed to the
									// ".apk" path, and the row marked finished.
									if (saveFile.length() == version.filesize) {
										// 下载完成
										saveFile.renameTo(new File(version.downloadsavepath + ".apk"));
										version.downloadsavepath = version.downloadsavepath + ".apk";
										version.downloadfinish = 1;
										dbVersion.updateInfo(version);
										if (isNotification) {
											// 下载完成通知（点击安装）
											downloadTimer.cancel();
											downloadNotification(100, version.downloadsavepath);
										}
										if (downloadNewVersionCallBack != null) {
											downloadNewVersionCallBack.onDownloadNewVersionCallBack(1, "download finish", version.downloadsavepath);
										}
									} else if (saveFile.length() > version.filesize) {
										// 下载失败(删除下载的文件)
										saveFile.delete();
										version.downloadsavepath = "";
										version.downloadfinish = 0;
										dbVersion.updateInfo(version);
									}
								}
								// The timer is stopped on every outcome, which also stops the
								// downloadupdatetime heartbeat, so the -2 check expires 5 seconds
								// later.
								downloadTimer.purge();
								downloadTimer.cancel();
								Thread.currentThread().interrupt();// 中断线程
							}
						}).start();
					}
				}
			}
		}
	}

	/**
	 * A non-empty path to an existing file opens the package installer for that file; otherwise
	 * the notification opens WelcomeActivity. Every call posts under id 2, so each update replaces
	 * the previous one.
	 */
	private void downloadNotification(int percent, String filepath) {
		Intent intent;
		if (!filepath.equals("") && new File(filepath).exists()) {
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse("file://" + filepath), "application/vnd.android.package-archive");
		} else {
			intent = new Intent(this, WelcomeActivity.class);
		}

		PendingIntent contentIntent = PendingIntent.getActivity(this, 1, intent, 1);

		// On API 11 and above, progress is drawn in a custom layout whose progress bar has a
		// maximum of 100; older versions show the percentage as text and as the notification
		// number.
		if (Build.VERSION.SDK_INT >= 11) {
			RemoteViews mRemoteViews = new RemoteViews(getPackageName(), R.layout.layer_notification_newversion_download);
			mRemoteViews.setProgressBar(R.id.newversiondownload_layer_progressbar, 100, percent, false);
			mRemoteViews.setTextViewText(R.id.newversiondownload_layer_percent, percent + "%");
			Notification mNotification = new NotificationCompat.Builder(this).setContent(mRemoteViews).setSound(null).setVibrate(null).setDefaults(0).setTicker("皖信更新")
					.setSmallIcon(R.drawable.notification_icon).setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.notification_icon)).setAutoCancel(true)
					.setOngoing(true).setContentIntent(contentIntent).build();
			NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			notificationManager.notify(2, mNotification);
		} else {
			String tips;
			// Exactly 100 shows the completion text; any other value shows the percentage in
			// brackets.
			if (percent == 100) {
				tips = "下载完成";
			} else {
				tips = "已下载[" + percent + "%]";
			}
			Notification mNotification = new NotificationCompat.Builder(this).setSound(null).setVibrate(null).setDefaults(0).setSmallIcon(R.drawable.notification_icon)
					.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.notification_icon)).setTicker(tips).setNumber(percent).setContentTitle("皖需更新")
					.setContentIntent(contentIntent).setAutoCancel(true).setOngoing(true).setContentText(tips).build();
			NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			notificationManager.notify(2, mNotification);
		}
	}

	public void setOnServiceSyncFriendCallBack(ServiceSyncFriendCallBack serviceSyncFriendCallBack) {
		this.serviceSyncFriendCallBack = serviceSyncFriendCallBack;
	}

	/**
	 * Uses notification id 3, separate from the download notification's 2, so the two never
	 * replace each other; it plays the default sound and vibration and opens WelcomeActivity.
	 */
	private void UnIsFriendNotification(String tips) {
		Intent intent = new Intent(this, WelcomeActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 1, intent, 1);

		Notification mNotification = new NotificationCompat.Builder(this).setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND).setSmallIcon(R.drawable.notification_icon)
				.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.notification_icon)).setTicker(tips).setContentTitle("失联提醒").setContentIntent(contentIntent)
				.setAutoCancel(true).setOngoing(true).setContentText(tips).build();
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notificationManager.notify(3, mNotification);
	}

	/**
	 * Called with -100 from onLocationChanged and stopLocation when no usable position was
	 * obtained.
	 */
	public interface PlaceCallBack {
		public void onPlaceCallBack(int place);
	}

	/**
	 * Hands bound clients this service instance so they can call its public methods directly.
	 */
	public class ElneLioServiceBinder extends Binder {
		public ElneLioService getService() {
			return ElneLioService.this;
		}
	}

	/**
	 * 同步好友回调控制
	 * 
	 */
	public interface ServiceSyncFriendCallBack {
		public void onServiceSyncFriendCallBack(int result, List<Friend> friends);
	}

	/**
	 * 同步Q A回调控制
	 * 
	 */
	public interface ServiceSyncQACallBack {
		public void onServiceSyncQACallBack(int result, List<QAUser> qaUsers, List<QAUser> carryNewQAUsers);
	}

	/**
	 * 同步好友请求回掉控制
	 * 
	 */
	public interface ServiceSyncFriendRequestCallBack {
		public void onServiceSyncFriendRequestCallBack(int result, List<FriendRequest> friendRequests, List<FriendRequest> carryNewFriendRequests);
	}

	/**
	 * 同步动态消息回调控制
	 * 
	 */
	public interface ServiceSyncShareFeedCallBack {
		public void onServiceSyncShareFeedCallBack(int result, List<ShareFeed> shareFeeds);
	}

	/**
	 * 获取发送失败动态列表回调控制
	 * 
	 */
	public interface ServiceGetShareSendErrorListCallBack {
		public void onServiceGetShareSendErrorListCallBack(int result, List<Share> shares);
	}

	/**
	 * 同步访问量回调控制
	 * 
	 */
	public interface ServiceSyncProfileVisitCallBack {
		public void onServiceSyncProfileVisitCallBack(int result, List<ProfileVisit> profileVisits, List<ProfileVisit> carryNewProfileVisits);
	}

	/**
	 * Fired after each promotion sync, success or failure, with the full and the new lists.
	 */
	public interface ServiceSyncPromotionCallBack {
		public void onServiceSyncPromotionCallBack(int result, List<PromotionSubscription> promotionSubscriptions, List<PromotionSubscription> carryNewPromotionSubscriptions);
	}

	/**
	 * Fired after each user sync with the raw result code, after the service has already handled
	 * account changes or a -1000 result.
	 */
	public interface ServiceSyncUserCallBack {
		public void onServiceSyncUserCallBack(int result);
	}

	public void setOnServiceSyncQACallBack(ServiceSyncQACallBack serviceSyncQACallBack) {
		this.serviceSyncQACallBack = serviceSyncQACallBack;
	}

	public void setOnServiceSyncFriendRequestCallBack(ServiceSyncFriendRequestCallBack serviceSyncFriendRequestCallBack) {
		this.serviceSyncFriendRequestCallBack = serviceSyncFriendRequestCallBack;
	}

	public void setOnServiceSyncShareFeedCallBack(ServiceSyncShareFeedCallBack serviceSyncShareFeedCallBack) {
		this.serviceSyncShareFeedCallBack = serviceSyncShareFeedCallBack;
	}

	public void setOnServiceGetShareSendErrorListCallBack(ServiceGetShareSendErrorListCallBack serviceGetShareSendErrorListCallBack) {
		this.serviceGetShareSendErrorListCallBack = serviceGetShareSendErrorListCallBack;
	}

	public void setOnServiceSyncProfileVisitCallBack(ServiceSyncProfileVisitCallBack serviceSyncProfileVisitCallBack) {
		this.serviceSyncProfileVisitCallBack = serviceSyncProfileVisitCallBack;
	}

	public void setOnServiceSyncPromotionCallBack(ServiceSyncPromotionCallBack serviceSyncPromotionCallBack) {
		this.serviceSyncPromotionCallBack = serviceSyncPromotionCallBack;
	}

	public void setOnServiceSyncUserCallBack(ServiceSyncUserCallBack serviceSyncUserCallBack) {
		this.serviceSyncUserCallBack = serviceSyncUserCallBack;
	}

	/**
	 * 分享动态上传图片
	 */
	public void uploadSharePhoto() {
		// 重新载入数据库
		initDB(this);
		// Fetches at most one pending photo for the current user, so each call uploads a single
		// photo and the chain stops when the list comes back empty.
		final List<SharePhoto> sharePhotos = dbSharePhoto.getUploadList(Setting.userAccount.primid, 0, 1);
		if (!sharePhotos.isEmpty()) {
			String sourcePath = sharePhotos.get(0).path.replaceFirst("file://", "");
			// The temporary name is the current time in milliseconds plus the source extension,
			// for example 1700000000000.jpg in the cache folder.
			final String tmpPath = Env.getCacheDir(this) + System.currentTimeMillis() + "." + FileUtils.getFileExt(sourcePath);

			// A lower-cased "gif" extension is copied as is; every other file is passed through
			// ImageMagickFunction.resize with a size argument of 600.
			if (FileUtils.getFileExt(sourcePath).toString().toLowerCase(Locale.CHINA).equals("gif")) {
				// GIF直接复制
				FileUtils.copyFile(sourcePath, tmpPath);
			} else {
				// 生成缩略图
				ImageMagickFunction.resize(sourcePath, tmpPath, 600, false);
			}

			SharePage sharePage = new SharePage(Setting.homeURL, Setting.encoding, this);
			// The callback is registered before the upload call so that it is in place when the
			// result arrives.
			sharePage.setOnSharePhotoUploadCallBack(new SharePage.SharePhotoUploadCallBack() {
				@Override
				public void onSharePhotoUplodSuccess(int result, SharePhoto sharePhoto) {
					// On success, the source file is scheduled for deletion at exit, the temporary
					// copy is deleted now, and the pending row is removed so the next call picks a
					// different row.
					if (result == 1) {
						File file;
						// 删除文件
						file = new File(sharePhotos.get(0).path);
						file.deleteOnExit();

						// 删除缓存
						file = new File(tmpPath);
						file.delete();

						// 删除数据库
						dbSharePhoto.deleteUploadPhoto(sharePhotos.get(0).path, sharePhotos.get(0).shareprimid);
					} else {
						// Failures count down in the row's status: the first failure stores -100,
						// and a row already at -100 or below drops by one each time, so -100
						// becomes -101, then -102.
						int status = -100;
						if (sharePhotos.get(0).status <= -100) {
							status = sharePhotos.get(0).status - 1;
						}
						dbSharePhoto.updateUploadPhotoStatus(sharePhotos.get(0).path, sharePhotos.get(0).shareprimid, status);
					}

					// Recurses for the next pending photo; which row comes next, including whether
					// a failed row is retried, depends on the status filter in getUploadList.
					uploadSharePhoto();
				}
			});
			sharePage.sharePhotoUpload(sharePhotos.get(0).shareprimid, tmpPath, sharePhotos.get(0).orderby);
		}
	}

	public void setOnPlaceCallBack(PlaceCallBack placeCallBack) {
		this.placeCallBack = placeCallBack;
	}

	/**
	 * The four empty methods below only satisfy the listener interface; all location handling
	 * happens in the AMapLocation overload further down.
	 */
	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	/**
	 * Reads the current screen state instead of the broadcast action. When the screen is on, it
	 * starts HideActivity in a new task, a flag needed because a service has no activity task of
	 * its own; when it is off, it acquires the wake lock again.
	 */
	@SuppressWarnings("deprecation")
	public class ScreenSwitchReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			PowerManager powerManager = (PowerManager) ElneLioService.this.getSystemService(Context.POWER_SERVICE);
			if (powerManager.isScreenOn()) {
				Intent theIntent = new Intent(ElneLioService.this, HideActivity.class);
				theIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ElneLioService.this.startActivity(theIntent);
			} else {
				wakeLock.acquire();
			}
		}
	}

	/**
	 * Posted 5 seconds after each location request; if a fix has already arrived,
	 * onLocationChanged has stopped location itself and nothing more is done here.
	 */
	@Override
	public void run() {
		if (aMapLocation == null) {
			stopLocation();
		}
	}

	@Override
	public void onLocationChanged(AMapLocation theAMapLocation) {
		// A null fix only notifies the place listener, with -100; the request stays active until
		// run() stops it.
		if (theAMapLocation == null) {
			if (placeCallBack != null) {
				placeCallBack.onPlaceCallBack(-100);
			}
		} else {
			aMapLocation = theAMapLocation;
			// Copies the fix into the shared Setting.plcaceLocation; the address comes from the
			// extras' "desc" text with spaces removed, and an empty city name falls back to the
			// province.
			Setting.plcaceLocation.latitude = theAMapLocation.getLatitude();
			Setting.plcaceLocation.longitude = theAMapLocation.getLongitude();
			Setting.plcaceLocation.address = aMapLocation.getExtras().getString("desc").replaceAll(" ", "");
			Setting.plcaceLocation.provincename = aMapLocation.getProvince();
			Setting.plcaceLocation.cityname = Functions.isStringEmpty(aMapLocation.getCity()) ? Setting.plcaceLocation.provincename : aMapLocation.getCity();
			Setting.plcaceLocation.districtname = aMapLocation.getDistrict();
			// Only one fix is taken per request: location stops as soon as a fix arrives.
			stopLocation();

			initDB(ElneLioService.this);

			com.elnelio.data.Location iLocation = dbLocation.getInstantInfoArrByUserPrimid(Setting.userAccount.primid);

			// 定时上传地理位置
			if (System.currentTimeMillis() - Functions.getTimeByString(iLocation.byinstanttime) > 0) {
				SyncPlace syncPlace = new SyncPlace(Setting.homeURL, Setting.encoding, ElneLioService.this);
				// A stored radius of zero or less is sent as 5000.
				syncPlace.setPlace(iLocation.primid, "附近", Setting.plcaceLocation.address, Setting.plcaceLocation.latitude, Setting.plcaceLocation.longitude, iLocation.radius <= 0 ? 5000
						: iLocation.radius, 1, Setting.plcaceLocation.provincename, Setting.plcaceLocation.cityname, Setting.plcaceLocation.districtname, 0, 0, "", "");
				syncPlace.setOnSetPlaceCallBack(new SyncPlace.SetPlaceCallBack() {
					@Override
					public void onSetPlaceCallBack(int result, com.elnelio.data.Location location) {
						if (result == 1) {
							// On success, the server's place replaces Setting.plcaceLocation, and
							// its primid is what onStartCommand checks before going online and
							// when deciding whether to request location again.
							Setting.plcaceLocation = location;
						}
					}
				});
			}
		}
	}

	/**
	 * 销毁定位
	 */
	private void stopLocation() {
		// Called both from run() and from onLocationChanged; the null check and the reset to null
		// below make a second call harmless. The listener hears -100 if either coordinate still
		// equals -1000.
		if (placeCallBack != null) {
			if (Setting.plcaceLocation.latitude == -1000 || Setting.plcaceLocation.longitude == -1000) {
				placeCallBack.onPlaceCallBack(-100);
			}
		}
		if (aMapLocManager != null) {
			aMapLocManager.removeUpdates(this);
			aMapLocManager.destroy();
		}
		aMapLocManager = null;
	}

}
