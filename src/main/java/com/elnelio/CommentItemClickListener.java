/*
 * Handles a tap on one comment under a share by opening the comment bar and choosing whom the next
 * comment replies to. It reads the comment map at position in the adapter's shareComments. It then
 * writes the chosen user into the fragment's shared at field and this share's index into
 * commentPos, which SendCommentListener reads when sending.
 */
package com.elnelio;

import android.view.View;

import com.elnelio.lib.Functions;
import com.elnelio.setting.Setting;

class CommentItemClickListener implements View.OnClickListener {
	final HomeActivity.ShareFragment.ShareAdapter.CommentAdapter commentAdapter;
	private final int position;
	private int to;

	CommentItemClickListener(
			HomeActivity.ShareFragment.ShareAdapter.CommentAdapter shareCommentAdapter, int pos) {
		commentAdapter = shareCommentAdapter;
		position = pos;
		to = 0;
	}

	@Override
	public void onClick(View v) {
		commentAdapter.adapter.shareFragment.adminLinearLayout
				.setVisibility(View.GONE);
		commentAdapter.adapter.shareFragment.shareCommentLinearLayout
				.setVisibility(View.VISIBLE);

		// Reply to the other party of the clicked comment
		if (commentAdapter.shareComments
				.get(position)
				.get("userprimid")
				.toString()
				.equals(String.valueOf(Setting.userAccount.primid))) {
			// When the current user wrote the clicked comment, the target is the user that comment
			// addressed (atuserprimid). Otherwise the target is the comment's author.
			to = Functions.getInteger(commentAdapter.shareComments
					.get(position).get("atuserprimid").toString());
		} else {
			to = Functions.getInteger(commentAdapter.shareComments
					.get(position).get("userprimid").toString());
		}

		// A target that is zero or below, or that is the user themself, means a plain comment: at
		// is reset to 0, the box is cleared and the default hint returns.
		if ((to == Setting.userAccount.primid) || (to <= 0)) {
			commentAdapter.adapter.shareFragment.at = 0;
			commentAdapter.adapter.shareFragment.contentEditText.setText("");
			commentAdapter.adapter.shareFragment.contentEditText.setHint("评论内容");
		} else {
			// The box is cleared and the reply hint set only when the share or the target changed.
			// Repeated taps on the same comment therefore keep any typed text. The step is also
			// skipped while at holds the user's own primid.
			if ((commentAdapter.adapter.shareFragment.at != Setting.userAccount.primid)
					&& ((commentAdapter.adapter.shareFragment.commentPos != commentAdapter.sharePosition) || (commentAdapter.adapter.shareFragment.at != to))) {
				commentAdapter.adapter.shareFragment.at = to;
				commentAdapter.adapter.shareFragment.contentEditText.setText("");
				commentAdapter.adapter.shareFragment.contentEditText
						.setHint(new StringBuilder()
								.append("回复:")
								.append(HomeActivity.dbUserInfo
										.getUserName(commentAdapter.adapter.shareFragment.at))
								.toString());
			}

		}
		// Set in every branch, so the next send always goes to the share that owns this comment.
		commentAdapter.adapter.shareFragment.commentPos = commentAdapter.sharePosition;
	}

}
