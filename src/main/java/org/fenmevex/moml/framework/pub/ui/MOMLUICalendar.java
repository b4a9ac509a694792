/*
 * A month calendar grid. The constructor reads the year, month and day attributes into a Calendar
 * set to day 1, stores the grid geometry in a shared CalendarInfo, and builds the header, title
 * and grid views. initialUpdate then sizes the cells, styles the views and fills the GridView
 * through a CalendarAdapter with cells from createCalendarItem, marking days that have data-source
 * entries. Navigation by buttons, horizontal swipes or script methods changes the calendar and
 * then runs showLoadingProgress, exportDrawingToFile and resetImages in that order, because each
 * step reads what the previous one wrote.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.fenmevex.moml.core.framework.AttributedFrameLayout;
import org.fenmevex.moml.core.framework.CalendarAdapter;
import org.fenmevex.moml.core.framework.CalendarBuilder;
import org.fenmevex.moml.core.framework.CalendarConstants;
import org.fenmevex.moml.core.framework.CalendarDateListener;
import org.fenmevex.moml.core.framework.CalendarHolder;
import org.fenmevex.moml.core.framework.CalendarInfo;
import org.fenmevex.moml.core.framework.CalendarModel;
import org.fenmevex.moml.core.framework.CalendarNextClickListener;
import org.fenmevex.moml.core.framework.CalendarPrevClickListener;
import org.fenmevex.moml.core.framework.CalendarStyle;
import org.fenmevex.moml.core.framework.CalendarViews;
import org.fenmevex.moml.core.framework.ComponentElement;
import org.fenmevex.moml.core.framework.Holiday;
import org.fenmevex.moml.core.framework.MomlUtils;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.datasource.DataSourceManager;
import org.fenmevex.moml.framework.pub.datasource.XpathManager;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.ui.calendar.MOMLCalendarItem;
import org.fenmevex.moml.framework.ui.calendar.MOMLCalendarTitleItem;
import org.fenmevex.moml.framework.util.MOMLMisc;

public class MOMLUICalendar extends AttributedFrameLayout implements CalendarDateListener{
	
	/**
	 * The builder is created on the first initCalendarView call and reused after that.
	 */
	private CalendarBuilder calendarViews;
	private Button nextButton, preButton;
	private LinearLayout controlBar;
	private GridView gridView;
	private TextView monthLabel;
	private FrameLayout weekBar;
	private MOMLCalendarTitleItem titleItem;
	private CalendarAdapter calendarAdapter;
	/**
	 * Holds a reference back to this view and is handed to the adapter as its listener.
	 */
	private CalendarHolder calendarListener = null;
	
	/**
	 * This is the month whose geometry and title are computed. After the constructor, moveToDate
	 * or the click callbacks, it is the same object as calendarState.calendar.
	 */
	private Calendar displayCalendar = null;
	public static ObjectApiInfo objApiInfo = null;
	/**
	 * Shared with the adapter. The click callbacks replace it with the instance they receive.
	 */
	private CalendarInfo calendarState;
	private CalendarStyle layoutMetrics;
	
	/**
	 * Integer day numbers of data entries that fall in the displayed month, or null when there is
	 * no data.
	 */
	private ArrayList contentDays = null;
	private MOMLCalendarData currentData;
	private ArrayList calendarDataList = new ArrayList();
	
	private boolean touchTracking = false;
	
	private float touchDownX = 0.0f, touchDownY = 0.0f;
	private float touchUpX = 0.0f, touchUpY = 0.0f;
	private float touchMoveY = 0.0f;
	
	/**
	 * The last height computed for an "auto" layout height, kept so that the layout is invalidated
	 * only when the height changes.
	 */
	private float autoHeight = 0.0f;

	/**
	 * With a null ownerMOML the date attributes are skipped and no child views are built, so the
	 * view fields stay null until initCalendarView runs.
	 */
	public MOMLUICalendar(MOMLContext context, MOMLUIFrameLayout MOMLParent, ComponentElement ownerMOML) {
		super(context, MOMLParent, ownerMOML);
		
		displayCalendar = Calendar.getInstance();
		calendarState = new CalendarInfo();
		layoutMetrics = new CalendarStyle();
		
		getMomlContext();
		calendarListener = new CalendarHolder();
		calendarListener.setContent(this);
		
		if (ownerMOML != null){
			applyDateAttributes(ownerMOML, displayCalendar);
			calendarState.calendar = displayCalendar;
			initCalendarView();
		}
	}
	
	/**
	 * The month is 1-based, and fields that are never set stay 0.
	 */
	private static final class MOMLCalendarData{
		int year;
		int month;
		int day;
		String content;
	}
	
	/**
	 * Gives the day number for a leading cell from the previous month. For example, with 3 leading
	 * cells and a 30-day lastDayOfMonth, positions 0, 1 and 2 give 30+0-3+1=28, then 29 and 30.
	 */
	private int getCellIndex(int position, int calFirstDayOfWeek) {
		int postNo = position - calFirstDayOfWeek + 1;
		postNo = calendarState.lastDayOfMonth + postNo;
		return postNo;
	}
	
	/**
	 * Numbers the trailing cells from 1. For example, with firstDayOfWeek 3 and a 31-day month,
	 * position 34 gives 34-34+1=1.
	 */
	private static int getNextMonthDay(int position, int calFirstDayOfWeek, int monthEnd) {
		return position - (calFirstDayOfWeek + monthEnd) + 1;
	}


	
	/**
	 * Parses with the dateFormat attribute, which defaults to yyyyMMdd, and returns null on a
	 * parse failure.
	 */
	private Calendar applyEffect(String targetDate){
		String dateFormat = getAttrValue("dateFormat");
		
		SimpleDateFormat format = new SimpleDateFormat(dateFormat);
	
		try {
			Date dt = format.parse(targetDate);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(dt);
			return calendar;
		} catch (ParseException e) {
			e.getMessage();
			return null;
		}
	}
	
	/**
	 * Derives pixel metrics from the control width, clamped to at least 320. For example, width
	 * 480 gives scale 1.5, span 6*(int)1.5=6, cell width (480-6)/7=67 by integer division, total
	 * width 67*7+6=475 and left margin 2.5. Width 200 is clamped to 320, giving scale 1, cell
	 * width 44, total width 314 and margin 3.
	 */
	private void exportDrawingToFile(){
		float scale = 0;
		float span, number = 0.0f;
		float hParentSum;
		float viewWidth;
		int size = 7;
		float minWidth = 320.0f;
		
		
		int line;
		viewWidth = ctrlLayoutValues[2];
		line = this.calendarState.lineCount;
		
		
		
		int maxWidth = (int) (viewWidth > minWidth ? viewWidth : minWidth);
		scale = maxWidth / minWidth;
		
		layoutMetrics.setScale(scale);
		layoutMetrics.setPadding(scale);
		
		// The scale is truncated before multiplying, so scales from 1 up to just under 2 all give
		// a span of 6.
		span = 6 * (int)scale;
		// cell width in whole pixels
		hParentSum = (maxWidth - (int) span) / size;
		
		number = hParentSum * size + span;

		layoutMetrics.setCellHeight(40.0f * scale);
		layoutMetrics.setCellWidth(hParentSum);
		layoutMetrics.setHorizontalSpacing(scale);
		layoutMetrics.setVerticalSpacing(scale);
		layoutMetrics.setTopMargin(scale * 30.0f);
		layoutMetrics.setHeaderHeight(scale);
		layoutMetrics.setLeftMargin((maxWidth - number)/2);

		// The grid height follows the line count computed by showLoadingProgress, so
		// showLoadingProgress has to run first.
		float offset = layoutMetrics.getCellOffset(line);
		
		
		layoutMetrics.setHeight(offset);
		layoutMetrics.setWidth(number);
		
		// Invalidation happens only when the computed height changes, so a repeated call with the
		// same line count does not invalidate the layout again.
		if(getLayoutValueStr(3).equalsIgnoreCase("auto")){
			if(offset != autoHeight){
				autoHeight = offset;
				this.invalidateMomlLayout();
			}
		}
	}

	/**
	 * If any of the three attributes is null, the display calendar moves to day 1 of its current
	 * month and the state takes its year and month. If all three are empty, only day 1 is set. Any
	 * other mix is parsed leniently and the calendar is moved to day 1 of that year and month,
	 * while the day is kept only in the state.
	 */
	private void applyDateAttributes(ComponentElement ownerComponent, Calendar calendar) {
		
		String year= null;
		String month = null;
		String day = null;
		
		String year_str = ownerComponent.getAttrValue("year");
		String month_str = ownerComponent.getAttrValue("month");
		String day_str = ownerComponent.getAttrValue("day");
		
		if(year_str == null || month_str == null || day_str == null){
			calendar.set(Calendar.DATE, 1);
			calendarState.year = calendar.get(Calendar.YEAR);
			calendarState.month = calendar.get(Calendar.MONTH)+1;
		}else if(year_str.equals("") && month_str.equals("") && day_str.equals("")){
			calendar.set(Calendar.DATE, 1);
		}else {
			year = year_str;
			month = month_str;
			day = day_str;
			
			int effectYear = MOMLMisc.parseIntLenient(year);
			int effectMonth = MOMLMisc.parseIntLenient(month);
			int effectDay = MOMLMisc.parseIntLenient(day);
			
			calendar.set(Calendar.YEAR, effectYear);
			
			// Calendar months are 0-based.
			effectMonth -= 1;
			calendar.set(Calendar.MONTH, effectMonth);
			// The grid geometry is computed from the first day of the month.
			calendar.set(Calendar.DATE, 1);
			
			calendarState.year = effectYear;
			// the state keeps the month 1-based
			calendarState.month = effectMonth + 1;
			calendarState.day = effectDay;
		}

		showLoadingProgress();
	}


	/**
	 * A linear scan of contentDays. It returns false when the list is null or empty.
	 */
	private boolean fractionalOffset(int day) {
		boolean result = false;
		if(contentDays == null || contentDays.size() <= 0){
			return result;
		}else {
			for(int i=0; i<contentDays.size(); i++){
				int currentDay = ((Integer) contentDays.get(i)).intValue();
				if( currentDay == day){
					result = true;
					break;
				}
			}
		}
		return result;
	}

	
	/**
	 * Converts a current-month cell index to its day. For example, index 3 with 3 leading cells
	 * gives day 1.
	 */
	private static int toMonthDay(int postNo, int calFirstDayOfWeek) {
		return postNo - calFirstDayOfWeek + 1;
	}


	/**
	 * Replaces the entries with one per data-source node. listDate, parsed with dateFormat, takes
	 * precedence over listYear, listMonth and listDay; a non-numeric listYear, listMonth or listDay
	 * throws NumberFormatException. Fields that are never set stay 0, and a month of 0 matches no
	 * displayed month.
	 */
	private void updateLayoutAttr(){
		
		// Without a data source the existing entries are left untouched.
		if(dataSourceId == null) return;
		
		String targetDate;
		String year;
		String month;
		String day;
		
		XpathManager parser = new XpathManager();
		
		if(dataSourceId != null){
			// The list is cleared first so that repeated setDataSource calls do not accumulate
			// entries.
			this.calendarDataList.clear();
			int dataSize = DataSourceManager.getDataSourceNodeSize(getMomlContext().getId(), dataSourceId);

			for(int index=0; index<dataSize; index++){
				// The parser is pointed at node index before the per-entry expressions below are
				// evaluated.
				parser.xpathSaveDataSource(getMomlContext().getId(), dataSourceId, index);
				
				String attrDate = getAttrValue("listDate");
			
				currentData = new MOMLCalendarData();
				if(MOMLMisc.isNotEmpty(attrDate)){
					// If the date cannot be parsed, the entry keeps year, month and day at 0.
					Calendar calendar = applyEffect(parser.xpathEvaluate(getMomlContext().getId(), attrDate));
					
					if(calendar != null){
						currentData.year = calendar.get(Calendar.YEAR);
						currentData.month = calendar.get(Calendar.MONTH) + 1;
						currentData.day = calendar.get(Calendar.DATE);
					}
				}else {
					if(getAttrValue("listYear") != null){
						year = parser.xpathEvaluate(getMomlContext().getId(),getAttrValue("listYear"));
						currentData.year = Integer.parseInt(year);
					}
					String lisMonth = getAttrValue("listMonth");
					if(lisMonth != null){
						month = parser.xpathEvaluate(getMomlContext().getId(),lisMonth);
						currentData.month = Integer.parseInt(month);
					}
					String listDay = getAttrValue("listDay");
					if(listDay != null){
						day = parser.xpathEvaluate(getMomlContext().getId(),listDay);
						currentData.day = Integer.parseInt(day);
					}
				}
				
				// A "date" attribute overrides every field above. Its value is split as yyyyMMdd
				// by character positions 0-4, 4-6 and 6-8, so it needs at least 8 digits or the
				// parsing throws.
				if(getAttrValue("date") != null){
					targetDate = parser.xpathEvaluate(getMomlContext().getId(),getAttrValue("date"));
					
					year = targetDate.substring(0, 4);
					month = targetDate.substring(4, 6);
					day = targetDate.substring(6, 8);
					
					currentData.year = Integer.parseInt(year);
					currentData.month = Integer.parseInt(month);
					currentData.day = Integer.parseInt(day);
				}
	
				if(getAttrValue("listContent") != null){
					targetDate = parser.xpathEvaluate(getMomlContext().getId(),getAttrValue("listContent"));
					currentData.content = targetDate == null ? "" : targetDate;
				}else{
					currentData.content = "";
				}
			
				this.calendarDataList.add(currentData);
			}
		}
	}


	

	
	/**
	 * contentDays must be refreshed before createCalendarItem, because each cell's planned flag
	 * reads it. The adapter is created once, and it is reassigned to the grid each time so that
	 * the grid rebinds.
	 */
	private void resetImages(){

		this.monthLabel.setText(MomlUtils.formatYearMonth(displayCalendar));
		contentDays = loadLoadingImage();
		
		if (calendarAdapter == null) {
			calendarAdapter = new CalendarAdapter(getMomlContext());
			calendarAdapter.setListener(calendarListener);
		}

		ArrayList calendarItems = createCalendarItem();
		
		calendarAdapter.setData(calendarState, contentDays, calendarItems);
		gridView.setAdapter(calendarAdapter);
		gridView.setOnItemClickListener(calendarAdapter);
	}
	
	/**
	 * Total cells are firstDayOfWeek leading cells plus the month's days plus the trailing padding
	 * from getFirstWeekdayOffset. For example, 3 leading cells, 31 days and padding 1 give
	 * monthEnd 34, 35 cells and 5 lines. The length from getLastDayOfNextMonth is stored as
	 * lastDayOfNextMonth, and getLastDayOfMonth is stored as lastDayOfMonth for the leading cells.
	 */
	private void showLoadingProgress(){
		Calendar calendar = this.displayCalendar;		
		
		// 해당월의 마지막 날자를 얻는다.
		int lastDayOfMonth = MomlUtils.getLastDayOfNextMonth(calendar); 
		
		// 해당월의 첫날자가 무슨 요일이냐
		int firstDayOfWeek = MomlUtils.getDayOfWeek(calendar);  
		
		int monthEnd = firstDayOfWeek + lastDayOfMonth;
		int lastDayOfPrevMonth = MomlUtils.getLastDayOfMonth(calendar);
		MomlUtils.getLastDayOfTwoMonthsAhead(calendar);

		
		int calFirstDayOfWeek = MomlUtils.getFirstWeekdayOffset(calendar, lastDayOfMonth);
		
		int totalMonthDays = monthEnd + calFirstDayOfWeek; 
		int lineCount = totalMonthDays / 7;     
		
		this.calendarState.lastDayOfNextMonth = lastDayOfMonth;
		this.calendarState.dayOfWeek = firstDayOfWeek;
		this.calendarState.monthEnd = monthEnd;
		this.calendarState.lastDayOfMonth = lastDayOfPrevMonth;
		this.calendarState.totalCells = totalMonthDays;
		this.calendarState.lineCount = lineCount;
	}
	
	/**
	 * Keeps the day of each entry whose year and 1-based month match calendarState.calendar,
	 * duplicates included. It returns null when there is no data, which fractionalOffset treats as
	 * no marked days.
	 */
	private ArrayList loadLoadingImage(){
		if(calendarDataList == null || calendarDataList.size() <= 0){
			return null;
		}else {
			Calendar dsp = this.calendarState.calendar;
			
			int year = dsp.get(Calendar.YEAR);
			int month = dsp.get(Calendar.MONTH) + 1;
			
			ArrayList sourceDays = new ArrayList();
			
			for(int index = 0; index<calendarDataList.size(); index++){
				if(((MOMLCalendarData)calendarDataList.get(index)).year == year &&
						((MOMLCalendarData)calendarDataList.get(index)).month == month){
					sourceDays.add(Integer.valueOf(((MOMLCalendarData)calendarDataList.get(index)).day));
				}
			}
			
			return sourceDays;
		}
	}
	
	
	/**
	 * Recomputes the metrics, then divides the pixel height by getParentHeightRatio().
	 */
	private float startLoading(){
		exportDrawingToFile();
		return layoutMetrics.getHeight() / getParentHeightRatio();
	}
	
	
	
	/**
	 * Maps script names to the methods of this class. "prevMonth" and "nextMonth" take no
	 * arguments, and "moveDate" maps to moveToDate with 3 arguments. Properties such as "year" map
	 * to the CalendarYear getter and setter pair. The list* and dateFormat properties carry no
	 * accessor name.
	 */
	public static ObjectApiInfo getObjectApiInfo() {
		if (objApiInfo == null) {
			objApiInfo = ObjectApiInfo.createObjectApiInfo("CALENDAR", "1.0.5", "1.0.5", "", MOMLUICalendar.class.getSuperclass());
			objApiInfo.registerMethod("prevMonth", "moveToPreMonth", 0, "1.0.5", "1.0.5", "");
			objApiInfo.registerMethod("nextMonth", "moveToNextMonth", 0, "1.0.5", "1.0.5", "");
			objApiInfo.registerProperty("year", "CalendarYear", "1.0.5", "1.0.5", "");
			objApiInfo.registerProperty("month", "CalendarMonth", "1.0.5", "1.0.5", "");
			objApiInfo.registerProperty("day", "CalendarDay", "1.0.5", "1.0.5", "");
			objApiInfo.registerProperty("hasControlBar", "visibleControlBar", "1.0.5", "1.0.5", "");
			objApiInfo.registerProperty("listYear", null, "1.0.5", "1.0.5", "");
			objApiInfo.registerProperty("listMonth", null, "1.0.5", "1.0.5", "");
			objApiInfo.registerProperty("listDay", null, "1.0.5", "1.0.5", "");
			objApiInfo.registerProperty("listDate", null, "1.0.5", "1.0.5", "");
			objApiInfo.registerProperty("listContent", null, "1.0.5", "1.0.5", "");
			objApiInfo.registerProperty("dateFormat", null, "1.0.5", "1.0.5", "");
			objApiInfo.registerMethod("moveDate", "moveToDate", 3, "1.0.5", "1.0.5", "");
			objApiInfo.registerMethod("lineCount", "getCalendarLineCount", 0, "1.0.5", "1.0.5", "");	
		}
		return objApiInfo;
	}
	
	
	
	/**
	 * Builds one cell per totalCells index. Indexes below firstDayOfWeek show gray previous-month
	 * days and are tagged 0, indexes from there up to monthEnd show current-month days tagged 1,
	 * and the rest show gray next-month days tagged 2. When the background asset is missing, each
	 * cell falls back to the style's background color.
	 */
	public ArrayList createCalendarItem(){
		ArrayList calendarItem = new ArrayList();
		
		CalendarModel calendarModel = new CalendarModel();
		
		int firstDayOfWeek = this.calendarState.dayOfWeek;
		int monthEnd = calendarState.monthEnd;
		int year = this.calendarState.year;
		int month = this.calendarState.month;
		int lastDayOfNextMonth = calendarState.lastDayOfNextMonth;	
		
		int totalRegionCount = this.calendarState.totalCells;
		
		for(int index=0; index < totalRegionCount; index++){
			int type = 0;
			
			MOMLCalendarItem cellItem = new MOMLCalendarItem(getWindowContext(), layoutMetrics);
			
			if (index < firstDayOfWeek)    { //지난달
				cellItem.setDayText(Integer.toString(getCellIndex(index, firstDayOfWeek)));
				
				Bitmap bitmap = MOMLCalendarItem.loadAssetBitmap(getWindowContext(), "org_fenmevex_moml_framework/calendar/default.png");
				if(bitmap == null) cellItem.setCellBackgroundColor(layoutMetrics.getBackgroundColor());
				else cellItem.setCellBackground(new BitmapDrawable(bitmap));
				
				cellItem.setDayTextColor(0xff888888); // gray
				type = 0;
				
			} else if (index >= firstDayOfWeek && index < monthEnd) {
				
				int today = toMonthDay(index, firstDayOfWeek);
				calendarModel.setDate(year, month, today);
				
				// A clone is used so that setting the day does not move displayCalendar away from
				// day 1.
				Calendar eventCalendar = (Calendar) displayCalendar.clone();
				eventCalendar.set(Calendar.DATE, today);
				
				// The lunar date is read first, since findMatchingEntry may step the model past lunar 12/29.
				int passangDate = calendarModel.getField(5);
				int alternateCalendar = calendarModel.getField(6);
				Holiday holiday = MomlUtils.findMatchingEntry(today, month, calendarModel);
				cellItem.setDayText(Integer.toString(today));
				
				// DAY_OF_WEEK runs from 1 for Sunday, so subtracting 1 gives 0 to 6 with Sunday as
				// 0.
				int dayOfWeek = eventCalendar.get(Calendar.DAY_OF_WEEK) - 1;
				int color = MomlUtils.getEffectColor(dayOfWeek);
				cellItem.setDayTextColor(color);
				
				Bitmap bitmap = MOMLCalendarItem.loadAssetBitmap(getWindowContext(), "org_fenmevex_moml_framework/calendar/default.png");
				if(bitmap == null) cellItem.setCellBackgroundColor(layoutMetrics.getBackgroundColor());
				else cellItem.setCellBackground(new BitmapDrawable(bitmap));			
				
				
				
				// A holiday flag replaces the weekday color, and its label becomes the event text.
				if (holiday != null) {
					if (holiday.isHoliday()) {
						cellItem.setDayTextColor(layoutMetrics.getWeekdayColor());
					}
					cellItem.setEventText(holiday.getLabel());
				}
				
				// When getField(6) is 1 or 15, getField(5) and getField(6) are appended as "x.y"
				// after any holiday label.
				if (alternateCalendar == 1 || alternateCalendar == 15) {
					cellItem.setEventText(cellItem.getEventText() + String.format("%s.%s", passangDate, alternateCalendar));
				}
				
				cellItem.setEventTextGray();
				// getTodayPosition returns -1 outside the current month, so no cell is marked as
				// today there.
				cellItem.setToday(getTodayPosition(year, month, firstDayOfWeek) == index);
				boolean fractionalYear = fractionalOffset(today);
				cellItem.setPlanned(fractionalYear);
	
				// A state day of 0 or a day not in this month selects no cell.
				boolean selected = (calendarState.day == today);
				cellItem.setSelected(selected);
				cellItem.updateIcons();
	
				
				type = 1;
				
			} else if (index >= monthEnd){
				cellItem.setDayText(Integer.toString(getNextMonthDay(index, firstDayOfWeek, lastDayOfNextMonth)));
				cellItem.setDayTextColor(0xff888888); // gray
				
				Bitmap bitmap = MOMLCalendarItem.loadAssetBitmap(getWindowContext(), "org_fenmevex_moml_framework/calendar/default.png");
				if(bitmap == null) cellItem.setCellBackgroundColor(layoutMetrics.getBackgroundColor());
				else cellItem.setCellBackground(new BitmapDrawable(bitmap));	
				
				type = 2;
			}

			cellItem.setTag(Integer.valueOf(type));
			calendarItem.add(cellItem);
		}
		
		return calendarItem;
	}
	
	/**
	 * On up or cancel, a horizontal move over 70 px with a vertical move under 70 px counts as a
	 * swipe. For example, a down at (100,50) and an up at (200,80) give dx 100 and dy 30, so the
	 * calendar moves to the previous month and fires onFlickRight. A move with any vertical change
	 * returns false without dispatching the event to the children.
	 */
	public boolean dispatchTouchEvent(MotionEvent ev){
		boolean result = false;
		
		Calendar calendarItem = calendarState.calendar;
		
		switch(ev.getAction()){
		case MotionEvent.ACTION_DOWN:{
			touchTracking = true;
			touchDownX = ev.getX();
			touchDownY = ev.getY();
			break;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:{
			if(touchTracking){
				touchTracking = false;
				touchUpX = ev.getX();
				touchUpY = ev.getY();
				
				boolean isLeftRightFling = Math.abs(touchUpX - touchDownX) > 70;
				boolean isUpDownFling = Math.abs(touchUpY - touchDownY) < 70 ;
				boolean isLeft = touchUpX - touchDownX > 0;
			
				if(isLeftRightFling && isUpDownFling){
					// Sending a cancel down to the children first makes a pressed grid cell abort
					// before the swipe is consumed.
					ev.setAction(MotionEvent.ACTION_CANCEL);
					super.dispatchTouchEvent(ev);
					String eventName;
					if(isLeft){
						eventName = "onFlickRight";
						this.moveToPreMonth();
					}else{
						eventName = "onFlickLeft";
						this.moveToNextMonth();
					}
					fireEvent(eventName);
					return true;
				}
			}
			break;
		}
			
		case MotionEvent.ACTION_MOVE:{
			ev.getX();
			touchMoveY = ev.getY();

			boolean up,down;
			
			up = touchMoveY - touchDownY > 0;
			down = touchDownY - touchMoveY > 0;
			
			if(up || down) return result;
			break;
		}
		
		}

		return super.dispatchTouchEvent(ev);
	}
	
	public int getCalendarDay() {
		return this.calendarState.day;
	}
	
	public int getCalendarLineCount(){
		return this.calendarState.lineCount;
	}

	public int getCalendarMonth() {
		return this.calendarState.month;
	}

	public int getCalendarYear() {
		return this.calendarState.year;
	}
	
	/**
	 * Joins year, month and day with single spaces.
	 */
	public String getDateOfCalendar() {
		return ""+calendarState.year+" "+calendarState.month+" "+calendarState.day;
	}
	
	
	protected final String getDefaultAttrValue(String attrName) {
		if ("dateFormat".equals(attrName)) {
			return "yyyyMMdd";
		} else if("hasControlBar".equals(attrName)){
			return "true";
		}
		return super.getDefaultAttrValue(attrName);
	}

	/**
	 * Axis 2 gives a width of 320 scaled by the parent width ratio, axis 3 gives the computed grid
	 * height, and any other axis gives 0.
	 */
	public float getMOMLAutoSize(int axisType) {
		float res = 0;
		
		if(axisType == 2){
			res = getParentWidthRatio() * 320;
		}else if(axisType == 3){
			res = startLoading();
		}
		return res;
	}
	
	
	
	public float getMOMLHeight(CallContext callContext) {
		float res = -1;
		String layoutHeight = getLayoutValueStr(3);
		if (layoutHeight != null && layoutHeight.equalsIgnoreCase("auto")) {
			res = startLoading();
		} else {
			res = super.getMOMLHeight(callContext);
		}
		return res;
	}
	
	/**
	 * The index is the day minus 1 plus the leading cells. For example, the 10th with 3 leading
	 * cells is index 12.
	 */
	public int getTodayPosition(int year, int month, int calFirstDayOfWeek) {
		int monthCalDay = -1;
		Calendar today = Calendar.getInstance();
			
		if (today.get(Calendar.YEAR) == year &&
			today.get(Calendar.MONTH) + 1  == month) {
				int dayPosition = today.get(Calendar.DAY_OF_MONTH) - 1 + calFirstDayOfWeek;
				monthCalDay = dayPosition;
		}
		
		return monthCalDay;
	}
	
	/**
	 * Anything other than a case-insensitive "true" or "false", null included, is reported as
	 * "false". The two accepted values are returned with their case unchanged.
	 */
	public String getVisibleControlBar(){
		String controlFlag = getAttrValue("hasControlBar");
		
		if(controlFlag == null){
			controlFlag = "false";
		}else if(!(controlFlag.equalsIgnoreCase("true")) && !(controlFlag.equalsIgnoreCase("false"))){
			controlFlag = "false";
		}
		
		return controlFlag;
	}
	
	
	/**
	 * createViews runs on every call, and the header row, title item and grid container are then
	 * added to this view.
	 */
	public void initCalendarView(){
		
		if(calendarViews == null){
			calendarViews = new CalendarBuilder(getWindowContext());
		}
		
		calendarViews.createViews();
		
		CalendarViews viewContainer = calendarViews.getViews();
		
		this.controlBar = viewContainer.getHeaderRow();
		this.titleItem = viewContainer.getTitleItem();
		this.gridView = viewContainer.getGrid();
		this.weekBar = viewContainer.getGridContainer();
		this.preButton = viewContainer.getPrevButton();
		this.nextButton = viewContainer.getNextButton();
		this.monthLabel = viewContainer.getTitleText();	
		
		preButton.setOnClickListener(new CalendarPrevClickListener(this));
		nextButton.setOnClickListener(new CalendarNextClickListener(this));
		
		this.addView(controlBar);
		this.addView(titleItem);
		this.addView(weekBar);
	}
	
	/**
	 * The metrics are computed before updateCalendarView applies them to the views, and the cells
	 * are built before the superclass update runs.
	 */
	public void initialUpdate(){
		exportDrawingToFile();
		updateCalendarView(uiElement);
		
		setCalendarDay(calendarState.day);
		
		resetImages();
		super.initialUpdate();
	}

	/**
	 * The month argument is 1-based. The day is stored only in the state, where it drives the
	 * selection, while the calendar itself is set to day 1.
	 */
	public void moveToDate(int year, int month, int day) {
		Calendar calendar = this.calendarState.calendar;
		
		calendar.set(year, month - 1 , 1); 	// setting the first day of month.
		displayCalendar = calendar;
		
		//---- state saved value
		this.calendarState.calendar = calendar;
		
		this.calendarState.year = year;
		this.calendarState.month = month;
		this.calendarState.day = day;
		
				
		showLoadingProgress();
		exportDrawingToFile();
		
		resetImages();
	}

	/**
	 * Calendar.add handles the year rollover. The geometry step reads displayCalendar, so it sees
	 * the new month only because displayCalendar is this same Calendar object.
	 */
	public void moveToNextMonth() {
		Calendar calendar = this.calendarState.calendar;
		
		calendar.add(Calendar.MONTH, 1);
		showLoadingProgress();
		
		this.calendarState.year = calendar.get(Calendar.YEAR);
		this.calendarState.month = calendar.get(Calendar.MONTH) + 1 ;
				
		exportDrawingToFile();
		
		resetImages();
	}

	/**
	 * This mirrors moveToNextMonth with a step of -1 month.
	 */
	public void moveToPreMonth() {
		
		Calendar calendar = this.calendarState.calendar;
		
		calendar.add(Calendar.MONTH, -1);
		showLoadingProgress();
	
		this.calendarState.year = calendar.get(Calendar.YEAR);
		this.calendarState.month = calendar.get(Calendar.MONTH)+1;
		exportDrawingToFile();
		
		resetImages();
	}

	public void moveToToday() {
		
		resetImages();
	}
	
	/**
	 * Adopts the adapter's state and fires onChange without redrawing. A null state is ignored.
	 */
	public void onChangedDateForCalendar(CalendarInfo calendarState){
		if(calendarState == null)
			return;
		
		this.calendarState = calendarState;
		
		String eventName = "onChange";
		fireEvent(eventName);
	}
	
	
	/**
	 * The given state and its calendar become the displayed month, and then the geometry, metrics
	 * and cells are rebuilt.
	 */
	public void onClickedNextDateForCalendar(CalendarInfo calendarState){
		if(calendarState == null)
			return;
		
		this.calendarState = calendarState;
		Calendar calendar = this.calendarState.calendar;
		
		this.displayCalendar = calendar;
		
		showLoadingProgress();
		exportDrawingToFile();
		resetImages();
	}
	
	public void onClickedPreDateForCalendar(CalendarInfo calendarState){
		if(calendarState == null)
			return;
		
		this.calendarState = calendarState;
		Calendar calendar = this.calendarState.calendar;
		
		this.displayCalendar = calendar;
		
		showLoadingProgress();
		exportDrawingToFile();
		resetImages();
	}
	

	public void reflashCalendar() {
		resetImages();
	}

	public void setCalendarDay(int calendarDay) {
		this.calendarState.day = calendarDay;
	}

	public void setCalendarMonth(int calendarMonth) {
		this.calendarState.month = calendarMonth;
	}

	public void setCalendarYear(int calendarYear) {
		this.calendarState.year = calendarYear;
	}
	
	/**
	 * Entries are reloaded whenever an id is set, but the cells are redrawn only once resetImages
	 * has created the adapter.
	 */
	public void setDataSource(CallContext callContext, String dsId) {
		super.setDataSource(callContext, dsId);
		if(dataSourceId != null){
			updateLayoutAttr();
		}
		
		if(calendarAdapter != null){
			resetImages();
		} 
	}

	public void setDateOfCalendar(int year, int month, int day) {
		this.calendarState.year = year;
		this.calendarState.month = month;
		this.calendarState.day = day;
	}
	
	protected void setMOMLAttribute() {
		super.setMOMLAttribute();
		
		String dataSource = getAttrValue("dataSource");
		setDataSource(new CallContext(this), dataSource);
		
		String hasControlBar = getAttrScriptResult("hasControlBar");
		setVisibleControlBar(hasControlBar);
	}
	
	
	/**
	 * "true" shows the bar and offsets the layout by CalendarConstants.controlBarOffset, and
	 * "false" hides it with an offset of 0. Any other string changes no view but is still stored
	 * as the attribute.
	 */
	public void setVisibleControlBar(String hasControlBar) {

		if(hasControlBar == null){ return; }
		
		if(hasControlBar.equalsIgnoreCase("true")){
			this.controlBar.setVisibility(View.VISIBLE);
			
			this.layoutMetrics.setOffset(CalendarConstants.controlBarOffset);
			
		}else if(hasControlBar.equalsIgnoreCase("false")){
			this.controlBar.setVisibility(View.GONE);
			
			this.layoutMetrics.setOffset(0);
		}
		
		setAttrValue("hasControlBar",hasControlBar);
	}


	/**
	 * Applies the metrics from exportDrawingToFile to the built views. It does nothing without an
	 * owner element or a builder.
	 */
	public void updateCalendarView(ComponentElement ownerMoml){
		
		if(ownerMoml == null)return;
		
		if(calendarViews == null)
			return;
		
		calendarViews.setStyle(layoutMetrics);
		calendarViews.layoutViews();
	}

}
