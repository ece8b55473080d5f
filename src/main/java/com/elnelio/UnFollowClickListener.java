package com.elnelio;

import static com.elnelio.ProfileActivity.id;
import static com.elnelio.ProfileActivity.progressBar;

import android.app.Service;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.Toast;

import com.elnelio.ProfileActivity.AboutFragment;
import com.elnelio.setting.Setting;
import com.elnelio.sync.SyncFans;

/**
 * Unfollowing needs a second tap within 2000 ms of the first. Example: arm at 5000 and tap at
 * 6999; the difference is 1999, so the unfollow is sent, while a tap at 7001 would re-arm instead.
 */
class UnFollowClickListener implements OnClickListener {
	
	final AboutFragment fragment;
	
	UnFollowClickListener(AboutFragment fragment) {
		this.fragment = fragment;
		this.lastClickTime = 0;
		this.thisButton = null;
	}

	private long lastClickTime;
	Button thisButton;

	@Override
	public void onClick(View v) {

		long currentTime = System.currentTimeMillis();
		if (currentTime - lastClickTime > 2000) {
			Toast.makeText(fragment.getActivity(), "再按一次取消关注",
					Toast.LENGTH_LONG).show();
			Vibrator vibrator = (Vibrator) fragment.getActivity().getSystemService(
					Service.VIBRATOR_SERVICE);
			vibrator.vibrate(100);
			lastClickTime = System.currentTimeMillis();

			thisButton = (Button) v;
			thisButton.setBackgroundResource(R.drawable.button_select_style);
			(new Handler()).postDelayed(new UnFollowResetRunnable(this), 2000);
		} else {
			progressBar.setVisibility(View.VISIBLE);
			// Keeps a further quick tap from sending another request.
			fragment.cancelButton.setEnabled(false);

			SyncFans syncFans = new SyncFans(Setting.homeURL, Setting.encoding, fragment.getActivity());
			syncFans.unFollow(Setting.userAccount.primid, id);
			syncFans.setOnUnFollowCallBack(new UnFollowCallback(this));
		}
	}

}
