/*
 * Places native MOML views over marked regions of a WebView page and keeps them positioned as the
 * page changes. The constructor registers an OverlayLayoutScriptObject under the page name
 * mwoverlay. injectOverlayScripts then loads script that finds every script element of type
 * xml/momloverlay, hides its parent and reports its markup through addUICompoent. The same script
 * checks every second for position or visibility changes and reports them through updateLayout.
 * The bridge methods hand their work to the container's handler by posting OverlayComponentTask,
 * OverlayLayoutTask or a Runnable, and applyOverlayLayout scales an OverlayEntry's rectangle into
 * container coordinates. Views listed in pendingOverlays are torn down by calling queueRemoval and
 * then removeOverlayViews, which refresh does before injecting the script again.
 */
package org.fenmevex.moml.webkit.ui;

import android.webkit.WebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.fenmevex.moml.core.framework.ComponentElement;
import org.fenmevex.moml.core.framework.ElementHolder;
import org.fenmevex.moml.core.framework.MOMLUIManager;
import org.fenmevex.moml.core.framework.AttributedFrameLayout;
import org.fenmevex.moml.core.framework.OverlayEntry;
import org.fenmevex.moml.framework.pub.ui.MOMLUIContainer;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;
import org.fenmevex.moml.framework.pub.ui.MOMLUIWebView;
import org.fenmevex.moml.framework.util.MOMLMisc;
import org.fenmevex.moml.webkit.pub.ui.MOMLUIAgateWebView;
import android.webkit.JavascriptInterface;
import org.fenmevex.moml.core.framework.OverlayComponentTask;
import org.fenmevex.moml.core.framework.OverlayLayoutTask;

public final class MOMLWebViewOverlayController {
	/**
	 * Shared by every controller instance and advanced only in addUICompoent, so overlay ids
	 * across all WebViews come from one sequence starting at __mwoverlay1.
	 */
	static int overlayIdCounter = 1;

	/**
	 * Only stored by setClassFilter and read back through the static getClassFilter accessor in
	 * the code here.
	 */
	private String classFilter;
	private MOMLUIWebView webViewContainer;
	/**
	 * Snapshot of pendingOverlays taken by queueRemoval; null means nothing is queued, and
	 * removeOverlayViews sets it back to null once it has run.
	 */
	private ArrayList overlaysToRemove;
	/**
	 * ElementHolder wrappers added by addOverlay; their class attributes become the comma list
	 * from getTargetClassNames, and a non-empty list lets requestLayoutUpdate run.
	 */
	private ArrayList overlayInfos = new ArrayList();
	/**
	 * Holders keyed by name from putNamedOverlay; putting the same name again replaces the earlier
	 * holder, and refresh clears the whole map.
	 */
	private HashMap namedOverlays = new HashMap();
	/**
	 * OverlayEntry records looked up by name in findOverlayLayout and dropped again in
	 * removeOverlayViews; the static accessor hands out this live list, not a copy.
	 */
	private ArrayList overlayLayouts = new ArrayList();
	/**
	 * Entries waiting to be torn down; queueRemoval copies them out and clears this list, so
	 * entries added afterwards wait for the next round.
	 */
	private ArrayList pendingOverlays = new ArrayList();		
	

	// Static accessors for helper classes.
	public static WebView webViewOf(MOMLWebViewOverlayController controller) {
		return controller.getWebView();
	}

	public static void applyLayout(MOMLWebViewOverlayController controller, OverlayEntry overlayEntry) {
		controller.applyOverlayLayout(overlayEntry);
	}

	public static MOMLUIWebView getWebViewContainer(MOMLWebViewOverlayController controller) {
		return controller.webViewContainer;
	}

	public static String getClassFilter(MOMLWebViewOverlayController controller) {
		return controller.classFilter;
	}

	public static ArrayList getPendingOverlays(MOMLWebViewOverlayController controller) {
		return controller.pendingOverlays;
	}

	public static ArrayList getOverlayLayouts(MOMLWebViewOverlayController controller) {
		return controller.overlayLayouts;
	}

	/**
	 * Returns the live list, so callers' additions are seen by getTargetClassNames and
	 * requestLayoutUpdate.
	 */
	public final ArrayList getOverlayInfos() {
		return this.overlayInfos;
	}

