/*
 * Plays a frame-by-frame image animation in a child ImageView. onInitialUpdate builds a list of
 * FrameData, each holding an image URL in label, a delay in index and a loaded drawable in icon,
 * taken either from a src format pattern or from ITEM children. nextFrame and loadFrame move
 * currentFrame and ask imgCache for missing images under keys "frameAnimation_<n>". Those images
 * return through updateImage, which moves onto the constructing thread before storing and showing
 * them. exportDrawingToFile posts one FrameAnimationTicker per frame, and the removed, hidden and
 * frameScheduled flags stop further posts.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Locale;

import org.fenmevex.moml.core.framework.StateDrawables;
import org.fenmevex.moml.core.framework.ComponentElement;
import org.fenmevex.moml.core.framework.FrameAnimationTicker;
import org.fenmevex.moml.core.framework.FrameAnimationFrameTask;
import org.fenmevex.moml.core.framework.FrameData;
import org.fenmevex.moml.core.framework.AttributedFrameLayout;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.util.MOMLMisc;

public class MOMLUIFrameAnimation extends AttributedFrameLayout {
    
    /** IMG CACHE **/
    public static final String IMG_CACHE_SHOW = "SHOW";
    public static final String IMG_CACHE_HIDE = "HIDE";
    /** IMG CACHE - END **/

	public static ObjectApiInfo objApiInfo = null;
	
	private boolean running;
	/**
	 * Index into frames of the current frame, or -1 for none; starting at -1 makes the first
	 * nextFrame land on frame 0.
	 */
	private int currentFrame;
	private int frameCount = 0;
	private ArrayList frames;
    private boolean removed;
    /**
     * Set while the view is not shown; it pauses scheduling without resetting currentFrame.
     */
    private boolean hidden;
    /**
     * True while a tick is posted; within this class only clearFrameScheduled resets it, so
     * exportDrawingToFile keeps at most one tick pending.
     */
    private boolean frameScheduled;
    /**
     * Id of the constructing thread, compared in updateImage to decide whether to post through
     * handler.
     */
    private long uiThreadId;

	private Handler handler;
	private ImageView imageView;
	
	public MOMLUIFrameAnimation(MOMLContext momlContext, MOMLUIFrameLayout parentUIFrameLayout, ComponentElement uiElement) {
		super(momlContext, parentUIFrameLayout, uiElement);
		currentFrame = -1;
		uiThreadId = Thread.currentThread().getId();
		handler = new Handler();
		imageView = new ImageView(getContext());
		addView(imageView);
		frames = new ArrayList();
	}

    /**
     * Turns an image-cache key back into a frame index: "frameAnimation_12" gives 12, and any
     * other key or a non-numeric suffix gives -1. The 15 is the length of the prefix.
     */
    private static int applyEffect(final String imgProp) {
        if (imgProp.startsWith("frameAnimation_")) {
            try {
                return Integer.parseInt(imgProp.substring(15));
            } catch (NumberFormatException e) {
            }
        }
        return -1;
    }

    /**
     * Posts the ticker after the current frame's delay in milliseconds, held in FrameData.index.
     * It posts nothing after remove, while hidden, while a tick is pending, or when currentFrame
     * is out of range, such as -1 after stopping.
     */
    private void exportDrawingToFile() {
        if (removed) {
            return;
        }
        if (hidden) {
            return;
        }
        if (frameScheduled) {
            return;
        }
        if (currentFrame >= 0 && frameCount > currentFrame) {
            final FrameData frameData = (FrameData) frames.get(currentFrame);
            final Handler handler = new Handler();
            final FrameAnimationTicker ticker = new FrameAnimationTicker(this);
            handler.postDelayed(ticker, frameData.index);
            frameScheduled = true;
        }
    }

    /**
     * Stores a returned drawable as the icon of the frame its key names, and schedules the tick if
     * that is the current frame of a running animation. The image view is redrawn when the key
     * matches the current frame, or when pressedImg changed so setFrameDrawable can combine it
     * again.
     */
    private void applyUpdatedImage(final String momlImageProperty, final Drawable image, final String destImage) {
        super.preUpdateImage(momlImageProperty, image);

        final int frameNumber = applyEffect(momlImageProperty);
        if (frameNumber != -1) {
            ((FrameData) frames.get(frameNumber)).icon = image;
            if (currentFrame == frameNumber && running) {
                exportDrawingToFile();
            }
        }
        if (0 <= currentFrame && currentFrame < frameCount && (currentFrame == frameNumber || momlImageProperty.equals("pressedImg"))) {
            setFrameDrawable(((FrameData) frames.get(currentFrame)).icon);
        }

        super.postUpdateImage(momlImageProperty, destImage);
    }

    /**
     * With autoStart defaulting to "true", onInitialUpdate starts playback unless the markup sets
     * another value.
     */
    @Override
    protected final String getDefaultAttrValue(String id) {
        
        if (id.equals("autoStart")) {
            
            return "true";
        }

        
        
        return super.getDefaultAttrValue(id);
    }
    
    public static void applyImageTo(MOMLUIFrameAnimation param1, String param2, Drawable param3, String param4)
    {
        param1.applyUpdatedImage(param2, param3, param4);
    }


	public static boolean isFrameScheduled(MOMLUIFrameAnimation param1)
	{
		return param1.frameScheduled;
	}

	/**
	 * Requests the current frame's image again in SHOW state at the layout size; the result
	 * arrives through updateImage.
	 */
	private void updateLayoutAttr() {
	    if (removed) { return; }
	    
        if (currentFrame >= 0 && currentFrame < frameCount) {
            FrameData frameData = (FrameData) frames.get(currentFrame);
            imgCache.requestImage(getMomlContext(), frameData.label, "frameAnimation_" + currentFrame, getLayoutParams().width, getLayoutParams().height, IMG_CACHE_SHOW);
        }
	}

    /**
     * Any state other than SHOW marks the view hidden and passes that state to imgCache for every
     * frame key. SHOW clears hidden, requests the current frame again and, if running, resumes
     * ticking from currentFrame.
     */
    private void applyColor(final String destImage) {
        if (!destImage.equals(IMG_CACHE_SHOW)) {
            hidden = true;
            for (int index = 0; index < frameCount; index++) {
                FrameData frameData = (FrameData) frames.get(index);
                imgCache.setImageState(frameData.label, "frameAnimation_" + index, destImage);
            }
            return;
        } else {
            hidden = false;
            updateLayoutAttr();
            if (running) {
                exportDrawingToFile();
            }
        }
    }
	
	/**
	 * Lets exportDrawingToFile post the next tick.
	 */
	public static void clearFrameScheduled(MOMLUIFrameAnimation param1)
	{
		param1.frameScheduled = false;
	}

    public static boolean isHidden(MOMLUIFrameAnimation param1)
    {
        return param1.hidden;
    }

	/**
	 * Built once and cached: script "start" and "stop" call animationStart and animationStop, and
	 * autoStart and repeat are exposed as properties.
	 */
	public static ObjectApiInfo getObjectApiInfo() {
		if ( objApiInfo == null ) {
			
			final String className = "FRAMEANIMATION";
			final String classVersion = "1.1.2";
			final String classApiLevel = "1.0.5";
			final String classDescription = "";
			
			final Class superClazz = MOMLUIFrameAnimation.class.getSuperclass();
			
			//create objective api information.
			objApiInfo = ObjectApiInfo.createObjectApiInfo(className, classVersion, classApiLevel, classDescription, superClazz);
			
			//register Methods.
			//method(momlMethodName, targetMethodName, argCount, <optional param>targetMethodVersion, <optional param>targetMethodApiLevel, <optional param>description).
			objApiInfo.registerMethod("start", "animationStart", 0, "1.0.5", "1.0.5", "");
			objApiInfo.registerMethod("stop", "animationStop", 0, "1.0.5", "1.0.5", "");
			objApiInfo.registerProperty("autoStart", null, "1.1.2", "1.1.2", "");
			objApiInfo.registerProperty("repeat", null, "1.1.2", "1.1.2", "");
		}
		return objApiInfo;
	}

	/**
	 * Starts from currentFrame + 1, which is frame 0 after construction or animationStop.
	 */
	public void animationStart() {
		if (running) {
			return;
		}
		running = true;
		nextFrame();
	}
	
	/**
	 * Resets the position to -1, so the next exportDrawingToFile posts nothing; the image
	 * currently shown stays in place.
	 */
	public void animationStop() {
		running = false;
		currentFrame = -1;
	}

	@Override
	public float getMOMLAutoSize(int type) {
		float autoSize = super.getMOMLAutoSize(type);
		// types 2 and 3 take the image view's measured width and height
		if (type == 2) {
			autoSize = getImgView().getMeasuredWidth();
		} else if (type == 3) {
			autoSize = getImgView().getMeasuredHeight();
		}
		return autoSize;
	}

	/**
	 * Makes frameIndex current if it is in range and differs from currentFrame. A frame without an
	 * icon is requested and shown later by applyUpdatedImage; a loaded frame is shown at once.
	 */
	public void loadFrame(int frameIndex) {
	    if (removed) {
	        return;
	    }
		if (0 <= frameIndex && frameIndex < frameCount && currentFrame != frameIndex) {
			currentFrame = frameIndex;
			FrameData frameData = (FrameData) frames.get(frameIndex);
			if (frameData.icon == null) {
                imgCache.requestImage(getMomlContext(), frameData.label, "frameAnimation_" + frameIndex, getLayoutParams().width, getLayoutParams().height, "SHOW");
				return;
			}
            setFrameDrawable(frameData.icon);
		}
	}

	/**
	 * Past the last frame, a non-empty repeat other than "false" wraps to 0; otherwise
	 * currentFrame becomes -1 and running false, so nothing loads. With 3 frames at frame 2 and
	 * repeat "true", frame 0 loads and its tick is posted.
	 */
	public void nextFrame() {
		final int nextFrame = currentFrame + 1;
		int frameIndex;
		if (nextFrame >= frameCount) {
			final String repeatProp = getAttrValue("repeat");
			if (MOMLMisc.isNotEmpty(repeatProp) && !repeatProp.equals("false")) {
				frameIndex = 0;
			} else {
				currentFrame = -1;
				frameIndex = 0;
				running = false;
			}
		} else {
			frameIndex = nextFrame;
		}
		if (running) {
			loadFrame(frameIndex);
			exportDrawingToFile();
		}
	}

	@Override
	public final void onInitialUpdate() {
		super.onInitialUpdate();

		frameCount = uiElement.getItemSize();
		int duration = MOMLMisc.parseIntLenient(getAttrValue("duration"));
		// A duration of zero or below becomes 100 ms per frame.
		if (duration <= 0) {
			duration = 100;
		}
		
		final String srcProperty = getAttrValue("src");
		// src is a format string filled with each number from first to last inclusive:
		// "img%02d.png" with first 1 and last 3 gives img01.png, img02.png and img03.png, all with
		// the common duration. Nothing is added when last is below first.
		if (MOMLMisc.isNotEmpty(srcProperty)) {
			final int first = MOMLMisc.parseIntLenient(getAttrValue("first"));
			final int last = MOMLMisc.parseIntLenient(getAttrValue("last"));
			final int nFrames = last-first;
			if (0<=nFrames) {
				final String filenameFormat = MOMLMisc.resolveUrl(uiElement.getRelativePath(), srcProperty);
				for (int index = first; index <= last; ++index) {
					final String url =  String.format(Locale.US, filenameFormat, index);
					if (url != null && !url.equals("")) {
					    FrameData frameData = new FrameData();
                        frameData.label = url;
                        frameData.index = duration;
						frames.add(frameData);
					}
				}
			}
		}
		
		// Used only when the pattern produced no frames: each ITEM child with a non-empty resolved
		// src becomes a frame with its own duration, falling back to the common one.
		if (frames.size() == 0) {
			for (int index = 0; index < uiElement.getItemSize(); ++index) {
				ComponentElement itemElementNode = (ComponentElement) uiElement.getItem(index);
				if (MOMLMisc.equalsOrBothEmpty(itemElementNode.getName(), "ITEM")) {
					final String url = MOMLMisc.resolveUrl(uiElement.getRelativePath(), itemElementNode.getAttrValue("src"));
					
					if (url != null && !url.equals("")) {
					    FrameData frameData = new FrameData();
                        frameData.label = url;
                        frameData.index = MOMLMisc.parseIntLenient(itemElementNode.getAttrValue("duration"));
						if (frameData.index <= 0) {
						    frameData.index = duration;
						}
						frames.add(frameData);
					}
				}
			}
		}

		frameCount = frames.size();
		
		final String startupVisibilityStr = getAttrValue("visible");
		// invisible...
		if (startupVisibilityStr != null && !startupVisibilityStr.equals("visible")) {
			final String autoStartProperty = getAttrValue("autoStart");
			if (autoStartProperty == null || autoStartProperty.equals("true")) {
				running = true;
				currentFrame = 0;
			}
        } else {
			final String autoStartProperty = getAttrValue("autoStart");
			if (autoStartProperty == null || autoStartProperty.equals("true")) {
				animationStart();
			} else {
				loadFrame(0);
			}
	    }
        // While the view is off screen, exportDrawingToFile posts nothing until applyColor(SHOW).
        if (! MOMLMisc.isViewVisible(this)) {
            hidden = true;
        }
	}

	@Override
	protected void onLayout (boolean changed, int l, int t, int r, int b) {
	    super.onLayout(changed, l, t, r, b);
	}

	@Override
	protected final void preVisibility(AttributedFrameLayout parent, int layoutVisibility, int parentVisibility, int finalVisibility) {
	    super.preVisibility(parent, layoutVisibility, parentVisibility, finalVisibility);
	    
	    // Before onInitialUpdate the frame list is still empty, so visibility changes are ignored.
	    if (! isInitialUpdated) {
	        return;
	    }
	    
	    String destImage;
        // The view counts as shown only when the layout, parent and final visibility are all
        // VISIBLE.
        if (layoutVisibility == View.VISIBLE && parentVisibility == View.VISIBLE && finalVisibility == View.VISIBLE) {
            destImage = IMG_CACHE_SHOW;
        } else {
            destImage = IMG_CACHE_HIDE;
        }
        applyColor(destImage);
	}
	
	@ Override
	public void remove() {
	    // Once set, loadFrame, updateLayoutAttr and exportDrawingToFile return without doing
	    // anything.
	    removed = true;
	    super.remove();
	}

	/**
	 * Left empty; ITEM children are read as frame data in onInitialUpdate.
	 */
	@Override
	public void setChildElement(ComponentElement uiElement, String id, int order) {
	   // Do Nothing
	}

	public void setFrameDrawable (final Drawable drawable) {
	    Drawable displayDrawable;
	    
	    final String onPress = getAttrValue("pressedImg");
        // When pressedImg is set and pressedDw has loaded, the frame and the pressed image are
        // combined into one state drawable; otherwise the frame is shown alone.
        if (onPress != null && !onPress.equals("")) {
            if (pressedDw != null) {
                displayDrawable = (new StateDrawables()).createFocusStateDrawable(drawable, pressedDw);
            } else {
                displayDrawable = drawable;
            }
        } else {
            displayDrawable = drawable;
        }
        imageView.setBackgroundDrawable(null);
        imageView.setBackgroundDrawable(displayDrawable);
	}
	
	@Override
	protected void setMOMLAttribute() {
		super.setMOMLAttribute();

		parseLayoutAttrScript("autoStart");
		parseLayoutAttrScript("repeat");
		parseLayoutAttrScript("duration");
		parseLayoutAttrScript("src");
		parseLayoutAttrScript("first");
		parseLayoutAttrScript("last");

        // The touch listener goes on the inner image view.
        setTouchListener(imageView);
	}
	
	@Override
	public void setMomlVisibility(String visibility) {
        super.setMomlVisibility(visibility);

        // Re-reads the resulting visibility after the superclass has applied it; only "visible"
        // and "invisible" change the shown state.
        if (visibility != null) {
            visibility = getMomlVisibility();
            if (visibility.equals("invisible")) {
                final String destImage = MOMLUIFrameAnimation.IMG_CACHE_HIDE;
                applyColor(destImage);
            } else if (visibility.equals("visible")){
                final String destImage = MOMLUIFrameAnimation.IMG_CACHE_SHOW;
                applyColor(destImage);
            }
        }
    }

	@Override
	public void updateImage(final String momlImageProperty, final Drawable image, final String destImage) {
		// From any other thread the update is wrapped in a FrameAnimationFrameTask and posted to
		// handler, so frames and the image view are only changed on the constructing thread.
		if (Thread.currentThread().getId() != uiThreadId) {
			handler.post(new FrameAnimationFrameTask(this).setParams(momlImageProperty, image, destImage));
			return;
		} else {
			applyUpdatedImage(momlImageProperty, image, destImage);
		}
	}

}
