// Stand-in for android.support.v4.widget.SwipeRefreshLayout (support library 19.1+; support-v4 r7
// has none). A frame around one scrolling child: pulling the child down past a threshold while it
// is scrolled to the top calls OnRefreshListener.onRefresh(); setRefreshing shows or hides a small
// spinner at the top.
package android.support.v4.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class SwipeRefreshLayout extends FrameLayout {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private final ProgressBar indicator;
	private final int touchSlop;
	private final int threshold;
	private OnRefreshListener listener;
	private boolean refreshing;
	private boolean pulling;
	private float downY;

	public SwipeRefreshLayout(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		threshold = (int) (64 * context.getResources().getDisplayMetrics().density);
		int size = (int) (40 * context.getResources().getDisplayMetrics().density);
		// The spinner is a plain ProgressBar here, while the library draws a circle image view.
		indicator = new ProgressBar(context);
		indicator.setIndeterminate(true);
		indicator.setVisibility(View.GONE);
		LayoutParams params = new LayoutParams(size, size, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		params.topMargin = size / 2;
		addView(indicator, params);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	public void setRefreshing(boolean refreshing) {
		this.refreshing = refreshing;
		indicator.setVisibility(refreshing ? View.VISIBLE : View.GONE);
		if (refreshing) {
			bringChildToFront(indicator);
		}
	}

	private View getTarget() {
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) != indicator) {
				return getChildAt(i);
			}
		}
		return null;
	}

	private boolean canChildScrollUp() {
		View target = getTarget();
		return target == null || target.canScrollVertically(-1);
	}

	// Ignored, as in the library: the list child asks for it on every touch, and a pull at its top
	// must still reach this layout.
	@Override
	public void requestDisallowInterceptTouchEvent(boolean disallow) {
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!isEnabled() || refreshing || canChildScrollUp()) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			pulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (ev.getY() - downY > touchSlop) {
				pulling = true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			pulling = false;
			break;
		}
		return pulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (ev.getY() - downY > touchSlop && !canChildScrollUp()) {
				pulling = true;
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (pulling && !refreshing && ev.getY() - downY > threshold) {
				setRefreshing(true);
				if (listener != null) {
					listener.onRefresh();
				}
			}
			pulling = false;
			return true;
		case MotionEvent.ACTION_CANCEL:
			pulling = false;
			return true;
		}
		return pulling;
	}
}
