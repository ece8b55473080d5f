/*
 * Maps the fragment's gender toggle to a value, checked to 2 and unchecked to 1, and saves the
 * shared user info only when that value changed.
 */
package com.elnelio;

import android.view.View;

import com.elnelio.setting.Setting;

class SettingGenderClickListener implements View.OnClickListener
{
	final SettingActivity.BasicFragment fragment;
	
	/**
	 * Holds only the value computed by the latest tap.
	 */
	private int gender;
	
	SettingGenderClickListener(SettingActivity.BasicFragment fragment)
	{
		this.fragment = fragment;
		
		this.gender = 0;
	}	
	
	@Override
	public void onClick(View v)
	{
		if (this.fragment.genderToggleButton.isChecked())
		{
			this.gender = 2;
		}
		else {
			this.gender = 1;
		}
		
		if (Setting.userInfo.gender != this.gender)
		{
			Setting.userInfo.gender = this.gender;
			
			SettingActivity.BasicFragment.updateUserInfo(this.fragment.getActivity());
		}			
	}

}
