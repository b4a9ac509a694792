/*
 * Builds one calendar day cell as a stack of overlapping views sized from a CalendarStyle: three
 * icon layers, a centred day number and a small event note. Callers set text, colours and
 * background directly, while the today, selected and planned flags are only stored until
 * updateIcons loads or clears the matching asset images. All child views are created by the
 * style-taking constructor.
 */
package org.fenmevex.moml.framework.ui.calendar;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import java.io.FileNotFoundException;
import java.io.InputStream;

import org.fenmevex.moml.core.framework.CalendarStyle;
import org.fenmevex.moml.core.framework.FullySkippingInputStream;

public class MOMLCalendarItem extends FrameLayout {
	private Context context;
	private FrameLayout cellBackground;
	private TextView dayText;
	private TextView eventText;
	private FrameLayout noteContainer;
	private ImageView planIcon = null;
	private ImageView selectIcon = null;
	private ImageView todayIcon = null;
	private CalendarStyle metrics;
	private boolean today = false;
	private boolean selected = false;
	private boolean planned = false;

	/**
	 * The FrameLayout draws later children on top, so from bottom to top the layers are the today,
	 * select and plan icons, then the day number, then the note container.
	 */
	public MOMLCalendarItem(Context context, CalendarStyle metrics) {
		super(context);
		this.metrics = metrics;
		this.context = context;
		cellBackground = new FrameLayout(context);
		int[] bounds = {0, 0, (int) this.metrics.getCellWidth(), (int) this.metrics.getCellHeight()};

		cellBackground.setLayoutParams(new AbsListView.LayoutParams(bounds[2], bounds[3]));
		cellBackground.addView(createTodayIcon());
		cellBackground.addView(createSelectIcon());
		cellBackground.addView(createPlanIcon());
		cellBackground.addView(createDayText());
		cellBackground.addView(createNoteContainer());

		addView(cellBackground);
	}

	/**
	 * This constructor sets no style and creates no child views, so the setters, getEventText and
	 * updateIcons have no views to work on for a cell built this way.
	 */
	public MOMLCalendarItem(Context context, AttributeSet attr) {
		super(context, attr);
		this.context = context;
	}

	/**
	 * Each icon layer, like the select and today layers below, fills the whole cell and stretches
	 * its image to it with FIT_XY; the top margin comes from bounds[1], which is zero.
	 */
	private View createPlanIcon() {
		int[] bounds = {0, 0, (int) this.metrics.getCellWidth(), (int) this.metrics.getCellHeight()};
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(bounds[2], bounds[3]);
		params.gravity = (Gravity.TOP | Gravity.RIGHT);
		params.topMargin = bounds[1];
		this.planIcon = new ImageView(this.context);
		this.planIcon.setLayoutParams(params);
		this.planIcon.setScaleType(ScaleType.FIT_XY);
		return this.planIcon;
	}

	private View createDayText() {
		int[] bounds = {0, 0, (int) this.metrics.getCellWidth(), (int) this.metrics.getCellHeight()};
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(bounds[2], bounds[3]);
		params.gravity = Gravity.CENTER;
		this.dayText = new TextView(this.context);
		this.dayText.setLayoutParams(params);
		// A plain number passed to setTextSize is in scaled pixels, so the day number is 25sp.
		this.dayText.setTextSize(25);
		this.dayText.setGravity(Gravity.CENTER);
		return this.dayText;
	}

	private View createEventText() {
		// The note height and bottom margin scale with the style padding: for a padding of 2 the
		// text is 40 pixels tall with a 10 pixel bottom margin.
		int[] bounds = {0, 0, (int) this.metrics.getCellWidth(), (int) (this.metrics.getPadding() * 20.0F)};
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(bounds[2], bounds[3]);
		params.gravity = (Gravity.TOP | Gravity.LEFT);
		params.bottomMargin = (int) (this.metrics.getPadding() * 5.0F);
		this.eventText = new TextView(this.context);
		this.eventText.setLayoutParams(params);
		this.eventText.setTextSize(6);
		this.eventText.setGravity(Gravity.CENTER_HORIZONTAL);
		return this.eventText;
	}

