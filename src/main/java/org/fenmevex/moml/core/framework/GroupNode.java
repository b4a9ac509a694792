/*
 * Group tree node at depth 0, which the manager tests to treat a node as a group. Its id names the
 * child selected within it.
 */
package org.fenmevex.moml.core.framework;

public final class GroupNode extends TreeNode {
	private String id;

	GroupNode() {
		setDepth(0);
	}

	public final void setId(String id) {
		this.id = id;
	}

	public final String getId() {
		return id;
	}
}
