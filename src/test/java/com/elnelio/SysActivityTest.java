package com.elnelio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elnelio.data.DBIMDialog;
import com.elnelio.data.IMDialog;
import com.elnelio.data.StaticParameters;
import com.elnelio.service.ElneLioIMService;
import com.elnelio.setting.Setting;

import net.simonvt.numberpicker.NumberPicker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The system screen: account number, mobile, e-mail, password, sign-out, quiet hours, chat history. */
public class SysActivityTest extends AppTest {

	private SysActivity open(int tab) throws Exception {
		signUp("张三", "13800138000");
		return Robolectric.buildActivity(SysActivity.class, new Intent(app, SysActivity.class).putExtra("tab", tab)).setup().get();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private static void type(Dialog d, int id, String text) {
		((EditText) d.findViewById(id)).setText(text);
	}

	/** J07: the new mobile takes the SMS captcha (a wrong one is refused), then the new e-mail takes its own. */
	@Test
	public void changeMobileAndEmailWithCaptcha() throws Exception {
		SysActivity a = open(0);
		a.findViewById(R.id.sysaccount_fragment_mobile_outline).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		type(d, R.id.sysaccountmobile_layer_mobile, "12345");
		d.findViewById(R.id.sysaccountmobile_layer_captchasendbtn).performClick();
		assertEquals("请填写合法的手机号码", toast());
		type(d, R.id.sysaccountmobile_layer_mobile, "13700137000");
		d.findViewById(R.id.sysaccountmobile_layer_captchasendbtn).performClick();
		await(() -> "验证码已发送，可能需要等待1分钟".equals(toast()));
		String captcha = server.captcha("13700137000");
		type(d, R.id.sysaccountmobile_layer_captcha, captcha.equals("1111") ? "2222" : "1111");
		d.findViewById(R.id.sysaccountmobile_layer_okbtn).performClick();
		await(() -> "验证码错误".equals(toast()));
		type(d, R.id.sysaccountmobile_layer_captcha, captcha);
		d.findViewById(R.id.sysaccountmobile_layer_okbtn).performClick();
		await(() -> "成功更新手机号码".equals(toast()));
		assertEquals("13700137000", ((TextView) a.findViewById(R.id.sysaccount_fragment_mobile)).getText().toString());

		a.findViewById(R.id.sysaccount_fragment_email_outline).performClick();
		d = ShadowDialog.getLatestDialog();
		type(d, R.id.sysaccountemail_layer_email, "zs2@example.com");
		d.findViewById(R.id.sysaccountemail_layer_captchasendbtn).performClick();
		await(() -> "验证码已发送，请检查邮箱".equals(toast()));
		type(d, R.id.sysaccountemail_layer_captcha, server.captcha("zs2@example.com"));
		d.findViewById(R.id.sysaccountemail_layer_okbtn).performClick();
		await(() -> "成功更新邮箱".equals(toast()));
		assertEquals("zs2@example.com", Setting.userAccount.userid);
	}

	/** J08: a wrong old password is refused, the right one changes it. */
	@Test
	public void changePassword() throws Exception {
		SysActivity a = open(0);
		a.findViewById(R.id.sysaccount_fragment_passwd_outline).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		type(d, R.id.sysaccountpasswd_layer_old, "abc00000");
		type(d, R.id.sysaccountpasswd_layer_new, "abc67890");
		d.findViewById(R.id.sysaccountpasswd_layer_okbtn).performClick();
		await(() -> "原密码错误".equals(toast()));
		type(d, R.id.sysaccountpasswd_layer_old, "abc12345");
		d.findViewById(R.id.sysaccountpasswd_layer_okbtn).performClick();
		await(() -> "成功更新密码".equals(toast()));
		assertEquals("abc67890", Setting.userAccount.passwd);
	}

	/** J57 and J06: two taps copy the account number; two taps on sign-out clear the login and close. */
	@Test
	public void copyAccountNumberAndSignOut() throws Exception {
		SysActivity a = open(0);
		View id = a.findViewById(R.id.sysaccount_fragment_id_outline);
		id.performClick();
		assertEquals("再按一次复制皕信账号", toast());
		id.performClick();
		assertEquals("皕信账号成功复制", toast());
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(String.valueOf(Setting.userAccount.primid), clipboard.getText().toString());

		View signout = a.findViewById(R.id.sysaccount_fragment_signout);
		signout.performClick();
		assertEquals("再按一次退出皕信", toast());
		signout.performClick();
		assertTrue(a.isFinishing());
		Setting.getLoginData();
		assertTrue(Setting.userAccount.primid <= 0);
	}

	/** J59: the quiet-hours window picked in the dialog is stored and shown. */
	@Test
	public void quietHours() throws Exception {
		SysActivity a = open(1);
		Intent im = new Intent("com.elnelio.IElneLioIMService").setPackage("com.elnelio");
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(im, new ComponentName(app, ElneLioIMService.class),
				Robolectric.buildService(ElneLioIMService.class).get().onBind(im));
		a.findViewById(R.id.settingnotification_fragment_nonotification_outline).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((NumberPicker) d.findViewById(R.id.sysnotificationtime_layer_begintime)).setValue(46);
		((NumberPicker) d.findViewById(R.id.sysnotificationtime_layer_endtime)).setValue(12);
		d.findViewById(R.id.sysnotificationtime_layer_toggle).performClick();
		d.findViewById(R.id.sysnotificationtime_layer_okbtn).performClick();
		await(() -> ((TextView) a.findViewById(R.id.sysnotification_fragment_nonotification_time)).getText().toString().equals("23:00-06:00"));
		assertEquals("23:00;06:00", SysActivity.dbSysSetting.getInfoArrByKey(Setting.userAccount.primid,
				StaticParameters.settingSysNotificationTime).val);
	}

	/** J61: two taps on the chat row delete every chat dialog of the account. */
	@Test
	public void clearChatHistory() throws Exception {
		SysActivity a = open(2);
		SysActivity.initDB(a);
		DBIMDialog dialogs = SysActivity.dbIMDialog;
		IMDialog dialog = new IMDialog();
		dialog.userprimid = Setting.userAccount.primid;
		dialog.type = 1;
		dialog.parentid = 10000;
		dialogs.newIMDialog(dialog);
		View chat = a.findViewById(R.id.sysenv_fragment_chat_outline);
		chat.performClick();
		assertEquals("再按一次清理皕信聊天记录", toast());
		chat.performClick();
		assertEquals("成功删除所有聊天记录", toast());
		assertEquals(0, dialogs.getListByUserPrimid(Setting.userAccount.primid, 1, 0, 10, 1).size());
	}
}
