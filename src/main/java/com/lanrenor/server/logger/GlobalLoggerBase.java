package com.lanrenor.server.logger;

import com.lanrenor.server.controller.DirectoryStructure;
import com.lanrenor.server.global.LoggerGlobalAPI;
import com.lanrenor.server.logger.events.EventException;
import com.lanrenor.server.logger.events.GlobalEvent;
import com.lanrenor.server.logger.events.IEventIDs;
import com.lanrenor.server.logger.events.LoggerEvent;

import java.io.File;

/**
 * Base class of the global loggers, the loggers named in the global
 * configuration that log the events of the whole server (calls, administration,
 * global errors) rather than those of one application.
 */
public abstract class GlobalLoggerBase extends LoggerBase implements IEventIDs {

	public void init(String loggerInstanceName, File configurationFile, LoggerGlobalAPI api) throws EventException {
		// call the base class: type 2 is a global logger
		super.init(2, loggerInstanceName);

		// now initialize the rest
		this.initialize(configurationFile, api);
	}

	/**
	 * This is where the logger will log the entries to the log medium
	 *
	 * @param event the event that is to be logged
	 * @throws EventException if writing to the log failed
	 */
	public abstract void log(GlobalEvent event) throws EventException;

	public abstract void initialize(File configurationFile, LoggerGlobalAPI api) throws EventException;

	public abstract void destroy(LoggerGlobalAPI api);

	@Override
	protected void runLogger(LoggerEvent event) throws EventException
	{
		// Only GlobalEvents may reach a global logger, or the cast fails. Unlike application
		// loggers, there are no pre- or post-log hooks here.
		log((GlobalEvent) event);
	}

	@Override
	public String getLogFileDirectory()
	{
		// The directory depends on the instance name alone, so each global logger instance writes
		// to its own directory.
		return DirectoryStructure.getInstance().getGlobalLoggerLogsDirectory(instanceName);
	}
}
