/*
 * Covers page navigations in a web view with a still snapshot. When history changes, or a page
 * starts at a back/forward index different from lastIndex with a new URL, the web view is captured
 * into a bitmap. The bitmap is shown on a black frame inserted just above the web view in the
 * container. After a page finishes, CheckTransitionTask is posted every 500 ms until progress
 * reaches 100, and then TransitionAnimationTask is posted. The static accessors let those task
 * classes read and set this decorator's flags. firstLoad suppresses any transition for the initial
 * page.
 */
package org.fenmevex.moml.webkit.pub.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;

import org.fenmevex.moml.core.framework.TransitionManager;
import org.fenmevex.moml.core.framework.CheckTransitionTask;
import org.fenmevex.moml.core.framework.TransitionAnimationTask;
import org.fenmevex.moml.core.framework.TransitionStartTask;
import org.fenmevex.moml.framework.pub.ui.WebViewClientDecorator;

public class TransitionWebViewClientDecorator extends WebViewClientDecorator {

	public static String TAG = "transition";

	private ViewGroup container;
	private WebView webView;
	private ImageView snapshotView;

	private FrameLayout transitionFrame, backgroundFrame;

	/**
	 * Set only through markSnapshotTaken; while true, showTransitionSnapshot does nothing and
	 * checkTransitionEffect posts no task.
	 */
	private boolean snapshotTaken = false;

	private boolean transitionDone = false;

	/**
	 * -1 means no recorded history index, which disables the back/forward test in onPageStarted.
	 */
	private int lastIndex = -1;

	private String lastUrl = null;

	private boolean transitionActive = false;

	private boolean firstLoad = true;

	/**
	 * Marks that a new page started while a snapshot was already taken, read and cleared by
	 * outside callers.
	 */
	private boolean navigationPending = false;

	public TransitionWebViewClientDecorator(WebViewClient client, ViewGroup container, WebView webView) {
		super(client);

		this.container = container;
		this.webView = webView;
	}

	/**
	 * Searches the parent's children by identity; -1 when the parent is not a ViewGroup or the
	 * view is absent, so index + 1 then inserts at position 0.
	 */
	private static int indexInParent(View v) {
		ViewParent p = v.getParent();
		if (p instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) p;
			int count = vg.getChildCount();

			for (int i = 0; i < count; i++) {
				if (vg.getChildAt(i) == v)
					return i;
			}
		}

