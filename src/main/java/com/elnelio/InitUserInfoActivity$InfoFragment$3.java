/*
 * Copies marryToggleButton's checked state into Setting.userInfo.marry as 1 or 0, then saves the
 * user info on every click, even when the value is unchanged.
 */
package com.elnelio;

import android.view.View;

import com.elnelio.setting.Setting;

class InitUserInfoActivity$InfoFragment$3 implements View.OnClickListener {
	@Override
	public void onClick(View v) {
		if( fragment.marryToggleButton.isChecked() == true ) {
			Setting.userInfo.marry = 1;
		}
		else {
			Setting.userInfo.marry = 0;
		}
		
		InitUserInfoActivity.InfoFragment.updateUserInfo( fragment.getActivity() );
	}
	
	final InitUserInfoActivity.InfoFragment fragment;

    InitUserInfoActivity$InfoFragment$3(InitUserInfoActivity.InfoFragment infofragment)
    {
		fragment = infofragment;
    }
}
