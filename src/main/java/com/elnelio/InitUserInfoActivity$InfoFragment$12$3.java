/*
 * Handles the portrait dialog's OK button: it trims the text, closes the dialog, and saves only
 * when the text changed.
 */
package com.elnelio;

import android.view.View;

import com.elnelio.setting.Setting;

class InitUserInfoActivity$InfoFragment$12$3 implements View.OnClickListener {
	@Override
	public void onClick(View v) {
		content = parent.contentEditText.getText().toString().trim();
		
		parent.dialog.dismiss();
		
		// The comparison uses the trimmed text, so adding only surrounding spaces saves nothing.
		if( Setting.userInfo.portait.equals( content ) == false ) {
			Setting.userInfo.portait = content;
			InitUserInfoActivity.InfoFragment.updateUserInfo( parent.fragment.getActivity() );
		}
	}
	
	final InitUserInfoActivity$InfoFragment$12 parent;
	
	InitUserInfoActivity$InfoFragment$12$3(InitUserInfoActivity$InfoFragment$12 parent) {
		this.parent = parent;
        
        content = "";
	}
	
	private String content;
}
