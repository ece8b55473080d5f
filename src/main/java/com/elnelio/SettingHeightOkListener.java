/*
 * Handles the OK tap of the height dialog held by HeightLayerListener. It checks the typed height,
 * closes the dialog, writes the value into Setting.userInfo and asks InfoFragment to send the
 * change.
 */
package com.elnelio;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.elnelio.SettingActivity.InfoFragment;
import com.elnelio.lib.Functions;
import com.elnelio.setting.Setting;

class SettingHeightOkListener implements OnClickListener{
	final HeightLayerListener listener;
	/**
	 * The assignment inside the condition in onClick sets this before the range checks read it.
	 */
	private int height = 0;
	
	SettingHeightOkListener(HeightLayerListener listener){
		this.listener = listener;
	}
	
	@Override
	public void onClick(View v) {
		String heightString = listener.heightEditText.getText().toString().trim();
		// Accepts 50 to 250 inclusive. Empty or out-of-range input keeps the dialog open and shows
		// a toast; the update runs only on change.
		if(!Functions.isStringEmpty(heightString) && (height = parseHeight(heightString)) >=50 && height <= 250){
			listener.dialog.dismiss();
			if(Setting.userInfo.height != Integer.parseInt(heightString)){
				Setting.userInfo.height = Integer.parseInt(heightString);
				InfoFragment.updateUserInfo(listener.fragment.getActivity());
			}
		}else{
			Toast.makeText(listener.fragment.getActivity(), "请填写合法的身高[50CM-250CM]", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Text that is not a decimal int, such as "17a", becomes -1, so it fails the range check
	 * instead of throwing.
	 */
	private static int parseHeight(String s){
		try{
			return Integer.parseInt(s);
		}catch(NumberFormatException e){
			return -1;
		}
	}

}
