package com.lanrenor.server.debugger.event;

import com.lanrenor.server.global.ApplicationAPI;
import com.lanrenor.server.session.ManagementAPI;

import java.io.Serializable;

/**
 * Base class of the debug events that the EventFactory sends to the debugger in
 * debug mode. The events travel to the debugger client inside the activity
 * MBeans, so they are serializable; the APIs on the call are only kept on the
 * server.
 */
public abstract class ActivityDebugEvent implements Serializable
{
    /**
     * The events are serialized to the debugger client. Changing this number stops events written
     * under the old number from being read.
     */
    private static final long serialVersionUID = 1L;

    private final String id;
    private final long timestamp;
    private final String applicationName;
    /**
     * The APIs are transient and never written out. After deserialization these final fields are
     * null, so client-side code must not rely on them.
     */
    private final transient ApplicationAPI applicationAPI;
    private final transient ManagementAPI managementAPI;

    /**
     * @param id                the ID of the event (the IDs of the logger events)
     * @param timestamp         when the event happened, in milliseconds since the epoch
     * @param applicationName   the application of the call
     * @param applicationAPI    the API on the application
     * @param managementAPI     the API on the call
     */
    public ActivityDebugEvent(String id, long timestamp, String applicationName,
            ApplicationAPI applicationAPI, ManagementAPI managementAPI)
    {
        this.id = id;
        this.timestamp = timestamp;
        this.applicationName = applicationName;
        this.applicationAPI = applicationAPI;
        this.managementAPI = managementAPI;
    }

    public String getID()
    {
        return id;
    }

    /**
     * @return when the event happened, in milliseconds since the epoch
     */
    public long getTimestamp()
    {
        return timestamp;
    }

    public String getApplicationName()
    {
        return applicationName;
    }

    /**
     * @return the API on the application; null once the event left the server
     */
    public ApplicationAPI getApplicationAPI()
    {
        return applicationAPI;
    }

    /**
     * @return the API on the call; null once the event left the server
     */
    public ManagementAPI getManagementAPI()
    {
        return managementAPI;
    }
}
