/*
 * Handles the OK button of the age-range dialog, reading both pickers through the enclosing
 * listener and saving the range to Setting.userRequirement.
 */
package com.elnelio;

import android.view.View;
import android.widget.Toast;

import com.elnelio.setting.Setting;

class InitUserInfoActivity$RequirementFragment$5$1 implements View.OnClickListener
{
	final InitUserInfoActivity$RequirementFragment$5 listener;
	private int minAge = 0;
	private int maxAge = 0;
	
	InitUserInfoActivity$RequirementFragment$5$1(InitUserInfoActivity$RequirementFragment$5 listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v)
	{
		this.minAge = this.listener.minAgeNumberPicker.getValue();
		this.maxAge = this.listener.maxAgeNumberPicker.getValue();

		// Equal ages pass; min 30 with max 25 shows a long toast that the maximum must exceed the
		// minimum and keeps the dialog open for correction.
		if (this.minAge > this.maxAge)
		{
			Toast.makeText(this.listener.fragment.getActivity(), "最大接受年龄应大于最小接受年龄", Toast.LENGTH_LONG).show();
		}
		else
		{
			this.listener.dialog.dismiss();
			// A range equal to the stored one closes the dialog without saving.
			if ((Setting.userRequirement.minage != this.minAge) || (Setting.userRequirement.maxage != this.maxAge))
			{
				Setting.userRequirement.minage = this.minAge;
				Setting.userRequirement.maxage = this.maxAge;
				InitUserInfoActivity.RequirementFragment.updateUserRequirement(this.listener.fragment.getActivity());
			}
		}
	}
}
