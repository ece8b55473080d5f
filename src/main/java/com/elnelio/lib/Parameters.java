/*
 * Supplies the picker lists and turns stored profile codes into the Chinese labels shown on
 * screen. Every code-to-label lookup goes through one bounds-checked accessor, so a bad or unset
 * code yields "" instead of an exception. Birthday strings become zodiac and star-sign ids, and
 * half-hour slots convert to and from "HH:mm" labels. Credit-record changes become name/old/new
 * maps: each field key goes through CREDIT_NAMES for its label and through getCreditValue for its
 * value, which calls Functions for numbers and units and the city table for places.
 */
package com.elnelio.lib;

import android.content.Context;

import com.elnelio.data.CreditContent;
import com.elnelio.data.DBCity;
import com.elnelio.setting.Setting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Picker lists and labels. Profile codes are 1-based with 0 unset, so a code is shown with
 * getX(code - 1); an index out of range gives "".
 */
public class Parameters {
	/**
	 * Picker order matters because a stored code n is the entry at n - 1. Inserting or reordering
	 * entries in any of these arrays changes the label of every saved profile.
	 */
	private static final String[] EDU = {"小学", "初中", "高中", "中专", "大专", "本科", "研究生", "博士", "任意"};
	private static final String[] BLOOD = {"A型", "B型", "AB型", "O型", "其他"};
	private static final String[] TITLE = {"初级", "中级", "副高", "正高"};
	private static final String[] POSITION = {"普通职员", "基层管理者", "中层管理者", "高层管理者", "市场营销", "产品", "运营", "技术", "设计", "财务", "人力资源", "法务", "IT", "行政", "管培生", "咨询", "人事", "客服", "秘书"};
	private static final String[] OCCUPATION = {"计算机/互联网", "通信/电子", "金融", "教育", "医疗", "政府机关", "事业单位", "制造业", "商业/服务业", "媒体/文化", "法律", "建筑/房地产", "交通/物流", "农林牧渔", "学生", "自由职业", "其他"};
	private static final String[] NATIONALIST = {"汉族", "蒙古族", "回族", "藏族", "维吾尔族", "苗族", "彝族", "壮族", "布依族", "朝鲜族",
			"满族", "侗族", "瑶族", "白族", "土家族", "哈尼族", "哈萨克族", "傣族", "黎族", "傈僳族",
			"佤族", "畲族", "高山族", "拉祜族", "水族", "东乡族", "纳西族", "景颇族", "柯尔克孜族", "土族",
			"达斡尔族", "仫佬族", "羌族", "布朗族", "撒拉族", "毛南族", "仡佬族", "锡伯族", "阿昌族", "普米族",
			"塔吉克族", "怒族", "乌孜别克族", "俄罗斯族", "鄂温克族", "德昂族", "保安族", "裕固族", "京族", "塔塔尔族",
			"独龙族", "鄂伦春族", "赫哲族", "门巴族", "珞巴族", "基诺族"};
	private static final String[] PLACE_TYPE = {"家", "公司", "学校", "其他"};
	private static final String[] ANIMAL = {"鼠", "牛", "虎", "兔", "龙", "蛇", "马", "羊", "猴", "鸡", "狗", "猪"};
	/** Star signs from 摩羯座 (from 12-22); each entry's first day as month*100+day. */
	private static final String[] CONSTELLATION = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座"};
	/**
	 * A date is placed by counting how many of these starts its month*100+day has reached. Start i
	 * opens entry i + 1, wrapping round, so 120 is the first day of 水瓶座 and 1222 the first day of
	 * 摩羯座. The values must stay ascending for that count to work.
	 */
	private static final int[] CONSTELLATION_START = {120, 219, 321, 420, 521, 622, 723, 823, 923, 1024, 1123, 1222};

	/**
	 * This is the single bounds check behind every label getter. Negative or too-large indexes,
	 * such as code - 1 for an unset code 0, give "".
	 */
	private static String get(String[] list, int index) {
		return index >= 0 && index < list.length ? list[index] : "";
	}

	/**
	 * This returns the shared array itself, not a copy, so writing into it changes the labels that
	 * every later caller sees; the same holds for the other list getters.
	 */
	public static String[] getEduList() {
		return EDU;
	}

