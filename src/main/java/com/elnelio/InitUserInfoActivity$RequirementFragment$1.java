/*
 * Saves the must-meet flag when its toggle is clicked: checked gives 1 and unchecked 0, each with
 * a long toast saying the requirements must be met or are only a reference.
 */
package com.elnelio;

import android.view.View;
import android.widget.Toast;

import com.elnelio.setting.Setting;

class InitUserInfoActivity$RequirementFragment$1 implements View.OnClickListener
{
	final InitUserInfoActivity.RequirementFragment fragment;

	InitUserInfoActivity$RequirementFragment$1(InitUserInfoActivity.RequirementFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v)
	{
		int must = 0;
		if (this.fragment.mustToggleButton.isChecked())
		{
			must = 1;
			Toast.makeText(this.fragment.getActivity(), "设定的要求必须符合", 1).show();
		}
		else
		{
			Toast.makeText(this.fragment.getActivity(), "设定的要求只是作为参考", 1).show();
		}

		// Skips updateUserRequirement when the stored flag already matches.
		if (Setting.userRequirement.must != must)
		{
			Setting.userRequirement.must = must;
			InitUserInfoActivity.RequirementFragment.updateUserRequirement(this.fragment.getActivity());
		}
	}
}
