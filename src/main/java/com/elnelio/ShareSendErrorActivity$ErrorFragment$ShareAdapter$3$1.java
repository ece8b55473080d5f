/*
 * Handles the delete choice in a failed share's menu. It hides the menu panel and shows the shared
 * progress bar, then asks the server to delete the share's feed row. The outcome goes to
 * ResultHandler with arg1 0, which shows a toast and reloads the list.
 */
package com.elnelio;

import android.view.View;

import com.elnelio.data.Share;
import com.elnelio.setting.Setting;
import com.elnelio.sync.SyncShare;

/**
 * Deletes the failed share: its feed row on the server (which removes the share there), then the
 * local share, which leaves the list.
 */
class ShareSendErrorActivity$ErrorFragment$ShareAdapter$3$1 implements View.OnClickListener {
	final ShareSendErrorActivity$ErrorFragment$ShareAdapter$3 menuListener;
	private final int position;

	ShareSendErrorActivity$ErrorFragment$ShareAdapter$3$1(ShareSendErrorActivity$ErrorFragment$ShareAdapter$3 o, int i) {
		menuListener = o;
		position = i;
	}

	@Override
	public void onClick(View v) {
		ShareSendErrorActivity.ErrorFragment fragment = menuListener.adapter.fragment;
		fragment.adminLinearLayout.setVisibility(View.GONE);
		ShareSendErrorActivity.progressBar.setVisibility(View.VISIBLE);

		final Share share = fragment.shares.get(position);
		final ShareSendErrorActivity.ErrorFragment.ResultHandler resultHandler = new ShareSendErrorActivity.ErrorFragment.ResultHandler(fragment);
		// The static DB helpers must exist before dbShareFeed is read on the next lines.
		ShareSendErrorActivity.initDB(fragment.getActivity());
		SyncShare syncShare = new SyncShare(Setting.homeURL, Setting.encoding, fragment.getActivity());
		// The feed row is looked up by user id and share id, and the server call takes that row's
		// own primid, not the share's.
		syncShare.deleteShareFeed(Setting.userAccount.primid, ShareSendErrorActivity.dbShareFeed.getInfo(Setting.userAccount.primid, share.primid).primid);
		syncShare.setOnDeleteShareFeedCallBack(new SyncShare.DeleteShareFeedCallBack() {
			@Override
			public void onDeleteShareFeedCallBack(int result) {
				// -1: the feed row is already gone on the server.
				if (result == 1 || result == -1) {
					ShareSendErrorActivity.dbShare.deleteByPrimid(share.primid);
				}
				// Every result, failures included, goes to the handler. It reloads the list from
				// the local database, so a share deleted above leaves the list.
				resultHandler.obtainMessage(result, 0, 0).sendToTarget();
			}
		});
	}
}
