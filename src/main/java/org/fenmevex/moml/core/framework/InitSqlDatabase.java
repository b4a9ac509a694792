package org.fenmevex.moml.core.framework;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * A class to initialize schema(create table) if not present. 
 */
public final class InitSqlDatabase extends SqliteOpenHelperBase {

  private String initSql = "";

	/**
	 * Constructor
	 * 
	 * @param dbName
	 * @param schema
	 * @param dbPath
	 * @param useTransaction
	 */
  public InitSqlDatabase(String dbName, String schema, String dbPath, boolean useTransaction) {
    super(dbName, dbPath, useTransaction);
    initSql = schema;
  }

	/**
	 * onCreate method for the SQLite
	 * 
	 * @param db
	 */
  @Override
  public final void onCreate(SQLiteDatabase db) {
    try {
      // The schema runs at most once per helper, even if it fails. A failure is swallowed, so the
      // enclosing transaction still commits and sets version 1.
      if (initSql != null) {
        db.execSQL(initSql);
        initSql = null;
      }
    } catch (SQLException ex) {
    }
  }

	/**
	 * onUpgrade method for the SQLite
	 * 
	 * @param db
	 */
  @Override
  public final void onUpgrade(SQLiteDatabase db) {
    // Replays the same statement on existing files. A plain CREATE TABLE for an existing table
    // then fails and is ignored.
    onCreate(db);
  }
}
