/*
 * Saves the car flag from its toggle: checked stores 1 and toasts that the partner must own a car,
 * unchecked stores 0 and toasts that it doesn't matter.
 */
package com.elnelio;

import android.view.View;
import android.widget.Toast;

import com.elnelio.setting.Setting;

class InitUserInfoActivity$RequirementFragment$3 implements View.OnClickListener
{
	final InitUserInfoActivity.RequirementFragment fragment;

	InitUserInfoActivity$RequirementFragment$3(InitUserInfoActivity.RequirementFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v)
	{
		int car = 0;
		if (this.fragment.carToggleButton.isChecked())
		{
			car = 1;
			Toast.makeText(this.fragment.getActivity(), "要求对方要有车子", 1).show();
		}
		else
		{
			Toast.makeText(this.fragment.getActivity(), "不介意对方是否有车", 1).show();
		}

		// A toggle that ends where it started leaves Setting untouched and skips
		// updateUserRequirement.
		if (Setting.userRequirement.car != car)
		{
			Setting.userRequirement.car = car;
			InitUserInfoActivity.RequirementFragment.updateUserRequirement(this.fragment.getActivity());
		}
	}
}
