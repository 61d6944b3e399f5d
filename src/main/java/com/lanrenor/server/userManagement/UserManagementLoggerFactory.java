/*
 * Hands out database loggers for user management data and creates the tables they use. Each of the
 * four getters keeps one logger per combination of application name, database type and JNDI name
 * in its own synchronized map. It builds a MySQL or SQL Server variant on first request and
 * registers the caller's configuration with the logger on every call. cleanUp later unregisters a
 * configuration from every cached logger, then closes and drops those that report they are
 * finished. Data sources come from JNDI using a lookup style chosen by Controller.getAppServer(),
 * and createDbTables uses one to add any missing tables in a single transaction.
 */
package com.lanrenor.server.userManagement;

import com.lanrenor.core.util.Assert;
import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.controller.LanrenorServerConfiguration;
import com.lanrenor.server.controller.Controller;
import com.lanrenor.server.xml.Settings;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

public class UserManagementLoggerFactory {

	/**
	 * Caches user loggers under the composite key built in getUserLogger. The map is synchronized,
	 * and the getters are synchronized too, so the lookup and the put of a new logger act as one
	 * step.
	 */
	private static Map userLoggers = Collections.synchronizedMap(new HashMap());

	/**
	 * This map and the next one use the same key form and locking as userLoggers, each for its own
	 * logger type.
	 */
	private static Map userByAniLoggers = Collections.synchronizedMap(new HashMap());

	private static Map applicationLoggers = Collections.synchronizedMap(new HashMap());

	private static Map callRecordLoggers = Collections.synchronizedMap(new HashMap());

	public static final String APPLICATIONS_TABLE_NAME = "applications";

	public static final String FLAGS_TABLE_NAME = "flags";

	public static final String SESSIONS_TABLE_NAME = "sessions";

	public static final String USERS_BY_ANI_TABLE_NAME = "users_by_ani";

	public static final String USER_PHONE_TABLE_NAME = "user_phone";

	public static final String USERS_TABLE_NAME = "users";

  public static final String ACTIVITY_LOG_TABLE_NAME = "activity_log";

	/**
	 * Joins the three parts of a cache key, so app "ab" with type "c" cannot collide with app "a"
	 * with type "bc", as plain concatenation would let them.
	 */
	private static final String HASH_SEPARATOR = "%%%%****&&&&";

  /**
   * Creates the database tables for use in logging user management
   * data if a user management database type and JNDI name are configured.
   * Tables that already exist are not created again.  This does not do
   * any database migration.
   * @param config the lanrenor server configuration
   * @throws LanrenorException when an error occurs creating the tables
   */
  public static void createDbTables(LanrenorServerConfiguration config) throws LanrenorException {
    Settings settings = config.getSettings();

    // Both settings must be present; if either one is null, the method returns without touching
    // the database.
    String dbType = settings.getUserManagementDB();
    String jndiName = settings.getUserManagementJNDI();

    if (dbType != null && jndiName != null)
      createLoggingDbTables(dbType, jndiName);
  }

