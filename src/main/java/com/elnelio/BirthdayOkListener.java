/*
 * Closes the birthday dialog and, when owner.newBirthday differs from the stored birthday, copies
 * it in and calls BasicFragment.updateUserInfo.
 */
package com.elnelio;

import android.view.View;
import android.view.View.OnClickListener;

import com.elnelio.InitUserInfoActivity.BasicFragment;
import com.elnelio.setting.Setting;

class BirthdayOkListener implements OnClickListener {

	final BirthdayClickListener owner;

	BirthdayOkListener(BirthdayClickListener listener) {
		owner = listener;
	}

	@Override
	public void onClick(View arg0) {
		owner.dialog.dismiss();
		// The equality check skips the update call when the value is unchanged.
		if (!Setting.userInfo.birthday.equals(owner.newBirthday)) {
			Setting.userInfo.birthday = owner.newBirthday;
			BasicFragment.updateUserInfo(owner.fragment.getActivity());
		}
	}

}
