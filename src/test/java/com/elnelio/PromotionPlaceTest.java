/*
 * Robolectric tests of the promotion list, detail, registration, sharing, exit and delete, of
 * XActivity's condition and nearby searches, and of PlaceActivity, run against the server's
 * preloaded promotion. Promotion screens are reached by clicking the first list card and then
 * launching the captured intent by hand, so each step starts from fresh server data. Sync calls
 * report into the shared results queue, and each helper awaits one value of 1 right after its
 * call. The JSDBHelper singleton is cleared around each test, and locations come from the static
 * Setting.plcaceLocation.
 */
package com.elnelio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnelio.data.JSDBHelper;
import com.elnelio.data.DBLocation;
import com.elnelio.setting.Setting;
import com.elnelio.sync.SyncHome;
import com.elnelio.sync.SyncPlace;
import com.elnelio.sync.SyncPromotion;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import net.simonvt.numberpicker.NumberPicker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Promotions (the stand-in server's preloaded one, open for registration), XActivity, PlaceActivity. */
public class PromotionPlaceTest extends AppTest {
	/**
	 * Fixed point for the device location and places. Adding 0.009 degrees of latitude moves about
	 * 1 km north, since one degree is about 111 km.
	 */
	private static final double LAT = 39.9042, LNG = 116.4074;
	/**
	 * Shared by every sync helper; each takes exactly one value per call, so an unread value would
	 * be taken by the next await.
	 */
	private final BlockingQueue<Integer> results = new LinkedBlockingQueue<>();

	/**
	 * Each test has a new database, but the screens keep their DB wrappers in static fields while the
	 * old one is open, and JSDBHelper keeps the first spatial handle of the process.
	 */
	@Before
	public void newJSDB() throws Exception {
		Field instance = JSDBHelper.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// Clearing the static instance makes the next caller build a new spatial handle on the
		// current test's database.
		instance.set(null, null);
	}

	@After
	public void closeDB() throws Exception {
		newJSDB();
	}

	private static void click(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private ListView list() throws Exception {
		// Builds a new PromotionActivity on each call and searches its decor view, because the
		// list lives in a fragment.
		View a = Robolectric.buildActivity(PromotionActivity.class).setup().get().getWindow().getDecorView();
		ListView list = (ListView) a.findViewById(R.id.promotionsubscription_fragment_list);
		await(() -> list.getAdapter().getCount() > 0);
		return list;
	}

	private View card() throws Exception {
		ListView list = list();
		// The outline view of a freshly built first row is the clickable card that opens the
		// detail or the option menu.
		return list.getAdapter().getView(0, null, list).findViewById(R.id.promotion_layout_outline);
	}

	private PromotionDetailActivity detail() throws Exception {
		card().performClick();
		// The click starts the detail through the application context, so the intent is taken from
		// the app's shadow and launched here by hand.
		PromotionDetailActivity a = Robolectric.buildActivity(PromotionDetailActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		// The content text appears only once the detail has loaded from the server.
		await(() -> "周末一起去郊外走走，认识新朋友。".equals(text(a.getWindow().getDecorView(), R.id.promotiondetaildetail_layout_content)));
		return a;
	}

	@Test
	public void browsePromotionsNearMe() throws Exception {
		signUp("amy", "13800000001");
		// The location is set before the list is built, so its near-me query starts from this
		// point.
		Setting.plcaceLocation.latitude = LAT;
		Setting.plcaceLocation.longitude = LNG;
		View row = card();
		assertEquals("周末户外联谊", text(row, R.id.promotion_layout_name));
		assertEquals("正在报名", text(row, R.id.promotion_layout_begintime));
	}

	@Test
	public void viewPromotion() throws Exception {
		signUp("amy", "13800000001");
		View a = detail().getWindow().getDecorView();
		assertEquals("正在报名", text(a, R.id.promotiondetaildetail_layout_phase));
		assertEquals("周末户外联谊", text(a, R.id.promotiondetail_activity_name));

		// A detail screen started without extras finishes at once with the invalid-promotion
		// toast.
		assertTrue(Robolectric.buildActivity(PromotionDetailActivity.class).setup().get().isFinishing());
		assertEquals("无效团促", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void joinPromotionThenEditSignature() throws Exception {
		signUp("amy", "13800000001");
		View a = detail().getWindow().getDecorView();
		a.findViewById(R.id.promotiondetail_activity_register).performClick();
		((EditText) a.findViewById(R.id.promotiondetailregister_fragment_description)).setText("热爱户外");
		View ok = a.findViewById(R.id.promotiondetailregister_fragment_okbtn);
		// With only the first description filled in, the form is rejected with a toast.
		ok.performClick();
		assertEquals("请填写参加理由", ShadowToast.getTextOfLatestToast());

		((EditText) a.findViewById(R.id.promotiondetailregister_fragment_verifydescription)).setText("想认识新朋友");
		ok.performClick();
		// After a successful registration the screen swaps to the registered view, which shows the
		// description.
		await(() -> "热爱户外".equals(text(a, R.id.promotionregister_fragment_registered_description)));
		assertEquals("成功报名，请等待审核结果", ShadowToast.getTextOfLatestToast());

		a.findViewById(R.id.promotiondetailregister_fragment_description_outline).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.promotiondetaildescription_layer_description)).setText("周末有空");
		click(dialog, R.id.promotiondetaildescription_layer_okbtn);
		toast("成功更新团促签名");
		assertEquals("周末有空", text(a, R.id.promotionregister_fragment_registered_description));
	}

	@Test
	public void sharePromotion() throws Exception {
		signUp("amy", "13800000001");
		View outline = detail().findViewById(R.id.promotiondetaildetail_layout_outline);
		outline.performClick();
		// Robolectric has no client for this share target, so the screen toasts a failure instead
		// of sharing.
		click(ShadowDialog.getLatestDialog(), R.id.inituserinfoshareto_layer_weixin);
		assertEquals("分享失败，没有找到微信客户端", ShadowToast.getTextOfLatestToast());

		outline.performClick();
		click(ShadowDialog.getLatestDialog(), R.id.inituserinfoshareto_layer_email);
		Dialog email = ShadowDialog.getLatestDialog();
		((EditText) email.findViewById(R.id.sharetoemail_layer_email)).setText("friend@example.com");
		click(email, R.id.sharetoemail_layer_okbtn);
		toast("成功分享到邮箱");
	}

	@Test
	public void withdrawThenUnsubscribe() throws Exception {
		signUp("amy", "13800000001");
		@SuppressWarnings("unchecked")
		Map<String, String> row = (Map<String, String>) list().getAdapter().getItem(0);
		SyncPromotion sync = new SyncPromotion(Setting.homeURL, Setting.encoding, app);
		sync.setOnNewUserCallBack((result, user, subscription) -> results.add(result));
		// Registers through the sync layer with the promotionprimid from the list's row map,
		// skipping the form.
		sync.newUser(Integer.parseInt(row.get("promotionprimid")), "热爱户外", "想认识新朋友");
		assertEquals(1, (int) await(results::poll));

		View card = card();
		// Invokes the card's long-click listener directly; the option dialog, then its confirm
		// dialog, follow.
		shadowOf(card).getOnLongClickListener().onLongClick(card);
		click(ShadowDialog.getLatestDialog(), R.id.promotionaoption_layer_exit);
		click(ShadowDialog.getLatestDialog(), R.id.promotionexitconfirm_layer_ok);
		toast("成功退出团促");

		// The same card is reused after the exit; its listener still opens the options, now used
		// for delete.
		shadowOf(card).getOnLongClickListener().onLongClick(card);
		click(ShadowDialog.getLatestDialog(), R.id.promotionaoption_layer_delete);
		click(ShadowDialog.getLatestDialog(), R.id.promotiondeleteconfirm_layer_ok);
		toast("成功删除团促");
	}

	/** Signs a user up with a gender, a birthday and a height, open to being found. */
	private void user(String name, String mobile, int gender, String birthday, int height) throws Exception {
		signUp(name, mobile);
		SyncHome home = new SyncHome(Setting.homeURL, Setting.encoding, app);
		home.OnSetUpdateUserInfoCallBack((result, info) -> results.add(result));
		home.updateUserInfo(name, gender, birthday, 0, 0, height, 0, 0, "", 0, 0, 0, 0, 0, 0, "", 0, 0, 0, 0, 1, "");
		assertEquals(1, (int) await(results::poll));
	}

	private void place(double lat) throws Exception {
		SyncPlace sync = new SyncPlace(Setting.homeURL, Setting.encoding, app);
		sync.setOnSetPlaceCallBack((result, location) -> results.add(result));
		// Saves a place for the signed-in user at lat and the fixed longitude; the caller decides
		// who that user is.
		sync.setPlace(0, "建国路1号", "北京市朝阳区建国路1号", lat, LNG, 5000, 0, "北京市", "北京市", "朝阳区", 1, 2, "", "");
		assertEquals(1, (int) await(results::poll));
	}

	/** Bella (27, 165 cm) has a place 1 km north of the point; then Amy, a man, signs in. */
	private void bellaThenAmy() throws Exception {
		// The second user's place is saved while she is signed in; the first user signs up last
		// and stays current.
		user("bella", "13800000002", 2, "1998-05-01", 165);
		place(LAT + 0.009);
		user("amy", "13800000001", 1, "1995-01-01", 178);
	}

	private static XActivity x(int tab) {
		XActivity a = Robolectric.buildActivity(XActivity.class, new Intent().putExtra("tab", tab)).setup().get();
		// Two seconds of main-looper time let the chosen tab run its first search.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return a;
	}

	private static String firstName(ListView list, int nameId) {
		// Returning null on an empty list keeps await retrying until the first row exists.
		return list.getAdapter().getCount() == 0 ? null : text(list.getAdapter().getView(0, null, list), nameId);
	}

	@Test
	public void findPeopleByConditions() throws Exception {
		bellaThenAmy();
		place(LAT); // without a place the place tab's failed search would switch tabs
		XActivity a = x(0);
		a.findViewById(R.id.x_activity_avatar).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.xinfo_layer_age_outline).performClick();
		Dialog age = ShadowDialog.getLatestDialog();
		NumberPicker min = (NumberPicker) age.findViewById(R.id.xinfoage_layer_minage), max = (NumberPicker) age.findViewById(R.id.xinfoage_layer_maxage);
		// A minimum above the maximum is rejected with a toast and the dialog stays open.
		min.setValue(30);
		max.setValue(22);
		click(age, R.id.xinfoage_layer_okbtn);
		assertEquals("最小年龄应小于最大年龄", ShadowToast.getTextOfLatestToast());
		min.setValue(22);
		max.setValue(30);
		click(age, R.id.xinfoage_layer_okbtn);
		// Confirming the conditions dialog runs the search that fills the list below.
		click(ShadowDialog.getLatestDialog(), R.id.xinfo_layer_okbtn);

		ListView list = (ListView) a.findViewById(R.id.xinfo_fragment_list);
		// The 27-year-old user falls inside 22 to 30 and is the expected first result.
		assertEquals("bella", await(() -> firstName(list, R.id.xinfouser_layout_name)));
		list.getAdapter().getView(0, null, list).findViewById(R.id.xinfouser_layout_outline).performClick();
		assertEquals(ProfileActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void nearbyUsers() throws Exception {
		bellaThenAmy();
		// Before the signed-in user has a place, the nearby tab toasts invalid position and is
		// closed.
		XActivity noPlace = x(1);
		toast("无效的手机位置信息");
		noPlace.finish();

		place(LAT);
		XActivity x = x(1);
		ListView list = (ListView) x.findViewById(R.id.xplace_fragment_list);
		assertEquals("bella", await(() -> firstName(list, R.id.xplaceuser_layout_name)));

		// the place tab's own age filter leaves the saved requirement as it was
		int minage = Setting.userRequirement.minage;
		x.findViewById(R.id.x_activity_avatar).performClick();
		click(ShadowDialog.getLatestDialog(), R.id.xplace_layer_info_out);
		click(ShadowDialog.getLatestDialog(), R.id.xplaceinfo_layer_age_outline);
		Dialog age = ShadowDialog.getLatestDialog();
		((NumberPicker) age.findViewById(R.id.xinfoage_layer_minage)).setValue(minage + 5);
		((NumberPicker) age.findViewById(R.id.xinfoage_layer_maxage)).setValue(70);
		click(age, R.id.xinfoage_layer_okbtn);
		// The saved requirement's minage is unchanged after the place tab's own age filter is
		// applied.
		assertEquals(minage, Setting.userRequirement.minage);
	}

	@Test
	public void placeWithoutAFixStartsLocating() throws Exception {
		signUp("amy", "13800000001");
		// Coordinates of -1000 are outside any valid range, so the screen has no fix and starts
		// locating with its place button disabled.
		Setting.plcaceLocation.latitude = Setting.plcaceLocation.longitude = -1000;
		PlaceActivity a = Robolectric.buildActivity(PlaceActivity.class, new Intent(app, PlaceActivity.class)).setup().get();
		assertFalse(a.findViewById(R.id.place_activity_placebtn).isEnabled());
	}

	@Test
	public void addPlaceOnTheMap() throws Exception {
		signUp("amy", "13800000001");
		Setting.plcaceLocation.latitude = LAT;
		Setting.plcaceLocation.longitude = LNG;
		XActivity x = x(1);
		x.findViewById(R.id.x_activity_avatar).performClick();
		click(ShadowDialog.getLatestDialog(), R.id.xplace_layer_addbtn);
		GridView types = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.privacyplacetype_layer_type);
		// Tapping position 1 of the type grid opens PlaceActivity with type 2.
		types.getAdapter().getView(1, null, types).findViewById(R.id.locationtype_layer_name).performClick();
		Intent open = shadowOf(x).getNextStartedActivity();
		assertEquals(2, open.getIntExtra("type", 0));

		PlaceActivity a = Robolectric.buildActivity(PlaceActivity.class, open).setup().get();
		View v = a.getWindow().getDecorView();
		// The address is filled in asynchronously from the location, so the wait is for text
		// starting with the city name.
		await(() -> text(v, R.id.place_activity_address).startsWith("北京市"));
		((EditText) a.findViewById(R.id.place_activity_name)).setText("");
		a.findViewById(R.id.place_activity_settingbtn).performClick();
		assertEquals("请填写位置名称", ShadowToast.getTextOfLatestToast());

		((EditText) a.findViewById(R.id.place_activity_name)).setText("我的公司");
		a.findViewById(R.id.place_activity_settingbtn).performClick();
		// Lets the posted save and finish run before the toast and finishing are checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		toast("成功设置位置");
		assertTrue(a.isFinishing());
		// The saved place must also be in the local location table for the signed-in user.
		assertTrue(new DBLocation(Setting.getDB(app)).getListByUserPrimid(Setting.userAccount.primid, 0, 9, 0).stream().anyMatch(l -> l.name.equals("我的公司")));
	}
}
