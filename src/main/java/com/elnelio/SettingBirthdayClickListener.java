/*
 * Edits the user's birthday through a dialog with a date picker. onClick parses the stored
 * birthday into the picker's start date, and the change listener keeps the year within 1915 to
 * 2004 while formatting each accepted date into newBirthday and refreshing the zodiac title. The
 * ok button saves newBirthday only when it is non-empty and differs.
 */
package com.elnelio;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.elnelio.lib.Functions;
import com.elnelio.lib.Parameters;
import com.elnelio.setting.Setting;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

class SettingBirthdayClickListener implements View.OnClickListener
{
	final SettingActivity.BasicFragment fragment;

	SimpleDateFormat simpleDateFormat;
	
	Dialog dialog;
		
	DatePicker datePicker;
	
	private Button okButton;
	
	String newBirthday;

	TextView titleTextView;

	SettingBirthdayClickListener(SettingActivity.BasicFragment fragment)
	{
		this.fragment = fragment;
		
		// The yyyy-MM-dd pattern matches the split on "-" below, so a saved value parses back into
		// the same year, month and day.
		this.simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		
		this.dialog = null;
	    this.datePicker = null;
	    this.okButton = null;
	    
	    this.newBirthday = "";
	    this.titleTextView = null;
	}

	/**
	 * 点击事件处理
	 */
	@SuppressLint({"InflateParams", "NewApi"})
	@Override
	public void onClick(View v)
	{
		Calendar calendar = Calendar.getInstance();
		// Defaults apply only when the split below fails; the month is 0-based as DatePicker
		// expects, so 5 means June.
		int year = calendar.get(Calendar.YEAR) - 5;
		int month = 5;
		int day = 15;

		String birthday = Setting.userInfo.birthday;
		if (birthday.length() < 4 || !Functions.isDateString(birthday))
		{
			// Fallback when the stored value is too short or fails the date check; it then parses
			// to year 1988, month index 5, day 15.
			birthday = "1988-06-15";
		}				

		// 解析生日
		String[] birthdayArr = birthday.split("-");
		if (birthdayArr.length == 3 && Functions.isNumeric(birthdayArr[0]) && Functions.isNumeric(birthdayArr[1]) && Functions.isNumeric(birthdayArr[2]))
		{
			year = Integer.parseInt(birthdayArr[0]);
			// Stored months run 1 to 12 while DatePicker counts from 0, so "1990-03-07" gives
			// month index 2.
			month = Integer.parseInt(birthdayArr[1]) - 1;
			day = Integer.parseInt(birthdayArr[2]);
		}
		
		this.dialog = new Dialog(this.fragment.getActivity());
		this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = LayoutInflater.from(this.fragment.getActivity()).inflate(R.layout.layer_setting_datepicker, null);
		this.dialog.setContentView(view);
		this.dialog.show();
		
		this.datePicker = (DatePicker)view.findViewById(R.id.settingdatepicker_layer_datetime);
		this.okButton = (Button)view.findViewById(R.id.settingdatepicker_layer_okbtn);
		this.titleTextView = (TextView)view.findViewById(R.id.settingdatepicker_layer_titile);
		
		// 设置标题
		this.titleTextView.setText("生日-" + Parameters.getAnimalSignById(Parameters.getAnimalSignIdByBirthday(Setting.userInfo.birthday)) + "/" + Parameters.getConstellationString(Parameters.getConstellationIdByBirthday(Setting.userInfo.birthday)));
		
		this.datePicker.init(year, month, day, new DatePicker.OnDateChangedListener()
		{
			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth)
			{
				// A year of 2005 or later resets the picker to the last day of 2004, passing this
				// same listener back in; years before 1915 reset to its first day.
				if (view.getYear() >= 2005) // 最大2004年
				{
					datePicker.init(2004, 11, 31, this);
					Toast.makeText(fragment.getActivity(), "超出设置日期范围", Toast.LENGTH_LONG).show();
				}
				else if (view.getYear() < 1915) // 最小1915年
				{
					datePicker.init(1915, 0, 1, this);
					Toast.makeText(fragment.getActivity(), "超出设置日期范围", Toast.LENGTH_LONG).show();
				}
				else 
				{
					Calendar calendarTmp = Calendar.getInstance();
					// Hour and minute are zeroed, but only the date reaches the formatted string,
					// so (1990, 2, 7) becomes "1990-03-07".
					calendarTmp.set(year, monthOfYear, dayOfMonth, 0, 0);
					newBirthday = simpleDateFormat.format(calendarTmp.getTime());

					// 重新设置标题
					titleTextView.setText("生日-" + Parameters.getAnimalSignById(Parameters.getAnimalSignIdByBirthday(newBirthday)) + "/" + Parameters.getConstellationString(Parameters.getConstellationIdByBirthday(newBirthday)));
				}
			}
		});

		// 判断版本号
		if (Build.VERSION.SDK_INT >= 11)
		{
			// 年份选择范围
			this.datePicker.setMinDate(Functions.getTimeByString("1915-01-01 00:00:00"));
			// On API 11 and later the widget also bounds the range itself, with the maximum at the
			// first moment of 2005.
			this.datePicker.setMaxDate(Functions.getTimeByString("2005-01-01 00:00:00"));
		}
		
		this.okButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Closing comes first, so the dialog goes away whether or not a save follows.
				dialog.dismiss();

				// 未选择日期时不覆盖原生日
				if (!Functions.isStringEmpty(newBirthday) && !Setting.userInfo.birthday.equals(newBirthday))
				{
					Setting.userInfo.birthday = newBirthday;
					
					SettingActivity.BasicFragment.updateUserInfo(fragment.getActivity());
				}
			}
		});
	}
}
