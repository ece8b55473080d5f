/*
 * Handles the OK button of the minimum-income dialog: it parses the trimmed text, rejects values
 * of 10000 or more, and otherwise closes the dialog and saves the value.
 */
package com.elnelio;

import android.view.View;
import android.widget.Toast;

import com.elnelio.lib.Functions;
import com.elnelio.setting.Setting;

class InitUserInfoActivity$RequirementFragment$8$1 implements View.OnClickListener
{
	final InitUserInfoActivity$RequirementFragment$8 listener;
	private int incoming = 0;
	
	InitUserInfoActivity$RequirementFragment$8$1(InitUserInfoActivity$RequirementFragment$8 listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v)
	{
		String incomingString = this.listener.incomingEditText.getText().toString().trim();
		// Text that is empty or fails Functions.isInteger becomes 0, as does a negative number
		// such as -5.
		if ((!Functions.isStringEmpty(incomingString)) && (Functions.isInteger(incomingString)))
		{
			this.incoming = Integer.parseInt(incomingString);
			if (this.incoming < 0)
			{
				this.incoming = 0;
			}
		}
		else
		{
			this.incoming = 0;
		}

		// The toast puts this limit at 100 million, so 9999 is the largest value saved; 12000
		// keeps the dialog open.
		if (this.incoming >= 10000)
		{
			Toast.makeText(this.listener.fragment.getActivity(), "要求最低年收入不能超过1亿", Toast.LENGTH_LONG).show();
		}
		else
		{
			this.listener.dialog.dismiss();
			if (Setting.userRequirement.incoming != this.incoming)
			{
				Setting.userRequirement.incoming = this.incoming;
				InitUserInfoActivity.RequirementFragment.updateUserRequirement(this.listener.fragment.getActivity());
			}
		}
	}
}
