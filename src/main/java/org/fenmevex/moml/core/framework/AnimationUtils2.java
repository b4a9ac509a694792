package org.fenmevex.moml.core.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;

import org.fenmevex.moml.framework.pub.core.MOMLView;

/**
 * 뷰의 화면효과를 구현하는 유틸리티이다.
 * 
 * <ul>
 * <li>FrameLayout rootView : 애니메이션 래퍼가 추가되는 부모 뷰
 * <li>View targetView : 애니메이션 효과가 적용되는 뷰
 * <li>boolean anim : in out을 구별함
 * <li>String effectName : 애니메이션 효과의 이름
 * <li>int duration : in_out 시간
 * <li>int direction : 방향
 * </ul>
 */
public final class AnimationUtils2 {

	private static String tag = "ViewEffectEngine";

	/**
	 * Holds duplicates. unregister removes only the first equal entry, so a view registered twice
	 * stays registered.
	 */
	private static ArrayList registeredViews = new ArrayList();

	/**
	 * Copies root into an ImageView inside nodeWrapper, sized to root's layout-param width and
	 * height and placed at the same left and top margins. The copy sits exactly over the original.
	 * The returned copy, not root, is what the effect animates. Root's layout params must be
	 * FrameLayout.LayoutParams, or the cast throws ClassCastException.
	 */
	private static View createSnapshot(Context context,
			FrameLayout nodeWrapper, View root) {

		// 루트뷰에 애니메이션되어질 대상 뷰(targetView)를 캡처한다.

		Bitmap bitmap = TransitionManager.captureView(root, root
				.getLayoutParams().width, root.getLayoutParams().height);
		ImageView iv = new ImageView(context);
		iv.setImageBitmap(bitmap); // 해당 뷰의 비트맵

		FrameLayout.LayoutParams targetParam = (android.widget.FrameLayout.LayoutParams) root
				.getLayoutParams(); // targetView의 정보
		// LEFT|TOP gravity makes the copied margins count from the wrapper's top-left corner.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(root
				.getLayoutParams().width, root.getLayoutParams().height,
				Gravity.LEFT | Gravity.TOP); // 애니메이션에 사용할 뷰의 레이아웃정보
		params.leftMargin = targetParam.leftMargin;
		params.topMargin = targetParam.topMargin;

		new StringBuilder("x : ").append(params.leftMargin).append(", y : ").append(params.topMargin)
				.append(", w : ").append(params.width).append(", h : ").append(params.height);

		// 캡쳐된 이미지를 nodeWrapper에 add. 애니메이션의 종료 후 nodeWrapper는 제거
		nodeWrapper.addView(iv, params);

		return iv;
	}

	/**
	 * Returns null when rootView is null. The wrapper fills rootView. It is inserted at
	 * targetView's index, so targetView shifts up one and draws over it. If targetView is not a
	 * child, the wrapper is appended and draws above everything.
	 */
	private static FrameLayout wrapView(FrameLayout rootView, View targetView) {

		if (rootView == null)
			return null;

		FrameLayout nodeWrapper = new FrameLayout(rootView.getContext());

		nodeWrapper.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		int targetViewIndex = rootView.indexOfChild(targetView);

		if (targetViewIndex != -1) {
			rootView.addView(nodeWrapper, targetViewIndex);
		} else {
			rootView.addView(nodeWrapper);
		}

		// 노드래퍼 배경을 투명으로.
		nodeWrapper.setBackgroundColor(Color.TRANSPARENT);

		return nodeWrapper;
	}

	/**
	 * Does nothing if view, rootView or targetView is null. The effect moves a snapshot inside a
	 * temporary wrapper, and the wrapper is removed through the session.
	 */
	public static void play(Context context, MOMLView view, FrameLayout rootView, View targetView, boolean anim, String effectName,
			int duration, int direction, AnimationCallback animCallback) {

		/** 세션 생애 동안 사용될 애니메이션 구성 요소 */
		FrameLayout nodeWrapper;
		View root;
		Effect effect;
		AnimationCallback session;

		if (view == null || rootView == null || targetView == null)
			return;

		// 애니메이션 시킬 래퍼를 만들고, 루트뷰에 추가
		nodeWrapper = wrapView(rootView, targetView);
		
		// 애니메이션 시퀀스를 생성
		session = new EffectSession().setup(rootView, nodeWrapper, animCallback);

		// 대상 뷰를 캡처한 이미지 뷰를 래퍼에 추가한다.
		root = createSnapshot(context, nodeWrapper, targetView);

		// 이펙트를 구한다.
		effect = EffectFactory.createEffect(effectName);

		session.onEnd();

		// 이펙트를 적용시킨다.
		effect.play(root, anim, duration, direction, session);
	}

	public static void register(View animatedView) {
		registeredViews.add(animatedView);
	}

	public static void unregister(View animatedView) {
		registeredViews.remove(animatedView);
	}

	/**
	 * Does nothing when rootView is null. The wrapper's children are cleared before it is detached
	 * from rootView.
	 */
	static void removeWrapper(FrameLayout rootView, FrameLayout nodeWrapper) {
		if (rootView == null) {
			return;
		}

		nodeWrapper.removeAllViews(); // 내부뷰 제거
		rootView.removeView(nodeWrapper); // nodeWrapper 제거
	}

	public static boolean isRegistered(View view) {
		return registeredViews.indexOf(view) >= 0;
	}

}
