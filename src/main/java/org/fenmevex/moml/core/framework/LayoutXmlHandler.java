/*
 * SAX handler that turns a layout XML fragment into a ComponentElement tree under a given root.
 * Each element except moml becomes a component with an uppercased name, its attributes, the root's
 * document id and source position, and an extra isWebViewOverlay attribute. A top-level element
 * opens a new LAYOUT node, tagged with the given class and attached to the root. Deeper elements
 * attach to the component on top of the stack, which mirrors the open elements.
 */
package org.fenmevex.moml.core.framework;

import java.util.Locale;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public final class LayoutXmlHandler extends DefaultHandler{

	/**
	 * Holds the open components, innermost on top; startElement pushes and endElement pops, and
	 * depth counts the same entries.
	 */
	private Stack stack = new Stack();
	private ComponentElement rootNode;
	private ComponentElement layoutNode;
	private int depth = 0;
	private String classAttr;
	
	public LayoutXmlHandler(final String classAttr, final ComponentElement rootNode) 
	{
		this.rootNode = rootNode;
		this.classAttr = classAttr;
	}
	
	private void createLayoutNode()
	{
		this.layoutNode = new ComponentElement();
		this.layoutNode.setName("LAYOUT");
		this.layoutNode.setDocumentId(rootNode.getDocumentId());
		this.layoutNode.setSrcFileInfo(rootNode.getFilePath(), rootNode.getLineNumber(), rootNode.getColumnNumber());
		this.layoutNode.addAttr("class", classAttr);	
		rootNode.addElement(this.layoutNode);	
	}
	
	public final ComponentElement getLayoutNode()
	{
		return this.layoutNode;
	}
	
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		
		if(this.depth > 0){
			this.depth--;
			this.stack.pop();
		}
	}

	public void startDocument() throws SAXException {
		super.startDocument();
	}

	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		
		// moml is the wrapper element: it is neither counted nor pushed, so its end tag arrives
		// with depth 0 and pops nothing.
		if(localName.equals("moml")){
			return;
		}
		
		depth++;

		ComponentElement currentComponent = new ComponentElement();
		currentComponent.setName(localName.toUpperCase(Locale.US));
		currentComponent.setDocumentId(this.rootNode.getDocumentId());
		currentComponent.setSrcFileInfo(this.rootNode.getFilePath(), this.rootNode.getLineNumber(), this.rootNode.getColumnNumber());
		for(int i = 0; i < attributes.getLength(); i++) {
			currentComponent.addAttr(attributes.getLocalName(i), attributes.getValue(i));
		}
		
		// Every element is marked as a web view overlay.
		currentComponent.addAttr("isWebViewOverlay", "true");

		ComponentElement parentComponent;
		if(1 == depth){
			createLayoutNode();
			parentComponent = this.layoutNode;
			
		}else{
			 parentComponent = (ComponentElement)this.stack.peek();
		}

		parentComponent.addElement(currentComponent);

		this.stack.push(currentComponent);
	}

}
