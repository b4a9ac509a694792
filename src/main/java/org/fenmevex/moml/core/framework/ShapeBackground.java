/*
 * Builds a two-state background, pressed and not pressed, from a default drawable, an optional
 * pressed drawable, up to five overlays, an optional shadow and a border. Each setter stores its
 * spec and rebuilds its drawable into stateDrawables from the current size, scale, corners and
 * shape. createBackground rebuilds everything when the size changes, then stacks the stored
 * drawables in a fixed order and applies stroke and overlay insets to both states. Each overlay's
 * inset reaches the right layer through the index that collectLayers writes into its LayerInset.
 */
package org.fenmevex.moml.core.framework;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;
import org.fenmevex.moml.framework.pub.util.MOMLColor;
import org.fenmevex.moml.framework.util.MOMLMisc;

public final class ShapeBackground {
	/**
	 * Overlay specs are kept so createBackground can rebuild the overlays at a new size.
	 */
	private String				overlay1;
	private String				overlay2;
	private String				overlay3;
	private String				overlay4;
	private String				overlay5;
	private String				border;
	private String				radius;
	private String				shadowFlag;
	private String				shape;
	/**
	 * Size and scale of the last rebuild; size starts at zero, so overlays stay null until
	 * createBackground receives a positive size.
	 */
	private int					width;
	private int					height;
	private float				scale;
	/**
	 * Eight radius values filled by setRadius and already multiplied by scale.
	 */
	private float[]				corners;
	private Drawable			defaultDrawable;
	private Drawable			pressedDrawable;
	private Drawable			shadowDrawable;
	/**
	 * Built drawables keyed by "default", "pressed", "overlay1" to "overlay5" and "border"; a null
	 * value leaves that layer out.
	 */
	final private HashMap		stateDrawables;
	/**
	 * Inset strings per overlay key, parsed into insets only when createBackground sees a new
	 * size.
	 */
	final private HashMap		overlayPaths;
	final private LayerInset[]	insets;
	final private MOMLUIFrameLayout	layout;
	
	private static String[]		overlayKeys = new String[] {"overlay1", "overlay2", "overlay3", "overlay4", "overlay5"};
	
	public ShapeBackground(MOMLUIFrameLayout containerLayout) {
		layout = containerLayout;
		corners = new float[8];
		stateDrawables = new HashMap();
		overlayPaths = new HashMap();
		insets = new LayerInset[] {new LayerInset(), new LayerInset(), new LayerInset(), new LayerInset(), new LayerInset()};
		shape = "rect";
	}
	
	final public String getOverlay1() {
		return overlay1;
	}
	
	public final void setDefaultDrawable(Drawable defaultDrawable) {
		// The wrapped drawable is stored before setBorder runs, so a non-solid border's mask
		// filter reaches the new drawable.
		stateDrawables.put("default", MomlUtils.wrapDrawableWithShape(defaultDrawable, corners, shape, width, height, scale));
		setBorder(border);
		
		this.defaultDrawable = defaultDrawable;
	}
	
	public final void setOverlay1(String overlay1) {
		LayerInset inset = insets[0];
		// The overlay gets the current size less its insets, for example width 200 with left and
		// right insets of 10 gives 180; a non-positive result gives no overlay.
		int insetWidth = inset.left + inset.right;
		int insetHeight = inset.top + inset.bottom;
		
		this.overlay1 = overlay1;
		stateDrawables.put("overlay1", createOverlay(overlay1, width - insetWidth, height - insetHeight));
	}
	
	final public String getOverlay2() {
		return overlay2;
	}
	
	public final void setPressedDrawable(Drawable pressedDrawable) {
		stateDrawables.put("pressed", MomlUtils.wrapDrawableWithShape(pressedDrawable, corners, shape, width, height, scale));
		setBorder(border);
		
		this.pressedDrawable = pressedDrawable;
	}
	
	public final void setOverlay2(String overlay2) {
		LayerInset inset = insets[1];
		int insetWidth = inset.left + inset.right;
		int insetHeight = inset.top + inset.bottom;
		
		this.overlay2 = overlay2;
		stateDrawables.put("overlay2", createOverlay(overlay2, width - insetWidth, height - insetHeight));
	}	
	
