package com.lanrenor.server.logger;

import com.lanrenor.server.logger.events.EventException;
import com.lanrenor.server.logger.events.LoggerEvent;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Common base of the application and the global loggers. It holds the logger's
 * instance name, its type and the IDs of the events it listens for; the
 * subclasses fill <code>eventsToListenFor</code> while they initialize.
 */
public abstract class LoggerBase {

	protected String instanceName = null;

	/** The IDs of the events this logger is sent. */
	protected Set<String> eventsToListenFor = Collections.synchronizedSet(new HashSet<String>());

	// 1 = application logger, 2 = global logger
	private int loggerType = 0;

	/**
	 * Sets the type and the instance name of the logger.
	 *
	 * @param type					1 for an application logger, 2 for a global logger
	 * @param loggerInstanceName	the name of the logger instance
	 */
	protected void init(int type, String loggerInstanceName) {
		this.loggerType = type;
		this.instanceName = loggerInstanceName;
	}

	public String getLoggerInstanceName() {
		return instanceName;
	}

	public int getLoggerType() {
		return loggerType;
	}

	/**
	 * @return the IDs of the events this logger listens for (read-only view)
	 */
	public Set<String> getEventsListeningFor() {
		// This is a read-only view, not a copy, so events added later show in it.
		return Collections.unmodifiableSet(eventsToListenFor);
	}

	/**
	 * Hands one event to the logger.
	 *
	 * @param event the event to log
	 * @throws EventException if the logger failed to log the event
	 */
	protected abstract void runLogger(LoggerEvent event) throws EventException;

	/**
	 * @return the directory the logger writes its files into
	 */
	public abstract String getLogFileDirectory();
}
