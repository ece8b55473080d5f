package com.elnelio;

import static com.elnelio.ProfileActivity.id;
import static com.elnelio.ProfileActivity.progressBar;

import android.view.View;
import android.view.View.OnClickListener;

import com.elnelio.ProfileActivity.AboutFragment;
import com.elnelio.setting.Setting;
import com.elnelio.sync.SyncFans;

/**
 * Following takes one tap, while unfollowing asks for a second.
 */
class FollowClickListener implements OnClickListener {

	final AboutFragment fragment;
	
	FollowClickListener(AboutFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {

		progressBar.setVisibility(View.VISIBLE);
		// Only the follow button is disabled, so it cannot start a second request while one is
		// pending.
		fragment.followButton.setEnabled(false);

		SyncFans syncFans = new SyncFans(Setting.homeURL, Setting.encoding, fragment.getActivity());
		syncFans.follow(id, 1);
		syncFans.setOnFollowCallBack(new FollowCallback(this));
	}

}
