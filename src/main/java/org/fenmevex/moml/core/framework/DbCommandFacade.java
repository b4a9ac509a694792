/*
 * Serves as the entry point for database work and forwards public calls to a DbCommandExecutor,
 * which the constructor creates with a back-reference to this facade. The executor calls back into
 * a prepare method, which remembers and fills the statement object. It then calls the matching
 * build method, which turns that remembered object into SQL text. Each statement kind has one
 * slot, so a later prepare of the same kind replaces the earlier one.
 */
package org.fenmevex.moml.core.framework;

import java.util.ArrayList;

import org.fenmevex.moml.framework.pub.core.MOMLContext;

public final class DbCommandFacade {
	private DbCommandExecutor commandExecutor = null;

	/**
	 * Each field holds the statement from the latest prepare call of its kind and stays null until
	 * then.
	 */
	private CreateTableStatement createTableStatement;

	private DeleteStatement deleteStatement;

	private SelectStatement selectStatement;

	private UpdateStatement updateStatement;

	private InsertStatement insertStatement;

	public DbCommandFacade(MOMLContext momlContext) {
		// Passing this from the constructor is fine here, because the executor constructor only
		// stores the reference.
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

	public final boolean execute(String command) {
		return commandExecutor.execute(command);
	}
	public final void delete(String table, String whereConditions){
		commandExecutor.deleteRows(table,whereConditions);
	}
	public final void insert(String table, String columns,String values){
		commandExecutor.insertRow(table,columns,values);
	}
	public final void update(String table, String columns,String values,String whereConditions){
		commandExecutor.updateRows(table,columns,values,whereConditions);
	}
	public final boolean select(String table, String columns,String whereConditions,String orderByColumn,String orderDirection){
		return commandExecutor.selectRows(table,columns,whereConditions,orderByColumn,orderDirection);
	}
	public final void createTable(String table, String[] columnDefinitions){
		commandExecutor.createTable(table,columnDefinitions);
	}
	
	/**
	 * The statement is stored before it is filled, so the next build call works on the same object
	 * the executor created.
	 */
	public final void prepareCreateTable(CreateTableStatement stmt, String tableName, String[] columnDefinitions)
	{
		createTableStatement = stmt;
		stmt.setTableName(tableName);
		stmt.addColumnDefinitions(columnDefinitions);
	}
	
	public final void prepareDelete(DeleteStatement stmt, String tableName, String whereConditions)
	{
		deleteStatement = stmt;
		stmt.setTableName(tableName);
		stmt.addWhereConditions(whereConditions);
	}
	
	public final void prepareInsert(InsertStatement stmt, String tableName, String columns, String values)
	{
		insertStatement = stmt;
		stmt.setTableName(tableName);
		stmt.addRow(columns, values);
	}
	public final void prepareSelect(SelectStatement stmt, String tableName, String columns, String whereConditions, String orderByColumn, String orderDirection)
	{
		selectStatement = stmt;
		stmt.setTableName(tableName);
		stmt.setQuery(columns, whereConditions, orderByColumn, orderDirection);
	}
	public final void prepareUpdate(UpdateStatement stmt, String tableName, String columns, String values, String whereConditions)
	{
		updateStatement = stmt;
		stmt.setTableName(tableName);
		stmt.addAssignments(columns, values, whereConditions);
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
	
	/**
	 * Throws NullPointerException if called before the matching prepare method, since the slot is
	 * still null.
	 */
	public final String buildCreateTable()
	{
		return createTableStatement.build();
	}
	public final String buildSelect()
	{
		return selectStatement.build();
	}
	public final String buildInsert()
	{
		return insertStatement.build();
	}
	public final String buildDelete()
	{
		return deleteStatement.build();
	}
	public final String buildUpdate()
	{
		return updateStatement.build();
	}
}
