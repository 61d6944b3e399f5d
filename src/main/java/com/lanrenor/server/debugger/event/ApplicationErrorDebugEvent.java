package com.lanrenor.server.debugger.event;

import com.lanrenor.server.global.ApplicationAPI;
import com.lanrenor.server.logger.events.IEventIDs;
import com.lanrenor.server.session.ManagementAPI;

/**
 * An error during a call: an error of a Java API component (ID "javaApiError"),
 * a VoiceXML error reported by the browser ("vxmlError") or an error of the
 * server itself ("systemError").
 */
public class ApplicationErrorDebugEvent extends ActivityDebugEvent
{
    private static final long serialVersionUID = 1L;

    private final String elementName;
    private final String errorMessage;
    private final String voiceXMLEvent;
    /**
     * The exception is serialized with the event, so everything it refers to has to be
     * serializable.
     */
    private final Throwable exception;

    /**
     * An error of a Java API component.
     */
    public ApplicationErrorDebugEvent(long eventTimestamp, String applicationName,
            ApplicationAPI applicationAPI, ManagementAPI managementAPI,
            String elementName, String errorMessage, Throwable exception)
    {
        this(IEventIDs.JAVA_API_ERROR_EVENT_ID, eventTimestamp, applicationName, applicationAPI, managementAPI,
                elementName, errorMessage, null, exception);
    }

    /**
     * A VoiceXML error reported by the browser.
     */
    public ApplicationErrorDebugEvent(long eventTimestamp, String applicationName,
            ApplicationAPI applicationAPI, ManagementAPI managementAPI,
            String elementName, String voiceXMLEvent, String errorMessage)
    {
        this(IEventIDs.VXML_ERROR_EVENT_ID, eventTimestamp, applicationName, applicationAPI, managementAPI,
                elementName, errorMessage, voiceXMLEvent, null);
    }

    /**
     * An error of the server itself.
     */
    public ApplicationErrorDebugEvent(long eventTimestamp, String applicationName,
            ApplicationAPI applicationAPI, ManagementAPI managementAPI, Throwable exception)
    {
        // The message is taken from the exception. It is null when there is no exception, and it
        // can also be null when the exception has no message.
        this(IEventIDs.SYSTEM_ERROR_EVENT_ID, eventTimestamp, applicationName, applicationAPI, managementAPI,
                null, (exception == null) ? null : exception.getMessage(), null, exception);
    }

    /**
     * This is the only constructor that sets the fields; the public ones choose the event ID. Note
     * that the VoiceXML constructor takes voiceXMLEvent before errorMessage, while this one takes
     * errorMessage first.
     */
    private ApplicationErrorDebugEvent(String id, long eventTimestamp, String applicationName,
            ApplicationAPI applicationAPI, ManagementAPI managementAPI,
            String elementName, String errorMessage, String voiceXMLEvent, Throwable exception)
    {
        super(id, eventTimestamp, applicationName, applicationAPI, managementAPI);
        this.elementName = elementName;
        this.errorMessage = errorMessage;
        this.voiceXMLEvent = voiceXMLEvent;
        this.exception = exception;
    }

    /**
     * @return the element the error occurred in, or null
     */
    public String getElementName()
    {
        return elementName;
    }

    public String getErrorMessage()
    {
        return errorMessage;
    }

    /**
     * @return the name of the VoiceXML error event, for a VoiceXML error
     */
    public String getVoiceXMLEvent()
    {
        return voiceXMLEvent;
    }

    /**
     * @return the exception behind the error, if any
     */
    public Throwable getException()
    {
        return exception;
    }
}
