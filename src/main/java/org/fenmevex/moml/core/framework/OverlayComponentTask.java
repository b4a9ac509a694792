package org.fenmevex.moml.core.framework;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.fenmevex.moml.webkit.ui.MOMLWebViewOverlayController;
import org.fenmevex.moml.webkit.ui.MOMLWebViewOverlayController.OverlayLayoutScriptObject;
import org.xml.sax.InputSource;

/**
 * Turns the MOML of a page's overlay script into a LAYOUT element with the given class and stores
 * it under the overlay id, for OverlayLayoutTask to build. setParams must be called before run.
 */
public final class OverlayComponentTask implements Runnable {
	/**
	 * setParams replaces all three values, so the task can be run again with new ones.
	 */
	private OverlayLayoutScriptObject scriptObject;
	private String overlayId;
	private String content;
	private String targetClass;

	public OverlayComponentTask(OverlayLayoutScriptObject scriptObject) {
		this.scriptObject = scriptObject;
	}

	public final Runnable setParams(String overlayId, String content, String targetClass) {
		this.overlayId = overlayId;
		this.content = content;
		this.targetClass = targetClass;
		return this;
	}

	@Override
	public final void run() {
		// Null content parses nothing and stores nothing.
		if (content == null) {
			return;
		}
		ComponentElement webViewElement = MOMLWebViewOverlayController.getWebViewContainer(OverlayLayoutScriptObject.getController(scriptObject)).uiElement;
		ComponentElement rootNode = new ComponentElement();
		// The parsed nodes take the page element's document id and source position. Without a web
		// view element they have neither.
		if (webViewElement != null) {
			rootNode.setDocumentId(webViewElement.getDocumentId());
			rootNode.setSrcFileInfo(webViewElement.getFilePath(), webViewElement.getLineNumber(), webViewElement.getColumnNumber());
		}
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// LayoutXmlHandler receives namespace URIs and local names.
			factory.setNamespaceAware(true);
			LayoutXmlHandler handler = new LayoutXmlHandler(targetClass, rootNode);
			factory.newSAXParser().parse(new InputSource(new StringReader(content)), handler);
			// Nothing is stored when the content held no element.
			if (handler.getLayoutNode() != null) {
				OverlayLayoutScriptObject.getOwner(scriptObject).putNamedOverlay(overlayId, handler.getLayoutNode());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
