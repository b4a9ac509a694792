package org.fenmevex.moml.core.framework;

import java.util.ArrayList;

public final class SelectStatement {
	
	private ArrayList columns = new ArrayList();
	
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
		return MomlUtils.buildCreateTableSql(getTableName(), columns);
		
	}
		
	public final void setTableName(String tableName) {
		this.tableName = tableName;
	}
	
	public final void addColumns(String[] columns)
	{

		String firstField = "";
		String secondField = "";
		String thirdField = "";
		String fourthField = "";
		for(int i = 0; i < columns.length; i++)
		{
			ColumnEntry columnEntry = new ColumnEntry();
			firstField = MomlUtils.getFirstField(columns[i]);
			secondField = MomlUtils.getSecondField(columns[i]);
			thirdField = MomlUtils.getPrimaryKeyClause(columns[i]);
			fourthField = MomlUtils.getNotNullClause(columns[i]);
			columnEntry.setKey(firstField);
			columnEntry.setValue(secondField);
			columnEntry.setType(thirdField);
			columnEntry.setOption(fourthField);
			this.columns.add(columnEntry);
		}
	}
}
