package com.elnelio;

import static com.elnelio.ProfileActivity.iElneLioIMService;
import static com.elnelio.ProfileActivity.initData;

import android.os.RemoteException;

import com.elnelio.ProfileActivity.AboutFragment.RemoveFansHandler;
import com.elnelio.data.UserIM;
import com.elnelio.lib.IMFunctions;
import com.elnelio.setting.Setting;
import com.elnelio.sync.SyncFans;

/**
 * After a fan is removed, tells that user over IM with the current user's primid. The handler gets
 * the code on success or failure.
 */
class RemoveFansCallback implements SyncFans.RemoveFansCallBack {
	
	final RemoveFansClickListener listener;

	RemoveFansCallback(RemoveFansClickListener listener) {
		this.listener = listener;
		removeFansHandler = new RemoveFansHandler(listener.fragment);
	}

	private RemoveFansHandler removeFansHandler;

	@Override
	public void OnRemoveFansCallBack(int arg0, UserIM userIM) {
		if (arg0 == 1) {
			// Reloaded before the IM message reads Setting.userAccount.primid.
			Setting.getLoginData();
			initData();

			// No IM message is sent when primid is zero or less.
			if (userIM.primid > 0) {

				try {
					iElneLioIMService
							.iSendMessage(iElneLioIMService
									.iNewSendMessage(
											userIM,
											IMFunctions
													.getFansRemoveFans(String
															.valueOf(Setting.userAccount.primid))));
				} catch (RemoteException e) {

					e.printStackTrace();
				}
			}
		}

		removeFansHandler.obtainMessage(arg0).sendToTarget();
	}

}
