/*
 * Builds a tree of MOMLElement objects from SAX events, tagging each with the source file and the
 * locator's line and column. MOML and CODAF wrapper elements are skipped, so their children become
 * roots. depth counts open non-wrapper elements and elementStack holds them, so the stack top is
 * the parent of the next nested element. setSourceFile and setDocumentLocator need to run before
 * elements arrive; getRootElements is null until startDocument.
 */
package org.fenmevex.moml.core.framework;

import java.util.ArrayList;
import java.util.Stack;

import org.fenmevex.moml.framework.core.MOMLElement;
import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public final class StringListHandler extends DefaultHandler 
{
	private int depth = 0;
    private Locator locator;
    private Stack elementStack = new Stack();
    private ArrayList rootElements = null;
    
    private String fileName;
    
    public final ArrayList getRootElements()
    {
    	return rootElements;
    }
    
    public final void setSourceFile(final String sourceFile)
    {
        fileName = sourceFile;
    }
    
    public final void endDocument() throws SAXException 
    {
    	super.endDocument();
    }

    public final void endElement(String namespaceURI, String localName, String qName) 
	{
        // MOML and CODAF are never pushed in startElement, so popping here would drop a real element.
        if (localName.equals("MOML") || localName.equals("CODAF"))
        {
        }
        else
        {            	
        	// The guard keeps an unmatched end tag from popping an empty stack.
        	if (depth > 0)
        	{
                depth--;
                elementStack.pop();
        	}
        }
    }
    
    public final void setDocumentLocator(Locator locator) 
    {
        this.locator = locator;
    }
    
    public final void startDocument() throws SAXException 
    {
    	super.startDocument();
    	// Each parse starts a fresh list, so roots from an earlier document are no longer
    	// returned.
    	rootElements = new ArrayList();
    }
    
    public final void startElement(String namespaceURI, String localName, String qName, Attributes attrs) 
	{
    	if (localName.equals("MOML") || localName.equals("CODAF"))
    	{	
    	}
    	else
    	{
	        depth++;
	
	        MOMLElement element = new MOMLElement();
	    
	        element.setName(localName);
	        element.setSrcFileInfo(fileName, locator.getLineNumber(), locator.getColumnNumber());
	        
	        for (int i = 0; i < attrs.getLength(); i++) 
	        {
	            element.addAttr(attrs.getLocalName(i),attrs.getValue(i));
	        }
	
	        // Example: <MOML><A><B/></A><C/></MOML> makes A and C roots, and B, pushed at depth 2,
	        // a child of A.
	        if (1 == depth) 
	        {
	            rootElements.add(element);
	        }
	        else
	        {
	            element.setParentElement((MOMLElement) elementStack.peek());
	            ((MOMLElement) elementStack.peek()).addElement(element);
	        }
	
	        elementStack.push(element);
    	}               
    }
}
