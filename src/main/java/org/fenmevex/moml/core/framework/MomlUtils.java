/*
 * Collects static helpers for the MOML UI layer plus one piece of instance state. Unit strings
 * such as cm, mm, in, pt, px or sr become pixels through the display DPI from getDpi and the
 * parent layout's scale ratio. Drawable builders turn spec strings into PaintDrawables and pick a
 * shape in one order: a shape parameter in the spec, then the shapeType argument, then corner
 * radii. Contact readers fill JSONArrays whose keys the XML writers read back, and the SQL
 * builders concatenate statement text. The entries list is a back-key stack: putEntry pushes, and
 * handleBackKey tries entries newest-first before walking the layout tree.
 */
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
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Xml;
import android.view.Display;
import android.view.Surface;
import android.view.View;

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
    /**
     * Stack of NameValuePair back-key targets, with the newest at the end. putEntry appends after
     * dropping an equal entry, handleBackKey reads from the end and removes each entry that did
     * not consume the key, and removeEntry drops matches anywhere in the list.
     */
    private ArrayList entries;

    /**
     * Context that handleBackKey reads for the application lock count, for the UI manager that
     * resolves window ids, and for the root container of the MOML view.
     */
    private MOMLContext momlContext;

    /**
     * Starts with an empty back-key stack bound to one MOML context; none of the static helpers in
     * this class need an instance.
     */
    public MomlUtils(MOMLContext context) {
        entries = new ArrayList();
        momlContext = context;
    }

    /**
     * Divides by 2.54 centimetres per inch, so 5.08 cm becomes 2 inches; cmToPixels then
     * multiplies the result by a DPI.
     */
    private static float cmToInches(float cm) {
        return cm / 2.54F;
    }

    /**
     * Computes pixels per inch from a physical screen size given as "widthMm,heightMm". 0.03937 is
     * inches per millimetre, so a 1080 px width over 68 mm gives 1080 / 2.677, about 403 dpi. The
     * type picks the axis as in getDpi: 6 takes the smaller of the two, even values the horizontal
     * and odd values the vertical. Fewer than two comma-separated numbers throw
     * ArrayIndexOutOfBoundsException, and text that is not a float throws NumberFormatException.
     */
    private static float getSizeInPixels(DisplayMetrics metrics, String screenSize, int type) {
        String sizeMm[] = screenSize.trim().split(",");
        float horizontalDpi = (float) metrics.widthPixels / (0.03937F * Float.parseFloat(sizeMm[0]));
        float verticalDpi = (float) metrics.heightPixels / (0.03937F * Float.parseFloat(sizeMm[1]));
        if (type == 6)
            return Math.min(horizontalDpi, verticalDpi);
        if (type % 2 == 0)
            return horizontalDpi;
        else
            return verticalDpi;
    }

    /**
     * Converts one length whose last two characters are the unit and whose rest is the number. cm,
     * mm, in and pt go through the DPI with type 6, the smaller of the two axis DPIs, and px is
     * returned as parsed, so the parent ratio is not applied to any of these. Any other text is
     * parsed whole and multiplied by the ratio. Example: "2in" on a 320 dpi display gives 640.
     */
    private static float toPixels(String lengthText, float ratio, MOMLContext momlContext) {
        String unit = lengthText.substring(lengthText.length() - 2, lengthText.length());
        String number = lengthText.substring(0, lengthText.length() - 2);
        if (unit.equals("cm"))
            return cmToPixels(number, momlContext, 6);
        if (unit.equals("mm"))
            return mmToPixels(number, momlContext, 6);
        if (unit.equals("in"))
            return inchToPixels(number, momlContext, 6);
        if (unit.equals("px"))
            return parseFloat(number);
        if (unit.equals("pt"))
            return ptToPixels(number, momlContext, 6);
        return Float.parseFloat(lengthText) * ratio;
    }

    /**
     * Multiplies the DPI for the requested axis by the length in inches: 2.54 cm at 160 dpi gives
     * 160 px.
     */
    private static float cmToPixels(String number, MOMLContext momlContext, int type) {
        return getBaseScale(momlContext, type) * cmToInches(Float.parseFloat(number));
    }

    /**
     * Parses length by string.
     * 
     * @param lengthText
     *            String that to be parsed.
     * @param layout
     *            UI Frame-layout that has information about parent.
     * @return Parsed length by pixel.
     */
    public static float parseLength(String lengthText, MOMLUIFrameLayout layout) {
        // Text that ValueValidator does not accept as a SIZE is turned away before any parsing, so
        // the number parsers below only see validated text.
        if (ValueValidator.matches2(ValueKind2.SIZE, lengthText)) {
            // The smaller of the parent's width and height ratios scales plain numbers on both
            // axes alike: "100" with ratios 1.5 and 2.0 gives 150.
            float ratio = Math.min(
                    layout.getParentWidthRatio(),
                    layout.getParentHeightRatio());
            // Unit detection here is by substring anywhere in the text, while toPixels reads the
            // unit from the last two characters only.
            if (lengthText.contains("cm") || lengthText.contains("mm") || lengthText.contains("px")
                    || lengthText.contains("in") || lengthText.contains("pt") || lengthText.contains("sr"))
                return toPixels(lengthText, ratio, layout.getMomlContext());
            else
                return ratio * Float.parseFloat(lengthText);
        } else {
            // -1 is the failure value; callers have to check for it before using the length.
            return -1F;
        }
    }

    /**
     * Finds pixels per inch for one axis. The MOML view's context is cast to Activity to reach the
     * default display, so this only works when the view lives in an Activity. A device-info lookup
     * keyed by Build.MODEL can mark the model as "real" with a known screen size, which then wins;
     * otherwise API 16 and later use the reported xdpi or ydpi and older releases derive a value
     * from densityDpi.
     */
    private static float getDpi(MOMLContext momlContext, int type) {
        Display display = ((Activity) momlContext.getMomlView().getContext()).getWindowManager()
                .getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        String model = Build.MODEL;
        String dpiType = momlContext.getDeviceInfo().getDpiType(model);
        int rotation = display.getOrientation();
        // a rotated display swaps the horizontal and vertical axis
        if (rotation != Surface.ROTATION_180 && rotation != Surface.ROTATION_0)
            type++;
        // After the rotation bump, an even type has become odd and type 6 has become 7, so a
        // rotated display reads the other axis and never reaches the minimum branch below.
        if ("real".equals(dpiType)) {
            String screenSize = momlContext.getDeviceInfo().getScreenSize(model);
            if (screenSize != null)
                return getSizeInPixels(metrics, screenSize, type);
        }
        StringBuilder orientationInfo = new StringBuilder();
        orientationInfo.append(display.getOrientation()).append(" ").append(metrics.heightPixels);
        // ICE_CREAM_SANDWICH_MR1 is API 15, so this branch serves API 16 and later.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            if (type == 6)
                return Math.min(
                        metrics.xdpi,
                        metrics.ydpi);
            if (type % 2 == 0)
                return metrics.xdpi;
            else
                return metrics.ydpi;
        } else {
            // Scales densityDpi by the ratio of a 480-dp-tall reference height to the real height:
            // density 2, densityDpi 320 and a 1280 px height give 320 × 960 / 1280 = 240. The axis
            // type plays no part in this branch.
            float referenceHeight = metrics.density * 480F;
            return metrics.densityDpi * (referenceHeight / (float) metrics.heightPixels);
        }
    }

    /**
     * Returns the divisor that convertUnitsWithRatio applies. With no resize rule (reSize is null)
     * it is the parent's width ratio for even types and its height ratio for odd types; with a
     * resize rule it is 1, so converted pixels are left as they are.
     */
    private static float getRatio(MOMLUIFrameLayout layout, int type) {
        boolean noResizeRule;
        if (layout.reSize == null)
            noResizeRule = true;
        else
            noResizeRule = false;
        if (noResizeRule)
            if (type % 2 == 0)
                return layout.getParentWidthRatio();
            else
                return layout.getParentHeightRatio();
        else
            return 1.0F;
    }

    /**
     * Gets effect colour.
     * 
     * @param dayOfWeek
     *            Day of week, 0 for Sunday and 6 for Saturday.
     * @return Integer value that means RGB colour.
     */
    public static int getEffectColor(int dayOfWeek) {
        // Picks one of three packed ARGB values: one for 0, one for 6, and a shared one for every
        // other input, including values outside 0 to 6.
        int color;
        if (dayOfWeek == 0)
            color = -1679264;
        else if (dayOfWeek == 6)
            color = -12287547;
        else
            color = -11184811;
        return color;
    }

    /**
     * Gets animation type.
     * 
     * @param action
     *            Action that is triggered.
     * @param direction
     *            Direction that is triggered.
     * @return Integer value that means effect.
     */
    public static int getAnimationType(String action, String direction) {
        // Maps an action and direction pair to an integer animation code. "scale" and "rotate"
        // ignore the direction; every other action needs one of its listed directions, and any
        // unlisted pair, such as "show" with "in", returns 0. A null action, or a null direction
        // once it is compared, throws NullPointerException.
        if (action.equals("show")) {
            if (direction.equals("fade"))
                return 2;
        } else if (action.equals("hide")) {
            if (direction.equals("fade"))
                return 1;
        } else if (action.equals("fly")) {
            if (direction.equals("in"))
                return 12;
            if (direction.equals("out"))
                return 11;
            if (direction.equals("ins"))
                return 14;
            if (direction.equals("outs"))
                return 13;
        } else if (action.equals("move")) {
            if (direction.equals("to"))
                return 15;
            if (direction.equals("from"))
                return 16;
        } else if (action.equals("poly")) {
            if (direction.equals("in"))
                return 32;
            if (direction.equals("out"))
                return 31;
            if (direction.equals("ins"))
                return 34;
            if (direction.equals("outs"))
                return 33;
        } else if (action.equals("scale"))
            return 22;
        else if (action.equals("rotate"))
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
        return calendar.get(Calendar.YEAR);
    }

    /**
     * Gets start-week's offset days of month by Calendar.
     * 
     * @param calendar
     * @param daysInMonth
     * @return offset.
     */
    public static int getFirstWeekdayOffset(Calendar calendar, int daysInMonth) {
        // Returns how many cells remain to fill the last week row of a month grid. Leading blanks
        // are taken as DAY_OF_WEEK - 1 (Sunday is 1), so the count fits the grid only when the
        // calendar sits on the month's first day. Example: 31 days starting on a Wednesday (4)
        // give 31 + 3 = 34 cells, 34 % 7 = 6, and 7 - 6 = 1.
        int cellCount = daysInMonth + (calendar.get(Calendar.DAY_OF_WEEK) - 1);
        int trailingCells = 7 - cellCount % 7;
        // A grid that already ends on a full week yields 7 here, which is turned into 0 so the
        // result stays within 0 to 6.
        if (trailingCells == 7)
            trailingCells = 0;
        return trailingCells;
    }

    /**
     * Adjusts alignments by UI.
     * 
     * @param layout
     *            UIFrameLayout's instance.
     * @return calculated alignment options.
     */
    public static int adjustAlignOption(MOMLUIFrameLayout layout) {
        // Resolves two conditional bits of the layout's align option into bit 0x10000000. If
        // 0x20000000 is set, it is cleared and 0x10000000 is set when ctrlLayoutValues[2] <
        // ctrlLayoutValues[3]. Otherwise, if 0x40000000 is set, it is cleared and 0x10000000 is
        // set when the opposite holds. When both conditional bits are set, only 0x20000000 is
        // handled and 0x40000000 stays. Bit 0x10000000 is never cleared here.
        int alignOption = layout.getAlignOption();
        if ((alignOption & 0x20000000) == 0x20000000) {
            // The mask is the complement of 0x20000000, so only that bit is cleared; 0xbfffffff
            // does the same for 0x40000000 below.
            alignOption &= 0xdfffffff;
            if (layout.ctrlLayoutValues[2] < layout.ctrlLayoutValues[3])
                alignOption |= 0x10000000;
        } else if ((alignOption & 0x40000000) == 0x40000000) {
            alignOption &= 0xbfffffff;
            if (!(layout.ctrlLayoutValues[2] < layout.ctrlLayoutValues[3]))
                alignOption |= 0x10000000;
        }
        return alignOption;
    }

    /**
     * Scales bitmap-image to target-height.<br/>
     * <br/>
     * This method holds image-ratio when image is resized.
     * 
     * @param targetHeight
     *            Target-height to be resized.
     * @param bitmap
     *            Bitmap-image's instance.
     * @return Resized bitmap.
     */
    public static Bitmap scaleBitmapToHeight(int targetHeight, Bitmap bitmap) {
        // Uses one factor, targetHeight / height, for both sides, so the aspect ratio is kept and
        // both results are truncated to whole pixels: a 400×300 bitmap scaled to 150 becomes
        // 200×150. A null bitmap gives null.
        if (bitmap != null) {
            int width = bitmap.getWidth();
            float height = bitmap.getHeight();
            float scale = (float) targetHeight
                    / height;
            int scaledWidth = (int) ((float) width * scale);
            int scaledHeight = (int) (height * scale);
            try {
                return Bitmap.createScaledBitmap(
                        bitmap,
                        scaledWidth, scaledHeight, true);
            } catch (OutOfMemoryError e) {
                // Running out of memory while scaling hands back the original bitmap, so callers
                // cannot rely on the returned height being targetHeight.
                return bitmap;
            }
        } else {
            return null;
        }
    }

    /**
     * Draws the image through a Paint set up by one of the ColorFilterEffects helpers into a new
     * ARGB_8888 bitmap of the same size; nothing is drawn onto the input bitmap. Filter names are
     * matched exactly and case-sensitively, including the key "blance". An unknown name returns
     * null rather than the input image, and so does a null filter or image.
     */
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
            Canvas canvas = new Canvas(returnImage);
            canvas.drawBitmap(image, 0f, 0f, imgPainter);
        }

        return returnImage;
    }

    /**
     * Applies the filters in array order, each step taking the previous step's output. An unknown
     * name yields null, so the next known name starts again from the original image: ["gray", "x",
     * "sepia"] ends with sepia over the original, without gray. All-unknown names, or a null array
     * or image, return null, which createImageDrawable treats as unfiltered.
     */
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

    /**
     * Builds a vertical gloss gradient inside a rounded shape. The default radii have zeros in the
     * first four slots and 40, 15, 40, 15 in the last four. A "roundRect(...)" spec replaces only
     * the first four slots, so the last four keep their defaults whatever the spec says.
     */
    public static Drawable createRoundRectGradient(int width, String data, float ratio) {
        PaintDrawable retDrawable = new PaintDrawable();
        float[] radii = {0, 0, 0, 0, 40, 15, 40, 15};
        if (data.startsWith("roundRect(")) {
            int pos = data.indexOf(')');
            if (pos > 0) {
                // 10 is the length of "roundRect(", so the substring is the text inside the
                // parentheses. A value count other than 1, 2, 4 or 8 yields null and the defaults
                // stay.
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
        // The gradient runs from y 0 to y width/2 (integer division) between the two fixed colors
        // and repeats beyond that distance.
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
     * @param cornerRadii
     *            Corners of simple rectangle shape.
     * @param shapeType
     *            String that means shape.
     * @param width
     *            Width of drawable.
     * @param height
     *            Height of drawable.
     * @param ratio
     *            Ratio of parent.
     * @return Wrapped drawable's instance.
     */
    public static Drawable wrapDrawableWithShape(Drawable drawable, float cornerRadii[],
            String shapeType, int width, int height, float ratio) {
        // Puts a bitmap or solid color inside a shape by moving its pixels into a PaintDrawable.
        // Zero or negative sizes return null. A BitmapDrawable's bitmap is stretched to exactly
        // width×height and drawn through a clamped BitmapShader, so the shape cuts the image, and
        // a ColorDrawable is reduced to its color. Any other drawable type comes back unchanged,
        // without a shape.
        if (width <= 0 || height <= 0)
            return null;
        PaintDrawable shaped = null;
        if (drawable instanceof BitmapDrawable) {
            PaintDrawable bitmapPaint = new PaintDrawable();
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            Bitmap scaled;
            // Scaling is skipped when the sizes already match; filtering is off (false), so a
            // stretched image keeps hard pixel edges.
            if (bitmap.getWidth() != width || bitmap.getHeight() != height)
                scaled = Bitmap.createScaledBitmap(bitmap, width, height, false);
            else
                scaled = bitmap;
            Shader shader = new BitmapShader(
                    scaled,
                    Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            bitmapPaint.getPaint().setShader(shader);
            shaped = bitmapPaint;
        } else if (drawable instanceof ColorDrawable) {
            // The ColorDrawable's color is read by drawing it into a 1×1 bitmap and sampling that
            // pixel, which also picks up any alpha the drawable applies when drawing.
            Bitmap pixel = Bitmap.createBitmap(
                    1, 1,
                    android.graphics.Bitmap.Config.ARGB_8888);
            Rect oldBounds = new Rect();
            Canvas canvas = new Canvas(pixel);
            // The caller's bounds are saved and restored after the draw, so the source drawable
            // keeps its position.
            oldBounds.set(drawable.getBounds());
            drawable.setBounds(0, 0, 1, 1);
            drawable.draw(canvas);
            int color = pixel.getPixel(0, 0);
            drawable.setBounds(oldBounds);
            shaped = new PaintDrawable(color);
        }
        if (shaped != null) {
            // A recognized shape type wins; otherwise the bounds are set and the corner radii make
            // the PaintDrawable a rounded rectangle.
            Shape shape = createShape(
                    shapeType,
                    width, height, ratio);
            if (shape == null) {
                shaped.setBounds(0, 0, width, height);
                shaped.setCornerRadii(cornerRadii);
            } else {
                shaped.setShape(shape);
            }
            return shaped;
        } else {
            return drawable;
        }
    }

    /**
     * Creates gradient-drawable.
     * 
     * @param data
     *            Data.
     * @param shapeType
     *            String that means shape.
     * @param cornerRadii
     *            Rectangle's corners.
     * @param width
     *            Width of target.
     * @param height
     *            Height of target.
     * @param ratio
     *            Ratio of parent.
     * @return Created drawable.
     */
    public static Drawable createGradientDrawable(String data, String shapeType, float cornerRadii[],
            int width, int height, float ratio) {
        // Derives the gradient line from the direction option in data and the colors from its
        // '|'-separated parts. LinearGradient takes x0, y0, x1 and y1 from points in that order
        // and repeats the colors beyond the line. Colors are spread evenly because no positions
        // array is passed.
        int points[] = createGradientColors(data, width, height);
        int colors[] = parseColors(data);
        Shape shape = createShapeFromSpec(
                data, width, height, ratio);
        PaintDrawable drawable = new PaintDrawable();
        LinearGradient gradient = new LinearGradient(
                points[0], points[1], points[2], points[3], colors, null, Shader.TileMode.REPEAT);
        Paint paint = drawable.getPaint();
        paint.setShader(gradient);
        if (shape != null) {
            drawable.setShape(shape);
        } else {
            shape = createShape(shapeType, width, height, ratio);
            if (shape != null)
                drawable.setShape(shape);
            else
                drawable.setCornerRadii(cornerRadii);
        }
        return drawable;
    }

    /**
     * Creates image-drawable.
     * 
     * @param momlContext
     *            MOML context.
     * @param data
     *            Data.
     * @param baseUrl
     *            File-tag that has path.
     * @param shapeType
     *            String that means shape.
     * @param cornerRadii
     *            Rectangle's corners.
     * @param width
     *            Width of target-image.
     * @param height
     *            Height of target-image.
     * @param ratio
     *            Ratio of Parent.
     * @return Created drawable.
     */
    public static Drawable createImageDrawable(MOMLContext momlContext, String data, String baseUrl,
            String shapeType, float cornerRadii[], int width, int height, float ratio) {
        // Builds a drawable from an image spec. The first six characters of data are dropped. The
        // remainder is either a bare image path or '|'-separated parts, where the path is the
        // second part if the first part contains "shape", and the first part otherwise. Data
        // shorter than six characters throws StringIndexOutOfBoundsException.
        if (data == null) {
            return null;
        } else {
            String spec = data.substring(6, data.length());
            String parts[] = null;
            String imagePath = spec;
            if (spec.contains("|")) {
                parts = spec.split("\\|");
                if (parts[0].contains("shape")) {
                    imagePath = parts[1];
                } else {
                    imagePath = parts[0];
                }
            }
            PaintDrawable drawable;
            // The path "stripe" uses the pattern from createStripedDrawable instead of loading a
            // resource.
            if (imagePath.equals("stripe")) {
                Context context = momlContext.getMomlView().getContext();
                drawable = (PaintDrawable) createStripedDrawable(
                        context,
                        width, height);
            } else {
                // Any other path is resolved against baseUrl and read through the resource
                // manager; a missing resource returns null.
                InputStream input = momlContext.getResourceManager().getResource(
                        MOMLMisc.resolveUrl(
                                baseUrl, imagePath));
                if (input == null) {
                    return null;
                }
                Bitmap bitmap = BitmapFactory.decodeStream(input);
                // Every part, including the path and shape parts, is offered to applyFilters as a
                // filter name. Parts that are not filter names return null there, which restarts
                // the chain from the original image. Without '|', parts is null and the image
                // stays unfiltered.
                Bitmap filtered = applyFilters(parts, bitmap);
                if (filtered == null) {
                    // The image is stretched to exactly width×height with filtering on, so its
                    // aspect ratio is not kept.
                    bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
                } else {
                    bitmap = Bitmap.createScaledBitmap(filtered, width, height, true);
                }
                drawable = new PaintDrawable();
                Shader shader = new BitmapShader(
                        bitmap,
                        Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                drawable.getPaint().setShader(shader);
            }
            // The shape lookup reads the spec left after the dropped prefix, so a shape parameter
            // among the '|' parts takes precedence over shapeType.
            Shape shape = createShapeFromSpec(
                    spec, width, height, ratio);
            if (shape != null) {
                drawable.setShape(shape);
            } else {
                shape = createShape(shapeType, width, height, ratio);
                if (shape != null)
                    drawable.setShape(shape);
                else
                    drawable.setCornerRadii(cornerRadii);
            }
            return drawable;
        }
    }

    /**
     * Creates drawable by color-shape.
     * 
     * @param cornerRadii
     *            Rectangle shape's corners.
     * @param shapeType
     *            String that means shape.
     * @param width
     *            Width of drawable.
     * @param height
     *            Height of drawable.
     * @param ratio
     *            Ratio of parent.
     * @return Drawable by color.
     */
    public static Drawable createColorShapeDrawable(float cornerRadii[], String shapeType, int width,
            int height, float ratio) {
        // Every call fills with the same fixed color from the literal; only the outline varies. A
        // recognized shapeType wins, and otherwise the corner radii apply.
        PaintDrawable drawable = new PaintDrawable(
                Color.parseColor("#50696969"));
        Shape shape = createShape(shapeType, width, height, ratio);
        if (shape == null)
            drawable.setCornerRadii(cornerRadii);
        else
            drawable.setShape(shape);
        return drawable;
    }

    /**
     * Creates stroke-drawable.
     * 
     * @param stroke
     *            Simple array that has 2 values: colour and width.
     * @param shapeType
     *            String that means shape.
     * @param cornerRadii
     *            Rectangle shape's corners.
     * @param width
     *            Width of drawable.
     * @param height
     *            Height of drawable.
     * @param ratio
     *            Ratio of parent.
     * @return Drawable by stroke-shape.
     */
    public static Drawable createStrokeDrawable(int stroke[], String shapeType, float cornerRadii[],
            int width, int height, float ratio) {
        // Draws only an anti-aliased outline: stroke[0] is the color and stroke[1] the width in
        // pixels. A null stroke array returns null, and shapeType must not be null. For "rect" no
        // shape is built, so the corner radii give the outline. For other types a recognized shape
        // is used; if none is found and cornerRadii is null, the drawable is given a null shape.
        if (stroke == null)
            return null;
        Shape shape = null;
        if (!shapeType.equals("rect"))
            shape = createShape(shapeType, width, height, ratio);
        PaintDrawable drawable = new PaintDrawable();
        Paint paint = drawable.getPaint();
        paint.setAntiAlias(true);
        paint.setColor(stroke[0]);
        paint.setStyle(android.graphics.Paint.Style.STROKE);
        paint.setStrokeWidth(stroke[1]);
        if (shape == null && cornerRadii != null)
            drawable.setCornerRadii(cornerRadii);
        else
            drawable.setShape(shape);
        return drawable;
    }

    /**
     * Creates arrow-shape.
     * 
     * @param arrowType
     *            Data that has arrow-type.
     * @param width
     *            Width of shape.
     * @param height
     *            Height of shape.
     * @return Arrow shape.
     */
    private static Shape createArrowShape(String arrowType, int width, int height) {
        // Traces a closed seven-point arrow on a width×height box. The head length is
        // min(height/2, width/2) in integer division, and the shaft is inset by 20% of the cross
        // dimension on both sides. leftArrow on 100×40: head 20, inset 8, tip (0,20) → (20,40) →
        // (20,32) → (100,32) → (100,8) → (20,8) → (20,0) → back to the tip. Names are compared
        // exactly, so "LeftArrow", which createShape routes here by a lowercase match, returns
        // null.
        Path path = new Path();
        if (arrowType.equals("leftArrow")) {
            // <- : left-end
            float headLength = Math.min(height / 2, width / 2);
            float shaftInset = height * 0.2F;
            float midY = 0.0F + height / 2;
            path.moveTo(0.0F, midY);

            // bottom-end
            float bottom = 0.0F + height;
            path.lineTo(0.0F + headLength, bottom);

            // right-end side
            float shaftBottom = bottom - shaftInset;
            path.lineTo(0.0F + headLength, shaftBottom);
            path.lineTo(0.0F + width, shaftBottom);
            float shaftTop = 0.0F + shaftInset;
            path.lineTo(0.0F + width, shaftTop);
            path.lineTo(0.0F + headLength, shaftTop);

            // top-end
            path.lineTo(0.0F + headLength, 0.0F);

            // left-end
            path.lineTo(0.0F, midY);

            return new PathShape(
                    path,
                    width, height);
        } else if (arrowType.equals("rightArrow") || arrowType.equals("arrow")) {
            // "arrow" on its own is drawn as a right arrow, the mirror of the left case with the
            // tip at (width, height/2).
            float headLength = Math.min(height / 2, width / 2);
            float shaftInset = height * 0.2F;
            float right = 0.0F + width;
            float midY = 0.0F + height / 2;
            path.moveTo(right, midY);

            // bottom-end
            float bottom = 0.0F + height;
            path.lineTo(right - headLength, bottom);

            // left-end
            float shaftBottom = bottom - shaftInset;
            path.lineTo(right - headLength, shaftBottom);
            path.lineTo(0.0F, shaftBottom);
            float shaftTop = 0.0F + shaftInset;
            path.lineTo(0.0F, shaftTop);

            // top-end
            path.lineTo(right - headLength, shaftTop);
            path.lineTo(right - headLength, 0.0F);
            path.lineTo(right, midY);
            return new PathShape(
                    path,
                    width, height);
        } else if (arrowType.equals("upArrow")) {
            // ^ : top-end
            float halfHeight = height / 2;
            // Vertical arrows inset the shaft by 20% of the width instead of the height, while the
            // head still spans min(height/2, width/2). upArrow on 40×100: head 20, inset 8, tip
            // (20,0) → (40,20) → (32,20) → (32,100) → (8,100) → (8,20) → (0,20) → back to the tip.
            float halfWidth = width / 2;
            float headLength = Math.min(halfHeight, halfWidth);
            float shaftInset = width * 0.2F;
            float tipX = 0.0F + width / 2;
            path.moveTo(tipX, 0.0F);

            // right-end side
            float right = 0.0F + width;
            float headY = 0.0F + headLength;
            path.lineTo(right, headY);
            path.lineTo(right - shaftInset, headY);
            float bottom = 0.0F + height;
            path.lineTo(right - shaftInset, bottom);
            path.lineTo(0.0F + shaftInset, bottom);
            path.lineTo(0.0F + shaftInset, headY);

            // left-end side
            path.lineTo(0.0F, headY);

            // top-end
            path.lineTo(tipX, 0.0F);

            return new PathShape(
                    path,
                    width, height);
        } else if (arrowType.equals("downArrow")) {
            // v : bottom-end
            float halfHeight = height / 2;
            // downArrow is upArrow flipped: the tip is at the bottom centre and the head begins
            // headLength above the bottom edge.
            float halfWidth = width / 2;
            float headLength = Math.min(halfHeight, halfWidth);
            float shaftInset = width * 0.2F;

            // bottom point
            float tipX = 0.0F + width / 2;
            float bottom = 0.0F + height;
            path.moveTo(tipX, bottom);

            // right-end side
            float right = 0.0F + width;
            float headY = bottom - headLength;
            path.lineTo(right, headY);
            path.lineTo(right - shaftInset, headY);
            path.lineTo(right - shaftInset, 0.0F);
            path.lineTo(0.0F + shaftInset, 0.0F);
            path.lineTo(0.0F + shaftInset, headY);

            // left-end
            path.lineTo(0.0F, headY);

            // back to the bottom point
            path.lineTo(tipX, bottom);

            return new PathShape(
                    path,
                    width, height);
        } else {
            return null;
        }
    }

    /**
     * Creates shape.
     * 
     * @param shapeType
     *            String that means shape-type.
     * @param width
     *            Width of shape.
     * @param height
     *            Height of shape.
     * @param ratio
     *            Ratio of parent.
     * @return Created shape.
     */
    private static Shape createShape(String shapeType, int width, int height, float ratio) {
        // Turns a shape name into a Shape sized to width×height, or null. oval, circle, square and
        // the arrow, house and triangle families are recognized case-insensitively. The family
        // builders, "roundRect(" and "polygon" compare the original text, so their case must match
        // exactly. The families are checked in the order arrow, house, triangle, so a name
        // containing more than one of those words goes to the first one.
        if (shapeType == null)
            return null;
        String lower = shapeType.toLowerCase(Locale.US);
        if (lower.equals("oval"))
            return new OvalShape();
        // Unlike oval, a circle stays round in a non-square box: 100×60 gives centre (50,30) and
        // radius 30.
        if (lower.equals("circle")) {
            Path path = new Path();
            int radius = Math.min(width, height) / 2;
            path.addCircle(width / 2, height / 2, radius, Path.Direction.CW);
            return new PathShape(path, width, height);
        }
        // The square is centred in the box: 100×60 gives side 60 and the rectangle (20,0)-(80,60).
        if (lower.equals("square")) {
            Path path = new Path();
            int side = Math.min(width, height);
            path.addRect((width - side) / 2, (height - side) / 2, (width + side) / 2, (side + height) / 2,
                    Path.Direction.CW);
            return new PathShape(path, width, height);
        }
        if (lower.contains("arrow"))
            return createArrowShape(shapeType, width, height);
        if (lower.contains("house"))
            return createHouseShape(shapeType, width, height);
        if (lower.contains("triangle"))
            return createTriangleShape(shapeType, width, height);
        // The text between "roundRect(" and the first ')' goes to parseCornerRadii; a missing ')'
        // falls through to null.
        if (shapeType.startsWith("roundRect(")) {
            int end = shapeType.indexOf(')');
            if (end > 0)
                return createRoundRectShape(shapeType.substring(10, end), ratio);
        } else if (shapeType.startsWith("polygon")) {
            // Polygon coordinates are x,y pairs given as percentages of width and height. An odd
            // count or fewer than two points yields null. polygon(0,0,100,0,50,100) on 200×100
            // gives (0,0) → (200,0) → (100,100), and then back to (0,0).
            int open = shapeType.indexOf('(');
            int close = shapeType.indexOf(')');
            if (open > 0 && close > 0 && open < close) {
                String coords[] = shapeType.substring(open + 1,
                        close).split(",");
                int count = coords.length;
                if (count % 2 == 0 && count >= 4) {
                    Path polygon = new Path();
                    for (int i = 0; i < count / 2; i++) {
                        int xIndex = i << 1;
                        float xPercent = MOMLMisc.parseFloatLenient(coords[xIndex]);
                        float yPercent = MOMLMisc.parseFloatLenient(coords[xIndex + 1]);
                        float x = 0.0F + (xPercent * (float) width) / 100F;
                        float y = 0.0F + (yPercent * (float) height) / 100F;
                        if (i == 0)
                            polygon.moveTo(x, y);
                        else
                            polygon.lineTo(x, y);
                    }

                    // The first point is parsed again and joined to the end, so the outline is
                    // closed explicitly.
                    float startXPercent = MOMLMisc.parseFloatLenient(coords[0]);
                    float startYPercent = MOMLMisc.parseFloatLenient(coords[1]);
                    float startX = 0.0F + (startXPercent * (float) width) / 100F;
                    float startY = 0.0F + (startYPercent * (float) height) / 100F;
                    polygon.lineTo(startX, startY);
                    return new PathShape(polygon, width, height);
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
        // Expects a path whose first segment is "document" and returns the second, so
        // /document/abc gives "abc". Anything else throws IllegalArgumentException.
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
     * @param text
     *            String that has arguments.
     * @return First-argument.
     */
    public static String getFirstField(String text) {
        // StringTokenizer skips empty fields between consecutive '|', and every field gets a
        // trailing space, so "a||b" gives "a ". Text with no non-empty field leaves the array
        // empty, and reading index 0 then throws ArrayIndexOutOfBoundsException.
        StringTokenizer tokenizer = new StringTokenizer(text,
                "|");
        String fields[] = new String[tokenizer.countTokens()];
        for (int j = 0; tokenizer.hasMoreTokens(); j++)
            fields[j] = tokenizer.nextToken() + " ";
        return fields[0];

    }

    /**
     * This method builds CREATE-TABLE SQL-statement.
     * 
     * @param tableName
     *            Table-name.
     * @param columns
     *            ArrayList that has informations about creating table.
     * @return The SQL-statement to build a table.
     */
    public static String buildCreateTableSql(String tableName, ArrayList columns) {
        // Concatenates each column's four parts with no separator of its own, so each part must
        // carry its trailing space, as getPrimaryKeyClause and getNotNullClause do. A column with
        // key "id ", value "INTEGER " and type "PRIMARY KEY " yields "CREATE TABLE IF NOT EXISTS
        // t(id INTEGER PRIMARY KEY );". Null parts are left out, and all text is appended
        // verbatim.
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE IF NOT EXISTS ");
        sql.append(tableName);
        sql.append("(");
        int count = columns.size();
        for (int j = 0; j < count; j++) {
            ColumnDefinition columnDefinition = (ColumnDefinition) columns.get(j);
            String columnName = columnDefinition.getKey();
            String columnType = columnDefinition.getValue();
            String primaryKeyClause = columnDefinition.getType();
            String notNullClause = columnDefinition.getOption();
            if (columnName != null)
                sql.append(columnName);
            if (columnType != null)
                sql.append(columnType);
            if (primaryKeyClause != null)
                sql.append(primaryKeyClause);
            if (notNullClause != null)
                sql.append(notNullClause);
            // Commas go between columns only; none follows the last one.
            if (j != count - 1)
                sql.append(",");
        }

        sql.append(");");
        return sql.toString();
    }

    /**
     * Converts units in string.
     * 
     * @param data
     *          String that has unit.
     * @param layout
     *          Ratio of parent.
     * @param type
     *          Type of unit.
     * @return Changed string.
     */
    public static String convertUnitsInString(String data, MOMLUIFrameLayout layout, int type) {
        // Matches a decimal number directly followed by one of six unit suffixes and replaces each
        // match with the result of convertUnitsWithRatio, keeping the rest of the text. With a
        // width ratio of 2, no resize rule and type 0, "10px 5" becomes "5.0 5". The replacement
        // is a plain float string, so appendReplacement never meets a '$' or a backslash in it.
        String sPattern = "[0-9]*[.]?[0-9]+cm|[0-9]*[.]?[0-9]+mm|[0-9]*[.]?[0-9]+in|[0-9]*[.]?[0-9]+px|[0-9]*[.]?[0-9]+pt|[0-9]*[.]?[0-9]+sr";
        Pattern pattern = Pattern.compile(sPattern);
        Matcher matcher = pattern.matcher(data);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            String finder = matcher.group().trim();
            matcher.appendReplacement(sb, convertUnitsWithRatio(finder, layout, type));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }

    /**
     * This method serializes a list of media-informations.
     * 
     * @param mediaList
     *          ArrayList which has informations about a media.
     * @return Serialized media-informations to be string.
     */
    public static String serializeMediaList(ArrayList mediaList) {
        // Writes MOML, MEDIALIST and one MEDIA element per String[] entry. A null or empty list
        // returns null. For each entry, the first two ElementAttribute constants give the child
        // tag names through getValue(). valueOf on that value must name a constant whose ordinal
        // indexes the array, so getValue() has to equal a constant name. Any exception stops the
        // writing silently, and whatever text was written so far is returned.
        XmlSerializer serializer = Xml.newSerializer();
        if (mediaList == null)
            return null;
        int count = mediaList.size();
        if (count == 0) return null;
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", Boolean.valueOf(true));
            serializer.startTag(null, "MOML");
            serializer.startTag(null, "MEDIALIST");
            for (int j = 0; j < count; j++) {
                String media[] = (String[]) mediaList.get(j);
                serializer.startTag(null, "MEDIA");
                for (int k = 0; k < 2; k++) {
                    String tagName = ElementAttribute.values()[k].getValue();
                    int index = ElementAttribute.valueOf(tagName).ordinal();
                    serializer.startTag(null, tagName);
                    serializer.text(media[index]);
                    serializer.endTag(null, tagName);
                }

                serializer.endTag(null, "MEDIA");
            }

            serializer.endTag(null, "MEDIALIST");
            serializer.endTag(null, "MOML");
            serializer.endDocument();
            serializer.flush();
        } catch (Exception exception) {
        }
        return writer.toString();
    }

    /**
     * Appends a DATA document with one self-closing ROW per map; each key becomes an attribute
     * name and each value is escaped by escapeXml. Keys are written unescaped and in the map's
     * iteration order. The return value is the whole builder, including anything the caller had
     * already put in sb. A value that is null or not a String fails the escaping or the cast.
     */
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
     * @param text
     *          String that has xml-values.
     * @return Escaped string.
     */
    private static String escapeXml(String text) {
        // '&' is replaced first, so the ampersands of the entities added afterwards are not
        // escaped again: "a<b&c" becomes "a&lt;b&amp;c". Apostrophes are kept as they are;
        // appendRowsXml wraps values in double quotes.
        return text.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;")
                .replace(">", "&gt;");
    }

    /**
     * This method serializes a list of contact-informations.
     * 
     * @param contacts
     *          ContactList that has informations about contacts.
     * @return Serialized contact-informations to be string.
     */
    public static String serializeContacts(ContactList contacts) {
        // Writes one CONTACT per item under DATA and CONTACTLIST. ID and NAME are always written,
        // and the write helpers add the lists, each skipping a null JSONArray. Optional
        // single-text elements appear only when their source string is non-empty. A null or empty
        // list returns null. Exceptions are caught and the text written so far is kept.
        XmlSerializer serializer = Xml.newSerializer();
        String result;
        StringWriter writer = null;
        if (contacts == null) return null;
        int count = contacts.getCount();
        if (count == 0)  return null;
        writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", Boolean.valueOf(true));
            serializer.startTag(null, "DATA");
            serializer.startTag(null, "CONTACTLIST");
            for (int j = 0; j < count; j++) {
                ContactInfo contact = contacts.getItem(j);
                serializer.startTag(null, "CONTACT");
                serializer.startTag(null, "ID").text(contact.getContactId())
                .endTag(null, "ID");
                serializer.startTag(null, "NAME").text(contact.getDisplayName())
                .endTag(null, "NAME");
                writePhones(
                        serializer,
                        "PHONENUMBERLIST", "PHONENUMBER", "TYPE", "NUMBER", contact.getPhones());
                if (!TextUtils.isEmpty(contact.getNote()))
                    serializer.startTag(null, "PHOTO").text(contact.getNote())
                    .endTag(null, "PHOTO");
                writeEmails(serializer, "EMAILLIST", "EMAIL", "TYPE", "EMAILADDRESS", contact.getEmails());
                if (!TextUtils.isEmpty(contact.getOrganization()))
                    serializer.startTag(null, "GROUP").text(contact.getOrganization())
                    .endTag(null, "GROUP");
                writeAddresses(
                        serializer,
                        "ADDRESSLIST", "ADDRESS", "TYPE", "STATE", "CITY", "STREET", "POBOX", "HOUSE", "POSTALCODE", "COUNTRY", contact.getPostalAddresses());
                writeOrganizations(
                        serializer,
                        "ORGANIZATION", "ORGANIZATIONCOMPANY", "ORGANIZATIONPOSITION", contact.getEvents());
                writeSchedules(
                        serializer,
                        "SCHEDULELIST", "SCHEDULE", "TYPE", "TYPENAME", "DATE", contact.getWebsites());
                writeMessengers(
                        serializer,
                        "MESSENGERLIST", "MESSENGER", "TYPE", "CONTENT", contact.getGroups());
                if (!TextUtils.isEmpty(contact.getPhotoUri()))
                    serializer.startTag(null, "MEMO").text(contact.getPhotoUri())
                    .endTag(null, "MEMO");
                if (!TextUtils.isEmpty(contact.getLookupKey()))
                    serializer.startTag(null, "NICKNAME").text(contact.getLookupKey())
                    .endTag(null, "NICKNAME");
                writeWebsites(serializer, "WEBSITELIST", "WEBSITE", "CONTENT", contact.getImAccounts());
                serializer.endTag(null, "CONTACT");
            }

            serializer.endTag(null, "CONTACTLIST");
            serializer.endTag(null, "DATA");
            serializer.endDocument();
            serializer.flush();
        } catch (Exception exception) {
        }
        try {
            // The text is encoded with the platform default charset and decoded as UTF-8, which
            // leaves it unchanged when the default is UTF-8, as on Android.
            result = new String(writer.toString().getBytes(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            result = "";
        }
        return result;
    }

    /**
     * Separates values with ", " and ends with a single space, so the SQL builders can append the
     * next keyword directly: {"a", "b"} becomes "a, b ". Null elements print as "null", and a null
     * array throws.
     */
    private static String joinWithSeparators(String values[]) {
        StringBuilder joined = new StringBuilder();
        int count = values.length;
        for (int j = 0; j < count; j++) {
            String value = values[j];
            if (j != count - 1)
                joined.append(String.valueOf(value) + ", ");
            else
                joined.append(String.valueOf(value) + " ");
        }

        return joined.toString();
    }

    /**
     * This method retrieves phone-informations of a contact.
     * 
     * @param context
     *          Context instance.
     * @param contactId
     *          ID of a contact.
     * @return JSONArray that has informations about phones.
     */
    public static JSONArray getPhones(Context context, String contactId) {
        // Reads every phone row of one contact from the Data table, filtered by contact id and the
        // phone MIME type, and builds {type, typeName, number} for each row. A null cursor returns
        // null. If any row fails, the method returns null instead of a partial array, but it still
        // closes the cursor.
        Cursor cursor = context.getContentResolver().query(
                android.provider.ContactsContract.Data.CONTENT_URI,
                null, "contact_id = ? AND mimetype = ?", new String[] {
                    contactId, Phone.CONTENT_ITEM_TYPE
                }, null);
        JSONArray result = null;
        if (cursor == null) {
            return null;
        }
        JSONArray phones = new JSONArray();
        try {
            while (cursor.moveToNext()) {
                int type = cursor.getInt(cursor
                        .getColumnIndex(Phone.TYPE));
                String label = cursor.getString(cursor
                        .getColumnIndex(Phone.LABEL));
                String number = cursor.getString(cursor
                        .getColumnIndex(Phone.NUMBER));
                String typeLabel = (String) android.provider.ContactsContract.CommonDataKinds.Phone
                        .getTypeLabel(
                                context.getResources(),
                                type, label);
                JSONObject phone = new JSONObject();
                phone.put("type", type);
                // The custom label is preferred for typeName, and the localized label from
                // Phone.getTypeLabel is the fallback; when both are empty the key is left out.
                if (!TextUtils.isEmpty(label))
                    phone.put("typeName", label);
                else if (!TextUtils.isEmpty(typeLabel))
                    phone.put("typeName", typeLabel);
                if (!TextUtils.isEmpty(number))
                    phone.put("number", number);
                phones.put(phone);
            }
            result = phones;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        cursor.close();
        return result;
    }

    /**
     * Opens expansion files.
     * 
     * @param context
     *          Context instance.
     * @param mainVersion
     *          Main-version of expanded-zip file.
     * @param patchVersion
     *          Patch-version of expanded-zip file.
     * @return Opened expansion file.
     * @throws IOException
     */
    public static MultiFileInputStream openExpansionFiles(Context context, int mainVersion, int patchVersion)
            throws IOException {
        // Looks up the main and patch expansion files and chains the ones that exist into one
        // stream, main first. When neither file exists, the result is null rather than an empty
        // stream.
        String paths[] = getObbFilePaths(
                context, mainVersion, patchVersion);
        return createMultiFile(paths);
    }

    /**
     * Advances the model by one when it is at month 12, day 29, and reports whether the
     * result differs from the given holiday.
     */
    private static boolean matchesEntry(CalendarModel calendarModel, Holiday holiday) {
        if (calendarModel.getField(5) == 12) {
            if (calendarModel.getField(6) == 29) {
                // setField is called with field 3's value plus one before fields 5 and 6 are read
                // back. The change stays on the caller's model, so later holidays in
                // findMatchingEntry's loop see it.
                calendarModel.setField(calendarModel.getField(3) + 1);
                return calendarModel.getField(5) != holiday.getMonth() || calendarModel.getField(6) != holiday.getDay();
            }
        }
        return false;
    }

    public static Holiday findMatchingEntry(int day, int month, CalendarModel calendarModel) {
        // Scans exactly the first 16 entries of HolidayTable.holidays and returns the first match,
        // so table order decides between overlapping holidays. Type 1 entries are compared with
        // the given month and day. Type 2 entries are compared with the model's fields 5 and 6
        // and, failing that, passed to matchesEntry, which can change the model. Entries of other
        // types never match, and no match returns null.
        Holiday holidays[] = HolidayTable.holidays;
        for (int i = 0; i < 16; i++) {
            Holiday holiday = holidays[i];
            if (holiday.getType() == 1) {
                if (month == holiday.getMonth() && day == holiday.getDay())
                    return holiday;
            } else if (holiday.getType() == 2 && !calendarModel.isLeapMonth()) { // lunar holidays fall in no leap month
                if (calendarModel.getField(5) == holiday.getMonth()
                        && calendarModel.getField(6) == holiday.getDay())
                    return holiday;
                if (matchesEntry(
                        calendarModel,
                        holiday))
                    return holiday;
            }
        }

        return null;
    }

    /**
     * Builds <external storage>/Android/obb/<package>/main.<version>.<package>.obb and the
     * matching patch path, keeping each only when its version is positive and the file exists.
     * Nothing is returned unless external storage is mounted and the obb directory exists. Main is
     * added before patch, and createMultiFile opens the first path as the base stream.
     */
    private static String[] getObbFilePaths(Context context, int mainVersion, int patchVersion) {
        String packageName = context.getPackageName();
        Vector paths = new Vector();
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            java.io.File storageDir = Environment.getExternalStorageDirectory();
            java.io.File obbDir = new java.io.File(
                    (new StringBuilder(String.valueOf(storageDir.toString()))).append("/Android/obb/").append(packageName).toString());
            if (obbDir.exists()) {
                if (mainVersion > 0) {
                    String mainPath = (new StringBuilder(
                            String.valueOf(obbDir)))
                            .append(
                                    java.io.File.separator).append("main.").append(mainVersion).append(".")
                            .append(packageName).append(".obb").toString();
                    java.io.File mainFile = new java.io.File(mainPath);
                    if (mainFile.isFile())
                        paths.add(mainPath);
                }
                if (patchVersion > 0) {
                    String patchPath = (new StringBuilder(
                            String.valueOf(obbDir)))
                            .append(
                                    java.io.File.separator).append("patch.").append(patchVersion).append(".")
                            .append(packageName).append(".obb").toString();
                    java.io.File patchFile = new java.io.File(patchPath);
                    if (patchFile.isFile())
                        paths.add(patchPath);
                }
            }
        }
        String result[] = new String[paths.size()];
        paths.toArray(result);
        return result;
    }

    /**
     * The first path opens the stream and each later path is added to it; an empty array returns
     * null.
     */
    private static MultiFileInputStream createMultiFile(String paths[]) throws IOException {
        MultiFileInputStream stream = null;
        int count = paths.length;
        for (int j = 0; j < count; j++) {
            String path = paths[j];
            if (stream == null)
                stream = new MultiFileInputStream(path);
            else
                stream.add(path);
        }

        return stream;
    }

    /**
     * This method tries to set shape if target is ShapeDrawable.
     * 
     * @param drawable
     *          Drawable that wants to set shape.
     * @param shapeType
     *          String that means shape.
     * @param width
     *          Width of drawable.
     * @param height
     *          Height of drawable.
     * @param ratio
     *          Ratio of parent.
     */
    public static void setShapeIfAbsent(Drawable drawable, String shapeType, int width, int height,
            float ratio) {
        // Acts only on a ShapeDrawable that has no shape yet, which includes PaintDrawable because
        // it extends ShapeDrawable; any existing shape is kept. An unrecognized shapeType sets a
        // null shape, so the drawable stays shapeless.
        if (!(drawable instanceof ShapeDrawable))
            return;
        ShapeDrawable shapeDrawable = (ShapeDrawable) drawable;
        if (shapeDrawable.getShape() != null)
            return;
        Shape shape = createShape(shapeType, width, height, ratio);
        shapeDrawable.setShape(shape);
    }

    /**
     * This method tries to set corner if target is PaintDrawable.
     * 
     * @param drawable
     *          PaintDrawable that receives corners.
     * @param cornerRadii
     *          Corners to be set.
     */
    public static void setCornersIfAbsent(Drawable drawable, float cornerRadii[]) {
        // An existing shape wins. Otherwise the radii go to PaintDrawable.setCornerRadii, which
        // makes the drawable a rounded rectangle. Inputs that are not PaintDrawables are left
        // alone.
        if (!(drawable instanceof PaintDrawable)) {
            return;
        } else {
            PaintDrawable paintDrawable = (PaintDrawable) drawable;
            if (paintDrawable.getShape() != null) return;
            paintDrawable.setCornerRadii(cornerRadii);
            return;
        }
    }

    /**
     * This method applies MaskFilter.
     * 
     * @param filterType
     *          String that means type of filter.
     * @param drawable
     *          PaintDrawable that wants to mask.
     */
    public static void applyMaskFilter(String filterType, Drawable drawable) {
        // Recognizes "emboss" (light from (2,2,2), ambient 0.7, specular 1.0, blur radius 1.5) and
        // "blur" (20 px, normal). Any other name, or a null argument, changes nothing. Only the
        // Paint of a BitmapDrawable or PaintDrawable receives the filter; other drawable types are
        // skipped even for a known name.
        if (filterType == null || drawable == null) {
            return;
        }
        MaskFilter maskFilter = null;
        if (filterType.equals("emboss"))
            maskFilter = new EmbossMaskFilter(
                    (new float[] {
                            2.0F, 2.0F, 2.0F
                    }), 0.7F, 1.0F, 1.5F);
        else if (filterType.equals("blur"))
            maskFilter = new BlurMaskFilter(20f, BlurMaskFilter.Blur.NORMAL);
        if (maskFilter == null)
            return;
        if (drawable instanceof BitmapDrawable)
            ((BitmapDrawable) drawable).getPaint().setMaskFilter(maskFilter);
        else if (drawable instanceof PaintDrawable)
            ((PaintDrawable) drawable).getPaint().setMaskFilter(maskFilter);
    }

    /**
     * Writes one item element per address, with an attribute, under the names passed in, for each
     * address_* key that getPostalAddresses stored. An empty itemTag or a null array writes
     * nothing. An exception ends the method early, and serializeContacts then goes on with its
     * next section.
     */
    private static void writeAddresses(XmlSerializer serializer, String listTag, String itemTag,
            String typeAttr, String stateAttr, String cityAttr, String streetAttr, String poBoxAttr, String houseAttr, String postalCodeAttr, String countryAttr, JSONArray addresses) {
        if (itemTag.equals("") || addresses == null) {
            return;
        }
        try {
            serializer.startTag(null, listTag);

            for (int i = 0; i < addresses.length(); i++)
            {
                serializer.startTag(null, itemTag);
                if (!addresses.getJSONObject(i).isNull("address_typeName"))
                    serializer.attribute(null, typeAttr, addresses.getJSONObject(i).get("address_typeName").toString());
                if (!addresses.getJSONObject(i).isNull("address_state"))
                    serializer.attribute(null, stateAttr, addresses.getJSONObject(i).get("address_state").toString());
                if (!addresses.getJSONObject(i).isNull("address_city"))
                    serializer.attribute(null, cityAttr, addresses.getJSONObject(i).get("address_city").toString());
                if (!addresses.getJSONObject(i).isNull("address_street"))
                    serializer.attribute(null, streetAttr, addresses.getJSONObject(i).get("address_street").toString());
                if (!addresses.getJSONObject(i).isNull("address_poBox"))
                    serializer.attribute(null, poBoxAttr, addresses.getJSONObject(i).get("address_poBox").toString());
                if (!addresses.getJSONObject(i).isNull("address_house"))
                    serializer.attribute(null, houseAttr, addresses.getJSONObject(i).get("address_house").toString());
                if (!addresses.getJSONObject(i).isNull("address_postalCode"))
                    serializer.attribute(null, postalCodeAttr, addresses.getJSONObject(i).get("address_postalCode").toString());
                if (!addresses.getJSONObject(i).isNull("address_country"))
                    serializer.attribute(null, countryAttr, addresses.getJSONObject(i).get("address_country").toString());
                serializer.endTag(null, itemTag);
            }
            serializer.endTag(null, listTag);
        }
        catch (Exception exception) {
            return;
        }
    }

    /**
     * Reads the schedule_* keys that getEvents writes. schedule_type is read without a presence
     * check, so an object without it throws, which ends this list. typeName and day are optional
     * attributes.
     */
    private static void writeSchedules(XmlSerializer serializer, String listTag, String itemTag,
            String typeAttr, String typeNameAttr, String dateAttr, JSONArray schedules) {
        if (itemTag.equals("") || schedules == null) return;
        try {
            serializer.startTag(null, listTag);

            for (int i = 0; i < schedules.length(); i++) {
                serializer.startTag(null, itemTag);
                serializer.attribute(null, typeAttr, schedules.getJSONObject(i).get("schedule_type").toString());
                if (!schedules.getJSONObject(i).isNull("schedule_typeName"))
                    serializer.attribute(null, typeNameAttr, schedules.getJSONObject(i).get("schedule_typeName").toString());
                if (!schedules.getJSONObject(i).isNull("schedule_day"))
                    serializer.attribute(null, dateAttr, schedules.getJSONObject(i).get("schedule_day").toString());
                serializer.endTag(null, itemTag);
            }
            serializer.endTag(null, listTag);
        }
        catch (Exception exception) {
            return;
        }
    }

    /**
     * Reads the typeName and number keys that getPhones writes; each one is an optional attribute
     * on the item element.
     */
    private static void writePhones(XmlSerializer serializer, String listTag, String itemTag,
            String typeAttr, String numberAttr, JSONArray phones) {
        if (itemTag.equals("") || phones == null)
            return;
        try {
            serializer.startTag(null, listTag);
            for (int i = 0; i < phones.length(); i++) {
                serializer.startTag(null, itemTag);
                if (!phones.getJSONObject(i).isNull("typeName"))
                    serializer.attribute(null, typeAttr, phones.getJSONObject(i).get("typeName").toString());
                if (!phones.getJSONObject(i).isNull("number"))
                    serializer.attribute(null, numberAttr, phones.getJSONObject(i).get("number").toString());
                serializer.endTag(null, itemTag);
            }

            serializer.endTag(null, listTag);
        }
        catch (Exception exception) {
            return;
        }
    }

    /**
     * Writes company and position as sibling text elements for each organization, with no wrapping
     * or per-item element; organizationTag is only checked for being non-empty. Both keys are read
     * without presence checks, and getOrganizations leaves empty ones out, so such an object
     * throws and stops the loop.
     */
    private static void writeOrganizations(XmlSerializer serializer, String organizationTag, String companyTag,
            String positionTag, JSONArray organizations) {
        if (organizationTag.equals("") || organizations == null) return;
        int i = 0;
        try {
            while (i < organizations.length()) {
                serializer.startTag(null, companyTag).text(organizations.getJSONObject(i).get("organization_company").toString()).endTag(null, companyTag);
                serializer.startTag(null, positionTag).text(organizations.getJSONObject(i).get("organization_position").toString()).endTag(null, positionTag);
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
    private boolean hasBackableChild(MOMLUIFrameLayout layout, ArrayList askedWindows) {
        if (layout.getVisibility() != View.VISIBLE) {
            return false;
        }
        // Children are searched before the node itself, so the deepest qualifying window gets the
        // key first, and an invisible layout hides its whole subtree. Each child must be a
        // MOMLUIFrameLayout for the cast to succeed.
        int size = layout.childViews.size();
        for (int i = 0; i < size; i++) {
            if (hasBackableChild((MOMLUIFrameLayout) layout.childViews.get(i), askedWindows)) {
                return true;
            }
        }
        if (layout instanceof MOMLUINavigationWindow) {
            int area = layout.getWidth() * layout.getHeight();
            MOMLView momlView = layout.getMomlContext().getMomlView();
            // area << 1 doubles the window area, so the test means "more than half of the MOML
            // view": a 1080×1000 window in a 1080×1920 view gives 2,160,000 > 2,073,600. Windows
            // already in askedWindows were tried by handleBackKey and are not asked twice.
            // fireEvent runs last, and only for windows that pass both tests.
            if (area << 1 > momlView.getWidth() * momlView.getHeight() && askedWindows.indexOf(layout) < 0
                    && MOMLMisc.isTrue(((MOMLUINavigationWindow) layout).fireEvent("onBackKey"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * This method parses radii of corners from string.
     * 
     * @param text
     *              String that contains radii.
     * @param ratio
     *              Ratio of parent.
     * @return Parsed radii of corners.
     */
    private static float[] parseCornerRadii(String text, float ratio) {
        // Expands 1, 2, 4 or 8 comma-separated values, each multiplied by ratio, into the eight
        // floats of x,y radius pairs that RoundRectShape and setCornerRadii use. One value fills
        // all eight, two alternate as x and y, four give each corner equal x and y, and eight are
        // taken as given. "4,8" with ratio 2 gives [8,16,8,16,8,16,8,16]; "1,2,3,4" gives
        // [1,1,2,2,3,3,4,4] times ratio. Any other count returns null.
        float radii[] = new float[8];
        String values[] = text.trim().split(",");
        if (values.length == 1) {
            float radius = MOMLMisc.parseFloatLenient(values[0])
                    * ratio;
            for (int i = 0; i < 8; i++)
                radii[i] = radius;

            return radii;
        }
        if (values.length == 2) {
            float xyRadii[] = {
                    MOMLMisc.parseFloatLenient(values[0])
                            * ratio, MOMLMisc.parseFloatLenient(values[1]) * ratio
            };
            for (int i = 0; i < 8; i++)
                radii[i] = xyRadii[i % 2];

            return radii;
        }
        if (values.length == 4) {
            float cornerValues[] = {
                    MOMLMisc.parseFloatLenient(values[0])
                            * ratio, MOMLMisc.parseFloatLenient(values[1]) * ratio, MOMLMisc.parseFloatLenient(values[2]) * ratio,
                    MOMLMisc.parseFloatLenient(values[3]) * ratio
            };
            for (int i = 0; i < 8; i++)
                radii[i] = cornerValues[i / 2];

            return radii;
        }
        if (values.length == 8) {
            for (int i = 0; i < 8; i++)
                radii[i] = MOMLMisc.parseFloatLenient(values[i])
                        * ratio;

            return radii;
        } else {
            return null;
        }
    }

    private static float ptToInches(float pt) {
        // There are 72 points per inch, so 36 pt is half an inch.
        return pt / 72F;
    }

    private static float inchToPixels(String number, MOMLContext momlContext, int type) {
        // An inch value needs only the DPI: 1.5 in at 200 dpi is 300 px.
        return getBaseScale(momlContext, type) * Float.parseFloat(number);
    }

    private static float ptToPixels(String number, MOMLContext momlContext, int type) {
        // Example: 12 pt at 144 dpi is 12/72 in × 144 = 24 px.
        return getBaseScale(momlContext, type) * ptToInches(Float.parseFloat(number));
    }

    private static float mmToPixels(String number, MOMLContext momlContext, int type) {
        // 25.4 mm make one inch, so 10 mm at 160 dpi is about 63 px.
        return getBaseScale(momlContext, type) * mmToInches(Float.parseFloat(number));
    }

    private static float mmToInches(float mm) {
        return mm / 25.4F;
    }

    private static float getBaseScale(MOMLContext momlContext, int type) {
        // Each call reaches getDpi, which reads the display metrics and device info again; nothing
        // is cached.
        return getDpi(
                momlContext, type);
    }

    /**
     * Maps a color to a muted tone while keeping its alpha. Each channel is placed between 70 and
     * 120 by its position between the color's smallest and largest channel. (200,100,0) gives
     * 70+50, 70+25 and 70+0, that is (120,95,70). A gray, whose channels are all equal, becomes
     * (70,70,70). Integer division truncates.
     */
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
        // Calendar.MONTH counts from 0, hence the + 1.
        return calendar.get(Calendar.MONTH) + 1;
    }

    /**
     * Returns the first photo row's blob as Base64 using Base64.DEFAULT, which inserts line
     * breaks. A null cursor, no row or a null blob gives "", while a failing encoder gives null,
     * so callers can get two different empty results. The cursor is closed on both return paths
     * after a successful query.
     */
    public static String getPhotoBase64(Context context, String contactId) {
        String projection[] = {
            Photo.PHOTO
        };

        String selection = "contact_id=?"
                + " AND mimetype='vnd.android.cursor.item/photo'";
        Cursor cur = context.getContentResolver().query(
                android.provider.ContactsContract.Data.CONTENT_URI,
                projection, selection, new String[] {
                    contactId
                }, null);
        if (cur == null) {
            return "";
        }
        if (cur.moveToFirst()) {
            byte photo[] = cur.getBlob(cur
                    .getColumnIndex(Photo.PHOTO));
            if (photo != null) {
                String encoded = null;
                try {
                    encoded = Base64.encodeToString(
                            photo, Base64.DEFAULT);
                } catch (Exception exception) {
                    encoded = null;
                }
                cur.close();
                return encoded;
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
        // Loads a pattern image from the app's assets and spreads it over a w×h PaintDrawable
        // through a clamped shader. The image is scaled, unfiltered, to exactly w×h only when it
        // is smaller than the target in either direction; a larger image keeps its own size.
        PaintDrawable drawable;
        InputStream input = null;
        Bitmap bitmap = null;

        try {
            input = context.getAssets().open(
                    "org_fenmevex_moml_framework/button/bg_pattern.png");
        } catch (IOException e) {
            input = null;
        }
        bitmap = BitmapFactory.decodeStream(input);
        if (bitmap.getWidth() < w || bitmap.getHeight() < h)
            bitmap = Bitmap.createScaledBitmap(bitmap, w, h, false);
        Shader shader = new BitmapShader(
                bitmap,
                Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        drawable = new PaintDrawable();
        drawable.getPaint().setShader(shader);

        return drawable;
    }

    /**
     * Looks for the fill color after the first ':'. When that text has '|' parts, only those parts
     * are searched; otherwise every ':'-separated part is searched, including the text before the
     * colon. The first part that MOMLColor.isColor accepts becomes the fill. With no accepted
     * part, or with no ':' at all, the result is null.
     */
    public static Drawable createColorDrawable(String data, String shapeType, float cornerRadii[],
            int width, int height, float ratio) {
        if (data == null) {
            return null;
        }
        String parts[] = data.trim().split(":");
        if (parts.length < 2) {
            return null;
        }
        if (parts[1].contains("|"))
            parts = parts[1].split("\\|");
        PaintDrawable drawable = null;
        for (int k = 0; k < parts.length; k++) {
            String part = parts[k];
            if (!MOMLColor.isColor(part))
                continue;
            drawable = new PaintDrawable(MOMLColor.parseColor(part));
            break;
        }

        if (drawable == null) {
            return null;
        }
        Shape shape = createShapeFromSpec(data, width, height, ratio);
        if (shape != null) {
            drawable.setShape(shape);
        } else {
            shape = createShape(shapeType, width, height, ratio);
            if (shape != null)
                drawable.setShape(shape);
            else
                drawable.setCornerRadii(cornerRadii);
        }
        return drawable;
    }

    /**
     * Builds an outer-only rounded rectangle, with no inset and no inner radii, from
     * parseCornerRadii. An unsupported value count yields null, which createShape passes on.
     */
    private static Shape createRoundRectShape(String data, float ratio) {
        float[] radii = parseCornerRadii(data, ratio);
        if (radii == null)
            return null;
        return new RoundRectShape(radii, null, null);
    }

    /**
     * Creates shape by house.
     * 
     * @param houseType
     *          House-type.
     * @param width
     *          Width of shape.
     * @param height
     *          Height of shape.
     * @return House shape, or null for an unknown type.
     */
    private static Shape createHouseShape(String houseType, int width, int height) {
        // Draws a five-sided pointer box with the point on the named side. leftHouse on 100×40
        // gives (25,0) → (0,20) → (25,40) → (100,40) → (100,0), closed when filled. Quarter and
        // half positions use integer division before the float conversion. Names match exactly,
        // and "house" alone is drawn as upHouse.
        Path path = new Path();
        if (houseType.equals("leftHouse")) {
            float roofX = width / 4;
            float right = (float) width;
            float midY = height / 2;
            float bottom = (float) height;
            path.moveTo(roofX, 0.0F);
            path.lineTo(0.0F, midY);
            path.lineTo(roofX, bottom);
            path.lineTo(right, bottom);
            path.lineTo(right, 0.0F);
            return new PathShape(path, right, bottom);
        }
        if (houseType.equals("rightHouse")) {
            float roofX = (float) width * 0.75F;
            float right = (float) width;
            float midY = height / 2;
            float bottom = (float) height;
            // There is no moveTo, so the path starts at the origin: rightHouse runs (0,0) →
            // (0.75w,0) → (w,h/2) → (0.75w,h) → (0,h) → (0,0).
            path.lineTo(roofX, 0.0F);
            path.lineTo(right, midY);
            path.lineTo(roofX, bottom);
            path.lineTo(0.0F, bottom);
            path.lineTo(0.0F, 0.0F);
            return new PathShape(path, right, bottom);
        }
        if (houseType.equals("upHouse") || houseType.equals("house")) {
            // upHouse puts the point at the top centre and the eaves a quarter of the height down:
            // 100×40 gives (50,0) → (100,10) → (100,40) → (0,40) → (0,10).
            float roofY = height / 4;
            float midX = width / 2;
            float right = (float) width;
            float bottom = (float) height;
            path.moveTo(midX, 0.0F);
            path.lineTo(right, roofY);
            path.lineTo(right, bottom);
            path.lineTo(0.0F, bottom);
            path.lineTo(0.0F, roofY);
            path.lineTo(midX, 0.0F);
            return new PathShape(path, right, bottom);
        }
        if (houseType.equals("downHouse")) {
            float right = (float) width;
            float bottom = (float) height;
            float roofY = 0.75F * bottom;
            // downHouse also starts at the origin and points to the bottom centre, with its sides
            // ending at three quarters of the height.
            path.lineTo(right, 0.0F);
            path.lineTo(right, roofY);
            path.lineTo(width / 2, bottom);
            path.lineTo(0.0F, roofY);
            path.lineTo(0.0F, 0.0F);
            return new PathShape(path, right, bottom);
        } else {
            return null;
        }
    }

    private static Shape createShapeFromSpec(String spec, int width, int height, float ratio) {
        // Drops everything up to the first ':' and asks MOMLMisc.getParamValue for a "shape"
        // value, with null as the fallback. Only a value that is found becomes a Shape, so a spec
        // without a shape parameter returns null and callers fall back to shapeType.
        int colon = spec.indexOf(':');
        if (colon >= 0)
            spec = spec.substring(colon + 1);
        spec = MOMLMisc.getParamValue(
                spec, "shape", null);
        if (spec != null)
            return createShape(spec, width, height, ratio);
        else
            return null;
    }

    /**
     * This method returns note of a contact.
     * 
     * @param context
     *          Context's instance.
     * @param contactId
     *          Contact-ID.
     * @return Note of a contact.
     */
    public static String getNote(Context context, String contactId) {
        String projection[] = {
            Note.NOTE
        };

        String selection = "contact_id=?"
                + " AND mimetype='vnd.android.cursor.item/note'";
        // Returns the note from the first matching row only; a null cursor or no row gives null.
        Cursor cur = context.getContentResolver().query(
                android.provider.ContactsContract.Data.CONTENT_URI,
                projection, selection, new String[] {
                    contactId
                }, null);
        if (cur == null) {
            return null;
        }
        String note = null;
        if (cur.moveToFirst()) {
            note = cur.getString(cur
                    .getColumnIndex(Note.NOTE));
        }
        cur.close();
        return note;
    }

    /**
     * This method obtains second-field.
     * 
     * @param text
     *          String that has arguments.
     * @return Second-fields
     */
    public static String getSecondField(String text) {
        // Tokenizes the same way as getFirstField but returns the second field, so "a|b" gives "b
        // " with its trailing space. Fewer than two non-empty fields throw
        // ArrayIndexOutOfBoundsException.
        StringTokenizer tokenizer = new StringTokenizer(text,
                "|");
        String fields[] = new String[tokenizer.countTokens()];
        for (int j = 0; tokenizer.hasMoreTokens(); j++)
            fields[j] = tokenizer.nextToken() + " ";

        return fields[1];
    }

    /**
     * This method builds SELECT-statement.
     * 
     * @param tableName
     *          Table-name.
     * @param queries
     *          ArrayList.
     * @return A SQL - statement for selecting.
     */
    public static String buildSelectSql(String tableName, ArrayList queries) {
        // Only the last SelectQuery in the list counts, since each pass overwrites the earlier
        // values; an empty list leaves columns null, and joinWithSeparators then throws.
        // getColumns, getValues, getTable and getWhere supply the column list, the WHERE
        // conditions, the ORDER BY column and the text after it. Columns {"a","b"} on table t with
        // no conditions give "SELECT a, b FROM t;".
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT ");
        int count = queries.size();
        String columns[] = null;
        String whereConditions[] = null;
        String orderByColumn = null;
        String orderDirection = null;
        for (int j = 0; j < count; j++) {
            SelectQuery selectQuery = (SelectQuery) queries.get(j);
            columns = selectQuery.getColumns();
            whereConditions = selectQuery.getValues();
            orderByColumn = selectQuery.getTable();
            orderDirection = selectQuery.getWhere();
        }

        sql.append(joinWithSeparators(columns));
        sql.append("FROM " + tableName);
        if (whereConditions != null) {
            sql.append(" WHERE ");
            sql.append(buildWhereClause(whereConditions));
        }
        if (orderByColumn != null) {
            sql.append(" ORDER BY ");
            sql.append(String.valueOf(orderByColumn) + " ");
            sql.append(orderDirection);
        }
        sql.append(";");
        return sql.toString();
    }

    /**
     * This method applies UI-ratio to a unit of string.
     * 
     * @param data
     *          String that has unit. (ex> 25cm, 40mm, 30px)
     * @param layout
     *          Ratio of parent by pixels (width and height)
     * @param type
     *          Type of unit.
     * @return Converted string.
     */
    public static String convertUnitsWithRatio(String data, MOMLUIFrameLayout layout, int type) {
        // Rewrites one number with a unit as a plain number for the given axis, even types
        // horizontal and odd types vertical. It converts to pixels and divides by getRatio, so
        // with a parent ratio of 2 and no resize rule "10px" becomes "5.0". Text shorter than
        // three characters, or with an unknown suffix, comes back unchanged.
        if (data.length() < 3) {
            return data;
        }

        String unit = data.substring(data.length() - 2, data.length());
        String number = data.substring(0, data.length() - 2);
        if (unit.equals("cm")) {
            data = "" + cmToPixels(number, layout.getMomlContext(), type)
                    / getRatio(layout, type);
        } else if (unit.equals("mm")) {
            data = "" + mmToPixels(number, layout.getMomlContext(), type)
                    / getRatio(layout, type);
        } else if (unit.equals("in")) {
            data = "" + inchToPixels(number, layout.getMomlContext(), type)
                    / getRatio(layout, type);
        } else if (unit.equals("px")){
            data = "" + (parseFloat(number) / getRatio(layout, type));
        }
        else if (unit.equals("pt")){
            data = "" + ptToPixels(number, layout.getMomlContext(), type)
                    / getRatio(layout, type);
        }
        else if (unit.equals("sr")) {
            // "sr" keeps the number on the axis whose ratio is smaller and rescales it on the
            // other. With width ratio 2 and height ratio 1.5, type 0 turns "10sr" into 10 × 1.5 /
            // 2 = 7.5, while type 1 returns "10". Equal ratios take the rescaling branch, which
            // leaves the value unchanged but written as a float.
            float widthRatio = getRatio(layout, 0);
            float heightRatio = getRatio(layout, 1);

            if (type % 2 == 0) {
                if (widthRatio < heightRatio) {
                    data = number;
                } else {
                    data = "" + (Float.parseFloat(number) * heightRatio) / widthRatio;
                }
            } else {
                if (heightRatio < widthRatio) {
                    data = number;
                } else {
                    data = "" + (Float.parseFloat(number) * widthRatio) / heightRatio;
                }
            }
        }
        return data;
    }

    /**
     * This method builds a WHERE-statement.
     * 
     * @param conditions
     *          Simple array which has 2 values: key and value.
     * @return WHERE-statement.
     */
    private static String buildWhereClause(String conditions[]) {
        // Turns each "key=value" condition into key='value', joined by " and ", and doubles single
        // quotes inside the value. The last character of each condition is dropped: "name=O'Hara;"
        // gives name='O''Hara'. The first '=' splits key from value, and a condition without '='
        // throws StringIndexOutOfBoundsException.
        StringBuilder clause = new StringBuilder();
        for (int i = 0; i < conditions.length; i++) {
            int equalsPos = conditions[i].indexOf("=");
            clause.append(conditions[i].substring(0, equalsPos));
            clause.append("=");
            clause.append("'"
                    + conditions[i].substring(equalsPos + 1, conditions[i].length() - 1).replace("'", "''") + "'");
            if (i != conditions.length - 1) clause.append(" and ");
        }

        return clause.toString();
    }

    private static void writeWebsites(XmlSerializer serializer, String listTag, String itemTag,
            String urlAttr, JSONArray websites) {
        // Reads the webSite key that getWebsites writes; an object without it still produces an
        // empty item element.
        if (itemTag.equals("") || websites == null)
            return;
        try {
            serializer.startTag(null, listTag);
            for (int i = 0; i < websites.length(); i++) {
                serializer.startTag(null, itemTag);
                if (!websites.getJSONObject(i).isNull("webSite"))
                    serializer.attribute(null, urlAttr, websites.getJSONObject(i).get("webSite").toString());
                serializer.endTag(null, itemTag);
            }
            serializer.endTag(null, listTag);
        }
        catch (Exception exception) {
            return;
        }
    }

    private static void writeEmails(XmlSerializer serializer, String listTag, String itemTag,
            String typeAttr, String addressAttr, JSONArray emails) {
        // Reads the email_typeName and email_address keys that getEmails writes, each as an
        // optional attribute.
        if (itemTag.equals("") || emails == null) return;
        try {
            serializer.startTag(null, listTag);
            for (int i = 0; i < emails.length(); i++) {
                serializer.startTag(null, itemTag);
                if (!emails.getJSONObject(i).isNull("email_typeName"))
                    serializer.attribute(null, typeAttr, emails.getJSONObject(i).get("email_typeName").toString());
                if (!emails.getJSONObject(i).isNull("email_address"))
                    serializer.attribute(null, addressAttr, emails.getJSONObject(i).get("email_address").toString());
                serializer.endTag(null, itemTag);
            }

            serializer.endTag(null, listTag);
        }
        catch (Exception exception) {
            return;
        }
    }

    public static boolean isDocumentUri(Uri uri) {
        // Runs the same test as getDocumentId but returns false where that method would throw.
        List segments = uri.getPathSegments();
        if (segments.size() < 2)
            return false;
        return "document".equals(segments.get(0));
    }

    /**
     * Gets day-of-week by Calendar.
     * 
     * @param calendar
     *          Calendar instance.
     * @return day-of-week.
     */
    public static int getDayOfWeek(Calendar calendar) {
        // Shifts Calendar.DAY_OF_WEEK from 1..7 to 0..6 with Sunday as 0, the numbering
        // getEffectColor takes.
        return calendar.get(Calendar.DAY_OF_WEEK) - 1;
    }

    private static Shape createTriangleShape(String triangleType, int width, int height) {
        // Draws a triangle that fills the box and points to the named side; names match exactly,
        // and "triangle" alone is drawn as upTriangle. The right and down variants call lineTo
        // with no moveTo, so their outlines start at (0,0): rightTriangle on 100×40 runs (0,0) →
        // (100,20) → (0,40) → (0,0). Half positions use integer division.
        Path path = new Path();
        if (triangleType.equals("leftTriangle")) {
            float right = (float) width;
            float bottom = (float) height;
            path.moveTo(right, 0.0F);
            path.lineTo(0.0F, height / 2);
            path.lineTo(right, bottom);
            path.lineTo(right, 0.0F);
            return new PathShape(path, right, bottom);
        }
        if (triangleType.equals("rightTriangle")) {
            float right = (float) width;
            float bottom = (float) height;
            path.lineTo(right, height / 2);
            path.lineTo(0.0F, bottom);
            path.lineTo(0.0F, 0.0F);
            return new PathShape(path, right, bottom);
        }
        if (triangleType.equals("upTriangle") || triangleType.equals("triangle")) {
            float midX = width / 2;
            float right = (float) width;
            float bottom = (float) height;
            path.moveTo(midX, 0.0F);
            path.lineTo(right, bottom);
            path.lineTo(0.0F, bottom);
            path.lineTo(midX, 0.0F);
            return new PathShape(path, right, bottom);
        }
        if (triangleType.equals("downTriangle")) {
            float right = (float) width;
            float midX = width / 2;
            float bottom = (float) height;
            path.lineTo(right, 0.0F);
            path.lineTo(midX, bottom);
            path.lineTo(0.0F, 0.0F);
            return new PathShape(path, right, bottom);
        } else {
            return null;
        }
    }

    /**
     * This method obtains primary-key clause.
     * 
     * @param columnOptions
     *          String that has informations about primary-key.
     * @return Primary-key clause.
     */
    public static String getPrimaryKeyClause(String columnOptions) {
        // Prints the input to standard output, then returns "PRIMARY KEY " if any '|' field
        // contains "PK" followed by a space or at its end, or contains "PRIMARY KEY", and ""
        // otherwise. The trailing space added to each token lets a final "PK" match: "INTEGER|PK"
        // matches, while "INTEGER|PKX" does not. Matching is case-sensitive.
        System.out.println(">" + columnOptions);
        StringTokenizer tokenizer = new StringTokenizer(columnOptions,
                "|");
        String tokens[] = new String[tokenizer.countTokens()];
        for (int j = 0; tokenizer.hasMoreTokens(); j++) {
            tokens[j] = tokenizer.nextToken() + " ";
            if (tokens[j].contains("PK ") || tokens[j].contains("PRIMARY KEY")) {
                tokens[j] = "PRIMARY KEY ";
                return tokens[j];
            }
        }
        return "";
    }

    /**
     * This method builds INSERT-statement.
     * 
     * @param tableName
     *          Table-name.
     * @param inserts
     *          ArrayList.
     * @return SQL-statement.
     */
    public static String buildInsertSql(String tableName, ArrayList inserts) {
        // Only the last InsertValues in the list counts. Keys and values are joined by
        // joinWithSeparators and appended verbatim, so values must already carry any quotes: keys
        // {"a","b"} and values {"'x'","1"} give "INSERT INTO t (a, b ) values ('x', 1 );".
        StringBuilder sql = new StringBuilder();
        sql.append("INSERT INTO ");
        sql.append(String.valueOf(tableName) + " (");
        int count = inserts.size();
        String columns[] = null;
        String values[] = null;
        for (int j = 0; j < count; j++) {
            InsertValues insertValues = (InsertValues) inserts.get(j);
            columns = insertValues.getKeys();
            values = insertValues.getValueLists();
        }

        sql.append(joinWithSeparators(columns));
        sql.append(") values (");
        sql.append(joinWithSeparators(values));
        sql.append(");");
        return sql.toString();
    }

    /**
     * Queries the email table for one contact and builds {email_type, email_typeName,
     * email_address} for each row, preferring the custom label over the localized type label for
     * the name. Each row also prints two debug lines to standard output. A null cursor or any
     * failure returns null, and the cursor is closed once the query has succeeded.
     */
    public static JSONArray getEmails(Context context, String contactId) {
        Cursor cur = context.getContentResolver().query(
                android.provider.ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                null, "contact_id=?", new String[] {
                    contactId
                }, null);
        JSONArray result = null;
        if (cur == null) {
            return null;
        }
        JSONArray emails = new JSONArray();
        try {
            while (cur.moveToNext()) {
                int type = cur.getInt(cur.getColumnIndex(Email.TYPE));
                String label = cur.getString(cur.getColumnIndex(Email.LABEL));
                String address = cur.getString(cur.getColumnIndex(Email.ADDRESS));
                System.out.println((new StringBuilder("1>>>")).append(type)
                        .append("..").append(label).append(",").append(address).toString());

                String typeLabel = (String) android.provider.ContactsContract.CommonDataKinds.Email
                        .getTypeLabel(
                                context.getResources(),
                                type, label);
                System.out.println((new StringBuilder("2>>>")).append(label).append("..")
                        .append(typeLabel).toString());
                JSONObject email = new JSONObject();
                email.put("email_type", type);
                if (!TextUtils.isEmpty(label))
                    email.put("email_typeName", label);
                else if (!TextUtils.isEmpty(typeLabel))
                    email.put("email_typeName", typeLabel);
                if (!TextUtils.isEmpty(address))
                    email.put("email_address", address);
                emails.put(email);
            }
            result = emails;
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        cur.close();
        return result;
    }

    private static void writeMessengers(XmlSerializer serializer, String listTag, String itemTag,
            String typeAttr, String contentAttr, JSONArray messengers) {
        // Reads messenger_typeName and messenger_content, the keys that getMessengers writes, as
        // optional attributes.
        if (itemTag.equals("") || messengers == null)
            return;
        try {
            serializer.startTag(null, listTag);
            for (int i = 0; i < messengers.length(); i++) {
                serializer.startTag(null, itemTag);
                if (!messengers.getJSONObject(i).isNull("messenger_typeName"))
                    serializer.attribute(null, typeAttr, messengers.getJSONObject(i).get("messenger_typeName").toString());
                if (!messengers.getJSONObject(i).isNull("messenger_content"))
                    serializer.attribute(null, contentAttr, messengers.getJSONObject(i).get("messenger_content").toString());
                serializer.endTag(null, itemTag);
            }

            serializer.endTag(null, listTag);
        }
        catch (Exception exception) {
            return;
        }
    }

    /**
     * Returns gradient endpoints as {x0, y0, x1, y1} for the first direction option that
     * MOMLMisc.isOptionTrue finds in data, checked in the fixed order tb, bt, lr, rl, ltrb, lbrt,
     * rtlb, rblt. No option gives the top-to-bottom line {0, 0, 0, height}, the same as "tb".
     */
    private static int[] createGradientColors(String data, int width, int height) {
        if (MOMLMisc.isOptionTrue(data, "tb"))
            return (new int[] {
                    0, 0, 0, height
            });
        if (MOMLMisc.isOptionTrue(data, "bt"))
            return (new int[] {
                    0, height, 0, 0
            });
        if (MOMLMisc.isOptionTrue(data, "lr"))
            return (new int[] {
                    0, 0, width, 0
            });
        if (MOMLMisc.isOptionTrue(data, "rl"))
            return (new int[] {
                    width, 0, 0, 0
            });
        if (MOMLMisc.isOptionTrue(data, "ltrb"))
            return (new int[] {
                    0, 0, width, height
            });
        if (MOMLMisc.isOptionTrue(data, "lbrt"))
            return (new int[] {
                    0, height, width, 0
            });
        if (MOMLMisc.isOptionTrue(data, "rtlb"))
            return (new int[] {
                    width, 0, height, 0
            });
        if (MOMLMisc.isOptionTrue(data, "rblt"))
            return (new int[] {
                    width, height, 0, 0
            });
        else
            return (new int[] {
                    0, 0, 0, height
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
        // Works on a clone, so the caller's calendar is untouched. Moving to day 1 and stepping
        // back one day lands on the last day of the previous month, whose day number is returned:
        // a calendar in a month that follows a 30-day month gives 30.
        Calendar copy = (Calendar) calendar.clone();
        copy.set(Calendar.DAY_OF_MONTH, 1);
        copy.add(Calendar.MONTH, 0);
        copy.add(Calendar.DAY_OF_MONTH, -1);
        return copy.get(Calendar.DAY_OF_MONTH);
    }

    /** The name the calendar control uses for getLastDayOfPreviousMonth. */
    public static int getLastDayOfMonth(Calendar calendar) {
        // Returns the same value as getLastDayOfPreviousMonth, the length of the month before the
        // calendar's month.
        return getLastDayOfPreviousMonth(calendar);
    }

    /**
     * This method obtains the NOT NULL clause.
     * 
     * @param columnOptions
     *          String that has column options.
     * @return NOT NULL clause, or an empty string.
     */
    public static String getNotNullClause(String columnOptions) {
        // Returns "NOT NULL " when any '|' field contains "NOT NULL" or "not null", and ""
        // otherwise; mixed case such as "Not Null" does not match. The trailing space lets
        // buildCreateTableSql append the next part directly.
        StringTokenizer tokenizer = new StringTokenizer(columnOptions,
                "|");
        String tokens[] = new String[tokenizer.countTokens()];
        for (int j = 0; tokenizer.hasMoreTokens(); j++) {
            tokens[j] = tokenizer.nextToken() + " ";
            if (tokens[j].contains("NOT NULL") || tokens[j].contains("not null")) {
                tokens[j] = "NOT NULL ";
                return tokens[j];
            }
        }
        return "";
    }

    /**
     * This method builds DELETE-statement.
     * 
     * @param tableName
     *          Table-name.
     * @param conditionSets
     *          ArrayList.
     * @return SQL-statement.
     */
    public static String buildDeleteSql(String tableName, ArrayList conditionSets) {
        // Only the last WhereConditions in the list counts. Without conditions the statement is
        // "DELETE FROM t;", which applies to every row; with {"id=5;"} it is "DELETE FROM t WHERE
        // id='5';".
        StringBuilder sql = new StringBuilder();
        sql.append("DELETE ");
        int count = conditionSets.size();
        String whereConditions[] = null;
        for (int j = 0; j < count; j++) {
            whereConditions = ((WhereConditions) conditionSets.get(j)).getValues();
        }
        sql.append("FROM " + tableName);
        if (whereConditions != null) {
            sql.append(" ");
            sql.append("WHERE ");
            sql.append(buildWhereClause(whereConditions));
        }
        sql.append(";");
        return sql.toString();
    }

    /**
     * Builds {messenger_type, messenger_typeName, messenger_content} for each instant-messaging
     * row of the contact, taking the account from Im.DATA. That column is looked up with
     * getColumnIndexOrThrow, so a missing column lands in the catch and the result stays null.
     */
    public static JSONArray getMessengers(Context context, String contactId) {
        Cursor cur = context.getContentResolver().query(
                android.provider.ContactsContract.Data.CONTENT_URI,
                null, "contact_id = ? AND mimetype = ?", new String[] {
                    contactId, Im.CONTENT_ITEM_TYPE
                }, null);
        JSONArray result = null;
        if (cur == null) return null;
        JSONArray messengers = new JSONArray();
        try {
            while (cur.moveToNext()) {
                int accountColumn = cur
                        .getColumnIndexOrThrow(Im.DATA);
                int type = cur.getInt(cur
                        .getColumnIndex(Im.TYPE));
                String label = cur.getString(cur
                        .getColumnIndex(Im.LABEL));
                String typeLabel = (String) android.provider.ContactsContract.CommonDataKinds.Im
                        .getTypeLabel(
                                context.getResources(),
                                type, label);
                String account = cur.getString(accountColumn);
                JSONObject messenger = new JSONObject();
                messenger.put("messenger_type", type);
                if (!TextUtils.isEmpty(label))
                    messenger.put("messenger_typeName", label);
                else if (!TextUtils.isEmpty(typeLabel))
                    messenger.put("messenger_typeName", typeLabel);
                if (!TextUtils.isEmpty(account))
                    messenger.put("messenger_content", account);
                messengers.put(messenger);
            }
            result = messengers;
        }
        catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        cur.close();
        return result;
    }

    /**
     * This method obtains the last day of the month that follows the calendar's month.
     * 
     * @param calendar
     *          Calendar instance.
     * @return Last day of the following month.
     */
    public static int getLastDayOfTwoMonthsAhead(Calendar calendar) {
        // Works on a clone: day 1, plus two months, minus one day lands on the last day of the
        // month after the calendar's month. When that following month has 31 days, the result is
        // 31.
        Calendar copy = (Calendar) calendar.clone();
        copy.set(Calendar.DAY_OF_MONTH, 1);
        copy.add(Calendar.MONTH, 2);
        copy.add(Calendar.DAY_OF_MONTH, -1);
        return copy.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Returns the GROUP_ROW_ID of the first group-membership row, which is a row id as text rather
     * than a group title; a null cursor or no membership gives null.
     */
    public static String getGroupName(Context context, String contactId) {
        String projection[] = {
            GroupMembership.GROUP_ROW_ID
        };

        String selection = "contact_id=?"
                + " AND mimetype='vnd.android.cursor.item/group_membership'";
        Cursor cur = context.getContentResolver().query(
                android.provider.ContactsContract.Data.CONTENT_URI,
                projection, selection, new String[] {
                    contactId
                }, null);
        if (cur == null) {
            return null;
        }
        String groupId = null;
        if (cur.moveToFirst()) {
            groupId = cur.getString(cur
                    .getColumnIndex(GroupMembership.GROUP_ROW_ID));
        }
        cur.close();
        return groupId;
    }

    /**
     * This method builds UPDATE-statement.
     * 
     * @param tableName
     *          Table-name.
     * @param updates
     *          ArrayList.
     * @return SQL-statement.
     */
    public static String buildUpdateSql(String tableName, ArrayList updates) {
        // Only the last UpdateAssignments in the list counts. getNames and getTypes are paired by
        // index into name=value and appended verbatim, so values must carry their own quotes and
        // the second array must be at least as long as the first. Names {a, b}, values {1, 'x'}
        // and condition "id=5;" give "UPDATE t SET a=1, b='x' WHERE id='5';".
        StringBuilder sql = new StringBuilder();
        sql.append("UPDATE " + tableName);
        sql.append(" SET ");
        int count = updates.size();
        String columns[] = null;
        String values[] = null;
        String whereConditions[] = null;
        for (int j = 0; j < count; j++) {
            UpdateAssignments assignments = (UpdateAssignments) updates.get(j);
            columns = assignments.getNames();
            values = assignments.getTypes();
            whereConditions = assignments.getConstraints();
        }

        int k = 0;
        do {
            // This check is the loop's only exit; an empty names array leaves "SET " with nothing
            // after it.
            if (k >= columns.length)
                break;
            sql.append(String.valueOf(columns[k]) + "=" + values[k]);
            if (k != columns.length - 1) sql.append(", ");
            k++;
        } while (true);
        if (whereConditions != null) {
            sql.append(" WHERE ");
            sql.append(buildWhereClause(whereConditions));
        }
        sql.append(";");
        return sql.toString();
    }

    /**
     * This method splits a string by delimiter.
     * 
     * @param text
     *          String to be splitted.
     * @return Simple array.
     */
    public static String[] splitTokens(String text) {
        // Returns every non-empty '|' field with a trailing space added. Consecutive separators
        // produce no empty entries, so "a||b" gives {"a ", "b "}.
        StringTokenizer tokenizer = new StringTokenizer(text,
                "|");
        String tokens[] = new String[tokenizer.countTokens()];
        for (int i = 0; tokenizer.hasMoreTokens(); i++)
            tokens[i] = tokenizer.nextToken() + " ";

        return tokens;
    }

    /**
     * Gets the day of month one month after the calendar's date, minus one day.
     * 
     * @param calendar
     *          Calendar's instance.
     * @return Day of month.
     */
    public static int getLastDayOfNextMonth(Calendar calendar) {
        // Works on a clone and keeps the day of month: it goes one month ahead, then one day back,
        // so day 15 gives 14. On a day the next month lacks, Calendar clamps first, so day 31
        // before a 30-day month becomes 30 and then 29.
        Calendar copy = (Calendar) calendar.clone();
        copy.add(Calendar.MONTH, 1);
        copy.add(Calendar.DAY_OF_MONTH, -1);
        return copy.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * This method removes backslashes.
     * 
     * @param text
     *          String that has backslashes.
     * @return String without backslashes.
     */
    public static String stripBackslashes(String text) {
        // The pattern is a single literal backslash, so every backslash is removed: a\b becomes
        // ab.
        Pattern pattern = Pattern.compile("\\\\", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(text);
        return matcher.replaceAll("");
    }

    /**
     * Reads every structured postal row of a contact into address_* objects. REGION is stored as
     * address_state and NEIGHBORHOOD as address_house, the names that writeAddresses reads back.
     * Empty fields are left out, and the custom label is preferred over the localized type label
     * for address_typeName. A null cursor or any failure returns null.
     */
    public static JSONArray getPostalAddresses(Context context, String contactId) {
        Cursor cur = context.getContentResolver().query(
                android.provider.ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI,
                null,
                "contact_id=?", new String[] {
                    contactId
                }, null);
        JSONArray result = null;
        if (cur == null) return null;
        JSONArray addresses = new JSONArray();
        try {
            while (cur.moveToNext()) {
                int type = cur.getInt(cur
                        .getColumnIndex(StructuredPostal.TYPE));
                String label = cur.getString(cur
                        .getColumnIndex(StructuredPostal.LABEL));
                String region = cur.getString(cur
                        .getColumnIndex(StructuredPostal.REGION));
                String city = cur.getString(cur
                        .getColumnIndex(StructuredPostal.CITY));
                String street = cur.getString(cur
                        .getColumnIndex(StructuredPostal.STREET));
                String poBox = cur.getString(cur
                        .getColumnIndex(StructuredPostal.POBOX));
                String neighborhood = cur.getString(cur
                        .getColumnIndex(StructuredPostal.NEIGHBORHOOD));
                String postcode = cur.getString(cur.getColumnIndex(StructuredPostal.POSTCODE));
                String country = cur.getString(cur
                        .getColumnIndex(StructuredPostal.COUNTRY));
                String typeLabel = (String) android.provider.ContactsContract.CommonDataKinds.StructuredPostal
                        .getTypeLabel(
                                context.getResources(),
                                type, label);
                JSONObject address = new JSONObject();
                address.put("address_type", type);
                if (!TextUtils.isEmpty(label))
                    address.put("address_typeName", label);
                else if (!TextUtils.isEmpty(typeLabel))
                    address.put("address_typeName", typeLabel);
                if (region != null && !TextUtils.isEmpty(region))
                    address.put("address_state", region);
                if (city != null && !TextUtils.isEmpty(city))
                    address.put("address_city", city);
                if (street != null && !TextUtils.isEmpty(street))
                    address.put("address_street", street);
                if (poBox != null && !TextUtils.isEmpty(poBox))
                    address.put("address_poBox", poBox);
                if (neighborhood != null && !TextUtils.isEmpty(neighborhood))
                    address.put("address_house", neighborhood);
                if (postcode != null && !TextUtils.isEmpty(postcode))
                    address.put("address_postalCode", postcode);
                if (country != null && !TextUtils.isEmpty(country))
                    address.put("address_country", country);
                addresses.put(address);
            }
            result = addresses;
        }
        catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        cur.close();
        return result;
    }

    /**
     * Removes the last '.'-separated segment: "a.b.c" gives "a.b", and a single segment gives "".
     * StringTokenizer skips empty segments, so "a..b" gives "a".
     */
    public static String stripLastSegment(String text) {
        StringTokenizer tokenizer = new StringTokenizer(text,
                ".");
        int count = tokenizer.countTokens();
        StringBuilder builder = new StringBuilder();
        for (int j = 1; tokenizer.hasMoreTokens() && j < count; j++)
            builder.append(String.valueOf(tokenizer.nextToken()) + ".");

        String result = builder.toString();
        if (result.length() > 0)
            result = result.substring(0, result.length() - 1);
        return result;
    }

    /**
     * Formats string by year and month.
     * 
     * @param calendar
     *          Calendar.
     * @return Formatted-string.
     */
    public static String formatYearMonth(Calendar calendar) {
        // Fills a fixed two-field pattern with the year and the 1-based month, both passed as
        // decimal strings; the pattern's other characters are literal text.
        return String.format("%1$s\ub144 %2$s\uc6d4", new Object[] {
                Integer.toString(calendar.get(Calendar.YEAR)),
                Integer.toString(calendar.get(Calendar.MONTH) + 1)
        });
    }

    /**
     * Keeps only rows whose type is TYPE_CUSTOM, TYPE_WORK or TYPE_OTHER; the continue statements
     * inside the switch move on to the next cursor row. Each kept row gets organization_type, plus
     * organization_typeName, organization_company and organization_position when they are
     * non-empty. A null cursor or any failure returns null.
     */
    public static JSONArray getOrganizations(Context context, String contactId) {
        Cursor cur = context.getContentResolver().query(
                android.provider.ContactsContract.Data.CONTENT_URI,
                null, "contact_id = ? AND mimetype = ?", new String[] {
                    contactId, Organization.CONTENT_ITEM_TYPE
                }, null);
        JSONArray result = null;
        if (cur == null) return null;
        JSONArray organizations = new JSONArray();
        try {
            while (cur.moveToNext()) {
                int typeColumn = cur
                        .getColumnIndexOrThrow(Organization.TYPE);
                int labelColumn = cur
                        .getColumnIndexOrThrow(Organization.LABEL);
                int companyColumn = cur
                        .getColumnIndexOrThrow(Organization.COMPANY);
                int titleColumn = cur
                        .getColumnIndexOrThrow(Organization.TITLE);
                int type = cur.getInt(typeColumn);
                String label = cur.getString(labelColumn);
                String company = cur.getString(companyColumn);
                String title = cur.getString(titleColumn);
                switch (type) {
                case Organization.TYPE_CUSTOM:
                case Organization.TYPE_WORK:
                case Organization.TYPE_OTHER:
                    JSONObject organization = new JSONObject();
                    organization.put("organization_type", type);
                    if (!TextUtils.isEmpty(label))
                        organization.put("organization_typeName", label);
                    if (!TextUtils.isEmpty(company))
                        organization.put("organization_company", company);
                    if (!TextUtils.isEmpty(title)) {
                        organization.put("organization_position", title);
                    }
                    organizations.put(organization);
                    continue;

                default:
                    continue;
                }
            }
            result = organizations;
        }
        catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        cur.close();
        return result;
    }

    public static String getNickname(Context context, String contactId) {
        String projection[] = {
            Nickname.NAME
        };

        String selection = "contact_id=?"
                + " AND mimetype='vnd.android.cursor.item/nickname'";
        // Returns the nickname from the first matching row; a null cursor or no row gives null.
        Cursor cur = context.getContentResolver().query(
                android.provider.ContactsContract.Data.CONTENT_URI,
                projection, selection, new String[] {
                    contactId
                }, null);
        if (cur == null) return null;
        String nickname = null;
        if (cur.moveToFirst()) {
            nickname = cur.getString(cur
                    .getColumnIndex(Nickname.NAME));
        }
        cur.close();
        return nickname;
    }

    /**
     * Collects the layout references such as "name.left" or "name.width" used in an expression.
     * 
     * @param expression
     *          Expression.
     * @return List of references.
     */
    public static ArrayList extractLayoutReferences(String expression) {
        // Removes braces and turns + - * / % and parentheses into '^' before splitting, so each
        // term is one operand. A term is kept when it is a non-space name ending in .left, .top,
        // .width, .height, .bottom or .right. "{a.left + (b.width*2)}" yields the terms "a.left",
        // "", "b.width" and "2", and returns [a.left, b.width]. Hyphens inside names are split
        // like minus signs, and duplicates are kept.
        ArrayList references = new ArrayList();
        String terms[] = expression.replace("{", "").replace("}", "").replace("+", "^").replace("-", "^").replace("*", "^")
                .replace("/", "^").replace("%", "^").replace("(", "^").replace(")", "^")
                .split("\\^");
        for (int i = 0; i < terms.length; i++) {
            terms[i] = terms[i].trim();
        }
        for (int i = 0; i < terms.length; i++) {
            if (Pattern.compile("([^\\s]+(\\.(left|top|width|height|bottom|right))$)").matcher(terms[i]).matches()) {
                references.add(terms[i]);
            }
        }
        return references;
    }

    /**
     * Returns one object per website row; a row with an empty URL still yields an empty object,
     * which writeWebsites writes as an item without attributes. A null cursor or any failure
     * returns null.
     */
    public static JSONArray getWebsites(Context context, String contactId) {
        String projection[] = {
            Website.URL
        };

        String selection = "contact_id=?"
                + " AND mimetype='vnd.android.cursor.item/website'";
        Cursor cur = context.getContentResolver().query(
                android.provider.ContactsContract.Data.CONTENT_URI,
                projection, selection, new String[] {
                    contactId
                }, null);
        JSONArray result = null;
        if (cur == null) return null;
        JSONArray websites = new JSONArray();
        try {
            while (cur.moveToNext()) {
                String url = cur.getString(cur
                        .getColumnIndex(Website.URL));
                JSONObject website = new JSONObject();
                if (!TextUtils.isEmpty(url))
                    website.put("webSite", url);
                websites.put(website);
            }
            result = websites;
        }
        catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        cur.close();
        return result;
    }

    /**
     * Collects, in order, every '|' part that MOMLColor.isColor accepts. With none accepted, it
     * returns a half-transparent white followed by 0.
     */
    private static int[] parseColors(String data) {
        int defaultColors[] = {
            Color.argb(127, 255, 255, 255), 0
        };
        String parts[] = data.trim().split("\\|");
        if (parts == null || parts.length == 0) {
            return defaultColors;
        }
        int parsed[] = new int[parts.length];
        int count = 0;
        for (int j = 0; j < parsed.length; j++) {
            String part = parts[j];

            if (MOMLColor.isColor(part)) {
                parsed[count++] = MOMLColor.parseColor(part);
            }
        }

        if (count == 0) {
            return defaultColors;
        }
        int colors[] = new int[count];
        System.arraycopy(parsed, 0, colors, 0, count);
        return colors;
    }

    private static float parseFloat(String value) {
        // Thin wrapper over Float.parseFloat; text that is not a float throws
        // NumberFormatException.
        return Float.parseFloat(value);
    }

    /**
     * This method obtains event-informations of a contact.
     * 
     * @param context
     *          Context's instance.
     * @param contactId
     *          Contact-ID.
     * @return JSONArray including informations.
     */
    public static JSONArray getEvents(Context context, String contactId) {
        // Builds {schedule_type, schedule_typeName, schedule_day} for each contact event. Unlike
        // the other readers, typeName here is only the custom label, with no localized fallback,
        // and START_DATE is kept as the provider's text. A null cursor or any failure returns
        // null.
        String projection[] = {
                Event.TYPE, Event.LABEL, Event.START_DATE
        };

        String selection = "contact_id=?"
                + " AND mimetype='vnd.android.cursor.item/contact_event'";
        Cursor cur = context.getContentResolver().query(
                android.provider.ContactsContract.Data.CONTENT_URI,
                projection, selection, new String[] {
                    contactId
                }, null);
        JSONArray result = null;
        if (cur == null) return null;
        JSONArray events = new JSONArray();
        try {
            while (cur.moveToNext()) {
                int type = cur.getInt(cur
                        .getColumnIndex(Event.TYPE));
                String label = cur.getString(cur
                        .getColumnIndex(Event.LABEL));
                String startDate = cur.getString(cur
                        .getColumnIndex(Event.START_DATE));
                JSONObject event = new JSONObject();
                event.put("schedule_type", type);
                if (!TextUtils.isEmpty(label))
                    event.put("schedule_typeName", label);
                if (!TextUtils.isEmpty(startDate))
                    event.put("schedule_day", startDate);
                events.put(event);
            }
            result = events;
        }
        catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        cur.close();
        return result;
    }

    /**
     * Pushes an entry onto the top of the back-key stack after removing the first entry with the
     * same name and an equal value, so registering an existing target moves it to the top instead
     * of adding a second copy. Names are compared by reference (==), so only the same String
     * instance, such as the same literal, counts as a match.
     */
    public final void putEntry(String name, Object value) {
        for (int i = 0; i < entries.size(); i++) {
            NameValuePair entry = (NameValuePair) entries.get(i);
            if (entry.name == name && entry.value.equals(value)) {
                entries.remove(i);
                break;
            }
        }

        entries.add(new NameValuePair(name, value));
    }

    /**
     * Dispatches the back key to the registered entries, newest first, and then to the layout tree.
     * 
     * @return true if the back key was consumed.
     */
    public final boolean handleBackKey() {
        // Returns true at once while the application's lock count is positive, which consumes the
        // key. Otherwise it tries the newest entry. A handler that returns true stops the
        // dispatch, and its entry stays on the stack. Any other outcome, including an exception,
        // removes that entry and moves to the next. When the stack is empty, hasBackableChild
        // walks the layout tree and skips the windows already asked here.
        if (momlContext.getApplicationInfo().getLockCount() > 0) return true;
        ArrayList askedWindows = new ArrayList();
        entries.size();
        do {
            int size = entries.size();
            if (size <= 0) {
                return hasBackableChild(
                        momlContext.getMomlView().getRootContainer(),
                        askedWindows);
            }
            NameValuePair entry = (NameValuePair) entries.get(size - 1);
            try {
                if (entry.name.equals("NAVIGATION_SELECT")) {
                    if (entry.value instanceof String) {
                        // A NAVIGATION_SELECT value is a window id. Only a visible navigation
                        // window found under that id is asked, and one that declines is recorded
                        // so that the tree walk does not ask it again.
                        String windowId = (String) entry.value;
                        MOMLUIFrameLayout rootView = momlContext.getUIManager().findRootUIView(windowId);
                        MOMLUINavigationWindow window = null;
                        if (rootView instanceof MOMLUINavigationWindow)
                            window = (MOMLUINavigationWindow) rootView;
                        if (window != null && MOMLMisc.isViewVisible(window)) {
                            if (MOMLMisc.isTrue(window.fireEvent("onBackKey"))) {
                                return true;
                            }
                            askedWindows.add(window);
                        }
                    }
                } else if (entry.name.equals("POPUP")) {
                    if (entry.value instanceof AttributedFrameLayout) {
                        AttributedFrameLayout popup = (AttributedFrameLayout) entry.value;
                        // A popup is asked only while it is visible and still attached to a parent
                        // container.
                        if (MOMLMisc.isViewVisible(popup)
                                && popup.getParentContainer() != null
                                && MOMLMisc.isTrue(popup.fireEvent("onBackKey"))) {
                            return true;
                        }
                    }
                } else if (entry.name.equals("WEBVIEW_PAGE") &&
                        entry.value instanceof AttributedFrameLayout) {
                    AttributedFrameLayout webPage = (AttributedFrameLayout) entry.value;
                    // The web-view class is loaded by name at run time and checked with
                    // isInstance, so this branch only handles pages of that class; a failed lookup
                    // throws, and the entry is dropped like any other.
                    if (MOMLMisc.isViewVisible(webPage)
                            && Class.forName((new StringBuilder(
                                    String.valueOf("org.fenmevex.moml.framework.pub.ui.")))
                                    .append(
                                            "MOMLUIWebView").toString()).isInstance(entry.value)
                            && MOMLMisc.isTrue(webPage.fireEvent("onBackKey"))) {
                        return true;
                    }
                }
            }
            catch (Exception exception) {
            }
            // Entries that did not consume the key are discarded here, so each back press uses up
            // every entry it passes over.
            entries.remove(entries.size() - 1);
        } while (true);
    }

    /**
     * Removes entries whose name is the same String instance and whose value is equal, from
     * anywhere in the stack rather than only from the top.
     */
    public final void removeEntry(String name, Object value) {
        for (int i = 0; i < entries.size(); i++) {
            NameValuePair entry = (NameValuePair) entries.get(i);
            if (entry.name == name && entry.value.equals(value)) entries.remove(i);
        }

    }

}
