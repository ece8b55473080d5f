/*
 * Handles the server's answer to a password change: status 1 copies the new password into
 * Setting.userAccount and rewrites its database row, and every status is then forwarded to the
 * fragment's updatePasswdHandler.
 */
package com.elnelio;

import com.elnelio.setting.Setting;
import com.elnelio.sync.SyncHome;

class SysActivity$AccountFragment$5$2$1 implements SyncHome.PasswdCallBack
{
	final SysActivity$AccountFragment$5$2 clickListener;
	
	SysActivity$AccountFragment$5$2$1(SysActivity$AccountFragment$5$2 clickListener)
	{
		this.clickListener = clickListener;
	}
	
	public void OnPasswdCallBack(int statuscode)
	{
		if (statuscode == 1)
		{
			Setting.userAccount.passwd = this.clickListener.fragmentListener.fragment.newPasswd;
			SysActivity.initDB(this.clickListener.fragmentListener.fragment.getActivity());
			// Deleting by primid and inserting again replaces the stored account with the updated
			// copy.
			SysActivity.dbUserAccount.deleteByPrimid(Setting.userAccount.primid);
			SysActivity.dbUserAccount.newUserAccount(Setting.userAccount);
		}
		this.clickListener.fragmentListener.fragment.updatePasswdHandler.obtainMessage(statuscode)
				.sendToTarget();
	}
}
