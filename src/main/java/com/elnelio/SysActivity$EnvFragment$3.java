/*
 * Deletes all stored chat messages and dialogs of the signed-in user, behind the same two-tap
 * confirmation as the cache cleaner: a first tap only warns, vibrates and records the time.
 */
package com.elnelio;

import android.os.Vibrator;
import android.view.View;
import android.widget.Toast;

import com.elnelio.setting.Setting;

class SysActivity$EnvFragment$3 implements View.OnClickListener
{
	private long lastClickTime = 0L;
	final SysActivity.EnvFragment fragment;
	
	SysActivity$EnvFragment$3(SysActivity.EnvFragment fragment)
	{
		this.fragment = fragment;
	}
	
	public void onClick(View view)
	{
		// a second tap within two seconds confirms the deletion
		if (System.currentTimeMillis() - this.lastClickTime > 2000L)
		{
			Toast.makeText(this.fragment.getActivity(), "再按一次清理皕信聊天记录", Toast.LENGTH_LONG).show();
			((Vibrator) this.fragment.getActivity().getSystemService("vibrator")).vibrate(100L);
			this.lastClickTime = System.currentTimeMillis();
			return;
		}
		SysActivity.progressBar.setVisibility(View.VISIBLE);
		SysActivity.initDB(this.fragment.getActivity());
		// Both deletes key on Setting.userAccount.primid, so only the current account's records
		// are removed.
		SysActivity.dbIMMessage.deleteByUserPrimid(Setting.userAccount.primid);
		SysActivity.dbIMDialog.deleteByUserPrimid(Setting.userAccount.primid);
		Toast.makeText(this.fragment.getActivity(), "成功删除所有聊天记录", Toast.LENGTH_LONG).show();
		SysActivity.progressBar.setVisibility(View.GONE);
	}
}
