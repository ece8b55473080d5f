/*
 * Drives the app's account flows under Robolectric: each test builds the activity where the user
 * would start, fills its EditTexts and clicks its buttons by id, then checks the toast shown, the
 * next activity started, fields of Setting or rows in the stub server's database. The helpers
 * type, click and opens carry that pattern. click idles the main looper after each click, so work
 * the click posted has run before the next check. profile and picked prepare the first-run profile
 * screen and an image result for it. Tests that need an existing account call signUp first.
 */
package com.elnelio;

import static org.junit.Assert.*;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.elnelio.lib.Env;
import com.elnelio.setting.Setting;
import com.elnelio.stub.server.ServerDb;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The account jobs, from the screens where the user starts them. */
public class AccountTest extends AppTest {
	/**
	 * The sign-up ID that every registering test uses; server.captcha is asked for the code issued
	 * to it.
	 */
	private static final String A = "13800138000";

	/**
	 * in must be an Activity or a Dialog; any other type fails with a ClassCastException at the
	 * Dialog cast.
	 */
	private static void type(Object in, int id, String text) {
		EditText e = (EditText) (in instanceof Activity ? ((Activity) in).findViewById(id) : ((Dialog) in).findViewById(id));
		e.setText(text);
	}

	/**
	 * Idling the main looper runs the handlers and toasts the click posted, so the assertions that
	 * follow see their effects.
	 */
	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Compares class names, so the started intent needs an explicit component; one without a
	 * component fails with a NullPointerException, not an assertion error.
	 */
	private static void opens(Activity from, Class<?> screen) throws Exception {
		assertEquals(screen.getName(), await(() -> shadowOf(from).getNextStartedActivity()).getComponent().getClassName());
	}

	/** The first-run profile once its own user and ID syncs are back (they reload Setting). */
	private InitUserInfoActivity profile() throws Exception {
		// Emptying the name makes the wait below end only after the reload fills it again, not on
		// the name already there.
		Setting.userInfo.username = "";
		InitUserInfoActivity a = buildActivity(InitUserInfoActivity.class).setup().get();
		// Setting.getLoginData replaces userInfo, then userRequirement and userIM, under Setting's lock: reading under it ends the wait only once the whole reload is done
		await(() -> { synchronized (Setting.class) { return !Setting.userInfo.username.isEmpty() && InitUserInfoActivity.progressBar.getVisibility() == View.GONE; } });
		return a;
	}