  /**
	 * Creates the logging database tables
	 *
   * @param dbType the database type (mysql or sqlserver)
   * @param jndiName the JNDI name of the data source for logging to the
   *                 database
	 * @throws LanrenorException when an error occurs creating database tables
	 */
	private static void createLoggingDbTables(String dbType, String jndiName) throws LanrenorException {
    DatabaseTableCreator creator;

    // The type is matched ignoring case, so "MySQL" also works; any other value fails before a
    // data source is looked up.
    if ("mysql".equalsIgnoreCase(dbType))
      creator = new MySqlDatabaseTableCreator();
    else if ("sqlserver".equalsIgnoreCase(dbType))
      creator = new SqlServerDatabaseTableCreator();
    else
      throw new LanrenorException("Cannot auto-create database tables for dB type " + dbType);

		DataSource ds = null;

		Connection conn = null;
      
    ds = getDataSource(jndiName);

    try {
      // Any exception from the pool is wrapped, not just an SQLException, and the message names
      // the JNDI name.
      conn = ds.getConnection();
    }
    catch (Exception e) {
      throw new LanrenorException("An error occurred while trying to connect to the data source " +
        "for the JNDI name " + jndiName + ".", e);
    }

    if (conn == null)
      throw new LanrenorException("Unable to acquire free database connection in order " +
        "to auto-create database tables.");

    boolean applicationsTableExists = false;
    boolean flagsTableExists = false;
    boolean sessionsTableExists = false;
    boolean usersByAniTableExists = false;
    boolean userPhoneTableExists = false;
    boolean usersTableExists = false;
    
    try {
      conn.setAutoCommit(false);

      DatabaseMetaData data = conn.getMetaData();

      // A null catalog, schema, name pattern and types ask for every table the driver reports, so
      // a matching name in any schema counts as existing.
      ResultSet results = data.getTables(null, null, null, null);

      while (results.next()) {
        String tableName = results.getString("TABLE_NAME");

        // Names are compared ignoring case, so a reported "USERS" still marks the users table as
        // present.
        if (APPLICATIONS_TABLE_NAME.equalsIgnoreCase(tableName))
          applicationsTableExists = true;
        else if (FLAGS_TABLE_NAME.equalsIgnoreCase(tableName))
          flagsTableExists = true;
        else if (SESSIONS_TABLE_NAME.equalsIgnoreCase(tableName))
          sessionsTableExists = true;
        else if (USERS_BY_ANI_TABLE_NAME.equalsIgnoreCase(tableName))
          usersByAniTableExists = true;
        else if (USER_PHONE_TABLE_NAME.equalsIgnoreCase(tableName))
          userPhoneTableExists = true;
        else if (USERS_TABLE_NAME.equalsIgnoreCase(tableName))
          usersTableExists = true;
      }
    }
    catch (SQLException e) {
      throw new LanrenorException("An error occurred while trying to auto-create database " +
        "tables.", e);
    }
      
    try {
      // Only missing tables are created, in this fixed order and all on the one connection with
      // auto-commit off; the commit runs only after every step succeeds.
      if (!applicationsTableExists)
        creator.createApplicationsTable(conn);

      if (!usersTableExists)
        creator.createUsersTable(conn);

      if (!userPhoneTableExists)
        creator.createUserPhoneTable(conn);

      if (!usersByAniTableExists)
        creator.createUsersByAniTable(conn);

      if (!sessionsTableExists)
        creator.createSessionsTable(conn);

      if (!flagsTableExists)
        creator.createFlagsTable(conn);

      conn.commit();
    }
    catch (Exception e) {
      // On any failure the transaction is rolled back and errors from the rollback are ignored, so
      // the original exception is the one wrapped. The finally block then closes the connection in
      // both cases.
      try {conn.rollback();} catch (SQLException e1) {}
			throw new LanrenorException("An error occurred while trying to auto-create database " +
				"tables.", e);
		}
		finally {
			try {conn.close();} catch (SQLException e2) {}
		}
	}

	/**
	 * Gets a UserLogger
	 *
   * @param config Server's configuration
	 * @return The specific UserLogger to use
	 */
	public static synchronized UserLogger getUserLogger(LanrenorServerConfiguration config) throws LanrenorException {
    // Null settings become the text "null" inside the key, for example
    // "app%%%%****&&&&null%%%%****&&&&null". A null database type matches neither branch below and
    // throws.
    Settings pref = config.getSettings();
    
    String jndiName = pref.getUserManagementJNDI();
    String database = pref.getUserManagementDB();
    String appName = config.getAppName();
	  String hashKey = appName + HASH_SEPARATOR + database + HASH_SEPARATOR + jndiName;

    UserLogger logger = (UserLogger)userLoggers.get(hashKey);

    // A data source is looked up only on a cache miss; later calls with the same key reuse the
    // logger and its data source.
    if (logger == null) {
      if ("mysql".equalsIgnoreCase(database))
        logger = new MySqlUserLogger(getDataSource(jndiName));
      else if ("sqlserver".equalsIgnoreCase(database))
        logger = new SqlServerUserLogger(getDataSource(jndiName));
      else
        throw new LanrenorException(
          "Encountered an invalid database type when trying to log user " +
          "management data for application '" + appName + "'.  The " +
          "database type was: " + database + '.');

      // Only a logger that was built without error is cached; the throw above leaves the map
      // unchanged.
      userLoggers.put(hashKey, logger);
    }

    // This runs for new and cached loggers alike, so the configuration is registered on every
    // call; cleanUp is what removes it again.
    logger.addServerConfig(config);
    
    return logger;
	}

