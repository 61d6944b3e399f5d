package com.lanrenor.logger.application.error;

import com.lanrenor.server.global.LoggerApplicationAPI;
import com.lanrenor.server.logger.ApplicationLoggerBase;
import com.lanrenor.server.logger.events.ActivityEvent;
import com.lanrenor.server.logger.events.ApplicationAdminErrorEvent;
import com.lanrenor.server.logger.events.ApplicationEvent;
import com.lanrenor.server.logger.events.EventException;
import com.lanrenor.server.logger.events.JavaAPIErrorEvent;
import com.lanrenor.server.logger.events.SystemErrorEvent;
import com.lanrenor.server.logger.events.VoiceXMLErrorEvent;
import com.lanrenor.server.logger.events.XMLAPIErrorEvent;

import java.io.File;

/**
 * The application error logger: it writes the application's error events
 * (system, Java API, XML API and VoiceXML errors of the calls, and errors of
 * the application's administration) to <code>error_log&lt;date&gt;.txt</code>
 * in its logs folder, one delimited line each (date, session ID, event ID,
 * description) in the format of its configuration
 * (ApplicationErrorLoggerConfig.dtd).
 */
public class ApplicationErrorLogger extends ApplicationLoggerBase {

	@Override
	public void initialize(File configurationFile, LoggerApplicationAPI api) throws EventException {
		// The format is read for its side effect, and the returned node is not used. This must
		// happen before any line is written.
		readFormat(configurationFile);
		eventsToListenFor.add(SYSTEM_ERROR_EVENT_ID);
		eventsToListenFor.add(JAVA_API_ERROR_EVENT_ID);
		eventsToListenFor.add(XML_API_ERROR_EVENT_ID);
		eventsToListenFor.add(VXML_ERROR_EVENT_ID);
		eventsToListenFor.add(APPLICATION_ADMINISTRATION_ERROR_EVENT_ID);
	}

	@Override
	public void log(ApplicationEvent event) throws EventException {
		// XML API and VoiceXML errors carry no exception, so null is passed to writeLine for them.
		Throwable exception = null;
		if (event instanceof SystemErrorEvent) {
			exception = ((SystemErrorEvent) event).getException();
		} else if (event instanceof JavaAPIErrorEvent) {
			exception = ((JavaAPIErrorEvent) event).getException();
		} else if (event instanceof ApplicationAdminErrorEvent) {
			exception = ((ApplicationAdminErrorEvent) event).getException();
		}
		// Events that are not ActivityEvents have no call, so their session ID column is empty.
		writeLine("error_log", event.getTimestamp(), exception,
				event instanceof ActivityEvent ? ((ActivityEvent) event).getLoggerAPI().getSessionId() : "",
				event.getID(), describe(event));
	}

	/**
	 * @return the message of an error event, with the element it occurred in
	 *         and the VoiceXML event where the event has them
	 */
	public static String describe(ApplicationEvent event) {
		// This is public because ActivityLogger uses it for events outside its own types.
		if (event instanceof SystemErrorEvent) {
			return ((SystemErrorEvent) event).getErrorMessage();
		} else if (event instanceof JavaAPIErrorEvent) {
			return "element " + ((JavaAPIErrorEvent) event).getElementOccurredIn() + ": "
					+ ((JavaAPIErrorEvent) event).getErrorMessage();
		} else if (event instanceof XMLAPIErrorEvent) {
			return "element " + ((XMLAPIErrorEvent) event).getElementOccurredIn() + ": "
					+ ((XMLAPIErrorEvent) event).getErrorMessage();
		} else if (event instanceof VoiceXMLErrorEvent) {
			return "element " + ((VoiceXMLErrorEvent) event).getElementOccurredIn() + ": "
					+ ((VoiceXMLErrorEvent) event).getVoiceXMLEvent() + " "
					+ ((VoiceXMLErrorEvent) event).getErrorMessage();
		}
		// Any other event is taken to be an ApplicationAdminErrorEvent. Other types throw
		// ClassCastException here.
		return ((ApplicationAdminErrorEvent) event).getErrorMessage();
	}

	@Override
	public void destroy(LoggerApplicationAPI api) {
	}
}
