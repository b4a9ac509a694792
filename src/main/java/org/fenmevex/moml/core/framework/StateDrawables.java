/*
 * Builds Android StateListDrawables for focus, selector and check styles from caller-supplied
 * drawables. A StateListDrawable uses the first added state set that matches the view's current
 * state, and a negated attribute requires that state to be off. The order of the addState calls
 * therefore decides which drawable wins.
 */
package org.fenmevex.moml.core.framework;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

public final class StateDrawables {

	/**
	 * drawable1 is shown whenever the view is pressed or focused, and drawable0 covers every other
	 * state through the empty, match-all set. When drawable0 is null, no catch-all is added and an
	 * idle view matches no state set.
	 */
	public static StateListDrawable createFocusStateDrawable(
		final Drawable drawable0,
		final Drawable drawable1) {
		final Drawable[] checkDrawables = { drawable0, drawable1 };

		final StateListDrawable result = new StateListDrawable();

		// Any pressed state or focus state.
		result.addState(new int[] { android.R.attr.state_focused,
				-android.R.attr.state_pressed }, checkDrawables[1]);
		result.addState(new int[] { android.R.attr.state_focused,
				android.R.attr.state_pressed }, checkDrawables[1]);
		result.addState(new int[] { -android.R.attr.state_focused,
				android.R.attr.state_pressed }, checkDrawables[1]);

		// General
		if (drawable0 != null)
			result.addState(new int[] {}, checkDrawables[0]);

		return result;
	}

	/**
	 * Covers all eight combinations of focused, selected and pressed. When not pressed: drawable0
	 * when idle, drawable2 when exactly one of focused or selected is on, and drawable3 when both
	 * are. When pressed: drawable1 or drawable3 depending on selection, whatever the focus.
	 */
	public static StateListDrawable createSelectorStateDrawable(
		final Drawable drawable0, final Drawable drawable1,
		final Drawable drawable2, final Drawable drawable3) {
		final Drawable[] checkDrawables =
			{ drawable0, drawable1, drawable2, drawable3 };

		final StateListDrawable result = new StateListDrawable();

		result.addState(new int[] { -android.R.attr.state_focused,
				-android.R.attr.state_selected, -android.R.attr.state_pressed },
				checkDrawables[0]);
		result.addState(new int[] { -android.R.attr.state_focused,
				android.R.attr.state_selected, -android.R.attr.state_pressed },
				checkDrawables[2]);
		result.addState(new int[] { android.R.attr.state_focused,
				-android.R.attr.state_selected, -android.R.attr.state_pressed },
				checkDrawables[2]);
		result.addState(new int[] { android.R.attr.state_focused,
				android.R.attr.state_selected, -android.R.attr.state_pressed },
				checkDrawables[3]);
		result.addState(new int[] { -android.R.attr.state_selected,
				android.R.attr.state_pressed }, checkDrawables[1]);
		result.addState(new int[] { android.R.attr.state_selected,
				android.R.attr.state_pressed }, checkDrawables[3]);

		return result;
	}

	/**
	 * The two final rules test only checked, so every view state matches some rule.
	 */
	public static StateListDrawable createCheckStateDrawable(
		final Drawable nonSelectedUnpressedDrawable,
		final Drawable nonSelectedPressedDrawable,
		final Drawable selectedUnpressedDrawable,
		final Drawable selectedPressedDrawable) {
		final Drawable[] checkDrawables =
			{ nonSelectedUnpressedDrawable, nonSelectedPressedDrawable,
					selectedUnpressedDrawable, selectedPressedDrawable };

		final StateListDrawable result = new StateListDrawable();

		// Enabled views in an unfocused window show the unpressed drawable for their checked
		// state, before pressed or focused are considered.
		result.addState(new int[] { android.R.attr.state_checked,
				-android.R.attr.state_window_focused,
				android.R.attr.state_enabled }, checkDrawables[2]);
		result.addState(new int[] { -android.R.attr.state_checked,
				-android.R.attr.state_window_focused,
				android.R.attr.state_enabled }, checkDrawables[0]);
		// Enabled views that are pressed or focused get the pressed look. Example: an enabled,
		// focused, checked view in a focused window reaches the focused rule and shows
		// selectedPressedDrawable.
		result.addState(new int[] { android.R.attr.state_checked,
				android.R.attr.state_pressed, android.R.attr.state_enabled },
				checkDrawables[3]);
		result.addState(new int[] { -android.R.attr.state_checked,
				android.R.attr.state_pressed, android.R.attr.state_enabled },
				checkDrawables[1]);
		result.addState(new int[] { android.R.attr.state_checked,
				android.R.attr.state_focused, android.R.attr.state_enabled },
				checkDrawables[3]);
		result.addState(new int[] { -android.R.attr.state_checked,
				android.R.attr.state_focused, android.R.attr.state_enabled },
				checkDrawables[1]);
		result.addState(new int[] { -android.R.attr.state_checked,
				android.R.attr.state_enabled }, checkDrawables[0]);
		result.addState(new int[] { android.R.attr.state_checked,
				android.R.attr.state_enabled }, checkDrawables[2]);

		// Views that are not enabled skip every rule above and are matched here by window focus
		// alone, so a disabled, checked view in a focused window shows selectedPressedDrawable.
		result.addState(new int[] { android.R.attr.state_checked,
				-android.R.attr.state_window_focused }, checkDrawables[2]);
		result.addState(new int[] { -android.R.attr.state_checked,
				-android.R.attr.state_window_focused }, checkDrawables[0]);
		result.addState(new int[] { android.R.attr.state_checked,
				android.R.attr.state_window_focused }, checkDrawables[3]);
		result.addState(new int[] { -android.R.attr.state_checked,
				android.R.attr.state_window_focused }, checkDrawables[1]);

		result.addState(new int[] { -android.R.attr.state_checked },
				checkDrawables[0]);
		result.addState(new int[] { android.R.attr.state_checked },
				checkDrawables[2]);

		return result;
	}
}
