/*
 * Collects UpdateAssignments under a table name and passes them to MomlUtils.buildUpdateSql to
 * make the update SQL.
 */
package org.fenmevex.moml.core.framework;

import java.util.ArrayList;

public final class UpdateStatement {

	
	private ArrayList assignments = new ArrayList();
	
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
		return MomlUtils.buildUpdateSql(getTableName(), assignments);
		
	}
		
	public final void setTableName(String tableName) {
		this.tableName = tableName;
	}
	
	/**
	 * Each of the three strings is tokenized separately by MomlUtils.splitTokens. Values go to
	 * setTypes and conditions to setConstraints, and each call appends one assignment set in call
	 * order.
	 */
	public final void addAssignments(String columns, String values, String whereConditions)
	{
		UpdateAssignments updateAssignments = new UpdateAssignments();
		String[] columnList = MomlUtils.splitTokens(columns);
		String[] valueList = MomlUtils.splitTokens(values);
		String[] conditionList = MomlUtils.splitTokens(whereConditions);
		
		updateAssignments.setNames(columnList);
		updateAssignments.setTypes(valueList);
		updateAssignments.setConstraints(conditionList);
		
		this.assignments.add(updateAssignments);
	}
}
