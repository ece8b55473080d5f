/*
 * Starts a plain comment on the share at position from the admin menu. It hides the menu, shows
 * the comment bar and sets at to 0 so no user is addressed. It also records position in commentPos
 * for SendCommentListener.
 */
package com.elnelio;

import android.view.View;

class ReplyClickListener implements View.OnClickListener {
	final ShowAdminMenuListener menuListener;
	private final int position;

	ReplyClickListener(ShowAdminMenuListener o, int i) {
		menuListener = o;
		position = i;
	}

	@Override
	public void onClick(View v) {
		menuListener.adapter.shareFragment.adminLinearLayout
				.setVisibility(View.GONE);

		menuListener.adapter.shareFragment.shareCommentLinearLayout
				.setVisibility(View.VISIBLE);
		menuListener.adapter.shareFragment.at = 0;
		menuListener.adapter.shareFragment.commentPos = position;
		menuListener.adapter.shareFragment.contentEditText.setHint("评论内容");
	}

}
