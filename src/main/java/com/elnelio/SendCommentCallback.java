/*
 * Passes the comment result code from SyncShare to the sending listener's commentHandler as the
 * what of a message.
 */
package com.elnelio;

import com.elnelio.data.ShareComment;
import com.elnelio.sync.SyncShare;

class SendCommentCallback implements SyncShare.CommentCallBack {
	final SendCommentListener sendCommentListener;

	SendCommentCallback(SendCommentListener o) {
		sendCommentListener = o;
	}

	@Override
	public void OnCommentCallBack(int arg0, ShareComment shareComment) {
		sendCommentListener.commentHandler.obtainMessage(arg0).sendToTarget();
	}

}
