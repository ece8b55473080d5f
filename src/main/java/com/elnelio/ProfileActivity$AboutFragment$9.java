/*
 * Requires two clicks within two seconds before ignoring a friend request. The first click warns
 * with a toast and a short vibration, highlights the button and posts
 * ProfileActivity$AboutFragment$9$1 to run 2000 ms later on this thread's looper. A second click
 * inside that window shows the progress bar and disables the approve, ignore and refuse buttons
 * together. It then sends the ignore call through SyncFans, whose reply goes to
 * ProfileActivity$AboutFragment$9$2.
 */
package com.elnelio;

import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.elnelio.setting.Setting;
import com.elnelio.sync.SyncFans;

/**
 * @Description: “忽略”按钮的点击事件，两秒内再按一次才忽略好友请求
 * 
 */

class ProfileActivity$AboutFragment$9 implements View.OnClickListener {
	Button thisButton = null;
	private long lastClickTime = 0;

	final ProfileActivity.AboutFragment fragment;

	ProfileActivity$AboutFragment$9(ProfileActivity.AboutFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		// lastClickTime is 0 at first, so the first click always only arms. For example, a second
		// click 1800 ms later acts, while one 2100 ms later arms again.
		if (System.currentTimeMillis() - lastClickTime > 2000) {
			Toast.makeText(fragment.getActivity(), "再按一次忽略好友请求",
					Toast.LENGTH_LONG).show();
			Vibrator vibrator = (Vibrator) fragment.getActivity()
					.getSystemService("vibrator");
			vibrator.vibrate(100L);
			lastClickTime = System.currentTimeMillis();
			thisButton = (Button) v;
			thisButton.setBackgroundResource(R.drawable.button_select_style);
			new Handler().postDelayed(new ProfileActivity$AboutFragment$9$1(this), 2000);
		} else {
			ProfileActivity.progressBar.setVisibility(View.VISIBLE);
			fragment.approveButton.setEnabled(false);
			fragment.ignoreButton.setEnabled(false);
			fragment.refuseButton.setEnabled(false);
			
			SyncFans syncFans=new SyncFans(Setting.homeURL, Setting.encoding, fragment.getActivity());
			syncFans.ignore(Setting.userAccount.primid,ProfileActivity.id);
			syncFans.setOnIgnoreCallBack(new ProfileActivity$AboutFragment$9$2(this));
		}
	}
}
