/*
 * Places or updates a named overlay container on top of the controller's web view, using
 * parameters that setParams stores before the task runs. An existing overlay with the same name is
 * reattached if needed and given the new position and size. Otherwise the element is looked up
 * first among the owner's named overlays, then by class among its overlay infos, and a new MOML
 * container is built from it. Either way the entry ends in the controller's applyLayout. The
 * parameters live in fields, so each run uses whatever the last setParams call stored.
 */
package org.fenmevex.moml.core.framework;

import android.graphics.Color;
import android.view.View;

import java.util.ArrayList;

import org.fenmevex.moml.framework.core.MOMLElement;
import org.fenmevex.moml.framework.pub.ui.MOMLUIContainer;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;
import org.fenmevex.moml.webkit.pub.ui.MOMLUIAgateWebView;
import org.fenmevex.moml.webkit.ui.MOMLWebViewOverlayController;
import org.fenmevex.moml.webkit.ui.MOMLWebViewOverlayController.OverlayLayoutScriptObject;

public final class OverlayLayoutTask implements Runnable {
    public OverlayLayoutTask(OverlayLayoutScriptObject scriptObject) {
        this.scriptObject = scriptObject;
    }

    /**
     * Linear search of a list of ElementHolder items for the first element whose class attribute
     * equals className; returns null if none match. Any other item type fails the cast, and a null
     * className throws on a non-empty list.
     */
    private static ComponentElement findElement(ArrayList list, String className) {
        ComponentElement found = null;
        for (Object holder : list) {
            ComponentElement element = ((ElementHolder) holder).element;
            if (className.equals(element.getAttrValue(MOMLUIAgateWebView.ATTR_CLASS))) {
                found = element;
                break;
            }
        }
        return found;
    }

    private OverlayEntry createOverlay(ComponentElement sourceElement) {
        View overlayView = new View(MOMLWebViewOverlayController.webViewOf(OverlayLayoutScriptObject.getController(scriptObject)).getContext());
        overlayView.setBackgroundColor(Color.argb(80, OverlayLayoutScriptObject.nextRandomChannel(), OverlayLayoutScriptObject.nextRandomChannel(), OverlayLayoutScriptObject.nextRandomChannel()));
        
        // The source element needs at least one child. A first child without a layout gets the
        // full overlay size, e.g. width 300 and height 120 give "0,0,300,120", and is flagged as a
        // fill-size layout.
        ArrayList childList = sourceElement.getChilds();
        MOMLElement rootChild = (MOMLElement)childList.get(0);
        if (rootChild.getAttrValue("layout") == null) {
            rootChild.addAttr("layout", "0,0," + width + "," + height);
            rootChild.addAttr("isOverlayFillSizeLayout", "true");
        }
        
        // A new CONTAINER element takes over the source's children and gets the requested id and
        // the source's document id.
        ComponentElement containerElement = new ComponentElement();
        containerElement.setChilds(childList);
        containerElement.setName("CONTAINER");
        containerElement.addAttr("id", id);
        // The size is divided by the parent container's width and height ratios; e.g. width 300
        // with a width ratio of 2 gives a layout width of 150.
        containerElement.addAttr("layout", "0,0," + width/MOMLWebViewOverlayController.getWebViewContainer(OverlayLayoutScriptObject.getController(scriptObject)).getParentContainer().getWidthRatio() + "," + height/MOMLWebViewOverlayController.getWebViewContainer(OverlayLayoutScriptObject.getController(scriptObject)).getParentContainer().getHeightRatio());
        containerElement.addAttr("align", "relative:");
        containerElement.setDocumentId(sourceElement.getDocumentId());

        // Builds the UI component in the web view container's MOML context, keeps its layout
        // attribute as the default layout and hooks it in as a child of that container.
        MOMLUIContainer container = (MOMLUIContainer) containerElement.createComponent(MOMLWebViewOverlayController.getWebViewContainer(OverlayLayoutScriptObject.getController(scriptObject)).getMomlContext(), null);
        container.setDefaultLayout(container.uiElement.getAttrValue("layout"));
        container.superView = MOMLWebViewOverlayController.getWebViewContainer(OverlayLayoutScriptObject.getController(scriptObject));
        MOMLWebViewOverlayController.getWebViewContainer(OverlayLayoutScriptObject.getController(scriptObject)).childViews.add(container);
        
        // The entry's URL is the controller's class filter. The entry is added to the controller's
        // overlay list, added as a child of the web view and queued as pending.
        final OverlayEntry entry = new OverlayEntry(OverlayLayoutScriptObject.getController(scriptObject), name, container, x, y, width, height, MOMLWebViewOverlayController.getClassFilter(OverlayLayoutScriptObject.getController(scriptObject)));
        MOMLWebViewOverlayController.getOverlayLayouts(OverlayLayoutScriptObject.getController(scriptObject)).add(entry);
        MOMLWebViewOverlayController.webViewOf(OverlayLayoutScriptObject.getController(scriptObject)).addView(container);
        MOMLWebViewOverlayController.getPendingOverlays(OverlayLayoutScriptObject.getController(scriptObject)).add(entry);
        
        // Only AttributedFrameLayout containers get their layout attributes applied and the
        // container element set as their child here.
        if (container instanceof AttributedFrameLayout) {
            container.setLayoutAttrs(containerElement.getAttributes());
            container.updateLayoutMOMLAttribute();
            container.setChildElement(containerElement, null, -1);
        }
        container.setLoadedFromFile(true);
        
        return entry;
    }

