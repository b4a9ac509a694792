/*
 * Forwards a click on the inner Button to the row's performClick, so the row's own click listener
 * runs.
 */
package org.fenmevex.moml.core.framework;

import android.view.View;

final class ImageButtonClickListener
  implements View.OnClickListener
{
  private ImageButtonView owner;

  ImageButtonClickListener(ImageButtonView paramImageButtonView)
  {
    this.owner = paramImageButtonView;
  }

  @Override
  public final void onClick(View paramView)
  {
    this.owner.performClick();
  }
}
