/*
 * Opens the change-password dialog: it builds a title-less Dialog from the layer_sysaccount_passwd
 * layout, stores the dialog, both text fields, the OK button and the progress bar on the fragment,
 * and wires the dismiss and OK listeners. The OK handler and the password callback later read
 * these shared fields.
 */
package com.elnelio;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

class SysActivity$AccountFragment$5 implements View.OnClickListener
{
	final SysActivity.AccountFragment fragment;
	
	SysActivity$AccountFragment$5(SysActivity.AccountFragment fragment)
	{
		this.fragment = fragment;
	}
	
	public void onClick(View view)
	{
		this.fragment.passwdDialog = new Dialog(this.fragment.getActivity());
		// Feature 1 is Window.FEATURE_NO_TITLE, which has to be requested before setContentView.
		this.fragment.passwdDialog.requestWindowFeature(1);
		View dialogView = LayoutInflater.from(this.fragment.getActivity()).inflate(
				R.layout.layer_sysaccount_passwd, null);
		this.fragment.passwdDialog.setContentView(dialogView);
		this.fragment.passwdDialog.show();
		this.fragment.oldEditText = ((EditText) dialogView
				.findViewById(R.id.sysaccountpasswd_layer_old));
		this.fragment.newEditText = ((EditText) dialogView
				.findViewById(R.id.sysaccountpasswd_layer_new));
		this.fragment.passwdOKButton = ((Button) dialogView
				.findViewById(R.id.sysaccountpasswd_layer_okbtn));
		this.fragment.passwdProgressBar = ((ProgressBar) dialogView
				.findViewById(R.id.sysaccountpasswd_layer_progress));
		// Refills the fields from the fragment's oldPasswd and newPasswd, which the OK handler
		// sets on each attempt.
		this.fragment.oldEditText.setText(this.fragment.oldPasswd);
		this.fragment.newEditText.setText(this.fragment.newPasswd);
		this.fragment.passwdDialog
				.setOnDismissListener(new SysActivity$AccountFragment$5$1(this));
		this.fragment.passwdOKButton.setOnClickListener(new SysActivity$AccountFragment$5$2(this));
	}
}