    /**
     * Stores one request and returns this task so it can be handed straight to a post; the values
     * remain until the next call.
     */
    public final Runnable setParams(String name, String id, String className, int x, int y, int width, int height) {
        this.name = name;
        this.id = id;
        this.className = className;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        return this;
    }

    @Override
    public final void run() {
        // A null id makes run do nothing.
        if (id != null) {
            // Lookup by name means a repeated request with the same name updates the existing
            // overlay instead of creating another.
            OverlayEntry overlayLayout = OverlayLayoutScriptObject.getController(scriptObject).findOverlayLayout(name);
            if (overlayLayout == null) {
                ComponentElement foundElement = null;
                // Named overlays win over a class match; if neither yields an element, the request
                // is dropped.
                ElementHolder holder = (ElementHolder) OverlayLayoutScriptObject.getOwner(scriptObject).getNamedOverlays().get(name);
                if (holder != null) {
                    foundElement = holder.element;
                }
                
                if (foundElement == null) {
                    foundElement = findElement(OverlayLayoutScriptObject.getOwner(scriptObject).getOverlayInfos(), className);
                }
                
                if (foundElement == null) {
                    return;
                }
                
                overlayLayout = createOverlay(foundElement);
            } else {
                // Reattach only when the view is no longer a child of the web view and its URL
                // equals the current class filter; an overlay made for another URL stays detached.
                if (MOMLWebViewOverlayController.webViewOf(OverlayLayoutScriptObject.getController(scriptObject)).indexOfChild(overlayLayout.view) == -1 && MOMLWebViewOverlayController.getClassFilter(OverlayLayoutScriptObject.getController(scriptObject)).equals(overlayLayout.url)) {
                    MOMLUIContainer container = (MOMLUIContainer) overlayLayout.view;
                    MOMLUIFrameLayout parent = container.getParentView();
                    // A view still inside another MOML container is moved back under the web view
                    // container; otherwise it is queued as pending again, as a new overlay is.
                    if (parent instanceof MOMLUIContainer) {
                        parent.removeView(container);
                        container.superView = MOMLWebViewOverlayController.getWebViewContainer(OverlayLayoutScriptObject.getController(scriptObject));
                        MOMLWebViewOverlayController.getWebViewContainer(OverlayLayoutScriptObject.getController(scriptObject)).childViews.add(container);
                    } else {
                        MOMLWebViewOverlayController.getPendingOverlays(OverlayLayoutScriptObject.getController(scriptObject)).add(overlayLayout);
                    }
                    
                    MOMLWebViewOverlayController.webViewOf(OverlayLayoutScriptObject.getController(scriptObject)).addView(overlayLayout.view);
                }

                // Only an existing entry needs new values here; a new entry already got them from
                // its constructor.
                overlayLayout.x = x;
                overlayLayout.y = y;
                overlayLayout.width = width;
                overlayLayout.height = height;
            }
            
            MOMLWebViewOverlayController.applyLayout(OverlayLayoutScriptObject.getController(scriptObject), overlayLayout);
        }
    }

    private OverlayLayoutScriptObject scriptObject;
    private String className;
    private String id;
    private String name;
    private int x;
    private int y;
    private int width;
    private int height;
}
