/*
 * Wraps one inner MOMLUIWindow in a platform scroll container chosen by the "scroll" attribute: a
 * vertical ScrollViewInterceptor, a HorizontalScrollViewInterceptor, or a
 * TwoDScrollViewInterceptor for both directions. Each container holds a LinearLayout that carries
 * edge padding and, inside it, the window. setMOMLAttribute parses the direction before the
 * parent's attribute pass, then builds the window and container, and last gives the window a
 * layout string and runs the window's own attribute pass; child elements are forwarded to that
 * window. Scroll positions are converted between MOML units and pixels with the parent width and
 * height ratios. Hit testing reports whether a touch lands on a nested view that can scroll by
 * itself.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import java.util.HashMap;

import org.fenmevex.moml.core.framework.ComponentElement;
import org.fenmevex.moml.core.framework.HorizontalScrollViewInterceptor;
import org.fenmevex.moml.core.framework.ScreenEdge;
import org.fenmevex.moml.core.framework.ScrollViewInterceptor;
import org.fenmevex.moml.core.framework.ScrollViewScrollRunnable;
import org.fenmevex.moml.core.framework.TwoDScrollViewInterceptor;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.ui.TwoDScrollView;
import org.fenmevex.moml.framework.util.MOMLMisc;

/**
 * 스크롤 뷰 클래스
 */
public class MOMLUIScrollView extends MOMLUIWindow {
	/**
	 * 객체 API 정보
	 */
	public static ObjectApiInfo objApiInfo = null;
	/**
	 * Set in both constructors; initWindow and the setup methods use it to create the window and
	 * to get the Android Context.
	 */
	private MOMLContext context = null;

	/**
	 * 윈도우 뷰
	 */
	private MOMLUIWindow window;
	/**
	 * Null for a direction that was not configured. In two-direction mode both fields hold the
	 * same TwoDScrollView, so code that touches both fields acts on that one view twice.
	 */
	private View horizontalScrollView, verticalScrollView;
	// 1: 세로, 2: 가로, 3: 양방향
	private int scrollDirection;
	/**
	 * Holds the last parsed value and stays false until a non-null scrollBarVisible value arrives.
	 */
	private boolean scrollBarVisible;
	/**
	 * Set by dispatchScrollEvent and reset only through clearScrollPending; while it is true,
	 * further scroll events are dropped.
	 */
	private boolean scrollPending;

	// 내부 윈도우에 적용할 레이아웃 값
	private String layoutAttr = "auto,auto";

	/**
	 * 생성자
	 */
	public MOMLUIScrollView(MOMLContext context, ComponentElement uiElement) {
		this(context, null, uiElement);
		this.context = context;
	}

	/**
	 * 생성자
	 */
	public MOMLUIScrollView(MOMLContext context, MOMLUIFrameLayout superView, ComponentElement uiElement) {
		super(context, superView, uiElement);
		this.context = context;
	}

	/**
	 * Any value containing "|" counts as both directions, whatever the words around it. A null
	 * or unrecognised value falls back to vertical.
	 */
	private void parseScrollDirection(String scroll)
	{
		// The match is case-sensitive: "vertical|horizontal" gives 3, while "Vertical" matches
		// nothing and falls back to 1.
		if (scroll != null && scroll.contains("|"))
			this.scrollDirection = 3;
		else if ("vertical".equals(scroll))
			this.scrollDirection = 1;
		else if ("horizontal".equals(scroll))
			this.scrollDirection = 2;
		else
			this.scrollDirection = 1;
	}

