/*
 * Saves the house flag from its toggle: checked stores 1 and toasts that the partner must own a
 * home, unchecked stores 0 and toasts that it doesn't matter.
 */
package com.elnelio;

import android.view.View;
import android.widget.Toast;

import com.elnelio.setting.Setting;

class InitUserInfoActivity$RequirementFragment$4 implements View.OnClickListener
{
	final InitUserInfoActivity.RequirementFragment fragment;

	InitUserInfoActivity$RequirementFragment$4(InitUserInfoActivity.RequirementFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v)
	{
		int house = 0;
		if (this.fragment.houseToggleButton.isChecked())
		{
			house = 1;
			Toast.makeText(this.fragment.getActivity(), "要求对方要有自己的房子", 1).show();
		}
		else
		{
			Toast.makeText(this.fragment.getActivity(), "不介意对方是否有房", 1).show();
		}

		// Only a changed value is written and sent through updateUserRequirement; the toast shows
		// either way.
		if (Setting.userRequirement.house != house)
		{
			Setting.userRequirement.house = house;
			InitUserInfoActivity.RequirementFragment.updateUserRequirement(this.fragment.getActivity());
		}
	}
}