	final public String getOverlay3() {
		return overlay3;
	}
	
	public final void setOverlay3(String overlay3) {
		LayerInset inset = insets[2];
		int insetWidth = inset.left + inset.right;
		int insetHeight = inset.top + inset.bottom;
		
		this.overlay3 = overlay3;
		stateDrawables.put("overlay3", createOverlay(overlay3, width - insetWidth, height - insetHeight));
	}		
	
	final public String getOverlay4() {
		return overlay4;
	}
	
	public final void setOverlay4(String overlay4) {
		LayerInset inset = insets[3];
		int insetWidth = inset.left + inset.right;
		int insetHeight = inset.top + inset.bottom;
		
		this.overlay4 = overlay4;
		stateDrawables.put("overlay4", createOverlay(overlay4, width - insetWidth, height - insetHeight));
	}		
	
	final public String getOverlay5() {
		return overlay5;
	}
	
	public final void setOverlay5(String overlay5) {
		LayerInset inset = insets[4];
		int insetWidth = inset.left + inset.right;
		int insetHeight = inset.top + inset.bottom;
		
		this.overlay5 = overlay5;
		stateDrawables.put("overlay5", createOverlay(overlay5, width - insetWidth, height - insetHeight));
	}		
	
	final public String getBorder() {
		return border;
	}
	
	/**
	 * Takes a comma-separated left,top,right,bottom inset for overlay1, applied at the next
	 * createBackground call with a changed size.
	 */
	final public void setOverlay1Path(String path) {
		overlayPaths.put("overlay1", path);
	}
	
	final public String getRadius() {
		return radius;
	}
	
	public final void setOverlay2Path(String path) {
		overlayPaths.put("overlay2", path);
	}
	
	final public String getShadowFlag() {
		return shadowFlag;
	}
	
	public final void setOverlay3Path(String path) {
		overlayPaths.put("overlay3", path);
	}
	
	final public String getShape() {
		return shape;
	}
	
	public final void setOverlay4Path(String path) {
		overlayPaths.put("overlay4", path);
	}
	
	public final void setOverlay5Path(String path) {
		overlayPaths.put("overlay5", path);
	}
	
	
	final public Drawable createBackground(int width, int height, float scale, Rect paddings) {
		
		// Rebuilds only when width or height differs from the last call; a change of scale alone
		// keeps the drawables built at the old scale.
		if (width != this.width || height != this.height) {
			// Insets come first because the overlay setters below size each overlay from them.
			updateOverlayInsets();
			this.width = width;
			this.height = height;
			this.scale = scale; 
			
			// Radius is reapplied after scale is stored, since setRadius multiplies by scale, and
			// radii set before the first rebuild were multiplied by zero.
			setRadius(radius);
			setDefaultDrawable(defaultDrawable);
			setPressedDrawable(pressedDrawable);
			setOverlay1(overlay1);
			setOverlay2(overlay2);
			setOverlay3(overlay3);
			setOverlay4(overlay4);
			setOverlay5(overlay5);
			setBorder(border);
			setShadowFlag(shadowFlag);
		} 
		
		
		ArrayList layers = collectLayers();
		return buildStateList(layers, width, height, paddings);
	}
	
	//
	// Internals
	//
	private ArrayList collectLayers() {
		ArrayList layers;
		Drawable d;
		Drawable defDrawable;
		
		// Stacks layers from bottom to top as default, overlays 1 to 5, shadow and border,
		// skipping absent ones, and records each overlay's index; with a default, no overlay1 and
		// an overlay2, overlay2 gets index 1 and overlay1 gets -1.
		layers = new ArrayList();
		defDrawable = (Drawable)stateDrawables.get("default");
		if (defDrawable != null) {
			layers.add(defDrawable);
		}
		
		// overlays
		for (int i=0; i<overlayKeys.length; i++) {
			String key = overlayKeys[i];
	        d = (Drawable)stateDrawables.get(key);
	        if (d != null) {
	        	insets[i].layerIndex = layers.size();
	        	layers.add(d);
	        } else {
	        	insets[i].layerIndex = -1;
	        }
		}	
		
		// shadow
		if (shadowDrawable != null) {
			layers.add(shadowDrawable);
		}
		
		// border
		d = (Drawable)stateDrawables.get("border");
		if (d != null) {
			layers.add(d);
		}
		
		return layers;
	}
	
