package org.fenmevex.moml.core.framework;

import java.util.ArrayList;

import org.fenmevex.moml.framework.pub.core.MOMLContext;

public final class DbCommandFacade {
	private DbCommandExecutor commandExecutor = null;

	private SelectStatement selectStatement;

	private InsertStatement insertStatement;

	private UpdateStatement updateStatement;

	private CreateStatement createStatement;

	private DeleteStatement deleteStatement;

	public DbCommandFacade(MOMLContext momlContext) {
		this.commandExecutor = new DbCommandExecutor(this, momlContext,
				momlContext.getId());
	}

	public final int getRowCount() {
		return commandExecutor.getRowCount();
	}

	public final String getValueByIndex(int atRow, int fieldIndex) {
		return commandExecutor.getValueByIndex(atRow, fieldIndex);
	}

	public final String getValueByKey(int atRow, String keyValue) {
		return commandExecutor.getValueByKey(atRow, keyValue);
	}

	public final void execute(String command) {
		commandExecutor.execute(command);
	}
	public final void insert(String table, String valueLists){
		commandExecutor.insertRow(table,valueLists);
	}
	public final void delete(String table, String keys,String valueLists){
		commandExecutor.deleteRow(table,keys,valueLists);
	}
	public final void create(String table, String columns,String datatypes,String constraints){
		commandExecutor.createTable(table,columns,datatypes,constraints);
	}
	public final void update(String table, String columns,String values,String table1,String where){
		commandExecutor.updateRow(table,columns,values,table1,where);
	}
	public final void select(String table, String[] columns){
		commandExecutor.selectRows(table,columns);
	}
	
	public final void prepareSelect(SelectStatement stmt, String tableName, String[] columns)
	{
		selectStatement = stmt;
		stmt.setTableName(tableName);
		stmt.addColumns(columns);
	}
	
	public final void prepareInsert(InsertStatement stmt, String tableName, String valueLists)
	{
		insertStatement = stmt;
		stmt.setTableName(tableName);
		stmt.addValue(valueLists);
	}
	
	public final void prepareDelete(DeleteStatement stmt, String tableName, String columns, String where)
	{
		deleteStatement = stmt;
		stmt.setTableName(tableName);
		stmt.addCondition(columns, where);
	}
	public final void prepareUpdate(UpdateStatement stmt, String tableName, String columns, String update, String where, String condition)
	{
		updateStatement = stmt;
		stmt.setTableName(tableName);
		stmt.addUpdate(columns, update, where, condition);
	}
	public final void prepareCreate(CreateStatement stmt, String tableName, String columns, String datatypes, String constraints)
	{
		createStatement = stmt;
		stmt.setTableName(tableName);
		stmt.addColumn(columns, datatypes, constraints);
	}
	public final int getColumnCount() {
		return commandExecutor.getColumnCount();
	}
	public final ArrayList getRowsAsList() {
		return commandExecutor.getRowsAsList();
	}

	public final String getRowsAsString() {
		return commandExecutor.getRowsAsString();
	}
	
	public final String buildSelect()
	{
		return selectStatement.build();
	}
	public final String buildUpdate()
	{
		return updateStatement.build();
	}
	public final String buildDelete()
	{
		return deleteStatement.build();
	}
	public final String buildInsert()
	{
		return insertStatement.build();
	}
	public final String buildCreate()
	{
		return createStatement.build();
	}
}
