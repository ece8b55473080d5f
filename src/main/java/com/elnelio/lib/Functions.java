package com.elnelio.lib;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.elnelio.setting.Setting;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shared helpers: checks, number and date conversion, display labels. Dates are the
 * "yyyy-MM-dd HH:mm:ss" strings used in the database and by the server.
 */
public class Functions {
	/** Screen width in px, set by Setting.init. */
	public static int SCREEN_WIDTH = 0;

	private static final String DATETIME = "yyyy-MM-dd HH:mm:ss";
	private static final String MOBILE = "1[3-9]\\d{9}";
	private static final String TEL = "0\\d{2,3}-?\\d{7,8}";
	private static final String URL = "(https?://|www\\.)[\\w\\-.~:/?#\\[\\]@!$&'()*+,;=%]+";

	public static boolean isStringEmpty(String str) {
		return str == null || str.equals("");
	}

	/**
	 * True when the text is a JSON object or array.
	 */
	public static boolean isJson(String str) {
		if (isStringEmpty(str)) return false;
		try {
			Object value = new JSONTokener(str).nextValue();
			return value instanceof JSONObject || value instanceof JSONArray;
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean isEmail(String str) {
		return str != null && str.matches("[\\w.%+\\-]+@[A-Za-z0-9\\-]+(\\.[A-Za-z0-9\\-]+)*\\.[A-Za-z]{2,}");
	}

	/** Mainland mobile number: 11 digits starting with 13-19. */
	public static boolean isMobileNumber(String str) {
		return str != null && str.matches(MOBILE);
	}

	public static boolean isMobile(String str) {
		return isMobileNumber(str);
	}

	/** Landline with area code, e.g. 010-12345678 or 075512345678. */
	public static boolean isTel(String str) {
		return str != null && str.matches(TEL);
	}

	public static boolean isURL(String str) {
		return str != null && str.matches(URL);
	}

	public static boolean isURI(String str) {
		return isURL(str);
	}

	public static boolean isNumeric(String str) {
		return str != null && str.matches("\\d+");
	}

	public static boolean isInteger(String str) {
		try {
			Integer.parseInt(str);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean isFloat(String str) {
		return isDouble(str);
	}

	public static boolean isDouble(String str) {
		return str != null && str.matches("[-+]?(\\d+(\\.\\d*)?|\\.\\d+)([eE][-+]?\\d+)?");
	}

	/** A real calendar date written yyyy-MM-dd. */
	public static boolean isDateString(String str) {
		if (str == null || !str.matches("\\d{4}-\\d{1,2}-\\d{1,2}")) return false;
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
			format.setLenient(false);
			format.parse(str);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Password of more than minLength and at most 20 characters, without blanks.
	 */
	public static boolean inputPasswdRight(String passwd, int minLength) {
		return passwd != null && passwd.length() > minLength && passwd.length() <= 20 && passwd.matches("\\S+");
	}

	public static String md5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * The right-most length characters of str, left-padded with pad when shorter:
	 * ("007", 2, "0") gives "07", ("7", 2, "0") gives "07".
	 */
	public static String getLengthFixedString(String str, int length, String pad) {
		if (str == null) str = "";
		while (str.length() < length && !isStringEmpty(pad)) str = pad + str;
		return str.length() > length ? str.substring(str.length() - length) : str;
	}

	/** Single-byte (ASCII) characters, blanks left out. */
	public static int getCharCount(String str) {
		int count = 0;
		if (str != null) {
			for (int i = 0; i < str.length(); i++) {
				char c = str.charAt(i);
				if (c < 128 && !Character.isWhitespace(c)) count++;
			}
		}
		return count;
	}

	/** Double-byte characters (Chinese characters and punctuation). */
	public static int getWordWordCount(String str) {
		int count = 0;
		if (str != null) {
			for (int i = 0; i < str.length(); i++) {
				char c = str.charAt(i);
				if (c >= 128 && !Character.isWhitespace(c)) count++;
			}
		}
		return count;
	}

	/**
	 * Links and phone numbers in a text, in order: "type" "1" for a link, "2" for a number,
	 * "content" the matched text.
	 */
	public static List<Map<String, String>> getSpanFromContent(String content) {
		List<Map<String, String>> spans = new ArrayList<Map<String, String>>();
		if (isStringEmpty(content)) return spans;
		Matcher matcher = Pattern.compile("(" + URL + ")|(?<!\\d)(" + MOBILE + "|" + TEL + ")(?!\\d)").matcher(content);
		while (matcher.find()) {
			Map<String, String> span = new HashMap<String, String>();
			span.put("type", matcher.group(1) != null ? "1" : "2");
			span.put("content", matcher.group());
			spans.add(span);
		}
		return spans;
	}

	/** 0 for empty or bad input; "12.0" gives 12. */
	public static int getInteger(String str) {
		return (int) getLong(str);
	}

	public static long getLong(String str) {
		if (isStringEmpty(str)) return 0;
		try {
			return Long.parseLong(str.trim());
		} catch (Exception e) {
			return (long) getDouble(str);
		}
	}

	public static double getDouble(String str) {
		if (isStringEmpty(str)) return 0;
		try {
			return Double.parseDouble(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static String getDateTimeString(long time) {
		return new SimpleDateFormat(DATETIME, Locale.CHINA).format(time);
	}

	public static String getCurrentTimeString() {
		return getDateTimeString(System.currentTimeMillis());
	}

	/** Milliseconds of a "yyyy-MM-dd HH:mm:ss" string, 0 if it does not parse. */
	public static long getTimeByString(String str) {
		if (isStringEmpty(str)) return 0;
		try {
			return new SimpleDateFormat(DATETIME, Locale.CHINA).parse(str).getTime();
		} catch (Exception e) {
			return 0;
		}
	}

	public static String getDateString(long time) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(time);
	}

	/** Today as yyyy-MM-dd; 1 is the only format callers ask for. */
	public static String getCurrentDay(int type) {
		return getDateString(System.currentTimeMillis());
	}

	/**
	 * Day label of a datetime, "" when it does not parse. With recent true (list rows) today shows
	 * the time and yesterday "昨天"; otherwise the date, without the year in the current year.
	 */
	public static String getShortDay(String datetime, boolean recent) {
		long time = getTimeByString(datetime);
		if (time <= 0) return "";
		int days = daysAgo(time);
		if (recent && days == 0) return new SimpleDateFormat("HH:mm", Locale.CHINA).format(time);
		if (recent && days == 1) return "昨天";
		return new SimpleDateFormat(sameYear(time) ? "M月d日" : "yyyy年M月d日", Locale.CHINA).format(time);
	}

	/** Date and time label: "HH:mm" today, "昨天 HH:mm", else the date and time. */
	public static String getShortDateTimeString(String datetime) {
		long time = getTimeByString(datetime);
		if (time <= 0) return "";
		int days = daysAgo(time);
		String pattern = days == 0 ? "HH:mm" : days == 1 ? "昨天 HH:mm" : sameYear(time) ? "M月d日 HH:mm" : "yyyy年M月d日 HH:mm";
		return new SimpleDateFormat(pattern, Locale.CHINA).format(time);
	}

	private static int daysAgo(long time) {
		Calendar day = Calendar.getInstance();
		day.setTimeInMillis(time);
		Calendar today = Calendar.getInstance();
		int days = 0;
		while (days < 2 && (day.get(Calendar.YEAR) != today.get(Calendar.YEAR) || day.get(Calendar.DAY_OF_YEAR) != today.get(Calendar.DAY_OF_YEAR))) {
			today.add(Calendar.DAY_OF_YEAR, -1);
			days++;
		}
		return days;
	}

	private static boolean sameYear(long time) {
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		c.setTimeInMillis(time);
		return c.get(Calendar.YEAR) == year;
	}

	/** Seconds from datetime b to datetime a. */
	public static long substractTime(String a, String b) {
		return (getTimeByString(a) - getTimeByString(b)) / 1000;
	}

	/** Whole years since a yyyy-MM-dd birthday, 0 if it is not a date. */
	public static int getAgeByBirthday(String birthday) {
		if (!isDateString(birthday)) return 0;
		String[] parts = birthday.split("-");
		Calendar now = Calendar.getInstance();
		int age = now.get(Calendar.YEAR) - Integer.parseInt(parts[0]);
		int month = now.get(Calendar.MONTH) + 1;
		int day = Integer.parseInt(parts[2]);
		if (month < Integer.parseInt(parts[1]) || (month == Integer.parseInt(parts[1]) && now.get(Calendar.DAY_OF_MONTH) < day)) age--;
		return Math.max(age, 0);
	}

	/** The pickers store 男 as 2 and 女 as 1; 0 is any. */
	public static String getGenderText(int gender) {
		if (gender == 1) return "女";
		if (gender == 2) return "男";
		return "不限";
	}

	public static String getHeightString(int height) {
		return height + "CM";
	}

	public static String getWeightString(float weight) {
		return (weight == (int) weight ? String.valueOf((int) weight) : String.valueOf(weight)) + "KG";
	}

	/** Yearly income in units of 10,000 yuan. */
	public static String getIncomingString(int incoming) {
		return incoming + "万";
	}

	/** Great-circle distance in metres. */
	public static double distanceOfTwoPoints(double lat1, double lng1, double lat2, double lng2) {
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double a = Math.sin((radLat1 - radLat2) / 2);
		double b = Math.sin(Math.toRadians(lng1 - lng2) / 2);
		return 2 * 6378137.0 * Math.asin(Math.sqrt(a * a + Math.cos(radLat1) * Math.cos(radLat2) * b * b));
	}

	/**
	 * Distance label in 米 or 公里. The distance between two users (near true) shows anything under
	 * 100 metres as "100米内".
	 */
	public static String getRadiusTag(int metres, boolean near) {
		if (near && metres < 100) return "100米内";
		if (metres < 1000) return metres + "米";
		String km = String.format(Locale.CHINA, "%.1f", metres / 1000.0);
		return (km.endsWith(".0") ? km.substring(0, km.length() - 2) : km) + "公里";
	}

	/** Box around a point: {maxLat, minLat, maxLng, minLng}. */
	public static double[] getLatLngRangeByPlace(double lat, double lng, int metres) {
		double dLat = metres / 111320.0;
		double dLng = metres / (111320.0 * Math.max(Math.cos(Math.toRadians(lat)), 0.01));
		return new double[]{lat + dLat, lat - dLat, lng + dLng, lng - dLng};
	}

	public static int dipToPx(float dp, Context context) {
		return DisplayUtil.dip2px(context, dp);
	}

	public static void hideKeyBoard(Activity activity) {
		View view = activity.getCurrentFocus() != null ? activity.getCurrentFocus() : activity.getWindow().getDecorView();
		((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void closeSoftKeyboard(Activity activity) {
		hideKeyBoard(activity);
	}

	public static void showKeyBoard(EditText editText, Activity activity) {
		editText.requestFocus();
		((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}

	public static void copyToClipboard(Context context, String text) {
		((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("text", text));
	}

	/** A meta-data value of the application entry in the manifest, "" if absent. */
	public static String getMetaValue(Context context, String name) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (info.metaData != null && info.metaData.get(name) != null) return String.valueOf(info.metaData.get(name));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public static String getCapturePath(Context context) {
		return Env.getTmpDir(context);
	}

	public static void clear() {
		Setting.clearImageLoaderCache();
	}
}
