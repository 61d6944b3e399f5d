package com.lanrenor.server.userManagement;

import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.session.user.UserException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.DataSource;

/**
 * Shared access to the applications table. Subclasses supply addApplication and the way statements
 * are prepared for their database. Connections come from the inherited source.
 */
public abstract class ApplicationLogger extends DatabaseLogger
{
    public ApplicationLogger (DataSource source)
    {
        this.source = source;
    }

    /**
     * Attempts to add a new application to the applications table.
     * @return the application ID of the newly added application.
     */
    protected abstract int addApplication (String applicationName)
        throws LoggingException;

    /**
     * Looks up the given application in the user management database.
     * @param applicationName The application name.
     * @return the application ID of the application.
     * @throws UserException if the application is not found.
     */
    protected int getApplication (String applicationName)
        throws LoggingException, UserException
    {
        int appId = 0;
        String sql = "SELECT * FROM applications WHERE application_name = ?";
        PreparedStatement s = null;
        Connection conn = null;
        ResultSet appIdSet = null;
        try
        {
            conn = source.getConnection();
            // A null connection from the pool is reported as a LoggingException rather than
            // failing later with a NullPointerException.
            if(conn == null)
            {
                throw new LoggingException("Unable to acquire free connection from pool.");
            }
            s = prepareStatement(conn, sql);
            s.setString(1, applicationName);
            appIdSet = s.executeQuery();
            // Only the first matching row is read. If several rows share the name, the rest are
            // ignored.
            if (appIdSet.first()) // if there is an entry in the DB
            {
                     appId = appIdSet.getInt("app_id");
            }
            else // if there is no such entry in the DB
            {
                UserException ue = null;
                try {
                    ue = new UserException("The command to get an application from the user management database was invalid " +
                            " because  the application " + applicationName + " was not found in the database.", 5);
                } catch (LanrenorException e) {
                    // ignored
                }
                throw ue;
            }
        }
        catch(SQLException e)
        {
            throw new LoggingException(e.toString());
        }
        finally
        {
            // The result set, statement and connection are closed in that order. An exception
            // thrown here replaces any exception already leaving the try block.
            try
            {
                if(appIdSet != null)
                {
                    appIdSet.close();
                }
                if(s != null)
                {
                    s.close();
                }
                if(conn != null)
                {
                    conn.close();
                }
            }
            catch(SQLException e)
            {
                throw new LoggingException(e.toString());
            }
        }
        return appId;
    }

    /**
     * Attempts to delete the given application from the user management database.
     * @param applicationName The application name.
     * @return the number of application rows deleted.
     */
    protected int deleteApplication(String applicationName) throws LoggingException
    {
        PreparedStatement s = null;
        Connection conn = null;
        int numRowsDeleted;
        try
        {
            conn = source.getConnection();
            if(conn == null)
            {
                throw new LoggingException("Unable to acquire free connection from pool.");
            }
            // Autocommit is off so the delete is committed explicitly and can be rolled back on
            // failure.
            conn.setAutoCommit(false);

            // delete the application row from the applications table
            String sql = "DELETE FROM applications WHERE application_name = ?";
            s = prepareStatement(conn, sql);
            s.setString(1, applicationName);
            // This is 0 when no row has the name. That case is not treated as an error.
            numRowsDeleted = s.executeUpdate(); // this is the number of applications deleted
            conn.commit();
        }
        catch(SQLException e) // catch any sql exception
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
            try
            {
                if(s != null)
                {
                    s.close();
                }
                if(conn != null)
                {
                    conn.close();
                }
            }
            catch(SQLException e)
            {
                throw new LoggingException(e.toString());
            }
        }
        return numRowsDeleted; // should return 1 if successful
    }


    /**
     * Subclasses decide how each statement is prepared for their database.
     */
    abstract PreparedStatement prepareStatement(Connection theConnection, String theSQLStatement) throws SQLException;
}
