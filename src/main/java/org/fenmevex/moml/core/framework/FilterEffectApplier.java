package org.fenmevex.moml.core.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

import org.fenmevex.moml.framework.pub.util.MOMLColor;
import org.fenmevex.moml.framework.ui.imagefilter.FilterEffectDrawView;

/**
 * Applies image filter effects and rounded corners to bitmaps, and builds
 * gradient and state-list drawables.
 */
public final class FilterEffectApplier {

    private Context context = null;
    
    private Bitmap sourceBitmap = null;

    private FilterEffectDrawView effectView = null;

    public FilterEffectApplier(Context context) {
        this.context = context;

        effectView = new FilterEffectDrawView(context);
    }

    /**
     * Changes the brightness of a color by the given factor.
     */
    private static int scaleBrightness(int color, float scale) {
        float[] hsvArray = new float[3];
        Color.colorToHSV( color, hsvArray );
        //  Change last value, brightness.
        hsvArray[2] *= scale;
        return Color.HSVToColor( hsvArray );
    }

    /**
     * Makes square, rectangular image into a rounded image
     * 
     * @param pixels
     *            is the corner radius, scaled by the display density
     * @param width
     *            is the width of destination rect
     * @param height
     *            is the height of destination rect
     * @param topLeft
     *            whether the top left corner is rounded
     * @param topRight
     *            whether the top right corner is rounded
     * @param bottomLeft
     *            whether the bottom left corner is rounded
     * @param bottomRight
     *            whether the bottom right corner is rounded
     */
    private static Bitmap applyRoundedMask(Context context,
            Bitmap bitmap,
            int pixels,
            int width,
            int height,
            boolean topLeft,
            boolean topRight,
            boolean bottomLeft,
            boolean bottomRight) {
        // The mask's colour is irrelevant; only its alpha matters for the SRC_IN draw below.
        Bitmap finalBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(finalBitmap);

        final float densityMultiplier = context.getResources().getDisplayMetrics().density;

        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, width, height);
        final RectF rectF = new RectF(rect);
        // The radius is in density-independent units. Example: 10 at density 2.0 becomes 20
        // physical pixels.
        final float roundPx = pixels * densityMultiplier;

        paint.setAntiAlias(true);
        // Start fully transparent so areas outside the rounded rect drop the bitmap under SRC_IN.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);

        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // Each unrounded corner is re-filled with an opaque quarter-rectangle, which squares that
        // corner off again.
        if (!topLeft) {
            canvas.drawRect(0, 0, width / 2, height / 2, paint);
        }
        if (!topRight) {
            canvas.drawRect(width / 2, 0, width, height / 2, paint);
        }
        if (!bottomLeft) {
            canvas.drawRect(0, height / 2, width / 2, height, paint);
        }
        if (!bottomRight) {
            canvas.drawRect(width / 2, height / 2, width, height, paint);
        }

