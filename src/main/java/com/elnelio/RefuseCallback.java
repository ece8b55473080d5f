package com.elnelio;

import static com.elnelio.ProfileActivity.iElneLioIMService;
import static com.elnelio.ProfileActivity.initData;

import android.os.RemoteException;

import com.elnelio.ProfileActivity.AboutFragment.RefuseHandler;
import com.elnelio.data.UserIM;
import com.elnelio.lib.IMFunctions;
import com.elnelio.setting.Setting;
import com.elnelio.sync.SyncFans;

/**
 * Handles the refuse result by notifying the other user over IM, then passing the result code on.
 */
class RefuseCallback implements SyncFans.RefuseCallBack {
	
	final RefuseClickListener listener;
	
	RefuseCallback(RefuseClickListener listener) {
		this.listener = listener;
		refuseHandler = new RefuseHandler(listener.fragment);
	}

	private RefuseHandler refuseHandler;

	@Override
	public void OnRefuseCallBack(int arg0, UserIM userIM) {

		if (arg0 == 1) {
			initData();

			// A primid of zero or less means there is no IM peer, so no message is sent.
			if (userIM.primid > 0) {
				try {
					iElneLioIMService
							.iSendMessage(iElneLioIMService
									.iNewSendMessage(
											userIM,
											IMFunctions
													.getFansRefuse(String
															.valueOf(Setting.userAccount.primid))));
				} catch (RemoteException e) {

					e.printStackTrace();
				}
			}
		}

		// Also runs on failure, passing the raw result code.
		refuseHandler.obtainMessage(arg0).sendToTarget();
	}

}
