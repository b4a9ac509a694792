package org.fenmevex.moml.core.framework;

public interface CalendarDateListener {
	/** 해당 달력의 현재 달 내에서 선택된 날짜가 바뀐경우 호출됩니다. */
	public void onChangedDateForCalendar (CalendarInfo calendarInfo);
	/** 해당 달력의 이전달 버튼이 눌렸을때 호출됩니다. */
	public void onClickedPreDateForCalendar (CalendarInfo calendarInfo);
	/** 해당 달력의 다음달 버튼이 눌렸을때 호출됩니다. */
	public void onClickedNextDateForCalendar (CalendarInfo calendarInfo);
}
