/*
 * Maps the house toggle to the shared user info: checked stores 1 in Setting.userInfo.house,
 * unchecked stores 0, then updateUserInfo runs with the fragment's activity on every click.
 */
package com.elnelio;

import android.view.View;
import android.view.View.OnClickListener;

import com.elnelio.setting.Setting;

class HouseClickListener implements OnClickListener {
	final SettingActivity.InfoFragment infoFragment;
	
	HouseClickListener(
		final SettingActivity.InfoFragment fragment
	) {
		this.infoFragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
		if (this.infoFragment.houseToggleButton.isChecked()) {
			Setting.userInfo.house = 1;
		} else {
			Setting.userInfo.house = 0;
		}
		SettingActivity.InfoFragment.updateUserInfo(this.infoFragment.getActivity());
	}
}
