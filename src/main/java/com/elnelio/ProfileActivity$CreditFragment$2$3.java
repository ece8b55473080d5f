/*
 * Handles the server reply after the viewer opened another user's verification photo. Only when
 * the call succeeded and reports the view as new does it refresh profile data and look up the
 * owner's IM record. It then sends the owner a message built from the VerifyView as JSON. Nothing
 * is passed back to the UI.
 */
package com.elnelio;

import android.os.RemoteException;

import com.elnelio.data.UserIM;
import com.elnelio.data.VerifyView;
import com.elnelio.lib.IMFunctions;
import com.elnelio.sync.SyncHome;
import com.google.gson.Gson;

/**
 * @Description: 查看认证信息后，向对方发送查看消息
 * 
 */

class ProfileActivity$CreditFragment$2$3 implements
		SyncHome.VerifyViewCallBack {
	
	final ProfileActivity$CreditFragment$2 outer;
	
	ProfileActivity$CreditFragment$2$3(ProfileActivity$CreditFragment$2 outer) {
		this.outer = outer;
	}

	@Override
	public void OnVerifyViewCallBack(int result,boolean isNew,
			VerifyView verifyview) {
		// Failures and repeat views, where isNew is false, send nothing.
		if (result==1&&isNew) {
			ProfileActivity.initData();
			Gson gson = new Gson();
			UserIM userim = ProfileActivity.dbUserIM.getInfoArr(ProfileActivity.userAccount.type,ProfileActivity.id);
			try {
				ProfileActivity.iElneLioIMService
						.iSendMessage(ProfileActivity.iElneLioIMService
								.iNewSendMessage(
										userim,
										IMFunctions
												.getVerifyView(gson.toJson(verifyview))));
			} catch (RemoteException e) {
				e.printStackTrace();
			}

		}
	}
	
}