	/**
	 * Writes the image bytes to a.png in the cache dir and returns the data that receiveResult
	 * hands back for a PhotoSelectorActivity request, with that one file in its "paths" list.
	 */
	private Intent picked() throws Exception {
		File f = new File(app.getCacheDir(), "a.png");
		Files.write(f.toPath(), Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR4nGN4kNCAFTEMLQkA201wAayFtUYAAAAASUVORK5CYII="));
		ArrayList<String> paths = new ArrayList<>();
		paths.add(f.getPath());
		return new Intent().putStringArrayListExtra("paths", paths);
	}

	/**
	 * The whole SMS sign-up, from the index screen's sign-up button to the first-run profile
	 * screen.
	 */
	@Test
	public void j01SignUpWithSmsCaptcha() throws Exception {
		IndexActivity a = buildActivity(IndexActivity.class).setup().get();
		click(a, R.id.index_activity_signup);
		click(a, R.id.signup_fragment_registertype);
		type(a, R.id.signup_fragment_id, A);
		click(a, R.id.signup_fragment_captchasendbtn);
		toast("验证码已发送，可能需要等待1分钟");
		// The captcha comes from the stub server for A, so the code typed is the one it issued.
		type(a, R.id.signup_fragment_captcha, server.captcha(A));
		type(a, R.id.signup_fragment_username, "张三");
		type(a, R.id.signup_fragment_passwd, "abc12345");
		click(a, R.id.signup_fragment_signupbtn);
		opens(a, InitUserInfoActivity.class);
	}

	@Test
	public void j02SignIn() throws Exception {
		signUp("张三", A);
		// The login data is cleared before IndexActivity is built, so the screen starts with no
		// stored login.
		Setting.clearLoginData();
		IndexActivity a = buildActivity(IndexActivity.class).setup().get();
		type(a, R.id.signin_fragment_loginid, A);
		// A wrong password first, checked by its toast, then the right one.
		type(a, R.id.signin_fragment_passwd, "abc00000");
		click(a, R.id.signin_fragment_signinbtn);
		toast("登录失败，密码错误");
		type(a, R.id.signin_fragment_passwd, "abc12345");
		click(a, R.id.signin_fragment_signinbtn);
		opens(a, HomeActivity.class);
	}

	@Test
	public void j03ResetForgottenPassword() throws Exception {
		signUp("张三", A);
		Setting.clearLoginData();
		IndexActivity a = buildActivity(IndexActivity.class).setup().get();
		click(a, R.id.index_activity_forgetpasswd);
		type(a, R.id.forgetpasswd_fragment_loginid, A);
		click(a, R.id.forgetpasswd_fragment_captchabtn);
		toast("验证码已发往手机，可能需要等待1分钟");
		type(a, R.id.forgetpasswd_fragment_captcha, server.captcha(A));
		click(a, R.id.forgetpasswd_fragment_forgetpasswdbtn);
		// Robolectric does not launch the started intent, so it is taken here to build the
		// password screen, and kept to build the stale case below.
		Intent next = await(() -> shadowOf(a).getNextStartedActivity());
		ForgetPasswdSetActivity b = buildActivity(ForgetPasswdSetActivity.class, next).setup().get();
		type(b, R.id.forgetpasswdset_fragment_passwd, "newpass88");
		type(b, R.id.forgetpasswdset_fragment_confirm, "newpass88");
		click(b, R.id.forgetpasswdset_fragment_okbtn);
		toast("成功设置密码");
		opens(b, HomeActivity.class);
		// a captcha the server does not take: back to the forget-password page for a new one
		ForgetPasswdSetActivity stale = buildActivity(ForgetPasswdSetActivity.class, new Intent(next).putExtra("captcha", "000000")).setup().get();
		type(stale, R.id.forgetpasswdset_fragment_passwd, "newpass99");
		type(stale, R.id.forgetpasswdset_fragment_confirm, "newpass99");
		click(stale, R.id.forgetpasswdset_fragment_okbtn);
		toast("失败，请重新获得验证码");
		// The intent the failed screen started builds a new IndexActivity; its ViewPager must be
		// on page 2, and nothing else may start from it.
		IndexActivity again = buildActivity(IndexActivity.class, await(() -> shadowOf(stale).getNextStartedActivity())).setup().get();
		assertEquals(2, ((ViewPager) again.findViewById(R.id.index_activity_viewpager)).getCurrentItem());
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void j04LauncherRoutesBySignIn() throws Exception {
		WelcomeActivity w = buildActivity(WelcomeActivity.class).setup().get();
		// Four seconds of main-looper time are idled so that work the welcome screen posted with a
		// delay of up to four seconds runs before the next started activity is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		opens(w, IndexActivity.class);
		signUp("张三", A);
		opens(buildActivity(WelcomeActivity.class).setup().get(), HomeActivity.class);
	}

	@Test
	public void j05AccountErrorRecovers() throws Exception {
		int me = signUp("张三", A);
		// The first AccountErrorActivity only has to load the status of -1 into Setting; after the
		// server row is set back to 1, a second one shows the recovery toast and opens
		// HomeActivity.
		ServerDb.exec(server, "UPDATE UserAccount SET status = -1 WHERE primid = ?", me);
		buildActivity(AccountErrorActivity.class).setup();
		await(() -> Setting.userAccount.status == -1);
		ServerDb.exec(server, "UPDATE UserAccount SET status = 1 WHERE primid = ?", me);
		AccountErrorActivity a = buildActivity(AccountErrorActivity.class).setup().get();
		toast("账号恢复正常");
		opens(a, HomeActivity.class);
	}

	@Test
	public void j06SignOutFromFirstRunProfile() throws Exception {
		signUp("张三", A);
		InitUserInfoActivity a = profile();
		// The first click only shows a warning toast; the second signs out, which leaves
		// Setting.userAccount.primid at 0.
		click(a, R.id.inituserinfo_activity_signout);
		toast("再按一次退出瘾信");
		click(a, R.id.inituserinfo_activity_signout);
		opens(a, IndexActivity.class);
		assertEquals(0, Setting.userAccount.primid);
	}

	@Test
	public void j09FirstRunProfileFieldsSave() throws Exception {
		int me = signUp("张三", A);
		InitUserInfoActivity a = profile();
		click(a, R.id.inituserinfobasic_fragment_nameoutline);
		Dialog d = ShadowDialog.getLatestDialog();
		type(d, R.id.settingname_layer_content, "李四");
		// performClick on the dialog's button does not idle the looper; the await that follows
		// covers the save instead.
		d.findViewById(R.id.settingname_layer_okbtn).performClick();
		await(() -> "李四".equals(Setting.userInfo.username));
		click(a, R.id.inituserinfo_activity_info);
		click(a, R.id.inituserinfoinfo_fragment_marry);
		// Both the saved value and the hidden progress bar are awaited, so the ToggleButton is
		// read only after the save has finished.
		await(() -> Setting.userInfo.marry == 1 && InitUserInfoActivity.progressBar.getVisibility() == View.GONE);
		assertTrue(((ToggleButton) a.findViewById(R.id.inituserinfoinfo_fragment_marry)).isChecked());
		click(a, R.id.inituserinfo_activity_requirement);
		click(a, R.id.inituserinforequirement_fragment_ageoutline);
		// The age dialog is confirmed with the values it opens with; the check only needs minage
		// to be above 0.
		ShadowDialog.getLatestDialog().findViewById(R.id.settingrequirementage_layer_okbtn).performClick();
		await(() -> Setting.userRequirement.minage > 0 && InitUserInfoActivity.progressBar.getVisibility() == View.GONE);
		assertEquals("李四", ServerDb.rows(server, "SELECT username FROM UserInfo WHERE userprimid = ?", me).get(0).getAsJsonObject().get("username").getAsString());
		// Exactly three Credit rows must exist for the user after the three saves above.
		assertEquals(3, ServerDb.rows(server, "SELECT * FROM Credit WHERE userprimid = ?", me).size());
	}

	@Test
	public void j10IdentityVerification() throws Exception {
		signUp("张三", A);
		InitUserInfoActivity a = profile();
		// The profile and requirement fields are written straight into Setting before the ID page
		// is opened.
		Setting.userInfo.birthday = "1993-06-15";
		Setting.userInfo.live = Setting.userInfo.hometown = 1;
		Setting.userInfo.height = 165;
		Setting.userInfo.weight = 50;
		Setting.userRequirement.minage = 25;
		Setting.userRequirement.maxage = 32;
		Setting.userRequirement.minheight = 170;
		Setting.userRequirement.maxheight = 185;
		click(a, R.id.inituserinfo_activity_id);
		click(a, R.id.inituserinfoid_fragmen_takephoto_outline);
		Dialog d = ShadowDialog.getLatestDialog();
		type(d, R.id.settingidverify_layer_name, "张三");
		type(d, R.id.settingidverify_layer_idno, "110101199003071233");
		d.findViewById(R.id.settingidverify_layer_okbtn).performClick();
		// Submitting the ID dialog starts PhotoSelectorActivity; returning the picked image as its
		// result leads to the submitted toast.
		Intent camera = await(() -> shadowOf(a).getNextStartedActivity());
		assertEquals(PhotoSelectorActivity.class.getName(), camera.getComponent().getClassName());
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, picked());
		toast("成功提交证件照，请等待审核");

		click(a, R.id.inituserinfoid_fragment_sharebtn);
		ShadowDialog.getLatestDialog().findViewById(R.id.inituserinfoshareto_layer_pengyouquan).performClick();
		toast("分享失败，没有找到微信客户端");
	}

	@Test
	public void j11AvatarFromProfileHeader() throws Exception {
		signUp("张三", A);
		InitUserInfoActivity a = profile();
		click(a, R.id.inituserinfo_activity_avatar);
		toast("选择图片，设置头像");
		// No await is needed here, because click already idled the looper, so the started intent
		// is present.
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(PhotoSelectorActivity.class.getName(), pick.getComponent().getClassName());
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, picked());
		await(() -> Setting.userInfo.avatar > 0 && InitUserInfoActivity.progressBar.getVisibility() == View.GONE);
	}

