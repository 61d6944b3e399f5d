package com.lanrenor.server.logger.events;

/**
 * This interface contains all the necessary IDs of all the events of logged event
 * types. It is extended by the individual classes which actually encapsulate the
 * activity.
 */
public interface IEventIDs {

    // event ID for this event.
    public static final String GLOBAL_SYSTEM_ERROR_EVENT_ID = "globalError";

    /**
     * These values are compared as plain strings against LoggerEvent.getID(), so changing one
     * changes the ID every event of that kind reports. CatchEvent and ContextServiceEvent pass
     * literals that must stay equal to CATCH_EVENT_ID and CUSTOM_CONTEXT_SERVICE_ID.
     */
    public static final String GLOBAL_INVALID_REQUEST_EVENT_ID = "globalInvalidRequest";

    public static final String GLOBAL_CALL_EVENT_ID = "globalCall";

    public static final String GLOBAL_ADMINISTRATION_EVENT_ID = "globalAdmin";

    public static final String GLOBAL_ADMINISTRATION_ERROR_EVENT_ID = "globalAdminError";


    // This event deals with activity for the overall application (not global)
    public static final String APPLICATON_ADMINISTRATION_EVENT_ID = "appAdmin";
    // Duplicate ID with the corrected spelling
    public static final String APPLICATION_ADMINISTRATION_EVENT_ID = "appAdmin";
    /**
     * Each misspelled name has the same value as its corrected twin, so IDs built from either
     * compare equal. Removing either name breaks any code that refers to it, but the value itself
     * stays.
     */
    public static final String APPLICATON_ADMINISTRATION_ERROR_EVENT_ID = "appAdminError";
    // Duplicate ID with the corrected spelling
    public static final String APPLICATION_ADMINISTRATION_ERROR_EVENT_ID = "appAdminError";

    // Event ID for the HTTP Request event. This event is triggered when our 
    // Application Server issues an HTTP Request to some website.
    public static final String HTTP_REQUEST_EVENT_ID = "httpRequest";

    // Event ID for the HTTP Response event. This event is triggered in the same
    // manner as the HTTP_REQUEST_EVENT but is only triggered if and when the
    // Application Server receives a response from the website it had previously requested from.
    public static final String HTTP_RESPONSE_EVENT_ID = "httpResponse";

    // event ID for this event.
    public static final String START_EVENT_ID = "start";

    // event ID for this event.
    public static final String END_EVENT_ID = "end";

    // event ID for this event.
    public static final String ON_CALL_START_EVENT_ID = "onCallStart";

    // event ID for this event.
    public static final String ON_CALL_END_EVENT_ID = "onCallEnd";

    // event ID for this event.
    public static final String CUSTOM_EVENT_ID = "custom";

    // Context Service event.  Contains the pod action and the return code from the pod action.
    public static final String CUSTOM_CONTEXT_SERVICE_ID = "contextService";
    
    // Custom SMS event from writing to the outbound queue
    public static final String CUSTOM_SMS_EVENT_ID = "sms";
    
    // event ID for this event.
    public static final String HOTLINK_EVENT_ID = "hotlink";

    // event ID for this event.
    public static final String HOTEVENT_EVENT_ID = "hotevent";

    // event ID for this event.
    public static final String WARNING_EVENT_ID = "warning";

    // event ID for this event.
    public static final String ELEMENT_ENTER_EVENT_ID = "elementEnter";

    // event ID for this event.
    public static final String ELEMENT_EXIT_EVENT_ID = "elementExit";

    // event ID for this event.
    public static final String ELEMENT_FLAG_EVENT_ID = "elementFlag";

    // event ID for this event.
    public static final String ELEMENT_DEFAULT_INTERACTION_EVENT_ID = "defaultInteraction";

    // event ID for this event.
    public static final String ELEMENT_DATA_EVENT_ID = "elementData";

    // event ID for this event.
    public static final String SESSION_DATA_EVENT_ID = "sessionData";

    // event ID for this event.
    public static final String SYSTEM_ERROR_EVENT_ID = "systemError";

    // event ID for this event.
    public static final String JAVA_API_ERROR_EVENT_ID = "javaApiError";

    // event ID for this event.
    public static final String XML_API_ERROR_EVENT_ID = "xmlApiError";

    // event ID for this event.
    public static final String VXML_ERROR_EVENT_ID = "vxmlError";

    // event ID for this event.
    public static final String VXML_SESSION_TIMEOUT_EVENT_ID = "vxmlSessionTimeout";
    
    // Catch thrown
    public static final String CATCH_EVENT_ID = "catch";
}