	private Drawable buildStateList(ArrayList layers, int width, int height, Rect paddings) {
		int numLayer = layers.size();
		Drawable[] normalLayers = new Drawable[numLayer];
		
		for (int i=0; i<numLayer; i++) {
			normalLayers[i] = (Drawable)layers.get(i);
		}
		
		LayerDrawable ld;
		ld = new LayerDrawable(normalLayers);
		int[] solidBorder = parseSolidBorder(border);
		applyStrokeInsets(solidBorder, ld);
		
		Drawable cd;
		cd = (Drawable)stateDrawables.get("pressed");
		// Without a pressed drawable, the pressed state is the normal stack with a shape drawable
		// from MomlUtils.createColorShapeDrawable on top.
		if (cd == null) {
			Drawable[] pressedLayers = new Drawable[numLayer+1];
			for (int i=0; i<numLayer; i++) {
				pressedLayers[i] = normalLayers[i];
			}
			pressedLayers[numLayer] = MomlUtils.createColorShapeDrawable(corners, shape, width, height, scale);
			
			cd = new LayerDrawable(pressedLayers);
		} else {
			cd = (Drawable)stateDrawables.get("default");
			
			if (cd == null) {
				// With a pressed drawable but no default, the pressed drawable goes underneath at
				// index 0 and every normal layer moves up one.
				Drawable[] pressedLayers = new Drawable[numLayer+1];
				for (int i=0; i<numLayer; i++) {
					pressedLayers[i+1] = normalLayers[i];
				}
				pressedLayers[0] = (Drawable)stateDrawables.get("pressed");
				
				cd = new LayerDrawable(pressedLayers);
			} else {
				// With both present, pressed replaces the default, which collectLayers always puts
				// at index 0.
				normalLayers[0] = (Drawable)stateDrawables.get("pressed");
				cd = new LayerDrawable(normalLayers);
			}
		}
		applyBorderInsets(solidBorder, (LayerDrawable)cd);
		
		StateListDrawable sld = new RectPaddingStateDrawable(paddings);
		
		sld.addState(new int[] { -android.R.attr.state_pressed }, ld);
		sld.addState(new int[] { android.R.attr.state_pressed }, cd);
		
		return sld;
	}
	
	private void applyInsets(LayerDrawable ld) {
		applyInsets(ld, 0);
	}
	
	/**
	 * Sets each present overlay's inset at its recorded index plus shift; overlays with index -1
	 * are skipped.
	 */
	private void applyInsets(LayerDrawable ld, int shift) {
		for (int i=0; i<insets.length; i++) { 
			LayerInset inset = insets[i];
			if (inset.layerIndex >= 0) {
				ld.setLayerInset(inset.layerIndex + shift, inset.left, inset.top, inset.right, inset.bottom);
			}
		}
	}
	
	/**
	 * Insets the bottom and top layers by half the solid border width, rounded, when that half is
	 * at least 1: width 3 gives 2 pixels, width 1 gives none. Overlay insets set afterwards win
	 * when overlay1 sits at index 0.
	 */
	private void applyStrokeInsets(int[] solidBorder, LayerDrawable ld) {
		if (solidBorder != null) {
			int width = solidBorder[1];
			float half = width / 2.0f;
			
			if (half >= 1.0f) {
				int pixels = (int)(half + 0.5f);
				ld.setLayerInset(0, pixels, pixels, pixels, pixels);
				ld.setLayerInset(ld.getNumberOfLayers()-1, pixels, pixels, pixels, pixels);
			}
		}
		applyInsets(ld);
	}
	
