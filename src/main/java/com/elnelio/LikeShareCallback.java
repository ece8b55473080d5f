/*
 * Receives the like result from SyncShare. Code 1 adds one to likenums of the share at position.
 * Every code is forwarded to the fragment's LikeHandler as a message whose what is the code and
 * whose obj is that share's primid, read again from shares when the result arrives.
 */
package com.elnelio;

import com.elnelio.data.ShareLike;
import com.elnelio.sync.SyncShare;

class LikeShareCallback implements SyncShare.LikeCallBack {
	final LikeClickListener likeClickListener;
	private final int position;

	private HomeActivity.ShareFragment.LikeHandler likeHandler;

	LikeShareCallback(LikeClickListener o, int i) {
		likeClickListener = o;
		position = i;
		likeHandler = new HomeActivity.ShareFragment.LikeHandler(
				likeClickListener.menuListener.adapter.shareFragment);
	}

	@Override
	public void OnLikeCallBack(int arg0, int isLike, ShareLike shareLike) {
		if (arg0 == 1) {
			likeClickListener.menuListener.adapter.shareFragment.shares
					.get(position).likenums++;
		}

		likeHandler.obtainMessage(arg0,
				likeClickListener.menuListener.adapter.shareFragment.shares
						.get(position).primid).sendToTarget();
	}

}
