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
 * Deleting a fan takes two taps within 2000 ms. lastClickTime starts at 0, so the first tap always
 * arms.
 */
class RemoveFansClickListener implements OnClickListener {
	
	final AboutFragment fragment;
	
	RemoveFansClickListener(AboutFragment fragment) {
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
			Toast.makeText(fragment.getActivity(), "再按一次删除该粉丝",
					Toast.LENGTH_LONG).show();
			Vibrator vibrator = (Vibrator) fragment.getActivity().getSystemService(
					Service.VIBRATOR_SERVICE);
			vibrator.vibrate(100);
			lastClickTime = System.currentTimeMillis();

			// Kept so the reset runnable can restore this button's red style after 2000 ms, when
			// the window closes.
			thisButton = (Button) v;
			thisButton.setBackgroundResource(R.drawable.button_select_style);
			(new Handler()).postDelayed(new RemoveFansResetRunnable(this), 2000);
		} else {
			progressBar.setVisibility(View.VISIBLE);
			// Disabled so a further tap cannot send a second removal.
			fragment.deleteButton.setEnabled(false);

			SyncFans syncFans = new SyncFans(Setting.homeURL, Setting.encoding, fragment.getActivity());
			syncFans.removeFans(Setting.userAccount.primid, id);
			syncFans.setOnRemoveFansCallBack(new RemoveFansCallback(this));
		}
	}

}
