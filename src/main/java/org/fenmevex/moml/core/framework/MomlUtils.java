package org.fenmevex.moml.core.framework;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.LinearGradient;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.PathShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Xml;
import android.view.Display;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.core.MOMLView;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;
import org.fenmevex.moml.framework.pub.ui.MOMLUINavigationWindow;
import org.fenmevex.moml.framework.pub.util.MOMLColor;
import org.fenmevex.moml.framework.util.MOMLMisc;
import org.xmlpull.v1.XmlSerializer;

/**
 * This class is various utilities for Moml And/Or Android.
 * 
 */
public final class MomlUtils {
    private ArrayList entries;

    private MOMLContext momlContext;

    public MomlUtils(MOMLContext momlcontext) {
        entries = new ArrayList();
        momlContext = momlcontext;
    }

    private static float cmToInches(float f) {
        return f / 2.54F;
    }

    private static float getSizeInPixels(DisplayMetrics displaymetrics, String s, int i) {
        String as[] = s.trim().split(",");
        float f = (float) displaymetrics.widthPixels / (0.03937F * Float.parseFloat(as[0]));
        float f1 = (float) displaymetrics.heightPixels / (0.03937F * Float.parseFloat(as[1]));
        if (i == 6)
            return Math.min(f, f1);
        if (i % 2 == 0)
            return f;
        else
            return f1;
    }

    private static float toPixels(String s, float f, MOMLContext momlcontext) {
        String s1 = s.substring(s.length() - 2, s.length());
        String s2 = s.substring(0, s.length() - 2);
        if (s1.equals("cm"))
            return cmToPixels(s2, momlcontext, 6);
        if (s1.equals("mm"))
            return mmToPixels(s2, momlcontext, 6);
        if (s1.equals("in"))
            return inchToPixels(s2, momlcontext, 6);
        if (s1.equals("px"))
            return parseFloat(s2);
        if (s1.equals("pt"))
            return ptToPixels(s2, momlcontext, 6);
        return Float.parseFloat(s) * f;
    }

    private static float cmToPixels(String s, MOMLContext momlcontext, int i) {
        return getBaseScale(momlcontext, i) * cmToInches(Float.parseFloat(s));
    }

    /**
     * Parses length by string.
     * 
     * @param s
     *            String that to be parsed.
     * @param uiframelayout
     *            UI Frame-layout that has information about parent.
     * @return Parsed length by pixel.
     */
    public static float parseLength(String s, MOMLUIFrameLayout uiframelayout) {
        if (ValueValidator.matches2(ValueKind2.SIZE, s)) {
            float f = Math.min(
                    uiframelayout.getParentWidthRatio(),
                    uiframelayout.getParentHeightRatio());
            if (s.contains("cm") || s.contains("mm") || s.contains("px") || s.contains("in")
                    || s.contains("pt") || s.contains("sr"))
                return toPixels(s, f, uiframelayout.getMomlContext());
            else
                return f * Float.parseFloat(s);
        } else {
            return -1F;
        }
    }

    private static float getDpi(MOMLContext momlcontext, int i) {
        Display display = ((Activity) momlcontext.getMomlView().getContext()).getWindowManager()
                .getDefaultDisplay();
        DisplayMetrics displaymetrics = new DisplayMetrics();
        display.getMetrics(displaymetrics);
        String s = Build.MODEL;
        String s1 = momlcontext.getDeviceInfo().getDpiType(s);
        int j = display.getOrientation();
        // a rotated display swaps the horizontal and vertical axis
        if (j != 2 && j != 0)
            i++;
        if ("real".equals(s1)) {
            String s3 = momlcontext.getDeviceInfo().getScreenSize(s);
            if (s3 != null)
                return getSizeInPixels(displaymetrics, s3, i);
        }
        StringBuilder stringbuilder = new StringBuilder();
        stringbuilder.append(display.getOrientation()).append(" ").append(displaymetrics.heightPixels);
        if (android.os.Build.VERSION.SDK_INT > 15) {
            if (i == 6)
                return Math.min(
                        displaymetrics.xdpi,
                        displaymetrics.ydpi);
            if (i % 2 == 0)
                return displaymetrics.xdpi;
            else
                return displaymetrics.ydpi;
        } else {
            float f = displaymetrics.density * 480F;
            return displaymetrics.densityDpi * (f / (float) displaymetrics.heightPixels);
        }
    }

    private static float getRatio(MOMLUIFrameLayout uiframelayout, int i) {
        boolean flag;
        if (uiframelayout.reSize == null)
            flag = true;
        else
            flag = false;
        if (flag)
            if (i % 2 == 0)
                return uiframelayout.getParentWidthRatio();
            else
                return uiframelayout.getParentHeightRatio();
        else
            return 1.0F;
    }

    /**
     * Gets effect colour.
     * 
     * @param i
     *            Type of colour.
     * @return Integer value that means RGB colour.
     */
    public static int getEffectColor(int i) {
        int j;
        if (i == 0)
            j = -1679264;
        else if (i == 6)
            j = -12287547;
        else
            j = -11184811;
        return j;
    }

    /**
     * Gets animation type.
     * 
     * @param s1
     *            Action that is triggered.
     * @param s2
     *            Direction that is triggered.
     * @return Integer value that means effect.
     */
    public static int getAnimationType(String s1, String s2) {
        if (s1.equals("show")) {
            if (s2.equals("fade"))
                return 2;
        } else if (s1.equals("hide")) {
            if (s2.equals("fade"))
                return 1;
        } else if (s1.equals("fly")) {
            if (s2.equals("in"))
                return 12;
            if (s2.equals("out"))
                return 11;
            if (s2.equals("ins"))
                return 14;
            if (s2.equals("outs"))
                return 13;
        } else if (s1.equals("move")) {
            if (s2.equals("to"))
                return 15;
            if (s2.equals("from"))
                return 16;
        } else if (s1.equals("poly")) {
            if (s2.equals("in"))
                return 32;
            if (s2.equals("out"))
                return 31;
            if (s2.equals("ins"))
                return 34;
            if (s2.equals("outs"))
                return 33;
        } else if (s1.equals("scale"))
            return 22;
        else if (s1.equals("rotate"))
            return 23;
        return 0;
    }

    /**
     * Gets year of Calendar.
     * 
     * @param calendar
     *            Calendar's instance.
     * @return year.
     */
    public static int getYear(Calendar calendar) {
        return calendar.get(1);
    }

    /**
     * Gets start-week's offset days of month by Calendar.
     * 
     * @param calendar
     * @param i
     * @return offset.
     */
    public static int getFirstWeekdayOffset(Calendar calendar, int i) {
        int j = i + (calendar.get(7) - 1);
        int k = 7 - j % 7;
        if (k == 7)
            k = 0;
        return k;
    }

    /**
     * Adjusts alignments by UI.
     * 
     * @param uiframelayout
     *            UIFrameLayout's instance.
     * @return calculated alignment options.
     */
    public static int adjustAlignOption(MOMLUIFrameLayout uiframelayout) {
        int i = uiframelayout.getAlignOption();
        if ((i & 0x20000000) == 0x20000000) {
            i &= 0xdfffffff;
            if (uiframelayout.ctrlLayoutValues[2] < uiframelayout.ctrlLayoutValues[3])
                i |= 0x10000000;
        } else if ((i & 0x40000000) == 0x40000000) {
            i &= 0xbfffffff;
            if (!(uiframelayout.ctrlLayoutValues[2] < uiframelayout.ctrlLayoutValues[3]))
                i |= 0x10000000;
        }
        return i;
    }

    /**
     * Scales bitmap-image to target-height.<br/>
     * <br/>
     * This method holds image-ratio when image is resized.
     * 
     * @param i
     *            Target-height to be resized.
     * @param bitmap
     *            Bitmap-image's instance.
     * @return Resized bitmap.
     */
    public static Bitmap scaleBitmapToHeight(int i, Bitmap bitmap) {
        if (bitmap != null) {
            int j = bitmap.getWidth();
            float f = bitmap.getHeight();
            float f1 = (float) i
                    / f;
            int k = (int) ((float) j * f1);
            int l = (int) (f * f1);
            try {
                return Bitmap.createScaledBitmap(
                        bitmap,
                        k, l, true);
            } catch (OutOfMemoryError outofmemoryerror) {
                return bitmap;
            }
        } else {
            return null;
        }
    }

    private static Bitmap applyColorFilter(String filter, Bitmap image) {
        Bitmap returnImage = null;
        if (filter == null || image == null) {
            return null;
        }
        Paint imgPainter = null;
        if (filter.equals("blance")) {
            imgPainter = new Paint();
            ColorFilterEffects.balance(imgPainter);
        } else if (filter.equals("colorful")) {
            imgPainter = new Paint();
            ColorFilterEffects.colorful(imgPainter);
        } else if (filter.equals("gray")) {
            imgPainter = new Paint();
            ColorFilterEffects.gray(imgPainter);
        } else if (filter.equals("lomo")) {
            imgPainter = new Paint();
            ColorFilterEffects.lomo(imgPainter);
        } else if (filter.equals("sepia")) {
            imgPainter = new Paint();
            ColorFilterEffects.sepia(imgPainter);
        } else if (filter.equals("smooth")) {
            imgPainter = new Paint();
            ColorFilterEffects.smooth(imgPainter);
        } else if (filter.equals("vignette")) {
            imgPainter = new Paint();
            ColorFilterEffects.vignette(imgPainter);
        } else if (filter.equals("vintage")) {
            imgPainter = new Paint();
            ColorFilterEffects.vintage(imgPainter);
        }
        if (imgPainter == null) {
            return null;
        } else {
            returnImage = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c2 = new Canvas(returnImage);
            c2.drawBitmap(image, 0f, 0f, imgPainter);
        }

        return returnImage;
    }

    private static Bitmap applyFilters(String[] filters, Bitmap image) {
        Bitmap retImage = null;
        if (filters == null || image == null) {
            return null;
        }
        for (String filter : filters) {
            if (retImage == null) {
                retImage = applyColorFilter(filter, image);
            } else {
                retImage = applyColorFilter(filter, retImage);
            }
        }
        return retImage;
    }

    public static Drawable createRoundRectGradient(int width, String data, float ratio) {
        PaintDrawable retDrawable = new PaintDrawable();
        float[] radii = {0, 0, 0, 0, 40, 15, 40, 15};
        if (data.startsWith("roundRect(")) {
            int pos = data.indexOf(')');
            if (pos > 0) {
                float[] r = parseCornerRadii(data.substring(10, pos), ratio);
                if (r != null && r.length == 8) {
                    System.arraycopy(
                            r,
                            0, radii, 0, 4);
                }
            }
        }

        Shape r = new HalfHeightRoundRectShape(radii);
        retDrawable.setShape(r);
        Paint p = retDrawable.getPaint();
        LinearGradient lg = new LinearGradient(0, 0, 0, width / 2, new int[] {
                0xa0ffffff, 0x30ffffff
        }, null, Shader.TileMode.REPEAT);
        p.setShader(lg);
        return retDrawable;
    }