	/**
	 * Reports whether a view's content reaches past its own bounds, with one test per view type:
	 * child bottom past height, child right past width, either for TwoDScrollView, scaled content
	 * height for WebView, and for ListView rows hidden above, hidden below or cut off. The type
	 * checks are independent, so a view of a subclass that matches several types is tested by
	 * each. Any other view type gives false. Example: a WebView with content height 800 at scale
	 * 1.5 gives 1200, which exceeds a height of 1000, so the result is true.
	 */
	private static boolean hasScrollableOverflow(View childView)
	{
		if (childView instanceof ScrollView)
		{
			ScrollView sview = (ScrollView)childView;
			int count = sview.getChildCount();
			int height = childView.getHeight();

			for (int i = 0;i < count;i ++)
			{
				View child = sview.getChildAt(i);

				if (child.getBottom() > height)
					return true;
			}
		}

		if (childView instanceof HorizontalScrollView)
		{
			HorizontalScrollView sview = (HorizontalScrollView)childView;
			int count = sview.getChildCount();
			int width = childView.getWidth();

			for (int i = 0;i < count;i ++)
			{
				View child = sview.getChildAt(i);

				if (child.getRight() > width)
					return true;
			}
		}

		if (childView instanceof TwoDScrollView)
		{
			TwoDScrollView sview = (TwoDScrollView)childView;
			int count = sview.getChildCount();
			int width = childView.getWidth();
			int height = childView.getHeight();

			for (int i = 0;i < count;i ++)
			{
				View child = sview.getChildAt(i);

				if (child.getBottom() > height || child.getRight() > width)
					return true;
			}
		}

		if (childView instanceof WebView)
		{
			WebView wv = (WebView)childView;
			final float scale = wv.getScale();

			float height = wv.getContentHeight() * scale;

			if (height > childView.getHeight())
				return true;
		}

		if (childView instanceof ListView)
		{
			ListView listView = (ListView)childView;
			
			// first
			if (listView.getFirstVisiblePosition() > 0)
				return true;
			
			// last
			int last = listView.getLastVisiblePosition();
			// A negative last position means no row is visible, so that case is skipped. Example:
			// with 20 items and row 12 last visible, 12 < 19 gives true.
			if (last >= 0 && last < listView.getCount() - 1)
				return true; 
			
			// first and last visible child
			int count = listView.getChildCount();
			int height = childView.getHeight();

			for (int i = 0;i < count;i ++)
			{
				View child = listView.getChildAt(i);

				if (child.getBottom() > height)
					return true;
			}
		}

		return false;
	}

	/**
	 * Searches depth first under the point. x and y are in containerView's local coordinates, and
	 * each recursion subtracts the child's left and top. Example: a point (50,30) over a child at
	 * left 20, top 10 is checked inside that child as (30,20). The search returns on the first hit
	 * and gives false for a non-group or an empty group.
	 */
	private boolean hasScrollableChildAt(View containerView, float x, float y)
	{
		if (!(containerView instanceof ViewGroup))
			return false;

		ViewGroup vgView = (ViewGroup)containerView;

		final int childCount = vgView.getChildCount();

		if (childCount == 0)
			return false;

		for (int i = 0;i < childCount;i ++)
		{
			View child = vgView.getChildAt(i);

			float left = child.getLeft();
			float top = child.getTop();
			float right = child.getRight();
			float bottom = child.getBottom();

			// The inequalities are strict, so a touch exactly on a child's edge does not count as
			// inside it.
			if (x > left && x < right && y > top && y < bottom)
			{
				if (hasScrollableOverflow(child))
					return true;

				if (hasScrollableChildAt(child, x - left, y - top))
					return true;
			}
		}

		return false;
	}

	/*
	 * returns whether a touch at the given coordinate lands on a child view that can scroll by itself.
	 */
	public static boolean isScrollableAt(MOMLUIScrollView scrollView, View containerView, float x, float y)
	{
		return scrollView.hasScrollableChildAt(containerView, x, y);
	}

	public static MOMLUIWindow getWindow(MOMLUIScrollView obj) {
		return obj.window;
	}

	/**
	 * These accessors return null until initWindow has run. In two-direction mode both container
	 * getters return the same object.
	 */
	public static View getVerticalScrollView(MOMLUIScrollView obj) {
		return obj.verticalScrollView;
	}

	public static View getHorizontalScrollView(MOMLUIScrollView obj) {
		return obj.horizontalScrollView;
	}

	/**
	 * The window and its container are created only once. The steps after the null check, however,
	 * run on every call: they add the window to childViews again and give it a fresh synthetic
	 * element.
	 */
	private void initWindow() {
		if (window == null) {
			window = new MOMLUIWindow(context);
			// scrollDirection must already be parsed. With the initial value 0 no branch matches,
			// so no container is built and the window is left unattached.
			if (scrollDirection == 1)
			{
				// In vertical mode the first part comes from this view's layout value and the
				// second is left "auto". Horizontal mode does the reverse, and two-direction mode
				// leaves both parts auto.
				layoutAttr = getLayoutValueStr(2)+",auto";
				setupVerticalScroll();
			}
			else if (scrollDirection == 2)
			{
				layoutAttr = "auto,"+getLayoutValueStr(3);
				setupHorizontalScroll();
			}
			else if (scrollDirection == 3)
			{
				layoutAttr = "auto,auto";
				setupTwoDScroll();
			}
		}
		window.superView = this;
		
		childViews.add(window);

		// The synthetic "WINDOW" element wraps this view's own element and copies its document id
		// and source position.
		ComponentElement windowElem = new ComponentElement();
		window.uiElement = windowElem;
		windowElem.setName("WINDOW");
 
		window.setId(context.getGeneratedId(uiElement.getName()));
		window.setAlign(getAttrValue("align"));

		windowElem.setDocumentId(uiElement.getDocumentId());
		windowElem.setSrcFileInfo(uiElement.getFilePath(), uiElement.getLineNumber(), uiElement.getColumnNumber());
		windowElem.addElement(uiElement);
	}

