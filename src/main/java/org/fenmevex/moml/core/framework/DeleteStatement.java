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
		return MomlUtils.buildInsertSql(getTableName(), conditions);
		
	}
		
	public final void setTableName(String tableName) {
		this.tableName = tableName;
	}
	
	public final void addCondition(String where, String condition)
	{
		ColumnPair columnArrays = new ColumnPair();
		String[] keys = MomlUtils.splitTokens(where);
		String[] valueLists = MomlUtils.splitTokens(condition);
		
		columnArrays.setKeys(keys);
		columnArrays.setValueLists(valueLists);
		
		this.conditions.add(columnArrays);
	}
}
