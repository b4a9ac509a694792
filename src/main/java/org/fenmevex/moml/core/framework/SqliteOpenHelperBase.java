package org.fenmevex.moml.core.framework;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A helper class to manage database creation and version management.
 */
public abstract class SqliteOpenHelperBase {

	private static final String TAG = SqliteOpenHelperBase.class.getSimpleName();

  private final ReentrantLock lock = new ReentrantLock(true);
  private SQLiteDatabase database = null;
  private boolean initializing = false;
  private boolean useTransactions;
  private final String name; 
  private final String path;

	/**
	 * Create a helper object to create, open, and/or manage a database.
	 * The database is not actually created or opened until
	 * {@link #getWritableDatabase} is called.
	 *
	 * @param dbName name of the database file, or null for an in-memory database
	 * @param dbPath directory of the database file, created if missing
	 * @param useTransaction whether opening runs onCreate/onUpgrade, in a transaction; off, it only opens the file
	 */
  public SqliteOpenHelperBase(String dbName, String dbPath, boolean useTransaction) {
    useTransactions = useTransaction;
    name = dbName;
    path = dbPath;
    ensureDirectory();
  }

  private void ensureDirectory() {
    File d = new File(path);
    if (!d.exists()) {
      d.mkdirs();
    }
  }

	/**
	 * Create and/or open a database that will be used for reading and writing.
	 * When transactions are enabled, <code>onCreate</code> or <code>onUpgrade</code>
	 * is called on open.
	 *
	 * <p>Once opened successfully, the database is cached, so you can
	 * call this method every time you need to write to the database.
	 * (Make sure to call {@link #close} when you no longer need the database.)</p>
	 *
	 * @return a read/write database object valid until {@link #close} is called
	 */
  public final synchronized SQLiteDatabase getWritableDatabase() {
    if (database != null && database.isOpen() && !database.isReadOnly()) {
      return database;  // The database is already open for business
    }

    if (initializing) {
      throw new IllegalStateException("getWritableDatabase called recursively");
    }

    String dbPath = path + name;
    File dbFile = new File(dbPath);

    // If a database is already open, hold the lock on it while the
    // new one is opened so that no one else uses it meanwhile.

    boolean success = false;
    SQLiteDatabase db = null;
    if (database != null) lock.lock();
    try {
      initializing = true;
      if (name == null) {
        db = SQLiteDatabase.create(null);
      } else {
        db = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
      }

      int version = db.getVersion();

      if(useTransactions){
	      db.beginTransaction();
	      try {
	          if (version == 0) {
	              onCreate(db);
	          } else {
	              onUpgrade(db);
	          }
		      db.setVersion(1);
	          db.setTransactionSuccessful();
	      } finally {
	          db.endTransaction();
	      }
      }

      success = true;
      return db;
    } finally {
      initializing = false;
      if (success) {
        if (database != null) {
        	 try { 
        		 database.close(); 
        	 } catch (Exception e) { 
        	 }
          lock.unlock();
        }
        database = db;
      } else {
        if (database != null) lock.unlock();
        if (db != null) db.close();
      }
    }
  }
	/**
	 * Called when the database needs to be upgraded.
	 *
	 * @param db The database.
	 */
  public abstract void onUpgrade(SQLiteDatabase db); 


	/**
	 * Close any open database object.
	 */
  public final synchronized void close() {
    if (initializing) throw new IllegalStateException("Closed during initialization");

    if (database != null && database.isOpen()) {
      database.close();
      database = null;
    }
  }

  public abstract void onCreate(SQLiteDatabase db);
}
