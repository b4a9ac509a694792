/*
 * Runs an animated switch from one view to another over a FrameLayout container. It either
 * animates bitmap snapshots with view animations or hands both views to a TransitionRenderer on a
 * GLSurfaceView. startTransition marks both views as transitioning, then picks the path by
 * transition id. On the bitmap path, the out animation's listener later posts TransitionCleanup,
 * which calls back into removeTransitionsForView. Two static ArrayLists, with no locking, hold the
 * shared state: the views currently transitioning, which findTransitioningAncestor queries, and
 * the view/key registrations whose keys get onCancel when their view is cleared.
 */
package org.fenmevex.moml.core.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;

import org.fenmevex.moml.framework.util.MOMLMisc;

public final class TransitionManager {
	
	static String tag = "MOMLTransitionManager";
	
	
	/**
	 * Entries are kept in insertion order. registerTransition allows duplicates, and entries leave
	 * only through removal by view or by key.
	 */
	private static ArrayList transitions = new ArrayList();
	
	/**
	 * Holds one entry per startTransition role, so a view in two overlapping transitions appears
	 * twice; each removeTransitionsForView call drops only the first occurrence.
	 */
	private static ArrayList transitioningViews = new ArrayList();

	// helper to capture a view into bitmap
    public static Bitmap captureView(View view, int width, int height) {
    	try {
    		// A zero dimension means the caller has no layout size, so the view is measured
    		// unconstrained and its preferred size is used instead.
    		if (width == 0 || height == 0) {
                view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                width = view.getMeasuredWidth();
                height = view.getMeasuredHeight();
            }
    		
    		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas sc = new Canvas(b);	
            
    		int dx = view.getScrollX(),
    		dy = view.getScrollY();
    		
    		// View.draw paints content in content coordinates, where the visible region starts at
    		// the scroll offset. Translating by minus the scroll puts that region at the bitmap
    		// origin: with scrollY 120, content row 120 lands on row 0.
    		if ((dx != 0) | (dy != 0)) {
    			sc.translate(-dx, -dy);
    		}
    		
    		view.draw(sc);
    		
    		if ((dx != 0) | (dy != 0)) {
    			sc.translate(dx, dy);
    		}
    		
    		return b;
    	} catch(Exception e) {
    		// Any Exception, such as createBitmap rejecting a zero measured size, is logged and
    		// null is returned.
    		e.printStackTrace();
    	}
    	
    	return null;
	}
    
