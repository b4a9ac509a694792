/*
 * Script-facing animation object. Each public method looks up a frame layout by id in the call
 * context, builds an AnimationParams2 for it and adds it to a per-instance AnimationQueue. The
 * queue is created on first use, together with an AnimationCleanupTask that is deferred on the UI
 * manager, and the static accessors expose it and reset it. Fly, show and hide requests go through
 * playAnimation with the "restart" mode, while poly and rotate requests go through queueAnimation,
 * which checks them. The move methods either change the layout in one batch and then fly the view
 * in from its old offset, or fly it out and apply the new geometry from the callback.
 */
package org.fenmevex.moml.framework.pub.object;

import org.fenmevex.moml.core.framework.AnimationCleanupTask;
import org.fenmevex.moml.core.framework.AnimationParams2;
import org.fenmevex.moml.core.framework.AnimationQueue;
import org.fenmevex.moml.core.framework.BaseObject;
import org.fenmevex.moml.core.framework.MOMLUIManager;
import org.fenmevex.moml.core.framework.MomlUtils;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.core.ScriptObject;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;

public class MOMLAnimation extends BaseObject {
	public static final String CLASS_NAME = MOMLAnimation.class.getName();
	/**
	 * Null until the first accepted request; clearAnimationManager sets it back to null, so the
	 * next request builds a new queue and registers another cleanup task.
	 */
	private AnimationQueue animationManager = null;
	public static ObjectApiInfo objApiInfo;
	
	public MOMLAnimation(MOMLContext context) {
		super(context);
	}
		
	/**
	 * Creating the queue and registering the cleanup task happen together, so each queue instance
	 * has exactly one task registered with it.
	 */
	private void ensureAnimationManager(){
		if(animationManager == null){
			animationManager = new AnimationQueue();
			getMomlContext().getUIManager().addDeferredTask(new AnimationCleanupTask(this));
		}
	}
	
	/**
	 * Drops a request with no name or with a type outside 1 to 34 without doing anything. The
	 * check runs before ensureAnimationManager, so a rejected request never creates a queue.
	 */
	private void queueAnimation(AnimationParams2 params){
		int type = params.getType();
		if(params.getName() == null || type <= 0 || type > 34){
			return;
		}
		ensureAnimationManager();
		animationManager.add(params);
		
	}
	
    /**
     * Always uses the "restart" visibility mode.
     */
    private void restartAnimation(CallContext ctx, 
    		String frameLayoutID, String style, String direction,
			float startX, float startY,
			float endX, float endY,
			String easing, int duration, String callback){
    	playAnimation(ctx,
    			frameLayoutID, style, direction,
				startX, startY,
				endX, endY,
				"restart",
				easing, duration, callback);
    }	
    
    private void playAnimation(CallContext ctx, 
    		String frameLayoutID, String style, String direction,
			float startX, float startY,
			float endX, float endY,
			String setVisiableMode,
			String easing, int duration, String callback){
    	// The style and direction strings map to one numeric type, and the same 1 to 34 range
    	// check as in queueAnimation applies. An unknown pair or a layout that cannot be found
    	// ends the call silently.
    	int type = MomlUtils.getAnimationType(style, direction);
    	if(frameLayoutID == null || type <= 0 || type > 34){
    		return;
    	}
		getMomlContext().getUIManager();
		MOMLUIFrameLayout fc = MOMLUIManager.findViewInContext(ctx, frameLayoutID, false);
		if(fc == null){
			return;
		}
		// The queue is keyed by the layout's full id, not by the id the script passed in.
		String fullId = fc.getFullId();
		ensureAnimationManager();
		AnimationParams2 params = new AnimationParams2();
		// The callback script is wrapped together with the calling context.
		params.initSlide(fullId, type, startX, startY, endX, endY,
				0, setVisiableMode,
				easing, duration,
				new ScriptObject(ctx,callback));
		animationManager.add(params);
    }
    
	/**
	 * The one-axis form uses the "ins" direction and passes 0 for the end Y value.
	 */
	public void flyIn(final CallContext ctx, String id, float startX, float startY,
			double endX, String easing, int duration, String callback) {
        restartAnimation(
        		ctx, id, "fly", "ins",
        		startX, startY, (float)endX, 0f,
        		easing, duration, callback);
	}

