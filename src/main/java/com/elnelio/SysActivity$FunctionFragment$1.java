/*
 * Sends the lock-friend setting to the server when the toggle is tapped, showing the activity's
 * progress bar; the result goes to the callback class.
 */
package com.elnelio;

import android.view.View;

import com.elnelio.setting.Setting;
import com.elnelio.sync.SyncHome;

class SysActivity$FunctionFragment$1 implements View.OnClickListener
{
	final SysActivity.FunctionFragment fragment;
	
	SysActivity$FunctionFragment$1(SysActivity.FunctionFragment fragment)
	{
		this.fragment = fragment;
	}
	
	public void onClick(View view)
	{
		SysActivity.progressBar.setVisibility(View.VISIBLE);
		// Unchecked maps to 1 and checked to -1, the same 1/-1 convention used for the other
		// settings here.
		int lockFriend = 1;
		if (this.fragment.unIsFriendToggleButton.isChecked()) {
			lockFriend = -1;
		}
		SyncHome syncHome = new SyncHome(Setting.homeURL, Setting.encoding,
				this.fragment.getActivity());
		syncHome.lockFriend(lockFriend);
		syncHome.setOnLockFriendCallBack(new SysActivity$FunctionFragment$1$1(this));
	}
}
