/*
 * Holds one select query's parts for MomlUtils.buildSelectSql. SelectStatement.setQuery fills
 * table with the order-by column, where with the order direction, and columns and values with the
 * tokenized columns and where conditions.
 */
package org.fenmevex.moml.core.framework;

public final class SelectQuery {
	
	private String table;
	private String where;
	private String[] columns;
	private String[] values;
	

	public SelectQuery() {
		columns = null;
		values = null;
	}

	public final void setTable(String table) {
		this.table = table;
	}

	public final void setColumns(String[] keys) {
		columns = keys;
	}

	public final String[] getColumns() {
		return columns;
	}
	public final void setWhere(String where) {
		this.where = where;
	}

	public final void setValues(String[] valueLists) {
		values = valueLists;
	}

	public final String[] getValues() {
		return values;
	}
	public final String getTable() {
		return table;
	}
	
	public final String getWhere() {
		return where;
	}
	
}
