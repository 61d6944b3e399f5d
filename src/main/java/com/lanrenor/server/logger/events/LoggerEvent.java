package com.lanrenor.server.logger.events;

import java.util.Calendar;
import java.util.HashSet;

/**
 * Base class for all events that allows for some commonalities to be simplified.
 */
public abstract class LoggerEvent implements IEventIDs {
    
    /**
     * Lists the known event ID strings. An ID is in the set only if it is added below. The
     * misspelled and corrected administration constants share one value, so one add covers both.
     * The capacity 27 is only a sizing hint; 29 adds follow.
     */
    public static final HashSet<String> ALL_EVENT_IDS = new HashSet<String>(27);
    static {
        ALL_EVENT_IDS.add(GLOBAL_ADMINISTRATION_EVENT_ID);
        ALL_EVENT_IDS.add(APPLICATION_ADMINISTRATION_EVENT_ID);
        ALL_EVENT_IDS.add(HTTP_REQUEST_EVENT_ID);
        ALL_EVENT_IDS.add(HTTP_RESPONSE_EVENT_ID);
        ALL_EVENT_IDS.add(START_EVENT_ID);
        ALL_EVENT_IDS.add(END_EVENT_ID);
        ALL_EVENT_IDS.add(CUSTOM_EVENT_ID);
        ALL_EVENT_IDS.add(HOTLINK_EVENT_ID);
        ALL_EVENT_IDS.add(HOTEVENT_EVENT_ID);
        ALL_EVENT_IDS.add(WARNING_EVENT_ID);
        ALL_EVENT_IDS.add(ELEMENT_ENTER_EVENT_ID);
        ALL_EVENT_IDS.add(ELEMENT_EXIT_EVENT_ID);
        ALL_EVENT_IDS.add(ELEMENT_FLAG_EVENT_ID);
        ALL_EVENT_IDS.add(ELEMENT_DEFAULT_INTERACTION_EVENT_ID);
        ALL_EVENT_IDS.add(ELEMENT_DATA_EVENT_ID);
        ALL_EVENT_IDS.add(ON_CALL_START_EVENT_ID);
        ALL_EVENT_IDS.add(ON_CALL_END_EVENT_ID);
        ALL_EVENT_IDS.add(SYSTEM_ERROR_EVENT_ID);
        ALL_EVENT_IDS.add(JAVA_API_ERROR_EVENT_ID);
        ALL_EVENT_IDS.add(XML_API_ERROR_EVENT_ID);
        ALL_EVENT_IDS.add(VXML_ERROR_EVENT_ID);
        ALL_EVENT_IDS.add(GLOBAL_INVALID_REQUEST_EVENT_ID);
        ALL_EVENT_IDS.add(GLOBAL_ADMINISTRATION_ERROR_EVENT_ID);
        ALL_EVENT_IDS.add(GLOBAL_SYSTEM_ERROR_EVENT_ID);
        ALL_EVENT_IDS.add(GLOBAL_CALL_EVENT_ID);
        ALL_EVENT_IDS.add(VXML_SESSION_TIMEOUT_EVENT_ID);
        ALL_EVENT_IDS.add(CATCH_EVENT_ID);
        ALL_EVENT_IDS.add(CUSTOM_CONTEXT_SERVICE_ID);
        ALL_EVENT_IDS.add(CUSTOM_SMS_EVENT_ID);
    }

    // Member data
    protected String id = null;
    protected Calendar timestamp = null;

    /**
     * Standard constructor. The ID of the event is passed along with the timestamp.
     */
    public LoggerEvent(String eventID, Calendar eventTimestamp) {
        // Both values are stored as given, and null is not rejected. The Calendar reference is
        // kept, not copied, so later changes to it show through getTimestamp.
        id = eventID;
        timestamp = eventTimestamp;
    }

    /**
     * A specific ID to indicate exactly what type of event this actually is.
     */
    public String getID() {
        return id;
    }

    /**
     * Indicates the Calendar object which denotes the instance of time
     * when this event occurred.
     */
    public Calendar getTimestamp() {
        return timestamp;
    }
}
