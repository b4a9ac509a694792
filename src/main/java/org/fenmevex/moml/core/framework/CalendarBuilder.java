/*
 * Builds the calendar's view tree in two phases and keeps every view in one CalendarViews object.
 * createViews instantiates the arrow buttons, title text, header row, weekday title item, grid and
 * the container that wraps the grid. setStyle then supplies the CalendarStyle, and layoutViews
 * reads sizes from it to set text sizes, margins and layout params on those same views. Calls must
 * come in that order, because the layout methods dereference both the style and the created views.
 */
package org.fenmevex.moml.core.framework;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.fenmevex.moml.framework.ui.calendar.MOMLCalendarTitleItem;

/**
 * CalendarBuilder
 * Builds and lays out the views of the calendar
 * 
 */
public final class CalendarBuilder {

	/**
	 * Created once in the constructor and filled by the create methods; getViews hands out this
	 * same instance.
	 */
	private CalendarViews views;
	/**
	 * Stays null until setStyle is called, and every layout method reads it.
	 */
	private CalendarStyle style;
	
	private Context context;
	
	/**
	 * Constructor
	 * @param Context context
	 */
	public CalendarBuilder(Context context) {
		views = new CalendarViews();
		this.context = context;
	}
	
	/**
	 * Style setup on PrevButton
	 */
	private void stylePrevButton () {
		Button prevButton = views.getPrevButton();
		
		prevButton.setText(" ");
		prevButton.setBackgroundDrawable(null);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);	
		params.leftMargin = 0;
		// Text size scales with the style width using float division, e.g. the default width 320
		// gives 320/42 ≈ 7.62.
		prevButton.setTextSize(style.getWidth()/42);
		prevButton.setLayoutParams(params);
	}
	
	/**
	 * Style setup on NextButton
	 */
	private void styleNextButton () {
		Button nextButton = views.getNextButton();
		
		nextButton.setText(" ");
		nextButton.setBackgroundDrawable(null);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);	
		// Unlike the previous button, which gets no margin, the next button is pushed 60 pixels
		// away from the title text.
		params.leftMargin = 60;
		nextButton.setTextSize(style.getWidth()/42);
		nextButton.setLayoutParams(params);
	}
	
	/**
	 * Style setup on TitleText
	 */
	private void styleTitleText () {
		TextView titleText = views.getTitleText();
		titleText.setTextColor(Color.BLACK);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);	
		params.leftMargin = 60;
		// The title text is larger than the arrows' text: the default width 320 gives 320/32 = 10.
		titleText.setTextSize(style.getWidth()/32);
		titleText.setLayoutParams(params);
		
		views.setTitleText(titleText);
	}
	
	/**
	 * Layout setup on HeaderRow
	 */
	private void layoutHeaderRow () {
		LinearLayout header = views.getHeaderRow();
		
		// The header row is 6 wider than the style width, e.g. 326 for the default 320, and its
		// height comes from CalendarConstants.HEADER_HEIGHT.
		FrameLayout.LayoutParams hRowLayoutParams = new FrameLayout.LayoutParams(
				(int)style.getWidth() + 6, 
				(int)CalendarConstants.HEADER_HEIGHT); 
		header.setLayoutParams(hRowLayoutParams);
	}

	/**
	 * Apply CalendarStyle to CalendarTitleItem
	 */
	private void applyStyleToTitleItem () {
		MOMLCalendarTitleItem titleItem = views.getTitleItem();
		titleItem.layoutWeekDays(style);
	}
	
	/**
	 * Layout setup on Calendar's GridView's layoutParams
	 */
	private void layoutGrid () {
		
		GridView grid = views.getGrid();
		
		// Height fits six week rows, each a cell plus one vertical spacing: the defaults give 6 ×
		// 60 + 6 × 1 = 366 tall by 320 wide.
		LinearLayout.LayoutParams gridLayoutParams = 
				new LinearLayout.LayoutParams((int)style.getWidth(), 6 * (int)style.getCellHeight() + (int)(6 * style.getVerticalSpacing()));
		grid.setLayoutParams(gridLayoutParams);	
		grid.setNumColumns(7);					// 한줄에 7개씩
		grid.setVerticalSpacing((int)style.getVerticalSpacing());
		grid.setHorizontalSpacing((int)style.getHorizontalSpacing());
		// An empty StateListDrawable draws nothing, so touched or selected cells get no highlight.
		grid.setSelector(new StateListDrawable());
		grid.setVerticalScrollBarEnabled(false);
	}
	
	/**
	 * Layout setup on Calendar's GridContainer
	 */
	private void layoutGridContainer () {
		
		FrameLayout container = views.getGridContainer();
		
		// Relies on createGridContainer having added the LinearLayout partition as the container's
		// first child; any other child type would fail this cast.
		LinearLayout grid = (LinearLayout) container.getChildAt(0);
		
		int [] gridLayout = new int [4];  
		
		gridLayout[0] = (int)style.getLeftMargin();  
		gridLayout[1] = (int)(style.getTopMargin() + style.getHorizontalSpacing() + CalendarConstants.HEADER_HEIGHT);  
		gridLayout[2] = (int)style.getWidth();
		// The partition gets seven spacings where the GridView got six, so with defaults it is 367
		// tall against the grid's 366.
		gridLayout[3] = (int)(6 * style.getCellHeight()) + (int)(7 * style.getVerticalSpacing());
		
		FrameLayout.LayoutParams gridLayoutParams = new FrameLayout.LayoutParams(gridLayout[2], gridLayout[3]);
		gridLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		gridLayoutParams.leftMargin = gridLayout[0];
		grid.setLayoutParams(gridLayoutParams);
		
		int [] containerLayout = new int[4];
		
		// The top offset sums the style's top margin, the horizontal spacing and the header
		// height, which places the container below the header's height.
		containerLayout[0] = containerLayout[1] = (int)(style.getTopMargin() + style.getHorizontalSpacing() + CalendarConstants.HEADER_HEIGHT);  
		
		// Width is 320 scaled by style.getScale(), e.g. scale 1.5 gives 480; scale is 0 until
		// setScale is called.
		containerLayout[2] = (int)(320 * style.getScale()); 
		containerLayout[3] = (int)(6 * style.getCellHeight()) + (int)(6 * style.getVerticalSpacing());

		FrameLayout.LayoutParams containerLayoutParams = new FrameLayout.LayoutParams(containerLayout[2], FrameLayout.LayoutParams.WRAP_CONTENT);
		containerLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		containerLayoutParams.topMargin = containerLayout[1];
		container.setLayoutParams(containerLayoutParams);
		container.setBackgroundColor(Color.WHITE);
	}
	
	/**
	 * Create Button's instance to move on Previous Month
	 */
	private void createPrevButton () {
		views.setPrevButton(new PrevArrowButton(context));
	}
	

	/**
	 * Create TextView's instance to Calendar's Title 
	 */
	private void createTitleText () {
		views.setTitleText(new TextView(context));
	}
	
	/*
	 * Create Button's instance to move on Next Month
	 */
	private void createNextButton () {
		views.setNextButton(new NextArrowButton(context));
	}
	
	/**
	 * Create Calendar's HeaderRow 
	 */
	private void createHeaderRow () {
		LinearLayout headerRow = new LinearLayout(context);
		headerRow.setBackgroundColor(0x999999ff);
		headerRow.setGravity(Gravity.CENTER);
		// Children are added prev, title, next, so createPrevButton, createTitleText and
		// createNextButton must run first.
		headerRow.addView(views.getPrevButton());
		headerRow.addView(views.getTitleText());
		headerRow.addView(views.getNextButton());
		views.setHeaderRow(headerRow);
	}
	
	/**
	 * Create Calendar's TitleItem 
	 */
	private void createTitleItem () { 
		views.setTitleItem(new MOMLCalendarTitleItem(context));
	}
	
	/**
	 * Create Calendar's Body Grid 
	 */
	private void createGrid () {
		GridView grid = new GridView(context);
		views.setGrid(grid);
	}
	
	/**
	 * Create Calendar's  Body Grid Container to Grids 
	 */
	private void createGridContainer () {
		// Wrapping the grid in a LinearLayout partition inside a FrameLayout lets
		// layoutGridContainer size the partition and the container separately.
		FrameLayout gridContainer = new FrameLayout(context);
		LinearLayout gridPartition = new LinearLayout(context);
		
		gridPartition.setBackgroundColor(0xffb2986d);
		gridPartition.addView(views.getGrid());
		
		gridContainer.addView(gridPartition);
		views.setGridContainer(gridContainer);
	}
	
	/**
	 * Create the View instances before calling layout function of the View
	 */
	public void createViews () {
		// Order matters: the header row adds the buttons and title, and the container wraps the
		// grid, so each must exist before the view that adds it.
		createPrevButton();
		createNextButton();
		createTitleText();
		createHeaderRow();
		createTitleItem();
		createGrid();
		createGridContainer();
	}
	
	/**
	 * Must be called before layoutViews; only the reference is stored, so later changes to the
	 * style affect the next layout pass.
	 */
	public void setStyle (CalendarStyle style) {
		this.style = style;
	}
	
	/**
	 * Layout View after completion of View creation
	 */
	public void layoutViews () {
		stylePrevButton();
		styleNextButton();
		styleTitleText();
		layoutHeaderRow();
		applyStyleToTitleItem();
		layoutGrid();
		layoutGridContainer();
	}
	
	public CalendarViews getViews () {
		return views;
	}
}
