/*
 * Saves the description dialog's text. It always closes the dialog, and only when the text differs
 * from the stored description does it store the text and call BasicFragment.updateUserInfo.
 */
package com.elnelio;

import android.view.View;
import android.view.View.OnClickListener;

import com.elnelio.SettingActivity.BasicFragment;
import com.elnelio.setting.Setting;

class DescriptionOkListener implements OnClickListener{
	final DescriptionLayerListener listener;
	private String content = "";
	
	DescriptionOkListener(DescriptionLayerListener listener){
		this.listener = listener;
	}
	
	@Override
	public void onClick(View v) {
		// Because of trimming, a text that differs only in spaces at its ends counts as unchanged.
		content = listener.contentEditText.getText().toString().trim();
		listener.dialog.dismiss();
		if(!Setting.userInfo.description.equals(content)){
			Setting.userInfo.description = content;
			BasicFragment.updateUserInfo(listener.fragment.getActivity());
		}
	}

}
