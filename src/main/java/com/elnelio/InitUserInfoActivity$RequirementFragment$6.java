/*
 * Opens a dialog with two height pickers (50–250) and an OK button handled by
 * InitUserInfoActivity$RequirementFragment$6$1. The pickers start at the stored requirement when
 * both bounds are positive, otherwise at a range built from the user's height and gender. They are
 * kept in package-visible fields for the OK handler to read.
 */
package com.elnelio;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.elnelio.setting.Setting;

import net.simonvt.numberpicker.NumberPicker;

class InitUserInfoActivity$RequirementFragment$6 implements View.OnClickListener
{
	final InitUserInfoActivity.RequirementFragment fragment;
	Dialog dialog = null;
	private Button okButton = null;
	NumberPicker minHeightNumberPicker = null;
	NumberPicker maxHeightNumberPicker = null;

	InitUserInfoActivity$RequirementFragment$6(InitUserInfoActivity.RequirementFragment fragment)
	{
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v)
	{
		dialog = new Dialog(this.fragment.getActivity());
		dialog.requestWindowFeature(1);

		LayoutInflater inflater = LayoutInflater.from(this.fragment.getActivity());
		View view = inflater.inflate(R.layout.layer_setting_requirementheight, null);
		dialog.setContentView(view);
		dialog.show();

		this.minHeightNumberPicker = ((NumberPicker)view.findViewById(R.id.settingrequirementheight_layer_minheight));
		this.maxHeightNumberPicker = ((NumberPicker)view.findViewById(R.id.settingrequirementheight_layer_maxheight));
		this.okButton = ((Button)view.findViewById(R.id.settingrequirementheight_layer_okbtn));

		int minHeight = 0;
		int maxHeight = 0;
		if ((Setting.userRequirement.minheight > 0) && (Setting.userRequirement.maxheight > 0))
		{
			minHeight = Setting.userRequirement.minheight;
			maxHeight = Setting.userRequirement.maxheight;
		}
		else
		{
			int myHeight = Setting.userInfo.height;
			// Heights below 100 are replaced by 163 for gender 1 and 175 otherwise before the
			// range is built.
			if (myHeight < 100)
			{
				if (Setting.userInfo.gender == 1)
				{
					myHeight = 163;
				}
				else
				{
					myHeight = 175;
				}
			}

			// Gender 1 looks 5–15 above, others 5–15 below: 160 gives 165–175, and a height of 0
			// for other genders becomes 175, giving 160–170.
			if (Setting.userInfo.gender == 1)
			{
				minHeight = myHeight + 5;
				maxHeight = myHeight + 15;
			}
			else
			{
				minHeight = myHeight - 15;
				maxHeight = myHeight - 5;
			}
			// A bound under 100 falls back to the user's own height; since myHeight is at least
			// 100 here, only other genders with myHeight below 115 can reach this.
			if (minHeight < 100)
			{
				minHeight = myHeight;
			}
			if (maxHeight < 100)
			{
				maxHeight = myHeight;
			}
		}

		this.minHeightNumberPicker.setMinValue(50);
		this.minHeightNumberPicker.setMaxValue(250);
		this.minHeightNumberPicker.setValue(minHeight);

		this.maxHeightNumberPicker.setMinValue(50);
		this.maxHeightNumberPicker.setMaxValue(250);
		this.maxHeightNumberPicker.setValue(maxHeight);

		this.okButton.setOnClickListener(new InitUserInfoActivity$RequirementFragment$6$1(this));
	}
}
