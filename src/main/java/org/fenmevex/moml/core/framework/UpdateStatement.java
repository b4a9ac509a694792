package org.fenmevex.moml.core.framework;

import java.util.ArrayList;

public final class UpdateStatement {

	private ArrayList updates = new ArrayList();
	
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
		return MomlUtils.buildSelectSql(getTableName(), updates);
		
	}
		
	public final void setTableName(String tableName) {
		this.tableName = tableName;
	}
	
	public final void addUpdate(String setColumns, String updateVals, String whereColumns, String condition)
	{
		UpdateColumn updateColumn = new UpdateColumn();
		String[] columns = MomlUtils.splitTokens(setColumns);
		String[] values = MomlUtils.splitTokens(updateVals);
    
		updateColumn.setColumns(columns);
		updateColumn.setValues(values);
		updateColumn.setTable(whereColumns);
		updateColumn.setWhere(condition);
		this.updates.add(updateColumn);
	}
}
