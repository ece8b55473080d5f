/*
 * Keeps the birthday picker's year between 1915 and 2004 and copies each accepted date into the
 * owning BirthdayClickListener. Each change either resets the picker to a boundary date and shows
 * a toast, or formats the new date into owner.newBirthday and rebuilds the title from it.
 */
package com.elnelio;

import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;
import android.widget.Toast;

import com.elnelio.lib.Parameters;

import java.util.Calendar;

class BirthdayDateChangedListener implements OnDateChangedListener {

	final BirthdayClickListener owner;

	BirthdayDateChangedListener(BirthdayClickListener listener) {
		owner = listener;
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		// Any year from 2005 on snaps to 2005-01-01 (month 0 is January). Re-initialising with
		// this keeps later changes flowing to this listener.
		if (view.getYear() >= 2005) {
			this.owner.datePicker.init(2005, 0, 1, this);
			updateBirthday(2005, 0, 1);
			Toast.makeText(this.owner.fragment.getActivity(), "超出设置日期范围",
					Toast.LENGTH_LONG).show();
		} else {
			if (view.getYear() < 1915) {
				this.owner.datePicker.init(1915, 0, 1, this);
				updateBirthday(1915, 0, 1);
				Toast.makeText(this.owner.fragment.getActivity(), "超出设置日期范围",
						Toast.LENGTH_LONG).show();
			} else {
				updateBirthday(year, monthOfYear, dayOfMonth);
			}
		}
	}

	/**
	 * The Calendar month is zero-based, so (1990, 2, 7) formats as "1990-03-07". The title is then
	 * recomputed from that string.
	 */
	private void updateBirthday(int year, int monthOfYear, int dayOfMonth) {
		Calendar calendarTmp = Calendar.getInstance();
		calendarTmp.set(year, monthOfYear, dayOfMonth, 0, 0);
		String s = this.owner.simpleDateFormat
				.format(calendarTmp.getTime());
		this.owner.newBirthday = s;
		this.owner.titleTextView
				.setText("生日-"
						+ Parameters
								.getAnimalSignById(Parameters
										.getAnimalSignIdByBirthday(this.owner.newBirthday))
						+ "/"
						+ Parameters
								.getConstellationString(Parameters
										.getConstellationIdByBirthday(this.owner.newBirthday)));
	}
}