		return -1;
	}

	private void showTransitionSnapshot() {
		if (snapshotTaken)
			return;

		Bitmap bitmap = TransitionManager.captureView(webView, webView.getWidth(), webView.getHeight());

		ImageView snapshot = null;

		// Copies the web view's layout params; flp below is this same object, so the MATCH_PARENT
		// size and top-left gravity also apply to the views later added with wlp.
		LayoutParams wlp = new LayoutParams( webView.getLayoutParams() );

		if (transitionFrame == null) {
			transitionFrame = new FrameLayout(container.getContext());

			LayoutParams flp = null;

			flp = ((LayoutParams)wlp);

			flp.gravity = Gravity.TOP | Gravity.LEFT;
			flp.height = LayoutParams.MATCH_PARENT;
			flp.width = LayoutParams.MATCH_PARENT;

			int index = indexInParent(webView);

			// index + 1 stacks the frame directly above the web view; with the web view at child
			// 2, the frame goes in at 3.
			container.addView(transitionFrame, index + 1, flp);
		}

		if (backgroundFrame == null) {
			backgroundFrame = new FrameLayout(container.getContext());

			FrameLayout.LayoutParams flp = null;

			flp = ((LayoutParams)wlp);

			flp.gravity = Gravity.TOP | Gravity.LEFT;
			flp.height = LayoutParams.MATCH_PARENT;
			flp.width = LayoutParams.MATCH_PARENT;

			backgroundFrame.setBackgroundColor(Color.BLACK);

			snapshot = new ImageView(container.getContext());

			int index = indexInParent(webView);

			backgroundFrame.addView(snapshot, wlp);
			// On the first call transitionFrame already holds index + 1, so the background frame
			// is inserted there and pushes transitionFrame up one, ending up between the web view
			// and transitionFrame.
			container.addView(backgroundFrame, index + 1, wlp);
		} else {
			// Later calls reuse the existing image view and just show the frame again.
			snapshot = snapshotView;
			snapshot.setLayoutParams(wlp);
			backgroundFrame.setVisibility(View.VISIBLE);
		}


		Drawable bd = new BitmapDrawable(bitmap);
		snapshot.setImageDrawable(bd);

		snapshotView = snapshot;
	}

	/**
	 * snapshotView must already be set; the bitmap is detached from the view before being
	 * recycled, so the view never draws a recycled bitmap.
	 */
	private void releaseSnapshot(boolean animated) {
		ImageView snapshot = snapshotView;
		Drawable d = snapshot.getDrawable();
		if (d instanceof BitmapDrawable) {
			BitmapDrawable bd = (BitmapDrawable)d;

			snapshot.setImageDrawable(null);
			bd.getBitmap().recycle();
		}

		FrameLayout backgroundFrame = this.backgroundFrame;
	}

	/**
	 * Clears the flags so the next navigation can capture a fresh snapshot.
	 */
	private void resetTransition() {
		transitionActive = false;
		snapshotTaken = false;

		releaseSnapshot(false);

		transitionDone = false;
	}

	/**
	 * Needs the container to be attached, since its handler is used; nothing is scheduled until a
	 * background frame exists and no snapshot is marked taken.
	 */
	public void checkTransitionEffect() {
		FrameLayout backgroundFrame = this.backgroundFrame;
		WebView webView = this.webView;

		if (backgroundFrame != null && webView != null && !snapshotTaken) {
			Handler handler = null;

			// A fully loaded page starts the animation after 500 ms; otherwise the check is
			// repeated 500 ms later.
			if (webView.getProgress() == 100) {
				handler = (container).getHandler();
				handler.postDelayed(new TransitionAnimationTask(this), 500);
			} else {
				handler = (container).getHandler();
				handler.postDelayed(new CheckTransitionTask(this), 500);
			}
		}
	}

	@Override
	public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
		super.doUpdateVisitedHistory(view, url, isReload);

		// The history update for the initial page only clears firstLoad.
		if (firstLoad) {
			firstLoad = false;
			return;
		}

		// A snapshot is captured only once per active transition.
		if (!transitionActive) {
			transitionActive = true;

			// render page snapshot

			showTransitionSnapshot();
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);

		String prefix = "index : ";
		String message;
		if (webView.copyBackForwardList().getCurrentIndex() != -1) {
			prefix = prefix + webView.copyBackForwardList().getCurrentIndex() + ", url : " + webView.copyBackForwardList().getCurrentItem().getUrl(); 
			message = prefix + ", lastIndex : " + lastIndex + ", lastUrl : " + lastUrl + ", size : " + webView.copyBackForwardList().getSize();
		} else { 
			message = prefix + "-1, lastUrl : " + lastUrl + ", size : " + webView.copyBackForwardList().getSize();
		}
		
		// On the initial page the current history index is recorded and TransitionStartTask is
		// scheduled on the current thread's looper 500 ms later; no transition is attempted.
		if (firstLoad) {
			// render page snapshot
			this.lastIndex = webView.copyBackForwardList().getCurrentIndex();

			Handler handler = new Handler();

			handler.postDelayed(new TransitionStartTask(this), 500);

			return;
		}

		if (transitionActive) {
			if (!snapshotTaken) {
				checkTransitionEffect();
			}
		}
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);

		String prefix = "index : ";
		String message;
		if (webView.copyBackForwardList().getCurrentIndex() != -1) {
			prefix = prefix + webView.copyBackForwardList().getCurrentIndex() + ", url : " + webView.copyBackForwardList().getCurrentItem().getUrl(); 
			message = prefix + ", lastIndex : " + lastIndex + ", lastUrl : " + lastUrl + ", size : " + webView.copyBackForwardList().getSize();
		} else { 
			message = prefix + "-1, lastUrl : " + lastUrl + ", size : " + webView.copyBackForwardList().getSize();
		}

		if (!firstLoad) {
			// Both branches require a known lastIndex and a URL different from lastUrl, so any
			// index change qualifies. For example, lastIndex 2 with a new page at index 1 captures
			// a snapshot.
			if ((lastIndex != -1 && webView.copyBackForwardList().getCurrentIndex() < lastIndex && !url.equals(lastUrl)) ||
					(lastIndex != -1 && webView.copyBackForwardList().getCurrentIndex() > lastIndex && !url.equals(lastUrl))){
				transitionActive = true;

				showTransitionSnapshot();
			}

			if (transitionActive && snapshotTaken) {
				navigationPending = true;
			}
		}
	}

	/**
	 * The static accessors below give the task classes access to private state without exposing
	 * instance setters.
	 */
	public static boolean isNavigationPending(TransitionWebViewClientDecorator d) {
		return d.navigationPending;
	}

	public static void clearNavigationPending(TransitionWebViewClientDecorator d) {
		d.navigationPending = false;
	}

	public static WebView webViewOf(TransitionWebViewClientDecorator d) {
		return d.webView;
	}

	public static int getLastIndex(TransitionWebViewClientDecorator d) {
		return d.lastIndex;
	}

	public static boolean isTransitionDone(TransitionWebViewClientDecorator d) {
		return d.transitionDone;
	}

	@Override
	public void onScaleChanged(WebView view, float oldScale, float newScale) {
		String message = "onScaleChanged: " + oldScale + ", " + newScale;

		super.onScaleChanged(view, oldScale, newScale);
	}

	public static void markSnapshotTaken(TransitionWebViewClientDecorator d) {
		d.snapshotTaken = true;
	}

	public static FrameLayout getTransitionFrame(TransitionWebViewClientDecorator d) {
		return d.transitionFrame;
	}

	public static FrameLayout getBackgroundFrame(TransitionWebViewClientDecorator d) {
		return d.backgroundFrame;
	}

	public static void resetTransitionOf(TransitionWebViewClientDecorator d) {
		d.resetTransition();
	}
	
	public static void markNotFirstLoad(TransitionWebViewClientDecorator d) {
		d.firstLoad = false;
	}
	
	public static void setLastIndex(TransitionWebViewClientDecorator d, int index) {
		d.lastIndex = index;
	}
	
	public static void setLastUrl(TransitionWebViewClientDecorator d, String url) {
		d.lastUrl = url;
	}
	
	public static void setTransitionDone(TransitionWebViewClientDecorator d, boolean completed) {
		d.transitionDone = completed;
	}
}
