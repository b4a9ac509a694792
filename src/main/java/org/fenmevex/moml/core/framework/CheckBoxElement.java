/*
 * Adapts a lazily created check box to the widget control interface of an attributed frame layout.
 * Every method reaches the box through getCheckBox, which creates it, fills the host with it and
 * attaches the click listener the first time it is called. Sizes come from measuring the box,
 * images are redrawn as square bitmaps, and refresh adds left padding for a custom button image.
 */
package org.fenmevex.moml.core.framework;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.fenmevex.moml.framework.util.MOMLMisc;

public final class CheckBoxElement
  implements WidgetControl
{
  private CheckBoxView checkBox = null;
  AttributedFrameLayout host = null;
  /**
   * Installed by layout, so checked-state changes trigger no callback work.
   */
  private CompoundButton.OnCheckedChangeListener checkListener = new NoOpCheckedListener();

  public CheckBoxElement(AttributedFrameLayout host)
  {
    this.host = host;
    Handler handler = new Handler();
  }

  /**
   * Creates the box and adds it to the host only once; later calls return the same instance.
   */
  private CheckBoxView getCheckBox()
  {
    if (this.checkBox == null)
    {
      this.checkBox = new CheckBoxView(this.host.getWindowContext());
      this.checkBox.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
      this.host.addView(this.checkBox);
      new StringBuilder("----- ").append(this.checkBox.getWidth()).append(" ").append(this.checkBox.getHeight());
      this.checkBox.setFocusable(true);
      this.checkBox.setOnClickListener(new CheckBoxClickListener(this));
    }
    return this.checkBox;
  }

  private CompoundButton getToggle()
  {
    return getCheckBox();
  }

  @Override
  public final float getRatio(int mode)
  {
    CheckBox box = getCheckBox();
    if (box != null)
    {
      // measure(0, 0) asks for the unconstrained size; the pixel size is then divided by the
      // parent ratio, so a width of 120 with a width ratio of 2 gives 60. Any mode other than 2 or
      // 3 yields 0.
      if (mode == 2)
      {
        box.measure(0, 0);
        return box.getMeasuredWidth() * (1.0F / this.host.getParentWidthRatio());
      }
      if (mode == 3)
      {
        box.measure(0, 0);
        return box.getMeasuredHeight() * (1.0F / this.host.getParentHeightRatio());
      }
    }
    return 0.0F;
  }

  @Override
  public final Drawable resolveDrawable(String drawableName, Drawable drawable)
  {
    // Draws the drawable into a square bitmap whose side is the host's layout height: a height of
    // 48 gives a 48 by 48 image. The height must be a positive pixel value, because createBitmap
    // rejects zero or negative sizes. The passed drawable's bounds are changed as a side effect.
    int side = this.host.getLayoutParams().height;
    Bitmap bitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    drawable.setBounds(0, 0, side, side);
    drawable.draw(canvas);
    return new BitmapDrawable(bitmap);
  }

  @Override
  public final TextView getTextView()
  {
    return getCheckBox();
  }

  @Override
  public final void setHint(String hint)
  {
    if (hint == null)
      return;
    // A parsed value of -1 leaves the text size unchanged.
    float textSize = MomlUtils.parseLength(hint, this.host);
    if (textSize != -1.0F)
      getCheckBox().setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
  }

  @Override
  public final void setSelected(boolean selected)
  {
    // Selection is the box's checked state.
    getCheckBox().setChecked(selected);
  }

  @Override
  public final void layout()
  {
    // Centers the check box in a copy of its own params and replaces any check listener with a
    // no-op one.
    getCheckBox().setFocusable(false);
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(getCheckBox().getLayoutParams());
    new StringBuilder("Width : ").append(params.width).append("height : ").append(params.height);
    params.gravity = Gravity.CENTER;
    getCheckBox().setOnCheckedChangeListener(this.checkListener);
    getCheckBox().setLayoutParams(params);
  }

  @Override
  public final void setStyle(String text)
  {
    if (text == null)
      return;
    // The text is always drawn in black, whatever color was set before.
    getCheckBox().setText(text);
    getCheckBox().setTextColor(Color.parseColor("#000000"));
  }

  @Override
  public final boolean isSelected()
  {
    return getCheckBox().isChecked();
  }

  @Override
  public final void refresh()
  {
    String defaultImg = this.host.getAttrValue("defaultImg");
    Drawable buttonDrawable = getCheckBox().getAssignedButtonDrawable();
    // Only applies when a button image was set, a defaultImg attribute is present and padding is
    // "auto".
    if ((buttonDrawable != null) && (MOMLMisc.isNotEmpty(defaultImg)) && (this.host.getAttrValue("padding").equals("auto")))
    {
      // With a 32-pixel-wide image and 24-pixel text, the left padding is 32 + 6 = 38.
      int leftPadding = (int)(buttonDrawable.getIntrinsicWidth() + getCheckBox().getTextSize() / 4.0F);
      getCheckBox().setPadding(leftPadding, 0, 0, 0);
    }
  }

  @Override
  public final View getView()
  {
    // The toggle is the check box itself.
    return getToggle();
  }
}
