package com.elnelio;

import static com.elnelio.ProfileActivity.iElneLioIMService;
import static com.elnelio.ProfileActivity.initData;

import android.content.Intent;
import android.os.RemoteException;

import com.elnelio.ProfileActivity.AboutFragment.UnFollowHandler;
import com.elnelio.data.UserIM;
import com.elnelio.lib.IMFunctions;
import com.elnelio.service.ElneLioService;
import com.elnelio.setting.Setting;
import com.elnelio.sync.SyncFans;

/**
 * On a successful unfollow, tells the other user over IM with the current user's primid, then asks
 * ElneLioService to resync the share feed.
 */
class UnFollowCallback implements SyncFans.UnFollowCallBack {
	
	final UnFollowClickListener listener;
	
	UnFollowCallback(UnFollowClickListener listener) {
		this.listener = listener;
		unFollowHandler = new UnFollowHandler(listener.fragment);
	}

	private UnFollowHandler unFollowHandler;

	@Override
	public void OnUnFollowCallBack(int arg0, UserIM userIM) {

		if (arg0 == 1) {
			// Reloaded first because the IM message below reads Setting.userAccount.primid.
			Setting.getLoginData();
			initData();

			if (userIM.primid > 0) {

				try {
					iElneLioIMService
							.iSendMessage(iElneLioIMService
									.iNewSendMessage(
											userIM,
											IMFunctions
													.getFansUnFollow(String
															.valueOf(Setting.userAccount.primid))));
				} catch (RemoteException e) {

					e.printStackTrace();
				}
			}

			Intent intent = new Intent(listener.fragment.getActivity(), ElneLioService.class);
			intent.putExtra("action", "SYNC_SHARE_FEED");
			listener.fragment.getActivity().startService(intent);
		}

		// Also sent on failure, with the raw result code.
		unFollowHandler.obtainMessage(arg0).sendToTarget();
	}

}