	public void flyIn(final CallContext ctx, String id, float startX, float startY,
			float endX, float endY, String easing, int duration, String callback) {
        restartAnimation(
        		ctx, id, "fly", "in",
        		startX, startY, endX, endY,
        		easing, duration, callback);
	}
	
	/**
	 * For fly-out the first pair is the end position, and it goes into the start slots of
	 * restartAnimation.
	 */
	public void flyOut(final CallContext ctx, String id, float endX, float endY,
			double startX, String easing, int duration, String callback) {
        restartAnimation(
        		ctx, id, "fly", "outs",
        		endX, endY, (float)startX, 0f,
        		easing, duration, callback);
	}
	
	public void flyOut(final CallContext ctx, String id, float endX, float endY,
			float startX, float startY, String easing, int duration, String callback) {
        restartAnimation(
        		ctx, id, "fly", "out",
        		endX, endY, startX, startY,
        		easing, duration, callback);
	}
	
	public void hide(final CallContext ctx, String id, String direction,
			String easing, int duration, String callback) {
        restartAnimation(
        		ctx, id, "hide", direction,
        		0f, 0f, 0f, 0f,
        		easing, duration, callback);
	}
	
    /**
     * The explicit four-point form passes "none" as the set data.
     */
    public void polyIn(final CallContext ctx, String id, 
    		int pointX1,int pointY1,int pointX2,int pointY2,
    		int pointX3,int pointY3,int pointX4,int pointY4,
			String easing, int duration, String callback) {
		getMomlContext().getUIManager();
		MOMLUIFrameLayout fc = MOMLUIManager.findViewInContext(ctx, id, false);
		if(fc == null){
			return;
		}
		String fullId = fc.getFullId();
		AnimationParams2 params = new AnimationParams2();
		params.initDirectional(fullId, MomlUtils.getAnimationType("poly", "in"), "none",
				pointX1, pointY1, pointX2, pointY2,
				pointX3, pointY3, pointX4, pointY4,
				easing, duration,
				new ScriptObject(ctx,callback));
		queueAnimation(params);
    }
	
    /**
     * The compact form sends setData and two values, and fills the remaining point slots with 0.
     */
    public void polyIn(final CallContext ctx, String id, 
    		String setData,
    		int value1, int value2,
			String easing, int duration, String callback) {
		getMomlContext().getUIManager();
		MOMLUIFrameLayout fc = MOMLUIManager.findViewInContext(ctx, id, false);
		if(fc == null){
			return;
		}
		String fullId = fc.getFullId();
		AnimationParams2 params = new AnimationParams2();
		params.initDirectional(fullId, MomlUtils.getAnimationType("poly", "ins"), setData,
				value1, value2, 0, 0,
				0, 0, 0, 0,
				easing, duration,
				new ScriptObject(ctx,callback));
		queueAnimation(params);
    }
    
    public void polyOut(final CallContext ctx, String id, 
    		int pointX1,int pointY1,int pointX2,int pointY2,
    		int pointX3,int pointY3,int pointX4,int pointY4,
			String easing, int duration, String callback) {
		getMomlContext().getUIManager();
		MOMLUIFrameLayout fc = MOMLUIManager.findViewInContext(ctx, id, false);
		if(fc == null){
			return;
		}
		String fullId = fc.getFullId();
		AnimationParams2 params = new AnimationParams2();
		params.initDirectional(fullId, MomlUtils.getAnimationType("poly", "out"), "none",
				pointX1, pointY1, pointX2, pointY2,
				pointX3, pointY3, pointX4, pointY4,
				easing, duration,
				new ScriptObject(ctx,callback));
		queueAnimation(params);
    }
	
    public void polyOut(final CallContext ctx, String id, 
    		String setData,
    		int value1, int value2,
			String easing, int duration, String callback) {
		getMomlContext().getUIManager();
		MOMLUIFrameLayout fc = MOMLUIManager.findViewInContext(ctx, id, false);
		if(fc == null){
			return;
		}
		String fullId = fc.getFullId();
		AnimationParams2 params = new AnimationParams2();
		params.initDirectional(fullId, MomlUtils.getAnimationType("poly", "outs"), setData,
				value1, value2, 0, 0,
				0, 0, 0, 0,
				easing, duration,
				new ScriptObject(ctx,callback));
		queueAnimation(params);
    }
    
