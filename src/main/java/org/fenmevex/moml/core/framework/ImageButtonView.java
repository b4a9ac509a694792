/*
 * Horizontal row of a Button and a text label that acts as an image button with a selected state.
 * Images are stored by key as square bitmaps, and the selected flag chooses which normal and
 * pressed pair becomes the button's state background; each image change or selection change
 * rebuilds that background. Touches on the row are forwarded to the button, and a button click
 * runs the row's click listener.
 */
package org.fenmevex.moml.core.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;


final class ImageButtonView extends LinearLayout
{
  /**
   * refreshBackground reads only "defaultImg", "pressedImg", "checkedImg" and "pressedCheckedImg".
   */
  private HashMap images;
  private ButtonElement owner;
  private TextView label;
  Button button = null;
  boolean selected = false;

  private ImageButtonView(ButtonElement owner, Context context)
  {
    super(context, null);
    this.owner = owner;
    setOrientation(HORIZONTAL);
    setGravity(Gravity.CENTER_VERTICAL);
    this.images = new HashMap();
    this.button = new Button(context);
    this.button.setOnClickListener(new ImageButtonClickListener(this));
    this.label = new TextView(context);
    setOnTouchListener(new ImageButtonTouchListener(this));
    this.button.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    this.label.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    addView(this.button);
    addView(this.label);
  }

  public ImageButtonView(ButtonElement owner, Context context, byte unused)
  {
    this(owner, context);
  }

  private void refreshBackground()
  {
    Drawable normalImage;
    Drawable pressedImage;
    // Selected rows use the checked pair; other rows use the default pair.
    if (this.selected)
    {
      normalImage = (Drawable)this.images.get("checkedImg");
      pressedImage = (Drawable)this.images.get("pressedCheckedImg");
    }
    else
    {
      normalImage = (Drawable)this.images.get("defaultImg");
      pressedImage = (Drawable)this.images.get("pressedImg");
    }
    // Without a pressed image, derive a darkened copy of the normal one
    if ((normalImage != null) && (pressedImage == null) && ((normalImage instanceof BitmapDrawable)))
    {
      BitmapDrawable normalBitmap = (BitmapDrawable)normalImage;
      BitmapDrawable darkenedBitmap = new BitmapDrawable(normalBitmap.getBitmap());
      // The copy shares the original bitmap and keeps its density, so only the color filter
      // differs.
      darkenedBitmap.setTargetDensity(normalBitmap.getBitmap().getDensity());
      // The multiply color LTGRAY (0xFFCCCCCC) scales each channel by 204/255, so 255 becomes
      // 204. The add value 1 raises blue only, by 1.
      darkenedBitmap.setColorFilter(new LightingColorFilter(Color.LTGRAY, 1));
      pressedImage = new DrawableWrapper(darkenedBitmap);
    }
    new StateDrawables();
    this.button.setBackgroundDrawable(StateDrawables.createFocusStateDrawable(normalImage, pressedImage));
  }

  public final float getSize(int mode)
  {
    // The auto size is only the result for modes other than 2 and 3.
    float size = this.owner.host.getMOMLAutoSize(this, mode);
    int textSize = (int)this.label.getTextSize();
    if (mode == 2)
    {
      int buttonSide = this.owner.host.getMomlUpdateLayoutValues()[3];
      measure(0, 0);
      // Width is the measured row width plus a quarter of the text size plus a button side, or the
      // measured height when that side is 0: 100 + 6 + 40 = 146 for 24-pixel text and height 40.
      size = (float)(getMeasuredWidth() + textSize / 4) + (buttonSide == 0 ? getMeasuredHeight() : buttonSide);
    }
    else if (mode == 3)
    {
      measure(0, 0);
      size = getMeasuredHeight();
    }
    // Every mode divides by the parent height ratio, so 146 with a ratio of 2 becomes 73.
    return size * (1.0F / this.owner.host.getParentHeightRatio());
  }

  public final Drawable putImage(String key, Drawable drawable)
  {
    // Renders the image as a square with the host's layout height as its side, stores it under the
    // key and rebuilds the background, so a new image shows at once. The returned value is the
    // square copy, not the drawable passed in.
    int side = this.owner.host.getLayoutParams().height;
    Bitmap bitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    drawable.setBounds(0, 0, side, side);
    drawable.draw(canvas);
    BitmapDrawable image = new BitmapDrawable(bitmap);
    image.setTargetDensity(bitmap.getDensity());
    this.images.put(key, image);
    refreshBackground();
    return image;
  }

  public final TextView getLabel()
  {
    return this.label;
  }

  public final void setTextSize(String size)
  {
    if (size == null)
      return;
    float textSize = MomlUtils.parseLength(size, this.owner.host);
    if (textSize != -1.0F)
    {
      this.label.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(this.label.getLayoutParams());
      // The space before the label is a quarter of the text size: 24-pixel text gives 6 pixels.
      params.leftMargin = (int)(this.label.getTextSize() / 4.0F);
      this.label.setLayoutParams(params);
    }
  }

  public final Button getButton()
  {
    return this.button;
  }

  public final void setText(String text)
  {
    if (text == null)
      return;
    this.label.setText(text);
    this.label.setTextColor(Color.parseColor("#000000"));
  }

  @Override
  public final boolean isSelected()
  {
    return this.selected;
  }

  @Override
  public final void setSelected(boolean selected)
  {
    // Rebuilding here swaps the button between its default and checked images.
    this.selected = selected;
    refreshBackground();
  }
}
