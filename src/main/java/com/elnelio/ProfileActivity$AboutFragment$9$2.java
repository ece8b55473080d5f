/*
 * Receives the result of the ignore-request call. On success it refreshes profile data and, if the
 * returned user has a positive primid, sends that user an IM message whose payload is the current
 * user's primid as a string. In every case it then passes the result code to the fragment's ignore
 * handler.
 */
package com.elnelio;

import android.os.RemoteException;

import com.elnelio.data.UserIM;
import com.elnelio.lib.IMFunctions;
import com.elnelio.setting.Setting;
import com.elnelio.sync.SyncFans;

/**
 * @Description: 忽略好友请求的回调，成功后向对方发送忽略消息
 * 
 */

class ProfileActivity$AboutFragment$9$2 implements SyncFans.IgnoreCallBack {
	private ProfileActivity.AboutFragment.IgnoreHandler ignoreHandler;

	final ProfileActivity$AboutFragment$9 outer;

	ProfileActivity$AboutFragment$9$2(ProfileActivity$AboutFragment$9 outer) {
		this.outer = outer;
		ignoreHandler = new ProfileActivity.AboutFragment.IgnoreHandler(outer.fragment);
	}
	
	@Override
	public void OnIgnoreCallBack(int result, UserIM userim) {
		if (result == 1) {
			ProfileActivity.initData();
			// With a primid of 0 or below no message is sent, but the handler below still gets the
			// result.
			if (userim.primid > 0) {
				try {
					ProfileActivity.iElneLioIMService.iSendMessage(ProfileActivity.iElneLioIMService
							.iNewSendMessage(
									userim,
									IMFunctions
											.getFansIgnore(String
													.valueOf(Setting.userAccount.primid))));
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}

		// Runs for every result code, including failures and the case where sending threw a
		// RemoteException.
		ignoreHandler.obtainMessage(result).sendToTarget();
	}
}
