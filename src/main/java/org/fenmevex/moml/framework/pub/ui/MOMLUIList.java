/*
 * Shows a data-bound, scrollable list of rows built from script markup, using an Android ListView
 * that can sit inside a SwipeRefreshLayout and is filled by a LazyListAdapter keyed by the data
 * source id. The constructor builds both views, setMOMLAttribute applies the divider and data
 * source, and onInitialUpdate adds the views to this layout and installs the touch, scroll and
 * refresh listeners. Changing the data source drops the current adapter and posts a
 * ListUpdateRunnable to the main UI handler; createAdapter then binds a new adapter when an id is
 * set. Row markup comes from makeListItemData, which picks one item element and wraps its children
 * in a CONTAINER inside a WINDOW element. Static helpers give the listener and runnable classes
 * access to private state such as scrollPending.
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
import org.fenmevex.moml.core.framework.TouchInterceptListView;
import org.fenmevex.moml.core.framework.ListTouchListener;
import org.fenmevex.moml.core.framework.ListScrollListener;
import org.fenmevex.moml.core.framework.ListRefreshListener;
import org.fenmevex.moml.core.framework.ListUpdateRunnable;
import org.fenmevex.moml.core.framework.ListScrollEventRunnable;
import org.fenmevex.moml.core.framework.AttributedFrameLayout;
import org.fenmevex.moml.core.framework.LazyListAdapter;
import org.fenmevex.moml.core.framework.ListItemWrapper;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.core.MOMLView;
import org.fenmevex.moml.framework.pub.datasource.DataSourceManager;
import org.fenmevex.moml.framework.pub.datasource.XpathManager;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.pub.util.MOMLColor;
import org.fenmevex.moml.framework.util.MOMLMisc;

public class MOMLUIList extends AttributedFrameLayout {
	
	public ListView listView = null;
	public LazyListAdapter adapter = null;
	private SwipeRefreshLayout swipeRefresh = null;
	
	/**
	 * Set by scheduleScrollEvent and cleared only through resetScrollPending; while it is true,
	 * further scroll triggers are dropped.
	 */
	private boolean scrollPending;
	
	public HashMap extras = new HashMap();
	
	public MOMLUIList(MOMLContext context, MOMLUIFrameLayout superView,
			ComponentElement uiElement) {
		super(context, superView, uiElement);
		
		if(listView == null){
			// The swipe layout is created even when swipe refresh is disabled, because
			// onInitialUpdate and stopRefreshAnimation use it without a null check.
			swipeRefresh = new SwipeRefreshLayout(getWindowContext());
			swipeRefresh.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			
			listView = new TouchInterceptListView(this, getWindowContext());
			listView.setFocusable(false);
		}
	}

	/**
	 * Returns the outermost AttributedFrameLayout under the point whose onClick is non-empty,
	 * testing a view before its children. x and y are in the coordinates of v's parent; on descent
	 * left and top are subtracted, so a row at left 0, top 100 touched at (30,120) searches its
	 * children at (30,20). The bounds are strict, so a point exactly on an edge matches nothing.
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
		
		// The flag is set even when there is no onScroll attribute, so without that attribute it
		// stays set until resetScrollPending is called.
		scrollPending = true;
		String onScroll = getAttrValue("onScroll");
		if(MOMLMisc.isNotEmpty(onScroll)){
			// The event is delivered 10 ms later with a start index of 0 and the given total.
			getHandler().postDelayed(new ListScrollEventRunnable(this, 0, totalItems), 10);
		}
	}
	
	/**
	 * A null value means the attribute is absent, and the default divider is kept. "none" removes
	 * the divider, a color becomes a 1-pixel ColorDrawable, and any other value is read as an
	 * image path relative to this element's file.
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
				// A ColorDrawable has no intrinsic height, so the height is set explicitly here.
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
	
	public static void triggerScroll(MOMLUIList v, int totalItems) {
		v.scheduleScrollEvent(totalItems);
	}	  
	
	public static boolean checkInsideScrollView(MOMLUIList v) {
		return v.isInsideScrollView();
	}	
	
	/**
	 * Walks up the parents. It returns true at the first MOMLUIScrollView, and false if a MOMLView
	 * comes first or the chain ends at a null parent, as it does for a detached view.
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
	
	/**
	 * The base handling runs first. The update is posted only if that produced a data source id,
	 * so with none the list keeps no adapter.
	 */
	private void setDataSourceAndNotify(CallContext callContext, String dataSource){
		super._setDataSourceInternal(callContext, dataSource);
		if (dataSourceId != null) {
			getMomlContext().mainUIHandler.post(new ListUpdateRunnable(this));
		}		
	}
	
	public static void notifyDataSourceChanged(MOMLUIList v) {
		v.fireDataSourceChanged();
	}
	
	private void fireDataSourceChanged() {
		fireEvent("onDataSourceChanged");
	}
	
	public static void resetScrollPending(MOMLUIList v) {
		v.scrollPending = false;
	}
	
	/**
	 * Item elements are checked in order. For a condition, the text between the first "{" and the
	 * first "}" is evaluated, or the whole text if there is no "{"; a result of "", "0" or "false"
	 * counts as false. The first true condition returns at once, otherwise the first item without
	 * a condition is used. Example: with items [A "{x>1}", B (none), C "{y}"], x=0 and y=1, the
	 * result is C; with y=0 it is B.
	 */
	private ComponentElement findMatchingItem(){
		int itemSize = uiElement.getItemSize();
		ComponentElement matchedItem = null;
		
		for(int i = 0; i < itemSize; i++){
			ComponentElement item = (ComponentElement)uiElement.getItem(i);
			String condition = item.getAttrValue("condition");
			
			if(condition != null){
				int pos = condition.indexOf("{");
				if(pos != -1){
					int pos2 = condition.indexOf("}");
					condition = condition.substring(pos + 1, pos2);
				}
				
				CallContext callContext = new CallContext(this);
				String value = ScriptEvaluator.evalScript(callContext, condition);
				boolean matched = (value.equals("") || value.equals("0") || value.equals("false")) ? false : true;
				
				if(matched) return item;
			} else if(matchedItem == null){
				matchedItem = item;
			}
		}
		
		return matchedItem;
	}
	
	public static ObjectApiInfo objApiInfo; 
	/**
	 * Built on the first call and cached in the static field. It describes the list to the script
	 * API as "LIST", based on the superclass's type, and maps the dataSourceId and dataSourceCount
	 * properties to their getters.
	 */
	public static ObjectApiInfo getObjectApiInfo() {
		if (objApiInfo == null) {
			objApiInfo = ObjectApiInfo.createObjectApiInfo("LIST", "1.1.0",
					"1.0.0", "", MOMLUIList.class.getSuperclass());
			objApiInfo.registerMethod("dataSourceId", "getDataSourceId", 0,
					"1.1.0", "1.1.0", "");
			objApiInfo.registerMethod("dataSourceCount", "getDataSourceCount",
					0, "1.1.0", "1.1.0", "");
			objApiInfo.registerMethod("stopRefreshAnimation", null, 0,
					"1.1.0", "1.1.0", "");
		}
		return objApiInfo;
	}
	
	// override functions
	protected final void _setDataSourceInternal(CallContext callContext, String dataSource){
		// The adapter is detached from the ListView before reset and then dropped, so the update
		// posted next can bind a fresh one.
		if (adapter != null) {
			listView.setAdapter(null);
			adapter.reset();
			adapter = null;
		}
		
		setDataSourceAndNotify(callContext, dataSource);
	}
	
	/**
	 * ev is taken in ListView coordinates. The row whose vertical span strictly contains y is
	 * searched for a clickable view; a y on a row boundary or in a divider gap returns null.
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
	
	public void createAdapter() {
		// Does nothing until a data source id exists.
		if (dataSourceId == null) return;

		adapter = new LazyListAdapter(this, listView, this.dataSourceId);

		try {
			listView.setAdapter(adapter);
			// A cache color hint of 0 makes the hint transparent, so the background shows through
			// while scrolling.
			listView.setCacheColorHint(0);

			listView.setClickable(true);
			// The adapter handles both item clicks and long clicks. If a call fails, the exception
			// is printed and adapter stays assigned.
			listView.setOnItemClickListener(adapter);
			listView.setOnItemLongClickListener(adapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void destroyView() {
		// Same teardown as a data source change, done before the base class destroys its views.
		if (adapter != null) {
			listView.setAdapter(null);
			adapter.reset();
			adapter = null;
		}
		
		super.destroyView();
	}
	
	/**
	 * Builds the view for one row from the given element and sets this list as its superView. For
	 * attributed layouts, the parent data source info is set before setChildElement, so children
	 * are bound to the row at dataSourcePos.
	 */
	public MOMLUIFrameLayout drawListItem(ComponentElement item, int dataSourcePos) {
		MOMLUIFrameLayout itemUI = item.createComponent(getMomlContext(), null);
		itemUI.superView = this;

		if (itemUI instanceof AttributedFrameLayout){
			AttributedFrameLayout auiItemUI = (AttributedFrameLayout)itemUI;
			auiItemUI.setLayoutAttrs(item.getAttributes());
			auiItemUI.setParentDataSourceInfo(this.dataSourceId, dataSourcePos);
			auiItemUI.updateLayoutMOMLAttribute();
			auiItemUI.setChildElement(item, dataSourceId, dataSourcePos);
		}
		
		return itemUI;
	}

	@Override
	protected final MOMLUIFrameLayout getArrayUIView(String name, List idxArray) {
		if ("items".equals(name)) {
			if (idxArray.size() == 0) {
				return null;
			} else if (idxArray.size() == 1) {
				if (adapter == null) return null;
				ArrayList items = adapter.getItems();
				if (items == null) return null;
				ListItemWrapper item = (ListItemWrapper)items.get((Integer)idxArray.get(0));
				MOMLUIFrameLayout viewInfo = (MOMLUIFrameLayout)item.getActiveView().getView();
				if (viewInfo != null && viewInfo.childViews.size() > 0) {
					return (MOMLUIFrameLayout)viewInfo.childViews.get(0);
				}
			} else {
				// multiple indices are not supported
				return null;
			}
		}

		return null;
	}

	public int getDataSourceCount() {
		// Counts the nodes of this list's data source, looked up by the context id and the data
		// source id.
		int nodeSize = DataSourceManager.getDataSourceNodeSize(getMomlContext().getId(), dataSourceId);
		return nodeSize;
	}

	@Override
	public String getDataSourceId() {
		// Returns "" rather than null when no data source is set.
		if (dataSourceId != null) return dataSourceId;
		else return "";
	}

	@Override
	protected String getDefaultAttrValue(String attrName) {
		return super.getDefaultAttrValue(attrName);
	}
	
	/**
	 * Returns null with no adapter or when idx is at or past the end; a negative idx throws from
	 * ArrayList.get.
	 */
	public ListItemWrapper getRequestResult(int idx) {
		if (adapter == null) return null;
		
		ArrayList items = adapter.getItems();
		if (items.size() == 0) return null;
		if (items.size() <= idx) return null;
		
		return (ListItemWrapper)items.get(idx);
	}

	public void initialUpdate() {
		super.initialUpdate();
	}

	public ComponentElement makeListItemData(int position) {
		XpathManager xpathManager = new XpathManager();
		// The row position is saved before findMatchingItem runs, so the item conditions are
		// evaluated after this step.
		xpathManager.xpathSaveDataSource(getMomlContext().getId(), dataSourceId, position);
		
		ComponentElement sameSizeData = findMatchingItem();
		
		// Null when every condition is false and no item lacks a condition.
		if(sameSizeData == null) return null;
		
		ArrayList childsOfSameSizedData = sameSizeData.getChilds();
		
		// CONTAINER receives the matched item's children, spans the full parent width with auto
		// height, and uses the list's dataSource. Its source info points at the list element.
		ComponentElement containerElement = new ComponentElement();
		containerElement.setChilds(childsOfSameSizedData);
		containerElement.setName("CONTAINER");
		containerElement.addAttr("layout", "0,0,{parent.width},auto");
		containerElement.addAttr("dataSource", uiElement.getAttrValue("dataSource"));
		containerElement.setDocumentId(uiElement.getDocumentId());
		containerElement.setSrcFileInfo(uiElement.getFilePath(), uiElement.getLineNumber(), uiElement.getColumnNumber());
		
		ComponentElement windowElement = new ComponentElement();
		windowElement.addElement(containerElement);
		windowElement.setName("WINDOW");
		windowElement.addAttr("align", "relative:");
		windowElement.addAttr("layout", "0,0,{parent.width},auto");
		windowElement.setDocumentId(uiElement.getDocumentId());
		windowElement.setSrcFileInfo(uiElement.getFilePath(), uiElement.getLineNumber(), uiElement.getColumnNumber());
		// The matched item's onClick and onDelete handlers are carried over to the WINDOW row
		// element.
		windowElement.addAttr("onClick", sameSizeData.getAttrValue("onClick"));
		windowElement.addAttr("onDelete", sameSizeData.getAttrValue("onDelete"));

		return windowElement;
	}

	/**
	 * Ignores indices past the item list and rows not yet loaded. With both offsets zero, a row
	 * outside the visible range is only flagged. Example: if rows 3 to 8 are visible, idx 10 is
	 * flagged. Otherwise the row position is saved and the call is passed to the row's top
	 * container.
	 */
	protected final void notifyChildPreVisibility(int idx, AttributedFrameLayout child, int offsetX, int offsetY) {
		if (adapter == null) return;

		ArrayList items = adapter.getItems();
		if (idx >= items.size()) return;
		
		ListItemWrapper item = (ListItemWrapper)items.get(idx);
		if (!item.isLoaded()) return;
		
		// item not visible
		if (offsetX == 0 && offsetY == 0) {
			if (idx < listView.getFirstVisiblePosition() || idx > listView.getLastVisiblePosition()) {
				// item not visible ==> flag it
				item.setFlagged(true);
				return;
			}
		}

		// item visible => update now
		XpathManager xpathManager = new XpathManager();
		xpathManager.xpathSaveDataSource(getMomlContext().getId(), dataSourceId, idx);
		
		MOMLUIFrameLayout swafObjectView = (MOMLUIFrameLayout)item.getActiveView().getView();
		MOMLUIFrameLayout topContainer = (MOMLUIFrameLayout)swafObjectView.childViews.get(0);
		
		((MOMLUIContainer)topContainer).setPreVisibility(child, offsetX, offsetY, ((MOMLUIContainer)topContainer).getVisibility());
	}

	public final void onInitialUpdate() {
		super.onInitialUpdate();
		
		View topView = listView;		
		
		String v = getAttrValue("canSwipeRefresh");
		// "enabled" is matched case-insensitively; any other value adds the ListView directly.
		if(v != null && v.equalsIgnoreCase("enabled")) {
			topView = swipeRefresh;
			swipeRefresh.addView(listView);
		}
		
		addView(topView);
	
		listView.setOnTouchListener(new ListTouchListener(this));
	    
		listView.setOnScrollListener(new ListScrollListener(this));
		
		// The refresh listener is set on the swipe layout whether or not that layout was added.
		swipeRefresh.setOnRefreshListener(new ListRefreshListener(this));
	}
	

	protected final void preVisibility(AttributedFrameLayout child, int depth, int offsetX, int offsetY) {
		// skip update for child
		if (!isInitialUpdated) return;
			
		super.preVisibility(child, depth, offsetX, offsetY);

		if (adapter != null) adapter.notifyDataSetChanged();
	}

	public void setChildElement(ComponentElement e, String dataSourceId, int dataSourceNodeIdx) {
		// Intentionally left empty
	}
	
	/**
	 * The divider is applied before the data source is set.
	 */
	protected void setMOMLAttribute() {
		super.setMOMLAttribute();
		
		CallContext callContext = new CallContext(this);
		
		String attrValue = getAttrValue("divider");
		applyDivider(callContext, attrValue);
		
		attrValue = getAttrValue("dataSource");
		setDataSource(new CallContext(this), attrValue);
	}
	
	public void setParentDataSourceInfo(String dataSourceId, int dataSourceNodeIdx) {
		this.parentDataSourceId = dataSourceId;
		this.parentDataSourcePos = dataSourceNodeIdx;
	}

	public void stopRefreshAnimation() {
		// Works even when swipe refresh is disabled, since swipeRefresh is always created.
		swipeRefresh.setRefreshing(false);
	}
}
