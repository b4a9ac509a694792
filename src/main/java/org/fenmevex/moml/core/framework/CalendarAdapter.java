package org.fenmevex.moml.core.framework;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.Calendar;

import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.ui.calendar.MOMLCalendarItem;

/** 달력의 날짜를 출력하기 위해 사용되는 AbsListView 아답터 */
public final class CalendarAdapter extends WindowListAdapter {
    private CalendarHolder listener = null;

    /** Calendar 객체 */
    private Calendar calendar;
    /** 달력 정보를 가지고 있는 객체 */
    private CalendarInfo info = null;
    /** 현재 달력에 출력되는 월 */
    private int month;
    /** 현재 달력에 출력되는 년 */
    private int year;

    /** 달력에서 한달 중 날짜가 출력되는 갯수 */
    private int daysInMonth;
    /** 1일이 출력되는 셀의 인덱스 */
    private int firstWeekday;
    private int lastCellIndex;

    /** AbsListView에 출력되는 전체 갯수에서 달력의 아이템을 출력하는 갯수를 제외한 나머지 갯수 */
    private int trailingCells;
    /** 하이라이트 해야하는 인덱스를 가지는 ArrayList 객체 */
    private ArrayList highlightDays = null;
    /** MOMLCalendarItem 객체 리스트 */
    private ArrayList itemViews;

    public CalendarAdapter(MOMLContext momlContext) {
        // The result is discarded; the context is not stored.
        momlContext.getMomlView().getContext();
    }

    /** 이전달 , 다음달로 갔을 때 오늘인 날을 위해 인덱스를 검색하는 메소드 */
    private int getTodayIndex() {
        Calendar today = Calendar.getInstance();
        // MONTH is zero-based, so 1 is added to compare with the one-based month field.
        if(today.get(Calendar.YEAR) == year && today.get(Calendar.MONTH) + 1 == month) {
            // The cell index is the first-weekday offset plus the day minus 1. For example, if the
            // month starts at cell 3, the 5th is at cell 7.
            return firstWeekday + (today.get(Calendar.DAY_OF_MONTH) - 1);
        } else {
            return -1;
        }
    }

    /** Calendar 객체 정보들을 초기화 한다. */
    private void updateCalendar(CalendarInfo calInfo) {
        // A clone is taken so that month navigation in onItemClick does not change
        // calInfo.calendar until it is assigned back.
        this.calendar = (Calendar)calInfo.calendar.clone();
        this.daysInMonth = MomlUtils.getLastDayOfNextMonth(this.calendar);
        this.year = MomlUtils.getYear(this.calendar);
        this.month = MomlUtils.getMonth(this.calendar);
        this.firstWeekday = MomlUtils.getDayOfWeek(this.calendar);
        this.lastCellIndex = this.firstWeekday + this.daysInMonth;
        this.trailingCells = MomlUtils.getFirstWeekdayOffset(this.calendar, this.daysInMonth);
        MomlUtils.getLastDayOfPreviousMonth(this.calendar);
    }

    /** ArrayList객체에서 해당 날짜가 있는지 검색하는 메소드 */
    private boolean isHighlighted(int day) {
        if(this.highlightDays != null && this.highlightDays.size() > 0) {
            for(int i = 0; i < this.highlightDays.size(); i++) {
                if(((Integer)this.highlightDays.get(i)).intValue() == day) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /** 인덱스를 날짜로 변환하는 메소드 */
    private int toDayOfMonth(int position) {
        // The inverse of getTodayIndex. Cells before the 1st give 0 or less, and trailing cells
        // give more than daysInMonth.
        return (position - this.firstWeekday) + 1;
    }

    /** ArrayList객체 setter */
    public final void setData(CalendarInfo calInfo, ArrayList highlightDays, ArrayList itemViews) {
        this.info = calInfo;
        this.highlightDays = highlightDays;
        this.itemViews = itemViews;
        updateCalendar(calInfo);
    }

    /** 리스너 setter */
    public final void setListener(CalendarHolder listener) {
        this.listener = listener;
    }

    /** ArrayList객체를 달력에서 출력되는 총 갯수를 반환 */
    public final int getCount() {
        // The total number of cells is the leading offset plus the month's days plus the trailing
        // fill. itemViews must hold at least this many.
        return this.lastCellIndex + this.trailingCells;
    }

    /** ArrayList객체에 해당 인덱스의 객체 반환 */
    public final Object getItem(int position) {
        return this.itemViews.get(position);
    }

    /** ArrayList객체 인덱스 반환 */
    public final long getItemId(int position) {
        return position;
    }

    /** ArrayList객체의 MOMLCalendarItem 객체 반환 */
    public final View getView(int position, View convertView, ViewGroup parent) {
        MOMLCalendarItem view = (MOMLCalendarItem)this.itemViews.get(position);
        int day = toDayOfMonth(position);
        view.setToday(getTodayIndex() == position);
        view.setPlanned(isHighlighted(day));
        view.setSelected(this.info.day == day);
        view.updateIcons();
        return view;
    }

    /** AbsListView:onItemClick */
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The view tag selects the action: 0 is previous month, 1 is pick day, 2 is next month.
        // Untagged views are ignored.
        Integer clicked = (Integer)view.getTag();
        if (clicked == null)
            return;
        int day = toDayOfMonth(position);
        switch (clicked.intValue()) {
            case 0:
                calendar.add(Calendar.MONTH, -1);
                info.year = calendar.get(Calendar.YEAR);
                info.month = calendar.get(Calendar.MONTH)+1;
                info.calendar = calendar;

                // Moving back from a leading cell clamps the day to the 1st.
                if (day <= 0)
                    day = 1;
                listener.getContent().onClickedPreDateForCalendar(info);
                break;
            case 1:
                this.info.day = day;
                new StringBuilder("onItemClick , mCalInfo >").append(this.info.year).append(" 년 ").append(this.info.month).append(" 월 ").append(this.info.day).append(" 일");
                this.listener.getContent().onChangedDateForCalendar (this.info);
                notifyDataSetChanged();
                break;
            case 2:
                calendar.add(Calendar.MONTH, 1);
                info.year = calendar.get(Calendar.YEAR);
                info.month = calendar.get(Calendar.MONTH)+1;
                info.calendar = calendar;

                // Moving forward from a trailing cell clamps the day to this month's length.
                if (day > daysInMonth)
                    day = daysInMonth;

                listener.getContent().onClickedNextDateForCalendar(info);
                break;
            default:
                break;
        }
        // This runs after the listener callbacks, so they still see the old day for month changes.
        info.day = day;
    }
}