	/**
	 * Adding the same element twice creates two holders, and its class then appears twice in the
	 * target list.
	 */
	public final void addOverlay(ComponentElement ce) {
        ElementHolder overlay = new ElementHolder();
        overlay.element = ce;

        overlayInfos.add(overlay);			
	}
	
	public final HashMap getNamedOverlays() {
		return this.namedOverlays;
	}

	public final void putNamedOverlay(String name, ComponentElement ce) {
        ElementHolder overlay = new ElementHolder();
        overlay.element = ce;
		namedOverlays.put(name, overlay);
	}	
	
	/**
	 * Linear scan in list order that returns the first entry whose name equals id, or null when
	 * none matches; id must not be null because equals is called on it.
	 */
	public final OverlayEntry findOverlayLayout(String id) {
		for (int i = 0; i < overlayLayouts.size(); i++) {
			OverlayEntry overlayEntry = (OverlayEntry)overlayLayouts.get(i);
			
			if (id.equals(overlayEntry.name)) {
				return overlayEntry;
			}
		}

		return null;
	}

	public final void setClassFilter(String classFilter) {
		this.classFilter = classFilter;		
	}

	public final void requestLayoutUpdate() {
		// Nothing is pushed to the page when no overlay was registered through addOverlay or
		// putNamedOverlay.
		if (getOverlayInfos().size() == 0 && getNamedOverlays().size() == 0) {
            return;
		}

		WebView webView = getWebView();
		// Calls the page-side updateLayout function, which exists only after injectOverlayScripts
		// has run in the current page.
		webView.loadUrl("javascript:{updateLayout();}");		
	}