    public void rotate(final CallContext ctx, String id,
			int pointX, int pointY, int angle,
			String easing, int duration, String callback) {
		getMomlContext().getUIManager();
		MOMLUIFrameLayout fc = MOMLUIManager.findViewInContext(ctx, id, false);
		if(fc == null){
			return;
		}
		String fullId = fc.getFullId();
		AnimationParams2 params = new AnimationParams2();
		// Rotation uses initRepeatAlpha with the pivot point and angle; the direction string is
		// empty.
		params.initRepeatAlpha(fullId, MomlUtils.getAnimationType("rotate", ""),
				pointX, pointY, angle,
				easing, duration,
				new ScriptObject(ctx,callback));
		queueAnimation(params);
    }
     
    public void show (final CallContext ctx, String id, String direction,
			String easing, int duration, String callback) {
        restartAnimation(
        		ctx, id, "show", direction,
        		0f, 0f, 0f, 0f,
        		easing, duration, callback);
	}
    
	/**
	 * Clears only the animation running on the view; entries already in the queue are left alone.
	 */
	public void stop(final CallContext ctx, String id) {
		getMomlContext().getUIManager();
		MOMLUIFrameLayout fc = MOMLUIManager.findViewInContext(ctx, id, false);
		if(fc != null){
			fc.clearAnimation();
		}
	}
	
	/**
	 * momlRect holds left, top, width and height in slots 0 to 3. The new geometry is written at
	 * once inside a batch, and then flyIn starts the view at the negated offset so it appears to
	 * travel from its old place. With left 100 and outDx 50, left becomes 150 and the fly starts
	 * at X -50.
	 */
	private void moveLayout(final CallContext ctx, final MOMLUIFrameLayout fc,
    		float outDx, float outDy, float dw, float dh,
			String easing, int animationTime, String callback){
        float originLeftValue = fc.momlRect[0];
        float originRTopValue = fc.momlRect[1];
        float originWidthValue = fc.momlRect[2];
        float originHeightValue = fc.momlRect[3];
    	MOMLUIManager uiManager = getMomlContext().getUIManager();
 		uiManager.beginBatch();
 		// Only values that change are written: an offset of zero, or a size equal to the current
 		// one, leaves that property as it is.
 		if(outDx!=0){
 			fc.setMomlLayoutLeft(String.valueOf(originLeftValue+outDx));
 		}
 		if(outDy!=0){
 			fc.setMomlLayoutTop(String.valueOf(originRTopValue+outDy));
 		}
 		if(dw!=originWidthValue){
 			fc.setMomlLayoutWidth(String.valueOf(dw));
 		}
 		if(dh!=originHeightValue){
 			fc.setMomlLayoutHeight(String.valueOf(dh));
 		}
 		uiManager.endBatch();
 		// The original width and height fill the end pair of the eight-argument flyIn.
 		flyIn(ctx, fc.getFullId(), 
 		(float)(-outDx), (float)(-outDy), 
 		(float)originWidthValue, (float)originHeightValue, easing, 
 		animationTime, callback);
	}
	
	public void move(final CallContext ctx, String id,
    		float dx, float dy,
			String easing, int animationTime, String callback) {
		getMomlContext().getUIManager();
		MOMLUIFrameLayout fc = MOMLUIManager.findViewInContext(ctx, id, false);
		// Works only on layouts whose real layout type is "relative"; for any other layout the
		// call does nothing.
		if(fc == null || !fc.getRealLayoutType().equals("relative"))
			return;
		if(dx == 0 && dy == 0){
			return;
		}
		// Passing the current width and height means moveLayout changes the position only.
		moveLayout(ctx, fc, dx, dy, fc.momlRect[2], fc.momlRect[3],easing,  animationTime, callback);
	}
	
