/*
 * Shows a title-less dialog for editing Setting.userInfo.weight. Only a positive stored weight is
 * prefilled. Each click builds and shows a new dialog, then finds the edit field and OK button in
 * the inflated view. The OK handler validates the text against 20–250, rejects bad input with a
 * toast while keeping the dialog open, and otherwise closes it and saves any change through
 * updateUserInfo.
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

class WeightDialogListener implements OnClickListener {
	final SettingActivity.InfoFragment infoFragment;
	Dialog dialog;
	EditText weightEditText;
	private Button okButton;
	
	WeightDialogListener(
		final SettingActivity.InfoFragment fragment
	) {
		this.infoFragment = fragment;
		this.dialog = null;
		this.weightEditText = null;
		this.okButton = null;
	}
	
	@Override
	public void onClick(View v) {
		this.dialog = new Dialog(this.infoFragment.getActivity());
		this.dialog.requestWindowFeature(
				Window.FEATURE_NO_TITLE
		);
		View dialogView = LayoutInflater.from(
				this.infoFragment.getActivity()
		).inflate(R.layout.layer_setting_weight, null);
		this.dialog.setContentView(dialogView);
		this.dialog.show();
		
		this.weightEditText = (EditText)dialogView.findViewById(
				R.id.settingweight_layer_weight
		);
		this.okButton = (Button)dialogView.findViewById(
				R.id.settingweight_layer_okbtn
		);
		//Prefill the current weight
		if (Setting.userInfo.weight > 0) {
			this.weightEditText.setText(String.valueOf(
					Setting.userInfo.weight)
			);
		}
		this.okButton.setOnClickListener(
			new OnClickListener() {
				private float weight = 0;
				
				@Override
				public void onClick(View v) {
					String weightString = weightEditText.getText(
					).toString(
					).trim();
					// The checks short-circuit in order: an empty string or one failing isFloat
					// never reaches parseFloat. The inline assignment keeps the parsed weight for
					// both bounds. For example, 20 and 250 pass, while 19.9 and 250.5 show the
					// toast.
					if (Functions.isStringEmpty(weightString)
							|| !Functions.isFloat(weightString)
							|| ((weight=Float.parseFloat(weightString)) < 20)
							|| (weight > 250)) {
						//检测体重合法
						Toast.makeText(
							infoFragment.getActivity(),
							"请填写合法的体重[20KG-250KG]",
							Toast.LENGTH_LONG
						).show();
					} else {
						//Close the dialog
						dialog.dismiss();
						//detecting if necessary
						if ((weight=Float.parseFloat(weightString)) 
								!= Setting.userInfo.weight) {
							//update userinfo
							Setting.userInfo.weight = weight;
							// The text is parsed again and compared exactly with the stored
							// weight. For example, going from 70 to 70.5 saves and notifies, while
							// re-entering 70 only closes the dialog.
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
