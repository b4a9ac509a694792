/*
 * Copies each date the Android DatePicker reports into the bound MOMLUIDateTimePicker and, when
 * that picker has a change handler, runs it through the context's function manager with the
 * picker's call context.
 */
package org.fenmevex.moml.core.framework;

import android.widget.DatePicker;

import org.fenmevex.moml.framework.pub.ui.MOMLUIDateTimePicker;

public final class DatePickerDateListener implements DatePicker.OnDateChangedListener {
	
	private MOMLUIDateTimePicker picker = null;
	
	public DatePickerDateListener(MOMLUIDateTimePicker picker) {
		super();
		this.picker = picker;
	}

	@Override
	public final void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		MOMLUIDateTimePicker.setPickerYear(picker, year);
		// DatePicker months are zero-based, so one is added; a change to March arrives as 2 and is
		// stored as 3.
		MOMLUIDateTimePicker.setPickerMonth(picker, monthOfYear+1);
		MOMLUIDateTimePicker.setPickerDay(picker, dayOfMonth);
		if (MOMLUIDateTimePicker.getChangeHandler(picker) != null)
			picker.getMomlContext().getFuncManager().functionExecute(MOMLUIDateTimePicker.getCallContext(picker), MOMLUIDateTimePicker.getChangeHandler(picker));
	}

}
