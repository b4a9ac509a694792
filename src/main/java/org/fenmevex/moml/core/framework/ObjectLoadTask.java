/*
 * Computes on demand the theme table of one XML path by calling the owner's parseXml with code 1,
 * which builds a ThemeXmlHandler; yields null when no handler comes back.
 */
package org.fenmevex.moml.core.framework;

final class ObjectLoadTask implements ResultSupplier {
	ObjectLoadTask(final ScriptEvaluator creator, final String path) {
		owner = creator;
		this.path = path;
	}

	private ThemeTable retrieveData() {
		final ThemeXmlHandler xmlHandler =
				(ThemeXmlHandler) owner.parseXml(1, path);
		if(xmlHandler == null)
			return null;
		final ThemeTable result = xmlHandler.getThemeTable();
		return result;
	}

	@Override
	public final Object compute() {
		return retrieveData();
	}

	private ScriptEvaluator owner;
	private final String path;
}
