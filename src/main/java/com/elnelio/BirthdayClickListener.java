/*
 * Opens a date-picker dialog for the user's birthday and starts it at the stored birthday or at a
 * fixed fallback date. The dialog, picker, title view, formatter and pending newBirthday string
 * are package-visible fields. BirthdayDateChangedListener writes to them as the picker moves, and
 * BirthdayOkListener reads them when OK is pressed. onClick must run before either helper fires,
 * because it creates the dialog and looks up the views they use.
 */
package com.elnelio;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.elnelio.InitUserInfoActivity.BasicFragment;
import com.elnelio.lib.Functions;
import com.elnelio.lib.Parameters;
import com.elnelio.setting.Setting;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

class BirthdayClickListener implements OnClickListener {

	SimpleDateFormat simpleDateFormat;
	Dialog dialog;
	DatePicker datePicker;
	private Button okButton;
	String newBirthday;
	TextView titleTextView;
	final BasicFragment fragment;

	BirthdayClickListener(BasicFragment fragment) {
		this.fragment = fragment;
		// The fixed yyyy-MM-dd pattern makes formatted dates match the "-" split that onClick uses
		// to read a stored birthday back.
		simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		dialog = null;
		datePicker = null;
		okButton = null;
		// Stays empty until BirthdayDateChangedListener stores a formatted date here.
		newBirthday = "";
		titleTextView = null;
	}

	@SuppressLint({ "InflateParams", "NewApi" })
	@Override
	public void onClick(View arg0) {
		Calendar calendar = Calendar.getInstance();

		// Defaults are five years before now, June (months are zero-based, so 6 - 1 = 5) and day
		// 15; they are replaced whenever the birthday splits into three numeric parts.
		int y = calendar.get(Calendar.YEAR) - 5;
		int m = 6 - 1;
		int d = 15;

		String birthday = Setting.userInfo.birthday;
		// A stored value shorter than four characters, or one Functions.isDateString rejects, is
		// swapped for the fixed fallback date.
		if (birthday.length() < 4
				|| !Functions.isDateString(birthday)) {
			birthday = "1988-06-15";
		}

		// For example, "1988-06-15" splits into "1988", "06" and "15", giving y = 1988, m = 5 and
		// d = 15.
		String[] birthday_tmp = birthday.split("-");
		if (birthday_tmp.length == 3 && Functions.isNumeric(birthday_tmp[0]) 
			&& Functions.isNumeric(birthday_tmp[1])
			&& Functions.isNumeric(birthday_tmp[2])) {
			y = Integer.parseInt(birthday_tmp[0]);
			m = Integer.parseInt(birthday_tmp[1]) - 1;
			d = Integer.parseInt(birthday_tmp[2]);
		}

		dialog = new Dialog(this.fragment.getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		final View view = LayoutInflater.from(this.fragment.getActivity())
				.inflate(R.layout.layer_setting_datepicker, null);
		dialog.setContentView(view);
		// The views are looked up in the inflated view, which the dialog now hosts.
		dialog.show();
		datePicker = (DatePicker) view
				.findViewById(R.id.settingdatepicker_layer_datetime);
		okButton = (Button) view
				.findViewById(R.id.settingdatepicker_layer_okbtn);
		titleTextView = (TextView) view
				.findViewById(R.id.settingdatepicker_layer_titile);

		// The title's two sign names come from the stored birthday string, not from y, m and d
		// above.
		titleTextView
				.setText("生日-"
						+ Parameters.getAnimalSignById(Parameters
								.getAnimalSignIdByBirthday(Setting.userInfo.birthday))
						+ "/"
						+ Parameters
								.getConstellationString(Parameters
										.getConstellationIdByBirthday(Setting.userInfo.birthday)));

		// Passing this lets the date listener rewrite newBirthday and the title on each change.
		datePicker.init(y, m, d, new BirthdayDateChangedListener(this));

		// setMinDate and setMaxDate exist only from API 11, so on older releases only the year
		// checks in BirthdayDateChangedListener bound the date.
		if (Build.VERSION.SDK_INT >= 11) {
			datePicker.setMinDate(Functions
					.getTimeByString("1915-01-01 00:00:00"));
			datePicker.setMaxDate(Functions
					.getTimeByString("2005-01-01 00:00:00"));
		}

		okButton.setOnClickListener(new BirthdayOkListener(this));
	}

}
