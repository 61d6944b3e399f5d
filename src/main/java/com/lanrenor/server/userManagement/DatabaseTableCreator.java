/*
 * Declares one creation method for each user-management table. Each method takes a Connection
 * supplied by the caller. Subclasses build the table SQL and can pass it to
 * executeCreateStatement, which runs a single statement.
 */
package com.lanrenor.server.userManagement;

import com.lanrenor.server.LanrenorException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public abstract class DatabaseTableCreator
{
    public abstract void createApplicationsTable(Connection conn)
        throws LanrenorException;

    public abstract void createFlagsTable(Connection conn)
        throws LanrenorException;

    public abstract void createSessionsTable(Connection conn)
        throws LanrenorException;

    public abstract void createUsersByAniTable(Connection conn)
        throws LanrenorException;

    public abstract void createUserPhoneTable(Connection conn)
        throws LanrenorException;

    public abstract void createUsersTable(Connection conn)
        throws LanrenorException;

    public abstract void createActivityLogTable (Connection conn)
        throws LanrenorException;

    /**
     * Prepares and executes sql on the caller's connection and closes only the statement, so the
     * connection stays open for the caller. An SQLException becomes a LoggingException with the
     * same message, while a failure to close the statement is ignored.
     */
    public void executeCreateStatement (Connection conn, String sql)
        throws LoggingException
    {
        PreparedStatement s = null;
        try
        {
            s = conn.prepareStatement(sql);
            s.execute();
        }
        catch(SQLException e)
        {
            throw new LoggingException(e.getMessage());
        }
        finally
        {
            try
            {
                if(s != null)
                {
                    s.close();
                }
            }
            catch(SQLException e)
            {
                // do nothing
            }
        }
    }
}
