/*
 * Sends the trimmed text of the comment box for the share at commentPos, addressed to at, along
 * with the stored place coordinates. The result reaches commentHandler through
 * SendCommentCallback. That handler is built once in the constructor and reused for every send.
 */
package com.elnelio;

import android.view.View;

import com.elnelio.lib.Functions;
import com.elnelio.setting.Setting;
import com.elnelio.sync.SyncShare;

// 发送评论
class SendCommentListener implements View.OnClickListener {
	final HomeActivity.ShareFragment shareFragment;
	private String content;
	HomeActivity.ShareFragment.CommentHandler commentHandler;

	SendCommentListener(HomeActivity.ShareFragment fragment) {
		shareFragment = fragment;
		content = "";
		commentHandler = new HomeActivity.ShareFragment.CommentHandler(
				shareFragment);
	}

	@Override
	public void onClick(View v) {
		content = shareFragment.contentEditText.getText().toString().trim();
		// Text that is empty after trimming sends nothing; focus just returns to the box.
		if (Functions.isStringEmpty(content)) {
			shareFragment.contentEditText.requestFocus();
		} else {
			HomeActivity.progressBar.setVisibility(View.VISIBLE);
			SyncShare syncShare = new SyncShare(Setting.homeURL,
					Setting.encoding, shareFragment.getActivity());
			// commentPos and at must already be set by ReplyClickListener or
			// CommentItemClickListener, since both are read here.
			syncShare.comment(
					shareFragment.shares.get(shareFragment.commentPos).primid,
					shareFragment.shares.get(shareFragment.commentPos).userprimid,
					content, Setting.plcaceLocation.latitude,
					Setting.plcaceLocation.longitude, shareFragment.at);
			syncShare
					.setOnCommentCallBack(new SendCommentCallback(SendCommentListener.this));
		}

	}

}
