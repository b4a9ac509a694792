package org.fenmevex.moml.webkit.ui;

import android.webkit.JavascriptInterface;

import org.fenmevex.moml.core.framework.OverlayComponentTask;
import org.fenmevex.moml.core.framework.OverlayLayoutTask;
import org.fenmevex.moml.framework.util.MOMLMisc;

public class MOMLWebViewOverlayController$OverlayLayoutScriptObject {
	private MOMLWebViewOverlayController controller;
	private MOMLWebViewOverlayController owner;

	public static int nextRandomChannel() {
		return randomChannel();
	}

	public static MOMLWebViewOverlayController getOwner(MOMLWebViewOverlayController$OverlayLayoutScriptObject object) {
		return object.owner;
	}

	private static int randomChannel() {
		return (int)(Math.random() * 255);
	}

	public static MOMLWebViewOverlayController getController(MOMLWebViewOverlayController$OverlayLayoutScriptObject object) {
		return object.controller;
	}

	@JavascriptInterface
	public String addUICompoent(String content, String id, String targetClass) {
		if (MOMLWebViewOverlayController.getWebViewContainer(this.controller) == null || MOMLWebViewOverlayController.getWebViewContainer(this.controller).getHandler() == null) {
			return "";
		}

		String mwoverlayId = "__mwoverlay" + String.valueOf(MOMLWebViewOverlayController.overlayIdCounter);
		int tmp = MOMLWebViewOverlayController.overlayIdCounter;
		MOMLWebViewOverlayController.overlayIdCounter = tmp + 1;

		MOMLWebViewOverlayController.getWebViewContainer(this.controller).getHandler().post(new OverlayComponentTask(
				this).setParams(mwoverlayId, content, targetClass));
		return mwoverlayId;
	}
	
	@JavascriptInterface
	public void updateLayout(String mwoverlayId, String id, String targetClass, int x, int y, int width, int height) {
		if (MOMLWebViewOverlayController.getWebViewContainer(this.controller) == null || MOMLWebViewOverlayController.getWebViewContainer(this.controller).getHandler() == null) {
			return;
		}
		
		
		// Falls back to the overlay id when the element has no id.
		if(!MOMLMisc.hasValue(id)){
			id = mwoverlayId;
		}

		MOMLWebViewOverlayController.getWebViewContainer(this.controller).getHandler().post(new OverlayLayoutTask(
				this).setParams(mwoverlayId, id, targetClass, x, y, width, height));
	}

	public void updateTest(String abc) {
	}
	
	public MOMLWebViewOverlayController$OverlayLayoutScriptObject(MOMLWebViewOverlayController controller, MOMLWebViewOverlayController owner) {
		this.controller = controller;
		this.owner = owner;
	}
	
	@JavascriptInterface
	public String getTargetClassNames() {
		return this.owner.getTargetClassNames();
	}

	@JavascriptInterface
	public void refresh() {
		this.owner.removeOverlayViews();
		this.owner.getNamedOverlays().clear();
		this.owner.injectOverlayScripts();
		this.owner.startLayoutPolling();
	}
}
