/*
 * Copies the toggle button's state into Setting.userInfo.finding, with checked as 1 and unchecked
 * as 2, then calls the fragment's updateUserInfo.
 */
package com.elnelio;

import android.view.View;
import android.view.View.OnClickListener;

import com.elnelio.SettingActivity.CreditFragment;
import com.elnelio.setting.Setting;

class StatusToggleClickListener implements OnClickListener{
	final CreditFragment fragment;
	
	StatusToggleClickListener(CreditFragment fragment){
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
		Setting.userInfo.finding = fragment.statusToggleButton.isChecked() ? 1 : 2;
		fragment.updateUserInfo();
	}

}