        // SRC_IN keeps the bitmap only where the mask is opaque, so the result takes the rounded
        // shape. The bitmap is drawn unscaled at the origin.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0f, 0f, paint);
        return finalBitmap;
    }

    /**
     * Converts a drawable into a Bitmap
     * 
     * @param drawable
     *            is the drawable to draw
     * @param w
     *            is the width of bitmap
     * @param h
     *            is the height of Bitmap
     */
    public static Bitmap drawableToBitmap(Drawable drawable, int w, int h) {	    	
        Bitmap mutableBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mutableBitmap);
        // Stretches the drawable over the whole new bitmap whatever its intrinsic size.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return mutableBitmap;
    }

    /**
     * Applies a filter effect to the source bitmap.
     * Filter effect types : NONE, GRAY_SCALE, SEPIA, COLOR_BALANCE, VIGNETTE, VINTAGE, BLUR,
     * COLORFUL, HDR, LOMO, MONOPLUS, AUTO_BALANCE
     * @param type the effect name
     * @return the filtered bitmap, or null for an unknown type
     */
    private Bitmap applyEffect(String type)
    {
        Bitmap newBackBMap = null;
        View view = null;
        Canvas canvas = null;

        if(type.equals("NONE"))
        {
            // Every branch resets effectView first, so no state from a previous effect carries
            // over.
            effectView.reset();
            view = effectView.getNormalView();
            // If the bitmap cannot be created, the exception is swallowed and newBackBMap stays
            // null.
            try {
            	newBackBMap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            } catch (Exception _e) {
            	_e.toString(); //only want to catch the Exception, but do nothing
            }
            canvas = new Canvas(newBackBMap);
        }
        else if(type.equals("GRAY_SCALE"))
        {
        	effectView.reset();
            view = effectView.getGrayScaleView();
            try {
            	newBackBMap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            } catch (Exception _e) {
            	_e.toString(); //only want to catch the Exception, but do nothing
            }
            canvas = new Canvas(newBackBMap);
        }
        else if(type.equals("SEPIA"))
        {
        	effectView.reset();
            view = effectView.getSepiaView();
            try {
            	newBackBMap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            } catch (Exception _e) {
            	_e.toString(); //only want to catch the Exception, but do nothing
            }
            canvas = new Canvas(newBackBMap);
        }
        else if(type.equals("COLOR_BALANCE"))
        {
        	effectView.reset();
            view = effectView.getColorBalanceView();
            try {
            	newBackBMap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            } catch (Exception _e) {
            	_e.toString(); //only want to catch the Exception, but do nothing
            }
            canvas = new Canvas(newBackBMap);
        }
        else if(type.equals("VIGNETTE"))
        {
        	effectView.reset();
            view = effectView.getVignetteView();
            try {
            	newBackBMap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            } catch (Exception _e) {
            	_e.toString(); //only want to catch the Exception, but do nothing
            }
            canvas = new Canvas(newBackBMap);
        }
        else if(type.equals("VINTAGE"))
        {
        	effectView.reset();
        	view = effectView.getVintageView();
            try {
            	newBackBMap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            } catch (Exception _e) {
            	_e.toString(); //only want to catch the Exception, but do nothing
            }
            canvas = new Canvas(newBackBMap);
        }
        else if(type.equals("BLUR"))
        {
        	effectView.reset();
        	view = effectView.getBlurView();
            try {
            	newBackBMap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            } catch (Exception _e) {
            	_e.toString(); //only want to catch the Exception, but do nothing
            }
            canvas = new Canvas(newBackBMap);
        }
        else if(type.equals("COLORFUL"))
        {
        	effectView.reset();
        	view = effectView.getColorfulView();
            try {
            	newBackBMap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            } catch (Exception _e) {
            	_e.toString(); //only want to catch the Exception, but do nothing
            }
            canvas = new Canvas(newBackBMap);
        }
        else if(type.equals("HDR"))
        {
        	effectView.reset();
        	view = createSharpenedView();
            try {
            	newBackBMap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            } catch (Exception _e) {
            	_e.toString(); //only want to catch the Exception, but do nothing
            }
            canvas = new Canvas(newBackBMap);
        }
        else if(type.equals("LOMO"))
        {
        	effectView.reset();
        	view = effectView.getLomoView();
            try {
            	newBackBMap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            } catch (Exception _e) {
            	_e.toString(); //only want to catch the Exception, but do nothing
            }
            canvas = new Canvas(newBackBMap);
        }
        else if(type.equals("MONOPLUS"))
        {
        	effectView.reset();
        	view = createEnhancedView();
            try {
            	newBackBMap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            } catch (Exception _e) {
            	_e.toString(); //only want to catch the Exception, but do nothing
            }
            canvas = new Canvas(newBackBMap);
        }
        else if(type.equals("AUTO_BALANCE"))
        {
        	effectView.reset();
        	// AUTO_BALANCE replaces the sourceBitmap field with the contrast-stretched bitmap.
        	// Later helpers in this call and the final size all use the stretched bitmap.
        	HistogramStretcher hStretcher = new HistogramStretcher(sourceBitmap);
            hStretcher.stretchContrast();
            sourceBitmap = hStretcher.rebuildBitmap();
        	view = effectView.getAutoBalanceView(sourceBitmap);
            try {
            	newBackBMap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            } catch (Exception _e) {
            	_e.toString(); //only want to catch the Exception, but do nothing
            }
            canvas = new Canvas(newBackBMap);
        }
        else
        {
            return newBackBMap;
        }
        
        // The view is not attached to a window, so it must be laid out to the bitmap size before
        // draw gives it real bounds.
        view.layout(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
        view.draw(canvas);

        return newBackBMap;
    }
    
    /**
     * Creates a top-to-bottom GradientDrawable from the given color to the same
     * color with its brightness scaled.
     *
     * @param strColor the start color
     * @param brightFactor the brightness factor of the end color; "1" when null or empty
     */
    public static GradientDrawable createGradientDrawable(String strColor, String brightFactor) {

    	// Float.parseFloat throws NumberFormatException for a non-numeric factor.
    	String _brightFactor = (brightFactor==null || brightFactor.isEmpty()) ? "1" : brightFactor;
    	GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
    			new int[] { MOMLColor.parseColor(strColor),
    			scaleBrightness( MOMLColor.parseColor( strColor ), Float.parseFloat(_brightFactor) ) } );
        gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        return gradientDrawable;
    }

    /**
     * Create a StateListDrawable to show the image changes between pressed and default state
     * 
     * @param defaultBmp is the default image
     * @param pressedBmp is the image displayed when pressed
     */
    public static StateListDrawable createStateDrawable(Bitmap defaultBmp, Bitmap pressedBmp) {
    	BitmapDrawable defaultDrawable = new BitmapDrawable(defaultBmp);
    	BitmapDrawable pressedDrawable = new BitmapDrawable(pressedBmp);
    	
        StateListDrawable state = new StateListDrawable();

    	// StateListDrawable uses the first matching state, so the pressed entry must come before
    	// the not-pressed one.
    	state.addState(new int[] { android.R.attr.state_pressed }, pressedDrawable );
        //Not pressed
        state.addState(new int[] {-android.R.attr.state_pressed},defaultDrawable );

		return state;

    }
    
    private View createSharpenedView() {
    	int w = sourceBitmap.getWidth();
        int h = sourceBitmap.getHeight();

        // Reads the whole image with stride w into a tightly packed array, as PixelFilter expects.
        int[] pix = new int[w * h];
        Bitmap.Config config = sourceBitmap.getConfig();
    	sourceBitmap.getPixels(pix, 0, w, 0, 0, w, h);

    	PixelFilter pf = new PixelFilter(w, h, pix);
        pf.sharpen();
        
        // Keeps the source's config; PixelFilter has already forced every pixel's alpha to opaque.
        Bitmap sharpened = Bitmap.createBitmap((int[]) pf.getPixels(), 0, w, w, h, config);

        return effectView.getHdrView(sharpened);
    }
    
    private View createEnhancedView() {
    	int w = sourceBitmap.getWidth();
        int h = sourceBitmap.getHeight();

        int[] pix = new int[w * h];
        Bitmap.Config config = sourceBitmap.getConfig();
    	sourceBitmap.getPixels(pix, 0, w, 0, 0, w, h);

    	PixelFilter pf = new PixelFilter(w, h, pix);
        pf.enhanceColor();

        Bitmap enhanced = Bitmap.createBitmap((int[]) pf.getPixels(), 0, w, w, h, config);
       
        return effectView.getMonoPlusView(enhanced);
    }
    
    /**
     * Returns the filtered bitmap image of source
     * 
     * @param source is the source bitmap
     * @param corner is the corner radius, scaled by the display density
     * @param sideBorder has boolean values for rounded corners in 0-TOP LEFT, 1-TOP RIGHT, 2-BOTTOM LEFT, 3-BOTTOM RIGHT
     * @param imgFilterEffectStr is the effect 
     * @return the output bitmap
     */
    public final Bitmap applyFilter(Bitmap source, String corner, String[] sideBorder, String imgFilterEffectStr) {
    	
    	// Replaces the shared source for this call; effectView must get the same bitmap and size
    	// before any effect is built.
    	sourceBitmap = source;
    	effectView.setSourceBitmap(sourceBitmap);
    	effectView.setViewSize(sourceBitmap.getWidth(), sourceBitmap.getHeight());

    	Bitmap back = null;
    	
    	/* Apply requested image effect */
    	if(imgFilterEffectStr != null && !imgFilterEffectStr.equals("")) {
    		back = sourceBitmap;
    		int designWidth = back.getWidth();
    		int designHeight = back.getHeight();
    		
    		/* Get the filter effect bitmap */
    		back = applyEffect(imgFilterEffectStr);
    		if (back == null) {
    			back = sourceBitmap;
    		}
    	} else {
    		back = sourceBitmap;
    	}
    	
    	/* Apply rounded corners */
    	Bitmap target = applyRoundedMask(context, back, Integer.parseInt(corner), back.getWidth(), back.getHeight(), Boolean.valueOf(sideBorder[0]).booleanValue(), Boolean.valueOf(sideBorder[1]).booleanValue(), Boolean.valueOf(sideBorder[2]).booleanValue(), Boolean.valueOf(sideBorder[3]).booleanValue());
    	
    	return target;
    }
    
    /**
     * Returns the filtered drawable image
     * 
     * @param sourceDrawable is the BitmapDrawable of source
     * @param corner is the corner radius, scaled by the display density
     * @param sideBorder has boolean values for rounded corners in 0-TOP LEFT, 1-TOP RIGHT, 2-BOTTOM LEFT, 3-BOTTOM RIGHT
     * @param imgFilterEffectStr is the effect 
     * @return the output drawable
     */
    public final Drawable applyFilter(final Drawable sourceDrawable, String corner, String[] sideBorder, String imgFilterEffectStr) {
    	// The drawable must be a BitmapDrawable, or the cast throws ClassCastException.
    	sourceBitmap = ((BitmapDrawable) sourceDrawable).getBitmap();
    	effectView.setSourceBitmap(sourceBitmap);
    	effectView.setViewSize(sourceBitmap.getWidth(), sourceBitmap.getHeight());

    	Bitmap back = null;
    	
    	/* Apply requested image effect */
    	if(imgFilterEffectStr != null && !imgFilterEffectStr.equals("")) {
    		back = sourceBitmap;
    		int designWidth = back.getWidth();
    		int designHeight = back.getHeight();
    		
    		/* Get the filter effect bitmap */
    		back = applyEffect(imgFilterEffectStr);
    		if (back == null) {
    			back = sourceBitmap;
    		}
    	} else {
    		back = ((BitmapDrawable) sourceDrawable).getBitmap();
    	}
    	
    	/* Apply rounded corners */
    	Bitmap target = applyRoundedMask(context, back, Integer.parseInt(corner), back.getWidth(), back.getHeight(), Boolean.valueOf(sideBorder[0]).booleanValue(), Boolean.valueOf(sideBorder[1]).booleanValue(), Boolean.valueOf(sideBorder[2]).booleanValue(), Boolean.valueOf(sideBorder[3]).booleanValue());
    	
    	return new BitmapDrawable(target);
    }
}
