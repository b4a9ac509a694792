/*
 * Hosts an OpenGL surface inside a MOML layout and loads its textures on background threads. The
 * GLRenderer is created lazily by resetImages and shared by every surface view that
 * updateLayoutAttr builds, on each attach to the window. requestTexture queues a
 * GLImageLoadThread, and exportDrawingToFile starts the newest queued one while loadingCount is
 * under a cap. The queue and counter are guarded by the instance lock in those methods, and static
 * helpers let other code change the count and start the next load. Script function calls go to the
 * renderer.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;

import java.io.InputStream;
import java.util.ArrayList;

import org.fenmevex.moml.core.framework.ScriptEvaluator;
import org.fenmevex.moml.core.framework.ComponentElement;
import org.fenmevex.moml.core.framework.GLRenderer;
import org.fenmevex.moml.core.framework.GLImageLoadThread;
import org.fenmevex.moml.core.framework.MomlGLSurfaceView;
import org.fenmevex.moml.core.framework.PathScheme;
import org.fenmevex.moml.core.framework.AttributedFrameLayout;
import org.fenmevex.moml.core.framework.FullySkippingInputStream;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.FunctionHandler;
import org.fenmevex.moml.framework.pub.core.FunctionHandler;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.datasource.DataSourceManager;
import org.fenmevex.moml.framework.pub.datasource.XpathManager;
import org.fenmevex.moml.framework.util.MOMLMisc;

public class MOMLUIGLControl extends AttributedFrameLayout implements FunctionHandler {

	private GLRenderer renderer;
	private MomlGLSurfaceView surfaceView;

	/**
	 * Load threads that are queued but not yet started; they are taken from the end, so the newest
	 * request starts first.
	 */
	private ArrayList pendingTextures;
	/**
	 * Number of loads started; within this class only setLoadingCount and clearTextLoadingRequest
	 * lower it.
	 */
	private int loadingCount;
	
	public MOMLUIGLControl(MOMLContext momlContext, MOMLUIFrameLayout parentUIFrameLayout, ComponentElement uiElement) {
		super(momlContext, parentUIFrameLayout, uiElement);
		pendingTextures = new ArrayList();
	}

    public static int getLoadingCount(MOMLUIGLControl param1)
    {
        return param1.loadingCount;
    }

	/**
	 * Starts at most one load per call, and only if loadingCount is under the cap. The cap is 1
	 * for storage or embed textures and 4 for any other path. With loadingCount 3, another path
	 * starts as the fourth load, while a storage path waits until the count drops to 0.
	 */
	private synchronized void exportDrawingToFile() {
		final int lastIndex = pendingTextures.size() - 1;
		if (0 <= lastIndex) {
			final GLImageLoadThread thread = (GLImageLoadThread) pendingTextures.get(lastIndex);
			final int availableCount = applyEffect(thread.imageName) ? 1 : 4;
			if (loadingCount < availableCount) {
				++loadingCount;
				pendingTextures.remove(lastIndex);
				thread.setPriority(Thread.MIN_PRIORITY);
				thread.start();
			}
		}
	}

    public static void setLoadingCount(MOMLUIGLControl param1, int param2)
    {
        param1.loadingCount = param2;
    }

	/**
	 * True when texture uses the storage scheme, or uses the embed scheme once a base-URL path has
	 * been joined to the application base URL.
	 */
	private boolean applyEffect(final String texture) {
		String value;
	    if (MOMLMisc.matchesScheme(PathScheme.BASEURL, texture)) {
            value = MOMLMisc.joinPath(getMomlContext().getApplicationInfo().getBaseUrl(), texture);
	    } else {
	        value = texture;
	    }
		return MOMLMisc.matchesScheme(PathScheme.STORAGE, texture) || MOMLMisc.matchesScheme(PathScheme.EMBED, value);
	}

	public static void loadNextTextureOf(MOMLUIGLControl param1)
	{
		param1.exportDrawingToFile();
	}

    /**
     * Creates renderer on the first call, so later callers and every surface view share one
     * instance.
     */
    private GLRenderer resetImages() {
        if (renderer == null) {
            renderer = new GLRenderer(this);
        }
        return renderer;
    }


	public static MomlGLSurfaceView getSurfaceViewOf(MOMLUIGLControl param1)
    {
        return param1.surfaceView;
    }

	/**
	 * No attribute has a default value in this control.
	 */
	@Override
	protected final String getDefaultAttrValue(String id) {
	    return null;
	}

	/**
	 * Scales down to fit within maxWidth by maxHeight while keeping the aspect ratio. Comparing
	 * the cross products finds the limiting side: 400x200 into 100x100 gives w1 40000 and w2
	 * 20000, so the height becomes 20000/400 = 50 and the result is 100x50.
	 */
	public static Bitmap createFitScaledBitmap(final Bitmap bitmap, final int maxWidth, final int maxHeight) {
		final int height = bitmap.getHeight();
		final int width = bitmap.getWidth();
		if (width <= maxWidth && height <= maxHeight) {
			return bitmap;
		}
		
		int calculatedWidth = maxWidth;
		int calculatedHeight = maxHeight;
		
		final int w1 = calculatedHeight * width;
		final int w2 = calculatedWidth * height;
		if (w1 > w2) {
			calculatedHeight = w2 / width;
		} else {
			calculatedWidth = w1 / height;
		}

		return Bitmap.createScaledBitmap(bitmap, calculatedWidth, calculatedHeight, true);
	}

    public static GLRenderer getRendererOf(MOMLUIGLControl param1)
    {
        return param1.resetImages();
    }

    /**
     * The first call builds the surface view, registers it with the surface manager and applies
     * zOrderTop. Later calls build a new view on the same renderer, let the manager swap it in and
     * remove the old view. In both cases the current view is added to fill this layout.
     */
    public final void updateLayoutAttr() {
	    if (surfaceView == null) {
            final Context surfaceContext = getWindowContext();
            final GLRenderer resetImages = resetImages();
            surfaceView = new MomlGLSurfaceView(surfaceContext, resetImages);
	        getMomlContext().surfaceManager.addSurfaceView(surfaceView);
            getMomlContext().surfaceManager.setSurfaceViewState(false);
	        final String onTopProperty = uiElement.getAttrValue("zOrderTop");
	        if (MOMLMisc.equalsOrBothEmpty(onTopProperty, "true")) {
	            surfaceView.setZOrderOnTop(true);
	        }
        } else {
            final MomlGLSurfaceView newSurfaceView = new MomlGLSurfaceView(getWindowContext(), renderer);
            final MomlGLSurfaceView changedSurfaceView = (MomlGLSurfaceView) getMomlContext().surfaceManager.changeSurfaceView(surfaceView, newSurfaceView);
            removeView(surfaceView);
            surfaceView = changedSurfaceView;
	    }
		surfaceView.setFocusable(true);
		// render only when requested
		surfaceView.setRenderMode(0);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		addView(surfaceView, layoutParams);
    }
	
	@Override
	public boolean callObjectFunction(String functionName, FunctionHandler.Return returnValue, Object[] args) {
		return resetImages().callObjectFunction(functionName, returnValue, args);
	}

	/**
	 * Drops queued loads and resets the count; threads that have already started are not touched
	 * here.
	 */
	public synchronized void clearTextLoadingRequest() {
		pendingTextures.clear();
		loadingCount = 0;
	}
	
	/**
	 * Needs surfaceView, which exists only after onAttachedToWindow. It marks the renderer ready
	 * and requests one frame.
	 */
	public void controlInitFinished () {
		renderer = resetImages();
		renderer.markReady();
		surfaceView.requestRender();
	}
	
	public void functionExecute(String actionItem) {
		runAction(actionItem);
	}
	
	
	/**
	 * For each node of the bound data source, sets the XPath context to that node and evaluates
	 * the expression held in the attribute named by method. An empty source gives an empty array.
	 */
	public String[] getDataList (final String xpath, final String method) {
		final int itemSize = DataSourceManager.getDataSourceNodeSize(getMomlContext().getId(), dataSourceId);
		
		final String[] items = new String[itemSize];
		
		for (int index=0; index<itemSize; ++index) {
            final XpathManager xpathManager = new XpathManager();
            xpathManager.xpathSaveDataSource(getMomlContext().getId(), dataSourceId, index);
            items[index] = xpathManager.xpathEvaluate(getMomlContext().getId(), getAttrValue(method));
		}
		
		return items;
	}
	
	public Bitmap getImageResource(String momlImageProperty) {
		Bitmap bitmap;
        try {
            final CallContext callContext = new CallContext(this);
            // The stream is closed even if decoding fails; a missing resource or any exception
            // gives null.
            final InputStream openResource = (new ScriptEvaluator(getMomlContext(), callContext)).openResource(momlImageProperty);
            if (openResource!=null) {
                try {
                    bitmap = BitmapFactory.decodeStream(new FullySkippingInputStream(openResource));
                } finally {
                    openResource.close();
                }
            } else {
                bitmap = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            bitmap = null;
        }
        return bitmap;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow(); 
	    updateLayoutAttr();
	}
	
	@Override
	protected void onLayout (boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	    // Once the renderer is ready, a right or bottom edge of 0 shrinks the surface to 1x1.
	    if (renderer.isReady()) {
            if (r == 0 || b == 0) {
                surfaceView.layout(0, 0, 1, 1);
            }
	    }
	}
	
	public void onPause() {
	    surfaceView.onPause();
	}

	public void registerProperty(String momlId) {
	}

	public void requestRender() {
		surfaceView.requestRender();
	}
	
	/**
	 * An empty texture or a zero bound is ignored; otherwise the path is resolved against the
	 * element's location, a load thread is queued, and one load is started if the cap allows.
	 */
	public synchronized void requestTexture(int controlType, String texture, int maxWidth, int maxHeight) {

	    if (!MOMLMisc.isNotEmpty(texture)) {
			return;
		}
		
	    if (maxWidth == 0 || maxHeight == 0) {
	        return;
	    }
	    
		String imageUrl = MOMLMisc.resolveUrl(uiElement.getRelativePath(), texture);

		final GLImageLoadThread thread = new GLImageLoadThread(this, controlType, imageUrl, maxWidth, maxHeight);
		pendingTextures.add(thread);
		exportDrawingToFile();
	}
	
	/**
	 * Scales to exactly newWidth by newHeight without keeping the aspect ratio, since each
	 * percentage reduces to new/old. An old height of 200 and a new height of 50 gives 50/2/100 =
	 * 0.25, so the height becomes 50. Returns null if either size comes out as 0.
	 */
	public Bitmap resizingBmp(Bitmap origImg, int newWidth, int newHeight) {
		
		final float oldWidth = origImg.getWidth();
		final float oldHeight =  origImg.getHeight();
		float percentHeight = (float) newHeight / ( oldHeight / (float) 100) / (float) 100;
		float percentWidth = (float) newWidth / ( oldWidth / (float) 100) / (float) 100;
		final float changeHeight = oldHeight * percentHeight;
		final float changeWidth = oldWidth * percentWidth;

		final int cHeight = (int) changeHeight;
		final int cWidth = (int) changeWidth;

		if ( cWidth != 0 && cHeight != 0) {
			return Bitmap.createScaledBitmap(origImg, cWidth, cHeight, true);
		} else {
			return null;				
		}
    }
	
	public void setDataSource(String xpath){
		if (xpath == null) {
			return;
		}
		super.setDataSource(new CallContext(this), xpath);
	}
	
	@Override
	protected void setMOMLAttribute() {
	    super.setMOMLAttribute();
	}
	
	public void setTexture(int textures[]) {
		resetImages().control.setTexture(textures);
	}
}
