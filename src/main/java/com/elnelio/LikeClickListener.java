/*
 * Sends a like request for the share at position from the admin menu. It hides the menu and shows
 * the shared progress bar. It then passes SyncShare.like the user's primid, the share's primid and
 * author, and the stored place coordinates. LikeShareCallback handles the result for the same
 * position.
 */
package com.elnelio;

import android.view.View;

import com.elnelio.setting.Setting;
import com.elnelio.sync.SyncShare;

class LikeClickListener implements View.OnClickListener {
	final ShowAdminMenuListener menuListener;
	private final int position;

	LikeClickListener(ShowAdminMenuListener o, int i) {
		menuListener = o;
		position = i;
	}

	@Override
	public void onClick(View v) {
		menuListener.adapter.shareFragment.adminLinearLayout
				.setVisibility(View.GONE);

		HomeActivity.progressBar.setVisibility(View.VISIBLE);

		SyncShare syncShare = new SyncShare(Setting.homeURL, Setting.encoding,
				menuListener.adapter.shareFragment.getActivity());
		syncShare.like(
				Setting.userAccount.primid,
				menuListener.adapter.shareFragment.shares.get(position).primid,
				menuListener.adapter.shareFragment.shares.get(position).userprimid,
				Setting.plcaceLocation.latitude,
				Setting.plcaceLocation.longitude);
		syncShare.setOnLikeCallBack(new LikeShareCallback(LikeClickListener.this,
				position));

	}
}
