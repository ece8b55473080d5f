/*
 * Holds the app's process-wide state in static fields: server and sharing addresses, the signed-in
 * user's account, profile, requirements and chat records, the SQLite handle, cached emotion lists
 * and the image loader. init binds all of it to the application context and then loads the user.
 * getDB opens the database lazily and triggers init when it is called first. Settings are
 * key/value rows read and written through DBSysSetting: device-wide ones under userprimid 0, and
 * the quiet-hours window under the signed-in account. Most accessors return "" or a default when
 * no database is open.
 */
package com.elnelio.setting;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.elnelio.data.DBHelper;
import com.elnelio.data.DBSysSetting;
import com.elnelio.data.DBUserAccount;
import com.elnelio.data.DBUserIM;
import com.elnelio.data.DBUserInfo;
import com.elnelio.data.DBUserRequirement;
import com.elnelio.data.Emotion;
import com.elnelio.data.JSDBHelper;
import com.elnelio.data.Location;
import com.elnelio.data.StaticParameters;
import com.elnelio.data.SysSetting;
import com.elnelio.data.TiaoXi;
import com.elnelio.data.UserAccount;
import com.elnelio.data.UserIM;
import com.elnelio.data.UserInfo;
import com.elnelio.data.UserRequirement;
import com.elnelio.lib.ChatEmotion;
import com.elnelio.lib.ChatTiaoXi;
import com.elnelio.lib.DisplayUtil;
import com.elnelio.lib.Env;
import com.elnelio.lib.Functions;
import com.elnelio.lib.Network;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Process-wide state: server addresses, the signed-in user, the database and the image loader.
 * init(Context) runs from ElneLioApplication (or the first getDB); device-wide values live in
 * sys_setting under userprimid 0.
 */
public class Setting {
	private static final String DB_NAME = "elnelio.db";
	private static final int DB_VERSION = 1;

	/** Script URL of the server, no query string; system property elnelio.url. */
	public static String homeURL = System.getProperty("elnelio.url", "http://127.0.0.1:8360/index.php");
	/**
	 * indexURL, shareToContent and shareToHomePage copy homeURL once, when the class loads.
	 * Assigning homeURL later does not change them.
	 */
	public static String indexURL = homeURL;
	public static String encoding = "UTF8";
	/** Channel number sent with the install record. */
	public static String release = "0";
	public static String imServer = System.getProperty("elnelio.im.host", "127.0.0.1");
	/**
	 * A port property that does not parse becomes 0 through getInteger.
	 */
	public static int imServerPort = Functions.getInteger(System.getProperty("elnelio.im.port", "5222"));

	public static String qqAppId = "";
	public static String wxAppId = "";
	public static String wbAppId = "";

	public static UserAccount userAccount = new UserAccount();
	public static UserInfo userInfo = new UserInfo();
	public static UserRequirement userRequirement = new UserRequirement();
	public static UserIM userIM = new UserIM();
	public static Location location = new Location();
	public static Location plcaceLocation = new Location();
	public static Bundle instanceBundle = new Bundle();

