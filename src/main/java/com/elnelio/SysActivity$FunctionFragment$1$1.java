/*
 * Callback for the lock-friend request: on status 1 it reloads login data through
 * Setting.getLoginData, then forwards every status code to an UnIsFriendHandler created for the
 * fragment.
 */
package com.elnelio;

import com.elnelio.setting.Setting;
import com.elnelio.sync.SyncHome;

class SysActivity$FunctionFragment$1$1 implements SyncHome.LockFriendCallBack
{
	private SysActivity.FunctionFragment.UnIsFriendHandler unIsFriendHandler;
	final SysActivity$FunctionFragment$1 clickListener;
	
	SysActivity$FunctionFragment$1$1(SysActivity$FunctionFragment$1 clickListener)
	{
		this.clickListener = clickListener;
		this.unIsFriendHandler = new SysActivity.FunctionFragment.UnIsFriendHandler(
				this.clickListener.fragment);
	}
	
	public void OnLockFriendCallBack(int statuscode)
	{
		if (statuscode == 1) {
			Setting.getLoginData();
		}
		this.unIsFriendHandler.obtainMessage(statuscode).sendToTarget();
	}
}
