/*
 * Closes the title dialog when a grid cell is clicked and, if the choice changed, saves it to
 * Setting.userInfo.title and calls updateUserInfo.
 */
package com.elnelio;

import android.view.View;

import com.elnelio.setting.Setting;

class InitUserInfoActivity$InfoFragment$9$TitleAdapter$1 implements View.OnClickListener
{
	final InitUserInfoActivity$InfoFragment$9.TitleAdapter adapter;
	private final int position;
	
	InitUserInfoActivity$InfoFragment$9$TitleAdapter$1(InitUserInfoActivity$InfoFragment$9.TitleAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View arg0)
	{
		this.adapter.listener.dialog.dismiss();
		// Values are 1-based: position 0 stores 1, so picking the stored title again skips the
		// update.
		if (Setting.userInfo.title != position + 1)
		{
			Setting.userInfo.title = (position + 1);
			InitUserInfoActivity.InfoFragment.updateUserInfo(this.adapter.listener.fragment.getActivity());
		}
	}
}
