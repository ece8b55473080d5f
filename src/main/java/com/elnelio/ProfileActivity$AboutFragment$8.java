/*
 * Requires two clicks within two seconds before asking the server to end the friend relation. The
 * first click warns with a toast and a 100 ms vibration, highlights the button and posts
 * ThisButtonResetRunnable to run after 2000 ms. A second click inside that window shows the
 * progress bar, disables the button and sends the request through SyncFans. The reply goes to
 * ProfileActivity$AboutFragment$8$2.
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
 * @Description: “失联”按钮的点击事件，两秒内再按一次才执行失联
 * 
 */

class ProfileActivity$AboutFragment$8 implements View.OnClickListener {
	Button thisButton = null;
	private long lastClickTime = 0;

	final ProfileActivity.AboutFragment fragment;

	ProfileActivity$AboutFragment$8(ProfileActivity.AboutFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		// lastClickTime starts at 0, so the first click always arms. For example, a click 1500 ms
		// after arming acts, while one 2500 ms after arming arms again.
		if (System.currentTimeMillis() - lastClickTime > 2000) {
			Toast.makeText(fragment.getActivity(), "再按一次失联，失联后解除好友关系，保留互相关注", Toast.LENGTH_LONG)
					.show();
			Vibrator vibrator = (Vibrator) fragment.getActivity()
					.getSystemService("vibrator");
			vibrator.vibrate(100L);
			lastClickTime = System.currentTimeMillis();
			thisButton = (Button) v;
			thisButton.setBackgroundResource(R.drawable.button_select_style);
			new Handler().postDelayed(new ThisButtonResetRunnable(this), 2000);

		} else {
			ProfileActivity.progressBar.setVisibility(View.VISIBLE);
			fragment.unIsFriendButton.setEnabled(false);

			SyncFans syncFans = new SyncFans(Setting.homeURL, Setting.encoding,
					fragment.getActivity());
			syncFans.unIsFriend(Setting.userAccount.primid,ProfileActivity.id);
			syncFans.setOnUnIsFriendCallBack(new ProfileActivity$AboutFragment$8$2(this));
		}
	}
}
