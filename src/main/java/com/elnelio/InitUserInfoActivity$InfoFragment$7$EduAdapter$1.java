/*
 * Handles a tap on one edu cell: it dismisses the dialog, then stores the one-based choice and
 * saves only if it differs from Setting.userInfo.edu.
 */
package com.elnelio;

import android.view.View;

import com.elnelio.setting.Setting;

class InitUserInfoActivity$InfoFragment$7$EduAdapter$1 implements View.OnClickListener {
	@Override
	public void onClick(View v) {
		adapter.parent.dialog.dismiss();
		
		// Position 2, the third cell, is stored as 3.
		if( Setting.userInfo.edu != position+1 ) {
			Setting.userInfo.edu = position+1;
			InitUserInfoActivity.InfoFragment.updateUserInfo( adapter.parent.fragment.getActivity() );
		}
	}
	
	private final int position;
	
	final InitUserInfoActivity$InfoFragment$7.EduAdapter adapter;

	InitUserInfoActivity$InfoFragment$7$EduAdapter$1(InitUserInfoActivity$InfoFragment$7.EduAdapter adapter, int position)
    {
		this.adapter = adapter;
		this.position = position;
    }
	
}
