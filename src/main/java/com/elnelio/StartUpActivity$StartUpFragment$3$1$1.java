/*
 * Receives the result of an email share request and passes it to the startup fragment's share
 * handler as a message whose what is the result code. On result 1 it first reports the share
 * through the same SyncHome, with type 7 and the address typed in the dialog.
 */
package com.elnelio;

import com.elnelio.sync.SyncHome;

class StartUpActivity$StartUpFragment$3$1$1 implements SyncHome.ShareToEmailCallBack {
	final StartUpActivity$StartUpFragment$3$1 emailListener;
	private StartUpActivity.StartUpFragment.ShareToEmailHandler shareToEmailHandler = null;
	private final SyncHome syncHome;

	StartUpActivity$StartUpFragment$3$1$1(
			StartUpActivity$StartUpFragment$3$1 listener,
			SyncHome syncHome) {
		this.emailListener = listener;
		this.syncHome = syncHome;
		// The handler is built once per callback and bound to the fragment reached through the
		// email listener's share listener.
		shareToEmailHandler = new StartUpActivity.StartUpFragment.ShareToEmailHandler(
				emailListener.shareListener.fragment);
	}

	@Override
	public void OnShareToEmailCallBack(int what) {
		if (what == 1) {
			syncHome.shareTo(7, "STARTUP", emailListener.email);
		}
		shareToEmailHandler.obtainMessage(what).sendToTarget();
	}
}
