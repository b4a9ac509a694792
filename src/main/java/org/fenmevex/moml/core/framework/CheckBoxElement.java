package org.fenmevex.moml.core.framework;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.fenmevex.moml.framework.util.MOMLMisc;

/**
 * A widget control backed by a check box that is created on first use and fills the host.
 */
public final class CheckBoxElement
  implements WidgetControl
{
  private CheckBoxView checkBox = null;
  AttributedFrameLayout host = null;
  private CompoundButton.OnCheckedChangeListener checkListener = new NoOpCheckedListener();

  public CheckBoxElement(AttributedFrameLayout paramAttributedFrameLayout)
  {
    this.host = paramAttributedFrameLayout;
    Handler localHandler = new Handler();
  }

  /**
   * Every accessor goes through here, so the check box is added to the host once and this never
   * returns null.
   */
  private CheckBoxView getCheckBox()
  {
    if (this.checkBox == null)
    {
      this.checkBox = new CheckBoxView(this.host.getWindowContext());
      this.checkBox.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
      this.host.addView(this.checkBox);
      new StringBuilder("----- ").append(this.checkBox.getWidth()).append(" ").append(this.checkBox.getHeight());
      this.checkBox.setFocusable(true);
      // A click fires the host's onClick. The checked state itself is toggled by CheckBox.
      this.checkBox.setOnClickListener(new CheckBoxClickListener(this));
    }
    return this.checkBox;
  }

  private CompoundButton getToggle()
  {
    return getCheckBox();
  }

  @Override
  public final float getRatio(int paramInt)
  {
    CheckBox localCheckBox = getCheckBox();
    if (localCheckBox != null)
    {
      // Type 2 is width and type 3 is height, measured at natural size and divided by the parent
      // ratio. Other types give 0.
      if (paramInt == 2)
      {
        localCheckBox.measure(0, 0);
        return localCheckBox.getMeasuredWidth() * (1.0F / this.host.getParentWidthRatio());
      }
      if (paramInt == 3)
      {
        localCheckBox.measure(0, 0);
        return localCheckBox.getMeasuredHeight() * (1.0F / this.host.getParentHeightRatio());
      }
    }
    return 0.0F;
  }

  @Override
  public final Drawable resolveDrawable(String paramString, Drawable paramDrawable)
  {
    // Draws the drawable into a square bitmap whose side is the host height, so a 40-pixel host
    // gives 40 by 40. The height must be a positive pixel size; createBitmap rejects 0 and the
    // negative MATCH_PARENT and WRAP_CONTENT values.
    int i = this.host.getLayoutParams().height;
    Bitmap localBitmap = Bitmap.createBitmap(i, i, Bitmap.Config.ARGB_8888);
    Canvas localCanvas = new Canvas(localBitmap);
    paramDrawable.setBounds(0, 0, i, i);
    paramDrawable.draw(localCanvas);
    return new BitmapDrawable(localBitmap);
  }

  @Override
  public final TextView getTextView()
  {
    return getCheckBox();
  }

  @Override
  public final void setHint(String paramString)
  {
    if (paramString == null)
      return;
    // A parsed value of -1 leaves the text size unchanged. Unit 0 means pixels.
    float f = MomlUtils.parseLength(paramString, this.host);
    if (f != -1.0F)
      getCheckBox().setTextSize(0, f);
  }

  @Override
  public final void setSelected(boolean paramBoolean)
  {
    getCheckBox().setChecked(paramBoolean);
  }

  @Override
  public final void layout()
  {
    // Centers the check box (gravity 17) in a copy of its own params and replaces any check
    // listener with a no-op one.
    getCheckBox().setFocusable(false);
    FrameLayout.LayoutParams localLayoutParams = new FrameLayout.LayoutParams(getCheckBox().getLayoutParams());
    new StringBuilder("Width : ").append(localLayoutParams.width).append("height : ").append(localLayoutParams.height);
    localLayoutParams.gravity = 17;
    getCheckBox().setOnCheckedChangeListener(this.checkListener);
    getCheckBox().setLayoutParams(localLayoutParams);
  }

  @Override
  public final void setStyle(String paramString)
  {
    if (paramString == null)
      return;
    // A null style is ignored. The text color is always set to black.
    getCheckBox().setText(paramString);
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
    String str = this.host.getAttrValue("defaultImg");
    Drawable localDrawable = getCheckBox().getAssignedButtonDrawable();
    if ((localDrawable != null) && (MOMLMisc.isNotEmpty(str)) && (this.host.getAttrValue("padding").equals("auto")))
    {
      // With "auto" padding, the text starts after the drawable plus a quarter of the text size: a
      // 32-pixel drawable with 20-pixel text gives 37.
      int i = (int)(localDrawable.getIntrinsicWidth() + getCheckBox().getTextSize() / 4.0F);
      getCheckBox().setPadding(i, 0, 0, 0);
    }
  }

  @Override
  public final View getView()
  {
    return getToggle();
  }
}
