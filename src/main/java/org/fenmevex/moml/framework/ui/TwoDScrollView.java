/*
 * Scrolls a single child in both directions within a frame. onInterceptTouchEvent decides when a
 * gesture turns into a drag, based on the touch slop. onTouchEvent then scrolls by the finger's
 * movement, or starts an OverScroller fling when the finger lifts. computeScroll steps the fling
 * each frame. Both touch handlers share lastX, lastY and dragging, and every scroll ends in
 * scrollTo, which clamps to the child's size minus the padded viewport.
 */
package org.fenmevex.moml.framework.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.OverScroller;

/**
 * A frame that scrolls its child both ways: the child is measured without limits, and a drag or a
 * fling moves the content within the child's bounds.
 */
public class TwoDScrollView extends FrameLayout {
	private final OverScroller scroller;
	private final int touchSlop;
	private final int minFlingVelocity;
	private final int maxFlingVelocity;
	private VelocityTracker velocityTracker;
	private float lastX;
	private float lastY;
	private boolean dragging;

	public TwoDScrollView(Context context) {
		super(context);
		ViewConfiguration config = ViewConfiguration.get(context);
		touchSlop = config.getScaledTouchSlop();
		minFlingVelocity = config.getScaledMinimumFlingVelocity();
		maxFlingVelocity = config.getScaledMaximumFlingVelocity();
		scroller = new OverScroller(context);
	}

	@Override
	protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed,
			int parentHeightMeasureSpec, int heightUsed) {
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		// The parent specs and margins are ignored, so the child takes the size it asks for and
		// can exceed the frame.
		child.measure(unspecified, unspecified);
	}

	private int getScrollRangeX() {
		if (getChildCount() == 0) return 0;
		// For example, a child 1000 wide in a 400-wide view with 10 padding on each side gives
		// 1000 - 380 = 620.
		return Math.max(0, getChildAt(0).getWidth() - (getWidth() - getPaddingLeft() - getPaddingRight()));
	}

	private int getScrollRangeY() {
		if (getChildCount() == 0) return 0;
		return Math.max(0, getChildAt(0).getHeight() - (getHeight() - getPaddingTop() - getPaddingBottom()));
	}

	@Override
	public void scrollTo(int x, int y) {
		// scrollBy and the fling both end here, so scrollTo(-5, 9999) lands on (0, rangeY).
		super.scrollTo(Math.max(0, Math.min(x, getScrollRangeX())), Math.max(0, Math.min(y, getScrollRangeY())));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = ev.getX();
			lastY = ev.getY();
			// A touch during a running fling is taken as a drag at once, which catches the
			// content.
			dragging = !scroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			// Moving past the slop on either axis is enough to start a drag.
			if (Math.abs(ev.getX() - lastX) > touchSlop || Math.abs(ev.getY() - lastY) > touchSlop) {
				dragging = true;
				lastX = ev.getX();
				lastY = ev.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (velocityTracker == null) velocityTracker = VelocityTracker.obtain();
		velocityTracker.addMovement(ev);

		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (!scroller.isFinished()) scroller.abortAnimation();
			lastX = ev.getX();
			lastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && (Math.abs(ev.getX() - lastX) > touchSlop || Math.abs(ev.getY() - lastY) > touchSlop)) {
				dragging = true;
			}
			if (dragging) {
				// Moving the finger left makes lastX - x positive, so the content scrolls right.
				int dx = (int) (lastX - ev.getX());
				int dy = (int) (lastY - ev.getY());
				scrollBy(dx, dy);
				// Subtracting the truncated step keeps the fraction: lastX 100 and x 69.6 give dx
				// 30 and lastX 70, which carries 0.4 over to the next move.
				lastX -= dx;
				lastY -= dy;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				// The velocity is measured in pixels per second and capped at the system maximum.
				velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
				int vx = (int) velocityTracker.getXVelocity();
				int vy = (int) velocityTracker.getYVelocity();
				if (Math.abs(vx) > minFlingVelocity || Math.abs(vy) > minFlingVelocity) {
					// The velocities are negated because content moves against the finger, and the
					// fling stays within 0 to each range.
					scroller.fling(getScrollX(), getScrollY(), -vx, -vy, 0, getScrollRangeX(), 0, getScrollRangeY());
					postInvalidate();
				}
			}
			// fall through
		case MotionEvent.ACTION_CANCEL:
			// Falling through from ACTION_UP means the tracker is released on both up and cancel.
			dragging = false;
			velocityTracker.recycle();
			velocityTracker = null;
			break;
		}
		return true;
	}

	@Override
	public void computeScroll() {
		// This returns true while the fling runs; each frame applies its position and asks for
		// another.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}
}
