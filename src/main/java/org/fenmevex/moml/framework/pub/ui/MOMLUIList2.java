/*
 * Shows a data-bound list like MOMLUIList, but is filled by a MOMLList2Adapter and takes its row
 * templates from LISTLAYOUT child elements. setChildElement collects those elements into
 * listLayouts, and getListLayout and getListLayoutCount expose them. On a data source change the
 * adapter is kept: its items are cleared and a ListAdapterRunnable is posted through this view's
 * handler. The constructor disables the ListView's scrolling and animation caches and makes it
 * clickable, and onInitialUpdate installs the List2 touch, scroll and refresh listeners.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.fenmevex.moml.core.framework.ScriptEvaluator;
import org.fenmevex.moml.core.framework.ComponentElement;
import org.fenmevex.moml.core.framework.InterceptListView2;
import org.fenmevex.moml.core.framework.ListTouchListener2;
import org.fenmevex.moml.core.framework.ListScrollListener2;
import org.fenmevex.moml.core.framework.ListRefreshListener2;
import org.fenmevex.moml.core.framework.ListAdapterRunnable;
import org.fenmevex.moml.core.framework.ListScrollEventRunnable2;
import org.fenmevex.moml.core.framework.AttributedFrameLayout;
import org.fenmevex.moml.core.framework.MOMLList2Adapter;
import org.fenmevex.moml.core.framework.ListLayoutEntry;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.core.MOMLView;
import org.fenmevex.moml.framework.pub.datasource.DataSourceManager;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.pub.util.MOMLColor;
import org.fenmevex.moml.framework.util.MOMLMisc;

public class MOMLUIList2 extends AttributedFrameLayout {
	
	public ListView listView = null;
	public MOMLList2Adapter adapter = null;
	private SwipeRefreshLayout swipeRefresh = null;
	
	private boolean scrollPending;
	/**
	 * ListLayoutEntry objects for each LISTLAYOUT child, in element order; rebuilt on every
	 * setChildElement call.
	 */
	private ArrayList listLayouts = new ArrayList();
	
	public HashMap extras = new HashMap();
		
	public MOMLUIList2(MOMLContext context, MOMLUIFrameLayout superView,
			ComponentElement uiElement) {
		super(context, superView, uiElement);
		
		if(listView == null){
			// Always created, because onInitialUpdate and stopRefreshAnimation use it without a
			// null check.
			swipeRefresh = new SwipeRefreshLayout(getWindowContext());
			swipeRefresh.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			
			listView = new InterceptListView2(this, getWindowContext());
			listView.setFocusable(false);
			listView.setScrollingCacheEnabled(false);
			listView.setAnimationCacheEnabled(false);
			listView.setClickable(true);
		}
	}
	
    /**
     * x and y are in the coordinates of v's parent and shift by left and top on each descent. A
     * view is tested before its children, so the outermost clickable match wins.
     */
    private AttributedFrameLayout findClickableChildAt(View v, float x, float y){
		int left = v.getLeft();
		int right = v.getRight();
		int top = v.getTop();
		int bottom = v.getBottom();
	
		if(x > left && x < right && y > top && y < bottom){
			if(v instanceof AttributedFrameLayout) {
				AttributedFrameLayout itemUI = (AttributedFrameLayout)v;
				String onclick = itemUI.getAttrValue("onClick");
				if(MOMLMisc.isNotEmpty(onclick)) return itemUI;
			}
			if(v instanceof ViewGroup){
				ViewGroup vg = (ViewGroup)v;
				int children = vg.getChildCount();
	
				for(int i = 0; i < children; i++){
					View child = vg.getChildAt(i);
					AttributedFrameLayout r = findClickableChildAt(child, x - left, y - top);
					if(r != null) return r;
				}
			}
		}
	
		return null;
	}

	private void scheduleScrollEvent(int totalItems){
		if(scrollPending){
			return;
		}
		
		// Set even without an onScroll attribute, so further triggers are dropped until
		// resetScrollPending runs.
		scrollPending = true;
		String onScroll = getAttrValue("onScroll");
		if(MOMLMisc.isNotEmpty(onScroll)){
			getHandler().postDelayed(new ListScrollEventRunnable2(this, 0, totalItems), 10);
		}
	}
	
	/**
	 * Null keeps the default divider and "none" removes it. A color gives a 1-pixel ColorDrawable,
	 * because it has no intrinsic height; any other value is loaded as an image, and a load
	 * failure is printed while the old divider stays.
	 */
	private void applyDivider(CallContext callContext, String attrValue){
		if(attrValue == null) return;
		
		if(attrValue.equals("none")){
			listView.setDivider(null);
		} else {
			if(MOMLColor.isColor(attrValue)){
				int color = MOMLColor.parseColor(attrValue);
				ColorDrawable colorDrawable = new ColorDrawable(color);
				listView.setDivider(colorDrawable);
				listView.setDividerHeight(1);
			} else {
				String relPath = MOMLMisc.resolveUrl(uiElement.getRelativePath(), attrValue);
				ScriptEvaluator se = new ScriptEvaluator(getMomlContext(), callContext);
				InputStream is = se.openResource(relPath);
				
				try {
					Drawable d = Drawable.createFromStream(is, null);
					listView.setDivider(d);
				} catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	}

	public static void triggerScroll(MOMLUIList2 v, int totalItems) {
		v.scheduleScrollEvent(totalItems);
	}
	
	/**
	 * True only if a MOMLUIScrollView is reached before a MOMLView or the top of the parent chain.
	 */
	private boolean isInsideScrollView() {
		boolean insideScrollView = false;
		
		ViewParent vp = this.getParent();
		while (vp != null) {
			if (vp instanceof MOMLView) {
				break;
			} else if (vp instanceof MOMLUIScrollView) {
				insideScrollView = true;
				break;
			} else {
				vp = vp.getParent();
			}
		}
		
		return insideScrollView;	
	}

	public static boolean checkInsideScrollView(MOMLUIList2 v) {
		return v.isInsideScrollView();
	}	
	
	private void fireDataSourceChanged() {
		fireEvent("onDataSourceChanged");
	}
	
	public static void notifyDataSourceChanged(MOMLUIList2 v) {
		v.fireDataSourceChanged();
	}
	
	public static void resetScrollPending(MOMLUIList2 v) {
		v.scrollPending = false;
	}
	
	public static ObjectApiInfo objApiInfo; 
	/**
	 * Cached after the first call; registers this type as "LIST2" with the same properties and
	 * method as MOMLUIList.
	 */
	public static ObjectApiInfo getObjectApiInfo() {
		if (objApiInfo == null) {
			objApiInfo = ObjectApiInfo.createObjectApiInfo("LIST2", "1.1.0.dev",
					"1.0.0", "", MOMLUIList2.class.getSuperclass());
			objApiInfo.registerMethod("dataSourceId", "getDataSourceId", 0,
					"1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("dataSourceCount", "getDataSourceCount",
					0, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("stopRefreshAnimation", null, 0,
					"1.1.0", "1.1.0", "");
		}
		return objApiInfo;
	}
	
	// override functions
	protected final void _setDataSourceInternal(CallContext callContext, String dataSource){
		// After the base handling, existing rows are cleared and shown empty at once. The runnable
		// is posted even when no data source id results.
		super._setDataSourceInternal(callContext, dataSource);
		if(adapter != null){
			adapter.clearItems();
			adapter.notifyDataSetChanged();
		}
		getHandler().post(new ListAdapterRunnable(this));
	}
	
	/**
	 * Uses ListView coordinates; a y on a row boundary matches no row.
	 */
	public final AttributedFrameLayout findTouchedItem(MotionEvent ev){
    	int children = listView.getChildCount();
    	float y = ev.getY();
    	
    	for(int i = 0; i < children; i++){
    		View child = listView.getChildAt(i);
    		int top = child.getTop();
    		int bottom = child.getBottom();
    		if(top < y && bottom > y){
    			int left = child.getLeft();
    			return findClickableChildAt(child, ev.getX(), ev.getY());
    		}
    	}
    	
    	return null;
    }
	
	public void destroyView() {
		// The adapter's items are cleared after the base teardown; the adapter itself stays
		// attached.
		super.destroyView();
		
		if(adapter != null){
			adapter.clearItems();
		}
	}
	
	@Override
	protected final MOMLUIFrameLayout getArrayUIView(String name, List idxArray) {
		if ("items".equals(name)) {
			// Only the first index is used; extra indices are ignored.
			if (idxArray.size() != 0 && adapter != null) {
				int idx = (Integer)idxArray.get(0);
				return adapter.getItemContainer(idx);
			}
		} 

		return null;
	}

	public int getDataSourceCount() {
		int nodeSize = DataSourceManager.getDataSourceNodeSize(getMomlContext().getId(), dataSourceId);
		return nodeSize;
	}

	@Override
	public String getDataSourceId() {
		if (dataSourceId != null) return dataSourceId;
		else return "";
	}

	@Override
	protected final String getDefaultAttrValue(String attrName) {
		return super.getDefaultAttrValue(attrName);
	}
	
	/**
	 * i is a position in listLayouts and throws if it is out of range.
	 */
	public ListLayoutEntry getListLayout(int i) {
		return (ListLayoutEntry)listLayouts.get(i);
	}
	
	public int getListLayoutCount() {
		return listLayouts.size();
	}
	
	public final void onInitialUpdate() {
		super.onInitialUpdate();
		
		View topView = listView;		
		
		String v = getAttrValue("canSwipeRefresh");
		if(v != null && v.equalsIgnoreCase("enabled")) {
			topView = swipeRefresh;
			swipeRefresh.addView(listView);
		}
		
		addView(topView);
		
		listView.setOnTouchListener(new ListTouchListener2(this));
	    
		listView.setOnScrollListener(new ListScrollListener2(this));
		
		swipeRefresh.setOnRefreshListener(new ListRefreshListener2(this));
	}

	protected final void preVisibility(AttributedFrameLayout child, int depth, int offsetX, int offsetY) {
		// skip update for child
		if (!isInitialUpdated) return;
		
		super.preVisibility(child, depth, offsetX, offsetY);
		
		if(adapter != null){
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Each entry records its index among all child items, so for children [A, LISTLAYOUT,
	 * LISTLAYOUT] the entries at list positions 0 and 1 hold indices 1 and 2.
	 */
	public void setChildElement(ComponentElement e, String dataSourceId, int dataSourceNodeIdx) {
		listLayouts.clear();
		int itemSize = e.getItemSize();
		for(int i = 0; i < itemSize; i++){
			ComponentElement item = (ComponentElement)e.getItem(i);
			if(item.getName().equals("LISTLAYOUT")){
				ListLayoutEntry entry = new ListLayoutEntry(item, i);
				listLayouts.add(entry);
			}
		}
	}
	
	protected void setMOMLAttribute() {
		super.setMOMLAttribute();
		
		CallContext callContext = new CallContext(this);
		
		String attrValue = getAttrValue("divider");
		applyDivider(callContext, attrValue);
		
		attrValue = getAttrValue("dataSource");
		// The same CallContext serves both the divider and the data source.
		setDataSource(callContext, attrValue);
	}
	
	public void setParentDataSourceInfo(String dataSourceId, int dataSourceNodeIdx) {
		this.parentDataSourceId = dataSourceId;
		this.parentDataSourcePos = dataSourceNodeIdx;
	}

	public void stopRefreshAnimation() {
		swipeRefresh.setRefreshing(false);
	}

}
