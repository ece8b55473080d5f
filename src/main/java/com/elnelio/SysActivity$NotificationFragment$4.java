/*
 * Opens the auto-update dialog, sets its toggle from the saved download notification value, and
 * wires a close button and a toggle click handler that saves the choice. The dialog and toggle are
 * kept in fields so both child listeners can reach them.
 */
package com.elnelio;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ToggleButton;

import com.elnelio.setting.Setting;

class SysActivity$NotificationFragment$4 implements View.OnClickListener
{
	Dialog dialog = null;
	private Button okButton = null;
	ToggleButton toggleButton = null;
	final SysActivity.NotificationFragment fragment;
	
	SysActivity$NotificationFragment$4(SysActivity.NotificationFragment fragment)
	{
		this.fragment = fragment;
	}
	
	public void onClick(View view)
	{
		this.dialog = new Dialog(this.fragment.getActivity());
		this.dialog.requestWindowFeature(1);
		View dialogView = LayoutInflater.from(this.fragment.getActivity()).inflate(
						R.layout.layer_sys_notification_download, null);
		this.dialog.setContentView(dialogView);
		this.dialog.show();
		this.okButton = ((Button) dialogView.findViewById(R.id.sysnotificationdownload_layer_cancel));
		this.toggleButton = ((ToggleButton) dialogView
				.findViewById(R.id.sysnotificationdownload_layer_download));
		// Any saved value other than 1, such as -1, shows auto-update as on; 1 shows it as off.
		if(Setting.getDownloadNewVersionNotification()!=1)
		{
			this.toggleButton.setChecked(true);
		}else
		{
			this.toggleButton.setChecked(false);
		}
		this.okButton.setOnClickListener(new SysActivity$NotificationFragment$4$1(this));
		this.toggleButton.setOnClickListener(new SysActivity$NotificationFragment$4$2(this));
	}
}