	/**
	 * Builds one javascript: URL whose function declarations become page globals, so later loadUrl
	 * calls from requestLayoutUpdate and startLayoutPolling can call them by name.
	 */
	public final void injectOverlayScripts() {
		WebView webView = getWebView();		
		StringBuilder builder = new StringBuilder();

		builder.append("javascript:{");
		// Sums offsetLeft and offsetTop up the offsetParent chain to get page coordinates; an
		// element at 5 inside a parent at 20 inside a body at 0 yields left 25.
		builder.append("function getElementOffset(element) {");
		builder.append("\tvar offset = new Object();");
		builder.append("\toffset.width = element.offsetWidth;");
		builder.append("\toffset.height = element.offsetHeight;");
		builder.append("\tvar absoluteLeft=0; ");
		builder.append("\tvar absoluteTop=0;");
		builder.append("\tvar layoutElement = element;");
		builder.append("\twhile(layoutElement) {");
		builder.append("\t\tabsoluteLeft+= layoutElement.offsetLeft;");
		builder.append("\t\tabsoluteTop+= layoutElement.offsetTop;");
		builder.append("\t\tlayoutElement = layoutElement.offsetParent;");
		builder.append("\t}");
		builder.append("\toffset.left = absoluteLeft;");
		builder.append("\toffset.top = absoluteTop;");

		builder.append("\treturn offset;");
		builder.append("}");

		builder.append("function updateLayout() {");
		builder.append("\tvar scElements = getOverlayElements();");
		builder.append("\tfor(var i = 0; i < scElements.length; i++) {");
		builder.append("\t\tvar element = scElements[i];");
		builder.append("\t\tvar offset = getElementOffset(element);");
		// For each tracked element, the id given out by addUICompoent, the element id and class,
		// and its absolute rectangle are passed to the bridge.
		builder.append("\t\tmwoverlay.updateLayout(element.getAttribute('mwoverlayId'), ");
		builder.append("element.id, element.className, offset.left, offset.top, offset.width, offset.height);");
		builder.append("\t}");
		builder.append("}");

		builder.append("function getOverlayElements() {");
		// Returns the list collected by addOverlayElement.
		builder.append("\treturn mwoverlay.overlayElements;");
		builder.append("\tvar elementList = new Array();");
		builder.append("\tvar classNames = mwoverlay.getTargetClassNames();");
		builder.append("\tvar htmlArray = new Array();");
		builder.append("\tif (undefined != classNames) {");
		builder.append("\t\thtmlArray = classNames.split(',');");
		builder.append("\t}");
		builder.append("\tfor (var i = 0; i < htmlArray.length; i++) {");
		builder.append("\t\tvar elements = document.getElementsByClassName(htmlArray[i]);");
		builder.append("\t\tfor (var j=0; j<elements.length; j++) {");
		builder.append("\t\t\telementList.push(elements[j]);");
		builder.append("\t\t}");
		builder.append("\t}");
		builder.append("\treturn elementList;");
		builder.append("}");

		builder.append("function OverlayViewInfo() {");
		builder.append("\tthis.id;");
		builder.append("\tthis.className;");
		builder.append("\tthis.tagName;");
		builder.append("\tthis.visibility;");
		builder.append("\tthis.offsetLeft;");
		builder.append("\tthis.offsetTop;");
		builder.append("\tthis.offsetWidth;");
		builder.append("\tthis.offsetHeight;");
		builder.append("\tthis.parentNode;");
		builder.append("}");
		
		// Rebuilds mwoverlay.overlayElements from scratch on each run, so a second injection
		// starts a new list.
		builder.append("function addOverlayElement() {");
		builder.append("\tvar scElements = document.getElementsByTagName('script');");
		builder.append("\tmwoverlay.overlayElements = new Array();");
		builder.append("\tfor (var i = 0; i < scElements.length; i++) {");
		builder.append("\t\tvar scElement = scElements[i];");
		builder.append("\t\tif ('xml/momloverlay' == scElement.getAttribute('type')) {");
		builder.append("\t\t\tvar overlayElement = scElement.parentNode;");
		// The host element is hidden but keeps its box, so its offsets can still be measured and
		// reported.
		builder.append("\t\t\toverlayElement.style.visibility='hidden';");
		builder.append("\t\t\tmwoverlay.overlayElements.push(overlayElement);");
		// The script body is passed as text, and the returned id is stored on the element so later
		// updateLayout calls name the same overlay; it is empty when the bridge had no handler.
		builder.append("\t\t\tvar mwoverlayId = mwoverlay.addUICompoent(scElement.innerHTML, overlayElement.id, overlayElement.className);");
		builder.append("\t\t\toverlayElement.setAttribute('mwoverlayId', mwoverlayId);");
		builder.append("\t\t}");
		builder.append("\t}");
		builder.append("}");

		// Snapshots each element together with a chain of ancestor copies linked through
		// parentNode, stopping below BODY; the loop ends at the first falsy item.
		builder.append("function getCopyElementList(elementList) {");
		builder.append("\tvar copyElementList = new Array();");
		builder.append("\tfor (var i = 0, item; item = elementList[i]; i++) {");
		builder.append("\t\tvar downElement = copyElementValue(item);");
		builder.append("\t\tvar parentElement = item.parentNode;");
		builder.append("\t\tvar parentCopyElement = downElement;");
		builder.append("\t\twhile (parentElement) {");
		builder.append("\t\t\tif (parentElement.tagName == 'BODY') {");
		builder.append("\t\t\t\tbreak;");
		builder.append("\t\t\t}");
		builder.append("\t\t\tvar copyElement = copyElementValue(parentElement);");
		builder.append("\t\t\tparentCopyElement.parentNode = copyElement;");
		builder.append("\t\t\tparentCopyElement = copyElement;");
		builder.append("\t\t\tparentElement = parentElement.parentNode;");
		builder.append("\t\t}");
		builder.append("\tcopyElementList.push(downElement);");
		builder.append("\t}");
		builder.append("\treturn copyElementList;");
		builder.append("}");

		builder.append("function copyElementValue(element) {");
		builder.append("\tvar copyElement = new OverlayViewInfo;");
		builder.append("\tcopyElement.id = element.id;");
		builder.append("\tcopyElement.className = element.idName;");
		builder.append("\tcopyElement.tagName = element.tagName;");
		builder.append("\tcopyElement.visibility = element.style.visibility;");
		builder.append("\tcopyElement.offsetLeft = element.offsetLeft;");
		builder.append("\tcopyElement.offsetTop = element.offsetTop;");
		builder.append("\tcopyElement.offsetWidth = element.offsetWidth;");
		builder.append("\tcopyElement.offsetHeight = element.offsetHeight;");
		builder.append("\treturn copyElement;");
		builder.append("}");

		// Pairs elements with snapshots by index and reports only those that checkValues marks as
		// changed.
		builder.append("function checkElementValue(elementList, copyElementList) {");
		builder.append("\tfor (var i = 0, item; item = elementList[i]; i++) {");
		builder.append("\t\tvar copyElement = copyElementList[i];");
		builder.append("\t\tif (checkValues(item, copyElement)) {");
		builder.append("\t\t\tvar offset = getElementOffset(item);");
		builder.append("\t\t\tmwoverlay.updateLayout(item.getAttribute('mwoverlayId'), item.id, ");
		builder.append("item.className, offset.left, offset.top, offset.width, offset.height);");
		builder.append("\t\t}");
		builder.append("\t}");
		builder.append("}");

		// Returns 1 when exactly one of the pair is missing, or when visibility or any offset
		// differs; in that case the snapshot is updated first, so the same change is reported only
		// once. Returns 0 otherwise.
		builder.append("function checkValues(element, copyElement) {");
		builder.append("\tif (copyElement && !element || !copyElement && element) return 1;");
		builder.append("\tif (copyElement.visibility != element.style.visibility || ");
		builder.append("copyElement.offsetLeft != element.offsetLeft || ");
		builder.append("copyElement.offsetTop != element.offsetTop || ");
		builder.append("copyElement.offsetWidth != element.offsetWidth || ");
		builder.append("copyElement.offsetHeight != element.offsetHeight) {");
		builder.append("\t\tcopyElement.visibility = element.style.visibility;");
		builder.append("\t\tcopyElement.offsetLeft = element.offsetLeft;");
		builder.append("\t\tcopyElement.offsetTop = element.offsetTop;");
		builder.append("\t\tcopyElement.offsetWidth = element.offsetWidth;");
		builder.append("\t\tcopyElement.offsetHeight = element.offsetHeight;");
		builder.append("\t\treturn 1;");
		builder.append("\t}");
		builder.append("\treturn 0;");
		builder.append("}");

		// Run by the one-second timer; it reads the current element list each time, while the
		// snapshot list stays the one captured when the timer was set.
		builder.append("function checkUpdateLayout(copyElementList) {");
		builder.append("\tvar elementList = getOverlayElements();");
		builder.append("\tcheckElementValue(elementList, copyElementList);");
		builder.append("}");

		// Overlays are registered first so getOverlayElements has a list to snapshot before
		// polling starts every 1000 ms.
		builder.append("addOverlayElement();");
		builder.append("var elementList = getOverlayElements();");
		builder.append("var copyElementList = getCopyElementList(elementList);");
		// The string form of setInterval is evaluated in global scope, so it reads the top-level
		// copyElementList declared just above.
		builder.append("setInterval('checkUpdateLayout(copyElementList)', 1000);");
		
		builder.append("}");

		webView.loadUrl(builder.toString());
	}

