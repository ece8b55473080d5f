/*
 * One-shot service connection: once the IM service binds, it calls setNotificationTime and then
 * unbinds the connection held by the dismiss listener.
 */
package com.elnelio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

class SysActivity$NotificationFragment$3$1$1 implements ServiceConnection
{
	final SysActivity$NotificationFragment$3$1 clickListener;
	
	SysActivity$NotificationFragment$3$1$1(SysActivity$NotificationFragment$3$1 clickListener)
	{
		this.clickListener = clickListener;
	}
	
	public void onServiceConnected(ComponentName name, IBinder service)
	{
		try
		{
			IElneLioIMService elnelioIMService = IElneLioIMService.Stub.asInterface(service);
			// The bind starts only after onDismiss has written the range to the database, so this
			// call comes after the save.
			elnelioIMService.setNotificationTime();
			this.clickListener.timeListener.fragment.getActivity().unbindService(
					this.clickListener.elnelioIMServiceConnection);
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
	}
	
	public void onServiceDisconnected(ComponentName name) {}
}
