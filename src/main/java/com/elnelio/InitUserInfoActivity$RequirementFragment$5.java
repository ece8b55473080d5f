/*
 * Opens a dialog with two age pickers limited to 18–70 and an OK button handled by
 * InitUserInfoActivity$RequirementFragment$5$1. The pickers start at the stored requirement or,
 * failing that, at a range derived from the user's age and gender. They are kept in
 * package-visible fields so the OK handler can read them.
 */
package com.elnelio;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.elnelio.lib.Functions;
import com.elnelio.setting.Setting;

import net.simonvt.numberpicker.NumberPicker;

class InitUserInfoActivity$RequirementFragment$5 implements View.OnClickListener
{
	final InitUserInfoActivity.RequirementFragment fragment;
	Dialog dialog = null;
	private Button okButton = null;
	NumberPicker minAgeNumberPicker = null;
	NumberPicker maxAgeNumberPicker = null;

	InitUserInfoActivity$RequirementFragment$5(InitUserInfoActivity.RequirementFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v)
	{
		this.dialog = new Dialog(this.fragment.getActivity());
		this.dialog.requestWindowFeature(1);

		LayoutInflater inflater = LayoutInflater.from(this.fragment.getActivity());
		View view = inflater.inflate(R.layout.layer_setting_requirementage, null);
		this.dialog.setContentView(view);
		this.dialog.show();

		this.minAgeNumberPicker = ((NumberPicker)view.findViewById(R.id.settingrequirementage_layer_minage));
		this.maxAgeNumberPicker = ((NumberPicker)view.findViewById(R.id.settingrequirementage_layer_maxage));
		this.okButton = ((Button)view.findViewById(R.id.settingrequirementage_layer_okbtn));

		int minAge = 0;
		int maxAge = 0;
		// A stored range is used only when both bounds are positive; a zero in either falls back
		// to derived defaults.
		if ((Setting.userRequirement.minage > 0) && (Setting.userRequirement.maxage > 0))
		{
			minAge = Setting.userRequirement.minage;
			maxAge = Setting.userRequirement.maxage;
		}
		else
		{
			int myAge = Functions.getAgeByBirthday(Setting.userInfo.birthday);
			// Clamped first, so a 16-year-old is treated as 18.
			if (myAge < 18)
			{
				myAge = 18;
			}

			// Gender 1 gets [age, age+10], any other [age-10, age+3]: age 25 gives 25–35 or 15–28,
			// and the floor below turns that 15 into 18.
			if (Setting.userInfo.gender == 1)
			{
				minAge = myAge;
				maxAge = myAge + 10;
			}
			else
			{
				minAge = myAge - 10;
				maxAge = myAge + 3;
			}
			if (minAge < 18)
			{
				minAge = 18;
			}
			if (maxAge < 18)
			{
				maxAge = 18;
			}
		}

		this.minAgeNumberPicker.setMinValue(18);
		this.minAgeNumberPicker.setMaxValue(70);
		this.minAgeNumberPicker.setValue(minAge);

		this.maxAgeNumberPicker.setMinValue(18);
		this.maxAgeNumberPicker.setMaxValue(70);
		this.maxAgeNumberPicker.setValue(maxAge);

		this.okButton.setOnClickListener(new InitUserInfoActivity$RequirementFragment$5$1(this));
	}
}
