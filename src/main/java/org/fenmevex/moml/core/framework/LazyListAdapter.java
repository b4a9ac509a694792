/*
 * Serves ListView rows whose content is built lazily from a data source node list. getView gives
 * back a transparent placeholder and queues the position when loading has been slow. PreloadTask
 * then drains preloadQueue one position per handler post through fillItem, and once the queue is
 * empty scheduleSettle arranges for ScrollSettleTask to fill unloaded rows near the visible range
 * after touch and scroll have stopped. The items list holds one ListItemWrapper per data node. The
 * preloadScheduled and settleScheduled flags keep at most one of each task posted, and handleTouch
 * feeds the touch counters the settle task checks.
 */
package org.fenmevex.moml.core.framework;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Iterator;

import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.datasource.DataSourceManager;
import org.fenmevex.moml.framework.pub.datasource.XpathManager;
import org.fenmevex.moml.framework.pub.ui.MOMLUIContainer;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;
import org.fenmevex.moml.framework.pub.ui.MOMLUIList;
import org.fenmevex.moml.framework.pub.ui.MOMLUIWindow;

public final class LazyListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    private MOMLContext momlContext;
	private String dataSourceId;
	ArrayList items;
    private int itemHeight;
    private float[] itemHeights = null;
    private long totalLoadTime = 0;
    
    boolean preloadScheduled = false;
    ArrayList preloadQueue = new ArrayList();
    long lastPreloadTime = 0;
    
    boolean touching;
    boolean settleScheduled = false;
    int touchCount;
    
    private Handler handler;
    private MOMLUIList list;
    
    ListView listView;

	/**
	 * Builds the row for position if it is not loaded yet, then binds and measures it the first
	 * time its container is not attached to the list. A row that is already attached is only
	 * rebound when flagged. It returns without effect when the adapter is not ready, the position
	 * is past the end, or there is no wrapper or view.
	 */
	void fillItem(final int position) {
		if(!isReady()) {
			return;
		}

		if(position >= this.items.size()) {
			return;
		}
		
		ListItemWrapper wrapper = (ListItemWrapper)this.items.get(position);
		if(wrapper == null) {
			return;
		}
		
		View view = (View)wrapper.getActiveView().getView();
		if(view == null) {
			return;
		}
		
		long start = System.currentTimeMillis();
		
		// setLoadedLayout switches the wrapper's active view from the placeholder to the built
		// layout, which is why the view is read again below.
		if(!wrapper.isLoaded()) {
			ComponentElement itemData = list.makeListItemData(position);
			MOMLUIFrameLayout itemLayout = list.drawListItem(itemData, position);
			((ListItemWrapper)this.items.get(position)).setLoadedLayout(itemLayout);
			
			if(itemLayout.childViews != null) {
				if(itemLayout.childViews.size() > 0) {
					list.childViews.add((MOMLUIFrameLayout)itemLayout.childViews.get(0));
				}
			}
			
			// reset view
			view = (View)wrapper.getActiveView().getView();
		}
		
		if(wrapper.isLoaded()) {
			MOMLUIFrameLayout fl = (MOMLUIFrameLayout)view;
		
			if(fl.childViews.size() == 0) {
				return;
			}
			MOMLUIContainer c = (MOMLUIContainer)fl.childViews.get(0);
	
			// superView is set to the list inside this branch, so a given container is bound and
			// measured only once; later calls take the flagged path instead.
			if(c.superView != this.list) {
				String dataSourceId = this.dataSourceId;
	
				MOMLUIFrameLayout pv = this.list;
				XpathManager xm = new XpathManager();
				// The data source position is saved before the containers are loaded, and loading
				// plus the queued layout run inside one begin/end batch.
				xm.xpathSaveDataSource(this.momlContext.getId(), dataSourceId, position);
				if (c instanceof MOMLUIContainer) {
					MOMLUIContainer ml = (MOMLUIContainer) c;
					c.superView = pv;
					MOMLUIManager mgr = ml.getMomlContext().getUIManager();
					mgr.beginBatch();
					ml.loadContainers(ml);
					mgr.addPendingLayout(ml);
					mgr.endBatch();
					// views are initialized
					fl.initialUpdate();
					ml.setPreVisibility(ml, ml.getVisibility(),ml.getVisibility(),ml.getVisibility());
				}
			
				CallContext context = new CallContext(c);
				c.getMOMLWidth(context);
				this.list.getParentWidthRatio();

				float height1 = c.getMOMLHeight(context);								
				// The height is scaled by the list's height ratio. For example, a height of 50
				// with a ratio of 1.5 stores 75.0 in itemHeights and 75 in itemHeight, and getView
				// then uses 75 as the placeholder height for later unloaded rows.
				float calcedHeight1 = height1*this.list.getParentHeightRatio();
				int pixelHeight = (int)calcedHeight1;
				fl.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,AbsListView.LayoutParams.WRAP_CONTENT));
												
				this.itemHeights[position] = calcedHeight1;
				this.itemHeight = pixelHeight; 
				// The fade-in runs only once total fill time has reached 200 ms, so rows loaded
				// inline at first appear without animation.
				if(!isLoadingFast()) {
					Animation anim = new AlphaAnimation(0.5f,1.0f);
					anim.setDuration(300);
					fl.startAnimation(anim);
				}
				
				this.totalLoadTime += System.currentTimeMillis()-start;
				
				// This makes the ListView ask for views again, so the loaded layout replaces any
				// placeholder still on screen.
				this.notifyDataSetChanged();
			} else {
	            // The flag is cleared first, so a flagged row has its data position saved again
	            // and its visibility reapplied once per setFlagged(true).
	            if(wrapper.isFlagged()) {
	            	wrapper.setFlagged(false);
	            	XpathManager xm = new XpathManager();
	    			xm.xpathSaveDataSource(c.getMomlContext().getId(), this.dataSourceId, position);
	    			c.setPreVisibility(c,0,0,0);
	            }
			}			
		}
	}
	
	/**
	 * Allocates one height slot per data node. A null id or a zero count leaves itemHeights null.
	 */
	private void setDataSourceId(String dataSourceId) {
		this.dataSourceId = dataSourceId;
		this.itemHeights = null;
		int count = DataSourceManager.getDataSourceNodeSize(this.momlContext.getId(), dataSourceId);
		if(dataSourceId != null && count > 0) {
			this.itemHeights = new float[count];
		}
	}
	
	/**
	 * Walks the superView chain upward, and any frame with a null uiElement counts as detached. A
	 * null start returns false.
	 */
	private static boolean isDetached(MOMLUIFrameLayout v2) {
		while(v2 != null) {
			if(v2.uiElement == null) {
				return true;
			}
			v2 = v2.superView;
		}
		return false;
	}
	
	/**
	 * Duplicate positions are allowed; trimPreloadQueue and findPreloadIndex decide which entries
	 * actually get filled.
	 */
	private void queuePreload(int position) {
		this.preloadQueue.add(Integer.valueOf(position));
		this.schedulePreload();
	}
		
	/**
	 * Always replaces items. The list stays empty for a null data source, otherwise it gets one
	 * placeholder wrapper per node.
	 */
	private void initItems() {
		items = new ArrayList();
		String dataSourceId = this.dataSourceId;
		if(dataSourceId == null) {
			return;
		}
		int count = DataSourceManager.getDataSourceNodeSize(this.momlContext.getId(), dataSourceId);
		for(int i=0;i<count;i++) {
            ListItemWrapper wrapper = new ListItemWrapper(this.list.getWindowContext());
			this.items.add(wrapper);
		}
	}
	
    final boolean isReady() {
    	if(this.dataSourceId == null) {
    		return false;
    	}
        return !isDetached(this.list);
    }
	
	/**
	 * Total fill time is cumulative and never reset here. After 150 ms rows still load inline, and
	 * from 200 ms on they are queued instead.
	 */
	private boolean isLoadingFast() {
		return this.totalLoadTime < 200;
	}
	
	/**
	 * Keeps at most twice the visible row count and drops the oldest entries from the front. For
	 * example, with rows 10 to 14 visible the queue is capped at 10.
	 */
	final void trimPreloadQueue() {
		ListView lv = this.listView;
		int first = lv.getFirstVisiblePosition();
		int visible = lv.getLastVisiblePosition()-first+1;
		while(this.preloadQueue.size() > visible*2) {
			// remove oldest queued items
			this.preloadQueue.remove(0);
		}
	}
	
	/**
	 * Returns a queue index, not a row position. It starts at the newest entry and moves to any
	 * entry whose position is at least first visible + 1 and lower than the best found so far.
	 * With first visible 3 and a queue of [2,7,5,9], it goes 9 to 7 to 5 and returns index 2. An
	 * empty queue returns -1.
	 */
	final int findPreloadIndex() {
		int size = this.preloadQueue.size();
		int result = size-1;
		if(size > 0) {
			ListView lv = this.listView;
			int first = lv.getFirstVisiblePosition() + 1;
			int preloadPos = ((Integer)this.preloadQueue.get(result)).intValue();
			int i;
			for(i=0;i<size;i++) {
				int currentPos = ((Integer)this.preloadQueue.get(i)).intValue();
				if(currentPos >= first && currentPos < preloadPos) {
					result = i;
					preloadPos = currentPos;
				}
			}
		}
		return result;
	}
	
	/**
	 * An empty queue hands over to the settle pass. Otherwise the flag blocks further posts until
	 * PreloadTask clears it.
	 */
	final void schedulePreload() {
		if(this.preloadQueue.size() == 0) {
			scheduleSettle();
			return;
		}
		if(this.preloadScheduled) {
			return;
		} else {
			this.preloadScheduled = true;
		}
		long delay = Math.min(Math.max(this.lastPreloadTime, 0),200);
		Handler handler = this.handler;
		handler.postDelayed(new PreloadTask(this), 0);
	}
	
	/**
	 * The task is posted 300 ms later only if none is pending, the list has children and some
	 * nearby row is unloaded. The touch count and the first child's top are captured so the task
	 * can tell whether the user touched or scrolled in the meantime.
	 */
	final void scheduleSettle() {
		if(this.settleScheduled) {
			return;
		}
		ListView lv = this.listView;
		if(lv.getChildCount() == 0) {
			return;
		}
		int fillIndex = findUnloadedPosition();
		if(fillIndex < 0) {
			return;
		} else {
			this.settleScheduled = true;
		}
		int top = lv.getChildAt(0).getTop();
		Handler handler = this.handler;
		handler.postDelayed(new ScrollSettleTask(this, this.touchCount, top), 300);
	}
	
	public final ArrayList getItems() {
		return this.items;
	}
	
	/**
	 * Every event bumps touchCount. touching stays true from DOWN until UP or CANCEL.
	 */
	public final void handleTouch(MotionEvent event) {
		this.touchCount++;
		switch(event.getAction()) {
            case MotionEvent.ACTION_CANCEL: 
            case MotionEvent.ACTION_UP: {
                this.touching = false;
                break; 
            }
            case MotionEvent.ACTION_DOWN: {
                this.touching = true;
                break; 
            }
		}
	}
	
	/**
	 * Removes the container of every loaded row, then clears the items and the queue. Nulling the
	 * id makes isReady false, so getCount returns 0 and any pending task stops.
	 */
	public final void reset() {
		MOMLUIWindow w;
		for(Iterator iter=this.items.iterator(); iter.hasNext();) {
			ListItemWrapper listItem =  (ListItemWrapper)iter.next();
			if(listItem.isLoaded()) {
				w = (MOMLUIWindow)listItem.getActiveView().getView();
				if(w.childViews != null && w.childViews.size() > 0) {
					MOMLUIContainer ml = (MOMLUIContainer)w.childViews.get(0);
					ml.remove();
				}
			}
		}
		this.items.clear();
		this.preloadQueue.clear();
		this.dataSourceId = null;
	}
	
	/**
	 * Looks forward from the last visible row first, then backward from the first visible row.
	 * With rows 10 to 14 visible out of 100, high is min(86,15)=15, so it checks 15 to 28, then 9
	 * down to 2. Returns -1 when all of these are loaded.
	 */
	final int findUnloadedPosition() {
		int i;
		ListView lv = this.listView;
		int first = lv.getFirstVisiblePosition();
		int last = lv.getLastVisiblePosition();
		int visible = last-first+1;
		int low = Math.max(1,first-visible*2);
		int high = Math.min(this.items.size()-last,visible*3);

		// search right first
		int result = -1;
		for(i=last+1;i<last+high;i++) {
			if(!((ListItemWrapper)this.items.get(i)).isLoaded()) {
				result = i;
				break;
			}
		}
		
		if(result < 0) {
			for(i=first-1;i>low;i--) {
				if(!((ListItemWrapper)this.items.get(i)).isLoaded()) {
					result = i;
					break;
				}
			}
		}
		
		return result;
	}
	
    /**
     * setDataSourceId must run before initItems, because initItems reads dataSourceId to size the
     * items list.
     */
    public LazyListAdapter(MOMLUIList list,ListView view, String dataSourceId) {
		this.list = list;
		this.momlContext = list.getMomlContext();
		this.handler = view.getHandler();
        this.listView = view;
        this.setDataSourceId(dataSourceId);
        this.initItems();
    }

	/**
	 * Reports zero rows while the adapter is not ready, for example after reset or when the list
	 * is detached.
	 */
	@Override
	public final int getCount() {
		int count = 0;
		if(isReady()) {
			count = this.items.size();
		}
		return count;
	}

	@Override
	public final Object getItem(int position) {
		return Integer.valueOf(position);
	}

	@Override
	public final long getItemId(int position) {
		return Integer.valueOf(position);
	}

	
	 public final int getItemViewType(int position) {
		return -1;
	} 
	 
	/**
	 * An unloaded row is filled inline while loading is fast, and row 0 is always filled inline.
	 * Otherwise a placeholder sized to the list width and the last measured item height is
	 * returned and the position is queued. A loaded row is queued again if flagged, and the settle
	 * pass is scheduled.
	 */
	@Override
	public final View getView(int position, View view, ViewGroup parent) {
		ListItemWrapper wrapper = (ListItemWrapper)this.items.get(position);
		if(!this.isReady() || wrapper == null) {
			return null;
		}
		
		if(!wrapper.isLoaded()) {
			boolean immediateLoad = this.isLoadingFast() || position == 0;
			if(!immediateLoad) {
				View placeHolder = (View)wrapper.getActiveView().getView();
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(this.list.getWidth(),this.itemHeight);
				placeHolder.setLayoutParams(params);
				this.queuePreload(position);
				return placeHolder;
			}
			
			this.fillItem(position);
		} else {
			if(wrapper.isFlagged()) {
				this.queuePreload(position);
			}
			
			this.scheduleSettle();
		}
		
		return (MOMLUIWindow)wrapper.getActiveView().getView();
	}
	
	/**
	 * With ConfigFlags.multipleViewTypes set and at least one item, every item counts as its own
	 * view type.
	 */
	public final int getViewTypeCount() {
		if(ConfigFlags.multipleViewTypes && this.items.size() > 0) {
			return this.items.size();
		}
		return super.getViewTypeCount();
	}

	public final void onItemClick(AdapterView parent, View view,
			int position, long id) {
	}

	/**
	 * Returns false so the long click is left unconsumed.
	 */
	@Override
	public final boolean onItemLongClick(AdapterView parent, View view,
			int position, long id) {
		return false;
	}

}
