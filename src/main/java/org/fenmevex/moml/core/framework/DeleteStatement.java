/*
 * Collects a table name and groups of where conditions, then hands both to
 * MomlUtils.buildDeleteSql to produce the SQL.
 */
package org.fenmevex.moml.core.framework;

import java.util.ArrayList;

public final class DeleteStatement {
	private ArrayList conditions = new ArrayList();
	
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
		return MomlUtils.buildDeleteSql(getTableName(), conditions);
		
	}
		
	public final void setTableName(String tableName) {
		this.tableName = tableName;
	}
	
	/**
	 * Each call adds one WhereConditions holding the tokens MomlUtils.splitTokens makes from the
	 * string, in call order.
	 */
	public final void addWhereConditions(String whereConditions)
	{
		WhereConditions parsedConditions = new WhereConditions();
		String[] conditionList = MomlUtils.splitTokens(whereConditions);
		parsedConditions.setValues(conditionList);
		this.conditions.add(parsedConditions);
	}
}
