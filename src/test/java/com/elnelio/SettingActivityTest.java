package com.elnelio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;

import com.elnelio.setting.Setting;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The edit-profile screen and the photo screens it leads to. */
public class SettingActivityTest extends ScreenTest {
	/** Description, height, weight and income are saved and shown back; the credit tab syncs and logs the change; the status toggle flips. */
	@Test
	public void editProfileReadCreditRecordAndToggleStatus() throws Exception {
		SettingActivity a = open(SettingActivity.class, 0);
		click(a, R.id.settingbasic_fragment_descriptionoutline);
		type(dialog(), R.id.settingdescription_layer_content, "喜欢旅行");
		click(dialog(), R.id.settingdescription_layer_okbtn);
		await(() -> text(a, R.id.settingbasic_fragment_description).equals("喜欢旅行"));
		enter(a, R.id.settinginfo_fragment_heightoutline, R.id.settingheight_layer_height, R.id.settingheight_layer_okbtn, R.id.settinginfo_fragment_height, "50", "50CM");
		enter(a, R.id.settinginfo_fragment_weightoutline, R.id.settingweight_layer_weight, R.id.settingweight_layer_okbtn, R.id.settinginfo_fragment_weight, "50", "50KG");
		enter(a, R.id.settinginfo_fragment_incomingoutline, R.id.settingincoming_layer_value, R.id.settingincoming_layer_okbtn, R.id.settinginfo_fragment_incoming, "10", "10万");
		assertEquals("50 50.0 10", Setting.userInfo.height + " " + Setting.userInfo.weight + " " + Setting.userInfo.incoming);

		click(a, R.id.setting_activity_idno);
		ListView credits = (ListView) a.findViewById(R.id.settingcredit_fragment_list);
		await(() -> credits.getAdapter() != null && credits.getAdapter().getCount() > 1);
		row(credits, R.id.settingcredititem_layer_credit, "描述").findViewById(R.id.settingcredititem_layer_creditoutline).performClick();
		Map<?, ?> change = (Map<?, ?>) ((ListView) v(dialog(), R.id.settingcredit_layer_list)).getAdapter().getItem(0);
		assertEquals("喜欢旅行", change.get("new"));
		OnScrollListener more = shadowOf(credits).getOnScrollListener();
		// the list's end in view as each scroll stops, laid out as row() does (a reload lays it out at its own, shorter height)
		await(() -> { credits.measure(0, 0); credits.layout(0, 0, 480, 800); more.onScrollStateChanged(credits, OnScrollListener.SCROLL_STATE_IDLE); return ShadowToast.showedToast("没有更多的档案了") || ShadowToast.showedToast("网络错误"); });
		assertFalse(ShadowToast.showedToast("网络错误"));

		int finding = Setting.userInfo.finding;
		click(a, R.id.settingcreditheader_fragmen_status);
		awaitToast("成功更新婚恋状态");
		assertEquals(1 - finding, Setting.userInfo.finding);
	}

	/** The birthday picker opened on an unset birthday and left changes nothing in the profile. */
	@Test
	public void birthdayPickerLeftUnsetKeepsTheProfile() throws Exception {
		SettingActivity a = open(SettingActivity.class, 0);
		String birthday = Setting.userInfo.birthday;
		click(a, R.id.settingbasic_fragment_birthdayoutline);
		dialog().cancel();
		assertEquals(birthday, Setting.userInfo.birthday);
	}

	/** Types value into the row's dialog, as InitUserInfoActivity's dialog for the field takes it, and waits for the row to show it. */
	private static void enter(SettingActivity a, int row, int field, int ok, int shown, String value, String text) throws Exception {
		click(a, row);
		type(dialog(), field, value);
		click(dialog(), ok);
		await(() -> text(a, shown).equals(text));
	}

	/** The avatar opens the picker; the picked photo is uploaded as the new avatar. */
	@Test
	public void avatarFromPickedPhoto() throws Exception {
		SettingActivity a = open(SettingActivity.class, 0);
		int avatar = Setting.userInfo.avatar;
		click(a, R.id.setting_activity_thumb);
		Intent picker = shadowOf(a).getNextStartedActivity();
		assertEquals(PhotoSelectorActivity.class.getName(), picker.getComponent().getClassName());
		ArrayList<String> paths = new ArrayList<String>();
		paths.add(photo(800, 600));
		shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("paths", paths));
		await(() -> Setting.userInfo.avatar != avatar);
	}

	private String photo(int w, int h) throws Exception {
		File f = new File(app.getCacheDir(), w + ".jpg");
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return f.getPath();
	}

	/** The viewer's cut button: the crop comes back scaled down and the viewer returns it saved. */
	@Test
	public void cropFromTheViewer() throws Exception {
		ArrayList<String> paths = new ArrayList<String>(List.of("file://" + photo(1600, 1200)));
		ViewPhotoActivity viewer = Robolectric.buildActivity(ViewPhotoActivity.class, new Intent(app, ViewPhotoActivity.class)
				.putStringArrayListExtra("path", paths).putStringArrayListExtra("thumb", paths)
				.putStringArrayListExtra("name", new ArrayList<String>(List.of(""))).putExtra("iscut", 1)).setup().get();
		click(viewer, R.id.viewphoto_fragment_cut);
		Intent cut = shadowOf(viewer).getNextStartedActivity();
		CutImageActivity cutter = Robolectric.buildActivity(CutImageActivity.class, cut).setup().get();
		click(cutter, R.id.cutimage_activity_ok);
		Bitmap crop = shadowOf(cutter).getResultIntent().getParcelableExtra("data");
		assertEquals(CutImageActivity.MAX_SIDE, Math.max(crop.getWidth(), crop.getHeight()));
		shadowOf(viewer).receiveResult(cut, shadowOf(cutter).getResultCode(), shadowOf(cutter).getResultIntent());
		assertTrue(new File(shadowOf(viewer).getResultIntent().getStringExtra("path")).exists());
	}
}
