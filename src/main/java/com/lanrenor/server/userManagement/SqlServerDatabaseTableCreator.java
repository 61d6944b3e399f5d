/*
 * Holds the SQL Server form of the user management schema: each method passes one fixed CREATE
 * TABLE statement, on the given connection, to the inherited executeCreateStatement. The columns
 * match those MySqlDatabaseTableCreator creates; only the generated keys differ, using
 * IDENTITY(1,1), which starts at 1 and adds 1 per row.
 */
package com.lanrenor.server.userManagement;

import com.lanrenor.server.LanrenorException;

import java.sql.Connection;

/**
 * Creates the user management tables in a SQL Server database.
 */
public class SqlServerDatabaseTableCreator extends DatabaseTableCreator
{
    public void createApplicationsTable (Connection conn)
        throws LanrenorException
    {
        // The database assigns app_id as each application row is inserted.
        executeCreateStatement(conn, "CREATE TABLE applications (app_id INT IDENTITY(1,1) PRIMARY KEY, application_name VARCHAR(255) NOT NULL)");
    }

    public void createFlagsTable (Connection conn)
        throws LanrenorException
    {
        executeCreateStatement(conn, "CREATE TABLE flags (call_id INT NOT NULL, flag_name VARCHAR(255) NOT NULL, flag_time DATETIME NULL)");
    }

    public void createSessionsTable (Connection conn)
        throws LanrenorException
    {
        // call_id is assigned on insert, so a call record needs no ID of its own before it is
        // written; uid, start_time and end_time may be left null.
        executeCreateStatement(conn, "CREATE TABLE sessions (call_id INT IDENTITY(1,1) PRIMARY KEY, source VARCHAR(255), app_id INT, ani VARCHAR(255), dnis VARCHAR(255), uui VARCHAR(255), iidigits VARCHAR(255), area_code VARCHAR(255), exchange VARCHAR(255), uid INT NULL, start_time DATETIME NULL, end_time DATETIME NULL)");
    }

    public void createUsersByAniTable (Connection conn)
        throws LanrenorException
    {
        // One row per ANI and application pair; a second row for the same pair is rejected by the
        // key.
        executeCreateStatement(conn, "CREATE TABLE users_by_ani (ani VARCHAR(255) NOT NULL, app_id INT NOT NULL, call_count INT NOT NULL, last_call DATETIME NULL, PRIMARY KEY (ani, app_id))");
    }

    public void createUserPhoneTable (Connection conn)
        throws LanrenorException
    {
        executeCreateStatement(conn, "CREATE TABLE user_phone (uid INT NOT NULL, phone VARCHAR(255) NOT NULL)");
    }

    public void createUsersTable (Connection conn)
        throws LanrenorException
    {
        // uid is generated; external_uid is a separate text column with no uniqueness rule.
        executeCreateStatement(conn, "CREATE TABLE users (uid INT IDENTITY(1,1) PRIMARY KEY, external_uid VARCHAR(255), account_created DATETIME NULL, account_modified DATETIME NULL, account_number VARCHAR(255), pin VARCHAR(255), name VARCHAR(255), birthday VARCHAR(8), zip_code VARCHAR(255), gender VARCHAR(6), social_security VARCHAR(255), country VARCHAR(255), language VARCHAR(255), custom1 VARCHAR(255), custom2 VARCHAR(255), custom3 VARCHAR(255), custom4 VARCHAR(255))");
    }

    public void createActivityLogTable (Connection conn)
        throws LanrenorException
    {
        executeCreateStatement(conn, "CREATE TABLE activity_log (log_time DATETIME NULL, call_id VARCHAR(255), event VARCHAR(255), details VARCHAR(4000), severity VARCHAR(255), application VARCHAR(255))");
    }
}
