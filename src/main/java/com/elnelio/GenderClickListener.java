/*
 * Maps the fragment's gender toggle to a stored gender code: 2 when checked and 1 when not.
 * BasicFragment.updateUserInfo is called only when the code differs from the stored one. The
 * gender field starts at 0 and is overwritten on every click.
 */
package com.elnelio;

import android.view.View;
import android.view.View.OnClickListener;

import com.elnelio.InitUserInfoActivity.BasicFragment;
import com.elnelio.setting.Setting;

class GenderClickListener implements OnClickListener {

	final BasicFragment fragment;
	private int gender;

	GenderClickListener(BasicFragment fragment) {
		this.fragment = fragment;
		gender = 0;
	}

	@Override
	public void onClick(View arg0) {

		if (this.fragment.genderToggleButton.isChecked()) {
			gender = 2;
		} else {
			gender = 1;
		}

		if (Setting.userInfo.gender != gender) {
			Setting.userInfo.gender = gender;
			BasicFragment.updateUserInfo(this.fragment.getActivity());
		}
	}

}