	/**
	 * Gets a UserByAniLogger
	 *
	 * @param config Server's configuration
	 * @return The UserByAniLogger to use 
	 */
	public static synchronized UserByAniLogger getUserByAniLogger(LanrenorServerConfiguration config)
    throws LanrenorException {
    Settings pref = config.getSettings();

    String jndiName = pref.getUserManagementJNDI();
    String database = pref.getUserManagementDB();
    String appName = config.getAppName();
    String hashKey = appName + HASH_SEPARATOR + database + HASH_SEPARATOR + jndiName;

    // The key, cache-miss and registration steps are the same as in getUserLogger, but they use
    // userByAniLoggers.
    UserByAniLogger logger = (UserByAniLogger)userByAniLoggers.get(hashKey);

    if (logger == null) {
      if ("mysql".equalsIgnoreCase(database))
        logger = new MySqlUserByAniLogger(getDataSource(jndiName));
      else if ("sqlserver".equalsIgnoreCase(database))
        logger = new SqlServerUserByAniLogger(getDataSource(jndiName));
      else
        throw new LanrenorException(
          "Encountered an invalid database type when trying to log user " +
          "management data for application '" + appName + "'.  The " +
          "database type was: " + database + '.');

      userByAniLoggers.put(hashKey, logger);
    }

    logger.addServerConfig(config);
    
    return logger;
	}

	/**
	 * Gets an ApplicationLogger
	 *
	 * @param config Server's configuration
	 * @return The ApplicationLogger to use
	 */
	public static synchronized ApplicationLogger getApplicationLogger(LanrenorServerConfiguration config) throws LanrenorException {
    Settings pref = config.getSettings();

    String jndiName = pref.getUserManagementJNDI();
    String database = pref.getUserManagementDB();
    String appName = config.getAppName();
    String hashKey = appName + HASH_SEPARATOR + database + HASH_SEPARATOR + jndiName;

    // The steps are the same as in getUserLogger, but they use applicationLoggers.
    ApplicationLogger logger = (ApplicationLogger)applicationLoggers.get(hashKey);

    if (logger == null) {
      if ("mysql".equalsIgnoreCase(database))
        logger = new MySqlApplicationLogger(getDataSource(jndiName));
      else if ("sqlserver".equalsIgnoreCase(database))
        logger = new SqlServerApplicationLogger(getDataSource(jndiName));
      else
        throw new LanrenorException(
          "Encountered an invalid database type when trying to log user " +
          "management data for application '" + appName + "'.  The " +
          "database type was: " + database + '.');

      applicationLoggers.put(hashKey, logger);
    }

    logger.addServerConfig(config);
    
    return logger;
	}

