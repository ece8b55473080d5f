/*
 * Handles the OK button of the share-to-email dialog, and the trimmed address decides the path. An
 * empty address just closes the dialog. A valid one closes it, shows the startup progress bar and
 * starts an email share through a new SyncHome. Anything else keeps the dialog open and shows a
 * toast.
 */
package com.elnelio;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.elnelio.lib.Functions;
import com.elnelio.setting.Setting;
import com.elnelio.sync.SyncHome;

class StartUpActivity$StartUpFragment$3$1 implements View.OnClickListener {
	String email;
	final StartUpActivity$StartUpFragment$3 shareListener;
	private final EditText emailEditText;
	private final Dialog dialog;

	StartUpActivity$StartUpFragment$3$1(
			StartUpActivity$StartUpFragment$3 o, EditText emailEditText,
			Dialog dialog) {
		shareListener = o;
		this.emailEditText = emailEditText;
		this.dialog = dialog;
		// Starts empty rather than null, because the result callback reads this field.
		email = "";
	}

	@Override
	public void onClick(View v) {
		email = emailEditText.getText().toString().trim();
		if (Functions.isStringEmpty(email)) {
			dialog.dismiss();
		} else {
			if (Functions.isEmail(email)) {
				dialog.dismiss();
				StartUpActivity.progressBar.setVisibility(View.VISIBLE);
				SyncHome syncHome = new SyncHome(Setting.homeURL,
						Setting.encoding, shareListener.fragment.getActivity());
				syncHome.shareToEmail(email);
				// The callback keeps this listener so it can read email later. It keeps syncHome
				// so the report after a successful share goes through the same instance.
				syncHome.setOnShareToEmailCallBack(new StartUpActivity$StartUpFragment$3$1$1(this, syncHome));
			} else
				Toast.makeText(shareListener.fragment.getActivity(), "分享到邮箱失败，请填写合法邮箱地址",
						Toast.LENGTH_SHORT).show();
		}
	}
}
