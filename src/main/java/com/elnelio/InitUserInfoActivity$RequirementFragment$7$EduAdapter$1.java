/*
 * Closes the education dialog when a cell is clicked, and if the choice differs saves position
 * plus one to Setting.userRequirement.edu and calls updateUserRequirement.
 */
package com.elnelio;

import android.view.View;

import com.elnelio.setting.Setting;

class InitUserInfoActivity$RequirementFragment$7$EduAdapter$1 implements View.OnClickListener
{
	final InitUserInfoActivity$RequirementFragment$7.EduAdapter adapter;
	private final int position;
	
	InitUserInfoActivity$RequirementFragment$7$EduAdapter$1(InitUserInfoActivity$RequirementFragment$7.EduAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View arg0)
	{
		this.adapter.listener.dialog.dismiss();
		// 1-based: the first cell stores 1, so 0 never comes from a click.
		if (Setting.userRequirement.edu != position + 1)
		{
			Setting.userRequirement.edu = (position + 1);
			InitUserInfoActivity.RequirementFragment.updateUserRequirement(this.adapter.listener.fragment.getActivity());
		}
	}
}
