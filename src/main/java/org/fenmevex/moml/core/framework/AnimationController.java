/*
 * Collects fade, slide, rotate and polygon requests as parameter records. Later, one AnimationSet
 * runs them all on a single view. The add methods only queue records in the pending list. No
 * Android animation exists until start calls replayAnimations, which passes each record through
 * createAnimation to applyAnimation. A slide can queue a scale record ahead of its translate
 * record, and rotations are kept at the front of the list. The set, the pending list, the rotation
 * pivot and the target view are shared instance state, so every step must be queued before start
 * is called.
 */
package org.fenmevex.moml.core.framework;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import java.util.ArrayList;

import org.fenmevex.moml.framework.pub.core.ScriptObject;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;

public final class AnimationController {
	/**
	 * Field initializers run before this body, so mAnimationListener is already set when
	 * resetAnimations attaches it. targetView is still null here, so clearView has no effect at
	 * construction.
	 */
	public AnimationController() {
		resetAnimations();
		clearAnimations();
		clearView();
	}
	
	/**
	 * Marks an attributed frame layout visible first, so a fade-out starts from a shown view;
	 * addFadeVisible does the same steps. A null view is still queued, and applyAnimation later
	 * skips it.
	 */
	public final void addFade(View view, int fadeType, int count, int mode,
			Interpolator interpolator, int durationMs, ScriptObject callback) {
		if (view instanceof AttributedFrameLayout) {
			((AttributedFrameLayout) view).setMomlVisibility("visible");
		}
		
		queueFade(view, fadeType, count, mode, interpolator, durationMs, callback);
	}
	
	public final void addFadeVisible(View view, int fadeType, int count, int mode,
			Interpolator interpolator, int durationMs, ScriptObject callback) {
		if (view instanceof AttributedFrameLayout) {
			((AttributedFrameLayout) view).setMomlVisibility("visible");
		}
		
		queueFade(view, fadeType, count, mode, interpolator, durationMs, callback);
	}
	
	/**
	 * Only one pivot is stored per controller, so the pivot of the last addRotate call is used by
	 * every queued rotation when start builds them. A null view returns before the pivot is
	 * overwritten.
	 */
	public final void addRotate(View view, int type, int degree, float pivotx, float pivoty,
			int count, int mode, Interpolator interpolator, int durationMs, ScriptObject callback) {
		if (view == null) {
			return;
		}
		
		rotatePivotX = pivotx;
		rotatePivotY = pivoty;
		addAnimationStep(new AnimationParams("rotate", degree, 0.0F, 0.0F, 0.0F, 0.0F, view, type,
				count, mode, interpolator, durationMs, callback));
	}
	
	public final void addSlide(View view, int type, float fromx, float tox, float fromy, float toy,
			int count, int mode, Interpolator interpolator, int durationMs, ScriptObject callback) {
		queueSlide(view, type, fromx, tox, fromy, toy, count, mode, interpolator, durationMs,
				callback);
	}
	
	public final void addSlideWithScale(View view, int type, float fromx, float tox, float fromy,
			float toy, int count, int mode, Interpolator interpolator, int durationMs,
			ScriptObject callback) {
		queueSlide(view, type, fromx, tox, fromy, toy, count, mode, interpolator, durationMs,
				callback);
	}
	
	/**
	 * Builds animations from every pending record, then starts the whole set on targetView, which
	 * is the view of the last record applied. The parent is invalidated first, and a view with no
	 * parent starts nothing. The set is created only in the constructor, so animations added by
	 * one call stay in it when start is called again.
	 */
	public final void start() {
		replayAnimations();
		
		if (animationSet != null && targetView != null && targetView.getParent() != null) {
			((View) targetView.getParent()).invalidate();
			targetView.startAnimation(animationSet);
		}
	}
	
	public final void addPoly(View view, int degree, String rx, float rw, float rh, float cx,
			float cy, float x1, float y1, float x2, float y2, int count, int mode,
			Interpolator interpolator, int durationMs, ScriptObject callback) {
		addAnimationStep(new AnimationParams("poly", rw, rh, cx, cy, x1, y1, x2, y2, rx,
				view, degree, count, mode, interpolator, durationMs, callback));
	}
	
