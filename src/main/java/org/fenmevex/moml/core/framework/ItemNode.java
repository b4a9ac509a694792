/*
 * Tree node at TreeNode.initialLevel depth for one navigable page. Its id holds the src value
 * loaded as its script url, and container holds its UI, null until built or after release.
 */
package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.ui.MOMLUIContainer;

public final class ItemNode extends TreeNode {
    MOMLUIContainer container;
    private String id;
	
    ItemNode() {
		setDepth(initialLevel);
	}
	
	public final void setContainer(MOMLUIContainer container) {
		this.container = container;
	}
	
	public final void setId(String id) {
		this.id = id;
	}
	
	public final String getId() {
		return id;
	}
	
	public final MOMLUIContainer getContainer() {
		return container;
	}
}
