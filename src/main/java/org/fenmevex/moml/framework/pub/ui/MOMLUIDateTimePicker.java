/*
 * Shows an Android DatePicker or TimePicker, chosen by the "type" attribute, which
 * setMOMLAttribute reads after the superclass has applied its attributes. The picker values are
 * kept in fields: the month is stored 1-based and turned into DatePicker's 0-based month in
 * applyDate, and the hour is held on a 24-hour clock alongside a lowercase "am"/"pm" marker. The
 * public static accessors let other code read or write those fields, the change handler and the
 * call context given an instance. Only the picker for the chosen type is built, so the date
 * setters need the date picker and the time setters need the time picker.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.view.View;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.TimePicker;

import java.lang.reflect.Method;
import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

import org.fenmevex.moml.core.framework.AttributedFrameLayout;
import org.fenmevex.moml.core.framework.ComponentElement;
import org.fenmevex.moml.core.framework.DatePickerDateListener;
import org.fenmevex.moml.core.framework.ScriptEvaluator;
import org.fenmevex.moml.core.framework.TimePickerTimeListener;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

/**
 * Date or time picker.
 */
public class MOMLUIDateTimePicker extends AttributedFrameLayout {
	private int year, month, day;
	private int hour, minute;
	private String amPm, pickerType;
	private DatePicker datePicker;
	private TimePicker timePicker;
	private CallContext callContext;

	private DatePicker.OnDateChangedListener dateListener = new DatePickerDateListener(this);
	private TimePicker.OnTimeChangedListener timeListener = new TimePickerTimeListener(this);

	private String changeHandler;

	public MOMLUIDateTimePicker(MOMLContext momlContext, MOMLUIFrameLayout parent, ComponentElement uiObject) {
		super(momlContext, parent, uiObject);
	}

	/**
	 * Any type other than "date" or "time" falls back to the date picker. pickerType must already
	 * be set, which setMOMLAttribute does.
	 */
	private View currentView()
	{
		View view = null;
		if (pickerType.equals("date")) {
			view = datePicker;
		} else if (pickerType.equals("time")) {
			view = timePicker;
		} else {
			view = datePicker;
		}

		return view;
	}

	public static String getChangeHandler(MOMLUIDateTimePicker picker) {
		return picker.changeHandler;
	}
	public static void setPickerYear(MOMLUIDateTimePicker picker, int year) {
		picker.year = year;
	}

	public static void setPickerHour(MOMLUIDateTimePicker picker, int hour) {
		picker.hour = hour;
	}

	public static void setPickerAmPm(MOMLUIDateTimePicker picker, String amPm) {
		picker.amPm = amPm;
	}

	public static CallContext getCallContext(MOMLUIDateTimePicker picker) {
		return picker.callContext;
	}
	private void initDateToday() {
		Calendar cal = Calendar.getInstance();
		this.year = cal.get(Calendar.YEAR);
		// Calendar.MONTH is 0-based, so March becomes 3 here.
		this.month = cal.get(Calendar.MONTH) + 1;
		this.day = cal.get(Calendar.DAY_OF_MONTH);
	}

	public static void setPickerMonth(MOMLUIDateTimePicker picker, int month) {
		picker.month = month;
	}

	public static void setPickerMinute(MOMLUIDateTimePicker picker, int minute) {
		picker.minute = minute;
	}

	private void initTimeNow() {
		Calendar cal = Calendar.getInstance();
		DateFormatSymbols dfs = new DateFormatSymbols(Locale.ENGLISH);
		// English symbols lowercased give "am" or "pm". HOUR_OF_DAY keeps the 24-hour value, so
		// 3:05 pm is stored as amPm "pm", hour 15, minute 5.
		this.amPm = dfs.getAmPmStrings()[cal.get(Calendar.AM_PM)].toLowerCase(Locale.US);
		this.hour = cal.get(Calendar.HOUR_OF_DAY);
		this.minute = cal.get(Calendar.MINUTE);
	}

