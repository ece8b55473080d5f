/*
 * Carries the SyncShare delete-comment result back to the share fragment. The result code becomes
 * the what of a message sent to a DeleteCommentHandler, which is built for that fragment when this
 * callback is created.
 */
package com.elnelio;

import com.elnelio.sync.SyncShare;

class DeleteCommentCallback implements SyncShare.DeleteCommentCallBack {

	final DeleteCommentClickListener deleteCommentClickListener;
	private HomeActivity.ShareFragment.DeleteCommentHandler deleteCommentHandler;

	DeleteCommentCallback(DeleteCommentClickListener o) {
		deleteCommentClickListener = o;
		deleteCommentHandler = new HomeActivity.ShareFragment.DeleteCommentHandler(
				deleteCommentClickListener.longClickListener.commentAdapter.adapter.shareFragment);
	}

	@Override
	public void onDeleteCommentCallBack(int arg0) {
		deleteCommentHandler.obtainMessage(arg0).sendToTarget();
	}

}
