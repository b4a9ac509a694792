/*
 * Mutable set of calendar sizes and colours, read by CalendarBuilder when it lays out the views.
 * Sizes start at defaults for a 320-wide layout, and getCellOffset combines them into the vertical
 * position of a week row.
 */
package org.fenmevex.moml.core.framework;

/**
 * CalendarStyle
 * Sizes, spacings and colours used to lay out the calendar view
 *
 */
public final class CalendarStyle {

	private float width = 320, height = 560, cellWidth = 60, cellHeight = 60, verticalSpacing = 1, horizontalSpacing = 1;

	/**
	 * These start at 0 until set; a scale of 0 gives CalendarBuilder a zero-width grid container.
	 */
	private float topMargin, headerHeight, leftMargin, scale, padding;

	/**
	 * ARGB colours with no setters, so they keep these values for the life of the object.
	 */
	private int weekdayColor = 0xffe66060, dayColor = 0xff3f3f48, holidayColor = 0xff4481c5, backgroundColor = 0xffffffff;

	/**
	 * Extra pixels that getCellOffset adds after all other terms.
	 */
	private int offset = 0;
	
	public float getWidth() {
		return width;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public float getHeight() {
		return height;
	}

	public float getCellOffset(int week) {
		// Each float is cast to int before it is multiplied, and week+1 spacings are counted; e.g.
		// week 2 with defaults, zero margins and header, and offset 0 gives 60×2 + 0 + 0 + 1×3 + 0
		// = 123.
		return (int) getCellHeight()*week + (int) getTopMargin() + (int) getHeaderHeight() + (int) getVerticalSpacing()*(week+1) + offset;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public float getCellWidth() {
		return cellWidth;
	}

	public void setCellWidth(float cellWidth) {
		this.cellWidth = cellWidth;
	}

	public float getCellHeight() {
		return cellHeight;
	}

	public void setCellHeight(float cellHeight) {
		this.cellHeight = cellHeight;
	}

	public float getVerticalSpacing() {
		return verticalSpacing;
	}

	public void setVerticalSpacing(float verticalSpacing) {
		this.verticalSpacing = verticalSpacing;
	}

	public float getHorizontalSpacing() {
		return horizontalSpacing;
	}

	public void setHorizontalSpacing(float horizontalSpacing) {
		this.horizontalSpacing = horizontalSpacing;
	}

	public float getTopMargin() {
		return topMargin;
	}

	public void setTopMargin(float topMargin) {
		this.topMargin = topMargin;
	}

	public float getHeaderHeight() {
		return headerHeight;
	}

	public void setHeaderHeight(float headerHeight) {
		this.headerHeight = headerHeight;
	}

	public float getLeftMargin() {
		return leftMargin;
	}

	public void setLeftMargin(float leftMargin) {
		this.leftMargin = leftMargin;
	}

	public float getScale() {
		return scale;
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	public float getPadding() {
		return padding;
	}

	public void setPadding(float padding) {
		this.padding = padding;
	}

	public int getWeekdayColor() {
		return weekdayColor;
	}

	public int getDayColor() {
		return dayColor;
	}

	public int getHolidayColor() {
		return holidayColor;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}
}
