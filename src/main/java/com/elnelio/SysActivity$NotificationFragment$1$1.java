/*
 * Service connection used once per toggle: when the IM service binds, it pushes the notification
 * toggle state as 1 (checked) or -1, then unbinds right away.
 */
package com.elnelio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

class SysActivity$NotificationFragment$1$1 implements ServiceConnection
{
	final SysActivity$NotificationFragment$1 clickListener;
	
	SysActivity$NotificationFragment$1$1(SysActivity$NotificationFragment$1 clickListener)
	{
		this.clickListener = clickListener;
	}
	
	public void onServiceConnected(ComponentName name, IBinder service)
	{
		try
		{
			IElneLioIMService elnelioIMService = IElneLioIMService.Stub.asInterface(service);
			elnelioIMService
					.setNotification(this.clickListener.fragment.notificationToggleButton
							.isChecked() ? 1 : -1);
			// Unbinds with the listener's stored connection, which is this object, so the bind
			// made by the click is released after the single call.
			this.clickListener.fragment.getActivity().unbindService(
					this.clickListener.elnelioIMServiceConnection);
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
	}
	
	public void onServiceDisconnected(ComponentName name) {}
}
