package org.fenmevex.moml.core.framework;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.util.MOMLMisc;

/**
 * Helper class which manages SQLite database for MOML
 */
public final class DatabaseHelper {
  /**
   * Runs raw SQL on MOMLDB.db under the application data path. The last query's rows are kept as
   * ordered maps from column name to string.
   */
  private InitSqlDatabase helper;
  private SQLiteDatabase db;
  private MOMLContext momlContext = null;
  /**
   * Set by initDatabase. openDatabase reuses db only while this still matches buildDbPath().
   */
  private String  g_db_path = "";
  private ArrayList results = new ArrayList();
  /**
   * The last row read by executeQuery. getRowSize reports its size as the column count, and it
   * survives a later query that returns no rows.
   */
  private Map rows;

  private Context context = null;
  private Cursor c = null;

	/**
	 * Constructor
	 * 
	 * @param mContext
	 */
  public DatabaseHelper(MOMLContext mContext) {
    new ArrayList();
    this.momlContext = mContext;
    this.context = mContext.getMomlView().getContext();
  }

	/**
	 * Opens the database unless it is already open on the current path.
	 */
  private void openDatabase() {
    boolean needOpen = true;

    if (db != null && ( MOMLMisc.equalsOrBothEmpty(buildDbPath(), g_db_path) ) ) {
      needOpen = false;
    }

    // Before reopening, the old helper is closed and dropped so that openDatabaseHelper builds a
    // new one for the current path.
    if (needOpen) {
      if (db != null) {
        helper.close();
        helper = null;
      }
      openDatabaseHelper();

      db = helper.getWritableDatabase();
    }
  }

  private void openDatabaseHelper() {
    if (helper == null) {
      Context c = context;
      String p = buildDbPath();
      // The schema is empty and transactions are off, so getWritableDatabase never calls onCreate.
      // This helper only opens the file.
      helper = new InitSqlDatabase("MOMLDB.db", "", p, false);
    }
  }

  /**
   * Build the db file path.
   */
  private String buildDbPath(){
    // Ends with '/' because SqliteOpenHelperBase appends the file name with no separator.
    return momlContext.getApplicationInfo().getDataPath() + "org.fenmevex.moml.framework.db/";
  }

  /**
   * Executes a query which returns rowset.
   * 
   * @param query
   */
  public final boolean executeQuery(String query) {
	ArrayList list= new ArrayList();
    openDatabase();
    try {
      // Cleared first, so a failed query leaves results null and getRowCount returns 0.
      results = null;
      c = db.rawQuery(query, null);
      if(c == null) return false;
      String colNames[] = c.getColumnNames();

      // LinkedHashMap keeps the column order that getValueByIndex and getAllValues depend on.
      // Duplicate column names collapse to the last value, giving fewer entries.
      while(c.moveToNext()) {
        rows = new LinkedHashMap();
        for(int i = 0; i < colNames.length; i++) {
          // Column name
          String k = c.getColumnName(i);

          // Data value
          String v = c.getString(i);

          StringBuilder sb = new StringBuilder(); 
          sb.append("key : ").append(k).append(", value :").append(v);

          // SQL NULL is stored as "", so getValueByKey returns null only for a column name that is
          // not present.
          if (k != null && v == null) v = "";
          rows.put(k, v);
        }
        // Add the row to the result-set.
        list.add((Map)rows);
      }
      results = list;
      return true;
    } catch (SQLException ex) {
    	 StringBuilder sb = new StringBuilder(); 
    	 sb.append("SQLException: ").append(ex.getLocalizedMessage());
    } finally {
      // The cursor is closed on every path, including after a SQLException.
      if (c != null) c.close();
    }
    return false;
  }

  /**
   * Executes a insert statement
   * 
   * @param insert
   */
  public final boolean executeInsert(String insert) {
     // A trailing ';' is added before execSQL. A SQLException returns false and leaves results
     // untouched.
     insert +=";";
    openDatabase();
    try {
      db.execSQL(insert);
      return true;
    } catch (SQLException ex) {
    	 StringBuilder sb = new StringBuilder(); 
    	 sb.append("SQLException: ").append(ex.getLocalizedMessage());
    }
    return false;
  }

  /**
   * Executes a update statement.
   * 
   * @param update
   */
  public final boolean executeUpdate(String update) {
    update +=";";
    openDatabase();
    try {
      db.execSQL(update);
      return true;
    } catch (SQLException ex) {
    	 StringBuilder sb = new StringBuilder(); 
    	 sb.append("SQLException: ").append(ex.getLocalizedMessage());
    }
    return false;
  }

  /**
   * Executes a delete statement.
   * 
   * @param delete
   */
  public final boolean executeDelete(String delete) {
    delete += ";";
    openDatabase();
    try {
      db.execSQL(delete);
      return true;
    } catch (SQLException ex) {
    	 StringBuilder sb = new StringBuilder(); 
    	 sb.append("SQLException: ").append(ex.getLocalizedMessage());
    }
    return false;
  }

