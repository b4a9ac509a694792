package org.fenmevex.moml.core.framework;

import android.widget.FrameLayout;
import android.widget.ImageView;

import org.fenmevex.moml.framework.pub.ui.MOMLUIAccelHoleIn;

/**
 * A rectangle in percent of the host view, with an image, a margin for the hit tests, and the
 * action to run.
 */
public final class HoleItem
{
  private MOMLUIAccelHoleIn hole;
  private ImageView image;
  private String imageName;
  public float leftPercent;
  public float topPercent;
  public float widthPercent;
  public float heightPercent;
  public float margin;
  public String action;

  public HoleItem(MOMLUIAccelHoleIn paramMOMLUIAccelHoleIn, float paramFloat1, float paramFloat2, float paramFloat3, float paramFloat4, String paramString)
  {
    this.hole = paramMOMLUIAccelHoleIn;
    this.leftPercent = paramFloat1;
    this.topPercent = paramFloat2;
    this.widthPercent = paramFloat3;
    this.heightPercent = paramFloat4;
    // The action starts null and the margin starts at 0 unless assigned later.
    this.action = null;
    this.imageName = paramString;
  }

  public static ImageView getImage(HoleItem paramHoleItem)
  {
    return paramHoleItem.image;
  }

  public static void setImage(HoleItem paramHoleItem, ImageView paramImageView)
  {
    paramHoleItem.image = paramImageView;
  }

  public final void layout()
  {
    int i = this.hole.getWidth();
    int j = this.hole.getHeight();
    // Percent to pixels, truncated: a 480-pixel-wide host with widthPercent 12.5 gives 60.
    int k = (int)(i * this.widthPercent / 100.0F);
    int m = (int)(j * this.heightPercent / 100.0F);
    int n = (int)(i * this.leftPercent / 100.0F);
    int i1 = (int)(j * this.topPercent / 100.0F);
    // Gravity 51 is top and left, so the margins place the image from the top-left corner.
    FrameLayout.LayoutParams localLayoutParams = new FrameLayout.LayoutParams(k, m, 51);
    localLayoutParams.leftMargin = n;
    localLayoutParams.topMargin = i1;
    localLayoutParams.width = k;
    localLayoutParams.height = m;
    this.image.setLayoutParams(localLayoutParams);
    // The image becomes visible at its first layout.
    if (this.image.getVisibility() != 0)
      this.image.setVisibility(0);
  }

  public final void show(String paramString)
  {
    // The image is requested at the pixel size of its current box.
    MOMLUIAccelHoleIn.getImgCache(this.hole).loadImage(this.hole.getMomlContext(), this.imageName, paramString, (int)(this.hole.getWidth() * this.widthPercent / 100.0F), (int)(this.hole.getHeight() * this.heightPercent / 100.0F), "SHOW");
  }
}
