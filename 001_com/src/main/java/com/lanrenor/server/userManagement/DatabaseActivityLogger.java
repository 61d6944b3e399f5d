package com.lanrenor.server.userManagement;

import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.controller.LanrenorServerConfiguration;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashSet;

public abstract class DatabaseActivityLogger
{
    protected static final SynchSimpleDateFormat logsDateFormat =
        new SynchSimpleDateFormat("MM/dd/yyyy HH:mm:ss");

    protected HashSet  serverConfigs  = new HashSet();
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

    /**
     * @return Returns the DateFormat object defined to format the timestamps
     * into a consistent format.
     */
    public static SynchSimpleDateFormat getDateFormat ()
    {
        return logsDateFormat;
    }

    protected void addServerConfig (LanrenorServerConfiguration config)
    {
        serverConfigs.add( config );
    }

    protected void removeServerConfig (LanrenorServerConfiguration config)
    {
        serverConfigs.remove( config );
    }

    protected boolean isFinishedLogging()
    {
        return serverConfigs.isEmpty();
    }
}
