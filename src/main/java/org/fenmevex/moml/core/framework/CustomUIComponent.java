/*
 * Minimal UI component that draws a fixed text label and passes events on to the window it was
 * built with. initBase stores the Android context that getContext later returns, so getContext
 * yields null until initBase has run. Most other interface methods are empty or return null.
 */
package org.fenmevex.moml.core.framework;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import org.fenmevex.moml.framework.pub.core.MOMLObject;
import org.fenmevex.moml.framework.pub.object.MOMLComponent;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.pub.ui.MOMLUIComponent;
import org.fenmevex.moml.framework.pub.ui.MOMLUIComponentWindow;

public class CustomUIComponent implements MOMLUIComponent {
	private MOMLUIComponentWindow window;
	private Context context;

	public CustomUIComponent(MOMLUIComponentWindow window) {
		this.window = window;
	}

	/** MOMLUIComponent.callFunction */
	@Override
	public String callFunction(String name, Object... args) {
		return null;
	}

	/** MOMLUIComponent.createView */
	@Override
	public View createView(Context context) {
		// A new TextView is made on each call, and its label text is constant.
		TextView textView = new TextView(context);
		textView.setText("CustomUIComponent");
		return textView;
	}

	/** MOMLUIComponent.getBase */
	@Override
	public MOMLComponent getBase() {
		return null;
	}

	/** MOMLUIComponent.getContext */
	@Override
	public Context getContext() {
		return context;
	}

	@Override
	public ObjectApiInfo getObjectApiInfo() {
		return null;
	}

	@Override
	public void initBase(Context context,
			MOMLComponent parent,
			Object data,
			MOMLObject object) {
		this.context = context;
	}

	@Override
	public void layout(int left, int top, int right, int bottom) {
	}

	/** MOMLUIComponent.onEvent */
	@Override
	public String onEvent(String eventName, String... args) {
		// The result is whatever the window returns for this event name and these arguments.
		return window.onEventComponent(eventName, args);
	}

	@Override
	public void onInitialUpdate() {
	}

}
