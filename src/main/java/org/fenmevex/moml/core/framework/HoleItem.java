/*
 * Holds one hole or goal as a rectangle given in percent of the hole-in view, plus a margin and an
 * action name. layout turns the percents into pixel layout params for the item's image, and show
 * asks the view's image cache for that image at the same pixel size.
 */
package org.fenmevex.moml.core.framework;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.fenmevex.moml.framework.pub.ui.MOMLUIAccelHoleIn;

public final class HoleItem
{
  private MOMLUIAccelHoleIn hole;
  private ImageView image;
  private String imageName;
  public float leftPercent;
  public float topPercent;
  public float widthPercent;
  public float heightPercent;
  /**
   * In the same percent units; the tilt listener subtracts it for holes and adds it for goals.
   */
  public float margin;
  /**
   * Stays null until assigned; the tilt listener runs it when the object hits this item.
   */
  public String action;

  public HoleItem(MOMLUIAccelHoleIn hole, float leftPercent, float topPercent, float widthPercent, float heightPercent, String imageName)
  {
    this.hole = hole;
    this.leftPercent = leftPercent;
    this.topPercent = topPercent;
    this.widthPercent = widthPercent;
    this.heightPercent = heightPercent;
    this.action = null;
    this.imageName = imageName;
  }

  public static ImageView getImage(HoleItem item)
  {
    return item.image;
  }

  public static void setImage(HoleItem item, ImageView image)
  {
    item.image = image;
  }

  public final void layout()
  {
    int hostWidth = this.hole.getWidth();
    int hostHeight = this.hole.getHeight();
    // Pixel values are truncated: a 800-pixel-wide host with widthPercent 10 and leftPercent 25
    // gives a width of 80 and a left margin of 200.
    int width = (int)(hostWidth * this.widthPercent / 100.0F);
    int height = (int)(hostHeight * this.heightPercent / 100.0F);
    int left = (int)(hostWidth * this.leftPercent / 100.0F);
    int top = (int)(hostHeight * this.topPercent / 100.0F);
    // The margins place the image from the top-left corner.
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height, Gravity.TOP | Gravity.LEFT);
    params.leftMargin = left;
    params.topMargin = top;
    params.width = width;
    params.height = height;
    // setImage must have been called first, because the image is used here without a null check.
    this.image.setLayoutParams(params);
    // The image becomes visible the first time it is laid out.
    if (this.image.getVisibility() != View.VISIBLE)
      this.image.setVisibility(View.VISIBLE);
  }

  public final void show(String source)
  {
    // Passes the image name, the given source and the pixel size computed as in layout to the
    // view's image cache.
    MOMLUIAccelHoleIn.getImgCache(this.hole).loadImage(this.hole.getMomlContext(), this.imageName, source, (int)(this.hole.getWidth() * this.widthPercent / 100.0F), (int)(this.hole.getHeight() * this.heightPercent / 100.0F), "SHOW");
  }
}