	public static ImageLoader imageLoader = ImageLoader.getInstance();
	public static DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(new ColorDrawable(0xFFDDDDDD)).showImageForEmptyUri(new ColorDrawable(0xFFDDDDDD))
			.showImageOnFail(new ColorDrawable(0xFFDDDDDD)).cacheInMemory(true).cacheOnDisk(true).build();
	public static DisplayImageOptions displayImageOptionsWithoutDefault = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).build();
	/**
	 * The builder copies the settings of displayImageOptions into a separate options object.
	 */
	public static DisplayImageOptions displayImageOptionsForTopThumb = new DisplayImageOptions.Builder()
			.cloneFrom(displayImageOptions).build();

	/**
	 * init sets these from the display metrics and also copies SCREEN_WIDTH into
	 * Functions.SCREEN_WIDTH.
	 */
	public static int SCREEN_WIDTH = 0;
	public static int SCREEN_HEIGHT = 0;
	public static float SCREEN_SCALE = 1;
	/** File extension of a camera capture. */
	public static String extension = ".jpg";

	public static int shareToType = 0;
	public static String shareToName = "";
	public static String shareToVal = "";
	public static String shareToTitle = "ElneLio";
	public static String shareToAppName = "ElneLio";
	public static String shareToDescription = "我在用ElneLio，一起来吧";
	public static String shareToContent = shareToDescription + " " + homeURL;
	public static String shareToHomePage = homeURL;
	public static String shareToThumb = "";

	/**
	 * This is the application context that init last bound. Its identity decides whether init runs
	 * again, and getValue, getJSDB and the lazy lists all read it.
	 */
	private static Context context = null;
	private static DBHelper dbHelper = null;
	/**
	 * getDB opens this lazily, and all table helpers share it. It is null before first use and
	 * again after each init.
	 */
	private static SQLiteDatabase db = null;
	private static List<Emotion> emotions = null;
	private static List<TiaoXi> tiaoXis = null;
	/**
	 * Caches the quiet-hours window in minutes of the day. null means it has not been read yet; an
	 * empty array means there is no active window.
	 */
	private static int[] notificationTime = null;

	/**
	 * Keeps the application context, opens the database, sets up the image loader and the screen
	 * size, and loads the signed-in user. A new application context starts over.
	 */
	public static synchronized void init(Context ctx) {
		// Uses the given context itself when it has no application context.
		Context app = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
		// Repeat calls with the same application context return at once, so any screen can call
		// init cheaply.
		if (app == context) return;
		context = app;
		dbHelper = new DBHelper(app, DB_NAME, null, DB_VERSION);
		// Closed so that table helpers still holding the old handle report !isDBOK and reopen.
		if (db != null) db.close();
		db = null;
		// Clearing these makes the emotion and TiaoXi lists load again through the new context.
		emotions = null;
		tiaoXis = null;
		DisplayMetrics dm = app.getResources().getDisplayMetrics();
		SCREEN_WIDTH = dm.widthPixels;
		SCREEN_HEIGHT = dm.heightPixels;
		SCREEN_SCALE = dm.density;
		Functions.SCREEN_WIDTH = SCREEN_WIDTH;
		// ImageLoader is a singleton that keeps its first configuration, so it is destroyed before
		// being set up again with the new context.
		if (imageLoader.isInited()) imageLoader.destroy();
		imageLoader.init(new ImageLoaderConfiguration.Builder(app).defaultDisplayImageOptions(displayImageOptions).build());
		// This must come last, because it reads the database through getDB(context), which needs
		// context and dbHelper set above.
		getLoginData();
	}

	public static synchronized SQLiteDatabase getDB(Context ctx) {
		// The nested init calls getLoginData, which re-enters getDB. context is already set by
		// then and the lock is reentrant, so this does not loop. With no context before any init,
		// dbHelper is null and null is returned.
		if (context == null && ctx != null) init(ctx);
		if (db == null && dbHelper != null) db = dbHelper.openDB();
		return db;
	}

	/**
	 * The same database file as getDB, opened through jsqlite for the spatial search.
	 */
	public static synchronized jsqlite.Database getJSDB() {
		// init must have run first, because the database path comes from the stored context.
		return JSDBHelper.getInstance().openDB(context.getDatabasePath(DB_NAME).getPath());
	}

	private static String getValue(int userprimid, String key) {
		SQLiteDatabase theDB = getDB(context);
		// Returns the row's val for that account, or "" when there is no database.
		return theDB == null ? "" : new DBSysSetting(theDB).getInfoArrByKey(userprimid, key).val;
	}

	private static void setValue(String key, String val) {
		SQLiteDatabase theDB = getDB(context);
		// Always writes under userprimid 0, the device-wide slot, and does nothing when there is
		// no database.
		if (theDB != null) new DBSysSetting(theDB).set(0, key, val);
	}

	/** Loads the stored signed-in account; empty objects when there is none. */
	public static synchronized void getLoginData() {
		SQLiteDatabase theDB = getDB(context);
		if (theDB == null) return;
		// An unset or unreadable bid gives 0.
		int bid = Functions.getInteger(getValue(0, StaticParameters.settingBid));
		userAccount = new DBUserAccount(theDB).getInfoByPrimid(bid);
		userInfo = new DBUserInfo(theDB).getInfoByUserPrimid(bid);
		userRequirement = new DBUserRequirement(theDB).getInfoByUserPrimid(bid);
		// The chat record is looked up by the loaded account's type as well as the bid, so this
		// line must follow the account load.
		userIM = new DBUserIM(theDB).getInfoArr(userAccount.type, bid);
		// Forces the next isNotificationByTime call to read the new account's quiet hours.
		notificationTime = null;
	}

	/** Sign-out: forgets the account in memory and in the store, and the session cookie. */
	public static synchronized void clearLoginData() {
		userAccount = new UserAccount();
		userInfo = new UserInfo();
		userRequirement = new UserRequirement();
		userIM = new UserIM();
		notificationTime = null;
		// Storing bid 0 means a later getLoginData or init loads the empty account instead of the
		// old one.
		saveBid(0);
		saveCookie("");
	}

	public static void saveBid(int primid) {
		setValue(StaticParameters.settingBid, String.valueOf(primid));
	}

	public static int getInstallVersion() {
		return Functions.getInteger(getValue(0, StaticParameters.settingInstallVersion));
	}

	public static void saveInstallVersion(int version) {
		setValue(StaticParameters.settingInstallVersion, String.valueOf(version));
	}

	public static String getCookie() {
		return getValue(0, StaticParameters.settingCOOKIE);
	}

	public static void saveCookie(String cookie) {
		setValue(StaticParameters.settingCOOKIE, cookie);
	}

	public static void savePublicIP(String ip) {
		setValue(StaticParameters.settingPublicIP, ip);
	}

	public static void saveTimeLack(long seconds) {
		setValue(StaticParameters.settingTimeLack, String.valueOf(seconds));
	}

	public static String getHttpHeaderUserAgent(Context ctx) {
		return "ElneLio/" + Env.getVersionName(ctx) + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
	}

	public static String getInstanceBundleValue(String key) {
		String value = instanceBundle == null ? null : instanceBundle.getString(key);
		// A missing key or a null bundle gives "".
		return value == null ? "" : value;
	}

	/** Own avatar: level 1 original, 2 encoded, else thumbnail. */
	public static String getAvatar(int level) {
		SQLiteDatabase theDB = getDB(context);
		// Uses the primid of the account held in memory, so the result follows getLoginData and
		// clearLoginData.
		return theDB == null ? "" : new DBUserInfo(theDB).getUserAvatar(userAccount.primid, level);
	}

	public static synchronized List<Emotion> getEmotions() {
		// The list is loaded once and kept. While context is null nothing is cached and an empty
		// list is returned, so a call after init still loads the file.
		if (emotions == null && context != null) emotions = ChatEmotion.getEmojiFile(context, "emotion.txt");
		return emotions != null ? emotions : new ArrayList<Emotion>();
	}

	public static int getEmotionSize(Context ctx) {
		// 18dp rounded to pixels: at density 2 this is 18 * 2 + 0.5, truncated to 36 px.
		return DisplayUtil.dip2px(ctx, 18);
	}

	public static synchronized List<TiaoXi> getTiaoXis() {
		if (tiaoXis == null && context != null) tiaoXis = ChatTiaoXi.getTiaoXiInfo(context, "tiaoxi.txt");
		return tiaoXis != null ? tiaoXis : new ArrayList<TiaoXi>();
	}

	public static void clearImageLoaderCache() {
		if (!imageLoader.isInited()) return;
		imageLoader.clearMemoryCache();
		imageLoader.clearDiskCache();
	}

	public static boolean isNetworkAvailable(Context ctx) {
		return Network.isNetworkAvailable(ctx);
	}

	/** Message notifications; on unless switched off. */
	public static boolean getNotification() {
		// Only a stored "-1" switches notifications off. An unset value reads as "" and counts as
		// on.
		return !"-1".equals(getValue(0, StaticParameters.notification));
	}

	/** 1 on, -1 off. */
	public static void saveNotification(int value) {
		setValue(StaticParameters.notification, String.valueOf(value));
	}

	public static void setNotification(boolean on) {
		saveNotification(on ? 1 : -1);
	}

	public static boolean getFriendLostNotification() {
		return !"-1".equals(getValue(0, StaticParameters.notificationFriendLost));
	}

	public static void saveFriendLostNotification(int value) {
		setValue(StaticParameters.notificationFriendLost, String.valueOf(value));
	}

	public static void setFriendLostNotification(boolean on) {
		saveFriendLostNotification(on ? 1 : -1);
	}

	/** 1 only tells of a new version; anything else downloads it on Wi-Fi. */
	public static int getDownloadNewVersionNotification() {
		// Returns 0 when the value has never been saved.
		return Functions.getInteger(getValue(0, StaticParameters.settingDownloadNewVersion));
	}

	public static void saveDownloadNewVersionNotification(int value) {
		setValue(StaticParameters.settingDownloadNewVersion, String.valueOf(value));
	}

	/**
	 * False inside the account's quiet hours ("begin;end", "H:mm" each, may pass midnight, status
	 * 1 = on). reload re-reads the stored window.
	 */
	public static synchronized boolean isNotificationByTime(boolean reload) {
		if (reload || notificationTime == null) {
			// The empty array is stored first, so a missing database, an inactive row or a
			// malformed value caches "no window". The window is then not read again until the next
			// reload.
			notificationTime = new int[0];
			SQLiteDatabase theDB = getDB(context);
			if (theDB != null) {
				// The row is read under the signed-in account's primid, not the device-wide 0.
				SysSetting sysSetting = new DBSysSetting(theDB).getInfoArrByKey(userAccount.primid, StaticParameters.settingSysNotificationTime);
				String[] times = sysSetting.val.split(";");
				if (sysSetting.status == 1 && times.length == 2) notificationTime = new int[]{minutes(times[0]), minutes(times[1])};
			}
		}
		// When there is no window, or a time could not be read, notifications are allowed.
		if (notificationTime.length != 2 || notificationTime[0] < 0 || notificationTime[1] < 0) return true;
		Calendar now = Calendar.getInstance();
		int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		int begin = notificationTime[0];
		int end = notificationTime[1];
		// The second branch handles a window that passes midnight: "22:00;7:30" gives begin 1320
		// and end 450, so 23:10 (1390) is quiet and 12:00 (720) is not. When begin equals end no
		// minute matches, so there are no quiet hours.
		boolean quiet = begin <= end ? (minute >= begin && minute < end) : (minute >= begin || minute < end);
		return !quiet;
	}

	private static int minutes(String time) {
		String[] parts = time.trim().split(":");
		// Returns -1 for anything but two digit groups, such as "7" or "7:3a"; "7:30" gives 450.
		if (parts.length != 2 || !Functions.isNumeric(parts[0]) || !Functions.isNumeric(parts[1])) return -1;
		return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
	}
}
