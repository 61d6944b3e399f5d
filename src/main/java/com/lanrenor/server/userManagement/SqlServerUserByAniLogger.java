package com.lanrenor.server.userManagement;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.DataSource;

/**
 * Keeps the calls of each ANI in a SQL Server user management database.
 */
public class SqlServerUserByAniLogger extends UserByAniLogger
{
    public SqlServerUserByAniLogger (DataSource source)
    {
        super(source);
    }

    PreparedStatement prepareStatement (Connection theConnection, String theSQLStatement)
        throws SQLException
    {
        // Scroll-insensitive and updatable, so results can be repositioned and changed in place.
        // The MySQL logger uses a default statement.
        return theConnection.prepareStatement(theSQLStatement,
            ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
    }
}
