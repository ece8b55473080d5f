/*
 * Handles a tap on one blood-type row: it closes the picker dialog reached through the adapter,
 * then records that row's blood value in the shared user info.
 */
package com.elnelio;

import android.view.View;

import com.elnelio.setting.Setting;

class BloodItemClickListener implements View.OnClickListener
{
	final BloodClickListener.BloodAdapter adapter;
	
	private final int position;
	
	BloodItemClickListener(BloodClickListener.BloodAdapter adapter, int position)
	{
		this.adapter = adapter;
		
		this.position = position;
	}
	
	@Override
	public void onClick(View v)
	{
		this.adapter.listener.dialog.dismiss();
		
		// Position 0 maps to value 1, and choosing the value already stored skips the save call.
		if (Setting.userInfo.blood != this.position + 1)
		{
			// 血型从1开头，所以 +1
			Setting.userInfo.blood = this.position + 1;
			
			SettingActivity.BasicFragment.updateUserInfo(this.adapter.listener.fragment.getActivity());
		}
	}
}
