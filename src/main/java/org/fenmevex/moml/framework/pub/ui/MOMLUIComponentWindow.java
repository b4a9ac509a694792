/*
 * Hosts a custom UI component inside the layout tree. The constructor asks the context's component
 * manager to build the component by element name, passing it a CustomUIComponent bound to this
 * window and a MOMLUIObject, then adds the component's view if it returns one. Calls, events,
 * layout and the initial update are forwarded to the component. onEventComponent is the path back
 * out: it reaches the superclass event handling directly, because this class's own fireEvent would
 * send the event back into the component.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import org.fenmevex.moml.core.framework.AttributedFrameLayout;
import org.fenmevex.moml.core.framework.ComponentElement;
import org.fenmevex.moml.core.framework.CustomUIComponent;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.core.MOMLUIObject;
import org.fenmevex.moml.framework.pub.object.MOMLComponent;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

public class MOMLUIComponentWindow extends AttributedFrameLayout {
	private MOMLUIComponent component;
	private CustomUIComponent customUi;

	public MOMLUIComponentWindow(MOMLContext momlContext, MOMLUIFrameLayout parent, ComponentElement element) {

		super(momlContext, parent, element);

		customUi = new CustomUIComponent(this);

		// Makes sure the component is given a non-null object even when the superclass left
		// uiObject unset.
		if (uiObject == null)
			uiObject = new MOMLUIObject(this);

		component = momlContext.getComponentManager().createUiComponent(element.getName(), customUi, uiObject);
		View v = component.createView(this.getContext());
		// A component may return no view, in which case the window stays empty.
		if (v != null) addView(v);
	}

	public String callFunction(String function, Object... args) {
		return component.callFunction(function, args);
	}

	@Override
	public String fireEvent(String eventName, String... args) {
		return component.onEvent(eventName, args);
	}

	public MOMLComponent getBase() {
		return component.getBase();
	}

	public MOMLComponent getComponent() {
		return component;
	}

	public ObjectApiInfo getComponentObjectApiInfo() {
		return component.getObjectApiInfo();
	}

	@Override
	public void momlUpdateLayout() {
		super.momlUpdateLayout();

		// Margins become the component's x and y, and the layout-params width and height are
		// passed as they are, so Android's negative MATCH_PARENT and WRAP_CONTENT constants can
		// reach the component. For example, FrameLayout params with margins 10 and 20 and a size
		// of 300 by 50 give layout(10, 20, 300, 50). Params of any other type place the component
		// at 0, 0.
		ViewGroup.LayoutParams layouts = getLayoutParams();
		if (layouts instanceof FrameLayout.LayoutParams) {
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layouts;
			component.layout(params.leftMargin, params.topMargin, layouts.width, layouts.height);
		}
		else if (layouts instanceof LinearLayout.LayoutParams) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layouts;
			component.layout(params.leftMargin, params.topMargin, layouts.width, layouts.height);
		}
		else component.layout(0, 0, layouts.width, layouts.height);
	}

	public String onEventComponent(String eventName, String... args)
	{
		// Goes to the superclass fireEvent directly; calling the overridden fireEvent would send
		// the event back to component.onEvent.
		return super.fireEvent(eventName, args);
	}

	@Override
	public final void onInitialUpdate()
	{
		// The window finishes its own initial update before the component gets its turn.
		super.onInitialUpdate();
		component.onInitialUpdate();
	}
}
