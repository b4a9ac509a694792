package org.fenmevex.moml.core.framework;

/**
 * Calendar layout constants: the control bar (header row) height, the top of the week-day row
 * below it, the week-day labels (Sunday first) and the cell offset the control bar adds while shown.
 */
public final class CalendarConstants {
	public static final float HEADER_HEIGHT = 44.0F;
	/**
	 * Both start equal to HEADER_HEIGHT (44) but are not final, so they can be changed at run
	 * time.
	 */
	public static int headerTop = (int) HEADER_HEIGHT;
	public static String[] dayNames = { "일", "월", "화", "수", "목", "금", "토" };
	public static int controlBarOffset = (int) HEADER_HEIGHT;

	private CalendarConstants() {
	}
}
