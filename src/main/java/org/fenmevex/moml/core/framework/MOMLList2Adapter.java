/*
 * Serves MOMLUIList2 rows, with one ListItemHolder per data node, and reuses row windows by layout
 * type. getView builds a new window when there is no recycled view or the recycled view's layout
 * type differs; otherwise bindView moves the recycled window to the new position. The
 * R.id.moml_object_index tag on each window links it back to the holder it last showed. Every
 * created window is also kept in windows so that clearItems can remove their containers.
 */
package org.fenmevex.moml.core.framework;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import org.fenmevex.moml.framework.R;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.datasource.DataSourceManager;
import org.fenmevex.moml.framework.pub.datasource.XpathManager;
import org.fenmevex.moml.framework.pub.ui.MOMLUIContainer;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;
import org.fenmevex.moml.framework.pub.ui.MOMLUIList2;
import org.fenmevex.moml.framework.pub.ui.MOMLUIWindow;

public final class MOMLList2Adapter extends BaseAdapter {
	private MOMLUIList2 list;
	private ArrayList itemStates = new ArrayList();
	private ArrayList windows = new ArrayList();
	
	public MOMLList2Adapter(MOMLUIList2 list) {
		super();
		this.list = list;
		buildItemStates();
	}

	/**
	 * Reads the index tag set by createItemView or bindView and returns the layout type of that
	 * row, or -1 when it has no layout.
	 */
	private int getViewLayoutType(View view) {
		Integer index = (Integer)view.getTag(R.id.moml_object_index);
		ListLayoutEntry layout = ((ListItemHolder)itemStates.get(index.intValue())).getLayout();
		return (layout != null) ? layout.getType() : -1;
	}
	
	/**
	 * Returns null when the element does not produce a MOMLUIWindow. Otherwise layout attributes
	 * and data position are set before the child element is attached.
	 */
	private MOMLUIWindow createWindow(ComponentElement element, final int position) {
		MOMLContext mc = list.getMomlContext();
		MOMLUIFrameLayout v = (MOMLUIFrameLayout)element.createComponent(mc, null);
		v.superView = this.list;

		if(v instanceof MOMLUIWindow) {
			MOMLUIWindow mw = (MOMLUIWindow)v;
			mw.setLayoutAttrs(element.getAttributes());
			mw.setParentDataSourceInfo(list.getDataSourceId(), position);
			mw.updateLayoutMOMLAttribute();
			mw.setChildElement(element,list.getDataSourceId(), position);
			
			v = mw;
		} else {
			v = null;
		}

		return (MOMLUIWindow)v;
	}
	
	/**
	 * The old holder's window is cleared first, so getItemContainer for the previous position
	 * returns null. Then the window is tagged and assigned to the new holder, which raises its
	 * shown count. After that the data position is rebound and the attributes are refreshed. A
	 * full layout pass runs only when the row's layout has "auto" values.
	 */
	private void bindView(View view, int position) {
		MOMLUIWindow window = (MOMLUIWindow)view;
		Integer prevPosition = (Integer)window.getTag(R.id.moml_object_index);
		((ListItemHolder)itemStates.get(prevPosition.intValue())).setWindow(null);
		window.setTag(R.id.moml_object_index, new Integer(position));
		ListItemHolder itemData = (ListItemHolder)itemStates.get(position);
		itemData.setWindow(window);
		MOMLUIContainer container = (MOMLUIContainer)window.childViews.get(0);

		XpathManager xm = new XpathManager();
		xm.xpathSaveDataSource(list.getMomlContext().getId(), list.getDataSourceId(), position);
		container.setParentDataSourceInfo(list.getDataSourceId(),position);
		updateLayoutForReuse(container, itemData.isFirstShown());

		if(itemData.getLayout() != null && itemData.getLayout().hasAutoLayout(container)) {
			MomlLog.logDebug("LIST2", "LIST2 id:(" + list.id + ") LISTLAYOUT has layout 'auto' values.");
			LayoutManager lm = new LayoutManager(list.getMomlContext());
			lm.performLayout(container);
			lm.updateLayoutTree(container);
		}
	}
	
