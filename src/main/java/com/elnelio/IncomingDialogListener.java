/*
 * Shows a title-less dialog for editing the income figure in Setting.userInfo.incoming. Each click
 * builds and shows a new dialog, then finds the edit field and OK button in the inflated view.
 * Only a positive stored value is prefilled. The OK handler parses the text, then either rejects
 * it with a toast or closes the dialog and saves any change through updateUserInfo.
 */
package com.elnelio;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.elnelio.lib.Functions;
import com.elnelio.setting.Setting;

class IncomingDialogListener implements OnClickListener {
	final SettingActivity.InfoFragment infoFragment;
	Dialog dialog;
	EditText incomingEditText;
	private Button okButton;
	
	IncomingDialogListener(
		final SettingActivity.InfoFragment fragment
	) {
		this.infoFragment = fragment;
		this.dialog = null;
		this.incomingEditText = null;
		this.okButton = null;
	}
	
	@Override
	public void onClick(View v) {
		this.dialog = new Dialog(this.infoFragment.getActivity());
		this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View dialogView = LayoutInflater.from(
				this.infoFragment.getActivity()
		).inflate(R.layout.layer_setting_incoming, null);
		this.dialog.setContentView(dialogView);
		this.dialog.show();
		
		this.incomingEditText = (EditText)dialogView.findViewById(
				R.id.settingincoming_layer_value
		);
		this.okButton = (Button) dialogView.findViewById(
				R.id.settingincoming_layer_okbtn
		);
		
		//Prefill the current incoming
		if (Setting.userInfo.incoming > 0) {
			this.incomingEditText.setText(
					String.valueOf(Setting.userInfo.incoming)
			);
		}
		this.okButton.setOnClickListener(
			new OnClickListener() {
				// Holds the last parsed value for this listener, and is overwritten on every OK
				// press.
				private int incoming = 0;
				
				@Override
				public void onClick(View v) {
					//Get the incoming content
					String incomingString = incomingEditText.getText(
					).toString(
					).trim();
					// Empty text skips parsing, and a negative result is replaced. Both become 0,
					// so "" and "-5" save 0, while "850" keeps 850 through the assignment inside
					// the condition.
					if (Functions.isStringEmpty(incomingString)
							|| (incoming=Functions.getInteger(incomingString)) < 0) {
						incoming = 0;
					}
					// The upper bound is checked after the fallback. For example, 9999 is
					// accepted, while 10000 shows the toast and leaves the dialog open for
					// correction.
					if (incoming >= 10000) {
						Toast.makeText(
							infoFragment.getActivity(),
							"收入不能超过1亿",
							Toast.LENGTH_LONG
						).show();
					} else {
						//Close the dialog
						dialog.dismiss();
						//detecting if necessary
						if (Setting.userInfo.incoming != incoming) {
							//update userinfo
							Setting.userInfo.incoming = incoming;
							// Reached only when the value differs, so confirming an unchanged
							// figure just closes the dialog.
							SettingActivity.InfoFragment.updateUserInfo(
									infoFragment.getActivity()
							);
						}
					}
				}
			}
		);
	}
}
