package com.elnelio;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.elnelio.InitUserInfoActivity.InfoFragment;
import com.elnelio.lib.Functions;
import com.elnelio.setting.Setting;

class HeightOkListener implements OnClickListener
{
	final HeightDialogListener owner;
	
	private int height = 0;
	
	HeightOkListener(HeightDialogListener owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void onClick(View view)
	{
		String heightText = owner.heightEditText.getText().toString().trim();
		// Parsing runs only on non-empty text; the accepted range is 50 to 250 inclusive, so 175
		// passes while 49 and 251 are rejected. The field takes whole numbers only (its inputType), so
		// parseInt is given an integer.
		if(Functions.isStringEmpty(heightText) 
			|| (this.height = Integer.parseInt(heightText)) < 50 
			|| this.height > 250)
		{
			Toast.makeText(owner.fragment.getActivity(), "请填写合法的身高[50CM-250CM]", Toast.LENGTH_LONG).show();
		}
		else
		{
			owner.dialog.dismiss();
			// Saves and calls updateUserInfo only when the height actually changed.
			if(Setting.userInfo.height != Integer.parseInt(heightText))
			{
				Setting.userInfo.height = Integer.parseInt(heightText);
				InfoFragment.updateUserInfo(owner.fragment.getActivity());
			}
		}
	}
}