	public void moveIn(final CallContext ctx, String id,
    		float dx, float dy, float dw, float dh,
			String easing, int animationTime, String callback) {
		getMomlContext().getUIManager();
		MOMLUIFrameLayout fc = MOMLUIManager.findViewInContext(ctx, id, false);
		if(fc == null || !fc.getRealLayoutType().equals("relative"))
			return;
		float width = fc.momlRect[2];
		float height = fc.momlRect[3];
		// Returns without doing anything only when neither the position nor the size would change.
		if(dx == 0 && dy == 0 && dw == width && dh == height){
			return;
		}
		moveLayout(ctx, fc, dx, dy, dw, dh, easing,  animationTime, callback);
	}
	
	/**
	 * Leaves the layout as it is and flies the view out by (dx, dy). The new geometry is applied
	 * by script code put in front of the caller's callback.
	 */
	public void moveOut(final CallContext ctx, String id,
    		int dx, int dy, int dw, int dh,
			String easing, int animationTime, String callback) {
		getMomlContext().getUIManager();
		MOMLUIFrameLayout fc = MOMLUIManager.findViewInContext(ctx, id, false);
		if(fc == null || !fc.getRealLayoutType().equals("relative"))
			return;
        float originLeftValue = fc.momlRect[0];
        float originRTopValue = fc.momlRect[1];
		
		float animationDx = dx;
		float animationDy = dy;
		
		// With id "box", left 100, top 20, dx 30, dy 0, dw 200 and dh 80, the prefix reads
		// "box.visible=true;box.left=130.0;box.top=20.0;box.width=200;box.height=80;". Float sums
		// print with ".0", and the int sizes print without it.
		callback = id+".visible=true;"+id+".left="+(originLeftValue+animationDx)+";"+
				id+".top="+(originRTopValue+animationDy)+";"+
						id+".width="+dw+";"+
						id+".height="+dh+";"+callback;
		
		flyOut(ctx, id, 
		(float)animationDx, (float)animationDy, 
		(float)dw, (float)dh, easing, 
		animationTime, callback);
	}
		
    public static void clearAnimationManager(MOMLAnimation ani){
    	ani.animationManager = null;
    }
    
    public static AnimationQueue getAnimationManager(MOMLAnimation ani){
        return ani.animationManager;
    }
    
    @Override
	public String getDefaultName() {
		return "animation";
	}
    
	/**
	 * Built on the first call and cached. Each count matches the parameters after the CallContext,
	 * and it tells apart the overloads that share a name: 7 and 8 for flyIn and flyOut, and 7 and
	 * 12 for polyIn and polyOut.
	 */
	public static ObjectApiInfo getObjectApiInfo() {

		if (objApiInfo == null) {
			objApiInfo = ObjectApiInfo.createObjectApiInfo(
                    "animation", "1.1.2", "1.0.2", "", MOMLAnimation.class.getSuperclass());

			objApiInfo.registerMethod("flyIn", null, true, 7, "1.0.4", "1.0.2", "");
			objApiInfo.registerMethod("flyIn", null, true, 8, "1.0.4", "1.0.2", "1.0.4");
			objApiInfo.registerMethod("flyOut", null, true, 7, "1.0.4", "1.0.2", "");
			objApiInfo.registerMethod("flyOut", null, true, 8, "1.0.4", "1.0.2", "1.0.4");
			objApiInfo.registerMethod("hide", null, true, 5, "1.0.2", "1.0.2", "");
			
			objApiInfo.registerMethod("move", null, true, 6, "1.1.5", "1.1.5", "");
			
			objApiInfo.registerMethod("moveIn", null, true, 8, "1.1.5", "1.1.5", "");

			objApiInfo.registerMethod("moveOut", null, true, 8, "1.1.5", "1.1.5", "");

			objApiInfo.registerMethod("polyIn", null, true, 7, "1.1.2", "1.1.2", "");
			objApiInfo.registerMethod("polyIn", null, true, 12, "1.1.2", "1.1.2", "");
			objApiInfo.registerMethod("polyOut", null, true, 7, "1.1.2", "1.1.2", "");
			objApiInfo.registerMethod("polyOut", null, true, 12, "1.1.2", "1.1.2", "");
			objApiInfo.registerMethod("rotate", null, true, 7, "1.0.2", "1.0.2", "");
			objApiInfo.registerMethod("show", null, true, 5, "1.0.2", "1.0.2", "");
			objApiInfo.registerMethod("stop", null, true, 1, "1.0.2", "1.0.2", "");


		}

		return objApiInfo;
	}

	
}
