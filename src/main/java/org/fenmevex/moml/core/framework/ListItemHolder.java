/*
 * Keeps per-row state for a MOMLUIList2: the row index, the window currently showing it, and a
 * layout entry chosen on first request. getLayout evaluates each list layout's "condition" script
 * against this row's data position. The first layout whose result is truthy wins, and failing
 * that, the first layout without a condition is used. The choice is cached, and the result is null
 * when no layout applies.
 */
package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.datasource.XpathManager;
import org.fenmevex.moml.framework.pub.ui.MOMLUIList2;
import org.fenmevex.moml.framework.pub.ui.MOMLUIWindow;

public final class ListItemHolder {
	private MOMLUIList2 list;
	private int index;
	private MOMLUIWindow window;
	private ListLayoutEntry layout;
	private int shownCount;// number of times a window was assigned; 1 = first show
	
	public ListItemHolder(MOMLUIList2 list, int index) {
		this.list = list;
		this.index = index;
	}
	
	public final MOMLUIWindow getWindow() {
		return this.window;
	}
	
	/**
	 * Passing null detaches the window without counting. Only non-null assignments raise
	 * shownCount.
	 */
	public final void setWindow(MOMLUIWindow window) {
		this.window = window;
		if(this.window != null) {
			this.shownCount++;
		}
	}
	
	final boolean isFirstShown() {
		return this.shownCount == 1;
	}
	
	public final ListLayoutEntry getLayout() {

		if(this.layout == null) {
			XpathManager xm = new XpathManager();
			xm.xpathSaveDataSource(this.list.getMomlContext().getId(), this.list.getDataSourceId(), this.index);
			int count = this.list.getListLayoutCount();
			for(int i=0;i<count;i++) {
				ListLayoutEntry tempLayout = this.list.getListLayout(i);
				String expr = this.list.getListLayout(i).getTemplate().getAttrValue("condition");
				if(expr != null) {
					// Only the text between the first braces is evaluated, so "{a > 1}" becomes "a
					// > 1".
					int start = expr.indexOf("{");
					if(start != -1) {
						int end = expr.indexOf("}");
						expr = expr.substring(start+1,end);
					}
					CallContext context = new CallContext(this.list);
					String result = ScriptEvaluator.evalScript(context, expr);							
					// "", "0" and "false" count as false. Any other result selects this layout and
					// ends the search.
					if(!result.equals("") && !result.equals("0") && !result.equals("false")) {
						this.layout = tempLayout;
						break;
					} 
				} else if(this.layout == null){
					this.layout = tempLayout;
				}
			}			
		}

		return this.layout;
	}
}
