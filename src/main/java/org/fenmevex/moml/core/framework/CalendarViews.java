/*
 * Plain holder for the calendar's seven views, filled by CalendarBuilder.createViews and read back
 * by its layout methods and by callers of getViews. Each getter returns null until its setter has
 * run.
 */
package org.fenmevex.moml.core.framework;

import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.fenmevex.moml.framework.ui.calendar.MOMLCalendarTitleItem;

public final class CalendarViews {	

	private Button prevButton;
	private Button nextButton;
	private TextView titleText;

	/**
	 * Contains the previous button, title text and next button in that order.
	 */
	private LinearLayout headerRow;
	private MOMLCalendarTitleItem titleItem;
	
	private GridView grid;
	/**
	 * Its first child is a LinearLayout partition that wraps the grid, not the grid itself;
	 * CalendarBuilder.layoutGridContainer casts child 0 on that basis.
	 */
	private FrameLayout gridContainer;
	
	public void setPrevButton(Button prevButton) {
		this.prevButton = prevButton;
	}

	public void setNextButton(Button nextButton) {
		this.nextButton = nextButton;
	}

	public void setTitleText(TextView titleText) {
		this.titleText = titleText;
	}
	
	public void setHeaderRow(LinearLayout headerRow) {
		this.headerRow = headerRow;
	}

	public void setTitleItem(MOMLCalendarTitleItem titleItem) {
		this.titleItem = titleItem;
	}
		
	public void setGrid(GridView grid) {
		this.grid = grid;
	}

	public void setGridContainer(FrameLayout gridContainer) {
		this.gridContainer = gridContainer;
	}
	
	public Button getPrevButton() {
		return prevButton;
	}

	public Button getNextButton() {
		return nextButton;
	}

	public TextView getTitleText() {
		return titleText;
	}

	public LinearLayout getHeaderRow() {
		return headerRow;
	}
	
	public MOMLCalendarTitleItem getTitleItem() {
		return titleItem;
	}

	public GridView getGrid() {
		return grid;
	}

	public FrameLayout getGridContainer() {
		return gridContainer;
	}
}
