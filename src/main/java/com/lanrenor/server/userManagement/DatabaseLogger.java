package com.lanrenor.server.userManagement;

import com.lanrenor.server.controller.LanrenorServerConfiguration;

import java.util.HashSet;

import javax.sql.DataSource;

/**
 * The base of the user management loggers: the data source they log to and
 * the application configurations that still use them.
 */
public abstract class DatabaseLogger
{
    /**
     * Every logger shares this one formatter. SynchSimpleDateFormat locks format and parse, which
     * a plain SimpleDateFormat cannot share across threads.
     */
    protected static final SynchSimpleDateFormat logsDateFormat =
        new SynchSimpleDateFormat("MM/dd/yyyy HH:mm:ss");

    /**
     * The configurations still using this logger. Adding one twice holds it once, and a single
     * remove drops it.
     */
    protected HashSet  serverConfigs  = new HashSet();
    protected DataSource source       = null;

    /**
     * Each method closes the connection it takes from the data source; the
     * pool itself belongs to the application server.
     */
    public void close()
    {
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

    /**
     * True once every added configuration has been removed, and also when none was ever added.
     */
    protected boolean isFinishedLogging()
    {
        return serverConfigs.isEmpty();
    }
}
