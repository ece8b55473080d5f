/*
 * Handles the friend-lost notification toggle. When Setting.userInfo.lockfriend is 1 the feature
 * is unavailable, so the toggle is forced back to unchecked with a toast; otherwise the checked
 * state is saved as 1 or -1 and a toast confirms it.
 */
package com.elnelio;

import android.view.View;
import android.widget.Toast;

import com.elnelio.setting.Setting;

class SysActivity$NotificationFragment$2 implements View.OnClickListener
{
	final SysActivity.NotificationFragment fragment;
	
	SysActivity$NotificationFragment$2(SysActivity.NotificationFragment fragment)
	{
		this.fragment = fragment;
	}
	
	public void onClick(View view)
	{
		if (Setting.userInfo.lockfriend == 1)
		{
			Toast.makeText(this.fragment.getActivity(), "关闭好友失联功能，该功能失效", Toast.LENGTH_LONG).show();
			this.fragment.friendLostNotificationToggleButton.setChecked(false);
			return;
		}
		if (this.fragment.friendLostNotificationToggleButton.isChecked())
		{
			Setting.saveFriendLostNotification(1);
			Toast.makeText(this.fragment.getActivity(), "好友失联24小时前，会提醒你", Toast.LENGTH_LONG).show();
			return;
		}
		Setting.saveFriendLostNotification(-1);
		Toast.makeText(this.fragment.getActivity(), "好友失联不会提醒你", Toast.LENGTH_LONG).show();
	}
}