    // return out/in animation pair for bitmap based transitions
    private static AnimationPair createAnimations(String transitionId, String subOptions, int duration,  
    		int width, int height) {
        Animation outAnimation, inAnimation;
        
        AnimationPair pair = new AnimationPair();
        
        boolean back = subOptions.contains("back");
                
        boolean invX = (transitionId.equals("innerCube") && subOptions.equals("right")) ||
        			(transitionId.equals("move") && subOptions.equals("right"));
        
        // Zero falls back to 500 ms, so callers can pass 0 for the default.
        if (duration == 0)
        	duration = 500;
                
        // Wrapping in pipes lets hasToken match whole tokens only: "upIn|leftOut" becomes
        // "|upIn|leftOut|", which matches "upIn" but not "up".
        String subOpt = "|"+subOptions + "|";
                
        // fade cross-fades: out goes from opaque to transparent while in does the reverse.
        if (transitionId.equals("fade")) {
            outAnimation = new AlphaAnimation(1.0f, 0);
            inAnimation = new AlphaAnimation(0, 1.0f);
        }
        else if (transitionId.equals("slide")) {
        	float x0, x1, y0, y1;
        	
        	// These are the in-animation start offsets, and each ends at 0. upIn starts one height
        	// below and rises, downIn starts above, and rightIn starts one width to the left. The
        	// default enters from the right, e.g. x goes from 480 to 0 for width 480.
        	if (hasToken(subOpt, "upIn")) {
        		x0 = 0;
                x1 = 0;
                y0 = height;
                y1 = 0;
        	}
        	else if (hasToken(subOpt, "downIn")) {
        		x0 = 0;
                x1 = 0;
                y0 = -height;
                y1 = 0;
        	}
        	else if (hasToken(subOpt, "rightIn")) {
        		x0 = -width;
                x1 = 0;
                y0 = 0;
                y1 = 0;
        	}
        	else if (hasToken(subOpt, "stayIn") || 
        			hasToken(subOpt, "back")) {
        		// The target stays still, and sourceOnTop false makes runBitmapTransition add the
        		// source image last, so it draws above the target while it leaves.
        		pair.sourceOnTop = false;
        		x0 = 0;
                x1 = 0;
                y0 = 0;
                y1 = 0;
        	}
    		else {
    			x0 = width;
                x1 = 0;
                y0 = 0;
                y1 = 0; 
    		}
            
            // These are the out-animation end offsets from 0. upOut ends one height up, downOut
            // one height down, rightOut or back one width right, and leftOut one width left. With
            // none of these tokens the source stays in place.
            if (hasToken(subOpt, "upOut")) {
            	outAnimation = new TranslateAnimation(
                        Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                        Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -height);
            }
            else if (hasToken(subOpt, "downOut")) {
            	outAnimation = new TranslateAnimation(
                        Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                        Animation.ABSOLUTE, 0, Animation.ABSOLUTE, height);
            }
            else if (hasToken(subOpt, "rightOut") || hasToken(subOpt, "back")) {
            	outAnimation = new TranslateAnimation(
                        Animation.ABSOLUTE, 0, Animation.ABSOLUTE, width,
                        Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
            }
            else if (hasToken(subOpt, "leftOut")) {
            	outAnimation = new TranslateAnimation(
                        Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -width,
                        Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
            }
            else { // default "none"
            	float outX = 0, outY = 0;
            	
            	outAnimation = new TranslateAnimation(
                        Animation.ABSOLUTE, 0, Animation.ABSOLUTE, outX,
                        Animation.ABSOLUTE, 0, Animation.ABSOLUTE, outY);
            }
            
            inAnimation = new TranslateAnimation(
            		Animation.ABSOLUTE, x0, Animation.ABSOLUTE, x1,
                    Animation.ABSOLUTE, y0, Animation.ABSOLUTE, y1);
              
        }
        else { // move - default
            
            // Any id other than fade or slide, unknown ones included, reaches this move animation.
            float x0, x1, y0, y1;
            
            // Both views move together in one direction: out ends at x0/y0 while in starts at
            // x1/y1 on the opposite side. With width 480 and no direction token, out goes from 0
            // to -480 while in comes from 480 to 0; right or back mirrors this.
            if (hasToken(subOpt, "up") || hasToken(subOpt, "popup")) {
              y0 = -height;
              y1 = height;
              x0 = 0;
              x1 = 0;
            } else if (hasToken(subOpt, "down") || hasToken(subOpt, "close")) {
              y0 = height;
              y1 = -height;
              x0 = 0;
              x1 = 0;
            } else {
              if (hasToken(subOpt, "right") ||
            		  hasToken(subOpt, "back")) {
                x0 = width;
                x1 = -width;
              }  else {
                x0 = -width;
                x1 = width;
              }
              y0 = 0;
              y1 = 0;
            }
            
            outAnimation = new TranslateAnimation(
                    Animation.ABSOLUTE, 0, Animation.ABSOLUTE, x0,
                    Animation.ABSOLUTE, 0, Animation.ABSOLUTE, y0);
            
            inAnimation = new TranslateAnimation(
            		Animation.ABSOLUTE, x1, Animation.ABSOLUTE, 0,
                    Animation.ABSOLUTE, y1, Animation.ABSOLUTE, 0);
          }
                
        // A DecelerateInterpolator with factor 1.5 eases out more strongly than the default factor
        // 1, so the motion slows toward the end.
        outAnimation.setInterpolator(new DecelerateInterpolator(1.5f));
        inAnimation.setInterpolator(new DecelerateInterpolator(1.5f));
                
        outAnimation.setDuration(duration);
        inAnimation.setDuration(duration);
        
        pair.outAnimation = outAnimation;
        pair.inAnimation = inAnimation;
        
        return pair;
    }
	
	// stop and remove transitions registered for view
    public static void removeTransitionsForView(View view) {
    	// ArrayList.remove drops only the first equal occurrence; View does not override equals,
    	// so matching is by identity.
    	transitioningViews.remove(view);

    	for (int i = 0; i < transitions.size(); i++) {
    		TransitionEntry entry = (TransitionEntry)transitions.get(i);
    		if (entry.view == view) {
    			// Stepping i back revisits the element that shifted into slot i. The entry is
    			// already gone from the list when its onCancel runs.
    			transitions.remove(entry);
    			i--;
    			
    			entry.key.onCancel();
    		}
    	}
    }

    // register one active transition for view
    public static void registerTransition(View view, TransitionKey key) {
    	// There is no duplicate check: registering the same pair twice gives two entries, and
    	// removal by view then calls onCancel once per entry.
    	transitions.add(new TransitionEntry(key, view));
    }
    
    public static void removeTransitionsForKey(Object key) {
    	// Compares the wrapped object with equals. Unlike removeTransitionsForView, it calls no
    	// onCancel and leaves transitioningViews untouched.
    	for (int i = 0; i < transitions.size(); i++) {
    		TransitionEntry entry =(TransitionEntry)transitions.get(i);
    		if (entry.key.getKey().equals(key)) {
    			transitions.remove(entry);
    			i--;
    		}
    	}
    }
	
    // use bitmap approach for simpler transitions
	private static void runBitmapTransition(String transitionId, String subOptions,
			final View from, final View to, final FrameLayout container,
			TransitionListener listener, int width, int height) {
        		
		// steps:
		// 1. capture "from" view into bitmap
		// 2. capture "to" view into bitmap
		// 3. put from & to bitmaps inside a layout container in given order
		// 4. apply animations to bitmaps
		// 5. when animation completes, show the "to" view and recycle the bitmaps
		// 6. notify transition complete
        
        // create bitmaps
        Bitmap fromBmp = captureView(from, width, height);
        Bitmap toBmp = captureView(to, width, height);
        
        Context context = from.getContext();
        
        FrameLayout boxContainer = new FrameLayout(context);
        
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        
        params.gravity = Gravity.TOP|Gravity.LEFT;
     
        params = new FrameLayout.LayoutParams(width, height);
        
        params.gravity = Gravity.TOP|Gravity.LEFT;
        // FILL_PARENT makes each image fill the box container, which is itself added at width by
        // height.
        params.height = ViewGroup.LayoutParams.FILL_PARENT;
        params.width = ViewGroup.LayoutParams.FILL_PARENT;
        
		ImageView fromImg = new ImageView(context);
        fromImg.setImageBitmap(fromBmp);
        
        ImageView toImg = new ImageView(context);
        toImg.setImageBitmap(toBmp);
        
        AnimationPair animations = createAnimations(transitionId, subOptions,
        		getDuration(subOptions), width, height);
        
        Animation outAnimation = animations.outAnimation;
        Animation inAnimation = animations.inAnimation;
        
        // In a FrameLayout the later child draws on top, so by default the target image goes last
        // and covers the source.
        if (animations.sourceOnTop) {
        	boxContainer.addView(fromImg, params);
        	boxContainer.addView(toImg, params);
        }
        else {
        	boxContainer.addView(toImg, params);
        	boxContainer.addView(fromImg, params);
        }
        
		// ViewGroup still draws a non-visible child while it has an animation, so the INVISIBLE
		// images show only while their animations run.
		fromImg.setVisibility(View.INVISIBLE);
        toImg.setVisibility(View.INVISIBLE);
            
        Animation.AnimationListener animListener = new TransitionAnimationListener()
        	.setup(from, to, boxContainer, fromImg, toImg, listener);
        // Only the out animation gets the listener. Both animations share one duration, so its end
        // marks the end of the transition and cleanup is posted once.
        outAnimation.setAnimationListener(animListener);
            
        // The overlay takes the source view's size and is appended to the caller's container, so
        // it draws above that container's earlier children.
        container.addView(boxContainer, width, height);
            
        fromImg.startAnimation(outAnimation);
        toImg.startAnimation(inAnimation);
	}
	
	
	private static void runGLTransition(String transitionId, String transitionSubOptions,
			View from, View to, FrameLayout container, TransitionListener listener,
			FrameLayout parent, int width, int height) {
        
		Context context = parent.getContext();
        
		GLSurfaceView surface = new GLSurfaceView(context);
        
		// Uses RGBA 8888 with a 16-bit depth buffer and no stencil. The alpha channel, the
		// transparent surface format and the transparent background let whatever lies behind show
		// through where the renderer leaves pixels transparent.
		surface.setEGLConfigChooser(8, 8, 8, 8, 16, 0);

		parent.getContext();
		
		// The Handler is created on the calling thread and handed to the renderer along with the
		// listener and both views.
		TransitionRenderer renderer = new TransitionRenderer(transitionId, transitionSubOptions, 
        		new Handler(), listener,
        		surface,
        		from, to);

        surface.setBackgroundColor(Color.TRANSPARENT);
        surface.setRenderer(renderer);

        surface.getHolder().setFormat(PixelFormat.TRANSPARENT);
        // The surface takes the source view's size in the container, as the bitmap overlay does.
        container.addView(surface, width, height);
        
        // start
    	renderer.start(getDuration(transitionSubOptions));
	}
    
    
	// runs the transition from one view to another inside container;
    // clean up is done when transition completes
    public static void startTransition(String transitionId, String transitionSubOptions,
    		final FrameLayout container, final View from, final View to,
            TransitionListener listener) {    	
    	
        // A detached source view makes the call a silent no-op, before any view is marked as
        // transitioning.
        final ViewParent parent = from.getParent();
        
        if (parent == null) {
        	return;
        }
        
        // Both views are marked before either path runs, so findTransitioningAncestor reports them
        // at once. On the bitmap path, TransitionCleanup unmarks them through
        // removeTransitionsForView.
        addTransitioningView(from);
        addTransitioningView(to);
            
        // The source view's current layout size sets the size of the snapshots and the overlay; a
        // zero here makes captureView measure the view instead.
        final int width = from.getWidth();
        final int height = from.getHeight();
            
        FrameLayout oldParent = null;
            
        // Only a FrameLayout parent is accepted, and any other parent type throws
        // IllegalArgumentException; on the GL path the parent supplies the Context.
        if (parent instanceof FrameLayout) {
        	oldParent = (FrameLayout)parent;
        }
        else
        	throw new java.lang.IllegalArgumentException();
        
        if (isGLTransition(transitionId)) {
        	runGLTransition(transitionId, transitionSubOptions,
        			from, to, container, listener, oldParent, width, height);
        }
        else {
        	runBitmapTransition(transitionId, transitionSubOptions,
                	from, to, container, listener, width, height);
        }
    }
    
    // check if given transition id is based on opengl animation
    private static boolean isGLTransition(String transitionId) {
        // The nine ids listed use the GL renderer. Every other id takes the bitmap path, where
        // fade and slide are recognized and anything else animates as move.
        return transitionId.equals("flip") || transitionId.equals("rotateScreen") ||
        	transitionId.equals("innerCube") || transitionId.equals("mosaic") ||
        	transitionId.equals("door") || transitionId.equals("zoom") || 
        	transitionId.equals("blind") || transitionId.equals("tornado") ||
        	transitionId.equals("twirl");
    }

    
    
	private static boolean hasToken(String options, String token) {
		// options must already be wrapped in pipes, as createAnimations does, for the first and
		// last tokens to match; e.g. "|rightIn|upOut|" contains "|upOut|".
		token = "|"+token+"|";
		return options.contains(token);
	}
	
	private static int getDuration(String transitionSubOptions) {
		// "0" is the fallback value, and on the bitmap path a parsed 0 makes createAnimations use
		// 500 ms.
		return MOMLMisc.parseIntLenient(MOMLMisc.getParamValue(transitionSubOptions, "duration", "0"));
	}
	
	public static View findTransitioningAncestor(View view) {
		// Checks the view itself first, then climbs through its parents and stops at the first
		// parent that is null or not a View, returning null there.
		while (view != null) {
			if (isTransitioning(view))
				return view;
			
			ViewParent parent = view.getParent();
			
			if (parent != null && parent instanceof View) {
				view = (View)parent;
			}
			else {
				break;
			}
		}
		
		return null;
	}
	
	private static void addTransitioningView(View view) {
		transitioningViews.add(view);
	}
	
	private static boolean isTransitioning(View view) {
		// Linear scan by equals, which for View is identity, so the cost grows with the number of
		// marked views.
		return transitioningViews.indexOf(view) >= 0;
	}
}