	@Test
	public void j70InstallReportedOnFirstLaunch() throws Exception {
		buildActivity(WelcomeActivity.class).setup();
		// Built with no account signed up, the welcome screen alone must leave exactly one
		// installation row in the server's Log table, and the install version kept in Setting must
		// equal Env.getVersion.
		await(() -> ServerDb.rows(server, "SELECT * FROM Log WHERE kind = ?", "sys/installation").size() == 1);
		assertEquals(Env.getVersion(app), Setting.getInstallVersion());
	}

	@Test
	public void mistakesAreShown() throws Exception {
		// The sign-up form is first sent without a name and rejected. After a captcha is sent, the
		// seven-digit code, which the server never issued, gives the captcha error. Last, a
		// password screen built with no intent extras rejects a confirmation that does not match.
		IndexActivity a = buildActivity(IndexActivity.class).setup().get();
		click(a, R.id.index_activity_signup);
		click(a, R.id.signup_fragment_registertype);
		type(a, R.id.signup_fragment_id, "13900139000");
		type(a, R.id.signup_fragment_captcha, "0000000");
		type(a, R.id.signup_fragment_passwd, "abc12345");
		click(a, R.id.signup_fragment_signupbtn);
		toast("请填写合法的姓名");
		click(a, R.id.signup_fragment_captchasendbtn);
		toast("验证码已发送，可能需要等待1分钟");
		type(a, R.id.signup_fragment_username, "张三");
		click(a, R.id.signup_fragment_signupbtn);
		toast("验证码错误");

		signUp("张三", A);
		ForgetPasswdSetActivity b = buildActivity(ForgetPasswdSetActivity.class).setup().get();
		type(b, R.id.forgetpasswdset_fragment_passwd, "newpass88");
		type(b, R.id.forgetpasswdset_fragment_confirm, "newpass89");
		click(b, R.id.forgetpasswdset_fragment_okbtn);
		toast("新的密码与确认密码不一致");
	}
}
