/*
 * Cancel button of the dialog shown when the viewer's own verification sharing is off; it only
 * dismisses that dialog.
 */
package com.elnelio;

import android.app.Dialog;
import android.view.View;

/**
 * @Description: 取消按钮，关闭对话框
 * 
 */

class ProfileActivity$CreditFragment$2$1 implements View.OnClickListener {
	final ProfileActivity$CreditFragment$2 outer;

	private final Dialog dialog;

	ProfileActivity$CreditFragment$2$1(ProfileActivity$CreditFragment$2 outer,
			Dialog dialog) {
		this.outer = outer;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
