package org.fenmevex.moml.core.framework;

/**
 * One data source of a container: its id, base path and src.
 */
public final class DataSourceItem {
	/**
	 * The fields are final, so an item never changes after construction.
	 */
	public final String id;
	public final String source;
	public final String option;

	public DataSourceItem(String id, String source, String option) {
		this.id = id;
		this.source = source;
		this.option = option;
	}
}