	/**
	 * Gets a CallRecordLogger
	 *
   * @param config Server's configuration
	 * @return The CallRecordLogger to use
	 */
	public static synchronized CallRecordLogger getCallRecordLogger(LanrenorServerConfiguration config) throws LanrenorException {
    Settings pref = config.getSettings();

    String jndiName = pref.getUserManagementJNDI();
    String database = pref.getUserManagementDB();
    String appName = config.getAppName();
    String hashKey = appName + HASH_SEPARATOR + database + HASH_SEPARATOR + jndiName;

    // The steps are the same as in getUserLogger, but they use callRecordLoggers.
    CallRecordLogger logger = (CallRecordLogger)callRecordLoggers.get(hashKey);

    if (logger == null) {
      if ("mysql".equalsIgnoreCase(database))
        logger = new MySqlCallRecordLogger(getDataSource(jndiName));
      else if ("sqlserver".equalsIgnoreCase(database))
        logger = new SqlServerCallRecordLogger(getDataSource(jndiName));
      else
        throw new LanrenorException(
          "Encountered an invalid database type when trying to log user " +
          "management data for application '" + appName + "'.  The " +
          "database type was: " + database + '.');

      callRecordLoggers.put(hashKey, logger);
    }

    logger.addServerConfig(config);
    
    return logger;
	}

	/**
	 * Remove the server from all registered loggers and clean up and remove
	 * the loggers that are no longer being used
	 *
   * @param config Server's configuration
	 */
	public static synchronized void cleanUp(LanrenorServerConfiguration config) {
    // The configuration is removed from every logger in all four maps, including loggers cached
    // under other applications' keys.
    cleanUpLoggers(userLoggers, config);
    cleanUpLoggers(userByAniLoggers, config);
    cleanUpLoggers(applicationLoggers, config);
    cleanUpLoggers(callRecordLoggers, config);
  }

	private static synchronized void cleanUpLoggers(Map hash, LanrenorServerConfiguration config) {
    // The entries are copied into an array first, so removing from the map inside the loop does
    // not disturb the iteration.
    Object[] entries = hash.entrySet().toArray();
    
    for (int i = 0; i < entries.length; ++i) {
      Map.Entry entry = (Map.Entry)entries[i];

      DatabaseLogger logger = (DatabaseLogger)entry.getValue();

      logger.removeServerConfig(config);
      
      // A logger is closed and dropped only when it reports itself finished after this removal;
      // the others stay cached for the next getter call with their key.
      if (logger.isFinishedLogging()) {
        logger.close();
        hash.remove(entry.getKey());
      }
    }
  }

	private static DataSource getDataSource(String jndiName) throws LanrenorException {
    DataSource dataSource = null;
    Context initCtx = null;
    
    try {
      initCtx = new InitialContext();
    }
    catch (NamingException ne) {
      throw new LanrenorException(ne.toString(), ne);
    }

    int appServer = Controller.getAppServer();

    // 1 looks up through java:comp/env, 2 and 3 look up the JNDI name directly
    if (appServer == 1) {
      Context envCtx = null;

      try {
        envCtx = (Context)initCtx.lookup("java:comp/env");
      }
      catch (NamingException ne) {
        throw new LanrenorException(ne.toString(), ne);
      }

      try {
        // With jndiName "userdb", this first tries java:comp/env/jdbc/userdb. If that name is
        // unbound, it falls back to java:/userdb from the initial context.
        dataSource = (DataSource)envCtx.lookup("jdbc/" + jndiName);
      }
      catch (NamingException ne) {
        try {
          dataSource = (DataSource)initCtx.lookup("java:/" + jndiName);
        }
        catch (NamingException ne2) {
          throw new LanrenorException(
            "There was a problem looking up the JNDI data source '" +
            jndiName + "'.", ne2
          );
        }
      }
    }
    else if (appServer == 2 || appServer == 3) {
      try {
        dataSource = (DataSource)initCtx.lookup(jndiName);
      }
      catch (NamingException ne) {
        throw new LanrenorException(ne.toString(), ne);
      }
    }
    else {
      // For any other server type, dataSource stays null, so the check below rejects it if
      // execution gets there.
      Assert.fail("Unsupported application server type for database logging: " + appServer);
    }

    // This check turns both a lookup that yields null and the unsupported-server path into an
    // error that names the JNDI name.
    if (dataSource == null)
      throw new LanrenorException(
        "Could not look up a data source using the JNDI name '" +
        jndiName + "'."
      );
    
    return dataSource;
  }
}
