/*
 * Adapts an image-and-label button row to the widget control interface of an attributed frame
 * layout. The constructor builds the row at once, fills the host with it and attaches the click
 * listener that toggles selection; the interface calls are then passed to the row.
 */
package org.fenmevex.moml.core.framework;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class ButtonElement
  implements WidgetControl
{
  ImageButtonView layout;
  AttributedFrameLayout host;

  public ButtonElement(AttributedFrameLayout host)
  {
    this.host = host;
    createLayout();
  }

  private void createLayout()
  {
    // The byte argument only picks the row's public constructor.
    this.layout = new ImageButtonView(this, this.host.getWindowContext(), (byte)0);
    this.layout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    this.host.addView(this.layout);
    this.layout.setFocusable(true);
    this.layout.setOnClickListener(new ButtonClickListener(this));
  }

  @Override
  public final float getRatio(int mode)
  {
    return this.layout.getSize(mode);
  }

  @Override
  public final Drawable resolveDrawable(String key, Drawable drawable)
  {
    return this.layout.putImage(key, drawable);
  }

  @Override
  public final TextView getTextView()
  {
    return this.layout.getLabel();
  }

  /**
   * The hint string is parsed as a length and used as the label's text size.
   */
  @Override
  public final void setHint(String hint)
  {
    this.layout.setTextSize(hint);
  }

  @Override
  public final void setSelected(boolean selected)
  {
    this.layout.setSelected(selected);
  }

  /**
   * No work is needed here: the row's size and images are set elsewhere.
   */
  @Override
  public final void layout()
  {
  }

  @Override
  public final void setStyle(String text)
  {
    this.layout.setText(text);
  }

  @Override
  public final boolean isSelected()
  {
    return this.layout.isSelected();
  }

  @Override
  public final void refresh()
  {
  }

  @Override
  public final View getView()
  {
    // Returns the inner Button rather than the whole row, so callers work on the button itself.
    return this.layout.getButton();
  }
}
