/*
 * Contract for a custom UI component that can lay itself out, create its view, take an initial
 * update and answer named events.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.content.Context;
import android.view.View;

import org.fenmevex.moml.framework.pub.object.MOMLComponent;

public interface MOMLUIComponent extends MOMLComponent {
	void layout(int x, int y, int width, int height);
	View createView(Context context);
	void onInitialUpdate();
	String onEvent(String eventName, String... args);
}
