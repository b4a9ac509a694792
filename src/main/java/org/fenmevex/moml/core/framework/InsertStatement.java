/*
 * Builds insert SQL by passing the table name and the collected InsertValues rows to
 * MomlUtils.buildInsertSql.
 */
package org.fenmevex.moml.core.framework;

import java.util.ArrayList;

public final class InsertStatement {

	private ArrayList rows = new ArrayList();
	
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
		return MomlUtils.buildInsertSql(getTableName(), rows);
		
	}
		
	public final void setTableName(String tableName) {
		this.tableName = tableName;
	}
	
	/**
	 * Each call appends one row in call order; columns and values are tokenized separately by
	 * MomlUtils.splitTokens, and their counts are not compared here.
	 */
	public final void addRow(String columns, String values)
	{
		InsertValues row = new InsertValues();
		String[] columnList = MomlUtils.splitTokens(columns);
		String[] valueList = MomlUtils.splitTokens(values);
		
		row.setKeys(columnList);
		row.setValueLists(valueList);
		
		this.rows.add(row);
	}
}