	private View createNoteContainer() {
		// The note container starts 30 units times the scale below the cell top, 45 pixels at
		// scale 1.5, while keeping the full cell height.
		int[] bounds = {0, (int) (30.0F * this.metrics.getScale()), (int) this.metrics.getCellWidth(),
				(int) this.metrics.getCellHeight()};
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(bounds[2], bounds[3]);
		params.gravity = (Gravity.TOP | Gravity.LEFT);
		params.topMargin = bounds[1];
		this.noteContainer = new FrameLayout(this.context);
		this.noteContainer.setLayoutParams(params);
		// The event text view is created only here, so setEventText and getEventText depend on
		// this container having been built.
		this.noteContainer.addView(createEventText());
		return this.noteContainer;
	}

	private View createSelectIcon() {
		int[] bounds = {0, 0, (int) this.metrics.getCellWidth(), (int) this.metrics.getCellHeight()};
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(bounds[2], bounds[3]);
		params.gravity = (Gravity.TOP | Gravity.RIGHT);
		params.topMargin = bounds[1];
		this.selectIcon = new ImageView(this.context);
		this.selectIcon.setLayoutParams(params);
		this.selectIcon.setScaleType(ScaleType.FIT_XY);
		return this.selectIcon;
	}

	private View createTodayIcon() {
		int[] bounds = {0, 0, (int) this.metrics.getCellWidth(), (int) this.metrics.getCellHeight()};
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(bounds[2], bounds[3]);
		params.gravity = (Gravity.TOP | Gravity.RIGHT);
		params.topMargin = bounds[1];
		this.todayIcon = new ImageView(this.context);
		this.todayIcon.setLayoutParams(params);
		this.todayIcon.setScaleType(ScaleType.FIT_XY);
		return this.todayIcon;
	}

	public final String getEventText() {
		// Concatenating with an empty string turns the CharSequence held by the TextView into a
		// String.
		return "" + this.eventText.getText();
	}

	/**
	 * Returns only the stored flag; setSelected does not call the View implementation, so the
	 * framework's own selected state stays unchanged.
	 */
	@Override
	public boolean isSelected() {
		return this.selected;
	}

	public final void setCellBackground(Drawable drawable) {
		this.cellBackground.setBackgroundDrawable(drawable);
	}

	public final void setCellBackgroundColor(int color) {
		this.cellBackground.setBackgroundColor(color);
	}

	public final void setDayText(String text) {
		this.dayText.setText(text);
	}

	public final void setDayTextColor(int color) {
		this.dayText.setTextColor(color);
	}

	public final void setEventText(String text) {
		this.eventText.setText(text);
	}

	public final void setEventTextGray() {
		this.eventText.setTextColor(-11184811);
	}

	/**
	 * Only records the flag, as setToday does; the icon changes when updateIcons runs.
	 */
	public final void setPlanned(boolean planned) {
		this.planned = planned;
	}

	@Override
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public final void setToday(boolean today) {
		this.today = today;
	}

	/**
	 * Every set flag decodes its asset again on each call, and every cleared flag removes that
	 * icon's image, so calling this after changing the flags brings all three icons in line with
	 * them.
	 */
	public final void updateIcons() {
		if (this.today) {
			todayIcon.setImageBitmap(loadAssetBitmap(context,
					"org_fenmevex_moml_framework/calendar/today.png"));
		} else {
			todayIcon.setImageDrawable(null);
		}
		if (this.selected) {
			selectIcon.setImageBitmap(loadAssetBitmap(context,
					"org_fenmevex_moml_framework/calendar/select.png"));
		} else {
			selectIcon.setImageDrawable(null);
		}
		if (this.planned) {
			planIcon.setImageBitmap(loadAssetBitmap(context,
					"org_fenmevex_moml_framework/calendar/plan.png"));
		} else {
			planIcon.setImageDrawable(null);
		}
	}

	/**
	 * Returns the decoded asset image, or null when the asset is missing, when any other exception
	 * occurs (its stack trace is printed) or when decoding fails.
	 */
	public static Bitmap loadAssetBitmap(Context packageContext, String name) {
		try{
			AssetManager am = packageContext.getAssets();
			InputStream is = null;
			is = am.open(name);
			if (is != null) {
				return BitmapFactory.decodeStream(new FullySkippingInputStream(is));
			}
		}catch(FileNotFoundException fne){

		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
    }
}
