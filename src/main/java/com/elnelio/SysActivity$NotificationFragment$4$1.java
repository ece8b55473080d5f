/*
 * Cancel button for the auto-update dialog: it only closes the dialog, and the toggle's own
 * listener saves the choice.
 */
package com.elnelio;

import android.view.View;

class SysActivity$NotificationFragment$4$1 implements View.OnClickListener
{
	final SysActivity$NotificationFragment$4 downloadListener;
	
	SysActivity$NotificationFragment$4$1(SysActivity$NotificationFragment$4 downloadListener)
	{
		this.downloadListener = downloadListener;
	}
	
	public void onClick(View view)
	{
		this.downloadListener.dialog.dismiss();
	}
}
