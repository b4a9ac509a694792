package org.fenmevex.moml.core.framework;

import java.util.ArrayList;

public final class CreateStatement {

	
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
		return MomlUtils.buildUpdateSql(getTableName(), columns);
		
	}
		
	public final void setTableName(String tableName) {
		this.tableName = tableName;
	}
	
	public final void addColumn(String names, String types, String constraints)
	{
		ColumnArrays columnArrays = new ColumnArrays();
		String[] columnNames = MomlUtils.splitTokens(names);
		String[] datatypes = MomlUtils.splitTokens(types);
		String[] constraints1 = MomlUtils.splitTokens(constraints);
		
		columnArrays.setNames(columnNames);
		columnArrays.setTypes(datatypes);
		columnArrays.setConstraints(constraints1);
		
		this.columns.add(columnArrays);
	}
}