    /**
     * Wraps drawable-instance by shape.
     * 
     * @param drawable
     *            Drawable's instance to be wrapped.
     * @param afloat
     *            Corners of simple rectangle shape.
     * @param s1
     *            String that means shape.
     * @param i
     *            Width of drawable.
     * @param j
     *            Height of drawable.
     * @param f
     *            Ratio of parent.
     * @return Wrapped drawable's instance.
     */
    public static Drawable wrapDrawableWithShape(Drawable drawable, float afloat[], String s1,
            int i, int j, float f) {
        if (i <= 0 || j <= 0)
            return null;
        PaintDrawable drawable1;
        drawable1 = null;
        if (drawable instanceof BitmapDrawable) {
            PaintDrawable paintdrawable = new PaintDrawable();
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            Bitmap bitmap1;
            if (bitmap.getWidth() != i || bitmap.getHeight() != j)
                bitmap1 = Bitmap.createScaledBitmap(bitmap, i, j, false);
            else
                bitmap1 = bitmap;
            Shader shader = new BitmapShader(
                    bitmap1,
                    Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            paintdrawable.getPaint().setShader(shader);
            drawable1 = paintdrawable;
        } else if (drawable instanceof ColorDrawable) {
            Bitmap bitmap2 = Bitmap.createBitmap(
                    1, 1,
                    android.graphics.Bitmap.Config.ARGB_8888);
            Rect rect = new Rect();
            Canvas canvas = new Canvas(bitmap2);
            rect.set(drawable.getBounds());
            drawable.setBounds(0, 0, 1, 1);
            drawable.draw(canvas);
            int k = bitmap2.getPixel(0, 0);
            drawable.setBounds(rect);
            PaintDrawable paintdrawable1 = new PaintDrawable(k);
            drawable1 = paintdrawable1;
        }
        if (drawable1 != null) {
            Shape shape = createShape(
                    s1,
                    i, j, f);
            if (shape == null) {
                drawable1.setBounds(0, 0, i, j);
                drawable1.setCornerRadii(afloat);
            } else {
                drawable1.setShape(shape);
            }
            return drawable1;
        } else {
            return drawable;
        }
    }

    /**
     * Creates gradient-drawable.
     * 
     * @param s1
     *            Data.
     * @param s2
     *            String that means shape.
     * @param afloat
     *            Rectangle's corners.
     * @param i
     *            Width of target.
     * @param j
     *            Height of target.
     * @param f
     *            Ratio of parent.
     * @return Created drawable.
     */
    public static Drawable createGradientDrawable(String s1, String s2, float afloat[], int i,
            int j, float f) {
        int ai[] = createGradientColors(s1, i, j);
        int ai1[] = parseColors(s1);
        Shape shape = createShapeFromSpec(
                s1, i, j, f);
        PaintDrawable paintdrawable = new PaintDrawable();
        LinearGradient lineargradient = new LinearGradient(
                ai[0], ai[1], ai[2], ai[3], ai1, null, Shader.TileMode.REPEAT);
        Paint paint = paintdrawable.getPaint();
        paint.setShader(lineargradient);
        if (shape != null) {
            paintdrawable.setShape(shape);
        } else {
            shape = createShape(s2, i, j, f);
            if (shape != null)
                paintdrawable.setShape(shape);
            else
                paintdrawable.setCornerRadii(afloat);
        }
        return paintdrawable;
    }

    /**
     * Creates image-drawable.
     * 
     * @param momlcontext
     *            MOML context.
     * @param s1
     *            Data.
     * @param s2
     *            File-tag that has path.
     * @param s3
     *            String that means shape.
     * @param afloat
     *            Rectangle's corners.
     * @param i
     *            Width of target-image.
     * @param j
     *            Height of target-image.
     * @param f
     *            Ratio of Parent.
     * @return Created drawable.
     */
    public static Drawable createImageDrawable(MOMLContext momlcontext, String s1, String s2,
            String s3, float afloat[], int i, int j, float f) {
        if (s1 == null) {
            return null;
        } else {
            String s4 = s1.substring(6, s1.length());
            String as[] = null;
            String data = s4;
            if (s4.contains("|")) {
                as = s4.split("\\|");
                if (as[0].contains("shape")) {
                    data = as[1];
                } else {
                    data = as[0];
                }
            }
            PaintDrawable paintdrawable;
            if (data.equals("stripe")) {
                Context context = momlcontext.getMomlView().getContext();
                paintdrawable = (PaintDrawable) createStripedDrawable(
                        context,
                        i, j);
            } else {
                InputStream inputstream = momlcontext.getResourceManager().getResource(
                        MOMLMisc.resolveUrl(
                                s2, data));
                if (inputstream == null) {
                    return null;
                }
                Bitmap bitmap = BitmapFactory.decodeStream(inputstream);
                Bitmap filtered = applyFilters(as, bitmap);
                if (filtered == null) {
                    bitmap = Bitmap.createScaledBitmap(bitmap, i, j, true);
                } else {
                    bitmap = Bitmap.createScaledBitmap(filtered, i, j, true);
                }
                paintdrawable = new PaintDrawable();
                Shader shader = new BitmapShader(
                        bitmap,
                        Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                paintdrawable.getPaint().setShader(shader);
            }
            Shape shape = createShapeFromSpec(
                    s4, i, j, f);
            if (shape != null) {
                paintdrawable.setShape(shape);
            } else {
                shape = createShape(s3, i, j, f);
                if (shape != null)
                    paintdrawable.setShape(shape);
                else
                    paintdrawable.setCornerRadii(afloat);
            }
            return paintdrawable;
        }
    }

    /**
     * Creates drawable by color-shape.
     * 
     * @param afloat
     *            Rectangle shape's corners.
     * @param s1
     *            String that means shape.
     * @param i
     *            Width of drawable.
     * @param j
     *            Height of drawable.
     * @param f
     *            Ratio of parent.
     * @return Drawable by color.
     */
    public static Drawable createColorShapeDrawable(float afloat[], String s1, int i, int j,
            float f) {
        PaintDrawable paintdrawable = new PaintDrawable(
                Color.parseColor("#50696969"));
        Shape shape = createShape(s1, i, j, f);
        if (shape == null)
            paintdrawable.setCornerRadii(afloat);
        else
            paintdrawable.setShape(shape);
        return paintdrawable;
    }

    /**
     * Creates stroke-drawable.
     * 
     * @param ai
     *            Simple array that has 2 values: colour and width.
     * @param s1
     *            String that means shape.
     * @param afloat
     *            Rectangle shape's corners.
     * @param i
     *            Width of drawable.
     * @param j
     *            Height of drawable.
     * @param f
     *            Ratio of parent.
     * @return Drawable by stroke-shape.
     */
    public static Drawable createStrokeDrawable(int ai[], String s1, float afloat[], int i,
            int j, float f) {
        if (ai == null)
            return null;
        Shape shape;
        shape = null;
        if (!s1.equals("rect"))
            shape = createShape(s1, i, j, f);
        PaintDrawable paintdrawable = new PaintDrawable();
        Paint paint = paintdrawable.getPaint();
        paint.setAntiAlias(true);
        paint.setColor(ai[0]);
        paint.setStyle(android.graphics.Paint.Style.STROKE);
        paint.setStrokeWidth(ai[1]);
        if (shape == null && afloat != null)
            paintdrawable.setCornerRadii(afloat);
        else
            paintdrawable.setShape(shape);
        return paintdrawable;
    }

    /**
     * Creates arrow-shape.
     * 
     * @param s1
     *            Data that has arrow-type.
     * @param i
     *            Width of shape.
     * @param j
     *            Height of shape.
     * @return Arrow shape.
     */
    private static Shape createArrowShape(String s1, int i, int j) {
        Path path;
        path = new Path();
        if (s1.equals("leftArrow")) {
            // <- : left-end
            float f = Math.min(j / 2, i / 2);
            float f2 = j * 0.2F;
            float f4 = 0.0F + j / 2;
            path.moveTo(0.0F, f4);

            // bottom-end
            float f6 = 0.0F + f;
            float f8 = 0.0F + j;
            path.lineTo(f6, f8);

            // right-end side
            float f10 = 0.0F + f;
            float f12 = f8 - f2;
            path.lineTo(f10, f12);
            float f14 = 0.0F + i;
            float f16 = f12;
            path.lineTo(f14, f16);
            float f18 = 0.0F + i;
            float f20 = 0.0F + f2;
            path.lineTo(f18, f20);
            float f22 = 0.0F + f;
            path.lineTo(f22, f20);

            // top-end
            float f24 = 0.0F + f;
            path.lineTo(f24, 0.0F);

            // left-end
            float f26 = 0.0F;
            path.lineTo(f26, f4);

            return new PathShape(
                    path,
                    i, j);
        } else if (s1.equals("rightArrow") || s1.equals("arrow")) {
            float f = j / 2;
            float f1 = Math.min(j / 2, i / 2);
            float f3 = j * 0.2F;
            float f5 = 0.0F + i;
            float f7 = 0.0F + f;
            path.moveTo(f5, f7);

            // bottom-end
            float f9 = f5 - f1;
            float f11 = 0.0F + j;
            path.lineTo(f9, f11);

            // left-end
            float f13 = f5 - f1;
            float f15 = f11 - f3;
            path.lineTo(f13, f15);
            float f17 = 0.0F;
            float f19 = f15;
            path.lineTo(f17, f19);
            float f21 = 0.0F;
            float f23 = 0.0F + f3;
            path.lineTo(f21, f23);

            // top-end
            float f25 = f5 - f1;
            float f27 = f23;
            path.lineTo(f25, f27);
            float f29 = f5 - f1;
            float f31 = 0.0F;
            path.lineTo(f29, f31);
            float f33 = 0.0F + i;
            path.lineTo(f33, f7);
            return new PathShape(
                    path,
                    i, j);
        } else if (s1.equals("upArrow")) {
            // ^ : top-end
            float f = j / 2;
            float f1 = i / 2;
            float f2 = Math.min(f, f1);
            float f3 = i * 0.2F;
            float f4 = 0.0F + i / 2;
            float f5 = 0.0F;
            path.moveTo(f4, f5);

            // right-end side
            float f6 = 0.0F + i;
            float f7 = 0.0F + f2;
            path.lineTo(f6, f7);
            float f8 = 0.0F + i;
            float f9 = f8 - f3;
            float f10 = f7;
            path.lineTo(f9, f10);
            float f11 = 0.0F + j;
            float f12 = f8 - f3;
            path.lineTo(f12, f11);
            float f13 = 0.0F + f3;
            float f14 = f11;
            path.lineTo(f13, f14);
            float f15 = 0.0F + f3;
            float f16 = f7;
            path.lineTo(f15, f16);

            // left-end side
            float f17 = 0.0F;
            float f18 = f16;
            path.lineTo(f17, f18);

            // top-end
            float f19 = 0.0F + i / 2;
            float f20 = 0.0F;
            path.lineTo(f19, f20);

            return new PathShape(
                    path,
                    i, j);
        } else if (s1.equals("downArrow")) {
            // v : bottom-end
            float f = j / 2;
            float f1 = i / 2;
            float f2 = Math.min(f, f1);
            float f3 = i * 0.2F;

            // bottom point
            float f4 = 0.0F + i / 2;
            float f5 = 0.0F + j;
            path.moveTo(f4, f5);

            // right-end side
            float f6 = 0.0F + i;
            float f7 = f5 - f2;
            path.lineTo(f6, f7);
            float f8 = 0.0F + i;
            float f9 = f8 - f3;
            float f10 = f7;
            path.lineTo(f9, f10);
            float f11 = 0.0F;
            float f12 = f8 - f3;
            path.lineTo(f12, f11);
            float f13 = 0.0F + f3;
            float f14 = f11;
            path.lineTo(f13, f14);
            float f15 = 0.0F + f3;
            float f16 = f7;
            path.lineTo(f15, f16);

            // left-end
            float f17 = 0.0F;
            float f18 = f16;
            path.lineTo(f17, f18);

            // back to the bottom point
            float f19 = 0.0F + i / 2;
            float f20 = 0.0F + j;
            path.lineTo(f19, f20);

            return new PathShape(
                    path,
                    i, j);
        } else {
            return null;
        }
    }

    /**
     * Creates shape.
     * 
     * @param s1
     *            String that means shape-type.
     * @param i
     *            Width of shape.
     * @param j
     *            Height of shape.
     * @param f
     *            Ratio of parent.
     * @return Created shape.
     */
    private static Shape createShape(String s1, int i, int j, float f) {
        if (s1 == null)
            return null;
        String lower = s1.toLowerCase(Locale.US);
        if (lower.equals("oval"))
            return new OvalShape();
        if (lower.equals("circle")) {
            Path path = new Path();
            int k = Math.min(i, j) / 2;
            path.addCircle(i / 2, j / 2, k, Path.Direction.CW);
            return new PathShape(path, i, j);
        }
        if (lower.equals("square")) {
            Path path1 = new Path();
            int l = Math.min(i, j);
            path1.addRect((i - l) / 2, (j - l) / 2, (i + l) / 2, (l + j) / 2, Path.Direction.CW);
            return new PathShape(path1, i, j);
        }
        if (lower.contains("arrow"))
            return createArrowShape(s1, i, j);
        if (lower.contains("house"))
            return createHouseShape(s1, i, j);
        if (lower.contains("triangle"))
            return createTriangleShape(s1, i, j);
        if (s1.startsWith("roundRect(")) {
            int i1 = s1.indexOf(')');
            if (i1 > 0)
                return createRoundRectShape(s1.substring(10, i1), f);
        } else if (s1.startsWith("polygon")) {
            int j1 = s1.indexOf('(');
            int k1 = s1.indexOf(')');
            if (j1 > 0 && k1 > 0 && j1 < k1) {
                String as[] = s1.substring(j1 + 1,
                        k1).split(",");
                int l1 = as.length;
                if (l1 % 2 == 0 && l1 >= 4) {
                    Path path2 = new Path();
                    for (int i2 = 0; i2 < l1 / 2; i2++) {
                        int j2 = i2 << 1;
                        float f1 = MOMLMisc.parseFloatLenient(as[j2]);
                        float f2 = MOMLMisc.parseFloatLenient(as[j2 + 1]);
                        float f3 = 0.0F + (f1 * (float) i) / 100F;
                        float f4 = 0.0F + (f2 * (float) j) / 100F;
                        if (i2 == 0)
                            path2.moveTo(f3, f4);
                        else
                            path2.lineTo(f3, f4);
                    }

                    float f5 = MOMLMisc.parseFloatLenient(as[0]);
                    float f6 = MOMLMisc.parseFloatLenient(as[1]);
                    float f7 = 0.0F + (f5 * (float) i) / 100F;
                    float f8 = 0.0F + (f6 * (float) j) / 100F;
                    path2.lineTo(f7, f8);
                    return new PathShape(path2, i, j);
                }
            }
        }
        return null;
    }

    /**
     * This method extracts document-ID.
     * 
     * @param docUri
     *            Uri of document.
     * @return ID of document.
     */
    public static String getDocumentId(Uri docUri) {
        final List<String> paths = docUri.getPathSegments();
        if (paths.size() < 2) {
            throw new IllegalArgumentException("Not a document: " + docUri);
        }
        if (!"document".equals(paths.get(0))) {
            throw new IllegalArgumentException("Not a document: " + docUri);
        }
        return paths.get(1);
    }

    /**
     * This method extracts first-argument.
     * 
     * @param s
     *            String that has arguments.
     * @return First-argument.
     */
    public static String getFirstField(String s) {
        StringTokenizer stringtokenizer = new StringTokenizer(s,
                "|");
        String as[] = new String[stringtokenizer.countTokens()];
        for (int j = 0; stringtokenizer.hasMoreTokens(); j++)
            as[j] = stringtokenizer.nextToken() + " ";
        return as[0];

    }

    /**
     * This method builds CREATE-TABLE SQL-statement.
     * 
     * @param s
     *            Table-name.
     * @param arraylist
     *            ArrayList that has informations about creating table.
     * @return The SQL-statement to build a table.
     */
    public static String buildCreateTableSql(String s, ArrayList arraylist) {
        StringBuilder stringbuilder = new StringBuilder();
        stringbuilder.append("CREATE TABLE IF NOT EXISTS ");
        stringbuilder.append(s);
        stringbuilder.append("(");
        int i = arraylist.size();
        for (int j = 0; j < i; j++) {
            ColumnDefinition columnDefinition = (ColumnDefinition) arraylist.get(j);
            String s1 = columnDefinition.getKey();
            String s2 = columnDefinition.getValue();
            String s3 = columnDefinition.getType();
            String s4 = columnDefinition.getOption();
            if (s1 != null)
                stringbuilder.append(s1);
            if (s2 != null)
                stringbuilder.append(s2);
            if (s3 != null)
                stringbuilder.append(s3);
            if (s4 != null)
                stringbuilder.append(s4);
            if (j != i - 1)
                stringbuilder.append(",");
        }

        stringbuilder.append(");");
        String s5 = stringbuilder.toString();
        return s5;
    }

    /**
     * Converts units in string.
     * 
     * @param data
     *          String that has unit.
     * @param uiFramelayout
     *          Ratio of parent.
     * @param type
     *          Type of unit.
     * @return Changed string.
     */
    public static String convertUnitsInString(String data, MOMLUIFrameLayout uiFramelayout, int type) {
        String sPattern = "[0-9]*[.]?[0-9]+cm|[0-9]*[.]?[0-9]+mm|[0-9]*[.]?[0-9]+in|[0-9]*[.]?[0-9]+px|[0-9]*[.]?[0-9]+pt|[0-9]*[.]?[0-9]+sr";
        String retData = "";
        Pattern pattern = Pattern.compile(sPattern);
        Matcher matcher = pattern.matcher(data);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            String finder = matcher.group().trim();
            String s = convertUnitsWithRatio(finder, uiFramelayout, type);
            matcher.appendReplacement(sb, s);
        }
        matcher.appendTail(sb);
        retData = sb.toString();
        return retData;
    }

    /**
     * This method serializes a list of media-informations.
     * 
     * @param arraylist
     *          ArrayList which has informations about a media.
     * @return Serialized media-informations to be string.
     */
    public static String serializeMediaList(ArrayList arraylist) {
        XmlSerializer xmlserializer = Xml.newSerializer();
        if (arraylist == null)
            return null;
        int i = arraylist.size();
        if (i == 0) return null;
        StringWriter stringwriter = new StringWriter();
        try {
            xmlserializer.setOutput(stringwriter);
            xmlserializer.startDocument("UTF-8", Boolean.valueOf(true));
            xmlserializer.startTag(null, "MOML");
            xmlserializer.startTag(null, "MEDIALIST");
            for (int j = 0; j < i; j++) {
                String as[] = (String[]) arraylist.get(j);
                xmlserializer.startTag(null, "MEDIA");
                for (int k = 0; k < 2; k++) {
                    String s2 = ElementAttribute.values()[k].getValue();
                    int l = ElementAttribute.valueOf(s2).ordinal();
                    xmlserializer.startTag(null, s2);
                    xmlserializer.text(as[l]);
                    xmlserializer.endTag(null, s2);
                }

                xmlserializer.endTag(null, "MEDIA");
            }

            xmlserializer.endTag(null, "MEDIALIST");
            xmlserializer.endTag(null, "MOML");
            xmlserializer.endDocument();
            xmlserializer.flush();
        } catch (Exception exception) {
        }
        return stringwriter.toString();
    }

    public static String appendRowsXml(ArrayList rowsList, StringBuilder sb) {
        sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        sb.append("<DATA>");
        for (Map row : (ArrayList<Map>) rowsList) {
            sb.append("<ROW ");
            for (String name : (Set<String>) row.keySet()) {
                String value = (String) row.get(name);
                sb.append(name);
                sb.append("=\"");
                sb.append(escapeXml(value));
                sb.append('"');
                sb.append(" ");
            }
            sb.append("/>");
        }
        sb.append("</DATA>");
        return sb.toString();
    }

    /**
     * Escapes by xml.
     * 
     * @param s
     *          String that has xml-values.
     * @return Escaped string.
     */
    private static String escapeXml(String s) {
        return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;")
                .replace(">", "&gt;");
    }

    /**
     * This method serializes a list of contact-informations.
     * 
     * @param contactlist
     *          ContactList that has informations about contacts.
     * @return Serialized contact-informations to be string.
     */
    public static String serializeContacts(ContactList contactlist) {
        XmlSerializer xmlserializer = Xml.newSerializer();
        String str;
        StringWriter stringwriter = null;
        if (contactlist == null) return null;
        int i = contactlist.getCount();
        if (i == 0)  return null;
        stringwriter = new StringWriter();
        try {
            xmlserializer.setOutput(stringwriter);
            xmlserializer.startDocument("UTF-8", Boolean.valueOf(true));
            xmlserializer.startTag(null, "DATA");
            xmlserializer.startTag(null, "CONTACTLIST");
            for (int j = 0; j < i; j++) {
                ContactInfo contactinfo = new ContactInfo();
                contactinfo = contactlist.getItem(j);
                xmlserializer.startTag(null, "CONTACT");
                xmlserializer.startTag(null, "ID").text(contactinfo.getContactId())
                .endTag(null, "ID");
                xmlserializer.startTag(null, "NAME").text(contactinfo.getDisplayName())
                .endTag(null, "NAME");
                writePhones(
                        xmlserializer,
                        "PHONENUMBERLIST", "PHONENUMBER", "TYPE", "NUMBER", contactinfo.getPhones());
                if (!TextUtils.isEmpty(contactinfo.getNote()))
                    xmlserializer.startTag(null, "PHOTO").text(contactinfo.getNote())
                    .endTag(null, "PHOTO");
                writeEmails(xmlserializer, "EMAILLIST", "EMAIL", "TYPE", "EMAILADDRESS", contactinfo.getEmails());
                if (!TextUtils.isEmpty(contactinfo.getOrganization()))
                    xmlserializer.startTag(null, "GROUP").text(contactinfo.getOrganization())
                    .endTag(null, "GROUP");
                writeAddresses(
                        xmlserializer,
                        "ADDRESSLIST", "ADDRESS", "TYPE", "STATE", "CITY", "STREET", "POBOX", "HOUSE", "POSTALCODE", "COUNTRY", contactinfo.getPostalAddresses());
                writeOrganizations(
                        xmlserializer,
                        "ORGANIZATION", "ORGANIZATIONCOMPANY", "ORGANIZATIONPOSITION", contactinfo.getEvents());
                writeSchedules(
                        xmlserializer,
                        "SCHEDULELIST", "SCHEDULE", "TYPE", "TYPENAME", "DATE", contactinfo.getWebsites());
                writeMessengers(
                        xmlserializer,
                        "MESSENGERLIST", "MESSENGER", "TYPE", "CONTENT", contactinfo.getGroups());
                if (!TextUtils.isEmpty(contactinfo.getPhotoUri()))
                    xmlserializer.startTag(null, "MEMO").text(contactinfo.getPhotoUri())
                    .endTag(null, "MEMO");
                if (!TextUtils.isEmpty(contactinfo.getLookupKey()))
                    xmlserializer.startTag(null, "NICKNAME").text(contactinfo.getLookupKey())
                    .endTag(null, "NICKNAME");
                writeWebsites(xmlserializer, "WEBSITELIST", "WEBSITE", "CONTENT", contactinfo.getImAccounts());
                xmlserializer.endTag(null, "CONTACT");
            }

            xmlserializer.endTag(null, "CONTACTLIST");
            xmlserializer.endTag(null, "DATA");
            xmlserializer.endDocument();
            xmlserializer.flush();
        } catch (Exception exception) {
        }
        try {
            str = new String(stringwriter.toString().getBytes(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            str = "";
        }
        return str;
    }

    private static String joinWithSeparators(String as[]) {
        StringBuilder stringbuilder = new StringBuilder();
        int i = as.length;
        for (int j = 0; j < i; j++) {
            String s = as[j];
            if (j != i - 1)
                stringbuilder.append(String.valueOf(s) + ", ");
            else
                stringbuilder.append(String.valueOf(s) + " ");
        }

        return stringbuilder.toString();
    }

    /**
     * This method retrieves phone-informations of a contact.
     * 
     * @param context
     *          Context instance.
     * @param s
     *          ID of a contact.
     * @return JSONArray that has informations about phones.
     */
    public static JSONArray getPhones(Context context, String s) {
        Cursor cursor = context.getContentResolver().query(
                android.provider.ContactsContract.Data.CONTENT_URI,
                null, "contact_id = ? AND mimetype = ?", new String[] {
                    s, "vnd.android.cursor.item/phone_v2"
                }, null);
        JSONArray jsonarray1 = null;
        if (cursor == null) {
            return null;
        }
        JSONArray jsonarray = new JSONArray();
        try {
            while (cursor.moveToNext()) {
                int i = cursor
                        .getColumnIndex("data2");
                int j = cursor
                        .getInt(i);
                String s1 = cursor.getString(cursor
                        .getColumnIndex("data3"));
                String s2 = cursor.getString(cursor
                        .getColumnIndex("data1"));
                String typeLabel = (String) android.provider.ContactsContract.CommonDataKinds.Phone
                        .getTypeLabel(
                                context.getResources(),
                                j, s1);
                JSONObject jsonobject = new JSONObject();
                jsonobject.put("type", j);
                if (!TextUtils.isEmpty(s1))
                    jsonobject.put("typeName", s1);
                else if (!TextUtils.isEmpty(typeLabel))
                    jsonobject.put("typeName", typeLabel);
                if (!TextUtils.isEmpty(s2))
                    jsonobject.put("number", s2);
                jsonarray.put(jsonobject);
            }
            jsonarray1 = jsonarray;
        } catch (JSONException jsonexception) {
            jsonexception.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        cursor.close();
        return jsonarray1;
    }

    /**
     * Opens expansion files.
     * 
     * @param context
     *          Context instance.
     * @param i
     *          Main-version of expanded-zip file.
     * @param j
     *          Patch-version of expanded-zip file.
     * @return Opened expansion file.
     * @throws IOException
     */
    public static MultiFileInputStream openExpansionFiles(Context context, int i, int j) throws IOException {
        String as[] = getObbFilePaths(
                context, i, j);
        MultiFileInputStream multifileinputstream = createMultiFile(as);
        return multifileinputstream;
    }

    /**
     * Advances the model by one when it is at month 12, day 29, and reports whether the
     * result differs from the given holiday.
     */
    private static boolean matchesEntry(CalendarModel calendarmodel, Holiday holiday) {
        if (calendarmodel.getField(5) == 12) {
            if (calendarmodel.getField(6) == 29) {
                calendarmodel.setField(calendarmodel.getField(3) + 1);
                return calendarmodel.getField(5) != holiday.getMonth() || calendarmodel.getField(6) != holiday.getDay();
            }
        }
        return false;
    }

    public static Holiday findMatchingEntry(int i, int j, CalendarModel calendarmodel) {
        Holiday aholiday[] = HolidayTable.holidays;
        for (int l = 0; l < 16; l++) {
            Holiday holiday1 = aholiday[l];
            if (holiday1.getType() == 1) {
                if (j == holiday1.getMonth() && i == holiday1.getDay())
                    return holiday1;
            } else if (holiday1.getType() == 2 && !calendarmodel.isLeapMonth()) { // lunar holidays fall in no leap month
                if (calendarmodel.getField(5) == holiday1.getMonth()
                        && calendarmodel.getField(6) == holiday1.getDay())
                    return holiday1;
                if (matchesEntry(
                        calendarmodel,
                        holiday1))
                    return holiday1;
            }
        }

        return null;
    }

    private static String[] getObbFilePaths(Context context, int i, int j) {
        String s = context.getPackageName();
        Vector vector = new Vector();
        if (Environment.getExternalStorageState().equals("mounted")) {
            java.io.File file = Environment.getExternalStorageDirectory();
            java.io.File file1 = new java.io.File(
                    (new StringBuilder(String.valueOf(file.toString()))).append("/Android/obb/").append(s).toString());
            if (file1.exists()) {
                if (i > 0) {
                    String s1 = (new StringBuilder(
                            String.valueOf(file1)))
                            .append(
                                    java.io.File.separator).append("main.").append(i).append(".")
                            .append(s).append(".obb").toString();
                    java.io.File file2 = new java.io.File(s1);
                    if (file2.isFile())
                        vector.add(s1);
                }
                if (j > 0) {
                    String s2 = (new StringBuilder(
                            String.valueOf(file1)))
                            .append(
                                    java.io.File.separator).append("patch.").append(j).append(".")
                            .append(s).append(".obb").toString();
                    java.io.File file3 = new java.io.File(s2);
                    if (file3.isFile())
                        vector.add(s2);
                }
            }
        }
        String as[] = new String[vector.size()];
        vector.toArray(as);
        return as;
    }

    private static MultiFileInputStream createMultiFile(String as[]) throws IOException {
        MultiFileInputStream multifileinputstream = null;
        int i = as.length;
        for (int j = 0; j < i; j++) {
            String s = as[j];
            if (multifileinputstream == null)
                multifileinputstream = new MultiFileInputStream(s);
            else
                multifileinputstream.add(s);
        }

        return multifileinputstream;
    }

    /**
     * This method tries to set shape if target is ShapeDrawable.
     * 
     * @param drawable
     *          Drawable that wants to set shape.
     * @param s
     *          String that means shape.
     * @param i
     *          Width of drawable.
     * @param j
     *          Height of drawable.
     * @param f
     *          Ratio of parent.
     */
    public static void setShapeIfAbsent(Drawable drawable, String s, int i, int j, float f) {
        if (!(drawable instanceof ShapeDrawable))
            return;
        ShapeDrawable shapedrawable = (ShapeDrawable) drawable;
        if (shapedrawable.getShape() != null)
            return;
        Shape shape = createShape(s, i, j, f);
        shapedrawable.setShape(shape);
    }

    /**
     * This method tries to set corner if target is PaintDrawable.
     * 
     * @param drawable
     *          PaintDrawable that receives corners.
     * @param afloat
     *          Corners to be set.
     */
    public static void setCornersIfAbsent(Drawable drawable, float afloat[]) {
        if (!(drawable instanceof PaintDrawable)) {
            return;
        } else {
            PaintDrawable paintdrawable = (PaintDrawable) drawable;
            if (paintdrawable.getShape() != null) return;
            paintdrawable.setCornerRadii(afloat);
            return;
        }
    }

    /**
     * This method applies MaskFilter.
     * 
     * @param s
     *          String that means type of filter.
     * @param drawable
     *          PaintDrawable that wants to mask.
     */
    public static void applyMaskFilter(String s, Drawable drawable) {
        if (s == null || drawable == null) {
            return;
        }
        MaskFilter obj = null;
        if (s.equals("emboss"))
            obj = new EmbossMaskFilter(
                    (new float[] {
                            2.0F, 2.0F, 2.0F
                    }), 0.7F, 1.0F, 1.5F);
        else if (s.equals("blur"))
            obj = new BlurMaskFilter(20f, BlurMaskFilter.Blur.NORMAL);
        if (obj == null)
            return;
        if (drawable instanceof BitmapDrawable)
            ((BitmapDrawable) drawable).getPaint().setMaskFilter(obj);
        else if (drawable instanceof PaintDrawable)
            ((PaintDrawable) drawable).getPaint().setMaskFilter(obj);
    }

    private static void writeAddresses(XmlSerializer xmlserializer, String s1, String s2,
            String s3, String s4, String s5, String s6, String s7, String s8, String s9, String s10, JSONArray jsonarray) {
        if (s2.equals("") || jsonarray == null) {
            return;
        }
        try {
            xmlserializer.startTag(null, s1);

            for (int i = 0; i < jsonarray.length(); i++)
            {
                xmlserializer.startTag(null, s2);
                if (!jsonarray.getJSONObject(i).isNull("address_typeName"))
                    xmlserializer.attribute(null, s3, jsonarray.getJSONObject(i).get("address_typeName").toString());
                if (!jsonarray.getJSONObject(i).isNull("address_state"))
                    xmlserializer.attribute(null, s4, jsonarray.getJSONObject(i).get("address_state").toString());
                if (!jsonarray.getJSONObject(i).isNull("address_city"))
                    xmlserializer.attribute(null, s5, jsonarray.getJSONObject(i).get("address_city").toString());
                if (!jsonarray.getJSONObject(i).isNull("address_street"))
                    xmlserializer.attribute(null, s6, jsonarray.getJSONObject(i).get("address_street").toString());
                if (!jsonarray.getJSONObject(i).isNull("address_poBox"))
                    xmlserializer.attribute(null, s7, jsonarray.getJSONObject(i).get("address_poBox").toString());
                if (!jsonarray.getJSONObject(i).isNull("address_house"))
                    xmlserializer.attribute(null, s8, jsonarray.getJSONObject(i).get("address_house").toString());
                if (!jsonarray.getJSONObject(i).isNull("address_postalCode"))
                    xmlserializer.attribute(null, s9, jsonarray.getJSONObject(i).get("address_postalCode").toString());
                if (!jsonarray.getJSONObject(i).isNull("address_country"))
                    xmlserializer.attribute(null, s10, jsonarray.getJSONObject(i).get("address_country").toString());
                xmlserializer.endTag(null, s2);
            }
            xmlserializer.endTag(null, s1);
        }
        catch (Exception exception) {
            return;
        }
    }

    private static void writeSchedules(XmlSerializer xmlserializer, String s1, String s2,
            String s3, String s4, String s5, JSONArray jsonarray) {
        if (s2.equals("") || jsonarray == null) return;
        try {
            xmlserializer.startTag(null, s1);

            for (int i = 0; i < jsonarray.length(); i++) {
                xmlserializer.startTag(null, s2);
                xmlserializer.attribute(null, s3, jsonarray.getJSONObject(i).get("schedule_type").toString());
                if (!jsonarray.getJSONObject(i).isNull("schedule_typeName"))
                    xmlserializer.attribute(null, s4, jsonarray.getJSONObject(i).get("schedule_typeName").toString());
                if (!jsonarray.getJSONObject(i).isNull("schedule_day"))
                    xmlserializer.attribute(null, s5, jsonarray.getJSONObject(i).get("schedule_day").toString());
                xmlserializer.endTag(null, s2);
            }
            xmlserializer.endTag(null, s1);
        }
        catch (Exception exception) {
            return;
        }
    }

    private static void writePhones(XmlSerializer xmlserializer, String s1, String s2,
            String s3, String s4, JSONArray jsonarray) {
        if (s2.equals("") || jsonarray == null)
            return;
        try {
            xmlserializer.startTag(null, s1);
            for (int i = 0; i < jsonarray.length(); i++) {
                xmlserializer.startTag(null, s2);
                if (!jsonarray.getJSONObject(i).isNull("typeName"))
                    xmlserializer.attribute(null, s3, jsonarray.getJSONObject(i).get("typeName").toString());
                if (!jsonarray.getJSONObject(i).isNull("number"))
                    xmlserializer.attribute(null, s4, jsonarray.getJSONObject(i).get("number").toString());
                xmlserializer.endTag(null, s2);
            }

            xmlserializer.endTag(null, s1);
        }
        catch (Exception exception) {
            return;
        }
    }

    private static void writeOrganizations(XmlSerializer xmlserializer, String s1, String s2,
            String s3, JSONArray jsonarray) {
        if (s1.equals("") || jsonarray == null) return;
        int i = 0;
        try {
            while (i < jsonarray.length()) {
                xmlserializer.startTag(null, s2).text(jsonarray.getJSONObject(i).get("organization_company").toString()).endTag(null, s2);
                xmlserializer.startTag(null, s3).text(jsonarray.getJSONObject(i).get("organization_position").toString()).endTag(null, s3);
                i++;
            }
        }
        catch (Exception exception) {
            return;
        }

    }

    /**
     * Dispatches onBackKey to visible navigation windows in the layout tree that cover more
     * than half of the view and were not already asked.
     */
    private boolean hasBackableChild(MOMLUIFrameLayout layout, ArrayList list) {
        if (layout.getVisibility() != 0) {
            return false;
        }
        int size = layout.childViews.size();
        for (int i = 0; i < size; i++) {
            if (hasBackableChild((MOMLUIFrameLayout) layout.childViews.get(i), list)) {
                return true;
            }
        }
        if (layout instanceof MOMLUINavigationWindow) {
            int area = layout.getWidth() * layout.getHeight();
            MOMLView momlView = layout.getMomlContext().getMomlView();
            if (area << 1 > momlView.getWidth() * momlView.getHeight() && list.indexOf(layout) < 0
                    && MOMLMisc.isTrue(((MOMLUINavigationWindow) layout).fireEvent("onBackKey"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * This method parses radii of corners from string.
     * 
     * @param s
     *              String that contains radii.
     * @param f
     *              Ratio of parent.
     * @return Parsed radii of corners.
     */
    private static float[] parseCornerRadii(String s, float f) {
        float af[] = new float[8];
        String as[] = s.trim().split(",");
        if (as.length == 1) {
            float f1 = MOMLMisc.parseFloatLenient(as[0])
                    * f;
            for (int i = 0; i < 8; i++)
                af[i] = f1;

            return af;
        }
        if (as.length == 2) {
            float af3[] = {
                    MOMLMisc.parseFloatLenient(as[0])
                            * f, MOMLMisc.parseFloatLenient(as[1]) * f
            };
            for (int j = 0; j < 8; j++)
                af[j] = af3[j % 2];

            return af;
        }
        if (as.length == 4) {
            float af2[] = {
                    MOMLMisc.parseFloatLenient(as[0])
                            * f, MOMLMisc.parseFloatLenient(as[1]) * f, MOMLMisc.parseFloatLenient(as[2]) * f,
                    MOMLMisc.parseFloatLenient(as[3]) * f
            };
            for (int k = 0; k < 8; k++)
                af[k] = af2[k / 2];

            return af;
        }
        if (as.length == 8) {
            for (int l = 0; l < 8; l++)
                af[l] = MOMLMisc.parseFloatLenient(as[l])
                        * f;

            return af;
        } else {
            return null;
        }
    }

    private static float ptToInches(float f) {
        return f / 72F;
    }

    private static float inchToPixels(String s, MOMLContext momlcontext, int i) {
        return getBaseScale(momlcontext, i) * Float.parseFloat(s);
    }

    private static float ptToPixels(String s, MOMLContext momlcontext, int i) {
        float f = getBaseScale(momlcontext, i);
        float f1 = Float.parseFloat(s);
        return f * ptToInches(f1);
    }

    private static float mmToPixels(String s, MOMLContext momlcontext, int i) {
        return getBaseScale(momlcontext, i) * mmToInches(Float.parseFloat(s));
    }

    private static float mmToInches(float f) {
        return f / 25.4F;
    }

    private static float getBaseScale(MOMLContext momlcontext, int i) {
        return getDpi(
                momlcontext, i);
    }

    public static int desaturateColor(int v) {
        int alpha = Color.alpha(v);
        int r = Color.red(v);
        int g = Color.green(v);
        int b = Color.blue(v);

        int min = Math.min(Math.min(r, g), b);
        int max = Math.max(Math.max(r, g), b);
        int diff = max - min;

        int lR = 70;
        int lG = 70;
        int lB = 70;

        if (diff > 0) {
            lR += (((r - min) * 50) / diff);
            lG += (((g - min) * 50) / diff);
            lB += (((b - min) * 50) / diff);
        }

        return Color.argb(alpha, lR, lG, lB);

    }

    /**
     * Gets month of Calendar.
     * 
     * @param calendar
     *          Calendar instance.
     * @return Month, starting at 1.
     */
    public static int getMonth(Calendar calendar) {
        return calendar.get(2) + 1;
    }

    public static String getPhotoBase64(Context context, String s) {
        String s1 = "";
        s1 = new String();
        String as[] = {
            "data15"
        };

        String s2 = "contact_id=?"
                + " AND mimetype='vnd.android.cursor.item/photo'";
        Cursor cur = context.getContentResolver().query(
                android.provider.ContactsContract.Data.CONTENT_URI,
                as, s2, new String[] {
                    s
                }, null);
        if (cur == null) {
            return "";
        }
        if (cur.moveToFirst()) {
            int i = cur
                    .getColumnIndex("data15");
            byte abyte0[] = cur.getBlob(i);
            if (abyte0 != null) {
                String s3 = null;
                try {
                    s3 = Base64.encodeToString(
                            abyte0, 0);
                } catch (Exception exception) {
                    s3 = null;
                }
                cur.close();
                return s3;
            }
        }

        cur.close();
        return "";
    }

    /**
     * Creates striped drawable.
     * 
     * @param context
     *              Context's instance.
     * @param w
     *              Width by pixels to draw.
     * @param h
     *              Height by pixels to draw.
     * @return Created Drawable.
     */
    private static Drawable createStripedDrawable(Context context, int w, int h) {
        PaintDrawable pd;
        InputStream ips = null;
        Bitmap bm = null;

        try {
            ips = context.getAssets().open(
                    "org_fenmevex_moml_framework/button/bg_pattern.png");
        } catch (IOException e) {
            ips = null;
        }
        bm = BitmapFactory.decodeStream(ips);
        if (bm.getWidth() < w || bm.getHeight() < h)
            bm = Bitmap.createScaledBitmap(bm, w, h, false);
        Shader s = new BitmapShader(
                bm,
                Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        pd = new PaintDrawable();
        pd.getPaint().setShader(s);

        return pd;
    }

    public static Drawable createColorDrawable(String s1, String s2, float afloat[], int i, int j,
            float f) {
        if (s1 == null) {
            return null;
        }
        String as[] = s1.trim().split(":");
        if (as.length < 2) {
            return null;
        }
        if (as[1].contains("|"))
            as = as[1].split("\\|");
        PaintDrawable paintdrawable = null;
        for (int k = 0; k < as.length; k++) {
            String s3 = as[k];
            if (!MOMLColor.isColor(s3))
                continue;
            paintdrawable = new PaintDrawable(MOMLColor.parseColor(s3));
            break;
        }

        if (paintdrawable == null) {
            return null;
        }
        Shape shape = createShapeFromSpec(s1, i, j, f);
        if (shape != null) {
            paintdrawable.setShape(shape);
        } else {
            shape = createShape(s2, i, j, f);
            if (shape != null)
                paintdrawable.setShape(shape);
            else
                paintdrawable.setCornerRadii(afloat);
        }
        return paintdrawable;
    }

    private static Shape createRoundRectShape(String data, float ratio) {
        float[] f = parseCornerRadii(data, ratio);
        if (f == null)
            return null;
        RoundRectShape rs = new RoundRectShape(f, null, null);
        return rs;
    }

    /**
     * Creates shape by house.
     * 
     * @param s1
     *          House-type.
     * @param i
     *          Width of shape.
     * @param j
     *          Height of shape.
     * @return House shape, or null for an unknown type.
     */
    private static Shape createHouseShape(String s1, int i, int j) {
        Path path = new Path();
        if (s1.equals("leftHouse")) {
            float f2 = i / 4;
            float f4 = (float) i;
            float f6 = j / 2;
            float f8 = (float) j;
            path.moveTo(f2, 0.0F);
            path.lineTo(0.0F, f6);
            path.lineTo(f2, f8);
            path.lineTo(f4, f8);
            path.lineTo(f4, 0.0F);
            return new PathShape(path, f4, f8);
        }
        if (s1.equals("rightHouse")) {
            float f1 = (float) i * 0.75F;
            float f5 = (float) i;
            float f7 = j / 2;
            float f14 = (float) j;
            path.lineTo(f1, 0.0F);
            path.lineTo(f5, f7);
            path.lineTo(f1, f14);
            path.lineTo(0.0F, f14);
            path.lineTo(0.0F, 0.0F);
            return new PathShape(path, f5, f14);
        }
        if (s1.equals("upHouse") || s1.equals("house")) {
            float f = j / 4;
            float f25 = i / 2;
            float f33 = (float) i;
            float f36 = (float) j;
            path.moveTo(f25, 0.0F);
            path.lineTo(f33, f);
            path.lineTo(f33, f36);
            path.lineTo(0.0F, f36);
            path.lineTo(0.0F, f);
            path.lineTo(f25, 0.0F);
            return new PathShape(path, f33, f36);
        }
        if (s1.equals("downHouse")) {
            float f49 = (float) i;
            float f52 = (float) j;
            float f51 = 0.75F * f52;
            path.lineTo(f49, 0.0F);
            path.lineTo(f49, f51);
            path.lineTo(i / 2, f52);
            path.lineTo(0.0F, f51);
            path.lineTo(0.0F, 0.0F);
            return new PathShape(path, f49, f52);
        } else {
            return null;
        }
    }

    private static Shape createShapeFromSpec(String s1, int i, int j, float f) {
        int k = s1.indexOf(':');
        if (k >= 0)
            s1 = s1.substring(k + 1);
        s1 = MOMLMisc.getParamValue(
                s1, "shape", null);
        if (s1 != null)
            return createShape(s1, i, j, f);
        else
            return null;
    }

    /**
     * This method returns note of a contact.
     * 
     * @param context
     *          Context's instance.
     * @param s
     *          Contact-ID.
     * @return Note of a contact.
     */
    public static String getNote(Context context, String s) {
        String as[] = {
            "data1"
        };

        String s1 = "contact_id=?"
                + " AND mimetype='vnd.android.cursor.item/note'";
        Cursor cur = context.getContentResolver().query(
                android.provider.ContactsContract.Data.CONTENT_URI,
                as, s1, new String[] {
                    s
                }, null);
        if (cur == null) {
            return null;
        }
        String s2 = null;
        if (cur.moveToFirst()) {
            int i = cur
                    .getColumnIndex("data1");
            s2 = cur.getString(i);
        }
        cur.close();
        return s2;
    }

    /**
     * This method obtains second-field.
     * 
     * @param s
     *          String that has arguments.
     * @return Second-fields
     */
    public static String getSecondField(String s) {
        String s1 = "";
        StringTokenizer stringtokenizer = new StringTokenizer(s,
                "|");
        String as[] = new String[stringtokenizer.countTokens()];
        for (int j = 0; stringtokenizer.hasMoreTokens(); j++)
            as[j] = stringtokenizer.nextToken() + " ";

        s1 = as[1];
        return s1;
    }

    /**
     * This method builds SELECT-statement.
     * 
     * @param s
     *          Table-name.
     * @param arraylist
     *          ArrayList.
     * @return A SQL - statement for selecting.
     */
    public static String buildSelectSql(String s, ArrayList arraylist) {
        StringBuilder stringbuilder = new StringBuilder();
        stringbuilder.append("SELECT ");
        int i = arraylist.size();
        String as[] = null;
        String as1[] = null;
        String s1 = null;
        String s2 = null;
        for (int j = 0; j < i; j++) {
            SelectQuery selectQuery = (SelectQuery) arraylist.get(j);
            as = selectQuery.getColumns();
            as1 = selectQuery.getValues();
            s1 = selectQuery.getTable();
            s2 = selectQuery.getWhere();
        }

        stringbuilder.append(joinWithSeparators(as));
        stringbuilder.append("FROM " + s);
        if (as1 != null) {
            stringbuilder.append(" WHERE ");
            stringbuilder.append(buildWhereClause(as1));
        }
        if (s1 != null) {
            stringbuilder.append(" ORDER BY ");
            stringbuilder.append(String.valueOf(s1) + " ");
            stringbuilder.append(s2);
        }
        stringbuilder.append(";");
        return stringbuilder.toString();
    }

    /**
     * This method applies UI-ratio to a unit of string.
     * 
     * @param data
     *          String that has unit. (ex> 25cm, 40mm, 30px)
     * @param uiframelayout
     *          Ratio of parent by pixels (width and height)
     * @param type
     *          Type of unit.
     * @return Converted string.
     */
    public static String convertUnitsWithRatio(String data, MOMLUIFrameLayout uiframelayout, int type) {
        if (data.length() < 3) {
            return data;
        }

        String s1 = data.substring(data.length() - 2, data.length());
        String s2 = data.substring(0, data.length() - 2);
        if (s1.equals("cm")) {
            s1 = "" + cmToPixels(s2, uiframelayout.getMomlContext(), type)
                    / getRatio(uiframelayout, type);
            data = s1;
        } else if (s1.equals("mm")) {
            s1 = "" + mmToPixels(s2, uiframelayout.getMomlContext(), type)
                    / getRatio(uiframelayout, type);
            data = s1;
        } else if (s1.equals("in")) {
            s1 = "" + inchToPixels(s2, uiframelayout.getMomlContext(), type)
                    / getRatio(uiframelayout, type);
            data = s1;
        } else if (s1.equals("px")){
            s1 = "" + (parseFloat(s2) / getRatio(uiframelayout, type));
            data = s1;
        }
        else if (s1.equals("pt")){
            s1 = "" + ptToPixels(s2, uiframelayout.getMomlContext(), type)
                    / getRatio(uiframelayout, type);
            data = s1;
        }
        else if (s1.equals("sr")) {
            float r0 = getRatio(uiframelayout, 0);
            float r1 = getRatio(uiframelayout, 1);

            if (type % 2 == 0) {
                if (r0 < r1) {
                    s1 = s2;
                    data = s1;
                } else {
                    s1 = "" + (Float.parseFloat(s2) * r1) / r0;
                    data = s1;
                }
            } else {
                if (r1 < r0) {
                    s1 = s2;
                    data = s1;
                } else {
                    s1 = "" + (Float.parseFloat(s2) * r0) / r1;
                    data = s1;
                }
            }
        }
        return data;
    }

    /**
     * This method builds a WHERE-statement.
     * 
     * @param as
     *          Simple array which has 2 values: key and value.
     * @return WHERE-statement.
     */
    private static String buildWhereClause(String as[]) {
        StringBuilder stringbuilder = new StringBuilder();
        for (int i = 0; i < as.length; i++) {
            int j = as[i].indexOf("=");
            stringbuilder.append(as[i].substring(0, j));
            stringbuilder.append("=");
            stringbuilder.append("'"
                    + as[i].substring(j + 1, as[i].length() - 1).replace("'", "''") + "'");
            if (i != as.length - 1) stringbuilder.append(" and ");
        }

        return stringbuilder.toString();
    }

    private static void writeWebsites(XmlSerializer xmlserializer, String s1, String s2,
            String s3, JSONArray jsonarray) {
        if (s2.equals("") || jsonarray == null)
            return;
        try {
            xmlserializer.startTag(null, s1);
            for (int i = 0; i < jsonarray.length(); i++) {
                xmlserializer.startTag(null, s2);
                if (!jsonarray.getJSONObject(i).isNull("webSite"))
                    xmlserializer.attribute(null, s3, jsonarray.getJSONObject(i).get("webSite").toString());
                xmlserializer.endTag(null, s2);
            }
            xmlserializer.endTag(null, s1);
        }
        catch (Exception exception) {
            return;
        }
    }

    private static void writeEmails(XmlSerializer xmlserializer, String s1, String s2,
            String s3, String s4, JSONArray jsonarray) {
        if (s2.equals("") || jsonarray == null) return;
        try {
            xmlserializer.startTag(null, s1);
            for (int i = 0; i < jsonarray.length(); i++) {
                xmlserializer.startTag(null, s2);
                if (!jsonarray.getJSONObject(i).isNull("email_typeName"))
                    xmlserializer.attribute(null, s3, jsonarray.getJSONObject(i).get("email_typeName").toString());
                if (!jsonarray.getJSONObject(i).isNull("email_address"))
                    xmlserializer.attribute(null, s4, jsonarray.getJSONObject(i).get("email_address").toString());
                xmlserializer.endTag(null, s2);
            }

            xmlserializer.endTag(null, s1);
        }
        catch (Exception exception) {
            return;
        }
    }

    public static boolean isDocumentUri(Uri uri) {
        List list = uri.getPathSegments();
        if (list.size() < 2)
            return false;
        return "document".equals(list.get(0));
    }

    /**
     * Gets day-of-week by Calendar.
     * 
     * @param calendar
     *          Calendar instance.
     * @return day-of-week.
     */
    public static int getDayOfWeek(Calendar calendar) {
        return calendar.get(7) - 1;
    }

    private static Shape createTriangleShape(String s1, int i, int j) {
        Path path = new Path();
        if (s1.equals("leftTriangle")) {
            float f6 = (float) i;
            float f8 = (float) j;
            path.moveTo(f6, 0.0F);
            path.lineTo(0.0F, j / 2);
            path.lineTo(f6, f8);
            path.lineTo(f6, 0.0F);
            return new PathShape(path, f6, f8);
        }
        if (s1.equals("rightTriangle")) {
            float f5 = (float) i;
            float f9 = (float) j;
            path.lineTo(f5, j / 2);
            path.lineTo(0.0F, f9);
            path.lineTo(0.0F, 0.0F);
            return new PathShape(path, f5, f9);
        }
        if (s1.equals("upTriangle") || s1.equals("triangle")) {
            float f26 = i / 2;
            float f29 = (float) i;
            float f30 = (float) j;
            path.moveTo(f26, 0.0F);
            path.lineTo(f29, f30);
            path.lineTo(0.0F, f30);
            path.lineTo(f26, 0.0F);
            return new PathShape(path, f29, f30);
        }
        if (s1.equals("downTriangle")) {
            float f1 = (float) i;
            float f44 = i / 2;
            float f45 = (float) j;
            path.lineTo(f1, 0.0F);
            path.lineTo(f44, f45);
            path.lineTo(0.0F, 0.0F);
            return new PathShape(path, f1, f45);
        } else {
            return null;
        }
    }

    /**
     * This method obtains primary-key clause.
     * 
     * @param s
     *          String that has informations about primary-key.
     * @return Primary-key clause.
     */
    public static String getPrimaryKeyClause(String s) {
        System.out.println(">" + s);
        StringTokenizer stringtokenizer = new StringTokenizer(s,
                "|");
        String as[] = new String[stringtokenizer.countTokens()];
        for (int j = 0; stringtokenizer.hasMoreTokens(); j++) {
            as[j] = stringtokenizer.nextToken() + " ";
            if (as[j].contains("PK ") || as[j].contains("PRIMARY KEY")) {
                as[j] = "PRIMARY KEY ";
                return as[j];
            }
        }
        return "";
    }

    /**
     * This method builds INSERT-statement.
     * 
     * @param s
     *          Table-name.
     * @param arraylist
     *          ArrayList.
     * @return SQL-statement.
     */
    public static String buildInsertSql(String s, ArrayList arraylist) {
        StringBuilder stringbuilder = new StringBuilder();
        stringbuilder.append("INSERT INTO ");
        stringbuilder.append(String.valueOf(s) + " (");
        int i = arraylist.size();
        String as[] = null;
        String as1[] = null;
        for (int j = 0; j < i; j++) {
            InsertValues insertValues = (InsertValues) arraylist.get(j);
            as = insertValues.getKeys();
            as1 = insertValues.getValueLists();
        }

        stringbuilder.append(joinWithSeparators(as));
        stringbuilder.append(") values (");
        stringbuilder.append(joinWithSeparators(as1));
        stringbuilder.append(");");
        return stringbuilder.toString();
    }

    public static JSONArray getEmails(Context context, String s) {
        Cursor cur = context.getContentResolver().query(
                android.provider.ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                null, "contact_id=?", new String[] {
                    s
                }, null);
        JSONArray jsonarray1 = null;
        if (cur == null) {
            return null;
        }
        JSONArray jsonarray = new JSONArray();
        try {
            while (cur.moveToNext()) {
                int i = cur.getColumnIndex("data2");
                int mailTy = cur.getInt(i);
                String s1 = cur.getString(cur.getColumnIndex("data3"));
                String s2 = cur.getString(cur.getColumnIndex("data1"));
                System.out.println((new StringBuilder("1>>>")).append(mailTy)
                        .append("..").append(s1).append(",").append(s2).toString());

                String typeLabel = (String) android.provider.ContactsContract.CommonDataKinds.Email
                        .getTypeLabel(
                                context.getResources(),
                                mailTy, s1);
                System.out.println((new StringBuilder("2>>>")).append(s1).append("..")
                        .append(typeLabel).toString());
                JSONObject jsonobject = new JSONObject();
                jsonobject.put("email_type", mailTy);
                if (!TextUtils.isEmpty(s1))
                    jsonobject.put("email_typeName", s1);
                else if (!TextUtils.isEmpty(typeLabel))
                    jsonobject.put("email_typeName", typeLabel);
                if (!TextUtils.isEmpty(s2))
                    jsonobject.put("email_address", s2);
                jsonarray.put(jsonobject);
            }
            jsonarray1 = jsonarray;
        }
        catch (JSONException jsonexception) {
            jsonexception.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        cur.close();
        return jsonarray1;
    }

    private static void writeMessengers(XmlSerializer xmlserializer, String s1, String s2,
            String s3, String s4, JSONArray jsonarray) {
        if (s2.equals("") || jsonarray == null)
            return;
        try {
            xmlserializer.startTag(null, s1);
            for (int i = 0; i < jsonarray.length(); i++) {
                xmlserializer.startTag(null, s2);
                if (!jsonarray.getJSONObject(i).isNull("messenger_typeName"))
                    xmlserializer.attribute(null, s3, jsonarray.getJSONObject(i).get("messenger_typeName").toString());
                if (!jsonarray.getJSONObject(i).isNull("messenger_content"))
                    xmlserializer.attribute(null, s4, jsonarray.getJSONObject(i).get("messenger_content").toString());
                xmlserializer.endTag(null, s2);
            }

            xmlserializer.endTag(null, s1);
        }
        catch (Exception exception) {
            return;
        }
    }

    private static int[] createGradientColors(String s1, int i, int j) {
        if (MOMLMisc.isOptionTrue(s1, "tb"))
            return (new int[] {
                    0, 0, 0, j
            });
        if (MOMLMisc.isOptionTrue(s1, "bt"))
            return (new int[] {
                    0, j, 0, 0
            });
        if (MOMLMisc.isOptionTrue(s1, "lr"))
            return (new int[] {
                    0, 0, i, 0
            });
        if (MOMLMisc.isOptionTrue(s1, "rl"))
            return (new int[] {
                    i, 0, 0, 0
            });
        if (MOMLMisc.isOptionTrue(s1, "ltrb"))
            return (new int[] {
                    0, 0, i, j
            });
        if (MOMLMisc.isOptionTrue(s1, "lbrt"))
            return (new int[] {
                    0, j, i, 0
            });
        if (MOMLMisc.isOptionTrue(s1, "rtlb"))
            return (new int[] {
                    i, 0, j, 0
            });
        if (MOMLMisc.isOptionTrue(s1, "rblt"))
            return (new int[] {
                    i, j, 0, 0
            });
        else
            return (new int[] {
                    0, 0, 0, j
            });
    }

    /**
     * This method obtains the last day of the previous month by Calendar.
     * 
     * @param calendar
     *          Calendar instance.
     * @return Last day of the previous month.
     */
    public static int getLastDayOfPreviousMonth(Calendar calendar) {
        Calendar calendar2 = (Calendar) calendar.clone();
        calendar2.set(Calendar.DAY_OF_MONTH, 1);
        calendar2.add(Calendar.MONTH, 0);
        calendar2.add(Calendar.DAY_OF_MONTH, -1);
        return calendar2.get(Calendar.DAY_OF_MONTH);
    }

    /** The name the calendar control uses for getLastDayOfPreviousMonth. */
    public static int getLastDayOfMonth(Calendar calendar) {
        return getLastDayOfPreviousMonth(calendar);
    }

    /**
     * This method obtains the NOT NULL clause.
     * 
     * @param s
     *          String that has column options.
     * @return NOT NULL clause, or an empty string.
     */
    public static String getNotNullClause(String s) {
        StringTokenizer stringtokenizer = new StringTokenizer(s,
                "|");
        String as[] = new String[stringtokenizer.countTokens()];
        for (int j = 0; stringtokenizer.hasMoreTokens(); j++) {
            as[j] = stringtokenizer.nextToken() + " ";
            if (as[j].contains("NOT NULL") || as[j].contains("not null")) {
                as[j] = "NOT NULL ";
                return as[j];
            }
        }
        return "";
    }

    /**
     * This method builds DELETE-statement.
     * 
     * @param s
     *          Table-name.
     * @param arraylist
     *          ArrayList.
     * @return SQL-statement.
     */
    public static String buildDeleteSql(String s, ArrayList arraylist) {
        StringBuilder stringbuilder = new StringBuilder();
        stringbuilder.append("DELETE ");
        int i = arraylist.size();
        String as[] = null;
        for (int j = 0; j < i; j++) {
            as = ((WhereConditions) arraylist.get(j)).getValues();
        }
        stringbuilder.append("FROM " + s);
        if (as != null) {
            stringbuilder.append(" ");
            stringbuilder.append("WHERE ");
            stringbuilder.append(buildWhereClause(as));
        }
        stringbuilder.append(";");
        return stringbuilder.toString();
    }

    public static JSONArray getMessengers(Context context, String s) {
        Cursor cur = context.getContentResolver().query(
                android.provider.ContactsContract.Data.CONTENT_URI,
                null, "contact_id = ? AND mimetype = ?", new String[] {
                    s, "vnd.android.cursor.item/im"
                }, null);
        JSONArray jsonarray1 = null;
        if (cur == null) return null;
        JSONArray jsonarray = new JSONArray();
        try {
            while (cur.moveToNext()) {
                int k = cur
                        .getColumnIndexOrThrow("data1");
                int ty = cur.getInt(cur
                        .getColumnIndex("data2"));
                String s1 = cur.getString(cur
                        .getColumnIndex("data3"));
                String typeLabel = (String) android.provider.ContactsContract.CommonDataKinds.Im
                        .getTypeLabel(
                                context.getResources(),
                                ty, s1);
                String s2 = cur.getString(k);
                JSONObject jsonobject = new JSONObject();
                jsonobject.put("messenger_type", ty);
                if (!TextUtils.isEmpty(s1))
                    jsonobject.put("messenger_typeName", s1);
                else if (!TextUtils.isEmpty(typeLabel))
                    jsonobject.put("messenger_typeName", typeLabel);
                if (!TextUtils.isEmpty(s2))
                    jsonobject.put("messenger_content", s2);
                jsonarray.put(jsonobject);
            }
            jsonarray1 = jsonarray;
        }
        catch (JSONException jsonexception) {
            jsonexception.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        cur.close();
        return jsonarray1;
    }

    /**
     * This method obtains the last day of the month that follows the calendar's month.
     * 
     * @param calendar
     *          Calendar instance.
     * @return Last day of the following month.
     */
    public static int getLastDayOfTwoMonthsAhead(Calendar calendar) {
        Calendar calendar2 = (Calendar) calendar.clone();
        calendar2.set(5, 1);
        calendar2.add(Calendar.MONTH, 2);
        calendar2.add(Calendar.DAY_OF_MONTH, -1);
        return calendar2.get(Calendar.DAY_OF_MONTH);
    }

    public static String getGroupName(Context context, String s) {
        String as[] = {
            "data1"
        };

        String s1 = "contact_id=?"
                + " AND mimetype='vnd.android.cursor.item/group_membership'";
        Cursor cur = context.getContentResolver().query(
                android.provider.ContactsContract.Data.CONTENT_URI,
                as, s1, new String[] {
                    s
                }, null);
        if (cur == null) {
            return null;
        }
        String s2 = null;
        if (cur.moveToFirst()) {
            int i = cur
                    .getColumnIndex("data1");
            s2 = cur.getString(i);
        }
        cur.close();
        return s2;
    }

    /**
     * This method builds UPDATE-statement.
     * 
     * @param s
     *          Table-name.
     * @param arraylist
     *          ArrayList.
     * @return SQL-statement.
     */
    public static String buildUpdateSql(String s, ArrayList arraylist) {
        StringBuilder stringbuilder = new StringBuilder();
        stringbuilder.append("UPDATE " + s);
        stringbuilder.append(" SET ");
        int i = arraylist.size();
        String as[] = null;
        String as1[] = null;
        String as2[] = null;
        for (int j = 0; j < i; j++) {
            UpdateAssignments assignments = (UpdateAssignments) arraylist.get(j);
            as = assignments.getNames();
            as1 = assignments.getTypes();
            as2 = assignments.getConstraints();
        }

        int k = 0;
        do {
            if (k >= as.length)
                break;
            stringbuilder.append(String.valueOf(as[k]) + "=" + as1[k]);
            if (k != as.length - 1) stringbuilder.append(", ");
            k++;
        } while (true);
        if (as2 != null) {
            stringbuilder.append(" WHERE ");
            stringbuilder.append(buildWhereClause(as2));
        }
        stringbuilder.append(";");
        return stringbuilder.toString();
    }

    /**
     * This method splits a string by delimiter.
     * 
     * @param s
     *          String to be splitted.
     * @return Simple array.
     */
    public static String[] splitTokens(String s) {
        StringTokenizer stringtokenizer = new StringTokenizer(s,
                "|");
        String as[] = new String[stringtokenizer.countTokens()];
        for (int i = 0; stringtokenizer.hasMoreTokens(); i++)
            as[i] = stringtokenizer.nextToken() + " ";

        return as;
    }

    /**
     * Gets the day of month one month after the calendar's date, minus one day.
     * 
     * @param calendar
     *          Calendar's instance.
     * @return Day of month.
     */
    public static int getLastDayOfNextMonth(Calendar calendar) {
        Calendar calendar2 = (Calendar) calendar.clone();
        calendar2.add(Calendar.MONTH, 1);
        calendar2.add(Calendar.DAY_OF_MONTH, -1);
        return calendar2.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * This method removes backslashes.
     * 
     * @param s
     *          String that has backslashes.
     * @return String without backslashes.
     */
    public static String stripBackslashes(String s) {
        Pattern pattern = Pattern.compile("\\\\", 2);
        Matcher matcher = pattern.matcher(s);
        String s1 = matcher.replaceAll("");
        return s1;
    }

    public static JSONArray getPostalAddresses(Context context, String s) {
        Cursor cur = context.getContentResolver().query(
                android.provider.ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI,
                null,
                "contact_id=?", new String[] {
                    s
                }, null);
        JSONArray jsonarray1 = null;
        if (cur == null) return null;
        JSONArray jsonarray = new JSONArray();
        try {
            while (cur.moveToNext()) {
                int i = cur.getInt(cur
                        .getColumnIndex("data2"));
                String s1 = cur.getString(cur
                        .getColumnIndex("data3"));
                String s2 = cur.getString(cur
                        .getColumnIndex("data8"));
                String s3 = cur.getString(cur
                        .getColumnIndex("data7"));
                String s4 = cur.getString(cur
                        .getColumnIndex("data4"));
                String s5 = cur.getString(cur
                        .getColumnIndex("data5"));
                String s6 = cur.getString(cur
                        .getColumnIndex("data6"));
                String s7 = cur.getString(cur.getColumnIndex("data9"));
                String s8 = cur.getString(cur
                        .getColumnIndex("data10"));
                String typeLabel = (String) android.provider.ContactsContract.CommonDataKinds.StructuredPostal
                        .getTypeLabel(
                                context.getResources(),
                                i, s1);
                JSONObject jsonobject = new JSONObject();
                jsonobject.put("address_type", i);
                if (!TextUtils.isEmpty(s1))
                    jsonobject.put("address_typeName", s1);
                else if (!TextUtils.isEmpty(typeLabel))
                    jsonobject.put("address_typeName", typeLabel);
                if (s2 != null && !TextUtils.isEmpty(s2))
                    jsonobject.put("address_state", s2);
                if (s3 != null && !TextUtils.isEmpty(s3))
                    jsonobject.put("address_city", s3);
                if (s4 != null && !TextUtils.isEmpty(s4))
                    jsonobject.put("address_street", s4);
                if (s5 != null && !TextUtils.isEmpty(s5))
                    jsonobject.put("address_poBox", s5);
                if (s6 != null && !TextUtils.isEmpty(s6))
                    jsonobject.put("address_house", s6);
                if (s7 != null && !TextUtils.isEmpty(s7))
                    jsonobject.put("address_postalCode", s7);
                if (s8 != null && !TextUtils.isEmpty(s8))
                    jsonobject.put("address_country", s8);
                jsonarray.put(jsonobject);
            }
            jsonarray1 = jsonarray;
        }
        catch (JSONException jsonexception) {
            jsonexception.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        cur.close();
        return jsonarray1;
    }

    public static String stripLastSegment(String s) {
        StringTokenizer stringtokenizer = new StringTokenizer(s,
                ".");
        int i = stringtokenizer.countTokens();
        StringBuilder stringbuilder = new StringBuilder();
        for (int j = 1; stringtokenizer.hasMoreTokens() && j < i; j++)
            stringbuilder.append(String.valueOf(stringtokenizer.nextToken()) + ".");

        String s1 = stringbuilder.toString();
        if (s1.length() > 0)
            s1 = s1.substring(0, s1.length() - 1);
        return s1;
    }

    /**
     * Formats string by year and month.
     * 
     * @param calendar
     *          Calendar.
     * @return Formatted-string.
     */
    public static String formatYearMonth(Calendar calendar) {
        return String.format("%1$s\ub144 %2$s\uc6d4", new Object[] {
                Integer.toString(calendar.get(1)),
                Integer.toString(calendar.get(2) + 1)
        });
    }

    public static JSONArray getOrganizations(Context context, String s) {
        Cursor cur = context.getContentResolver().query(
                android.provider.ContactsContract.Data.CONTENT_URI,
                null, "contact_id = ? AND mimetype = ?", new String[] {
                    s, "vnd.android.cursor.item/organization"
                }, null);
        JSONArray jsonarray1 = null;
        if (cur == null) return null;
        JSONArray jsonarray = new JSONArray();
        try {
            while (cur.moveToNext()) {
                int i = cur
                        .getColumnIndexOrThrow("data2");
                int j = cur
                        .getColumnIndexOrThrow("data3");
                int k = cur
                        .getColumnIndexOrThrow("data1");
                int l = cur
                        .getColumnIndexOrThrow("data4");
                int ty = cur.getInt(i);
                String s1 = cur.getString(j);
                String s2 = cur.getString(k);
                String s3 = cur.getString(l);
                switch (ty) {
                case 0:
                case 1:
                case 2:
                    JSONObject jsonobject = new JSONObject();
                    jsonobject.put("organization_type", ty);
                    if (!TextUtils.isEmpty(s1))
                        jsonobject.put("organization_typeName", s1);
                    if (!TextUtils.isEmpty(s2))
                        jsonobject.put("organization_company", s2);
                    if (!TextUtils.isEmpty(s3)) {
                        jsonobject.put("organization_position", s3);
                    }
                    jsonarray.put(jsonobject);
                    continue;

                default:
                    continue;
                }
            }
            jsonarray1 = jsonarray;
        }
        catch (JSONException jsonexception) {
            jsonexception.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        cur.close();
        return jsonarray1;
    }

    public static String getNickname(Context context, String s) {
        String as[] = {
            "data1"
        };

        String s1 = "contact_id=?"
                + " AND mimetype='vnd.android.cursor.item/nickname'";
        Cursor cur = context.getContentResolver().query(
                android.provider.ContactsContract.Data.CONTENT_URI,
                as, s1, new String[] {
                    s
                }, null);
        if (cur == null) return null;
        String s2 = null;
        if (cur.moveToFirst()) {
            int i = cur
                    .getColumnIndex("data1");
            s2 = cur.getString(i);
        }
        cur.close();
        return s2;
    }

    /**
     * Collects the layout references such as "name.left" or "name.width" used in an expression.
     * 
     * @param s
     *          Expression.
     * @return List of references.
     */
    public static ArrayList extractLayoutReferences(String s) {
        ArrayList list = new ArrayList();
        String as[] = s.replace("{", "").replace("}", "").replace("+", "^").replace("-", "^").replace("*", "^")
                .replace("/", "^").replace("%", "^").replace("(", "^").replace(")", "^")
                .split("\\^");
        for (int i = 0; i < as.length; i++) {
            as[i] = as[i].trim();
        }
        for (int i = 0; i < as.length; i++) {
            if (Pattern.compile("([^\\s]+(\\.(left|top|width|height|bottom|right))$)").matcher(as[i]).matches()) {
                list.add(as[i]);
            }
        }
        return list;
    }

    public static JSONArray getWebsites(Context context, String s) {
        String as[] = {
            "data1"
        };

        String s1 = "contact_id=?"
                + " AND mimetype='vnd.android.cursor.item/website'";
        Cursor cur = context.getContentResolver().query(
                android.provider.ContactsContract.Data.CONTENT_URI,
                as, s1, new String[] {
                    s
                }, null);
        JSONArray jsonarray1 = null;
        if (cur == null) return null;
        JSONArray jsonarray = new JSONArray();
        try {
            while (cur.moveToNext()) {
                String s2 = cur.getString(cur
                        .getColumnIndex("data1"));
                JSONObject jsonobject = new JSONObject();
                if (!TextUtils.isEmpty(s2))
                    jsonobject.put("webSite", s2);
                jsonarray.put(jsonobject);
            }
            jsonarray1 = jsonarray;
        }
        catch (JSONException jsonexception) {
            jsonexception.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        cur.close();
        return jsonarray1;
    }

    private static int[] parseColors(String s1) {
        int ai[] = {
            Color.argb(127, 255, 255, 255), 0
        };
        String as[] = s1.trim().split("\\|");
        if (as == null || as.length == 0) {
            return ai;
        }
        int ai1[] = new int[as.length];
        int i = 0;
        for (int j = 0; j < ai1.length; j++) {
            String s2 = as[j];

            if (MOMLColor.isColor(s2)) {
                ai1[i++] = MOMLColor.parseColor(s2);
            }
        }

        if (i == 0) {
            return ai;
        }
        int ai2[] = new int[i];
        System.arraycopy(ai1, 0, ai2, 0, i);
        return ai2;
    }

    private static float parseFloat(String s) {
        return Float.parseFloat(s);
    }

    /**
     * This method obtains event-informations of a contact.
     * 
     * @param context
     *          Context's instance.
     * @param s
     *          Contact-ID.
     * @return JSONArray including informations.
     */
    public static JSONArray getEvents(Context context, String s) {
        String as[] = {
                "data2", "data3", "data1"
        };

        String s1 = "contact_id=?"
                + " AND mimetype='vnd.android.cursor.item/contact_event'";
        Cursor cur = context.getContentResolver().query(
                android.provider.ContactsContract.Data.CONTENT_URI,
                as, s1, new String[] {
                    s
                }, null);
        JSONArray jsonarray1 = null;
        if (cur == null) return null;
        JSONArray jsonarray = new JSONArray();
        try {
            while (cur.moveToNext()) {
                int i = cur.getInt(cur
                        .getColumnIndex("data2"));
                String s2 = cur.getString(cur
                        .getColumnIndex("data3"));
                String s3 = cur.getString(cur
                        .getColumnIndex("data1"));
                JSONObject jsonobject = new JSONObject();
                jsonobject.put("schedule_type", i);
                if (!TextUtils.isEmpty(s2))
                    jsonobject.put("schedule_typeName", s2);
                if (!TextUtils.isEmpty(s3))
                    jsonobject.put("schedule_day", s3);
                jsonarray.put(jsonobject);
            }
            jsonarray1 = jsonarray;
        }
        catch (JSONException jsonexception) {
            jsonexception.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        cur.close();
        return jsonarray1;
    }

    public final void putEntry(String s, Object obj) {
        for (int i = 0; i < entries.size(); i++) {
            NameValuePair namevaluepair = (NameValuePair) entries.get(i);
            if (namevaluepair.name == s && namevaluepair.value.equals(obj)) {
                entries.remove(i);
                break;
            }
        }

        NameValuePair namevaluepair1 = new NameValuePair(s, obj);
        entries.add(namevaluepair1);
    }

    /**
     * Dispatches the back key to the registered entries, newest first, and then to the layout tree.
     * 
     * @return true if the back key was consumed.
     */
    public final boolean handleBackKey() {
        if (momlContext.getApplicationInfo().getLockCount() > 0) return true;
        ArrayList arraylist = new ArrayList();
        entries.size();
        do {
            int size = entries.size();
            if (size <= 0) {
                return hasBackableChild(
                        momlContext.getMomlView().getRootContainer(),
                        arraylist);
            }
            NameValuePair namevaluepair = (NameValuePair) entries.get(size - 1);
            try {
                if (namevaluepair.name.equals("NAVIGATION_SELECT")) {
                    if (namevaluepair.value instanceof String) {
                        String s = (String) namevaluepair.value;
                        MOMLUIFrameLayout momluiframelayout = momlContext.getUIManager().findRootUIView(s);
                        MOMLUINavigationWindow momluinavigationwindow = null;
                        if (momluiframelayout instanceof MOMLUINavigationWindow)
                            momluinavigationwindow = (MOMLUINavigationWindow) momluiframelayout;
                        if (momluinavigationwindow != null && MOMLMisc.isViewVisible(momluinavigationwindow)) {
                            if (MOMLMisc.isTrue(momluinavigationwindow.fireEvent("onBackKey"))) {
                                return true;
                            }
                            arraylist.add(momluinavigationwindow);
                        }
                    }
                } else if (namevaluepair.name.equals("POPUP")) {
                    if (namevaluepair.value instanceof AttributedFrameLayout) {
                        AttributedFrameLayout attributedframelayout = (AttributedFrameLayout) namevaluepair.value;
                        if (MOMLMisc.isViewVisible(attributedframelayout)
                                && attributedframelayout.getParentContainer() != null
                                && MOMLMisc.isTrue(attributedframelayout.fireEvent("onBackKey"))) {
                            return true;
                        }
                    }
                } else if (namevaluepair.name.equals("WEBVIEW_PAGE") &&
                        namevaluepair.value instanceof AttributedFrameLayout) {
                    AttributedFrameLayout attributedframelayout1 = (AttributedFrameLayout) namevaluepair.value;
                    if (MOMLMisc.isViewVisible(attributedframelayout1)
                            && Class.forName((new StringBuilder(
                                    String.valueOf("org.fenmevex.moml.framework.pub.ui.")))
                                    .append(
                                            "MOMLUIWebView").toString()).isInstance(namevaluepair.value)
                            && MOMLMisc.isTrue(attributedframelayout1.fireEvent("onBackKey"))) {
                        return true;
                    }
                }
            }
            catch (Exception exception) {
            }
            entries.remove(entries.size() - 1);
        } while (true);
    }

    public final void removeEntry(String s, Object obj) {
        for (int i = 0; i < entries.size(); i++) {
            NameValuePair namevaluepair = (NameValuePair) entries.get(i);
            if (namevaluepair.name == s && namevaluepair.value.equals(obj)) entries.remove(i);
        }

    }

}
