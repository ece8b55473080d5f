/*
 * Handles the OK button of the height-range dialog, reading both pickers through the enclosing
 * listener and saving the range to Setting.userRequirement.
 */
package com.elnelio;

import android.view.View;
import android.widget.Toast;

import com.elnelio.setting.Setting;

class InitUserInfoActivity$RequirementFragment$6$1 implements View.OnClickListener
{
	final InitUserInfoActivity$RequirementFragment$6 listener;
	private int minHeight = 0;
	private int maxHeight = 0;
	
	InitUserInfoActivity$RequirementFragment$6$1(InitUserInfoActivity$RequirementFragment$6 listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v)
	{
		this.minHeight = this.listener.minHeightNumberPicker.getValue();
		this.maxHeight = this.listener.maxHeightNumberPicker.getValue();

		// Equal heights are accepted; 180 over 170 shows a long toast that the tallest must exceed
		// the shortest, and the dialog stays open.
		if (this.minHeight > this.maxHeight)
		{
			Toast.makeText(this.listener.fragment.getActivity(), "最高应大于最矮", Toast.LENGTH_LONG).show();
		}
		else
		{
			this.listener.dialog.dismiss();
			// The dialog closes on any valid range; updateUserRequirement runs only if a bound
			// changed.
			if ((Setting.userRequirement.minheight != this.minHeight) || (Setting.userRequirement.maxheight != this.maxHeight))
			{
				Setting.userRequirement.minheight = this.minHeight;
				Setting.userRequirement.maxheight = this.maxHeight;
				InitUserInfoActivity.RequirementFragment.updateUserRequirement(this.listener.fragment.getActivity());
			}
		}
	}
}
