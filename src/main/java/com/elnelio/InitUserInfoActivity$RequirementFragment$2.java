/*
 * Saves the marriage-history flag from its toggle: checked stores 1 with a long toast rejecting a
 * partner who has been married, unchecked stores 0 with a toast saying it doesn't matter.
 */
package com.elnelio;

import android.view.View;
import android.widget.Toast;

import com.elnelio.setting.Setting;

class InitUserInfoActivity$RequirementFragment$2 implements View.OnClickListener
{
	final InitUserInfoActivity.RequirementFragment fragment;

	InitUserInfoActivity$RequirementFragment$2(InitUserInfoActivity.RequirementFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v)
	{
		int marry = 0;
		if (this.fragment.marryToggleButton.isChecked())
		{
			marry = 1;
			Toast.makeText(this.fragment.getActivity(), "不接受对方有婚史", 1).show();
		}
		else
		{
			Toast.makeText(this.fragment.getActivity(), "不介意对方婚史", 1).show();
		}

		// updateUserRequirement runs only when the stored value actually changes.
		if (Setting.userRequirement.marry != marry)
		{
			Setting.userRequirement.marry = marry;
			InitUserInfoActivity.RequirementFragment.updateUserRequirement(this.fragment.getActivity());
		}
	}
}
