/*
 * Shows a dialog for entering the user's height and hands its OK button to HeightOkListener. The
 * dialog and heightEditText fields are package-private because HeightOkListener reads the text and
 * dismisses the dialog through this owner. Both fields are replaced on every click.
 */
package com.elnelio;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.elnelio.InitUserInfoActivity.InfoFragment;
import com.elnelio.setting.Setting;

class HeightDialogListener implements OnClickListener
{
	final InfoFragment fragment;
	Dialog dialog;
	EditText heightEditText;
	private Button okButton;
	
	HeightDialogListener(InfoFragment fragment)
	{
		this.fragment = fragment;
		this.dialog = null;
		this.heightEditText = null;
		this.okButton = null;
	}
	
	@Override
	public void onClick(View v)
	{
		dialog = new Dialog(fragment.getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater layoutInflater = LayoutInflater.from(fragment.getActivity());
		View layerView = layoutInflater.inflate(R.layout.layer_setting_height, null);
		dialog.setContentView(layerView);
		dialog.show();
		
		heightEditText = (EditText)layerView.findViewById(R.id.settingheight_layer_height);
		okButton = (Button)layerView.findViewById(R.id.settingheight_layer_okbtn);

		// A stored height of 0 or less leaves the field empty instead of showing 0, while a stored
		// 175 is pre-filled as "175".
		if(Setting.userInfo.height > 0)
			this.heightEditText.setText(String.valueOf(Setting.userInfo.height));
		
		okButton.setOnClickListener(new HeightOkListener(this));
	}
}
