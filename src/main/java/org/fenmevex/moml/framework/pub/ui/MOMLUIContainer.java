/*
 * Builds and rebuilds a container's child views from per-orientation element profiles, and scales
 * them by ratios derived from each profile's design size. drawUI resets the container tree, loads
 * each container's layout for the current screen orientation and fires onLoad. It then runs queued
 * function calls and starts the first background sound found among the root's windows. On an
 * orientation change, existing children are detached into pendingViews and matched by id against
 * the new elements for reuse; unmatched ones are parked in a hidden container. Closing collects
 * views with hide effects into the shared static popupEffectTargets list, then either posts a hide
 * runnable or closes at once.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.fenmevex.moml.core.framework.AnimationCallback;
import org.fenmevex.moml.core.framework.AnimationUtils2;
import org.fenmevex.moml.core.framework.AttributedFrameLayout;
import org.fenmevex.moml.core.framework.ComponentElement;
import org.fenmevex.moml.core.framework.ContainerHideRunnable;
import org.fenmevex.moml.core.framework.ContainerShowRunnable;
import org.fenmevex.moml.core.framework.EventRegistry;
import org.fenmevex.moml.core.framework.FullySkippingInputStream;
import org.fenmevex.moml.core.framework.FunctionCallbackManager;
import org.fenmevex.moml.core.framework.LayoutManager;
import org.fenmevex.moml.core.framework.MOMLUIManager;
import org.fenmevex.moml.core.framework.OrientationProfile;
import org.fenmevex.moml.core.framework.OrientationProfiles;
import org.fenmevex.moml.core.framework.ScreenOrientation;
import org.fenmevex.moml.core.framework.ScriptEvaluator;
import org.fenmevex.moml.core.framework.StringMap;
import org.fenmevex.moml.core.framework.StyleResolver;
import org.fenmevex.moml.core.framework.VisibilityAnimationCallback;
import org.fenmevex.moml.framework.core.MOMLElement;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.datasource.DataSourceManager;
import org.fenmevex.moml.framework.pub.object.MOMLBackgroundSoundManager;
import org.fenmevex.moml.framework.pub.object.MOMLRes;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.pub.util.MOMLColor;
import org.fenmevex.moml.framework.util.MOMLMisc;

public class MOMLUIContainer extends MOMLUIWindow {
	/**
	 * Lazily built by getObjectApiInfo and shared by all instances.
	 */
	public static ObjectApiInfo objApiInfo;
	
    /**
     * Vertical scale factor for children; 1.0 until calcLayoutRatios runs.
     */
    public float mHeightRatio;
    /**
     * For the root only, how many pixels the current height exceeds the design height; zero
     * otherwise.
     */
    public int mGrowHeight;

    public float mWidthRatio;
    public int mGrowWidth;
    
    /**
     * Orientation the children were last built for; null forces the next loadByCurOrientation to
     * rebuild.
     */
    private ScreenOrientation currentOrientation;
    
    /**
     * Holds views the current layout did not reuse, so a later rebuild can still find them by id
     * in createUI.
     */
    private MOMLUIContainer hiddenContainer;
    /**
     * When false, the container takes its parent's ratios instead of computing its own, and
     * notifyRatioChanged passes through it.
     */
    private boolean loadedFromFile;
    private EventRegistry functions;
    /**
     * Per-orientation profiles; null means there is no layout to build and auto-fit is skipped.
     */
    private OrientationProfiles ui;
    /**
     * Style resolvers of the current profile, searched from last to first by findContainerTheme.
     */
    public ArrayList containerThemes;
    /**
     * Data source manager set by drawUI and unregistered in initContainer and remove.
     */
    private DataSourceManager dataSourceNativeList;
    /**
     * Children detached by detachChildren and waiting to be claimed by id in createUI.
     */
    private ArrayList pendingViews;
    /**
     * Two-level cache keyed by type, then by name, filled by getThemeItem.
     */
    private HashMap themeItemCache;
    /**
     * Its queued calls run at the end of drawUI.
     */
    private FunctionCallbackManager uiFunctionCallManager;
    /**
     * Set by initContainers after the first container it resets; that first container fires no
     * onUnLoad.
     */
    private boolean wasInitialized;
    private ArrayList stringRes;
    /**
     * Built from stringRes by setStringRes.
     */
    private HashMap langResMap;
    
    /**
     * Fetched again from the moml view on each drawUI.
     */
    private MOMLBackgroundSoundManager backgroundSoundManager;
    
    /**
     * Builds a bare container with unit ratios. The other constructor uses this form for its
     * hidden container, and it leaves hiddenContainer and pendingViews unset.
     */
    public MOMLUIContainer(MOMLContext momlContext) {
		super(momlContext);

        mWidthRatio = 1.0f;
        mHeightRatio = 1.0f;

        dataSourceNativeList = null;
        themeItemCache = new HashMap();
	}
    
    
    /**
     * Full constructor; each container built this way gets its own hidden container for parked
     * views.
     */
    public MOMLUIContainer(MOMLContext momlContext, MOMLUIFrameLayout parentLayout, ComponentElement element) {
		super(momlContext, parentLayout, element);
		

        mWidthRatio = 1.0f;
        mHeightRatio = 1.0f;

        dataSourceNativeList = null;
        themeItemCache = new HashMap();
        
        hiddenContainer = new MOMLUIContainer(momlContext);
        pendingViews = new ArrayList();
	}


	/**
	 * Turns the width part of a settings string into a horizontal scale. "fixed" keeps 1.0. A
	 * positive design width gives the layout value at index 2 times the parent ratio, divided by
	 * that width: 720 at parent ratio 1.0 against "480" gives 1.5. Zero silently keeps 1.0. A
	 * negative number also keeps 1.0 but reports invalidValue. Any other non-numeric text throws
	 * NumberFormatException from parseInt.
	 */
	private float calcWidthRatio(String setting) {
        float parentRatio = getParentWidthRatio();
        float ratio = 1.0f;
        if(!setting.equals("fixed")) {
            int designWidth = Integer.parseInt(setting.trim());
            if(designWidth > 0) {
                ratio = getLayoutValue(2) * parentRatio / designWidth;
            } else if(designWidth != 0) {
                getMomlContext().setError("invalidValue", null, "<UI> layout width = " + setting);
            }
        }
        return ratio;
    }

    /**
     * Vertical counterpart of calcWidthRatio: it uses the layout value at index 3 and reports a
     * negative design height the same way.
     */
    private float calcHeightRatio(String setting) {
        float parentRatio = getParentHeightRatio();
        float ratio = 1.0f;
        if(!setting.equals("fixed")) {
            int designHeight = Integer.parseInt(setting.trim());
            if(designHeight > 0) {
                ratio = getLayoutValue(3) * parentRatio / designHeight;
            } else if(designHeight != 0) {
                getMomlContext().setError("invalidValue", null, "<UI> layout height = " + setting);
            }
        }
        return ratio;
    }
    
    /**
     * Compares the default display's current width and height: a taller-than-wide display counts
     * as portrait, a wider one as landscape.
     */
    private boolean isPortrait() {
        Display d = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int width = d.getWidth();
        int height = d.getHeight();
        if (height > width ) {
            return true;
        }
        if ( width == height ) {
            // square screen: treat the natural rotation as portrait
            if ( Surface.ROTATION_0 == d.getOrientation() ) {
                return true;
            }
            return false;
        }
        return false;
    }
    
	/**
	 * Returns the "width,height" design settings of the profile for the current orientation, where
	 * each part is "fixed" or a pixel count. Falls back to "fixed,fixed" when there are no
	 * profiles or no profile under that orientation's name, so the fallback still splits into two
	 * parts.
	 */
	private String getOrientationSettings() {
		int orientation;
		String s = "fixed,fixed";

		if(this.isPortrait()) {
			orientation = ScreenOrientation.PORTRAIT.ordinal();
		} else {
			orientation = ScreenOrientation.LANDSCAPE.ordinal();
		}

		String orientationName = OrientationProfile.ORIENTATION_NAMES[orientation];
		if(this.ui != null) {
			OrientationProfile profile = this.ui.findProfile(orientationName);
			if(profile != null) {
				s = profile.getSettings();
			}
		}

		return s;
	}
    
	/**
	 * Only sources with the "embed:" prefix are loaded, as an app asset decoded through
	 * FullySkippingInputStream. Any other source, a missing asset or a decode failure yields null
	 * after the exception is printed; setBackground then treats the string as a color.
	 */
	private static Bitmap loadBitmap(Context context, String src) {
        Bitmap bitmap = null;

        try {
            if(src.startsWith("embed:")) {
                String assetPath;
                InputStream inStream;
                
                assetPath = src.substring(7);
                inStream = context.getAssets().open(assetPath);
                if(inStream != null) {
                    bitmap = BitmapFactory.decodeStream(new FullySkippingInputStream(inStream));
                }
            }
        } catch (Exception e) {
        	e.printStackTrace();
        }

        return bitmap;
    }
    
    /**
     * Only the root, and only when it has profiles, is fitted. A rectangle starting at 0,0 means
     * the view fills the screen, so the background is cleared. Otherwise the bars around it show
     * the application's auto-fit background image or color. The rectangle is then written back as
     * the layout value string "x,y,w,h".
     */
    private void applyAutoFit() {
        if(ui == null) {
            return;
        }
        
        if (id.equals("root")) {
            int[] ints = getAutoFitViewXYWH();
            if (ints != null) {
                int x = ints[0], y = ints[1], w = ints[2], h = ints[3];
                if (x == 0 && y == 0) {
                    this.getMomlContext().getMomlView().setBackgroundDrawable(null);
                } else {
                    setBackground(this.getWindowContext(), this.getMomlContext().getMomlView(), this.getMomlContext().getApplicationInfo().getAutoFitBackgroundImg());
                }
                setLayoutValue(String.format("%d,%d,%d,%d", x, y, w, h));
            }
        }
    }
    
    /**
     * A loadable bitmap is tiled in both directions. Otherwise the string is parsed as a color,
     * and if parsing throws the preset fallback color is used, so the view always gets some
     * background.
     */
    private static void setBackground(Context context, View view, String background) {
        Bitmap bitmap = loadBitmap(context, background);
        int color;
        if(bitmap != null) {
            BitmapDrawable drawable = new BitmapDrawable(bitmap);
            drawable.setTileModeX(Shader.TileMode.REPEAT);
            drawable.setTileModeY(Shader.TileMode.REPEAT);
            view.setBackgroundDrawable(drawable);
        } else {
            color = -16777216;
            
            try {
                color = MOMLColor.parseColor(background);
            } catch (Exception e) {
                ;
            }

            view.setBackgroundColor(color);
        }

    }
    
    /**
     * Recomputes the ratios and, for the root, the grow amounts. A change is pushed down the tree
     * only when either ratio differs from its previous value, which avoids a full onRatioChanged
     * pass on every load.
     */
    public void calcLayoutRatios() {
        mGrowWidth = 0;
        mGrowHeight = 0;
        float oldWidthRatio = this.mWidthRatio;
        float oldHeightRatio = this.mHeightRatio;

        if(!loadedFromFile) {

            // Inline containers scale exactly like their parent.
            this.mWidthRatio = this.getParentWidthRatio();
            this.mHeightRatio = this.getParentHeightRatio();
            if(oldWidthRatio != this.mWidthRatio || oldHeightRatio != this.mHeightRatio) {
                this.notifyRatioChanged(this);
            }
        } else {
            String s = this.getOrientationSettings();
            String[] sf = s.split(",");
            // Grow is the surplus of the actual size over the design size. For example, a root
            // 1080 wide with settings "720,fixed" gets mGrowWidth 360 and mGrowHeight 0.
            if(this.id.equals("root")) {
                int width, height;
                if(!sf[0].equals("fixed")) {
                    width = (int) getLayoutValue(2);
                    mGrowWidth = width - Integer.parseInt(sf[0]);
                }
                if(!sf[1].equals("fixed")) {
                    height = (int) getLayoutValue(3);
                    mGrowHeight = height - Integer.parseInt(sf[1]);
                }
            }

            this.mWidthRatio = this.calcWidthRatio(sf[0]);
            this.mHeightRatio = this.calcHeightRatio(sf[1]);
            if(oldWidthRatio != this.mWidthRatio || oldHeightRatio != this.mHeightRatio) {
                this.notifyRatioChanged(this);
            }
        }

    }
    
    /**
     * Resets the whole subtree, closing plain views and firing onUnLoad on containers.
     */
    public void clear() {
        initContainers(this);
    }
    
    public void close() {
    	momlClose();
    }
    
    /**
     * Static entry that runs the final part of a close for the given container.
     */
    public static void completeClose(MOMLUIContainer container) {
        container.finishClose();
    }
    
    /**
     * The container argument is not used; the targets come from the shared list.
     */
    public static void runPopupEffectsFor(MOMLUIContainer container, boolean show, AnimationCallback callback) {
    	runPopupEffects(show, callback);
    }
    
    /**
     * Starts showEffect or hideEffect on each queued target, each wrapped in a
     * VisibilityAnimationCallback bound to that target and direction. The list is then emptied, so
     * a target is animated once per queueing.
     */
    private static void runPopupEffects(boolean show, AnimationCallback callback) {
        if(popupEffectTargets != null) {

            for(int i = 0; i < popupEffectTargets.size(); ++i) {
                AttributedFrameLayout target = (AttributedFrameLayout)popupEffectTargets.get(i);
                AnimationUtils2.register(target);

                target.checkAndApplyViewEffect(show ? "showEffect":"hideEffect", new VisibilityAnimationCallback(callback).bind(target, show));
            }

            popupEffectTargets.clear();
        }

    }
    
    /**
     * True if any queued target reports usePopupEffect; the loop stops at the first match.
     */
    private static boolean hasPopupEffectTargets() {
        if(popupEffectTargets == null) {
            return false;
        }
        
        boolean found = false;
        for(int i = 0; i < popupEffectTargets.size() && !found; ++i) {
            AttributedFrameLayout target = (AttributedFrameLayout)popupEffectTargets.get(i);
            if(target.usePopupEffect()) {
                found = true;
            }
        }

        return found;
    }
    
    /**
     * Makes every queued target invisible; setPreVisibility calls this before it posts the show
     * runnable.
     */
    private static void hideAllPopupTargets() {
        if(popupEffectTargets == null) {
            return;
        }
        
        for(int i = 0; i < popupEffectTargets.size(); ++i) {
            ((AttributedFrameLayout)popupEffectTargets.get(i)).setVisibility(View.INVISIBLE);
        }

    }
    
    /**
     * Lets static code reach the superclass close, bypassing this class's momlClose override.
     */
    private static boolean momlCloseBase(MOMLUIContainer container) {
        return container.superMomlClose();
    }
    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }
    
        
    /**
     * Resolves the view for an element by id. A detached view in pendingViews is preferred, then
     * one parked in the hidden container, and a new component is created only if neither exists. A
     * reused view gets the new element. If it sits under another parent it is moved. If it already
     * sits under parentLayout, it is brought to the front and reinserted in childViews at the
     * next-add index, which is then advanced, so reused children end up in element order. With
     * duplicate ids, the first pending match wins.
     */
    public MOMLUIFrameLayout createUI(MOMLUIFrameLayout parentLayout, ComponentElement uiElement) {
        MOMLUIFrameLayout view = null;
        String viewId = uiElement.getAttrValue("id");

        int i;
        for(i = 0; i < this.pendingViews.size(); ++i) {
            if(((MOMLUIFrameLayout)this.pendingViews.get(i)).id.equals(viewId)) {
                view = (MOMLUIFrameLayout)this.pendingViews.get(i);
                this.pendingViews.remove(i);
                break;
            }
        }

        if(view == null) {
            view = this.hiddenContainer.findUIViewById(viewId, false);
        }

        if(view == null) {
        	view = uiElement.createComponent(this.getMomlContext(), parentLayout);
        } else {
            view.uiElement = uiElement;
            MOMLUIFrameLayout currentParent = view.getParentView();
            if(currentParent != parentLayout) {
                if(currentParent != null) {
                    view.getParentView().removeView(view);
                }

                parentLayout.addView(view);
            } else {
                parentLayout.bringChildToFront(view);
                parentLayout.childViews.remove(view);
                i = parentLayout.getNextChildAddViewIndex();
                parentLayout.childViews.add(i, view);
                parentLayout.setNextChildAddViewIndex(i + 1);
            }
        }

        return view;
    }
    
    /**
     * Falls back from the container's own themes to the root theme, then the default theme;
     * returns null only if none has the key.
     */
    private HashMap findTheme(String key) {
        HashMap theme = this.findContainerTheme(key);
        if(theme == null) {
            theme = this.getMomlContext().getThemeManager().getRootTheme().getStyle(key);
        }

        if(theme == null) {
            theme = this.getMomlContext().getThemeManager().getDefaultTheme().getStyle(key);
        }

        return theme;
    }
    
    /**
     * Searches from the last resolver to the first, so later entries override earlier ones for the
     * same key; null resolvers are skipped.
     */
    private HashMap findContainerTheme(String key) {
        if(this.containerThemes == null) {
            return null;
        } else {
            for(int i = this.containerThemes.size() - 1; i >= 0; --i) {
                StyleResolver resolver = (StyleResolver)this.containerThemes.get(i);
                if(resolver != null) {
                    HashMap style = resolver.getStyle(key);
                    if(style != null) {
                        return style;
                    }
                }
            }

            return null;
        }
    }
    
    /**
     * Depth-first walk that calls onRatioChanged. Containers loaded from a file, and everything
     * below them, are skipped because they compute their own ratios.
     */
    private void notifyRatioChanged(MOMLUIFrameLayout layout) {
        int size = layout.childViews.size();
        for(int i = 0; i < size; ++i) {
            MOMLUIFrameLayout child = (MOMLUIFrameLayout)layout.childViews.get(i);
            if(!isLoadedFromFileContainer(child)) {
                child.onRatioChanged();
                this.notifyRatioChanged(child);
            }
        }
    }
    
    /**
     * The reset, data source binding, load and onLoad all run inside one UI manager batch, and
     * this container's pending layout is dropped before the batch ends. The initial update and
     * visibility handling come after the batch.
     */
    public void drawUI(DataSourceManager manager) {
        MOMLUIManager uiManager = this.getMomlContext().getUIManager();
        uiManager.beginBatch();
        this.initContainers(this);
        this.setDataSourceManager(manager);
        this.loadContainers(this);
        this.fireEvent("onLoad");
        uiManager.removePendingLayout(this);
        uiManager.endBatch();
        this.initialUpdate();
        this.setPreVisibility(this, this.getVisibility(), this.getVisibility(), this.getVisibility());

        new StringBuilder("drawUI() end....   ")
        .append(this.id);
        // Queued function calls run only once the tree is built and updated.
        if(this.uiFunctionCallManager != null) {
            this.uiFunctionCallManager.executeAll();
        }

        
        
        // The sound search starts from the root container, whichever container is being drawn, and
        // stops at the first window that plays a sound.
        backgroundSoundManager = this.getMomlContext().getMomlViewInternal().getBackgroundSound();
       
        
        if(backgroundSoundManager != null) {
        	MOMLUIContainer root = this.getMomlContext().getMomlViewInternal().getRootContainer();
        	for(int i=0,length=root.childViews.size(); i<length; i++) {
        		if(playBackgroundSound((MOMLUIFrameLayout)root.childViews.get(i))) {
        			break;
        		}
        	}
        }
    }

    /**
     * Depth-first over windows only. Each window's own backgroundSound is checked before its
     * descendants, and children that are not windows are neither checked nor descended into.
     * Returns true once a sound has been played.
     */
    private boolean playBackgroundSound(MOMLUIFrameLayout contaier) {
    	for(int i=0,length=contaier.childViews.size(); i<length; i++) {
			MOMLUIFrameLayout child = (MOMLUIFrameLayout)contaier.childViews.get(i);
			if(child instanceof MOMLUIWindow) {
				MOMLUIWindow screen = (MOMLUIWindow)child;
				String backgroundSound = screen.getAttrValue("backgroundSound"); 
				if(backgroundSound != null && !backgroundSound.equals("")) {
			    	backgroundSoundManager.play(backgroundSound);
			    	return true;
			    }
				if(playBackgroundSound(child)) {
					return true;
				}
			}
		}
    	return false;
    }
    
    /**
     * Computes a centered rectangle inside the moml view that keeps the design aspect ratio, for
     * the root only. If either design part is "fixed" or not a number, the full view is returned.
     * Within the application's tolerance the full view is kept; beyond it, the overlong dimension
     * shrinks and is centered. Example: view 1080x1920 with design "600,800" gives view aspect
     * 0.5625 against design aspect 0.75, a mismatch of 0.25. Above tolerance, height becomes 1080
     * / 0.75 = 1440 and y = (1920 - 1440) / 2 = 240, giving {0, 240, 1080, 1440}.
     */
    public int[] getAutoFitViewXYWH() {
        if(this.ui == null) {
            return null;
        } else if(this.id.equals("root")) {
            int viewWidth = this.getMomlContext().getMomlView().getWidth();
            int viewHeight = this.getMomlContext().getMomlView().getHeight();
            String settings = this.getOrientationSettings();
            String[] parts = settings.split(",");
            float designWidth = 0.0F;
            float designHeight = 0.0F;

            try {
                designWidth = Float.parseFloat(parts[0]);
                designHeight = Float.parseFloat(parts[1]);
            } catch (NumberFormatException e) {
                ;
            }

            int x = 0;
            int y = 0;
            int w = viewWidth;
            int h = viewHeight;
            if(designWidth != 0.0F && designHeight != 0.0F) {
                float viewAspect = (float)viewWidth / (float)viewHeight;
                float designAspect = designWidth / designHeight;
                float tolerance = this.getMomlContext().getApplicationInfo().getAutoFitToleranceRatio();
                // Mismatch is 0 for equal aspects and approaches 1 as they diverge, whichever of
                // the two is larger.
                float mismatch = 1.0F - Math.min(viewAspect, designAspect) / Math.max(viewAspect, designAspect);
                if(mismatch > tolerance) {
                    int fitted;
                    if(viewAspect < designAspect) {
                        fitted = (int)((float)viewWidth / designAspect);
                        h = fitted;
                        w = viewWidth;
                        x = 0;
                        y = (viewHeight - fitted) / 2;
                    } else {
                        fitted = (int)((float)viewHeight * designAspect);
                        w = fitted;
                        h = viewHeight;
                        x = (viewWidth - fitted) / 2;
                        y = 0;
                    }
                }
            }

            return new int[]{x, y, w, h};
        } else {
            return null;
        }
    }
    
    public DataSourceManager getDataSourceNativeList() {
        return this.dataSourceNativeList;
    }
    
    /**
     * An unset src reads as the empty string, so onInitialUpdate opens nothing.
     */
    @Override
    protected String getDefaultAttrValue(String name) {
        return name.equals("src")?"":super.getDefaultAttrValue(name);
    }
    
    public EventRegistry getFunctions() {
        return this.functions;
    }

    public float getHeightRatio() {
        return this.mHeightRatio;
    }
    
    public HashMap getLangResMap() {
        return this.langResMap;
    }
    
    /**
     * Returns the design size, substituting the actual size for any "fixed" part: the moml view's
     * size for the root, the container's own size otherwise. For example, "fixed,800" on a root
     * 1080 wide gives {1080, 800}.
     */
    public int[] getOrientationSizeArray() {
        String settings = this.getOrientationSettings();
        int[] size = new int[2];
        String[] parts = settings.split(",");
        if(parts[0].equals("fixed")) {
            if(this.id.equals("root")) {
                size[0] = this.getMomlContext().getMomlView().getWidth();
            } else {
                size[0] = this.getWidth();
            }
        } else {
            size[0] = Integer.parseInt(parts[0]);
        }

        if(parts[1].equals("fixed")) {
            if(this.id.equals("root")) {
                size[1] = this.getMomlContext().getMomlView().getHeight();
            } else {
                size[1] = this.getHeight();
            }
        } else {
            size[1] = Integer.parseInt(parts[1]);
        }

        return size;
    }

    private ScreenOrientation getScreenOrientation() {
    	 ScreenOrientation orientation = ScreenOrientation.PORTRAIT;

        return this.isPortrait()?ScreenOrientation.PORTRAIT:ScreenOrientation.LANDSCAPE;
    }
    
    public ArrayList getStringRes() {
        return this.stringRes;
    }
    
    /**
     * Looks up a style by type and name, with the double quote as separator. It tries the key
     * type"name, then type", then "name; for type button and name ok, the keys are button"ok,
     * button" and "ok. Null arguments count as empty strings. The result, including null, is
     * cached per type and name, so a missing style is not searched again until initContainer
     * clears the cache.
     */
    public HashMap getThemeItem(String type, String name) {
        if(name == null) {
            name = "";
        }

        if(type == null) {
            type = "";
        }

        HashMap cacheByName = (HashMap)this.themeItemCache.get(type);
        StringMap cached = null;
        if(cacheByName != null) {
            cached = (StringMap)cacheByName.get(name);
        }

        if(cached != null) {
            return cached.map;
        } else {
            HashMap theme = this.findTheme(type + "\"" + name);
            if(theme == null) {
                theme = this.findTheme(type + "\"");
            }

            if(theme == null) {
                theme = this.findTheme("\"" + name);
            }

            // Wrapping the result in StringMap lets a cached null be told apart from a name that
            // was never looked up.
            StringMap entry = new StringMap((byte) 0);
            entry.map = theme;
            if(cacheByName == null) {
                cacheByName = new HashMap();
                this.themeItemCache.put(type, cacheByName);
            }

            cacheByName.put(name, entry);
            return theme;
        }
    }
    
    public float getWidthRatio() {
        return this.mWidthRatio;
    }
    
    public OrientationProfiles getmUI() {
        return this.ui;
    }
    
    /**
     * Resets this container alone. It clears the theme cache, forgets the orientation so the next
     * load rebuilds, empties both the visible and the hidden children, and unregisters its data
     * source manager.
     */
    public void initContainer() {
        this.themeItemCache.clear();
        this.currentOrientation = null;
        this.removeAllViews();
        this.hiddenContainer.removeAllViews();
        if(this.dataSourceNativeList != null) {
            this.dataSourceNativeList.removeDataSourceManager(this.getMomlContext().getId(), this.dataSourceNativeList.managerId);
            this.dataSourceNativeList = null;
        }

    }
   
    /**
     * Post-order walk, children from last to first, so inner views are reset before their
     * containers. Containers are reset and fire onUnLoad, except the very first container this
     * instance ever resets, which only sets wasInitialized. Other views are closed.
     */
    public void initContainers(MOMLUIFrameLayout layout) {
        for(int i = layout.childViews.size() - 1; i >= 0; --i) {
            this.initContainers((MOMLUIFrameLayout)layout.childViews.get(i));
        }

        if(layout instanceof MOMLUIContainer) {
            MOMLUIContainer container = (MOMLUIContainer)layout;
            container.initContainer();
            if(this.wasInitialized) {
                container.fireEvent("onUnLoad");
            } else {
                this.wasInitialized = true;
            }
        } else {
            layout.momlClose();
        }

    }
    
    /**
     * Searches for the id within a call context built from this container and the given context's
     * caller.
     */
    public boolean isExist(CallContext context, String viewId) {
        CallContext searchContext = new CallContext(this, context.getCaller(), true);
        this.getMomlContext().getUIManager();
        return MOMLUIManager.findViewInContext(searchContext, viewId, false) != null;
    }

    public boolean isLoadedFromFile() {
        return this.loadedFromFile;
    }
    
    /**
     * Applies auto-fit and ratios first, and mirrors them into the hidden container so parked
     * views scale the same way. Children are rebuilt only when the resolved orientation differs
     * from the last one built, or when nothing has been built yet. Existing children are detached
     * into pendingViews, each element of the profile's lock modes is built with views reused by
     * id, and unclaimed views are moved into the hidden container.
     */
    public void loadByCurOrientation(ScreenOrientation orientation) {
        this.applyAutoFit();
        this.calcLayoutRatios();
        this.copyRatiosToHidden();
        if(this.ui != null) {
            ScreenOrientation resolved = this.ui.resolveOrientation(orientation);
            if(this.currentOrientation == null || resolved != this.currentOrientation) {
                OrientationProfile profile = this.ui.findProfile(OrientationProfile.ORIENTATION_NAMES[resolved.ordinal()]);
                this.containerThemes = profile.getExtraModes();
                this.detachChildren(this, true);
                int count = profile.getLockModes().size();

                int i;
                for(i = 0; i < count; ++i) {
                    this.makeUIFromElements(this, (MOMLElement)profile.getLockModes().get(i), this.parentDataSourceId, this.parentDataSourcePos);
                }

                // views not reused by the new layout are parked in the hidden container
                for(i = 0; i < this.pendingViews.size(); ++i) {
                    MOMLUIFrameLayout pending = (MOMLUIFrameLayout)this.pendingViews.get(i);
                    MOMLUIFrameLayout pendingParent = pending.getParentView();
                    if(pendingParent != null) {
                        pendingParent.removeView(pending);
                    }

                    this.hiddenContainer.addView(pending);
                }

                this.pendingViews.clear();
                this.currentOrientation = resolved;
            }
        }
    }
    
    private void copyRatiosToHidden() {
        this.hiddenContainer.mWidthRatio = this.mWidthRatio;
        this.hiddenContainer.mHeightRatio = this.mHeightRatio;
        this.hiddenContainer.mGrowWidth = this.mGrowWidth;
        this.hiddenContainer.mGrowHeight = this.mGrowHeight;
    }
    
    private static boolean isLoadedFromFileContainer(MOMLUIFrameLayout layout) {
        return layout instanceof MOMLUIContainer?((MOMLUIContainer)layout).loadedFromFile:false;
    }

    /**
     * A container first builds its own children, then the inline containers nested in it, and then
     * the layout manager lays out the result. Containers loaded from a file further down are
     * handled afterwards by loadChildLayouts, each with its own full pass.
     */
    public void loadContainers(MOMLUIFrameLayout layout) {
        if(layout instanceof MOMLUIContainer) {
            MOMLUIContainer container = (MOMLUIContainer)layout;

            container.loadLayout();
            this.loadNestedContainers(layout);

            
            LayoutManager layoutManager = new LayoutManager(container.getMomlContext());
            layoutManager.performLayout(container);
            layoutManager.updateLayoutTree(container);
        }
        this.loadChildLayouts(layout);
    }

    public void loadLayout() {
        this.loadByCurOrientation(this.getScreenOrientation());
    }
    
    /**
     * A null element yields null. Attributed views receive their data source position and layout
     * attributes before setChildElement, which containers use to build profiles from the element's
     * children.
     */
    public MOMLUIFrameLayout makeUIFromElements(MOMLUIFrameLayout parentLayout, MOMLElement element, String dataSourceId, int dataSourcePos) {
        if(element == null) {
            return null;
        } else {
            ComponentElement componentElement = (ComponentElement)element;
            MOMLUIFrameLayout view = this.createUI(parentLayout, componentElement);
            if(view instanceof AttributedFrameLayout) {
                AttributedFrameLayout attributedView = (AttributedFrameLayout)view;
                attributedView.setParentDataSourceInfo(dataSourceId, dataSourcePos);
                attributedView.setLayoutAttrs(element.getAttributes());
                attributedView.updateLayoutMOMLAttribute();
                attributedView.setChildElement(componentElement, dataSourceId, dataSourcePos);
            }

            return view;
        }
    }
    
    /**
     * Loads nested inline containers parent before child, so each reads its parent's already
     * updated ratios. The walk stops at containers loaded from a file, which loadChildLayouts
     * handles separately.
     */
    private void loadNestedContainers(MOMLUIFrameLayout layout) {
        int size = layout.childViews.size();
        for(int i = 0; i < size; ++i) {
            MOMLUIFrameLayout child = (MOMLUIFrameLayout)layout.childViews.get(i);
            if(child instanceof MOMLUIContainer) {
                MOMLUIContainer container = (MOMLUIContainer)child;
                if(container.isLoadedFromFile()) {
                    continue;
                }
                container.loadLayout();
            }

            this.loadNestedContainers(child);
        }

    }

    /**
     * Works on a copy of childViews because removeView changes the list during the walk, and
     * resets the next-add index so reused children are reinserted from the front. Views whose id
     * starts with "__" are removed for good. Others go into pendingViews and, when keepAttached is
     * true, stay in place for createUI to reposition. Nested containers are not descended into.
     * Below an internal view keepAttached becomes false, so its descendants are detached rather
     * than left under a removed view.
     */
    private void detachChildren(MOMLUIFrameLayout parent, boolean keepAttached) {
        ArrayList children = new ArrayList(parent.childViews);
        parent.setNextChildAddViewIndex(0);
        
        for(Iterator it = children.iterator(); it.hasNext(); ) {
            MOMLUIFrameLayout child = (MOMLUIFrameLayout)it.next();
            // ids starting with "__" mark internal views that are discarded instead of reused
            boolean internal = child.id.startsWith("__");
            if(!(child instanceof MOMLUIContainer)) {
                this.detachChildren(child, !internal && keepAttached);
            }

            if(!internal) {
                this.pendingViews.add(child);
                if(keepAttached) {
                    continue;
                }
            } else {
                child.remove();
            }

            parent.removeView(child);
        }

    }
    
    /**
     * Finds containers loaded from a file anywhere below, passing through inline ones, and gives
     * each a full loadContainers pass; their own subtrees are not walked here.
     */
    private void loadChildLayouts(MOMLUIFrameLayout layout) {
        for(int i = 0; i < layout.childViews.size(); ++i) {
            MOMLUIFrameLayout child = (MOMLUIFrameLayout)layout.childViews.get(i);
            if(child instanceof MOMLUIContainer) {
                MOMLUIContainer container = (MOMLUIContainer)child;
                if(container.isLoadedFromFile()) {
                    this.loadContainers(container);
                    continue;
                }
            }

            this.loadChildLayouts(child);
        }

    }

    /**
     * Queues this subtree's views that use a popup effect and have a hideEffect. If any queued
     * view uses a popup effect, a hide runnable is posted with no delay instead of closing now.
     * Otherwise the list is cleared and the superclass close runs at once. Always returns true.
     */
    @Override
    public boolean momlClose() {
    	addPopupEffectTarget(this);
    	
        if(popupEffectTargets != null && popupEffectTargets.size() > 0) {
            if(hasPopupEffectTargets()) {
            	getHandler().postDelayed(new ContainerHideRunnable(this).asRunnable(), 0);
            } else {
            	finishClose();
            }
        } else {
        	finishClose();
        }

        return true;
    }
    
    /**
     * Fires eventName on every container in the subtree: parents before children, or children
     * before parents when childrenFirst is true.
     */
    public void notifyContainers(boolean childrenFirst, MOMLUIFrameLayout layout, String eventName) {
        if(!childrenFirst && layout instanceof MOMLUIContainer) {
            ((MOMLUIContainer)layout).fireEvent(eventName);
        }

        for(int i = 0; i < layout.childViews.size(); ++i) {
            this.notifyContainers(childrenFirst, (MOMLUIFrameLayout)layout.childViews.get(i), eventName);
        }

        if(childrenFirst && layout instanceof MOMLUIContainer) {
            ((MOMLUIContainer)layout).fireEvent(eventName);
        }

    }
    
    /**
     * A container with a src attribute loads it once the initial update has run.
     */
    @Override
    public void onInitialUpdate() {
        super.onInitialUpdate();
        String src = this.getAttrValue("src");
        if(MOMLMisc.isNotEmpty(src)) {
            this.open(new CallContext(this, this, true), src, null);
        }

    }
    
    
    /**
     * The url is resolved against the caller's relative path, but loaded with this container on
     * both sides of the call context; an empty target becomes "caller".
     */
    public void open(CallContext context, String url, String target) {
        String resolvedUrl = MOMLMisc.resolveUrl(context.getRelativePath(), url);
        ScriptEvaluator.loadUiFromUrl(new CallContext(this, this, true), resolvedUrl, !MOMLMisc.isNotEmpty(target)?"caller":target, null);
    }
	
    
    /**
     * Fires onUnLoad after the superclass removal, then unregisters the data source manager
     * without clearing the field.
     */
    @Override
    public void remove() {
        super.remove();
        this.fireEvent("onUnLoad");
        if(this.dataSourceNativeList != null) {
            this.dataSourceNativeList.removeDataSourceManager(this.getMomlContext().getId(), this.dataSourceNativeList.managerId);
        }

    }
    
    /**
     * Applies only to containers without profiles. Portrait and landscape both get the same child
     * elements, and the container is marked as not loaded from a file, so it inherits its parent's
     * ratios. Once profiles exist, for example from a loaded file, the element's children are
     * ignored.
     */
    @Override
    public void setChildElement(ComponentElement childElement, String dataSourceId, int dataSourcePos) {
        if(this.ui == null) {
            OrientationProfiles profiles = new OrientationProfiles();
            profiles.addProfile(new OrientationProfile("portrait", "", childElement.getChilds(), null));
            profiles.addProfile(new OrientationProfile("landscape", "", childElement.getChilds(), null));
            this.setLoadedFromFile(false);
            this.setUI(profiles);
        }
    }
    
    public void setDataSourceManager(DataSourceManager manager) {
        this.dataSourceNativeList = manager;
    }
    
    /**
     * A null registry leaves the current one in place; a new one is stored and its entries are
     * invoked at once with no caller.
     */
    public void setFunctions(EventRegistry registry) {
        if(registry != null) {
            this.functions = registry;
            this.functions.invokeEntries(new CallContext(this, null, true));
        }

    }
    
    public void setLoadedFromFile(boolean loaded) {
        this.loadedFromFile = loaded;
    }
    
    @Override
    protected void setMOMLAttribute() {
        super.setMOMLAttribute();
        this.parseLayoutAttrScript("src");
    }
    
    /**
     * Acts only after the initial update and while attached to a handler. If any queued view uses
     * a popup effect, all queued views are hidden and a show runnable is posted with no delay;
     * otherwise the queue is just emptied.
     */
    @Override
    public void setPreVisibility(AttributedFrameLayout view, int visibility, int oldVisibility, int parentVisibility) {
        super.setPreVisibility(view, visibility, oldVisibility, parentVisibility);
        if(this.isInitialUpdated) {
            if(this.getHandler() != null) {
                if(hasPopupEffectTargets()) {
                    Handler handler = this.getHandler();
                    if(handler == null) {
                        return;
                    }

                    hideAllPopupTargets();
                    handler.postDelayed(new ContainerShowRunnable(this), 0);
                } else {
                    popupEffectTargets.clear();
                }
            }
        }
    }
    
    /**
     * Unlike onInitialUpdate, this opens the source right away, without checking whether it is
     * empty.
     */
    public void setSrc(String src) {
        this.setAttrValue("src", src);
        this.open(new CallContext(this, this, true), src, null);
    }
    
    /**
     * The language map is rebuilt from scratch on each call; a null list leaves it null.
     */
    public void setStringRes(ArrayList res) {
        this.stringRes = res;
        if(this.langResMap != null) {
            this.langResMap = null;
        }

        if(res != null) {
            this.langResMap = new HashMap();
            MOMLRes.updateLangResMap(this.langResMap, res);
        }

    }
    
    public void setUI(OrientationProfiles profiles) {
        this.ui = profiles;
    }
    
    public void setUiFunctionCallManager(FunctionCallbackManager manager) {
        if(manager != null) {
            this.uiFunctionCallManager = manager;
            this.uiFunctionCallManager.callAll(new CallContext(this, this, true));
        }

    }
    
	/**
	 * Builds the shared API description once, registering open, clear, close, isExist and the src
	 * property against the superclass.
	 */
	public static ObjectApiInfo getObjectApiInfo() {
		if(objApiInfo == null) {
            objApiInfo = ObjectApiInfo.createObjectApiInfo("CONTAINER", "1.1.5", "1.0.0", "", MOMLUIContainer.class.getSuperclass());

            objApiInfo.registerMethod("open", null, true, 2, "1.1.0", "1.1.0", "");
            objApiInfo.registerMethod("clear", null, 0, "1.1.0", "1.1.0", "");
            objApiInfo.registerMethod("close", null, 0, "1.0.0", "1.0.0", "");
            objApiInfo.registerProperty("src", null, "1.1.0", "1.0.0", "");
            objApiInfo.registerMethod("isExist", null, true, 1, "1.1.5", "1.1.5", "");
		}
		
		return objApiInfo;
	}

	/**
	 * Recursively queues this view and each attributed descendant that uses a popup effect and has
	 * a non-empty hideEffect. Children that are not attributed are skipped along with their
	 * subtrees.
	 */
	private void addPopupEffectTarget(AttributedFrameLayout view) {
		if(view.usePopupEffect() && MOMLMisc.isNotEmpty(view.getAttrValue("hideEffect"))) {
			popupEffectTargets.add(view);
		}

		for(int i = 0; i < view.childViews.size(); ++i) {
			MOMLUIFrameLayout child = (MOMLUIFrameLayout)view.childViews.get(i);
			if(child instanceof AttributedFrameLayout) {
				this.addPopupEffectTarget((AttributedFrameLayout)child);
			}
		}
	}
	
	/**
	 * Empties the shared queue before running the superclass close, so a later close starts from
	 * an empty list.
	 */
	private void finishClose() {
		if (popupEffectTargets != null) {
			popupEffectTargets.clear();
		}
		momlCloseBase(this);
	}
	
	/**
	 * Gives momlCloseBase access to the superclass close, which the override would otherwise hide.
	 */
	private boolean superMomlClose() {
		return super.momlClose();
	}
}