	public static String getEduString(int index) {
		return get(EDU, index);
	}

	public static String[] getBloodList() {
		return BLOOD;
	}

	public static String getBloodString(int index) {
		return get(BLOOD, index);
	}

	public static String[] getTitleList() {
		return TITLE;
	}

	public static String getTitle(int index) {
		return get(TITLE, index);
	}

	public static String[] getPositionList() {
		return POSITION;
	}

	public static String getPosition(int index) {
		return get(POSITION, index);
	}

	public static String[] getOccupationList() {
		return OCCUPATION;
	}

	public static String getOccupation(int index) {
		return get(OCCUPATION, index);
	}

	public static String[] getNationalists() {
		return NATIONALIST;
	}

	public static String getNationalist(int index) {
		return get(NATIONALIST, index);
	}

	public static String[] getPlaceTypeList() {
		return PLACE_TYPE;
	}

	public static String getPlaceType(int index) {
		return get(PLACE_TYPE, index);
	}

	/** Raw userInfo.marry: 1 = never married. */
	public static String getMarryString(int marry) {
		return marry == 1 ? "未婚" : "-";
	}

	/** Raw userRequirement.must: 1 = the requirements must be met. */
	public static String getMust(int must) {
		return must == 1 ? "必须符合" : "仅作参考";
	}

	/** 1 鼠 … 12 猪 by the year of a yyyy-MM-dd birthday, 0 when it is not a date. */
	public static int getAnimalSignIdByBirthday(String birthday) {
		if (!Functions.isDateString(birthday)) return 0;
		// Counting starts from 1900 as 鼠: 1990 gives floorMod(90, 12) + 1 = 7, which is 马.
		// floorMod keeps years before 1900 within 1..12, where % would go negative. Only the year
		// digits are used; the month and day play no part.
		return Math.floorMod(Integer.parseInt(birthday.substring(0, 4)) - 1900, 12) + 1;
	}

	public static String getAnimalSignById(int id) {
		return get(ANIMAL, id - 1);
	}

	/** 1 摩羯座 … 12 射手座, 0 when the birthday is not a date. */
	public static int getConstellationIdByBirthday(String birthday) {
		if (!Functions.isDateString(birthday)) return 0;
		// isDateString has already accepted the string, so the split always has three numeric
		// parts.
		String[] parts = birthday.split("-");
		int day = Integer.parseInt(parts[1]) * 100 + Integer.parseInt(parts[2]);
		int id = 0;
		while (id < CONSTELLATION_START.length && day >= CONSTELLATION_START[id]) id++;
		return id % 12 + 1;
	}

	public static String getConstellationString(int id) {
		return get(CONSTELLATION, id - 1);
	}

	/** Quiet-hours picker labels: 48 half hours, 00:00 to 23:30. */
	public static String[] getNotificationTimes() {
		String[] times = new String[48];
		for (int i = 0; i < times.length; i++) times[i] = getNotificationTime(i);
		return times;
	}

	public static String getNotificationTime(int index) {
		// An even index is the full hour and an odd one the half hour: 17 gives "08:30".
		return index < 0 || index >= 48 ? "" : String.format(Locale.CHINA, "%02d:%02d", index / 2, index % 2 * 30);
	}

	/** Slot of a stored "H:m" time, rounded down to the half hour; 0 when unreadable. */
	public static int getNotificationTimeIndex(String time) {
		String[] parts = time == null ? new String[0] : time.trim().split(":");
		if (parts.length != 2 || !Functions.isNumeric(parts[0]) || !Functions.isNumeric(parts[1])) return 0;
		// Minutes below 30 stay on the hour: "8:45" gives 16 + 1 = 17, shown as "08:30". Hours
		// past 23 are capped at slot 47 ("23:30") instead of falling out of range.
		return Math.min(Integer.parseInt(parts[0]) * 2 + Integer.parseInt(parts[1]) / 30, 47);
	}

