/*
 * Checks Setting's persistence and quiet-hours logic: values saved through Setting must come back
 * after restart rebuilds its state from storage, and clearLoginData must leave nothing to restore.
 * The quiet-hours window is built around the current minute, so the result does not depend on when
 * the test runs.
 */
package com.elnelio.setting;

import static org.junit.Assert.*;

import android.content.Context;

import com.elnelio.data.DBSysSetting;
import com.elnelio.data.DBUserAccount;
import com.elnelio.data.StaticParameters;
import com.elnelio.data.UserAccount;

import java.lang.reflect.Field;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void signInAndSwitchesSurviveARestart() throws Exception {
		UserAccount account = new UserAccount();
		account.primid = 10002;
		// The account row is stored locally so the saved bid can be resolved to account 10002
		// after restart.
		new DBUserAccount(Setting.getDB(app)).newUserAccount(account);
		Setting.saveBid(10002);
		Setting.saveCookie("a=1;b=2");
		Setting.setNotification(false);
		Setting.saveInstallVersion(7);

		restart();
		assertEquals(10002, Setting.userAccount.primid);
		assertEquals("a=1;b=2", Setting.getCookie());
		assertFalse(Setting.getNotification());
		assertEquals(7, Setting.getInstallVersion());

		Setting.clearLoginData();
		restart();
		assertEquals(0, Setting.userAccount.primid);
		assertEquals("", Setting.getCookie());
	}

	@Test
	public void quietHoursHoldBackNotifications() {
		Calendar c = Calendar.getInstance();
		int now = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
		// now + 1380 is one hour ago modulo a day and now + 60 one hour ahead; at 9:30 (570) the
		// window is "8:30;10:30", and the modulo keeps it valid near midnight.
		String window = time(now + 1380) + ";" + time(now + 60);
		DBSysSetting dbSysSetting = new DBSysSetting(Setting.getDB(app));
		dbSysSetting.update(Setting.userAccount.primid, StaticParameters.settingSysNotificationTime, window, 1);
		// With last argument 1 the window holds notifications back now; with -1 it is ignored and
		// they are allowed.
		assertFalse(Setting.isNotificationByTime(true));
		dbSysSetting.update(Setting.userAccount.primid, StaticParameters.settingSysNotificationTime, window, -1);
		assertTrue(Setting.isNotificationByTime(true));
	}

	private static String time(int minutes) {
		// Hours wrap at 1440 minutes; minutes are not zero-padded, so 8 h 5 min becomes "8:5".
		return (minutes % 1440) / 60 + ":" + minutes % 60;
	}

	/** A new process: the handle is closed and Setting starts over from the stored file. */
	private void restart() throws Exception {
		// Closing the handle and nulling the private static context lets Setting.init load
		// everything again from storage.
		Setting.getDB(app).close();
		Field context = Setting.class.getDeclaredField("context");
		context.setAccessible(true);
		context.set(null, null);
		Setting.userAccount = new UserAccount();
		Setting.init(app);
	}
}
