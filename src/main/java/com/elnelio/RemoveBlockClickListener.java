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
 * Removing a block needs a second tap within 2000 ms of the first. lastClickTime starts at 0, so
 * the first tap always arms.
 */
class RemoveBlockClickListener implements OnClickListener {
	
	final AboutFragment fragment;
	
	RemoveBlockClickListener(AboutFragment fragment) {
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
			Toast.makeText(
					fragment.getActivity(),
					"再按一次从黑名单中移除该用户",
					Toast.LENGTH_LONG).show();
			Vibrator vibrator = (Vibrator) fragment.getActivity().getSystemService(
					Service.VIBRATOR_SERVICE);
			vibrator.vibrate(100);
			lastClickTime = System.currentTimeMillis();

			// The button shows the selected style until a UI-thread handler restores it after 2000
			// ms, matching the window.
			thisButton = (Button) v;
			thisButton.setBackgroundResource(R.drawable.button_select_style);
			(new Handler()).postDelayed(new RemoveBlockResetRunnable(this), 2000);
		} else {
			progressBar.setVisibility(View.VISIBLE);
			// Disabling the button keeps a further quick tap from sending the request again.
			fragment.removeBlockButton.setEnabled(false);

			SyncFans syncFans = new SyncFans(Setting.homeURL, Setting.encoding, fragment.getActivity());
			syncFans.removeBlock(Setting.userAccount.primid, id);
			syncFans.setOnRemoveBlockCallBack(new RemoveBlockCallback(this));
		}
	}

}
