/*
 * Handles the reply to a user-info update. On result 1, the returned UserInfo replaces
 * Setting.userInfo. For every result, the result code is then posted to an UpdateUserInfoHandler
 * that is built for the fragment when this callback is constructed.
 */
package com.elnelio;

import com.elnelio.SettingActivity.CreditFragment;
import com.elnelio.SettingActivity.CreditFragment.UpdateUserInfoHandler;
import com.elnelio.data.UserInfo;
import com.elnelio.setting.Setting;
import com.elnelio.sync.SyncHome;

class UserInfoUpdateCallback implements SyncHome.UpdateUserInfoCallBack{
	final CreditFragment fragment;
	private UpdateUserInfoHandler updateUserInfoHandler = null;
	
	UserInfoUpdateCallback(CreditFragment fragment){
		this.fragment = fragment;
		updateUserInfoHandler = new UpdateUserInfoHandler(this.fragment);
	}
	
	@Override
	public void OnSetUpdateUserInfoCallBack(int result, UserInfo object) {
		if(result == 1){
			Setting.userInfo = object;
		}
		
		updateUserInfoHandler.obtainMessage(result).sendToTarget();
	}
}
