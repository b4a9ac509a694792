package org.fenmevex.moml.core.framework;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Encapsulates an existing {@link android.graphics.drawable.Drawable
 * Drawable}.
 */
final public class DrawableWrapper extends Drawable {
  /**
   * Target of every draw, alpha, opacity and Rect-bounds call; it is used without a null check.
   */
  private Drawable wrappedDrawable;

  /**
   * Construct a wrapper.
   * 
   * @param wrappedDrawable
   *          the drawable to encapsulate.
   */
  public DrawableWrapper(Drawable wrappedDrawable) {
    this.wrappedDrawable = wrappedDrawable;
  }

  @Override
  public void draw(Canvas canvas) {
    wrappedDrawable.draw(canvas);
  }

  @Override
  public int getOpacity() {
    return wrappedDrawable.getOpacity();
  }

  @Override
  public void setAlpha(int alpha) {
    wrappedDrawable.setAlpha(alpha);
  }

  @Override
  public void setColorFilter(ColorFilter cf) {
    // Color filters are not passed on to the wrapped drawable.
  }

  /**
   * Bounds given as a Rect go to the wrapped drawable, not to this wrapper.
   */
  @Override
  public void setBounds(Rect bounds) {
    wrappedDrawable.setBounds(bounds);
  }
}
