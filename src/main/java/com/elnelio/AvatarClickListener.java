/*
 * Forwards a click to the adapter's avatarImageView by calling performClick on it, so that view's
 * own click handling runs.
 */
package com.elnelio;

import android.view.View;

class AvatarClickListener implements View.OnClickListener {
	final HomeActivity.ShareFragment.ShareAdapter adapter;

	AvatarClickListener(HomeActivity.ShareFragment.ShareAdapter shareAdapter) {
		adapter = shareAdapter;
	}

	@Override
	public void onClick(View v) {
		adapter.avatarImageView.performClick();
	}

}
