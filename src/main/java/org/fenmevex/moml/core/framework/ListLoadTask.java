/*
 * Computes on demand the root-element list of one XML path by calling the owner's parseXml with
 * code 0, which builds the StringListHandler this cast expects.
 */
package org.fenmevex.moml.core.framework;

import java.util.ArrayList;

final class ListLoadTask implements ResultSupplier {
	ListLoadTask(final ScriptEvaluator owner, final String path) {
		this.owner = owner;
		this.path = path;
	}

	private ArrayList retrieveData() {
		final StringListHandler xmlHandler =
				(StringListHandler) owner.parseXml(0, path);
		final ArrayList result = xmlHandler.getRootElements();
		return result;
	}

	@Override
	public final Object compute() {
		return retrieveData();
	}

	private ScriptEvaluator owner;
	private final String path;
}
