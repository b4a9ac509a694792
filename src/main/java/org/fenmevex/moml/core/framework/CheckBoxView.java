/*
 * Check box that remembers the last drawable passed to setButtonDrawable, so its intrinsic width
 * can be read back for padding.
 */
package org.fenmevex.moml.core.framework;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.CheckBox;

final class CheckBoxView extends CheckBox
{
  private Drawable buttonDrawable;

  public CheckBoxView(Context context)
  {
    super(context, null);
  }

  public final Drawable getAssignedButtonDrawable()
  {
    // Null until setButtonDrawable is called.
    return this.buttonDrawable;
  }

  @Override
  public final void setButtonDrawable(Drawable drawable)
  {
    super.setButtonDrawable(drawable);
    this.buttonDrawable = drawable;
  }
}
