/*
 * Handles a tap on one row of PositionAdapter's list: it closes the owning listener's dialog and
 * stores the choice in Setting.userInfo.position.
 */
package com.elnelio;

import android.view.View;
import android.view.View.OnClickListener;

import com.elnelio.PositionLayerListener.PositionAdapter;
import com.elnelio.SettingActivity.InfoFragment;
import com.elnelio.setting.Setting;

class PositionItemClickListener implements OnClickListener{
	final PositionAdapter adapter;
	private final int position;
	
	PositionItemClickListener(PositionAdapter adapter, int position){
		this.adapter = adapter;
		this.position = position;
	}
	
	@Override
	public void onClick(View v) {
		adapter.listener.dialog.dismiss();
		// The zero-based row is stored plus one, so row 0 is saved as 1; updateUserInfo runs only
		// when this differs from the current value.
		if(Setting.userInfo.position != position+1){
			Setting.userInfo.position = position+1;
			InfoFragment.updateUserInfo(adapter.listener.fragment.getActivity());
		}
	}
}
