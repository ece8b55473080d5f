/*
 * Drives the account, notification, environment, start-up and privacy screens for the user
 * ScreenTest signs up. Each test opens a screen at a tab, acts through its views and dialogs, and
 * checks toasts or shown text; awaitToast and await wait where the result depends on the fake
 * server. The server also supplies the sent captcha and a published version. Screens that bind
 * services first get a Robolectric-built binder registered, as openStartUp does for ElneLioService
 * and the quiet-hours test does for ElneLioIMService.
 */
package com.elnelio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.elnelio.data.IMDialog;
import com.elnelio.service.ElneLioIMService;
import com.elnelio.service.ElneLioService;
import com.elnelio.setting.Setting;
import com.elnelio.sync.SyncPlace;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import net.simonvt.numberpicker.NumberPicker;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The system, start-up and privacy screens. */
public class SystemScreensTest extends ScreenTest {
	/** The new mobile takes its SMS captcha; a wrong one is refused. */
	@Test
	public void changeMobileWithCaptcha() throws Exception {
		// Tab 0 is the account page.
		SysActivity a = open(SysActivity.class, 0);
		click(a, R.id.sysaccount_fragment_mobile_outline);
		Dialog d = dialog();
		type(d, R.id.sysaccountmobile_layer_mobile, "13700137000");
		click(d, R.id.sysaccountmobile_layer_captchasendbtn);
		awaitToast("验证码已发送");
		// The server reports the captcha it sent, and the wrong code is chosen to differ from it:
		// 2222 if it is 1111, else 1111.
		String captcha = server.captcha("13700137000");
		type(d, R.id.sysaccountmobile_layer_captcha, captcha.equals("1111") ? "2222" : "1111");
		click(d, R.id.sysaccountmobile_layer_okbtn);
		awaitToast("验证码错误");
		// The same dialog stays open after the refusal and takes the right code.
		type(d, R.id.sysaccountmobile_layer_captcha, captcha);
		click(d, R.id.sysaccountmobile_layer_okbtn);
		awaitToast("成功更新手机号码");
		assertEquals("13700137000", text(a, R.id.sysaccount_fragment_mobile));
	}

	/** A wrong old password is refused, the right one changes it. */
	@Test
	public void changePassword() throws Exception {
		SysActivity a = open(SysActivity.class, 0);
		click(a, R.id.sysaccount_fragment_passwd_outline);
		// The new password is typed once; after the refusal only the old one is retyped.
		type(dialog(), R.id.sysaccountpasswd_layer_old, "abc00000");
		type(dialog(), R.id.sysaccountpasswd_layer_new, "abc67890");
		click(dialog(), R.id.sysaccountpasswd_layer_okbtn);
		awaitToast("原密码错误");
		type(dialog(), R.id.sysaccountpasswd_layer_old, "abc12345");
		click(dialog(), R.id.sysaccountpasswd_layer_okbtn);
		awaitToast("成功更新密码");
	}