	/**
	 * On a reused show, bit 8 is added to the function call flags only while attributes are
	 * refreshed, then the flags are restored. For example, flags 3 become 11 and then 3 again. The
	 * same is applied recursively to AttributedFrameLayout children.
	 */
	private void updateLayoutForReuse(AttributedFrameLayout pv, boolean firstShown) {
		pv.clearUserAndLayoutCacheAttrsByLayoutAttr();
		
        int fcFlags = pv.getFunctionCallType();

        if(!firstShown) {
            pv.setFunctionCallType(fcFlags|8);
        }
        pv.updateLayoutMOMLAttributeForReuse();
        pv.setFunctionCallType(fcFlags);
        
		for(int idx=0,count=pv.childViews.size();idx < count;idx++) {
			MOMLUIFrameLayout v = (MOMLUIFrameLayout)pv.childViews.get(idx);
			if(v instanceof AttributedFrameLayout) {
				updateLayoutForReuse((AttributedFrameLayout)v, firstShown);
			}
		}
	}
	
	/**
	 * Clears the holders, then creates one per data node. The list stays empty when the list has
	 * no data source.
	 */
	private ArrayList buildItemStates() {
		this.itemStates.clear();
		String dataSourceId = this.list.getDataSourceId();

		if(dataSourceId != null) {
			int nodes = DataSourceManager.getDataSourceNodeSize(this.list.getMomlContext().getId(),this.list.getDataSourceId());
			for(int i=0;i<nodes;i++) {
				ListItemHolder itemData = new ListItemHolder(list, i);
				this.itemStates.add(itemData);
			}
		}
		
		return this.itemStates;
	}
	
	/**
	 * Builds a WINDOW element containing a CONTAINER that takes the layout template's children.
	 * Both get the layout "0,0,<width>,auto", so a list width of 320 gives "0,0,320,auto". The
	 * window copies onClick and onDelete from the template when there is one.
	 */
	private ComponentElement makeItemTemplate(int position) {
		ComponentElement component = null;
		ListItemHolder itemData = (ListItemHolder)this.itemStates.get(position);
		ComponentElement template = null;
		ArrayList childs = null;
		ListLayoutEntry layout = itemData.getLayout();
		if(layout != null) {
			template = layout.getTemplate();
			if(template != null) {
				childs = template.getChilds();
			}
		}
		CallContext ctx = new CallContext(this.list);
		int w = (int)this.list.getMOMLWidth(ctx);
		ComponentElement container = new ComponentElement();
		if(childs != null) {
			container.setChilds(childs);
		}
		container.setName("CONTAINER");
		StringBuffer layoutValue = new StringBuffer();
		layoutValue.append("0").append(",").append("0")
					.append(",").append(w).append(",").append("auto");
		container.addAttr("layout", layoutValue.toString());
		container.addAttr("dataSource", this.list.uiElement.getAttrValue("dataSource"));
		container.setDocumentId(this.list.uiElement.getDocumentId());
		container.setSrcFileInfo(this.list.uiElement.getFilePath(),this.list.uiElement.getLineNumber(),this.list.uiElement.getColumnNumber());
		ComponentElement window = new ComponentElement();
		window.addElement(container);
		window.setName("WINDOW");
		StringBuffer alignValue = new StringBuffer();
		alignValue.append("relative").append(":");
		window.addAttr("align", alignValue.toString());
		window.addAttr("layout", layoutValue.toString());
		window.setDocumentId(this.list.uiElement.getDocumentId());
		window.setSrcFileInfo(this.list.uiElement.getFilePath(),this.list.uiElement.getLineNumber(),this.list.uiElement.getColumnNumber());
		if(template != null) {
			window.addAttr("onClick", template.getAttrValue("onClick"));
			window.addAttr("onDelete", template.getAttrValue("onDelete"));
		}
		component = window;
		return component;
	}
	
