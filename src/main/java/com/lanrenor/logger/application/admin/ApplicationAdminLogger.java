package com.lanrenor.logger.application.admin;

import com.lanrenor.server.global.LoggerApplicationAPI;
import com.lanrenor.server.logger.ApplicationLoggerBase;
import com.lanrenor.server.logger.events.ApplicationAdminEvent;
import com.lanrenor.server.logger.events.ApplicationEvent;
import com.lanrenor.server.logger.events.EventException;

import java.io.File;

/**
 * The application administration logger: it writes the administration events
 * of the application (its deployment at the server's start or by the
 * administrator, update, suspend, resume, release) to
 * <code>admin_history&lt;date&gt;.txt</code> in its logs folder, one line each
 * (date, action, result). It has no configuration.
 */
public class ApplicationAdminLogger extends ApplicationLoggerBase {

	// The actions, by the activity type of ApplicationAdminEvent
	private static final String[] ACTIONS = { "", "deploy", "update", "suspend", "resume", "release",
			"server_start", "update_common_classes" };

	@Override
	public void initialize(File configurationFile, LoggerApplicationAPI api) throws EventException {
		// Only administration events are logged, and the configuration file is ignored.
		eventsToListenFor.add(APPLICATION_ADMINISTRATION_EVENT_ID);
	}

	@Override
	public void log(ApplicationEvent event) throws EventException {
		ApplicationAdminEvent adminEvent = (ApplicationAdminEvent) event;
		// The activity type indexes ACTIONS directly: 1 gives "deploy" and 7 gives
		// "update_common_classes". A type outside 0 to 7 throws ArrayIndexOutOfBoundsException.
		writeLine("admin_history", event.getTimestamp(), null, ACTIONS[adminEvent.getActivityType()],
				adminEvent.getActivityValue());
	}

	@Override
	public void destroy(LoggerApplicationAPI api) {
	}
}