	/**
	 * When the pressedDrawable field is null, the top layer is the added shape drawable, so the
	 * layer under it, which holds the border when there is one, is inset too.
	 */
	private void applyBorderInsets(int[] solidBorder, LayerDrawable ld) {
		if (solidBorder != null) {
			int width = solidBorder[1];
			float half = width / 2.0f;
			
			if (half >= 1.0f) {
				int pixels = (int)(half + 0.5f);
				ld.setLayerInset(0, pixels, pixels, pixels, pixels);
				if (pressedDrawable == null) {
					ld.setLayerInset(ld.getNumberOfLayers()-2, pixels, pixels, pixels, pixels);
				}
				ld.setLayerInset(ld.getNumberOfLayers()-1, pixels, pixels, pixels, pixels);
			}
		}
		// With a pressed drawable but no default, every normal layer sits one index higher.
		int shift = (stateDrawables.get("pressed") != null && stateDrawables.get("default") == null) ? 1 : 0;
		applyInsets(ld, shift);
	}
	
	private Drawable createOverlay(String spec, int width, int height) {
		if (spec == null || width <= 0 || height <= 0) {
			return null;
		}
		
		String value = "";
		// The value is the text after the first colon; with no colon, or a colon at position 0, it
		// stays empty.
		int pos = spec.indexOf(':');
        if (pos > 0) {
        	value = spec.substring(pos+1);
        } 
        
        Drawable ret = null;
        // Only the gradation branch uses value; the color and image branches receive the whole
        // spec, and any other prefix gives no overlay.
        if (spec.startsWith("gradation")) {
        	ret = MomlUtils.createGradientDrawable(value, shape, corners, width, height, scale);
        } else if (spec.startsWith("color")) {
        	ret = MomlUtils.createColorDrawable(spec, shape, corners, width, height, scale);
        } else if (spec.startsWith("image")) {
        	ret = MomlUtils.createImageDrawable(layout.getMomlContext(), spec, layout.uiElement.getRelativePath(), shape, corners, 
        			width, height, scale); 
        } 
        
        return ret;
	}
	
	private void applyCorners() {
		Drawable d;
		for (Iterator iter = stateDrawables.values().iterator(); iter.hasNext(); ) {
			d = (Drawable)iter.next();
			MomlUtils.setCornersIfAbsent(d, corners);
		}
	}
	
	private void applyShape() {
		Drawable d;
		for (Iterator iter = stateDrawables.values().iterator(); iter.hasNext(); ) {
			d = (Drawable)iter.next();
			MomlUtils.setShapeIfAbsent(d, shape, width, height, scale);
		}	
	}
	
	/**
	 * An overlay without an inset string gets index -1 and zero insets; parseInsets sets the
	 * overlay's own number as an index that collectLayers later replaces.
	 */
	private void updateOverlayInsets() {
		for (int i=0; i<overlayKeys.length; i++) {
			String key = overlayKeys[i];
			String value = (String)overlayPaths.get(key);
			if (value != null) {
				insets[i].parseInsets(i, value, layout);
			} else {
				insets[i].layerIndex = -1;
				insets[i].left = insets[i].top = insets[i].bottom = insets[i].right = 0;
			}
		}
	}
	
	/**
	 * A solid border becomes a stroke layer; any other value, null included, removes that layer
	 * and goes to MomlUtils.applyMaskFilter for the default drawable, or overlay1 when there is no
	 * default, and for the pressed drawable.
	 */
	private void updateBorder(String value) {
		int[] solidBorder = parseSolidBorder(value);
		
		Drawable d = null;
		
		if (solidBorder != null) {
			d = MomlUtils.createStrokeDrawable(solidBorder, shape, corners, width, height, scale);
		} else {
			Drawable base = (Drawable)stateDrawables.get("default");
			if (base == null) {
				base = (Drawable)stateDrawables.get("overlay1"); 
			}
			
			MomlUtils.applyMaskFilter(value, base);
			MomlUtils.applyMaskFilter(value, (Drawable)stateDrawables.get("pressed"));
		}
		
		stateDrawables.put("border", d);
	}
	