	/**
	 * 차일드 요소를 설정한다.
	 */
	@Override
	public void setChildElement(ComponentElement childComponent, String tagName, int position) {
		// The position argument is not used; the inherited parentDataSourcePos is passed instead.
		// window must already exist, because a call before initWindow dereferences null.
		window.setChildElement(childComponent, tagName, parentDataSourcePos);
	}

	@Override
	protected void setMOMLAttribute() {
		// scroll 속성은 부모의 속성 설정 전에 미리 읽어 둔다.
		parseScrollDirection(getAttrValue("scroll"));
		
		super.setMOMLAttribute();

		// The window and container are built only after the parent's attribute pass. The setup
		// methods read layout padding and size ratios from this view.
		initWindow();

		// scrollBarVisible
		String value = getAttrValue("scrollBarVisible");

		// This runs after initWindow, so the containers exist when the flag is applied to them.
		setScrollBarVisible(value);

		// background sound
		setBackgroundSound();

		HashMap<String, String> layoutAttrs = new HashMap<String, String>();

		final String layoutType = window.getRealLayoutType();
		// A null layout type also takes the "0,0," prefix. For example, if getLayoutValueStr(2)
		// returns W in vertical mode, the layout value is "W,auto", or "0,0,W,auto" for a relative
		// or unknown type.
		layoutAttrs.put("layout", layoutType != null && !layoutType.contains("relative") ? layoutAttr : "0,0,"+layoutAttr);

		window.setLayoutAttrs(layoutAttrs);

		// The window's attribute pass runs last, so it sees the layout map set just above.
		window.setMOMLAttribute();
	}


	static public void clearScrollPending(MOMLUIScrollView view) {
		view.scrollPending = false;
	}
	
	static public void fireScrollEvent(MOMLUIScrollView view) {
		view.dispatchScrollEvent();
	}

