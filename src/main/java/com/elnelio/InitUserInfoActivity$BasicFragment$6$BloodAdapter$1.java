/*
 * Handles a tap on one blood-type cell by closing the picker dialog and saving the new value. It
 * writes to the shared user info and calls the fragment's update only when the choice differs from
 * the stored value.
 */
package com.elnelio;

import android.view.View;

import com.elnelio.setting.Setting;

class InitUserInfoActivity$BasicFragment$6$BloodAdapter$1 implements View.OnClickListener
{
	final InitUserInfoActivity$BasicFragment$6.BloodAdapter adapter;
	
	private final int position;
	
	InitUserInfoActivity$BasicFragment$6$BloodAdapter$1( final InitUserInfoActivity$BasicFragment$6.BloodAdapter adapter,  int position)
	{	
		this.adapter = adapter;
		this.position = position;
	}
	
	@Override
	public void onClick(final View v) 
	{
		this.adapter.clickHandler.dialog.dismiss();
		// The stored value is one-based, so cell 0 is saved as 1 and cell 3 as 4; picking the
		// current value skips the update.
		if(Setting.userInfo.blood!=this.position+1) 
		{
			Setting.userInfo.blood = this.position+1;
			InitUserInfoActivity.BasicFragment.updateUserInfo(this.adapter.clickHandler.fragment.getActivity());
		}
	}		
}