	/**
	 * Gives {scaleX, scaleY} for the percentage slide types. Size 50 with type 13 gives {1.0,
	 * 0.5}, and with type 14 gives {0.5, 1.0}. A size of exactly 1.0, or any other type, gives
	 * null, so no scale step is queued.
	 */
	private static float[] computeScaleFactors(int type, float size) {
		if (size == 1.0F) {
			return null;
		}
		
		float curSizeRatio = size * 0.01F;
		
		float scaleX;
		float scaleY;
		
		switch (type) {
		default:
			return null;
		
		case 13:
			scaleX = 1.0F;
			scaleY = curSizeRatio;
			break;
		
		case 14:
			scaleX = curSizeRatio;
			scaleY = 1.0F;
			break;
		}
		
		return new float[] { scaleX, scaleY };
	}
	
	/**
	 * Gives {fromX, toX, fromY, toY} factors from a start size and an end size. Types 11 and 15 go
	 * from 1 to the ratio: 200x100 to 100x100 gives {1, 0.5, 1, 1}. Types 12 and 16 go from the
	 * ratio to 1: 100x100 to 200x100 gives {0.5, 1, 1, 1}. Both ratios exactly 1, or any other
	 * type, gives null.
	 */
	private static float[] computeScaleFactorsFromRect(int type, float fromX, float fromY,
			float toX, float toY) {
		float[] scale = null;
		
		float scaleX;
		float scaleY;
		
		switch (type) {
		default:
			scaleX = 1.0F;
			scaleY = 1.0F;
			break;
		
		case 15:
		case 11:
			scaleX = toX / fromX;
			scaleY = toY / fromY;
			scale = new float[] { 1.0F, scaleX, 1.0F, scaleY };
			break;
		
		case 16:
		case 12:
			scaleX = fromX / toX;
			scaleY = fromY / toY;
			scale = new float[] { scaleX, 1.0F, scaleY, 1.0F };
			break;
		}
		
		if (scaleX == 1.0F && scaleY == 1.0F) {
			return null;
		}
		
		return scale;
	}
	
	/**
	 * Starts an empty pending list and a new AnimationSet; false lets each child keep the
	 * interpolator that applyAnimation gives it.
	 */
	private void resetAnimations() {
		if (animationSet != null) {
			animationSet = null;
			pending = null;
		}
		
		pending = new ArrayList();
		animationSet = new AnimationSet(false);
		animationSet.setAnimationListener(mAnimationListener);
	}
	
	// Rotations go first so that they run before the other queued steps.
	private void addAnimationStep(AnimationParams p) {
		if (p.type.equals("rotate")) {
			pending.add(0, p);
		} else {
			pending.add(p);
		}
	}
	
	private void clearAnimations() {
		clearAlpha();
		clearTranslate();
		clearScale();
		clearRotate();
	}
	
	/**
	 * Flags 1 and 3 fade from opaque to transparent, and flag 2 fades from transparent to opaque.
	 * Any other flag queues a step that goes from 0 to 0.
	 */
	private void queueFade(View view, int flag, int count, int mode, Interpolator interpolator,
			int durationMs, ScriptObject callback) {
		float fromAlpha;
		float toAlpha;
		
		switch (flag) {
		case 1:
		case 3:
			fromAlpha = 1.0F;
			toAlpha = 0.0F;
			break;
		
		case 2:
			fromAlpha = 0.0F;
			toAlpha = 1.0F;
			break;
		
		default:
			fromAlpha = 0.0F;
			toAlpha = 0.0F;
			break;
		}
		
		addAnimationStep(new AnimationParams("alpha", 0.0F, fromAlpha, toAlpha, 0.0F, 0.0F, view,
				flag, count, mode, interpolator, durationMs, callback));
	}
	
