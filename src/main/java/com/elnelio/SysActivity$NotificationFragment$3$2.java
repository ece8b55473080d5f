/*
 * The OK button only dismisses the dialog; the dismiss listener does the saving.
 */
package com.elnelio;

import android.view.View;

class SysActivity$NotificationFragment$3$2 implements View.OnClickListener
{
	final SysActivity$NotificationFragment$3 timeListener;
	
	SysActivity$NotificationFragment$3$2(SysActivity$NotificationFragment$3 timeListener)
	{
		this.timeListener = timeListener;
	}
	
	public void onClick(View view)
	{
		this.timeListener.dialog.dismiss();
	}
}
