/*
 * Base class for loggers that write activity records to a database. Subclasses implement log and
 * use the shared prepared statement s. close releases that statement and ignores any SQLException.
 */
package com.lanrenor.server.userManagement;

import com.lanrenor.server.LanrenorException;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public abstract class DatabaseActivityLogger extends DatabaseLogger
{
    protected PreparedStatement s     = null;

    public abstract void log (String timeStamp, String callId, String event, String details, String severity, String application )
        throws LanrenorException, SQLException;

    public void close()
    {
        try
        {
            s.close();
        }
        catch(SQLException se) {}
    }
}
