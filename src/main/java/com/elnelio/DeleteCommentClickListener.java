/*
 * Deletes the comment at position from the long-press dialog. It closes the dialog, shows the
 * shared progress bar, and asks SyncShare to delete the comment whose primid entry is parsed with
 * Functions.getInteger. The result comes back through DeleteCommentCallback.
 */
package com.elnelio;

import android.view.View;

import com.elnelio.lib.Functions;
import com.elnelio.setting.Setting;
import com.elnelio.sync.SyncShare;

class DeleteCommentClickListener implements View.OnClickListener {
	final CommentLongClickListener longClickListener;

	private final int position;

	DeleteCommentClickListener(CommentLongClickListener o, int pos) {
		longClickListener = o;
		position = pos;
	}

	@Override
	public void onClick(View v) {
		longClickListener.dialog.dismiss();

		HomeActivity.progressBar.setVisibility(View.VISIBLE);
		SyncShare syncShare = new SyncShare(Setting.homeURL, Setting.encoding,
				longClickListener.commentAdapter.adapter.shareFragment
						.getActivity());
		syncShare.deleteComment(Functions
				.getInteger(longClickListener.commentAdapter.shareComments
						.get(position).get("primid").toString()));
		syncShare.setOnDeleteCommentCallBack(new DeleteCommentCallback(
				DeleteCommentClickListener.this));
	}
}
