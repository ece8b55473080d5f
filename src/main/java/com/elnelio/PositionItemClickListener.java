package com.elnelio;

import android.view.View;
import android.view.View.OnClickListener;

import com.elnelio.InitUserInfoActivity.InfoFragment;
import com.elnelio.setting.Setting;

class PositionItemClickListener implements OnClickListener
{
	final PositionAdapter adapter;
	
	private final int position;
	
	PositionItemClickListener(PositionAdapter adapter, int position)
	{
		this.adapter = adapter;
		this.position = position;
	}
	
	@Override
	public void onClick(View v)
	{
		adapter.owner.dialog.dismiss();
		// Stored positions are 1-based, so row 0 saves 1; the update runs only when the value
		// changed.
		if(Setting.userInfo.position != (this.position + 1))
		{
			Setting.userInfo.position = this.position + 1;
			InfoFragment.updateUserInfo(adapter.owner.fragment.getActivity());
		}
	}
}
