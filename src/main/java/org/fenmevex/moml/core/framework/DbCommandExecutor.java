/*
 * Runs SQL against a DatabaseHelper that is built from the MOMLContext on first use. SQL can
 * arrive as raw text split into statements, or through the facade's typed statement builders. For
 * a typed call, the executor passes a new statement object to the facade's prepare method, which
 * stores and fills it. It then asks the facade to build the SQL from that stored object, so
 * prepare must come before build.
 */
package org.fenmevex.moml.core.framework;

import java.util.ArrayList;
import java.util.Locale;

import org.fenmevex.moml.framework.pub.core.MOMLContext;

public final class DbCommandExecutor {

	private DatabaseHelper dbHelper = null;


	private MOMLContext momlContext = null;

	private String io_id = null;

	private DbCommandFacade facade = null;

	public DbCommandExecutor(DbCommandFacade facade, MOMLContext momlContext,
			String io_id) {
		this.facade = facade;
		this.momlContext = momlContext;
		this.io_id = io_id;
	}

	/**
	 * The helper is built on the first call only, and every database method reaches it through
	 * here.
	 */
	private DatabaseHelper getDatabase() {
		if (this.dbHelper == null) {
			this.dbHelper = new DatabaseHelper(this.momlContext);

		}
		return this.dbHelper;
	}

	public final int getRowCount() {
		return getDatabase().getRowCount();

	}

	public final String getValueByIndex(int atRow, int fieldIndex) {
		return getDatabase().getValueByIndex(atRow, fieldIndex);
	}

	public final String getValueByKey(int atRow, String keyValue) {
		return getDatabase().getValueByKey(atRow, keyValue);
	}



	/**
	 * Returns true only when every dispatched statement returned true, and &= still runs later
	 * statements after one fails. String.split drops trailing empty pieces, so "a;" yields one
	 * statement.
	 */
	public final boolean execute(String command) {
		String[] commandArray = command.split(";");
		boolean done = true;
		
		for (int i = 0; i < commandArray.length; i++) {
			// A leading keyword decides; other statements (WITH, EXPLAIN, ...) go by the keywords
			// they contain.
			String kind = commandArray[i].toLowerCase(Locale.US).replaceFirst(
					"(?s)^\\s*(select|create|insert|update|delete|drop)\\b.*", "$1");
			// With a leading keyword, kind is just that word, so "insert into t select ..." goes
			// to executeInsert. Otherwise the first keyword tested, in this order, wins. Text with
			// none of the six words, such as an empty piece, is skipped and leaves done unchanged.
			if (kind.contains(
					"select")) {
				done &= getDatabase().executeQuery(commandArray[i]);
			} else if (kind.contains(
					"create")) {
				done &= getDatabase().initDatabase(commandArray[i]);
			} else if (kind.contains(
					"insert")) {
				// Only insert text goes through MomlUtils.stripBackslashes before it runs.
				done &= getDatabase().executeInsert(MomlUtils.stripBackslashes(commandArray[i]));
			} else if (kind.contains(
					"update")) {
				done &= getDatabase().executeUpdate(commandArray[i]);
			} else if (kind.contains(
					"delete")) {
				done &= getDatabase().executeDelete(commandArray[i]);
			} else if (kind.contains(
					"drop")) {
				done &= getDatabase().executeDrop(commandArray[i]);
			}
		}
		return done;
	}
	

	/**
	 * The helper's result is dropped here and in insertRow, updateRows and createTable, so callers
	 * cannot see whether the write succeeded.
	 */
	public final void deleteRows(String tableName, String whereConditions){
		DeleteStatement stmt = new DeleteStatement();
		facade.prepareDelete(stmt, tableName, whereConditions);
		getDatabase().executeDelete(facade.buildDelete());
	}
	public final void insertRow(String tableName, String columns,String values){
		InsertStatement stmt = new InsertStatement();
		facade.prepareInsert(stmt, tableName, columns,values);
		getDatabase().executeInsert(facade.buildInsert());
	}
	public final void updateRows(String tableName, String columns,String values,String whereConditions){
		UpdateStatement stmt = new UpdateStatement();
		facade.prepareUpdate(stmt, tableName, columns,values,whereConditions);
		getDatabase().executeUpdate(facade.buildUpdate());
	}
	/**
	 * Returns the query's success flag, and the rows are then read through the count and value
	 * getters.
	 */
	public final boolean selectRows(String tableName, String columns,String whereConditions, String orderByColumn,String orderDirection){
		SelectStatement stmt = new SelectStatement();
		facade.prepareSelect(stmt, tableName, columns,whereConditions,orderByColumn,orderDirection);
		return getDatabase().executeQuery(facade.buildSelect());
	}
	public final void createTable(String tableName, String[] columnDefinitions){
		CreateTableStatement stmt = new CreateTableStatement();
		facade.prepareCreateTable(stmt, tableName, columnDefinitions);
		getDatabase().initDatabase(facade.buildCreateTable());
	}

	public final int getColumnCount() {
		return getDatabase().getRowSize();
	}
	public final String getRowsAsString() {
		return getDatabase().getRowsAsString();
	}
	public final ArrayList getRowsAsList() {
		return getDatabase().getAllValues();
	}
}
