/*
 * Exposes database operations to scripts by wrapping one DbCommandFacade built from the context
 * and forwarding each call to it. Script-facing names are mapped to these methods through a lazily
 * built ObjectApiInfo shared by the whole class. Because exec, select and the row, column and data
 * readers all use the same facade instance, the readers see whatever state that facade keeps from
 * earlier calls.
 */
package org.fenmevex.moml.framework.pub.object;

import java.util.ArrayList;

import org.fenmevex.moml.core.framework.BaseObject;
import org.fenmevex.moml.core.framework.DbCommandFacade;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

public class MOMLDBObject extends BaseObject {

    public static final String OBJ_RESULT_NAME = "db.result";
    public static final String OBJ_NAME = "db";

    public static final String CLASS_NAME = MOMLDBObject.class.getName();
    
    /**
     * Shared by all instances and stays null until getObjectApiInfo first runs.
     */
    public static ObjectApiInfo objApiInfo;
    
    /**
     * Created once in the constructor, and every operation below forwards to it.
     */
    private DbCommandFacade database;

    public MOMLDBObject(MOMLContext context) {
        super(context);
        
        database = new DbCommandFacade(context);
    }   
    
    /**
     * Builds the API info on the first call and returns the cached copy afterwards. It is
     * registered under OBJ_RESULT_NAME rather than OBJ_NAME. Each registration gives the script
     * name, a Java method name or null, and an argument count; for example, data maps to
     * getDataByValue with two arguments.
     */
    public static ObjectApiInfo getObjectApiInfo() {
        if (objApiInfo == null) {
            objApiInfo = ObjectApiInfo.createObjectApiInfo(OBJ_RESULT_NAME, "1.0.1", "1.0.1", "", MOMLDBObject.class.getSuperclass());
            
            objApiInfo.registerMethod("exec", null, 1, "1.0.1", "1.0.1", "");
            objApiInfo.registerMethod("rowCount", "getRowCount", 0, "1.0.1", "1.0.1", "");
            objApiInfo.registerMethod("columnCount", "getColumnCount", 0, "1.0.1", "1.0.1", "");
            objApiInfo.registerMethod("getData", "getDataByName", 2, "1.0.1", "1.0.1", "");
            objApiInfo.registerMethod("data", "getDataByValue", 2, "1.0.1", "1.0.1", "");
            objApiInfo.registerMethod("getXmlData", null, 0, "1.0.1", "1.0.1", "");
        }
        
        return objApiInfo;
    }
    
    public void create(String table, String[] columnDefinitions) {
        database.createTable(table, columnDefinitions);
    }
    
    public void delete(String table, String whereConditions) {
        database.delete(table, whereConditions);
    }
    
    public String errorCode(String arg1, String arg2, String arg3) {
        return null;
    }
    
    public boolean exec(String sql) {
        return database.execute(sql);
    }
    
    public int getColumnCount() {
        // Reports 0 when no facade is present instead of calling through it.
        if(database == null) {
            return 0;
        }
        
        return database.getColumnCount();
    }
    
    public String getDataByName(int row, String key) {
        return database.getValueByKey(row, key);
    }
    
    public String getDataByValue(int row, int columnIndex) {
        return database.getValueByIndex(row, columnIndex);
    }
    
    /**
     * This no-argument overload returns the full row list, while the registered data entry takes
     * two arguments, matching the row-and-index form above.
     */
    public ArrayList getDataByValue() {
        return database.getRowsAsList();
    }
    
    public int getRowCount() {
        return database.getRowCount();
    }
    
    /**
     * Returns the rows in the facade's string form.
     */
    public String getXmlData() {
        return database.getRowsAsString();
    }
    
    public void insert(String table, String columns, String values) {
        database.insert(table, columns, values);
    }
    
    /**
     * Returns the facade's success flag for the query.
     */
    public boolean select(String table, String columns, String whereConditions, String orderByColumn,
            String orderDirection) {
        return database.select(table, columns, whereConditions, orderByColumn, orderDirection);
    }
    
    public void update(String table, String columns, String values, String whereConditions) {
        database.update(table, columns, values, whereConditions);
    }
}