	/** Two taps copy the account number; two taps on sign-out clear the login and close. */
	@Test
	public void copyAccountNumberAndSignOut() throws Exception {
		SysActivity a = open(SysActivity.class, 0);
		// Read before sign-out, which clears it.
		String primid = String.valueOf(Setting.userAccount.primid);
		click(a, R.id.sysaccount_fragment_id_outline);
		click(a, R.id.sysaccount_fragment_id_outline);
		// The copy toast is checked after the second tap.
		assertEquals("皕信账号成功复制", toast());
		assertEquals(primid, ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		click(a, R.id.sysaccount_fragment_signout);
		// The first sign-out tap does not close the screen.
		assertFalse(a.isFinishing());
		click(a, R.id.sysaccount_fragment_signout);
		assertTrue(a.isFinishing());
		// Login data is reloaded from storage; primid 0 shows that no login is left.
		Setting.getLoginData();
		assertEquals(0, Setting.userAccount.primid);
	}

	/** The friend-loss reminder toggle says what it set; the picked quiet hours are stored, shown, and handed to the chat service. */
	@Test
	public void friendLossReminderAndQuietHours() throws Exception {
		// Tab 1 holds the notification settings.
		SysActivity a = open(SysActivity.class, 1);
		click(a, R.id.setting_fragment_lostcontact);
		// The first tap reports the reminder as off and the second turns it back on, which is what
		// the stored setting then shows.
		assertEquals("好友失联不会提醒你", toast());
		click(a, R.id.setting_fragment_lostcontact);
		assertEquals("好友失联24小时前，会提醒你", toast());
		assertTrue(Setting.getFriendLostNotification());
		// The quiet-hours save binds the IM service by action and package, so the binder is
		// registered for that exact intent.
		Intent im = new Intent("com.elnelio.IElneLioIMService").setPackage("com.elnelio");
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(im, new ComponentName(app, ElneLioIMService.class),
				Robolectric.buildService(ElneLioIMService.class).get().onBind(im));
		click(a, R.id.settingnotification_fragment_nonotification_outline);
		((NumberPicker) v(dialog(), R.id.sysnotificationtime_layer_begintime)).setValue(46);
		((NumberPicker) v(dialog(), R.id.sysnotificationtime_layer_endtime)).setValue(12);
		click(dialog(), R.id.sysnotificationtime_layer_toggle);
		click(dialog(), R.id.sysnotificationtime_layer_okbtn);
		// Picker values 46 and 12 are expected to read as 23:00 and 06:00, which matches half-hour
		// steps (46 / 2 = 23, 12 / 2 = 6).
		await(() -> text(a, R.id.sysnotification_fragment_nonotification_time).equals("23:00-06:00"));
	}

	/** Two taps on the chat row delete the account's chat dialogs, two on the cache row clear the cache; the permission row opens PermissionActivity. */
	@Test
	public void clearChatHistoryAndCacheOpenPermissions() throws Exception {
		// Tab 2 is the environment page.
		SysActivity a = open(SysActivity.class, 2);
		// initDB creates the static dbIMDialog before a dialog is inserted through it.
		SysActivity.initDB(a);
		IMDialog dialog = new IMDialog();
		// The dialog is tied to the current account, which is the account the query below checks.
		dialog.userprimid = Setting.userAccount.primid;
		dialog.type = 1;
		SysActivity.dbIMDialog.newIMDialog(dialog);
		click(a, R.id.sysenv_fragment_chat_outline);
		click(a, R.id.sysenv_fragment_chat_outline);
		assertEquals("成功删除所有聊天记录", toast());
		// No chat dialogs of the account remain.
		assertEquals(0, SysActivity.dbIMDialog.getListByUserPrimid(dialog.userprimid, 1, 0, 10, 1).size());
		click(a, R.id.sysenv_fragment_cache_outline);
		click(a, R.id.sysenv_fragment_cache_outline);
		assertEquals("成功清理皕信缓存", toast());
		click(a, R.id.sysenv_fragment_permission_outline);
		assertEquals(PermissionActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	private StartUpActivity openStartUp(int tab) {
		// StartUpActivity binds ElneLioService; the binder comes from a built, not created,
		// service.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ElneLioService.class),
				Robolectric.buildService(ElneLioService.class).get().onBind(null));
		return open(StartUpActivity.class, tab);
	}

	/** A newer version on the server is offered, downloaded and handed to the installer. */
	@Test
	public void newVersionIsDownloadedAndInstalled() throws Exception {
		// The bytes are only compared after the download, never read as an APK.
		byte[] apk = "PK new version".getBytes();
		// One past the installed version, so the server's version counts as newer.
		server.publishVersion(Setting.getInstallVersion() + 1, "9.9", "新版本", apk, 0);
		StartUpActivity a = openStartUp(0);
		click(a, R.id.startup_fragment_version_outline);
		// Waits for the dialog that has the download button, since the version check answers
		// asynchronously.
		await(() -> dialog() != null && v(dialog(), R.id.newversionhome_layer_download) != null);
		click(dialog(), R.id.newversionhome_layer_download);
		// await returns the first non-null started intent, the installer's.
		Intent install = await(() -> shadowOf(a).getNextStartedActivity());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The downloaded file holds exactly the published bytes.
		assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}

	/** The chooser's e-mail target refuses a bad address and sends to a good one. */
	@Test
	public void inviteByEmail() throws Exception {
		StartUpActivity a = openStartUp(0);
		click(a, R.id.startup_fragment_shareto_outline);
		// The e-mail item of the share chooser opens a second dialog, which dialog() then returns.
		click(dialog(), R.id.inituserinfoshareto_layer_email);
		Dialog d = dialog();
		type(d, R.id.sharetoemail_layer_email, "friend@");
		click(d, R.id.sharetoemail_layer_okbtn);
		// An address without a domain is refused at once, so the toast is read without waiting.
		assertEquals("分享到邮箱失败，请填写合法邮箱地址", toast());
		type(d, R.id.sharetoemail_layer_email, "friend@example.com");
		click(d, R.id.sharetoemail_layer_okbtn);
		awaitToast("成功分享到邮箱");
	}

	/** Empty feedback is refused; sent feedback closes the screen. */
	@Test
	public void feedback() throws Exception {
		// Tab 3 is the page with the feedback button.
		StartUpActivity a = openStartUp(3);
		click(a, R.id.startup_activity_feedback);
		click(a, R.id.feedback_fragment_btn);
		// Empty feedback is refused before anything is sent.
		assertEquals("请填写反馈内容", toast());
		type(a, R.id.feedback_fragment_content, "希望增加视频聊天");
		click(a, R.id.feedback_fragment_btn);
		awaitToast("成功提交反馈");
		assertTrue(a.isFinishing());
	}

	/** Opening the ID info to friends works once; a second change within 24 h is refused. */
	@Test
	public void openIdInfoThenRefusedWithin24Hours() throws Exception {
		// Tab 2 of PrivacyActivity holds the verify-info row.
		PrivacyActivity a = open(PrivacyActivity.class, 2);
		// The same change is made twice: the first succeeds, and the second, within 24 hours, is
		// refused.
		for (String result : new String[] {"设置成功，互相公开", "设置失败，24小时只能设置一次"}) {
			click(a, R.id.privacysafe_fragment_verifyinfo_outline);
			click(dialog(), R.id.privacysafeisopenverify_layer_verifyinfotoggle);
			awaitToast(result);
		}
		// The refused second change leaves the setting shown as friends.
		assertEquals("好友", text(a, R.id.privacysafe_fragment_isopenverifyinfo));
	}

	/** A place made default moves to the top, then it is deleted. */
	@Test
	public void makePlaceDefaultThenDelete() throws Exception {
		BlockingQueue<Integer> results = new LinkedBlockingQueue<>();
		// Two places are created through SyncPlace directly, each awaited until the server returns
		// 1.
		for (String name : new String[] {"家", "公司"}) {
			SyncPlace place = new SyncPlace(Setting.homeURL, Setting.encoding, app);
			place.setOnSetPlaceCallBack((result, location) -> results.add(result));
			place.setPlace(0, name, "建国路1号", 39.9, 116.4, 1000, 0, "北京", "北京", "朝阳", 0, 1, "", "");
			assertEquals(1, (int) await(results::poll));
		}
		PrivacyActivity a = open(PrivacyActivity.class, 1);
		ListView list = (ListView) a.findViewById(R.id.privacyplace_fragment_list);
		// The screen's list must reach three entries before the row is looked up.
		await(() -> list.getAdapter().getCount() == 3);
		for (int option : new int[] {R.id.privacyplaceoption_layer_top, R.id.privacyplaceoption_layer_delete}) {
			// The row is found by name on each pass because its position changes.
			row(list, R.id.privacyplace_layer_name, "公司").findViewById(R.id.privacyplace_layer_outline).performClick();
			click(dialog(), option);
			// For top, the place must become item 1; for delete, it must no longer be item 1.
			await(() -> "公司".equals(((Map<?, ?>) list.getAdapter().getItem(1)).get("name")) == (option == R.id.privacyplaceoption_layer_top));
		}
		// After the delete, two entries are left.
		assertEquals(2, list.getAdapter().getCount());
	}
}
