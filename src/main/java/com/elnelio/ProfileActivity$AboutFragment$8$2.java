/*
 * Handles the server's answer to the lost-contact request that the enclosing click listener
 * starts. On success it reloads login and profile data and sends the other user an IM message that
 * carries the returned FriendLost as JSON. In every case it then passes the result code to a
 * handler built for the fragment.
 */
package com.elnelio;

import android.os.RemoteException;

import com.elnelio.data.FriendLost;
import com.elnelio.data.UserIM;
import com.elnelio.lib.IMFunctions;
import com.elnelio.setting.Setting;
import com.elnelio.sync.SyncFans;
import com.google.gson.Gson;

/**
 * @Description: 失联请求的回调，成功后向对方发送失联消息
 * 
 */

class ProfileActivity$AboutFragment$8$2 implements SyncFans.UnIsFriendCallBack {
	private ProfileActivity.AboutFragment.UnIsFriendHandler unIsFriendHandler;
	
	final ProfileActivity$AboutFragment$8 outer;

	ProfileActivity$AboutFragment$8$2(ProfileActivity$AboutFragment$8 outer) {
		this.outer = outer;
		unIsFriendHandler= new ProfileActivity.AboutFragment.UnIsFriendHandler(outer.fragment);
	}
	
	@Override
	public void OnUnIsFriendCallBack(int result, FriendLost friendlost) {
		// Only result 1 leads to messaging the other side; any other code goes straight to the
		// handler call below.
		if(result==1){
									
			Setting.getLoginData();
			ProfileActivity.initData();
			Gson gson=new Gson();
			UserIM userim = ProfileActivity.dbUserIM.getInfoArr(ProfileActivity.userAccount.type,ProfileActivity.id);	
			// A RemoteException from the IM service is only printed, so the handler below is still
			// notified.
			try {						
					ProfileActivity.iElneLioIMService.iSendMessage(ProfileActivity.iElneLioIMService.iNewSendMessage(userim,IMFunctions.getFansUnIsFriend(gson.toJson(friendlost))));
				} catch (RemoteException e) {
					e.printStackTrace();
				}	
		}
	
        unIsFriendHandler.obtainMessage(result).sendToTarget();
	}

}
