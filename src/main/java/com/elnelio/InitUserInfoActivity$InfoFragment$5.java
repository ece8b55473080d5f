/*
 * Copies carToggleButton's checked state into Setting.userInfo.car as 1 or 0, then saves the user
 * info on every click, even when the value is unchanged.
 */
package com.elnelio;

import android.view.View;

import com.elnelio.setting.Setting;

class InitUserInfoActivity$InfoFragment$5 implements View.OnClickListener {
	@Override
	public void onClick(View v) {
		if( fragment.carToggleButton.isChecked() == true ) {
			Setting.userInfo.car = 1;
		}
		else {
			Setting.userInfo.car = 0;
		}
		
		InitUserInfoActivity.InfoFragment.updateUserInfo( fragment.getActivity() );
	}
	
	final InitUserInfoActivity.InfoFragment fragment;

    InitUserInfoActivity$InfoFragment$5(InitUserInfoActivity.InfoFragment infofragment)
    {
		fragment = infofragment;
    }
}
