/*
 * Saves the notification toggle as 1 or -1 through Setting, then binds to the IM service so the
 * service also receives the new value.
 */
package com.elnelio;

import android.content.Intent;
import android.content.ServiceConnection;
import android.view.View;

import com.elnelio.setting.Setting;

class SysActivity$NotificationFragment$1 implements View.OnClickListener
{
	final SysActivity.NotificationFragment fragment;
	ServiceConnection elnelioIMServiceConnection = null;
	
	SysActivity$NotificationFragment$1(SysActivity.NotificationFragment fragment)
	{
		this.fragment = fragment;
	}
	
	public void onClick(View view)
	{
		if (this.fragment.notificationToggleButton.isChecked()) {
			Setting.saveNotification(1);
		} else {
			Setting.saveNotification(-1);
		}
		this.elnelioIMServiceConnection = new SysActivity$NotificationFragment$1$1(this);
		// Flag 1 is Context.BIND_AUTO_CREATE; the connection is kept in a field so the callback
		// can unbind it.
		this.fragment.getActivity().bindService(
				new Intent("com.elnelio.IElneLioIMService").setPackage("com.elnelio"),
				this.elnelioIMServiceConnection, 1);
	}
}