	/**
	 * Reads its four floats as a point and a size: fromx and tox are an x and y offset, and fromy
	 * and toy are a width and height. Types 11 and 13 move from the origin to the point while the
	 * size goes from momlRect to the given one. Types 12 and 14 show the view and run the reverse.
	 * Type 15 only moves to the point, and type 16 only moves back from it. Types 11 to 14 read
	 * momlRect, so the view must be a MOMLUIFrameLayout for them.
	 */
	private void queueSlide(View view, int mode, float fromx, float tox, float fromy, float toy,
			int count, int repeatMode, Interpolator interpolator, int durationMs,
			ScriptObject callback) {
		MOMLUIFrameLayout fl = null;
		
		if (view instanceof MOMLUIFrameLayout) {
			fl = (MOMLUIFrameLayout) view;
		}
		
		float fromWidth = 0.0F;
		float fromHeight = 0.0F;
		float toWidth = 0.0F;
		float toHeight = 0.0F;
		float curFromx = 0.0F;
		float curFromy = 0.0F;
		float curTox = 0.0F;
		float curToy = 0.0F;
		
		switch (mode) {
		case 11:
		case 13:
			fromWidth = fl.momlRect[2];
			fromHeight = fl.momlRect[3];
			curTox = fromx;
			curToy = tox;
			toWidth = fromy;
			toHeight = toy;
			break;
		
		case 12:
		case 14:
			if (view instanceof AttributedFrameLayout) {
				((AttributedFrameLayout) view).setMomlVisibility("visible");
			}
			
			fromWidth = fromy;
			fromHeight = toy;
			toWidth = fl.momlRect[2];
			toHeight = fl.momlRect[3];
			curFromx = fromx;
			curFromy = tox;
			break;
		
		case 15:
			curTox = fromx;
			curToy = tox;
			break;
		
		case 16:
			curFromx = fromx;
			curFromy = tox;
			break;
		
		}
		
		float scale[] = null;
		
		// The scale step is queued before the translate step and gets a null callback, so only the
		// translate step carries the caller's callback. Types 15 and 16 get no scale step.
		if (mode == 13 || mode == 14) {
			scale = computeScaleFactors(mode, fromy);
			
			if (scale != null) {
				addAnimationStep(new AnimationParams("scale", 0.0F, scale[0], scale[1], 0.0F, 0.0F,
						view, mode, count, repeatMode, interpolator, durationMs, null));
			}
		} else if (mode == 12 || mode == 11) {
			scale = computeScaleFactorsFromRect(mode, fromWidth, fromHeight, toWidth, toHeight);
			
			if (scale != null) {
				addAnimationStep(new AnimationParams("scale", 0.0F, scale[0], scale[1], scale[2],
						scale[3], view, mode, count, repeatMode, interpolator, durationMs, null));
			}
		}
		
		addAnimationStep(new AnimationParams("translate", 0.0F, curFromx, curTox, curFromy, curToy,
				view, mode, count, repeatMode, interpolator, durationMs, callback));
	}
	
	private void clearView() {
		if (targetView != null) {
			targetView.clearAnimation();
		}
	}
	
	private void clearAlpha() {
		if (alphaAnimation != null) {
			alphaAnimation = null;
		}
	}
	
	private void clearTranslate() {
		if (translateAnimation != null) {
			translateAnimation = null;
		}
	}
	
	private void clearScale() {
		if (scaleAnimation != null) {
			scaleAnimation = null;
		}
	}
	
	private void clearRotate() {
		if (rotateAnimation != null) {
			rotateAnimation = null;
		}
	}
	
	private void clearPoly() {
		if (polyAnimation != null) {
			polyAnimation = null;
		}
	}
	
