/*
 * On a long press, zeroes every unread count it holds. It calls
 * dbShareFeed.zeroNewNumsByUserPrimid for the current user, resets the static newNums and sets
 * newnums to 0 on each loaded feed. It then refreshes the list and hides the count badge.
 */
package com.elnelio;

import android.view.View;

import com.elnelio.setting.Setting;

// 全部设置为已读
class MarkAllReadListener implements View.OnLongClickListener {
	final HomeActivity.ShareFragment shareFragment;

	MarkAllReadListener(HomeActivity.ShareFragment fragment) {
		shareFragment = fragment;
	}

	@Override
	public boolean onLongClick(View v) {
		HomeActivity.initDB(shareFragment.getActivity());
		HomeActivity.dbShareFeed
				.zeroNewNumsByUserPrimid(Setting.userAccount.primid);
		HomeActivity.ShareFragment.newNums = 0;

		int nums = shareFragment.shareFeeds.size();
		for (int i = 0; i < nums; i++) {
			shareFragment.shareFeeds.get(i).newnums = 0;
		}

		shareFragment.shareAdapter.notifyDataSetChanged();

		shareFragment.newNumsTextView.setVisibility(View.GONE);

		// Returning true consumes the long press.
		return true;
	}

}
