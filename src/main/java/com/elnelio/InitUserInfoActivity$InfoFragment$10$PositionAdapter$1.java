/*
 * Handles a tap on a row in the position-choice dialog. It closes the parent's dialog and, only
 * when the picked row differs from the stored position, saves the new value on Setting.userInfo
 * and sends it with updateUserInfo.
 */
package com.elnelio;

import android.view.View;
import android.view.View.OnClickListener;

import com.elnelio.InitUserInfoActivity.InfoFragment;
import com.elnelio.setting.Setting;

class InitUserInfoActivity$InfoFragment$10$PositionAdapter$1 implements OnClickListener
{
	final InitUserInfoActivity$InfoFragment$10.PositionAdapter adapter;
	
	private final int position;
	
	InitUserInfoActivity$InfoFragment$10$PositionAdapter$1(InitUserInfoActivity$InfoFragment$10.PositionAdapter adapter, int position)
	{
		this.adapter = adapter;
		this.position = position;
	}
	
	@Override
	public void onClick(View v)
	{
		// The dialog is closed even when nothing changes.
		adapter.parent.dialog.dismiss();
		// Stored positions are 1-based, so row 0 saves 1; the update runs only when the value
		// changed.
		if(Setting.userInfo.position != (this.position + 1))
		{
			Setting.userInfo.position = this.position + 1;
			InfoFragment.updateUserInfo(adapter.parent.fragment.getActivity());
		}
	}
}
