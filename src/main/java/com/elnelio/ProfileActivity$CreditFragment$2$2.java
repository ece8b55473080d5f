/*
 * Setting button of the same dialog: it first dismisses the dialog, then starts PrivacyActivity
 * from the fragment with the extra "tab" set to 2.
 */
package com.elnelio;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

/**
 * @Description: 设置按钮，关闭对话框并打开隐私设置
 * 
 */

class ProfileActivity$CreditFragment$2$2 implements
		View.OnClickListener {
	final ProfileActivity$CreditFragment$2 outer;

	private final Dialog dialog;

	ProfileActivity$CreditFragment$2$2(
			ProfileActivity$CreditFragment$2 outer,
			Dialog dialog) {
		this.outer = outer;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		Intent intent = new Intent(outer.fragment.getActivity(),
				PrivacyActivity.class);
		intent.putExtra("tab", 2);
		outer.fragment.startActivity(intent);
	}
}