	public static void setPickerDay(MOMLUIDateTimePicker picker, int day) {
		picker.day = day;
	}

	private void initDatePicker()
	{
		String yearStr = this.uiElement.getAttrValue("year");
		String monthStr = this.uiElement.getAttrValue("month");
		String dayStr = this.uiElement.getAttrValue("day");

		// Attributes override the values set by initDateToday. A non-numeric value makes
		// Integer.parseInt throw NumberFormatException.
		if (yearStr != null) this.year = Integer.parseInt(yearStr);
		if (monthStr != null) this.month = Integer.parseInt(monthStr);
		if (dayStr != null) this.day = Integer.parseInt(dayStr);

		datePicker = new DatePicker(this.getWindowContext());
		Method method = null;
		try {
			// Looked up by reflection. If the method is missing or the call fails, the exception
			// is swallowed and the picker keeps its default look.
			method = DatePicker.class.getMethod("setCalendarViewShown", new Class[] { boolean.class });
			if (method != null) {
				method.invoke(datePicker, new Object[] { false } );
			}
		} catch (Exception e) { }

		try {
			method = DatePicker.class.getMethod("setSpinnersShown", new Class[] { boolean.class });
			if (method != null) {
				method.invoke(datePicker, new Object[] { true } );
			}
		} catch (Exception e) { }

		applyDate();
	}

	private void initChangeCallback() {
		String callback = this.uiElement.getAttrValue("onChangeSelect");
		if (callback != null) {
			this.callContext = new CallContext(this);
			// Keeps the text after the first "." up to the first "}". "{page.onPick}" gives
			// "onPick". A value with no "." starts from index 0, so "{onPick}" gives "{onPick". A
			// value with no "}" makes substring throw.
			this.changeHandler = callback.substring(callback.indexOf(".")+1, callback.indexOf("}"));
		}
	}

	private void applyDate()
	{
		// Converts back to a 0-based month, so a stored 3 opens the picker on March.
		datePicker.init(this.year, this.month-1, this.day, dateListener);
	}

	public static ObjectApiInfo objApiInfo;
	public static ObjectApiInfo getObjectApiInfo() {
		if (objApiInfo == null) {
			objApiInfo = ObjectApiInfo.createObjectApiInfo("DATETIMEPICKER", "1.0.0", "1.0.0", "", MOMLUIDateTimePicker.class.getSuperclass());
			objApiInfo.registerProperty("year", null, "1.0.0", "1.0.0", "");
			objApiInfo.registerProperty("month", null, "1.0.0", "1.0.0", "");
			objApiInfo.registerProperty("day", null, "1.0.0", "1.0.0", "");
			// ampm and type carry a second name, matching the getAmPm and getPickerType accessors.
			objApiInfo.registerProperty("ampm", "AmPm", "1.0.0", "1.0.0", "");
			objApiInfo.registerProperty("hour", null, "1.0.0", "1.0.0", "");
			objApiInfo.registerProperty("minute", null, "1.0.0", "1.0.0", "");
			objApiInfo.registerProperty("type", "pickerType", "1.0.0", "1.0.0", "");
			objApiInfo.registerMethod("setDate", "setDatePicker", 0, "1.0.0", "1.0.0", "");
			objApiInfo.registerMethod("setDate", "setDatePicker", 3, "1.0.0", "1.0.0", "");
			objApiInfo.registerMethod("setTime", "setTimePicker", 0, "1.0.0", "1.0.0", "");
			objApiInfo.registerMethod("setTime", "setTimePicker", 3, "1.0.0", "1.0.0", "");
		}
		return objApiInfo;
	}

	public String getAmPm() {
		return this.amPm;
	}

	@Override
	public View getCtrlView() {
		return currentView();
	}

	public int getDay() {
		return this.day;
	}

	@Override
	protected final String getDefaultAttrValue(String key) {
		// Returns null for every key, so none of the superclass defaults apply here.
		return null;
	}

	public int getHour() {
		return this.hour;
	}

	public int getMinute() {
		return this.minute;
	}