	/**
	 * Builds a fresh animation of the record's type, replaces the one last kept in that type's
	 * field, and passes it to applyAnimation; an unknown type adds nothing. Rotation always starts
	 * at 0 degrees around the shared pivot.
	 */
	private void createAnimation(AnimationParams param) {
		if (param.type.equals("alpha")) {
			clearAlpha();
			alphaAnimation = new AlphaAnimation(param.fWidth, param.tWidth);
			applyAnimation(param.view, param.mode, alphaAnimation, param.repeat, param.repeatMode,
					param.interpolator, param.durationMs, param.callback);
		} else if (param.type.equals("scale")) {
			clearScale();
			
			// Types 13 and 14 carry one factor pair, which is reused for both axes. Other types
			// give separate width and height factors.
			if (param.mode != 14 && param.mode != 13) {
				scaleAnimation = new ScaleAnimation(param.fWidth, param.tWidth, param.fHeight,
						param.tHeight);
			} else {
				scaleAnimation = new ScaleAnimation(param.fWidth, param.tWidth, param.fWidth,
						param.tWidth);
			}
			
			applyAnimation(param.view, param.mode, scaleAnimation, param.repeat, param.repeatMode,
					param.interpolator, param.durationMs, param.callback);
		} else if (param.type.equals("translate")) {
			clearTranslate();
			translateAnimation = new TranslateAnimation(param.fWidth, param.tWidth, param.fHeight,
					param.tHeight);
			applyAnimation(param.view, param.mode, translateAnimation, param.repeat,
					param.repeatMode, param.interpolator, param.durationMs, param.callback);
		} else if (param.type.equals("rotate")) {
			clearRotate();
			rotateAnimation = new RotateAnimation(0.0F, param.degree, rotatePivotX, rotatePivotY);
			applyAnimation(param.view, param.mode, rotateAnimation, param.repeat, param.repeatMode,
					param.interpolator, param.durationMs, param.callback);
		} else if (param.type.equals("poly")) {
			clearPoly();
			polyAnimation = new PolygonAnimation(param.mode, param.polyRx, param.polyRw,
					param.polyRh, param.polyCx, param.polyCy, param.polyX2, param.polyY2,
					param.polyX1, param.polyY1);
			applyAnimation(param.view, param.mode, polyAnimation, param.repeat, param.repeatMode,
					param.interpolator, param.durationMs, param.callback);
		}
		
		Interpolator interpolator = param.interpolator;
		
		prepareAnimationSet();
	}
	
	/**
	 * Records are built in list order, so rotations, kept at the front, are added to the set
	 * first.
	 */
	private void replayAnimations() {
		if (pending == null) {
			return;
		}
		
		int iSize = pending.size();
		for (int index = 0; index < iSize; index++) {
			AnimationParams p = (AnimationParams) pending.get(index);
			createAnimation(p);
		}
	}
	
	private void prepareAnimationSet() {
		AnimationSet set = animationSet;
	}
	
	/**
	 * Returns without adding anything when the view, animation or set is null. Each animation gets
	 * its own timing, repeat settings, interpolator and an AnimationCallback2 for its mode,
	 * callback and view. targetView is overwritten on each call, so start animates the last
	 * applied view.
	 */
	private void applyAnimation(final View view, final int mode, final Animation anim,
			final int repeat, final int repeatMode, Interpolator interpolator, final int durationMs,
			final ScriptObject callback) {
		if (view == null || anim == null || animationSet == null) {
			return;
		}
		
		targetView = view;
		anim.setDuration(durationMs);
		anim.setRepeatCount(repeat);
		anim.setRepeatMode(repeatMode);
		anim.setInterpolator(interpolator);
		anim.setAnimationListener(new AnimationCallback2(mode, callback, view));
		animationSet.addAnimation(anim);
	}
	
	/**
	 * AnimationParams records in build order. addAnimationStep inserts rotations at index 0, so a
	 * later rotation comes before an earlier one.
	 */
	private ArrayList pending = null;
	private AnimationSet animationSet = null;
	private AlphaAnimation alphaAnimation = null;
	private TranslateAnimation translateAnimation = null;
	private ScaleAnimation scaleAnimation = null;
	private RotateAnimation rotateAnimation = null;
	private PolygonAnimation polyAnimation = null;
	private View targetView = null;
	private float rotatePivotX;
	private float rotatePivotY;
	/**
	 * Attached to the whole set, it ignores every set-level event, so per-step reactions come only
	 * from the AnimationCallback2 listeners.
	 */
	private Animation.AnimationListener mAnimationListener = new EmptyAnimationListener();
}
