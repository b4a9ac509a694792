/*
 * Represents one parsed markup element: its name, a map of string attributes, and an ordered child
 * list whose children point back to it. It also keeps the source file, line and column the element
 * came from. The source path is split into a directory held in relativePath and a file name, and
 * getFilePath joins them again. The copy constructor shares the source's attribute map and child
 * list objects, so a change made through either element shows in both.
 */
package org.fenmevex.moml.framework.core;

import java.util.ArrayList;
import java.util.HashMap;

import org.fenmevex.moml.framework.util.MOMLMisc;

public class MOMLElement {
	private MOMLElement parentElement;
	private HashMap attributes;
	private ArrayList childs;
	private String name;
	private int elementIndex;
	private int documentId;
	private String uiFileName;
	private String relativePath;
	private int lineNumber;
	private int columnNumber;
	
	public MOMLElement() {
		super();
		this.parentElement = null;
		this.name = null;
		// -1 marks the index, document id, line and column as not yet set.
		this.elementIndex = -1;
		this.documentId = -1;
		this.uiFileName = "";
		this.relativePath = "";
		this.lineNumber	= -1;
		this.columnNumber =-1;
		
		this.attributes = new HashMap();
		this.childs = new ArrayList();
	}
	
	/**
	 * Copy Constructor
	 * 
	 * @param uiElement
	 */
	public MOMLElement(MOMLElement uiElement) {
		this();
		if (uiElement == null) {
			return;
		}
		
		// The relative path is set before the file name because setUiFileName uses relativePath to
		// decide how to cut the name.
		this.setParentElement(uiElement.getParentElement());
		this.setChilds(uiElement.getChilds());
		this.setName(uiElement.getName());
		this.setAttrs(uiElement.getAttributes());
		this.setElementIndex(uiElement.getElementIndex());
		this.setDocumentId(uiElement.getDocumentId());
		this.setRelativePath(uiElement.getRelativePath());
		// Line and column are not copied and stay -1.
		this.setUiFileName(uiElement.getUiFileName());
	}
	
	/**
	 * Keeps src whole when relativePath has no slash, and leaves the name unchanged when
	 * relativePath is null. Otherwise it keeps the part after the last slash; for example, with
	 * relativePath "ui/" and src "ui/main.xml" the name becomes "main.xml".
	 */
	private void setUiFileName(String src) {
		if (this.relativePath != null) {
			if (this.relativePath.contains("/") == false) {
				this.uiFileName = src;
				return;
			}
		} else {
			return;
		}
		
		this.uiFileName = src.substring(src.lastIndexOf("/") + 1);
	}

	/**
	 * A null src keeps the previous relativePath; otherwise relativePath becomes whatever
	 * MOMLMisc.getParentDir returns for src.
	 */
	private void setRelativePath(String src) {
		if (src != null) {
			this.relativePath = MOMLMisc.getParentDir(src);
			return;
		}
	}

	public void addAttr(String name, String value) {
		this.attributes.put(name, value);
	}
	
	public void addElement(MOMLElement e) {
		// Sets the back-link before adding; the child is not taken out of any earlier parent's
		// list.
		e.setParentElement(this);
		this.childs.add(e);
	}
	
	public String getAttrValue(String name) {
		// Returns null for a missing name; the cast assumes every stored value is a String.
		return (String) this.attributes.get(name);
	}
	
	public String getAttrValue(String name, String defaultValue) {
		String attr = (String) this.attributes.get(name);
		if (attr != null) {
			return attr;
		} else {
			return defaultValue;
		}
	}
	
	public HashMap getAttributes() {
		return this.attributes;
	}

	/**
	 * @return the childs
	 */
	public ArrayList getChilds() {
		return childs;
	}
	
	/**
	 * @return the columnNumber
	 */
	public int getColumnNumber() {
		return this.columnNumber;
	}
	
	/**
	 * @return the documentId
	 */
	public int getDocumentId() {
		return documentId;
	}
	
	/**
	 * @return the elementIndex
	 */
	public int getElementIndex() {
		return elementIndex;
	}
	
	/**
	 * Joins the two parts with no separator added; a null part appears as the text "null".
	 */
	public String getFilePath() {
		StringBuilder sb = new StringBuilder();

		sb.append(this.getRelativePath()).append(this.getUiFileName());
		return sb.toString();
	}

	public MOMLElement getItem(int position) {
		// Throws IndexOutOfBoundsException for positions outside 0 to getItemSize()-1.
		return (MOMLElement) this.childs.get(position);
	}

	public int getItemSize() {
		return this.childs.size();
	}
	
	/**
	 * @return the lineNumber
	 */
	public int getLineNumber() {
		return this.lineNumber;
	}
	
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * @return the parentElement
	 */
	public MOMLElement getParentElement() {
		return parentElement;
	}
	
	public String getRelativePath() {
		return relativePath;
	}
	
	/**
	 * @return the uiFileName
	 */
	public String getUiFileName() {
		return uiFileName;
	}
	
	public void removeChild(MOMLElement e) {
		// Removes by equals; MOMLElement does not override it, so only the same instance matches.
		this.childs.remove(e);
	}
	
	/**
	 * Uses the index overload of ArrayList.remove, so later children shift down by one.
	 */
	public void removeChildAtIndex(int index) {
		this.childs.remove(index);
	}
	
	/**
	 * @param attributes the attributes to set
	 */
	public void setAttrs(HashMap attributes) {
		this.attributes = attributes;
	}
	
	/**
	 * @param childs the childs to set
	 */
	public void setChilds(ArrayList childs) {
		this.childs = childs;
	}
	
	/**
	 * @param documentId the documentId to set
	 */
	public void setDocumentId(int documentId) {
		this.documentId = documentId;
	}
	
	/**
	 * @param elementIndex the elementIndex to set
	 */
	public void setElementIndex(int elementIndex) {
		this.elementIndex = elementIndex;
	}
	
	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * @param parentElement the parentElement to set
	 */
	public void setParentElement(MOMLElement parentElement) {
		this.parentElement = parentElement;
	}
	
	public void setSrcFileInfo(String srcFileName, int lineNumber, int columnNumber) {
		// 1. relativePath
		setRelativePath(srcFileName);
		// Runs after setRelativePath because the file-name split depends on the directory just
		// stored.
		setUiFileName(srcFileName);
		this.lineNumber   = lineNumber;
		this.columnNumber = columnNumber;
	}
}
