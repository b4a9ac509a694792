/*
 * Rescales every touch on the row to the inner button's size and dispatches the copy to the
 * button. The row always consumes the touch.
 */
package org.fenmevex.moml.core.framework;

import android.view.MotionEvent;
import android.view.View;

final class ImageButtonTouchListener
  implements View.OnTouchListener
{
  private ImageButtonView owner;

  ImageButtonTouchListener(ImageButtonView owner)
  {
    this.owner = owner;
  }

  @Override
  public final boolean onTouch(View view, MotionEvent event)
  {
    // Forward the touch to the button, scaled to the button's size
    MotionEvent buttonEvent = MotionEvent.obtain(event);
    float buttonWidth = 1.0F * this.owner.button.getWidth();
    float rowWidth = this.owner.getWidth();
    float buttonHeight = 1.0F * this.owner.button.getHeight();
    float rowHeight = this.owner.getHeight();
    // Coordinates scale by button size over row size: on a 200-pixel row with a 50-pixel button, x
    // = 100 becomes 25.
    buttonEvent.setLocation(event.getX() * (buttonWidth / rowWidth), event.getY() * (buttonHeight / rowHeight));
    this.owner.button.dispatchTouchEvent(buttonEvent);
    return true;
  }
}
