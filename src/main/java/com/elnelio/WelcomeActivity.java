/*
 * Runs a splash screen that does upgrade housekeeping, restores the signed-in user's locations,
 * then routes onward. After a version change it reports the install to the server, deletes
 * downloaded update packages for the old and new versions, clears the image cache and saves the
 * new version. A pending target stored under ACTIVITY, or a signed-in user, starts the next
 * activity at once. Otherwise the logo fades in over 3.5 seconds and the choice is made when the
 * fade ends.
 */
package com.elnelio;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.elnelio.data.DBLocation;
import com.elnelio.lib.Env;
import com.elnelio.lib.Network;
import com.elnelio.setting.Setting;
import com.elnelio.sync.SyncIndex;

import java.io.File;

public class WelcomeActivity extends ActionBarActivity {

	@Override
	protected void onPause() {

		super.onPause();
		// Finishing on pause takes the splash off the back stack as soon as the next activity
		// covers it.
		this.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// 隐去标题栏（应用程序的名字）
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 隐去状态栏部分(电池等图标和一切修饰部分)
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_welcome);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.hide();
		}

		if (Setting.getInstallVersion() != Env.getVersion(this)) {

			// 同步安装信息

			SyncIndex syncIndex = new SyncIndex(Setting.homeURL,
					Setting.encoding, this);

			// The seventh argument is 1 when no version was stored before (0 or less) and 2 for an
			// upgrade.
			syncIndex.install(android.os.Build.MODEL,
					android.os.Build.VERSION.RELEASE,
					android.os.Build.VERSION.RELEASE, Env.getDeviceInfo(this),
					Setting.getInstallVersion(), Env.getVersion(this),
					(Setting.getInstallVersion() <= 0 ? 1 : 2),
					Setting.release, Network.getOperatorInfo(this),
					Network.getNetworkInfo(this));

			// 删除下载的新版本文件

			File file1 = new File(Env.getNewVersionDownloadDir(this) + "elnelio_"
					+ Env.getVersion(this) + ".apk");
			file1.delete();

			File file2 = new File(Env.getNewVersionDownloadDir(this) + "elnelio_"
					+ Setting.getInstallVersion() + ".apk");
			file2.delete();

			// 清空ImageLoader图片缓存

			Setting.clearImageLoaderCache();

			// 保存新的版本号

			Setting.saveInstallVersion(Env.getVersion(this));
		}

		// 当前定位
		if (Setting.userAccount.primid > 0) {

			DBLocation dbLocation = new DBLocation(Setting.getDB(this));
			// Only a signed-in user (primid above 0) has stored locations, which are read from the
			// local database into Setting.
			Setting.location = dbLocation
					.getDefaultLocationInfoArr(Setting.userAccount.primid);
			Setting.plcaceLocation = dbLocation
					.getInstantInfoArrByUserPrimid(Setting.userAccount.primid);
			
		}

		// 是否有直接跳转

		String activity = Setting.getInstanceBundleValue("ACTIVITY");

		// The returned value is dereferenced, so it must not be null here.
		if (activity.equals("IndexActivity")) {

			startActivity(new Intent(WelcomeActivity.this, IndexActivity.class));
			return;

		} else if (activity.equals("InitUserInfoActivity")) {

			startActivity(new Intent(WelcomeActivity.this,
					InitUserInfoActivity.class));
			return;

		} else if (activity.equals("ForgetPasswdSetActivity")) {

			startActivity(new Intent(WelcomeActivity.this,
					ForgetPasswdSetActivity.class));
			return;

		} else {
			// With no pending target, a signed-in user skips the animation and goes straight home.
			if (Setting.userAccount.primid > 0) {

				startActivity(new Intent(WelcomeActivity.this,
						HomeActivity.class));
				return;

			}
		}

		// ------------------------------
		// 开始动画处理
		// ------------------------------

		ImageView welcomeImageView = (ImageView) findViewById(R.id.welcome_activity_logo);
		AlphaAnimation welcomeAlphaAnimation = new AlphaAnimation(0.01f, 1.0f);
		welcomeAlphaAnimation.setDuration(3500);
		welcomeAlphaAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {

			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {

				// Login data is read again before the choice, so the route depends on the state at
				// the end of the fade, not at creation.
				Setting.getLoginData();

				if (Setting.userAccount.primid > 0) {

					startActivity(new Intent(WelcomeActivity.this,
							HomeActivity.class));

				} else {

					startActivity(new Intent(WelcomeActivity.this,
							IndexActivity.class));
				}
			}
		});

		welcomeImageView.startAnimation(welcomeAlphaAnimation);
		// ------------------------------
		// 结束动画处理
		// ------------------------------
	}
}