	/**
	 * Credit record entries as "name", "old" and "new" labels. Keys are the profile and
	 * requirement fields; codes are shown as their labels, cities through the city table.
	 */
	public static List<Map<String, String>> getCredits(List<CreditContent> contents, Context context) {
		List<Map<String, String>> credits = new ArrayList<Map<String, String>>();
		if (contents == null) return credits;
		for (CreditContent content : contents) {
			Map<String, String> credit = new HashMap<String, String>();
			String name = CREDIT_NAMES.get(content.key);
			// A key without a label shows the key itself, and a null key shows "null".
			credit.put("name", name != null ? name : String.valueOf(content.key));
			// old holds the value before the change and val the value after; both go through the
			// same conversion.
			credit.put("old", getCreditValue(content.key, content.old, context));
			credit.put("new", getCreditValue(content.key, content.val, context));
			credits.add(credit);
		}
		return credits;
	}

	/**
	 * The static block fills this map from key/label pairs, so the array must keep an even length
	 * with each key followed by its label. Two keys, name and username, share one label.
	 */
	private static final Map<String, String> CREDIT_NAMES = new HashMap<String, String>();
	static {
		String[] names = {"name", "名字", "username", "名字", "realname", "真实姓名", "gender", "性别", "birthday", "生日",
				"live", "居住地", "hometown", "家乡", "height", "身高", "weight", "体重", "blood", "血型",
				"description", "描述", "marry", "婚史", "edu", "学历", "industry", "行业", "occupation", "职业",
				"position", "职位", "title", "职称", "portait", "自画像", "nationalist", "民族", "car", "车",
				"house", "房", "incoming", "收入", "finding", "状态", "idno", "证件号码", "minage", "最小年龄",
				"maxage", "最大年龄", "minheight", "最低身高", "maxheight", "最高身高", "must", "要求"};
		for (int i = 0; i < names.length; i += 2) CREDIT_NAMES.put(names[i], names[i + 1]);
	}

	private static String getCreditValue(String key, String value, Context context) {
		// Both an empty value and the literal text "null" are shown as "-".
		if (Functions.isStringEmpty(value) || value.equals("null")) return "-";
		// The value is parsed once for the coded keys. getInteger truncates, so "170.5" becomes
		// 170, and anything unparsable becomes 0, which the branches below treat as unset.
		int code = Functions.getInteger(value);
		String text = value;
		// A null key, like any key not listed below (name, birthday, description, idno and the
		// rest), keeps the raw value as its label.
		if (key == null) {
		} else if (key.equals("gender")) {
			text = Functions.getGenderText(code);
		} else if (key.equals("live") || key.equals("hometown")) {
			// A new table helper is opened on the shared database for each place value.
			text = code > 0 ? new DBCity(Setting.getDB(context)).getFullLocationString(code) : "";
		} else if (key.equals("height") || key.equals("minheight") || key.equals("maxheight")) {
			text = code > 0 ? Functions.getHeightString(code) : "";
		} else if (key.equals("weight")) {
			// Weight is read as a double so it keeps its fraction: "62.5" gives "62.5KG" and "60"
			// gives "60KG".
			text = Functions.getDouble(value) > 0 ? Functions.getWeightString((float) Functions.getDouble(value)) : "";
		} else if (key.equals("minage") || key.equals("maxage")) {
			text = code > 0 ? code + "岁" : "";
		} else if (key.equals("incoming")) {
			text = code > 0 ? Functions.getIncomingString(code) : "";
		} else if (key.equals("blood")) {
			// Coded lists are 1-based, so code 0 or a code past the end of the list gives "",
			// which is then shown as "-".
			text = getBloodString(code - 1);
		} else if (key.equals("edu")) {
			text = getEduString(code - 1);
		} else if (key.equals("occupation")) {
			text = getOccupation(code - 1);
		} else if (key.equals("position")) {
			text = getPosition(code - 1);
		} else if (key.equals("title")) {
			text = getTitle(code - 1);
		} else if (key.equals("nationalist")) {
			text = getNationalist(code - 1);
		} else if (key.equals("marry")) {
			text = getMarryString(code);
		} else if (key.equals("must")) {
			text = getMust(code);
		} else if (key.equals("car") || key.equals("house")) {
			text = code == 1 ? "有" : "无";
		} else if (key.equals("finding")) {
			text = code == 1 ? "单身" : "恋爱";
		}
		// Any branch that produced "" falls back to "-", so the returned label is never empty.
		return Functions.isStringEmpty(text) ? "-" : text;
	}
}
