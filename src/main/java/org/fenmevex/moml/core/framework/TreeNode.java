/*
 * A mutable tree node carrying an element, name, depth, parent and children list. addChild and
 * setParent are independent, so callers must set both sides of each link. getChildren returns the
 * live list, so changes to it alter the node.
 */
package org.fenmevex.moml.core.framework;

import java.util.ArrayList;

import org.fenmevex.moml.framework.core.MOMLElement;

public class TreeNode {
	/**
	 * This public static field is mutable and shared by every node; nothing in this class reads
	 * it.
	 */
	public static int initialLevel = 1;
	private int depth;
	private MOMLElement element;
	private ArrayList children = new ArrayList();

	private TreeNode parent;
	
	private String name;

	TreeNode() {
	}
	
	public final MOMLElement getElement() {
		return this.element;
	}

	public final void setDepth(int depth) {
		this.depth = depth;
	}
	public final void setName(String name) {
		this.name = name;
	}
	public final void setParent(TreeNode parent) {
		this.parent = parent;
	}
	public final void setElement(MOMLElement element) {
		this.element = element;
	}
	public final String getName() {
		return this.name;
	}
	public final void addChild(TreeNode child) {
		this.children.add(child);
	}
	public final ArrayList getChildren() {
		return this.children;
	}
	public final void removeChild(TreeNode node) {
		this.children.remove(node);
	}

	public final int getDepth() {
		return this.depth;
	}
	public final TreeNode getParent() {
		return this.parent;
	}
}
