/*
 * Gathers column definitions, each split out of one definition string by MomlUtils helpers, and
 * hands them with the table name to MomlUtils.buildCreateTableSql. Call setTableName and
 * addColumnDefinitions before build; each addColumnDefinitions call appends to the columns already
 * held rather than replacing them.
 */
package org.fenmevex.moml.core.framework;

import java.util.ArrayList;

public final class CreateTableStatement {
	
	private ArrayList columnDefinitions = new ArrayList();
	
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
		return MomlUtils.buildCreateTableSql(getTableName(), columnDefinitions);
		
	}
		
	public final void setTableName(String tableName) {
		this.tableName = tableName;
	}
	
	public final void addColumnDefinitions(String[] definitions)
	{

		String columnName = "";
		String columnType = "";
		String primaryKeyClause = "";
		String notNullClause = "";
		for(int i = 0; i < definitions.length; i++)
		{
			// Each string yields one ColumnDefinition: its first field as key, second field as
			// value, primary-key clause as type and not-null clause as option. An empty array adds
			// nothing.
			ColumnDefinition columnDefinition = new ColumnDefinition();
			columnName = MomlUtils.getFirstField(definitions[i]);
			columnType = MomlUtils.getSecondField(definitions[i]);
			primaryKeyClause = MomlUtils.getPrimaryKeyClause(definitions[i]);
			notNullClause = MomlUtils.getNotNullClause(definitions[i]);
			columnDefinition.setKey(columnName);
			columnDefinition.setValue(columnType);
			columnDefinition.setType(primaryKeyClause);
			columnDefinition.setOption(notNullClause);
			this.columnDefinitions.add(columnDefinition);
		}
	}
}
