/*
 * Shows the floating admin menu beside the clicked share and rebinds the menu's delete, like,
 * comment and view actions to new listeners carrying this share's position. The menu views belong
 * to the fragment and are shared by all rows, so each click replaces the listeners set by the
 * previous one.
 */
package com.elnelio;

import android.view.View;
import android.widget.RelativeLayout;

import com.elnelio.lib.DisplayUtil;
import com.elnelio.setting.Setting;

class ShowAdminMenuListener implements View.OnClickListener {
	final HomeActivity.ShareFragment.ShareAdapter adapter;
	private final int position;

	ShowAdminMenuListener(HomeActivity.ShareFragment.ShareAdapter shareAdapter, int pos) {
		adapter = shareAdapter;
		position = pos;
	}

	@Override
	public void onClick(View v) {
		int[] listLocation = new int[2];
		v.getLocationOnScreen(listLocation);

		int[] topLocation = new int[2];
		adapter.shareFragment.listView.getLocationOnScreen(topLocation);

		// Place the menu next to the clicked item, relative to the list
		RelativeLayout.LayoutParams lParams2 = (RelativeLayout.LayoutParams) adapter.shareFragment.adminLinearLayout
				.getLayoutParams();
		// The top margin is the clicked view's screen y minus the list's screen y, less 12dp.
		// Example: a view at 900px, a list at 300px and 12dp = 36px at 3x density give a top
		// margin of 564px. The 40dp right margin holds the menu off the edge.
		lParams2.setMargins(
				0,
				listLocation[1]
						- topLocation[1]
						- DisplayUtil.dip2px(
								adapter.shareFragment.getActivity(), 12f),
				DisplayUtil.dip2px(adapter.shareFragment.getActivity(), 40f), 0);

		adapter.shareFragment.adminLinearLayout.setVisibility(View.VISIBLE);

		adapter.shareFragment.deleteTextView
				.setOnClickListener(new DeleteClickListener(this, position));

		// The label reads "-赞" when dbShareLike reports that the user already likes this share,
		// and "+赞" otherwise.
		if (HomeActivity.dbShareLike.isLike(Setting.userAccount.primid,
				adapter.shareFragment.shares.get(position).primid)) {
			adapter.shareFragment.likeTextView.setText("-赞");
		} else {
			adapter.shareFragment.likeTextView.setText("+赞");
		}
		adapter.shareFragment.likeTextView
				.setOnClickListener(new LikeClickListener(this, position));

		adapter.shareFragment.commentTextView
				.setOnClickListener(new ReplyClickListener(this, position));
		adapter.shareFragment.viewTextView
				.setOnClickListener(new ViewShareClickListener(this, position));

	}

}
