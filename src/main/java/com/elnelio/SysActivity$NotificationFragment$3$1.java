/*
 * When the notification-time dialog is dismissed, saves the chosen range and on/off state, flags
 * time-based notification in Setting, notifies the IM service through a short bind, and asks the
 * fragment to redraw through initHandler. Dismissal is the only save point, so closing the dialog
 * in any way stores the current picker values.
 */
package com.elnelio;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;

import com.elnelio.data.StaticParameters;
import com.elnelio.lib.Parameters;
import com.elnelio.setting.Setting;

class SysActivity$NotificationFragment$3$1 implements DialogInterface.OnDismissListener
{
	final SysActivity$NotificationFragment$3 timeListener;
	ServiceConnection elnelioIMServiceConnection = null;
	
	SysActivity$NotificationFragment$3$1(SysActivity$NotificationFragment$3 timeListener)
	{
		this.timeListener = timeListener;
	}
	
	public void onDismiss(DialogInterface dialog)
	{
		SysActivity.initDB(this.timeListener.fragment.getActivity());
		// The value is stored as "begin;end", e.g. indices 46 and 12 give getNotificationTime(46)
		// + ";" + getNotificationTime(12), which the opener splits on ";". Status is 1 when the
		// toggle is checked, else -1.
		SysActivity.dbSysSetting.update(Setting.userAccount.primid,
				StaticParameters.settingSysNotificationTime,
				Parameters.getNotificationTime(this.timeListener.beginNumberPicker.getValue())
						+ ";"
						+ Parameters.getNotificationTime(this.timeListener.endNumberPicker
								.getValue()), this.timeListener.toggleButton.isChecked() ? 1
				: -1);
		Setting.isNotificationByTime(true);
		this.elnelioIMServiceConnection = new SysActivity$NotificationFragment$3$1$1(this);
		this.timeListener.fragment.getActivity().bindService(
				new Intent("com.elnelio.IElneLioIMService").setPackage("com.elnelio"),
				this.elnelioIMServiceConnection, 1);
		this.timeListener.fragment.initHandler.obtainMessage().sendToTarget();
	}
}
