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
 * Refusing needs two taps within 2000 ms, and the first tap only arms it. Example: arm at 10000
 * and tap at 11500; 1500 is not over 2000, so the refuse is sent.
 */
class RefuseClickListener implements OnClickListener {
	
	final AboutFragment fragment;
	
	RefuseClickListener(AboutFragment fragment) {
		this.fragment = fragment;
		this.lastClickTime = 0;
		this.thisButton = null;
	}

	private long lastClickTime;
	Button thisButton;

	@Override
	public void onClick(View v) {

		long currentTime = System.currentTimeMillis();
		// lastClickTime starts at 0, so the first tap always arms.
		if (currentTime - lastClickTime > 2000) {
			Toast.makeText(fragment.getActivity(), "再按一次拒绝好友请求",
					Toast.LENGTH_LONG).show();
			Vibrator vibrator = (Vibrator) fragment.getActivity().getSystemService(
					Service.VIBRATOR_SERVICE);
			vibrator.vibrate(100);
			lastClickTime = System.currentTimeMillis();

			thisButton = (Button) v;
			thisButton.setBackgroundResource(R.drawable.button_select_style);
			(new Handler()).postDelayed(new RefuseResetRunnable(this), 2000);
		} else {
			// All three answer buttons are disabled so no other request starts while this one is
			// pending.
			progressBar.setVisibility(View.VISIBLE);
			fragment.approveButton.setEnabled(false);
			fragment.ignoreButton.setEnabled(false);
			fragment.refuseButton.setEnabled(false);

			SyncFans syncFans = new SyncFans(Setting.homeURL, Setting.encoding, fragment.getActivity());
			syncFans.refuse(Setting.userAccount.primid, id);
			syncFans.setOnRefuseCallBack(new RefuseCallback(this));
		}
	}

}
