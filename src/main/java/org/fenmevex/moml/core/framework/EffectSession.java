package org.fenmevex.moml.core.framework;

import android.widget.FrameLayout;

/**
 * 애니메이션 세션의 래퍼와 콜백을 보관하고, 세션이 끝나면 래퍼를 제거한다.
 */
final class EffectSession implements AnimationCallback {
	FrameLayout parent; // 래퍼가 추가된 프레임레이아웃
	FrameLayout wrapper; // 생성된 노드의 래퍼, 즉, parent의 일 자식
	AnimationCallback callback; // 애니메이션 진행을 받을 콜백

	public final AnimationCallback setup(FrameLayout parent, FrameLayout wrapper, AnimationCallback callback) {
		this.parent = parent;
		this.wrapper = wrapper;
		this.callback = callback;
		return this;
	}

	@Override
	public final void onStart() {
		// Removal is posted to parent's handler instead of run inline, so the wrapper leaves the
		// tree after the current animation callback returns.
		parent.getHandler().postDelayed(new SessionFinishTask(this), 0); 
	}

	/**
	 * Only forwards to the callback. The wrapper stays in place.
	 */
	@Override
	public final void onEnd() {
		if (callback != null) {
			callback.onEnd();
		}
	}
}
