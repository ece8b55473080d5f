/*
 * Handles taps on the auto-update toggle: closes the dialog, stores the flag, shows a toast for
 * the new state and asks the fragment to refresh.
 */
package com.elnelio;

import android.view.View;
import android.widget.Toast;

import com.elnelio.setting.Setting;

class SysActivity$NotificationFragment$4$2 implements View.OnClickListener
{
	final SysActivity$NotificationFragment$4 downloadListener;
	
	SysActivity$NotificationFragment$4$2(SysActivity$NotificationFragment$4 downloadListener)
	{
		this.downloadListener = downloadListener;
	}
	
	public void onClick(View view)
	{
		this.downloadListener.dialog.dismiss();
		// The stored value is inverted: checked (auto-update on) saves -1 and unchecked saves 1,
		// which matches the opener checking the toggle when the saved value is not 1.
		Setting.saveDownloadNewVersionNotification(!this.downloadListener.toggleButton.isChecked()?1:-1);
		if(this.downloadListener.toggleButton.isChecked())
		{
			Toast.makeText(this.downloadListener.fragment.getActivity(), "打开自动更新", Toast.LENGTH_LONG).show();
		}else
		{
			Toast.makeText(this.downloadListener.fragment.getActivity(), "关闭自动更新，发现新版本将提醒", Toast.LENGTH_LONG).show();
		}
		this.downloadListener.fragment.initHandler.obtainMessage().sendToTarget();
	}
}
