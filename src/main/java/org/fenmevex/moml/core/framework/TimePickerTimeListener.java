/*
 * Converts the 24-hour time from Android's TimePicker into a 12-hour hour plus "am" or "pm" on the
 * bound MOMLUIDateTimePicker and stores the minute. If the picker has a change handler, it runs
 * that handler.
 */
package org.fenmevex.moml.core.framework;

import android.widget.TimePicker;

import java.util.Calendar;

import org.fenmevex.moml.framework.pub.ui.MOMLUIDateTimePicker;

public final class TimePickerTimeListener implements TimePicker.OnTimeChangedListener {
	
	private MOMLUIDateTimePicker picker = null;
	
	private Calendar calendar;
	
	public TimePickerTimeListener(MOMLUIDateTimePicker picker) {
		super();
		this.picker = picker;
		// One Calendar is reused for every change; only HOUR_OF_DAY is set on it, and it is used
		// just to derive AM_PM and HOUR.
		calendar = Calendar.getInstance();
	}

	@Override
	public final void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
		// For example, hourOfDay 15 gives PM, hourOfDay 0 gives AM, and hourOfDay 12 gives PM.
		if (calendar.get(Calendar.AM_PM) == Calendar.AM)
			MOMLUIDateTimePicker.setPickerAmPm(picker, "am");
		else
			MOMLUIDateTimePicker.setPickerAmPm(picker, "pm");
		// Calendar.HOUR runs from 0 to 11, so 15 is stored as 3, and both midnight and noon are
		// stored as 0.
		MOMLUIDateTimePicker.setPickerHour(picker, calendar.get(Calendar.HOUR));
		MOMLUIDateTimePicker.setPickerMinute(picker, minute);
		if (MOMLUIDateTimePicker.getChangeHandler(picker) != null)
			picker.getMomlContext().getFuncManager().functionExecute(MOMLUIDateTimePicker.getCallContext(picker), MOMLUIDateTimePicker.getChangeHandler(picker));
	}

}