	public int getMonth() {
		return this.month;
	}

	public String getPickerType() {
		return this.pickerType;
	}

	public int getYear() {
		return this.year;
	}

	public void setAmPm(String amPm) {
		this.amPm = amPm;
	}

	public void setDatePicker(int year, int month, int day) {

		// Nothing happens, and the fields stay unchanged, until a date picker has been built.
		if (datePicker == null) return;

		String yearStr = Integer.toString(year);
		String monthStr = Integer.toString(month);
		String dayStr = Integer.toString(day);

		if (yearStr != null) this.year = Integer.parseInt(yearStr);
		if (monthStr != null) this.month = Integer.parseInt(monthStr);
		if (dayStr != null) this.day = Integer.parseInt(dayStr);

		applyDate();
	}

	public void setDay(int day) {
		// applyDate uses the date picker directly, so this needs type "date". The same holds for
		// setMonth and setYear.
		this.day = day;

		applyDate();
	}

	public void setHour(int hour) {
		// Adds 12 only to hours below 12 when amPm is "pm", so 12 pm stays 12. A null amPm throws.
		this.hour = this.amPm.equals("pm") && hour < 12 ? hour + 12 : hour;
		timePicker.setCurrentHour(this.hour);
	}

	@Override
	protected void setMOMLAttribute()
	{
		super.setMOMLAttribute();

		// Runs after the superclass so the type attribute has been processed before the picker is
		// built.
		setPickerType(getAttrValue("type"));
	}

	public void setMinute(int minute) {
		this.minute = minute;
		// Needs the time picker, so it only works for type "time".
		timePicker.setCurrentMinute(this.minute);
	}

	public void setMonth(int month) {
		this.month = month;

		applyDate();
	}

	public void setPickerType(String pickerType) {

		CallContext callCtx = new CallContext(this);

		ScriptEvaluator evaluator = new ScriptEvaluator(this.getMomlContext(), callCtx, null);
		// The null check below tests the raw argument, so a missing type becomes "date". An
		// evaluated result other than "date" or "time" builds no picker.
		this.pickerType = evaluator.evaluateTemplate(pickerType);

		if (pickerType == null) {
			this.pickerType = "date";
		}

		if (this.pickerType.equals("date")) {
			// Starts from today's date; the attributes then override it.
			initDateToday();
			initDatePicker();
			initChangeCallback();

			addView(datePicker);
			datePicker.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		} else if (this.pickerType.equals("time")){
			initTimeNow();
			// Builds the picker from the current time and the attributes before the change
			// callback is read.
			setTimePicker();
			initChangeCallback();

			addView(timePicker);
			timePicker.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		}
	}

	public void setTimePicker() {
		String amPm = this.uiElement.getAttrValue("ampm");
		String hourStr = this.uiElement.getAttrValue("hour");
		String minuteStr = this.uiElement.getAttrValue("minute");

		if (amPm != null) this.amPm = amPm;
		// The hour attribute is used as given, with no pm adjustment, unlike setHour.
		if (hourStr != null) this.hour = Integer.parseInt(hourStr);
		if (minuteStr != null) this.minute = Integer.parseInt(minuteStr);

		timePicker = new TimePicker(this.getWindowContext());
		timePicker.setOnTimeChangedListener(timeListener);
		timePicker.setIs24HourView(false);
		timePicker.setCurrentHour(this.hour);
		timePicker.setCurrentMinute(this.minute);
	}

	public void setTimePicker(String amPm, int hour, int minute) {

		if (timePicker != null) {
			if (amPm != null) {
				this.amPm = amPm;
				// "pm" with an hour below 12 adds 12, so ("pm", 3, 30) shows 15:30. Only amPm is
				// stored in a field here; hour and minute go straight to the widget.
				if (amPm.equals("pm") && hour < 12) {
					hour += 12;
				}
			}

			timePicker.setCurrentHour(hour);
			timePicker.setCurrentMinute(minute);
		}
	}

	public void setYear(int year) {
		this.year = year;

		applyDate();
	}
}