  /**
   * Executes a drop table statement.
   * 
   * @param drop
   */
  public final boolean executeDrop(String drop) {
	  drop +=";";
	  openDatabase();
	  try {
		  db.execSQL(drop);  
		  return true;
	  } catch (SQLException ex) {
		  StringBuilder sb = new StringBuilder(); 
    	  sb.append("SQLException: ").append(ex.getLocalizedMessage());
	  }
	  return false;
  }

  /**
   * Create a table, if not present 
   * 
   * @param create
   */
  public final boolean initDatabase(String create){
    // Runs the statement as schema. It runs on first creation (version 0) and again through
    // onUpgrade on existing files. It still returns true if the statement itself failed, because
    // InitSqlDatabase swallows that SQLException.
    if (create == null) return false;

    g_db_path = buildDbPath();
    try {
      Context c = context;
      String p = g_db_path;
      helper = new InitSqlDatabase("MOMLDB.db", create, p, true);
      helper.getWritableDatabase();


    } catch (SQLException ex) {
    	 StringBuilder sb = new StringBuilder(); 
    	 sb.append("SQLException: ").append(ex.getLocalizedMessage());
      return false;
    } finally {
      // The helper is closed and dropped on every path; a db opened earlier by openDatabase is
      // separate from it.
      helper.close();
      helper = null;
    }
    return true;
  }

  /**
   * Get count of the rows in the result set
   * 
   * @return the number of the rows in the result set
   */
  public final int getRowCount(){
    int rowCount = 0;
    if (results != null) {
      try {
        rowCount = results.size();
      } catch(SQLException ex) {
    	  StringBuilder sb = new StringBuilder(); 
    	  sb.append("SQLException: ").append(ex.getLocalizedMessage());
      }
    }
    return rowCount;
  }

  /**
   * Get the value by A rowIndex(0 to 'rowCount' - 1) and columnIndex(0 to 'columnCount' - 1)
   * 
   * @param atRow(0 to 'rowCount' - 1)
   * @param fieldIndex (0 to 'columnCount' - 1, with same order in selectClause)
   * @return fieldValue of the rowIndex
   */
  public final String getValueByIndex(int atRow, int fieldIndex){
    String fieldValue = "";
    if (results != null) {
      int i = 0;
        try {
            // An atRow outside 0..rowCount-1 throws IndexOutOfBoundsException, which the
            // SQLException catch does not handle.
            Map r = (Map)results.get(atRow);
            Set<?> rSet = r.keySet();
    	    Iterator<?> keys = rSet.iterator();
    	    i = 0;
    	    while (keys.hasNext()) {
    	        String key = (String)keys.next();
    	        // A fieldIndex past the last column leaves the result "".
    	        if (fieldIndex == i) fieldValue = (String)r.get(key);
    	        i++;
    	    }
        } catch(SQLException ex) {
      	  StringBuilder sb = new StringBuilder(); 
      	  sb.append("SQLException: ").append(ex.getLocalizedMessage());
        }
    }
    return fieldValue;
  }

  /**
   * Get the value by A rowIndex(0 to 'rowCount - 1')
   * 
   * @param atRow
   * @param keyValue key of the value to retrieve
   * @return fieldValue of the rowIndex
   */
  public final String getValueByKey(int atRow, String keyValue) {
    if (results != null) {
      try {
        Map r = (Map)results.get(atRow);
        return (String)r.get(keyValue);
      } catch(SQLException ex) {
    	  StringBuilder sb = new StringBuilder(); 
    	  sb.append("SQLException: ").append(ex.getLocalizedMessage());
      }
    }
    return null;
  }

   /**
    * Column count of the last row read, or -1 before any row.
    */
   public final int getRowSize() {
		if (rows != null) {
			try {
				if (rows != null)
					return rows.size();
			} catch(SQLException ex) {
		    	  StringBuilder sb = new StringBuilder(); 
		    	  sb.append("SQLException: ").append(ex.getLocalizedMessage());
		     return -1;
		    }

		}
    return -1;
	}
   
 
	public final ArrayList getAllValues()
	{
		// Returns null, not an empty list, when there are no rows. Each returned row lists its
		// values in column order.
		if(results == null || results.size() == 0 ){
			return null;
		}
			
		ArrayList response= new ArrayList();
		for(int i = 0; i < results.size();i++){
			ArrayList row= new ArrayList();
			Map r = (Map)results.get(i);
			Collection col=r.values();
			Iterator  it=col.iterator();
			while(it.hasNext()){
				row.add(it.next());
			}
			response.add(row);
		}
		
		return response;
		
	}
	
	/**
	 * Returns the rows in the result set as a string
	 * 
	 * @return the rows as a string
	 */
	public final String getRowsAsString() {
		String response = "";
		// "" when no query result is held.
		if (results != null) {
			StringBuilder sb = new StringBuilder();
			response = MomlUtils.appendRowsXml(results, sb);
		}
		return response;
	}

}
