package org.fenmevex.moml.core.framework;

import java.util.ArrayList;

public final class InsertStatement {
	private ArrayList values = new ArrayList();
	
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
		return MomlUtils.buildDeleteSql(getTableName(), values);
		
	}
		
	public final void setTableName(String tableName) {
		this.tableName = tableName;
	}
	
	public final void addValue(String valueLists)
	{
		StringArray stringArray = new StringArray();
		String[] valueList = MomlUtils.splitTokens(valueLists);
		stringArray.setValues(valueList);
		this.values.add(stringArray);
	}
}
