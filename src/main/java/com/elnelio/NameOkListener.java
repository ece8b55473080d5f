/*
 * Accepts the name dialog: the input is trimmed, an empty result gets a toast and focus goes back
 * to the box. Otherwise the dialog closes, and the name is saved through
 * BasicFragment.updateUserInfo only when it differs from the stored username.
 */
package com.elnelio;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.elnelio.InitUserInfoActivity.BasicFragment;
import com.elnelio.lib.Functions;
import com.elnelio.setting.Setting;

class NameOkListener implements OnClickListener {

	final NameClickListener owner;
	private String content;

	NameOkListener(NameClickListener listener) {
		owner = listener;
		content = "";
	}

	@Override
	public void onClick(View arg0) {
		// Trimming keeps leading and trailing spaces out of the stored name and out of the
		// emptiness check.
		content = owner.contentEditText.getText().toString().trim();
		if (Functions.isStringEmpty(content)) {
			Toast.makeText(owner.fragment.getActivity(), "请填写姓名",
					Toast.LENGTH_LONG).show();
			owner.contentEditText.requestFocus();
		} else {
			owner.dialog.dismiss();
			// When the name is unchanged, no update call is made.
			if (!Setting.userInfo.username.equals(content)) {
				Setting.userInfo.username = content;
				BasicFragment.updateUserInfo(owner.fragment.getActivity());
			}
		}
	}

}
