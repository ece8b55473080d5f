package com.elnelio;

import com.elnelio.data.UserAccount;
import com.elnelio.setting.Setting;
import com.elnelio.sync.SyncHome;

/**
 * Reports 1 after the user sync ends, whatever code the sync returned.
 */
class ApproveSyncCallback implements SyncHome.SyncUserCallBack {

	final ApproveCallback callback;
	
	ApproveSyncCallback(ApproveCallback callback) {
		this.callback = callback;
	}
	
	@Override
	public void OnSyncUserCallBack(int arg0, UserAccount userAccount) {
		Setting.getLoginData();
		callback.listener.approveHandler.obtainMessage(1).sendToTarget();
	}

}