	/**
	 * Creates the window, tags it with position, records it in windows and assigns it to the
	 * holder. Its container is also added to the list's childViews.
	 */
	private MOMLUIWindow createItemView(int position) {
		ComponentElement itemTemplate = makeItemTemplate(position);
		MOMLUIWindow w = createWindow(itemTemplate, position);
		w.setTag(R.id.moml_object_index, new Integer(position));
		this.windows.add(w);
		ListItemHolder itemData = (ListItemHolder)this.itemStates.get(position);
		itemData.setWindow(w);
		MOMLUIContainer c = (MOMLUIContainer)w.childViews.get(0);
		this.list.childViews.add(c);
		
		MOMLUIFrameLayout pv = this.list;
		// On first binding, the containers are loaded inside one batch, and then the window is
		// sized from the container's scaled size. For example, 100 by 40 with both ratios at 2.0
		// gives 200 by 80 pixels.
		if(c.superView != pv) {
			String dataSourceId = this.list.getDataSourceId();

			XpathManager xm = new XpathManager();
			xm.xpathSaveDataSource(this.list.getMomlContext().getId(), dataSourceId, position);
			if (c instanceof MOMLUIContainer) {
				MOMLUIContainer ml = (MOMLUIContainer) c;
				c.superView = pv;
				MOMLUIManager mgr = ml.getMomlContext().getUIManager();
				mgr.beginBatch();
				ml.loadContainers(ml);
				mgr.addPendingLayout(ml);
				mgr.endBatch();
				// views are initialized
				w.initialUpdate();
				ml.setPreVisibility(ml, ml.getVisibility(),ml.getVisibility(),ml.getVisibility());
			}	

			CallContext context = new CallContext(c);
			float frameWidth = (float)c.getMOMLWidth(context);
			float calcedWidth1 = frameWidth*pv.getParentWidthRatio();
			float frameHeight = (float)c.getMOMLHeight(context);
			float calcedHeight1 = frameHeight*pv.getParentHeightRatio();
			w.setLayoutParams(new AbsListView.LayoutParams((int)calcedWidth1,(int)calcedHeight1));
		}
		return w;
	}
	
	public final MOMLUIContainer getItemContainer(int position) {
		MOMLUIContainer container = null;
		// A position past the end or a holder without a window returns null.
		if(position < this.itemStates.size()) {
			ListItemHolder itemData = (ListItemHolder)this.itemStates.get(position);
			MOMLUIWindow window = itemData.getWindow();
			if(window != null) {
				container = (MOMLUIContainer)window.childViews.get(0);
			}
		}
		return container;
	}
	
	/**
	 * Removes the container of every window ever created, then drops all holders and windows, so
	 * getCount returns 0 afterwards.
	 */
	public final void clearItems() {
		MOMLUIWindow w;
		for(int idx=0,count=this.windows.size();idx < count;idx++) {
			w = (MOMLUIWindow)this.windows.get(idx);
			if(w.childViews != null && w.childViews.size() > 0) {
				MOMLUIContainer ml = (MOMLUIContainer)w.childViews.get(0);
				ml.remove();
			}
		}
		this.itemStates.clear();
		this.windows.clear();
	}
	
	public final int getCount() {
		int count = 0;
		if(this.itemStates != null) {
			count = this.itemStates.size();
		}
		return count;
	}

	public final Object getItem(int position) {
		return Integer.valueOf(position);
	}

	public final long getItemId(int position) {
		return Integer.valueOf(position);
	}

    /**
     * Uses the type of the row's chosen layout. Out-of-range positions, or rows without a layout,
     * fall back to the BaseAdapter value.
     */
    public final int getItemViewType(int position) {
        int type = -1;       
        if(this.itemStates != null && position < this.itemStates.size()) {
        	ListItemHolder itemData = (ListItemHolder)this.itemStates.get(position);
            ListLayoutEntry layout = null;
            layout = itemData.getLayout();
        	type = (layout != null) ? (layout.getType()) : super.getItemViewType(position);
        } else {
        	type = super.getItemViewType(position);
        }
        return type;
    }
    
	/**
	 * A recycled view is reused only when its previous row's layout type equals the new row's;
	 * otherwise a fresh window is built.
	 */
	public final View getView(int position, View view, ViewGroup parent) {
		View v;
		
		if(view == null) {
			v = createItemView(position);
		} else {
			int layoutType = getViewLayoutType(view);
			ListItemHolder itemData = (ListItemHolder)this.itemStates.get(position);
			ListLayoutEntry layoutData = itemData.getLayout();
			int newType = (layoutData != null) ? layoutData.getType() : -1;
			if(layoutType != newType) {
				v = createItemView(position);
			} else {
				bindView(view, position);
				v = view;
			}
		}
		
		return v;
	}

	/**
	 * One view type per list layout, falling back to the BaseAdapter count when the list has no
	 * layouts.
	 */
	public final int getViewTypeCount() {
        int count = this.list.getListLayoutCount();
         return (count > 0) ? count : super.getViewTypeCount();
    }

}