	/**
	 * Does nothing while the WebView has no parent; otherwise takes a fresh snapshot, starts
	 * another one-second timer and reports every overlay's layout at once, using the functions
	 * from injectOverlayScripts.
	 */
	public final void startLayoutPolling() {
		WebView webView = getWebView();

		if (webView.getParent() == null) {
            return;
		}

		webView.loadUrl("javascript:{var elementList = getOverlayElements();var copyElementList = getCopyElementList(elementList);setInterval('checkUpdateLayout(copyElementList)', 1000);updateLayout();}");
	}

	private WebView getWebView() {
		return this.webViewContainer.getWebView();
	}

	/**
	 * Must run before removeOverlayViews; with no pending entries, overlaysToRemove is left as it
	 * was.
	 */
	public final void queueRemoval() {
		if (!pendingOverlays.isEmpty()) {
			overlaysToRemove = new ArrayList(pendingOverlays);
			pendingOverlays.clear();
		}
	}

	/**
	 * Each queued view is detached from the WebView and its entry dropped from overlayLayouts
	 * before a frame layout is closed; clearing the reference afterwards keeps the entry from
	 * holding the view.
	 */
	public final void removeOverlayViews() {
		if (overlaysToRemove == null) {
			return;
		}

		for (Iterator iterator = overlaysToRemove.iterator(); iterator.hasNext();) {
			OverlayEntry overlayEntry = (OverlayEntry) iterator.next();

			getWebView().removeView(overlayEntry.view);
			overlayLayouts.remove(overlayEntry);

			if (overlayEntry.view instanceof MOMLUIFrameLayout) {
				((MOMLUIFrameLayout) overlayEntry.view).momlClose();
			}
			overlayEntry.view = null;
		}
		
		overlaysToRemove = null;
	}

