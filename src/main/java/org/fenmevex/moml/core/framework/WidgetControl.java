package org.fenmevex.moml.core.framework;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

/**
 * This is a common interface of the widget controls used by moml ui elements.
 */
public interface WidgetControl {
	/**
	 * Mode chooses which size is reported; implementations return 0 for modes they do not handle.
	 */
	public float getRatio(int mode);
	/**
	 * Implementations may return the given drawable unchanged.
	 */
	public Drawable resolveDrawable(String drawableName, Drawable drawable);
	public TextView getTextView();
	public void setHint(String hint);
	public void setSelected(boolean b);
	public void layout();
	public void setStyle(String style);
	public boolean isSelected();
	public void refresh();
	public View getView();
}
