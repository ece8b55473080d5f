/*
 * Copies houseToggleButton's checked state into Setting.userInfo.house as 1 or 0, then saves the
 * user info on every click, even when the value is unchanged.
 */
package com.elnelio;

import android.view.View;

import com.elnelio.setting.Setting;

class InitUserInfoActivity$InfoFragment$6 implements View.OnClickListener {
	@Override
	public void onClick(View v) {
		if( fragment.houseToggleButton.isChecked() == true ) {
			Setting.userInfo.house = 1;
		}
		else {
			Setting.userInfo.house = 0;
		}
		
		InitUserInfoActivity.InfoFragment.updateUserInfo( fragment.getActivity() );
	}
	
	final InitUserInfoActivity.InfoFragment fragment;

    InitUserInfoActivity$InfoFragment$6(InitUserInfoActivity.InfoFragment infofragment)
    {
		fragment = infofragment;
    }
}
