package com.elnelio;

import static com.elnelio.ProfileActivity.dbDataSyncInfo;
import static com.elnelio.ProfileActivity.iElneLioIMService;
import static com.elnelio.ProfileActivity.initData;

import android.os.RemoteException;

import com.elnelio.ProfileActivity.AboutFragment.FollowHandler;
import com.elnelio.data.DataSyncInfo;
import com.elnelio.data.Friend;
import com.elnelio.data.StaticParameters;
import com.elnelio.data.UserIM;
import com.elnelio.lib.IMFunctions;
import com.elnelio.setting.Setting;
import com.elnelio.sync.SyncFans;
import com.elnelio.sync.SyncShare;
import com.google.gson.Gson;

/**
 * On a successful follow, sends the friend record to the other user over IM and fetches the share
 * feed. The handler gets the code either way.
 */
class FollowCallback implements SyncFans.FollowCallBack {
	
	final FollowClickListener listener;
	
	FollowCallback(FollowClickListener listener) {
		this.listener = listener;
		followHandler = new FollowHandler(listener.fragment);
	}

	private FollowHandler followHandler;

	@Override
	public void OnFollowCallBack(int arg0, Friend friend, UserIM userIM) {

		if (arg0 == 1) {
			// Reloaded before the feed lookup below reads Setting.userAccount.primid.
			Setting.getLoginData();
			initData();

			// A primid of zero or less means there is no IM peer, so nothing is sent.
			if (userIM.primid > 0) {
				Gson gson = new Gson();

				try {
					iElneLioIMService.iSendMessage(iElneLioIMService
							.iNewSendMessage(userIM,
									IMFunctions.getFansFollow(gson
											.toJson(friend))));
				} catch (RemoteException e) {

					e.printStackTrace();
				}
			}

			DataSyncInfo dataSyncInfo = dbDataSyncInfo.getInfoByName(
					Setting.userAccount.primid, StaticParameters.syncShareFeed);

			// fetch the share feed since the last sync
			SyncShare syncShare = new SyncShare(Setting.homeURL, Setting.encoding, listener.fragment.getActivity());
			syncShare.getShareFeedList(dataSyncInfo.endtime, "",
					50, 0,
					100);
		}

		followHandler.obtainMessage(arg0).sendToTarget();
	}

}
