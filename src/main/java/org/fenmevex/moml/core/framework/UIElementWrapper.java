/*
 * Wraps one MOMLUIFrameLayout for script use: it exposes the layout's id, element name, frame
 * layout and commands, and finds other views relative to it. The UI object handler is stored on
 * the layout, not on the wrapper, so every wrapper of the same layout shares it.
 */
package org.fenmevex.moml.core.framework;

import android.widget.FrameLayout;

import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLUIObject;
import org.fenmevex.moml.framework.pub.core.MOMLUIObjectHandler;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;

public final class UIElementWrapper extends ObjectInternal {
    private MOMLUIFrameLayout layout;

    public UIElementWrapper(final MOMLUIFrameLayout layout) {
        super(layout.getMomlContext(), layout);
        this.layout = layout;
    }

    public final MOMLUIObjectHandler getUiObjectHandler() {
        return layout.uiObjectHandler;
    }

    public final void setUiObjectHandler(MOMLUIObjectHandler uiObjectHandler) {
        layout.uiObjectHandler = uiObjectHandler;
    }

    /**
     * Replaces the layout used by this class's methods; the layout handed to the ObjectInternal
     * constructor stays as it was.
     */
    public void setLayout(final MOMLUIFrameLayout layout) {
        this.layout = layout;
    }

    public String getElementName() {
        return this.layout.uiElement.getName();
    }

    /**
     * Returns "" when the layout is not an AttributedFrameLayout.
     */
    public String runCommand2(String cmdName, String cmdOption) {
        if (layout instanceof AttributedFrameLayout) {
            AttributedFrameLayout af = (AttributedFrameLayout) layout;
            return af.runCommand(cmdName, cmdOption);
        }
        return "";
    }

    public String getId() {
        return this.layout.id;
    }

    public FrameLayout getFrameLayout() {
        return layout;
    }

    /**
     * Resolves id relative to this layout through MOMLUIManager.findViewInContext, using a
     * CallContext built from this layout. The found view's MOMLUIObject is created on first use
     * and cached on that view, so repeated lookups return the same object; the result is null when
     * nothing is found.
     */
    public MOMLUIObject findUIObject(String id) {
        CallContext callContext = new CallContext(layout);
        layout.getMomlContext().getUIManager();
        MOMLUIFrameLayout find = MOMLUIManager.findViewInContext(callContext, id, false);
        if (null != find) {
            if (null == find.uiObject) {
                find.uiObject = new MOMLUIObject(find);
            }
            return find.uiObject;
        }
        return null;
    }
}
