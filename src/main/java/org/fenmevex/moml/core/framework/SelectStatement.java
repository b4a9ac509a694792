/*
 * Collects SelectQuery parts under a table name and passes them to MomlUtils.buildSelectSql to
 * make the SQL.
 */
package org.fenmevex.moml.core.framework;

import java.util.ArrayList;

public final class SelectStatement {

	private ArrayList queries = new ArrayList();
	
	private String tableName;

	/**
	 * Returns the table name.
	 * 
	 * @return
	 */
	private String getTableName() {
		return this.tableName;
	}
	
	public final String build()
	{
		return MomlUtils.buildSelectSql(getTableName(), queries);
		
	}
		
	public final void setTableName(String tableName) {
		this.tableName = tableName;
	}
	
	/**
	 * The four strings map as follows: columns to columns, whereConditions to values,
	 * orderByColumn to table, and orderDirection to where; each call appends a new query.
	 */
	public final void setQuery(String columns, String whereConditions, String orderByColumn, String orderDirection)
	{
		SelectQuery selectQuery = new SelectQuery();
		String[] columnList = MomlUtils.splitTokens(columns);
		String[] conditionList = MomlUtils.splitTokens(whereConditions);
    
		selectQuery.setColumns(columnList);
		selectQuery.setValues(conditionList);
		selectQuery.setTable(orderByColumn);
		selectQuery.setWhere(orderDirection);
		this.queries.add(selectQuery);
	}
}
