/*
 * Opens the notification-time dialog: it inflates the layout, loads the saved setting for the
 * current account, and sets the toggle and both pickers from it before attaching listeners. The
 * dialog, pickers and toggle are kept in fields because the dismiss listener reads them to save
 * the range, while the OK button only closes the dialog.
 */
package com.elnelio;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ToggleButton;

import com.elnelio.data.StaticParameters;
import com.elnelio.data.SysSetting;
import com.elnelio.lib.Parameters;
import com.elnelio.setting.Setting;

import net.simonvt.numberpicker.NumberPicker;

class SysActivity$NotificationFragment$3 implements View.OnClickListener
{
	Dialog dialog = null;
	private Button okButton = null;
	NumberPicker beginNumberPicker = null;
	NumberPicker endNumberPicker = null;
	ToggleButton toggleButton = null;
	final SysActivity.NotificationFragment fragment;
	
	SysActivity$NotificationFragment$3(SysActivity.NotificationFragment fragment)
	{
		this.fragment = fragment;
	}
	
	public void onClick(View view)
	{
		SysSetting sysSetting = null;
		// picker indices used when no time range has been saved
		int begin = 46;
		int end = 12;
		this.dialog = new Dialog(this.fragment.getActivity());
		this.dialog.requestWindowFeature(1);
		View dialogView = LayoutInflater.from(this.fragment.getActivity()).inflate(
						R.layout.layer_sys_notification_time, null);
		this.dialog.setContentView(dialogView);
		this.dialog.show();
		this.okButton = ((Button) dialogView.findViewById(R.id.sysnotificationtime_layer_okbtn));
		this.beginNumberPicker = ((NumberPicker) dialogView
				.findViewById(R.id.sysnotificationtime_layer_begintime));
		this.endNumberPicker = ((NumberPicker) dialogView
				.findViewById(R.id.sysnotificationtime_layer_endtime));
		this.toggleButton = ((ToggleButton) dialogView
				.findViewById(R.id.sysnotificationtime_layer_toggle));
		SysActivity.initDB(this.fragment.getActivity());
		sysSetting = SysActivity.dbSysSetting.getInfoArrByKey(Setting.userAccount.primid, StaticParameters.settingSysNotificationTime);
		// Status 1 checks the toggle; any other value leaves it unchecked.
		if(sysSetting.status ==1)
		{
			toggleButton.setChecked(true);
		}else
		{
			toggleButton.setChecked(false);
		}
		// primid > 0 marks a row that was actually stored; only then is its val parsed, so with no
		// row the default indices stay.
		if(sysSetting.primid > 0)
		{
			String[] times = sysSetting.val.split(";");
			// The value has to split into exactly two parts; e.g. "a;b" yields begin and end
			// indices, while a value with no ";" keeps the defaults.
			if(times.length==2)
			{
				begin = Parameters.getNotificationTimeIndex(times[0]);
				end = Parameters.getNotificationTimeIndex(times[1]);
			}
		}
		// Both pickers show the same list of times with values 0 to length-1, so the stored
		// indices map straight to list positions.
		this.beginNumberPicker.setDisplayedValues(Parameters.getNotificationTimes());
		this.beginNumberPicker.setMinValue(0);
		this.beginNumberPicker.setMaxValue(Parameters.getNotificationTimes().length - 1);
		this.beginNumberPicker.setValue(begin);
		this.endNumberPicker.setDisplayedValues(Parameters.getNotificationTimes());
		this.endNumberPicker.setMinValue(0);
		this.endNumberPicker.setMaxValue(Parameters.getNotificationTimes().length - 1);
		this.endNumberPicker.setValue(end);
		this.dialog.setOnDismissListener(new SysActivity$NotificationFragment$3$1(this));
		this.okButton.setOnClickListener(new SysActivity$NotificationFragment$3$2(this));
	}
}
