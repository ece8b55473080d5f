/*
 * Opens a title-less dialog with a height field filled from Setting.userInfo.height, and gives the
 * OK button to SettingHeightOkListener.
 */
package com.elnelio;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.elnelio.SettingActivity.InfoFragment;
import com.elnelio.setting.Setting;

/**
 * Opens the height dialog; SettingHeightOkListener reads the field and dismisses the dialog through these
 * package-visible members.
 */
class HeightLayerListener implements OnClickListener{
	final InfoFragment fragment;
	/**
	 * Replaced on every click, so the OK listener closes whichever dialog was opened last.
	 */
	Dialog dialog = null;
	 EditText heightEditText = null;
	private Button okButton = null;
	
	HeightLayerListener(InfoFragment fragment){
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
		dialog = new Dialog(fragment.getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        View view = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.layer_setting_height, null);
        dialog.setContentView(view);
        dialog.show();     
        
        heightEditText = (EditText)view.findViewById(R.id.settingheight_layer_height);
        okButton = (Button)view.findViewById(R.id.settingheight_layer_okbtn);
        
        // A stored height of zero or less leaves the field empty instead of showing 0.
        if(Setting.userInfo.height > 0){
        	heightEditText.setText(String.valueOf(Setting.userInfo.height));
        }
        
        okButton.setOnClickListener(new SettingHeightOkListener(this)); 
	}
}
