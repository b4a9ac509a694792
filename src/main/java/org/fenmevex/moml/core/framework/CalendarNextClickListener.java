/*
 * Click listener that moves the bound calendar forward one month on every tap, whichever view was
 * clicked.
 */
package org.fenmevex.moml.core.framework;

import android.view.View;

import org.fenmevex.moml.framework.pub.ui.MOMLUICalendar;

public final class CalendarNextClickListener implements View.OnClickListener {
	private MOMLUICalendar mCal;

	public CalendarNextClickListener(MOMLUICalendar cal) {
		this.mCal = cal;
	}

	public final void onClick(View view) {
		this.mCal.moveToNextMonth();
	}
}
