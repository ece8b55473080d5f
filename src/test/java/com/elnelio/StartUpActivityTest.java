package com.elnelio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.EditText;

import com.elnelio.service.ElneLioService;
import com.elnelio.setting.Setting;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The start-up screen: version check and download, invitation by e-mail, feedback. */
public class StartUpActivityTest extends AppTest {

	private StartUpActivity open(int tab) throws Exception {
		signUp("张三", "13800138000");
		ElneLioService service = Robolectric.buildService(ElneLioService.class).get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ElneLioService.class), service.onBind(null));
		return Robolectric.buildActivity(StartUpActivity.class, new Intent(app, StartUpActivity.class).putExtra("tab", tab)).setup().get();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** J60: a newer version on the server is offered, downloaded and handed to the installer. */
	@Test
	public void newVersionIsDownloadedAndInstalled() throws Exception {
		byte[] apk = "PK new version".getBytes();
		server.publishVersion(Setting.getInstallVersion() + 1, "9.9", "新版本", apk, 0);
		StartUpActivity a = open(0);
		a.findViewById(R.id.startup_fragment_version_outline).performClick();
		Dialog d = await(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.newversionhome_layer_download) != null ? ShadowDialog.getLatestDialog() : null);
		d.findViewById(R.id.newversionhome_layer_download).performClick();
		Intent install = await(() -> shadowOf(a).getNextStartedActivity());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}

	/** J62: the chooser's e-mail target refuses a bad address and sends to a good one. */
	@Test
	public void inviteByEmail() throws Exception {
		StartUpActivity a = open(0);
		a.findViewById(R.id.startup_fragment_shareto_outline).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.inituserinfoshareto_layer_email).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.sharetoemail_layer_email)).setText("friend@");
		d.findViewById(R.id.sharetoemail_layer_okbtn).performClick();
		assertEquals("分享到邮箱失败，请填写合法邮箱地址", toast());
		((EditText) d.findViewById(R.id.sharetoemail_layer_email)).setText("friend@example.com");
		d.findViewById(R.id.sharetoemail_layer_okbtn).performClick();
		await(() -> "成功分享到邮箱".equals(toast()));
	}

	/** J63: empty feedback is refused; sent feedback closes the screen. */
	@Test
	public void feedback() throws Exception {
		StartUpActivity a = open(3);
		a.findViewById(R.id.startup_activity_feedback).performClick();
		EditText content = (EditText) a.findViewById(R.id.feedback_fragment_content);
		a.findViewById(R.id.feedback_fragment_btn).performClick();
		assertEquals("请填写反馈内容", toast());
		content.setText("希望增加视频聊天");
		a.findViewById(R.id.feedback_fragment_btn).performClick();
		await(() -> "成功提交反馈".equals(toast()));
		assertTrue(a.isFinishing());
	}
}
