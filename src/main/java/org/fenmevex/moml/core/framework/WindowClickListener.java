/*
 * On click, it fires the layout's onClick attribute script as an "onClick" event. It skips this
 * when the layout's helper reports the event as already consumed.
 */
package org.fenmevex.moml.core.framework;

import android.view.View;

final class WindowClickListener implements View.OnClickListener {
	private AttributedFrameLayout layout;
	
	WindowClickListener(AttributedFrameLayout layout) {
		this.layout = layout;
	}
	
	@Override
	public final void onClick(View view) {
		
		if(layout.helper.isConsumed()) {
			return;
		}
		
		String script = this.layout.getAttrValue("onClick");
		this.layout.fireEventWithScript("onClick", script);
		
	} 

}
