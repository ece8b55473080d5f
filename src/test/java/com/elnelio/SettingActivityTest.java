package com.elnelio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elnelio.setting.Setting;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The edit-profile screen: fields through their dialogs, the status toggle, the credit record, the avatar. */
public class SettingActivityTest extends AppTest {

	private ActivityController<SettingActivity> open() throws Exception {
		signUp("张三", "13800138000");
		return Robolectric.buildActivity(SettingActivity.class).setup();
	}

	/** J12 and J13: a description saved through its dialog is logged as a credit row whose detail lists old and new. */
	@Test
	public void editDescriptionToggleStatusAndReadCreditRecord() throws Exception {
		ActivityController<SettingActivity> c = open();
		SettingActivity a = c.get();
		a.findViewById(R.id.settingbasic_fragment_descriptionoutline).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.settingdescription_layer_content)).setText("喜欢旅行");
		d.findViewById(R.id.settingdescription_layer_okbtn).performClick();
		final TextView description = (TextView) a.findViewById(R.id.settingbasic_fragment_description);
		await(() -> description.getText().toString().equals("喜欢旅行"));

		a.findViewById(R.id.setting_activity_idno).performClick();
		final ListView credits = (ListView) a.findViewById(R.id.settingcredit_fragment_list);
		await(() -> credits.getAdapter() != null && credits.getAdapter().getCount() > 1);
		credits.measure(0, 0);
		credits.layout(0, 0, 480, 800);
		credits.getChildAt(credits.getChildCount() - 1).findViewById(R.id.settingcredititem_layer_creditoutline).performClick();
		ListView detail = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.settingcredit_layer_list);
		assertEquals("描述", ((java.util.Map<?, ?>) detail.getAdapter().getItem(0)).get("name"));
		assertEquals("喜欢旅行", ((java.util.Map<?, ?>) detail.getAdapter().getItem(0)).get("new"));

		int finding = Setting.userInfo.finding;
		a.findViewById(R.id.settingcreditheader_fragmen_status).performClick();
		await(() -> "成功更新婚恋状态".equals(ShadowToast.getTextOfLatestToast()));
		assertNotEquals(finding, Setting.userInfo.finding);
		c.destroy();
	}

	/** The name dialog refuses an empty name and sends nothing. */
	@Test
	public void emptyNameIsRefused() throws Exception {
		ActivityController<SettingActivity> c = open();
		String name = Setting.userInfo.username;
		c.get().findViewById(R.id.settingbasic_fragment_nameoutline).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.settingname_layer_content)).setText("  ");
		d.findViewById(R.id.settingname_layer_okbtn).performClick();
		assertEquals("请填写姓名", ShadowToast.getTextOfLatestToast());
		assertTrue(d.isShowing());
		assertEquals(name, Setting.userInfo.username);
		c.destroy();
	}

	/** J11: the avatar tap opens the photo picker; the picked photo is uploaded and becomes the avatar. */
	@Test
	public void avatarFromPickedPhoto() throws Exception {
		ActivityController<SettingActivity> c = open();
		SettingActivity a = c.get();
		int avatar = Setting.userInfo.avatar;
		a.findViewById(R.id.setting_activity_thumb).performClick();
		Intent picker = shadowOf(a).getNextStartedActivity();
		assertEquals(PhotoSelectorActivity.class.getName(), picker.getComponent().getClassName());

		File photo = new File(app.getCacheDir(), "a.jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		ArrayList<String> paths = new ArrayList<String>();
		paths.add(photo.getPath());
		shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("paths", paths));
		await(() -> Setting.userInfo.avatar != avatar);
		assertEquals("选择图片，设置头像", ShadowToast.getTextOfLatestToast());
		c.destroy();
	}
}