	/**
	 * The same controller is passed as both controller and owner of the script object, and the
	 * name mwoverlay must match what the injected script calls.
	 */
	public MOMLWebViewOverlayController(MOMLUIWebView webView) {
		this.webViewContainer = webView;

		getWebView().addJavascriptInterface(new MOMLWebViewOverlayController.OverlayLayoutScriptObject(this, this), "mwoverlay");
	}

	private void applyOverlayLayout(OverlayEntry overlayEntry) {
		// Only attached containers are laid out.
		if (!(overlayEntry.view instanceof MOMLUIContainer) || isDetached((MOMLUIFrameLayout) overlayEntry.view)) {
            return;
		}

		WebView webView = getWebView();

		float zoomFactor = webView.getScale();
		MOMLUIContainer container1 = (MOMLUIContainer) overlayEntry.view;
		// Scale is the WebView zoom divided by the parent's ratio: with zoom 1.5 and width ratio
		// 0.75, widthRatio is 2.0, so an entry at x 10 with width 100 is laid out at x 20 with
		// width 200.
		float widthRatio = zoomFactor / webViewContainer.getParentContainer().getWidthRatio();
		float heightRatio = zoomFactor / webViewContainer.getParentContainer().getHeightRatio();

		double x = overlayEntry.x * widthRatio;
		double y = overlayEntry.y * heightRatio;
		double width = overlayEntry.width * widthRatio;
		double height = overlayEntry.height * heightRatio;

		// Casting truncates, so 20.9 becomes 20; the result has the form x,y,width,height.
		StringBuilder builder1 = new StringBuilder();
		builder1.append((int)x).append(",");
		builder1.append((int)y).append(",");
		builder1.append((int)width).append(",");
		builder1.append((int)height);

		container1.setLayoutValue(builder1.toString());
		// Both orientation profiles receive the unscaled width and height, not the zoomed values
		// used for the layout string.
		container1.getmUI().findProfile("portrait").setSettings(new StringBuilder().append(overlayEntry.width).append(",").append(overlayEntry.height).toString());
		container1.getmUI().findProfile("landscape").setSettings(new StringBuilder().append(overlayEntry.width).append(",").append(overlayEntry.height).toString());
		
		// fillsize 요소는 overlay 크기에 맞춘다.
		for (int i = 0; i < container1.childViews.size(); i++) {
			// Every child is cast to MOMLUIFrameLayout, so a child of any other type throws
			// ClassCastException here.
			MOMLUIFrameLayout uiView = (MOMLUIFrameLayout)container1.childViews.get(i);		
			
			if (uiView instanceof AttributedFrameLayout) {
				AttributedFrameLayout uiFrameLayout = (AttributedFrameLayout)uiView;
				
				// fillsize가 "true"인 요소는 오버레이 크기와 맞춤.
				
				if (MOMLMisc.equalsOrBothEmpty(uiFrameLayout.getAttrValue("isOverlayFillSizeLayout"), "true")) {
					// Uses the unscaled entry size, for example 0,0,100,50 for a 100 by 50 entry.
					uiFrameLayout.setLayoutValue("0,0," + overlayEntry.width + "," + overlayEntry.height);
				}	
			}
		}
		
		

		MOMLUIManager manager = container1.getMomlContext().getUIManager();
		// Loading the child containers and queuing the container for layout both happen between
		// beginBatch and endBatch.
		manager.beginBatch();
		container1.loadContainers(container1);
		manager.addPendingLayout(container1);
		manager.endBatch();
		
		
		// Any exception from the initial update or the visibility pass is printed and swallowed,
		// so it does not reach the caller.
		try {
			container1.initialUpdate();
			// The current visibility is passed for all three visibility arguments.
			container1.setPreVisibility(container1, container1.getVisibility(), 
					container1.getVisibility(), container1.getVisibility());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Walks up the superView chain and reports detached when any view on the way, the starting one
	 * included, has no uiElement; a null start returns false.
	 */
	private static boolean isDetached(MOMLUIFrameLayout view) {
		while (view != null) {
			if (view.uiElement == null) {
				return true;
			}
			view = view.superView;
		}
		
		return false;
	}

	/**
	 * Appends each holder's class attribute followed by a comma, so holders with a and b give a,b,
	 * with a trailing comma.
	 */
	private String buildClassNames() {
		StringBuilder classNames = new StringBuilder();

		for (Iterator iterator = overlayInfos.iterator(); iterator.hasNext();) {
			ElementHolder holder = (ElementHolder) iterator.next();
			String className = holder.element.getAttrValue(
					MOMLUIAgateWebView.ATTR_CLASS);

			classNames.append(className);
			classNames.append(",");
		}
		
		return classNames.toString();
	}

	/**
	 * Drops the one trailing comma, so a,b, becomes a,b; returns null when there are no holders.
	 */
	public final String getTargetClassNames() {
		StringBuilder classNames = new StringBuilder();
		classNames.append(buildClassNames());

		if (classNames.length() <= 0) {
			return null;
		}

		String classNameString = classNames.toString();
		
		return classNameString.substring(0, classNameString.length() - 1);
	}

	/**
	 * Exposed to the page as mwoverlay, and only methods marked JavascriptInterface can be called
	 * from script.
	 */
	public static class OverlayLayoutScriptObject {
		private MOMLWebViewOverlayController controller;
		private MOMLWebViewOverlayController owner;

		public static int nextRandomChannel() {
			return randomChannel();
		}

		public static MOMLWebViewOverlayController getOwner(OverlayLayoutScriptObject object) {
			return object.owner;
		}

		/**
		 * Math.random stays below 1, so the result ranges from 0 to 254.
		 */
		private static int randomChannel() {
			return (int)(Math.random() * 255);
		}

		public static MOMLWebViewOverlayController getController(OverlayLayoutScriptObject object) {
			return object.controller;
		}

		@JavascriptInterface
		public String addUICompoent(String content, String id, String targetClass) {
			// Returns an empty id when there is no container or handler, so no task is posted and
			// the counter does not advance.
			if (MOMLWebViewOverlayController.getWebViewContainer(this.controller) == null || MOMLWebViewOverlayController.getWebViewContainer(this.controller).getHandler() == null) {
				return "";
			}

			// The counter is read and then advanced: at 1 this returns __mwoverlay1 and leaves the
			// counter at 2.
			String mwoverlayId = "__mwoverlay" + String.valueOf(MOMLWebViewOverlayController.overlayIdCounter);
			int tmp = MOMLWebViewOverlayController.overlayIdCounter;
			MOMLWebViewOverlayController.overlayIdCounter = tmp + 1;

			// The id is returned at once, before the posted task has built the overlay view.
			MOMLWebViewOverlayController.getWebViewContainer(this.controller).getHandler().post(new OverlayComponentTask(
					this).setParams(mwoverlayId, content, targetClass));
			return mwoverlayId;
		}
	
		@JavascriptInterface
		public void updateLayout(String mwoverlayId, String id, String targetClass, int x, int y, int width, int height) {
			// Reports are dropped when there is no container or handler; otherwise the rectangle
			// is posted unchanged as an OverlayLayoutTask.
			if (MOMLWebViewOverlayController.getWebViewContainer(this.controller) == null || MOMLWebViewOverlayController.getWebViewContainer(this.controller).getHandler() == null) {
				return;
			}
		
		
			// Falls back to the overlay id when the element has no id.
			if(!MOMLMisc.isNotEmpty(id)){
				id = mwoverlayId;
			}

			MOMLWebViewOverlayController.getWebViewContainer(this.controller).getHandler().post(new OverlayLayoutTask(
					this).setParams(mwoverlayId, id, targetClass, x, y, width, height));
		}

		public void updateTest(String abc) {
		}
	
		public OverlayLayoutScriptObject(MOMLWebViewOverlayController controller, MOMLWebViewOverlayController owner) {
			this.controller = controller;
			this.owner = owner;
		}
	
		@JavascriptInterface
		public String getTargetClassNames() {
			// Delegates to the owner, giving the page the comma list or null.
			return this.owner.getTargetClassNames();
		}

		@JavascriptInterface
		public void refresh() {
			if (MOMLWebViewOverlayController.getWebViewContainer(this.controller) == null || MOMLWebViewOverlayController.getWebViewContainer(this.controller).getHandler() == null) {
				return;
			}

			// The page calls this on its bridge thread; the views and lists change on the UI thread.
			MOMLWebViewOverlayController.getWebViewContainer(this.controller).getHandler().post(new Runnable() {
				// Pending entries are snapshotted and torn down and named overlays forgotten
				// before the script is injected again and a fresh poll is started.
				public void run() {
					owner.queueRemoval();
					owner.removeOverlayViews();
					owner.getNamedOverlays().clear();
					owner.injectOverlayScripts();
					owner.startLayoutPolling();
				}
			});
		}
	}
}
