package com.lanrenor.server.userManagement;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.sql.DataSource;

/**
 * Keeps the calls of each ANI in a MySQL user management database.
 */
public class MySqlUserByAniLogger extends UserByAniLogger
{
    public MySqlUserByAniLogger (DataSource source)
    {
        super(source);
    }

    /**
     * A default forward-only, read-only statement, unlike the scrollable, updatable one the SQL
     * Server logger returns.
     */
    PreparedStatement prepareStatement (Connection theConnection, String theSQLStatement)
        throws SQLException
    {
        return theConnection.prepareStatement(theSQLStatement);
    }
}
