package com.lanrenor.server.userManagement;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.sql.DataSource;

/**
 * The SqlServerApplicationLogger class is the implementation of the ApplicationLogger
 * for the Microsoft SQL Server DBMS.
 */
public class SqlServerApplicationLogger extends ApplicationLogger
{
	/**
	 * The only constructor of this class. It simply calls the super constructor.
	 * @param theDataSource A DataSource for the logger database.
	 */
	public SqlServerApplicationLogger(DataSource theDataSource)
	{
		super(theDataSource);
	}
	
	/**
	 * @param theConnection An open connection to the database
	 * @param theSQLStatement The SQL statement to create a prepared statement for.
	 * @return A scrollable, updatable, prepared statement for the
	 * specified SQL statement and open database
	 */
	@Override
	@edu.umd.cs.findbugs.annotations.SuppressWarnings(value="SQL_PREPARED_STATEMENT_GENERATED_FROM_NONCONSTANT_STRING")
	protected PreparedStatement prepareStatement(Connection theConnection,
	String theSQLStatement) throws SQLException
	{
		// The scrollable type lets callers use first() on results.
		return theConnection.prepareStatement(theSQLStatement,
				ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
	}

    /**
     * The private helper method closeDBStream() cleanly closes a statement
     * and its connection.
     */
    private void closeDBStream(Statement s, Connection conn)
    {
        if (s != null)
        {
            try
            {
                s.close();
            }
            catch (SQLException e)
            {
            }
        }
        if (conn != null)
        {
            try
            {
                conn.close();
            }
            catch (SQLException e)
            {
            }
        }
    }

	/**
	 * Adds an application to the logger database.
	 *
	 * @return int The new application id.
	 */
	@Override
	@edu.umd.cs.findbugs.annotations.SuppressWarnings(value="SQL_PREPARED_STATEMENT_GENERATED_FROM_NONCONSTANT_STRING")
	protected int addApplication(String appName) throws LoggingException
	{
        int appId = 0;
        String sql = "INSERT INTO applications (application_name) values (?)";
        PreparedStatement s = null;
        Connection conn = null;
        ResultSet appIdSet = null;
        try
        {
            conn = source.getConnection();
            if (conn == null)
            {
                throw new LoggingException("Unable to acquire free connection from pool.");
            }
            conn.setAutoCommit(false);

            s = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
            s.setString(1, appName);
            s.executeUpdate();
            s.close();
            // Once this commit runs, the inserted row persists even if reading its id below fails,
            // because the rollback can no longer undo it.
            conn.commit();

            // @@IDENTITY is per session in SQL Server, so reusing the same conn after the commit
            // still yields this insert's id. Each row returned carries the same value.
            sql = "SELECT @@IDENTITY FROM applications";
            s = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
            appIdSet = s.executeQuery();
            // Needs the scrollable statement type requested above.
            appIdSet.first();
            appId = appIdSet.getInt(1);
            conn.commit();
        }
        catch (SQLException e)
        {
            try
            {
                if (conn != null)
                {
                    conn.rollback();
                }
            }
            catch (SQLException rollback)
            {
            }
            throw new LoggingException(e.toString());
        }
        finally
        {
            closeDBStream(s, conn);
        }
		return appId;
	}
}
