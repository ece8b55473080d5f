package com.elnelio;

import static com.elnelio.ProfileActivity.dbFriend;
import static com.elnelio.ProfileActivity.iElneLioIMService;
import static com.elnelio.ProfileActivity.id;
import static com.elnelio.ProfileActivity.initData;

import android.os.RemoteException;

import com.elnelio.data.Friend;
import com.elnelio.data.UserIM;
import com.elnelio.lib.IMFunctions;
import com.elnelio.setting.Setting;
import com.elnelio.sync.SyncFans;
import com.elnelio.sync.SyncHome;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * On approval, sends both friendship records to the other user over IM, then resyncs the user
 * before reporting success.
 */
class ApproveCallback implements SyncFans.ApproveCallBack {

	final ApproveClickListener listener;
	
	ApproveCallback(ApproveClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void OnApproveCallBack(int arg0, Friend friend, UserIM userIM) {
		if (arg0 == 1) {
			initData();

			List<Friend> friends = new ArrayList<Friend>();
			
			// There is one record per direction: current user to profile id, then the reverse.
			friends.add(dbFriend.getInfoArr(Setting.userAccount.primid, id));
			friends.add(dbFriend.getInfoArr(id, Setting.userAccount.primid));
			
			try {
				iElneLioIMService.iSendMessage(iElneLioIMService.iNewSendMessage(
						userIM, IMFunctions.getFansApprove((new Gson())
								.toJson(friends))));
			} catch (RemoteException e) {

				e.printStackTrace();
			}
			
			SyncHome syncHome = new SyncHome(Setting.homeURL, Setting.encoding, listener.fragment.getActivity());
			syncHome.syncUser(50);
			syncHome.setOnSyncUserCallBack(new ApproveSyncCallback(this));
		} else {
			// Failure codes go straight to the handler; success reaches it only through
			// ApproveSyncCallback.
			listener.approveHandler.obtainMessage(arg0).sendToTarget();
		}
	}

}
