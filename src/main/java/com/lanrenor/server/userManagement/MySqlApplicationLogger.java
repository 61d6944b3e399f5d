package com.lanrenor.server.userManagement;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.sql.DataSource;

/**
 * Application logger for MySQL. New application IDs are read back with LAST_INSERT_ID().
 */
public class MySqlApplicationLogger extends ApplicationLogger
{
    public MySqlApplicationLogger (DataSource source)
    {
         super( source );
    }

    /**
     * @see ApplicationLogger#prepareStatement(java.sql.Connection, java.lang.String)
     */
    @edu.umd.cs.findbugs.annotations.SuppressWarnings("SQL_PREPARED_STATEMENT_GENERATED_FROM_NONCONSTANT_STRING")
    protected PreparedStatement prepareStatement (Connection theConnection, String theSQLStatement)
        throws SQLException
    {
        // Uses the driver's default result set type and concurrency.
        return theConnection.prepareStatement(theSQLStatement);
    }

    /**
     * Closes the database connection and prepared statement.
     * @param s the prepared statement
     * @param conn the connection
     */
    private void closeDBStream (Statement s, Connection conn)
    {
        if (s != null)
        {
            try
            {
                s.close();
            }
            catch(SQLException e) { }
        }
        if (conn != null)
        {
            try
            {
                conn.close();
            }
            catch(SQLException e) { }
        }
    }

    @edu.umd.cs.findbugs.annotations.SuppressWarnings("SQL_PREPARED_STATEMENT_GENERATED_FROM_NONCONSTANT_STRING")
    protected int addApplication (String applicationName)
        throws LoggingException
    {
        int appId = 0;
        String sql = "INSERT INTO applications (application_name) values (?)";
        PreparedStatement s = null;
        Connection conn = null;
        ResultSet appIdSet = null;
        try
        {
            conn = source.getConnection();
            if(conn == null)
            {
                throw new LoggingException("Unable to acquire free connection from pool.");
            }
            // set autocommit to false so we can do a transaction
            conn.setAutoCommit(false);
            // insert the new application row into the applications table
            s = conn.prepareStatement(sql);
            s.setString(1, applicationName);
            s.execute();
            // get the new application ID from the last entered row in the applications table
            sql = "SELECT LAST_INSERT_ID() FROM applications";
            s = conn.prepareStatement(sql);
            appIdSet = s.executeQuery();
            appIdSet.first();
            appId = appIdSet.getInt(1);
            conn.commit();
        }
        catch ( SQLException e )
        {
            try // attempt to unwind changes in case of failure
            {
                if (conn != null)
                {
                    conn.rollback();
                }
            }
            catch(SQLException se) { }
            throw new LoggingException(e.toString());
        }
        finally
        {
            closeDBStream (s, conn);
        }
        return appId;
    }
}
