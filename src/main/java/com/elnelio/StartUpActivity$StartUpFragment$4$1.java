/*
 * Forwards the result of the latest-version check to the version listener's
 * checkNewVersionHandler, as a message whose what is the result code. The version and isNew
 * arguments are not passed on.
 */
package com.elnelio;

import com.elnelio.data.Version;
import com.elnelio.sync.SyncIndex;

class StartUpActivity$StartUpFragment$4$1 implements
		SyncIndex.GetLatestVersionCallBack {
	final StartUpActivity$StartUpFragment$4 versionListener;

	StartUpActivity$StartUpFragment$4$1(
			StartUpActivity$StartUpFragment$4 o) {
		versionListener = o;
	}

	@Override
	public void OnGetLatestVersionCallBack(int result, Version version,
			boolean isNew) {
		versionListener.checkNewVersionHandler.obtainMessage(result)
				.sendToTarget();
	}
}