	/**
	 * The pending flag is set even when there is no onScroll attribute, so events stay suppressed
	 * until clearScrollPending is called. With a handler, the runnable is posted 10 ms later.
	 */
	private void dispatchScrollEvent() {
		if (scrollPending == true)
			return;
		
		scrollPending = true;

		// onScroll event
		if (MOMLMisc.isNotEmpty( getAttrValue("onScroll")))
		{
			Handler h = getHandler();
			h.postDelayed(new ScrollViewScrollRunnable(this), 10);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	/**
	 * The container fills this view, and the LinearLayout wraps its content so the window can grow
	 * past the viewport. Bottom padding is scaled by the parent height ratio and truncated: 10 at
	 * a ratio of 1.5 becomes 15 px.
	 */
	private void setupVerticalScroll() {
		Context momlContext = context.getMomlView().getContext();
		verticalScrollView = new ScrollViewInterceptor(this,momlContext);
		verticalScrollView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));

		this.addView(verticalScrollView);

		LinearLayout llView = new LinearLayout(momlContext);
		llView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));

		float paddingBottom = getLayoutPadding(ScreenEdge.BOTTOM);
		if (paddingBottom > 0) {
			int padding = (int)(paddingBottom * getParentHeightRatio());
			llView.setPadding(0, 0, 0, padding);
		}

		llView.addView(window);
		((ScrollView)verticalScrollView).addView(llView);
	}

	/**
	 * This mirrors the vertical setup: right padding is scaled by the parent width ratio instead.
	 */
	private void setupHorizontalScroll() {

		Context momlContext = context.getMomlView().getContext();
		this.horizontalScrollView = new HorizontalScrollViewInterceptor(this, momlContext);
		horizontalScrollView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));

		this.addView(horizontalScrollView);

		LinearLayout llView = new LinearLayout(momlContext);
		llView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));

		float paddingRight = getLayoutPadding(ScreenEdge.RIGHT);
		if (paddingRight > 0) {
			int padding = (int)(paddingRight * getParentWidthRatio());
			llView.setPadding(0, 0, padding, 0);
		}

		llView.addView(window);
		((HorizontalScrollView)horizontalScrollView).addView(llView);
	}

	/**
	 * Unlike the single-direction setups, padding is applied after the window is attached. It is
	 * applied when either edge is positive, and an edge that is zero gets 0 px.
	 */
	private void setupTwoDScroll() {

		Context momlContext = context.getMomlView().getContext();

		this.verticalScrollView = new TwoDScrollViewInterceptor(this, momlContext);
		this.horizontalScrollView = verticalScrollView;

		verticalScrollView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));

		this.addView(verticalScrollView);

		LinearLayout llView = new LinearLayout(momlContext);
		llView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));

		llView.addView(window);
		((TwoDScrollView)verticalScrollView).addView(llView);

		float paddingRight = getLayoutPadding(ScreenEdge.RIGHT);
		float paddingBottom = getLayoutPadding(ScreenEdge.BOTTOM);
		if (paddingRight > 0 || paddingBottom > 0) {
			int paddingR = (int)(paddingRight * getParentWidthRatio());
			int paddingB = (int)(paddingBottom * getParentHeightRatio());

			llView.setPadding(0, 0, paddingR, paddingB);
		}
	}

	/**
	 * Converts MOML units to pixels and keeps the current vertical offset, so only x changes.
	 * Example: x = 100 at a ratio of 1.5 scrolls to 150 px. With no horizontal container this does
	 * nothing.
	 */
	public void setMomlScrollX(float x) {
		float newX = x * getParentWidthRatio();

		int scrollY = 0;
		int scrollX = (int)newX;

		if (verticalScrollView != null)
			scrollY = verticalScrollView.getScrollY();

		if (horizontalScrollView != null)
			horizontalScrollView.scrollTo(scrollX, scrollY);
	}

	/**
	 * This is the inverse of setMomlScrollX: 150 px at a ratio of 1.5 gives 100. The result is 0
	 * when there is no horizontal container.
	 */
	public float getMomlScrollX() {
		float result = 0;

		if (horizontalScrollView != null)
		{
			final float width = getParentWidthRatio();

			result = horizontalScrollView.getScrollX() / width;
		}

		return result;
	}

	/**
	 * This mirrors setMomlScrollX on the vertical axis and keeps the current horizontal offset.
	 */
	public void setMomlScrollY(float y) {
		float newY = y * getParentHeightRatio();

		int scrollX = 0;
		int scrollY = (int)newY;

		if (horizontalScrollView != null)
			scrollX = horizontalScrollView.getScrollX();

		if (verticalScrollView != null)
			verticalScrollView.scrollTo(scrollX, scrollY);
	}

	public float getMomlScrollY() {
		float result = 0;

		if (verticalScrollView != null)
		{
			final float height = getParentHeightRatio();

			result = verticalScrollView.getScrollY() / height;
		}
		
		return result;
	}

	/**
	 * Both coordinates are scaled and truncated, and each existing container is scrolled to the
	 * same point. In two-direction mode that is the same view scrolled twice.
	 */
	public void momlScrollTo(int x, int y) {
		float newWidth = x * getParentWidthRatio();
		float newHeight = y * getParentHeightRatio();

		if (verticalScrollView != null)
			verticalScrollView.scrollTo((int)newWidth, (int)newHeight);
		if (horizontalScrollView != null)
			horizontalScrollView.scrollTo((int)newWidth, (int)newHeight);
	}

	public boolean getScrollBarVisible() {
		return scrollBarVisible;
	}

	/**
	 * A null value leaves the stored flag and the bars unchanged. Boolean.parseBoolean gives true
	 * only for "true", ignoring case. Both checks test verticalScrollView's type, so a
	 * TwoDScrollView container only has the flag stored.
	 */
	public void setScrollBarVisible(String value) {
		boolean visible = false;

		if(value == null) return;

		try {
			visible = Boolean.parseBoolean(value);
			scrollBarVisible = visible;

			if (verticalScrollView != null && verticalScrollView instanceof TwoDScrollView == false) {
				verticalScrollView.setVerticalScrollBarEnabled(visible);
				verticalScrollView.setScrollbarFadingEnabled(visible);
			}
			if (horizontalScrollView != null && verticalScrollView instanceof TwoDScrollView == false) {
				horizontalScrollView.setHorizontalScrollBarEnabled(visible);
				horizontalScrollView.setScrollbarFadingEnabled(visible);
			}
		} catch (Exception e) {
			e.getMessage();
		}
	}

	/**
	 * 객첵 레퍼런스 정보를 생성한다.
	 */
	public static ObjectApiInfo getObjectApiInfo() {
		// The info is built once on the first call and cached in the static field. scrollTo is
		// registered with two arguments against momlScrollTo, and scrollX and scrollY are
		// registered against the momlScrollX and momlScrollY accessor names.
		if (objApiInfo == null) {
			objApiInfo = ObjectApiInfo.createObjectApiInfo("WINDOW", "1.0.0", "1.0.0", "", MOMLUIScrollView.class.getSuperclass());

			objApiInfo.registerProperty("scrollBarVisible", null, "1.0.0", "1.0.0", "");

			objApiInfo.registerMethod("scrollTo", "momlScrollTo", false, 2, "1.1.1", "1.1.1", "");

			objApiInfo.registerProperty("scrollX", "momlScrollX", "1.1.5", "1.1.5", "");
			objApiInfo.registerProperty("scrollY", "momlScrollY", "1.1.5", "1.1.5", "");
		}

		return objApiInfo;
	}
	
	public void setBackgroundSound()
	{
	}
}
