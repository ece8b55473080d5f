/*
 * Maps the car toggle to the shared user info: checked stores 1 in Setting.userInfo.car, unchecked
 * stores 0, then updateUserInfo runs with the fragment's activity on every click.
 */
package com.elnelio;

import android.view.View;
import android.view.View.OnClickListener;

import com.elnelio.setting.Setting;

class CarClickListener implements OnClickListener {
	final SettingActivity.InfoFragment infoFragment;
	
	CarClickListener(
		final SettingActivity.InfoFragment fragment
	) {
		this.infoFragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
		if (this.infoFragment.carToggleButton.isChecked()) {
			Setting.userInfo.car = 1;
		} else {
			Setting.userInfo.car = 0;
		}
		SettingActivity.InfoFragment.updateUserInfo(this.infoFragment.getActivity());
	}
}
