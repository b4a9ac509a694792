package org.fenmevex.moml.core.framework;

import android.view.MotionEvent;
import android.view.View;

final class ImageButtonTouchListener
  implements View.OnTouchListener
{
  private ImageButtonView owner;

  ImageButtonTouchListener(ImageButtonView paramImageButtonView)
  {
    this.owner = paramImageButtonView;
  }

  @Override
  public final boolean onTouch(View paramView, MotionEvent paramMotionEvent)
  {
    // Forward the touch to the button, scaled to the button's size
    MotionEvent localMotionEvent = MotionEvent.obtain(paramMotionEvent);
    float f1 = 1.0F * this.owner.button.getWidth();
    float f2 = this.owner.getWidth();
    float f3 = 1.0F * this.owner.button.getHeight();
    float f4 = this.owner.getHeight();
    // Scales from row to button size: with a row 200 wide and a button 50 wide, x 100 maps to 25.
    localMotionEvent.setLocation(paramMotionEvent.getX() * (f1 / f2), paramMotionEvent.getY() * (f3 / f4));
    this.owner.button.dispatchTouchEvent(localMotionEvent);
    // Returning true consumes every touch on the row.
    return true;
  }
}
