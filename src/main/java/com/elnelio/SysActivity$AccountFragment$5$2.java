/*
 * Checks the old and new passwords typed into the change-password dialog and, when both pass,
 * sends them to the server through SyncHome. The trimmed inputs are stored on the fragment, so the
 * callback can read newPasswd and the dialog can refill its fields when reopened. The result
 * arrives later through the callback class, which reports to the fragment's handler.
 */
package com.elnelio;

import android.os.Vibrator;
import android.view.View;
import android.widget.Toast;

import com.elnelio.lib.Functions;
import com.elnelio.setting.Setting;
import com.elnelio.sync.SyncHome;

class SysActivity$AccountFragment$5$2 implements View.OnClickListener
{
	final SysActivity$AccountFragment$5 fragmentListener;
	
	SysActivity$AccountFragment$5$2(SysActivity$AccountFragment$5 fragmentListener)
	{
		this.fragmentListener = fragmentListener;
	}
	
	public void onClick(View view)
	{
		this.fragmentListener.fragment.oldPasswd = this.fragmentListener.fragment.oldEditText
				.getText().toString().trim();
		this.fragmentListener.fragment.newPasswd = this.fragmentListener.fragment.newEditText
				.getText().toString().trim();
		// Both fields empty counts as a cancel: the dialog just closes and no request is sent.
		if ((Functions.isStringEmpty(this.fragmentListener.fragment.oldPasswd))
				&& (Functions.isStringEmpty(this.fragmentListener.fragment.newPasswd)))
		{
			this.fragmentListener.fragment.passwdDialog.dismiss();
			return;
		}
		// Six characters is the minimum; e.g. a trimmed old password of "abc12" (length 5) fails
		// here, shows a toast, vibrates for 100 ms and puts the cursor at the end of the field.
		if (this.fragmentListener.fragment.oldPasswd.length() < 6)
		{
			Toast.makeText(this.fragmentListener.fragment.getActivity(), "请填写合法的原密码", Toast.LENGTH_LONG)
					.show();
			((Vibrator) this.fragmentListener.fragment.getActivity().getSystemService("vibrator"))
					.vibrate(100L);
			this.fragmentListener.fragment.oldEditText.requestFocus();
			this.fragmentListener.fragment.oldEditText
					.setSelection(this.fragmentListener.fragment.oldPasswd.length());
			return;
		}
		if (this.fragmentListener.fragment.newPasswd.length() < 6)
		{
			Toast.makeText(this.fragmentListener.fragment.getActivity(), "请填写合法的新密码", Toast.LENGTH_LONG)
					.show();
			((Vibrator) this.fragmentListener.fragment.getActivity().getSystemService("vibrator"))
					.vibrate(100L);
			this.fragmentListener.fragment.newEditText.requestFocus();
			this.fragmentListener.fragment.newEditText
					.setSelection(this.fragmentListener.fragment.newPasswd.length());
			return;
		}
		// The spinner is shown and the OK button disabled, so no second tap sends another request
		// while this one runs.
		this.fragmentListener.fragment.passwdProgressBar.setVisibility(View.VISIBLE);
		this.fragmentListener.fragment.passwdOKButton.setEnabled(false);
		SyncHome syncHome = new SyncHome(Setting.homeURL, Setting.encoding,
				this.fragmentListener.fragment.getActivity());
		syncHome.updatePasswd(this.fragmentListener.fragment.oldPasswd,
				this.fragmentListener.fragment.newPasswd);
		syncHome.setOnPasswdCallBack(new SysActivity$AccountFragment$5$2$1(this));
	}
}
