package com.elnelio;

import android.view.View;

import com.elnelio.setting.Setting;
import com.elnelio.sync.SyncShare;

/**
 * Sends the failed share again. On success SyncShare stores the server's copy, whose status puts
 * it back into the feed and out of this list.
 */
class ShareSendErrorActivity$ErrorFragment$ShareAdapter$3$2 implements View.OnClickListener {
	final ShareSendErrorActivity$ErrorFragment$ShareAdapter$3 menuListener;
	private final int position;

	ShareSendErrorActivity$ErrorFragment$ShareAdapter$3$2(ShareSendErrorActivity$ErrorFragment$ShareAdapter$3 o, int i) {
		menuListener = o;
		position = i;
	}

	@Override
	public void onClick(View v) {
		ShareSendErrorActivity.ErrorFragment fragment = menuListener.adapter.fragment;
		fragment.adminLinearLayout.setVisibility(View.GONE);
		ShareSendErrorActivity.progressBar.setVisibility(View.VISIBLE);

		final ShareSendErrorActivity.ErrorFragment.ResultHandler resultHandler = new ShareSendErrorActivity.ErrorFragment.ResultHandler(fragment);
		SyncShare syncShare = new SyncShare(Setting.homeURL, Setting.encoding, fragment.getActivity());
		syncShare.resend(fragment.shares.get(position).primid);
		syncShare.setOnResendCallBack(new SyncShare.ResendCallBack() {
			@Override
			public void onResendCallBack(int result) {
				resultHandler.obtainMessage(result, 1, 0).sendToTarget();
			}
		});
	}
}
