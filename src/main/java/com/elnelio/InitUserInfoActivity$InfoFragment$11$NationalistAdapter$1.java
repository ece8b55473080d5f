/*
 * Handles a tap on one entry of the nationalist grid: it closes the dialog and, when the choice
 * differs, stores it and saves the user info.
 */
package com.elnelio;

import android.view.View;

import com.elnelio.setting.Setting;

class InitUserInfoActivity$InfoFragment$11$NationalistAdapter$1 implements View.OnClickListener {
	@Override
	public void onClick(View v) {
		adapter.parent.dialog.dismiss();
		
		// Stored values are one-based: tapping the first cell (position 0) stores 1, and tapping
		// the current choice only closes the dialog.
		if( Setting.userInfo.nationalist != position+1 ) {
			Setting.userInfo.nationalist = position+1;
			InitUserInfoActivity.InfoFragment.updateUserInfo( adapter.parent.fragment.getActivity() );
		}
	}
	
	private final int position;
	
	final InitUserInfoActivity$InfoFragment$11.NationalistAdapter adapter;

	InitUserInfoActivity$InfoFragment$11$NationalistAdapter$1(InitUserInfoActivity$InfoFragment$11.NationalistAdapter adapter, int position)
    {
		this.adapter = adapter;
		this.position = position;
    }
}
