package com.elnelio;

import com.elnelio.data.ShareFeed;
import com.elnelio.sync.SyncShare;

class DeleteShareCallback implements SyncShare.DeleteShareFeedCallBack {
	final DeleteClickListener deleteClickListener;
	private final ShareFeed shareFeed;

	private HomeActivity.ShareFragment.DeleteHandler deleteHandler;

	DeleteShareCallback(DeleteClickListener o, int i) {
		deleteClickListener = o;
		shareFeed = o.menuListener.adapter.shareFragment.shareFeeds.get(i);
		deleteHandler = new HomeActivity.ShareFragment.DeleteHandler(
				deleteClickListener.menuListener.adapter.shareFragment);
	}

	@Override
	public void onDeleteShareFeedCallBack(int arg0) {
		// Codes 1 and -1 both drop the row. The five lists run in parallel, so all of them lose
		// the captured feed's index, on the main thread (as the adapter needs) before the message.
		if ((arg0 == 1) || (arg0 == -1)) {
			deleteHandler.post(new Runnable() {
				@Override
				public void run() {
					int position = deleteClickListener.menuListener.adapter.shareFragment.shareFeeds.indexOf(shareFeed);
					if (position < 0) return;
					deleteClickListener.menuListener.adapter.shareFragment.shareFeeds
							.remove(position);
					deleteClickListener.menuListener.adapter.shareFragment.shares
							.remove(position);
					deleteClickListener.menuListener.adapter.shareFragment.sharePhotos
							.remove(position);
					deleteClickListener.menuListener.adapter.shareFragment.shareComments
							.remove(position);
					deleteClickListener.menuListener.adapter.shareFragment.shareLikes
							.remove(position);
				}
			});
		}
		// Every code, including failures, is still posted to the handler.
		deleteHandler.obtainMessage(arg0).sendToTarget();
	}

}
