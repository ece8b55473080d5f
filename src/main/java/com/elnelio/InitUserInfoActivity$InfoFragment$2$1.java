/*
 * Validates and saves the weight typed into the weight dialog when OK is pressed.
 */
package com.elnelio;

import android.view.View;
import android.widget.Toast;

import com.elnelio.lib.Functions;
import com.elnelio.setting.Setting;

class InitUserInfoActivity$InfoFragment$2$1 implements View.OnClickListener {
	@Override
	public void onClick(View v) {
		String weightString = parent.weightEditText.getText().toString().trim();
		
		// Input that is empty, non-numeric, or outside 20 to 250 inclusive is rejected with a
		// toast and the dialog stays open; for example 19.5 fails and 250 passes. The parse inside
		// the condition runs only after isFloat succeeds.
		if( Functions.isStringEmpty(weightString) == true ||
			Functions.isFloat( weightString ) == false ||
			(weight=Float.parseFloat( weightString )) < 20 || 
			weight > 250 ) {
			
			Toast.makeText( parent.fragment.getActivity(), "请填写合法的体重[20KG-250KG]", Toast.LENGTH_LONG ).show();
			
			return;
		}
		
		parent.dialog.dismiss();
		
		if( (weight=Float.parseFloat( weightString )) != Setting.userInfo.weight ) {
			Setting.userInfo.weight = weight;
			InitUserInfoActivity.InfoFragment.updateUserInfo( parent.fragment.getActivity() );
		}
	}
	
	private float weight;
	
	final InitUserInfoActivity$InfoFragment$2 parent;

    InitUserInfoActivity$InfoFragment$2$1(InitUserInfoActivity$InfoFragment$2 parent) {
		this.parent = parent;
        
        weight = 0;
    }
}
