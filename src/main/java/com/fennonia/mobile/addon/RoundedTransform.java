/*
 * Crops the loaded bitmap to its centred square and paints that square as an antialiased circle
 * onto a new bitmap, returning null if any step throws.
 */
package com.fennonia.mobile.addon;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

public class RoundedTransform implements Transformation {
    @Override public Bitmap transform(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());

        // Offsets centre the crop; a 300x200 source gives size 200, x 50, y 0.
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        try {
            Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y, size, size);
            // The crop can return the source itself when it spans the whole image, so recycling is
            // skipped then.
            if (squaredBitmap != source) {
                source.recycle();
            }

            Bitmap bitmap = Bitmap.createBitmap(size, size, source.getConfig());

            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            BitmapShader shader = new BitmapShader(squaredBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            paint.setShader(shader);
            paint.setAntiAlias(true);

            // Half the side as radius makes the circle touch all four edges.
            float r = size / 2f;
            canvas.drawCircle(r, r, r, paint);

            squaredBitmap.recycle();
            return bitmap;
        } catch (Exception ee) {
            ee.printStackTrace();
            return null;
        }
    }

    /**
     * Picasso uses this key to tell this transform's cached results apart.
     */
    @Override public String key() { return "circle"; }
}