	/**
	 * Returns the color and the width in pixels for values starting with "solid", else null. Parts
	 * after the first colon are split on '|'; a part is a color when MOMLColor.isColor accepts it
	 * and a width otherwise, and later parts override earlier ones.
	 */
	private int[] parseSolidBorder(String value) {
		if (value == null || !value.startsWith("solid")) {
			return null;
		}
		
		int color;
		float realWidth;
		
		int pos = value.indexOf(":");
		String[] params = null;
		if (pos > 0 && pos + 1 < value.length()) {
			params = value.substring(pos + 1, value.length()).split("\\|");
		}
		
		String colorSpec = "#80000000";
		String widthSpec = "1";
		if (params != null) {
			for (int i=0; i<params.length; i++) {
				if (MOMLColor.isColor(params[i])) {
					colorSpec = params[i];
				} else {
					widthSpec = params[i];
				}
			}
		}
		
		// The width is scaled by the smaller parent ratio and truncated, so "solid:4" with ratios
		// 1.5 and 2.0 gives 6; a width part that is not an integer makes Integer.parseInt throw
		// NumberFormatException.
		float scale = Math.min(layout.getParentWidthRatio(), layout.getParentHeightRatio());
		
		color = MOMLColor.parseColor(colorSpec);
		realWidth = Integer.parseInt(widthSpec) * scale;
		
		int[] solidBorder = new int[] {color, (int)realWidth};
		
		return solidBorder;
	}
	
	final public void setBorder(String value) {
		border = value;
		updateBorder(value);
	}
	
	/**
	 * A string rejected by MOMLMisc.isNotEmpty, or one with a count of values other than 1, 2, 4
	 * or 8, leaves corners and radius unchanged.
	 */
	final public void setRadius(String rad) {
		if (!MOMLMisc.isNotEmpty(rad)) {
			return;
		}
		
		String[] params = rad.trim().split(",");
		if (params.length == 1) {
			float val = MOMLMisc.parseFloatLenient(params[0]);
			val *= scale;
			for (int i=0; i<8; i++) {
				corners[i] = val;
			}
		} else if (params.length == 2) {
			float vals[] = new float[] {
				MOMLMisc.parseFloatLenient(params[0]) * scale,
				MOMLMisc.parseFloatLenient(params[1]) * scale};
			for (int i=0; i<8; i++) {
				corners[i] = vals[i % 2];
			}
		} else if (params.length == 4) {
			float vals[] = new float[] {
				MOMLMisc.parseFloatLenient(params[0]) * scale,
				MOMLMisc.parseFloatLenient(params[1]) * scale,
				MOMLMisc.parseFloatLenient(params[2]) * scale,
				MOMLMisc.parseFloatLenient(params[3]) * scale};
			for (int i=0; i<8; i++) {
				corners[i] = vals[i / 2];
			}
		} else if (params.length == 8) {
			for (int i=0; i<8; i++) {
				corners[i] = MOMLMisc.parseFloatLenient(params[i]) * scale;
			}
		} else {
			return;
		}
		
		radius = rad;
		applyCorners();
		setShadowFlag(shadowFlag);
	}
	
	/**
	 * A null flag is ignored; "true" and "false" in any case create or drop the shadow, which is
	 * built from height, shape and scale; any other value is stored and leaves the shadow as it
	 * was.
	 */
	final public void setShadowFlag(String enabled) {
		if (enabled == null) {
			return;
		}
		
		shadowFlag = enabled;
		
		if (shadowFlag.equalsIgnoreCase("true")) {
			shadowDrawable = MomlUtils.createRoundRectGradient(height, shape, scale);
		} else if (shadowFlag.equalsIgnoreCase("false")) {
			shadowDrawable = null;
		}
	}
	
	/**
	 * Drawables already built get the new shape through MomlUtils.setShapeIfAbsent; later ones are
	 * built with it directly.
	 */
	final public void setShape(String shape) {
		this.shape = shape;
		applyShape();
	}
}
