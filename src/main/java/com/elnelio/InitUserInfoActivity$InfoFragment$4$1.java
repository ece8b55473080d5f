/*
 * Reads the value typed into the incoming dialog when OK is pressed, rejects values of 10000 or
 * more, and saves the value when it changed.
 */
package com.elnelio;

import android.view.View;
import android.widget.Toast;

import com.elnelio.lib.Functions;
import com.elnelio.setting.Setting;

class InitUserInfoActivity$InfoFragment$4$1 implements View.OnClickListener {
	@Override
	public void onClick(View v) {
		String incomingString = parent.incomingEditText.getText().toString().trim();
		// Anything empty, not an integer, or negative becomes 0. For example "-5" parses to -5,
		// fails the test and is reset to 0, and clearing the box stores 0.
		if( Functions.isStringEmpty( incomingString ) == false && 
			Functions.isInteger( incomingString ) == true && 
			(incoming=Integer.parseInt(incomingString)) >= 0 ) {
			
		}
		else {
			incoming = 0;
		}
		if( incoming >= 10000 ) {
			Toast.makeText( parent.fragment.getActivity(), "收入不能超过1亿", Toast.LENGTH_LONG ).show();
			
			return;
		}
		
		parent.dialog.dismiss();
		
		if( Setting.userInfo.incoming != incoming ) {
			Setting.userInfo.incoming = incoming;
			InitUserInfoActivity.InfoFragment.updateUserInfo( parent.fragment.getActivity() );
		}
	}
	
	private int incoming;
	
	final InitUserInfoActivity$InfoFragment$4 parent;

    InitUserInfoActivity$InfoFragment$4$1(InitUserInfoActivity$InfoFragment$4 parent) {
		this.parent = parent;
        
        incoming = 0;
    }
}
