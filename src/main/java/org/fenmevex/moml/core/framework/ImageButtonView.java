package org.fenmevex.moml.core.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;


/**
 * A horizontal row with a button showing state images, followed by a text label. The selected flag
 * switches between the normal and checked image sets.
 */
final class ImageButtonView extends LinearLayout
{
  private HashMap images;
  private ButtonElement owner;
  private TextView label;
  Button button = null;
  boolean selected = false;

  private ImageButtonView(ButtonElement paramButtonElement, Context paramContext)
  {
    super(paramContext, null);
    this.owner = paramButtonElement;
    // Horizontal orientation, centered vertically.
    setOrientation(0);
    setGravity(16);
    this.images = new HashMap();
    this.button = new Button(paramContext);
    // A click on the button becomes a click on the row, and touches on the row are forwarded to
    // the button, so both reach the row's listener.
    this.button.setOnClickListener(new ImageButtonClickListener(this));
    this.label = new TextView(paramContext);
    setOnTouchListener(new ImageButtonTouchListener(this));
    this.button.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
    this.label.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
    addView(this.button);
    addView(this.label);
  }

  public ImageButtonView(ButtonElement paramButtonElement, Context paramContext, byte paramByte)
  {
    this(paramButtonElement, paramContext);
  }

  private void refreshBackground()
  {
    Drawable localObject1;
    Drawable localObject2;
    if (this.selected)
    {
      localObject1 = (Drawable)this.images.get("checkedImg");
      localObject2 = (Drawable)this.images.get("pressedCheckedImg");
    }
    else
    {
      localObject1 = (Drawable)this.images.get("defaultImg");
      localObject2 = (Drawable)this.images.get("pressedImg");
    }
    // Without a pressed image, derive a darkened copy of the normal one
    if ((localObject1 != null) && (localObject2 == null) && ((localObject1 instanceof BitmapDrawable)))
    {
      BitmapDrawable localBitmapDrawable = (BitmapDrawable)localObject1;
      BitmapDrawable localBitmapDrawable2 = new BitmapDrawable(localBitmapDrawable.getBitmap());
      localBitmapDrawable2.setTargetDensity(localBitmapDrawable.getBitmap().getDensity());
      // The multiply color is 0xFFCCCCCC, which scales each channel by 204/255, so 255 becomes
      // 204. The add value 1 raises blue only, by 1.
      localBitmapDrawable2.setColorFilter(new LightingColorFilter(-3355444, 1));
      localObject2 = new DrawableWrapper(localBitmapDrawable2);
    }
    new StateDrawables();
    // The pressed image is still null when the normal image is not a BitmapDrawable.
    StateListDrawable localStateListDrawable = StateDrawables.createFocusStateDrawable(localObject1, localObject2);
    this.button.setBackgroundDrawable(localStateListDrawable);
  }

  public final float getSize(int paramInt)
  {
    float f = this.owner.host.getMOMLAutoSize(this, paramInt);
    int i = (int)this.label.getTextSize();
    if (paramInt == 2)
    {
      int j = this.owner.host.getMomlUpdateLayoutValues()[3];
      measure(0, 0);
      // Width is the row width plus a quarter of the text size plus the button side, which is
      // layout value 3 or the measured height when 0. Measured 120, text 20, height 40 gives 165.
      f = (float)(getMeasuredWidth() + i / 4) + (j == 0 ? getMeasuredHeight() : j);
    }
    else if (paramInt == 3)
    {
      measure(0, 0);
      f = getMeasuredHeight();
    }
    // Both width and height are divided by the parent height ratio.
    return f * (1.0F / this.owner.host.getParentHeightRatio());
  }

  public final Drawable putImage(String paramString, Drawable paramDrawable)
  {
    // Square bitmap with the host height as its side; the height must be a positive pixel size.
    int i = this.owner.host.getLayoutParams().height;
    Bitmap localBitmap = Bitmap.createBitmap(i, i, Bitmap.Config.ARGB_8888);
    Canvas localCanvas = new Canvas(localBitmap);
    paramDrawable.setBounds(0, 0, i, i);
    paramDrawable.draw(localCanvas);
    BitmapDrawable localBitmapDrawable = new BitmapDrawable(localBitmap);
    // Uses the bitmap's own density so it is not rescaled.
    localBitmapDrawable.setTargetDensity(localBitmap.getDensity());
    // A second image under the same key replaces the first.
    this.images.put(paramString, localBitmapDrawable);
    refreshBackground();
    return localBitmapDrawable;
  }

  public final TextView getLabel()
  {
    return this.label;
  }

  public final void setTextSize(String paramString)
  {
    if (paramString == null)
      return;
    float f = MomlUtils.parseLength(paramString, this.owner.host);
    if (f != -1.0F)
    {
      this.label.setTextSize(0, f);
      LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(this.label.getLayoutParams());
      // The gap before the label is a quarter of the text size: 24-pixel text gives 6 pixels.
      localLayoutParams.leftMargin = (int)(this.label.getTextSize() / 4.0F);
      this.label.setLayoutParams(localLayoutParams);
    }
  }

  public final Button getButton()
  {
    return this.button;
  }

  public final void setText(String paramString)
  {
    if (paramString == null)
      return;
    this.label.setText(paramString);
    this.label.setTextColor(Color.parseColor("#000000"));
  }

  @Override
  public final boolean isSelected()
  {
    return this.selected;
  }

  @Override
  public final void setSelected(boolean paramBoolean)
  {
    // Every change redraws the background from the matching image set.
    this.selected = paramBoolean;
    refreshBackground();
  }
}
