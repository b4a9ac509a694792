/*
 * Lays out a calendar header: a row of seven day-name labels with a coloured separator strip
 * directly beneath it. The constructors only create the two empty rows; layoutWeekDays must be
 * called with a CalendarStyle to size them, build the labels on its first call and position the
 * separator.
 */
package org.fenmevex.moml.framework.ui.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.fenmevex.moml.core.framework.CalendarConstants;
import org.fenmevex.moml.core.framework.CalendarStyle;

public class MOMLCalendarTitleItem extends FrameLayout {
	private Context context;
	private LinearLayout separatorRow;
	private TextView[] dayLabels;
	private LinearLayout dayRow;

	public MOMLCalendarTitleItem(Context context) {
		super(context);
		this.context = context;
		this.dayRow = new LinearLayout(context);
		this.separatorRow = new LinearLayout(context);
		this.addView(dayRow);
		this.addView(separatorRow);
	}

	public MOMLCalendarTitleItem(Context context, AttributeSet attr) {
		super(context, attr);
		this.context = context;
		this.dayRow = new LinearLayout(context);
		this.separatorRow = new LinearLayout(context);
		this.addView(dayRow);
		this.addView(separatorRow);
	}

	/**
	 * Maps a column index to its label colour: 0 gets the weekday colour, 6 the holiday colour and
	 * 1 to 5 the day colour.
	 */
	private static int dayColor(CalendarStyle metrics, int day) {
		if (day == 0) {
			return metrics.getWeekdayColor();
		}
		if (day + 1 == 7) {
			return metrics.getHolidayColor();
		}
		return metrics.getDayColor();
	}

	private void layoutSeparator(CalendarStyle style) {
		// The strip is 320 units times the scale wide, 640 pixels at scale 2, and starts at
		// headerTop plus topMargin, where the day row, placed at headerTop with topMargin height,
		// ends.
		LayoutParams params = new LayoutParams((int) (320.0F * style.getScale()), (int) style.getHeaderHeight());
		params.gravity = (Gravity.TOP | Gravity.LEFT);
		params.topMargin = (int) (CalendarConstants.headerTop + style.getTopMargin());
		separatorRow.setLayoutParams(params);
		separatorRow.setBackgroundColor(-8882053);
	}

	public final void layoutWeekDays(CalendarStyle style) {
		LayoutParams params = new LayoutParams((int) (320.0F * style.getScale()), (int) style.getTopMargin());
		params.gravity = (Gravity.TOP | Gravity.LEFT);
		params.topMargin = CalendarConstants.headerTop;
		this.dayRow.setLayoutParams(params);
		this.dayRow.setBackgroundColor(-1);
		int i = 0;
		// Labels are built once; later calls only replace their size, keeping the text and colour
		// already set.
		if (this.dayLabels == null) {
			this.dayLabels = new TextView[7];
			while (i < 7) {
				this.dayLabels[i] = new TextView(this.context);
				// Each label takes a seventh of the style width truncated to whole pixels, so a
				// width of 320 gives 45-pixel labels.
				LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(
						(int) (style.getWidth() / 7.0F), (int) style.getTopMargin());
				labelParams.gravity = Gravity.CENTER_HORIZONTAL;
				this.dayLabels[i].setLayoutParams(labelParams);
				this.dayLabels[i].setText(CalendarConstants.dayNames[i]);
				this.dayLabels[i].setTextSize(13.0F);
				this.dayLabels[i].setTextColor(dayColor(style, i));
				this.dayLabels[i].setGravity(Gravity.CENTER);
				this.dayRow.addView(this.dayLabels[i]);
				i++;
			}
		} else {
			LinearLayout.LayoutParams labelParams;
			for (; i < this.dayLabels.length; i++) {
				labelParams = new LinearLayout.LayoutParams(
						(int) (style.getWidth() / 7.0F), (int) style.getTopMargin());
				this.dayLabels[i].setLayoutParams(labelParams);
			}
		}
		layoutSeparator(style);
	}
}
