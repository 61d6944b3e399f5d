/*
 * Writes each call event it receives as one delimited line of the dated activity log, after
 * reading its format and the event IDs to listen for from its XML configuration. initialize fills
 * eventsToListenFor from the configuration, and log then turns each event into the columns of a
 * line, using describe for the last column. describe passes any event type it does not handle
 * itself to the error logger's describer.
 */
package com.lanrenor.logger.application.activity;

import com.lanrenor.core.xml.XmlAccessUtil;
import com.lanrenor.logger.application.error.ApplicationErrorLogger;
import com.lanrenor.server.global.LoggerApplicationAPI;
import com.lanrenor.server.logger.ApplicationLoggerBase;
import com.lanrenor.server.logger.events.ActivityEvent;
import com.lanrenor.server.logger.events.ApplicationEvent;
import com.lanrenor.server.logger.events.CustomEvent;
import com.lanrenor.server.logger.events.DefaultInteractionEvent;
import com.lanrenor.server.logger.events.ElementDataEvent;
import com.lanrenor.server.logger.events.ElementEvent;
import com.lanrenor.server.logger.events.ElementExitEvent;
import com.lanrenor.server.logger.events.EndEvent;
import com.lanrenor.server.logger.events.EventException;
import com.lanrenor.server.logger.events.HoteventEvent;
import com.lanrenor.server.logger.events.HotlinkEvent;
import com.lanrenor.server.logger.events.StartEvent;
import com.lanrenor.server.logger.events.WarningEvent;

import java.io.File;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The activity logger: it writes what the calls of the application do to
 * <code>activity_log&lt;date&gt;.txt</code> in its logs folder, one delimited
 * line per event (date, session ID, element, event ID, description) in the
 * format of its configuration (ActivityLoggerConfig.dtd). It listens for the
 * event IDs of the level that the configuration's scope names.
 */
public class ActivityLogger extends ApplicationLoggerBase {

	@Override
	public void initialize(File configurationFile, LoggerApplicationAPI api) throws EventException {
		// readFormat reads the configuration file, and the scope element under the node it returns
		// holds both the level to log and the level definitions.
		Node scope = XmlAccessUtil.getChildTag("scope", readFormat(configurationFile));
		String level = ((Element) scope).getAttribute("logging_level");
		// Every level definition whose name equals the scope's logging_level is used, so if
		// several definitions share that name, the events of all of them are added.
		for (Object definition : XmlAccessUtil.getAllChildTags("level",
				XmlAccessUtil.getChildTag("definitions", scope))) {
			if (level.equals(((Element) definition).getAttribute("name"))) {
				for (Object event : XmlAccessUtil.getAllChildTags("event", (Node) definition)) {
					eventsToListenFor.add(((Element) event).getAttribute("id"));
				}
			}
		}
	}

	@Override
	public void log(ApplicationEvent event) throws EventException {
		// The element column is "" for events that are not ElementEvents, and no exception goes
		// with the line; the cast requires every event received here to be an ActivityEvent.
		writeLine("activity_log", event.getTimestamp(), null,
				((ActivityEvent) event).getLoggerAPI().getSessionId(),
				event instanceof ElementEvent ? ((ElementEvent) event).getElementName() : "",
				event.getID(), describe(event));
	}

	/*
	 * The description of an event: what the call did, or the message of an error.
	 */
	private static String describe(ApplicationEvent event) {
		// The first matching type decides the text; for example, a StartEvent with ani 1000 and
		// dnis 2000 gives "ani 1000 dnis 2000".
		if (event instanceof StartEvent) {
			return "ani " + ((StartEvent) event).getAni() + " dnis " + ((StartEvent) event).getDnis();
		} else if (event instanceof EndEvent) {
			return ((EndEvent) event).getHowCallEnded() + " " + ((EndEvent) event).getCallResult();
		} else if (event instanceof ElementExitEvent) {
			return ((ElementExitEvent) event).getExitState();
		} else if (event instanceof HotlinkEvent) {
			return ((HotlinkEvent) event).getHotlinkName();
		} else if (event instanceof HoteventEvent) {
			return ((HoteventEvent) event).getHoteventName();
		} else if (event instanceof WarningEvent) {
			return ((WarningEvent) event).getWarningMessage();
		} else if (event instanceof CustomEvent) {
			// A custom event named lang with the value en gives "lang=en".
			return ((CustomEvent) event).getName() + "=" + ((CustomEvent) event).getValue();
		} else if (event instanceof ElementDataEvent) {
			return ((ElementDataEvent) event).getElementDataName() + "="
					+ ((ElementDataEvent) event).getElementDataValue();
		} else if (event instanceof DefaultInteractionEvent) {
			return ((DefaultInteractionEvent) event).getVoiceXMLHistory();
		} else if (event instanceof ElementEvent) {
			// An element event of none of the types above has no description.
			return "";
		}
		// Any remaining event is described as an error event by the error logger.
		return ApplicationErrorLogger.describe(event);
	}

	@Override
	public void destroy(LoggerApplicationAPI api) {
	}
}
