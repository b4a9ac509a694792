/*
 * Reports size and density figures of an Activity's default display. Every getter reads a fresh
 * DisplayMetrics, so each value reflects the display at the time of the call.
 */
package org.fenmevex.moml.core.framework;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

public final class ScreenMetrics {

   private DisplayMetrics metrics;
   private Context context = null;

   public ScreenMetrics(final Context context) {
      this.context = context;
   }

   private void loadMetrics() {
      metrics = null;

      // The context must be an Activity; any other Context throws ClassCastException here.
      Activity activity = (Activity) context;
      metrics = new DisplayMetrics();
      activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
   }

   public final int getHeight() {
      loadMetrics();
      return metrics.heightPixels;
   }

   public final int getWidth() {
      loadMetrics();
      return metrics.widthPixels;
   }

   public final float getDensity() {
      loadMetrics();
      return metrics.density;
   }

   public final float getScaledDensity() {
      loadMetrics();
      return metrics.scaledDensity;
   }

   public final int getDensityDpi() {
      loadMetrics();
      return metrics.densityDpi;
   }

   public final float getXdpi() {
      loadMetrics();
      return metrics.xdpi;
   }

   public final float getYdpi() {
      loadMetrics();
      return metrics.ydpi;
   }

}
