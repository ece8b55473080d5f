package com.elnelio;

import android.view.View;

import com.elnelio.setting.Setting;
import com.elnelio.sync.SyncShare;

class DeleteClickListener implements View.OnClickListener {
	final ShowAdminMenuListener menuListener;
	private final int position;

	DeleteClickListener(ShowAdminMenuListener o, int i) {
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
		// Deletes by the primid of the shareFeeds entry at this position; the callback later
		// removes that feed's row from every parallel list.
		syncShare
				.deleteShareFeed(
						Setting.userAccount.primid,
						menuListener.adapter.shareFragment.shareFeeds
								.get(position).primid);
		syncShare
				.setOnDeleteShareFeedCallBack(new DeleteShareCallback(
						DeleteClickListener.this, position));

	}

}
