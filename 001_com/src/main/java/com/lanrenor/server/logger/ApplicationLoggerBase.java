package com.lanrenor.server.logger;

import com.lanrenor.server.controller.DirectoryStructure;
import com.lanrenor.server.global.LoggerApplicationAPI;
import com.lanrenor.server.logger.events.ApplicationEvent;
import com.lanrenor.server.logger.events.EventException;
import com.lanrenor.server.logger.events.IEventIDs;
import com.lanrenor.server.logger.events.LoggerEvent;

import java.io.File;
import java.util.Calendar;

public abstract class ApplicationLoggerBase extends LoggerBase implements IEventIDs {

	protected String appName = null;
	private boolean enforceCallEventOrder = false;
	private boolean consoleLoggingEnabled = false;
	
	public void init (String loggerInstanceName, boolean doEnforceCallEventOrder, File configurationFile, String applicationName, LoggerApplicationAPI api) throws EventException {
		// call the base class
		super.init(1, loggerInstanceName);
		
		this.appName = applicationName;
		this.enforceCallEventOrder = doEnforceCallEventOrder;
		
		// now initialize the rest
		this.initialize(configurationFile, api);
	}

	public boolean isConsoleLoggingEnabled() {
		return consoleLoggingEnabled;
	}

	public void setConsoleLoggingEnabled(boolean consoleLoggingEnabled) {
		this.consoleLoggingEnabled = consoleLoggingEnabled;
	}
	
	/**
	 * This is where the logger will log the entries to the log medium
	 * 
	 * @param event the event that is to be logged.  this object is from a controller thread.  saving the reference to this object is ok.
	 * @throws EventException if writing to the log file failed
	 */
	public abstract void log(ApplicationEvent event) throws EventException;
	
	public abstract void initialize(File configurationFile, LoggerApplicationAPI api) throws EventException;
	
	public abstract void destroy(LoggerApplicationAPI api);
		
	@Override
	protected void runLogger(LoggerEvent event) throws EventException
	{
		// first do pre-log activity
		doPreLogActivity((ApplicationEvent) event);
		
		// then log the event
		log((ApplicationEvent) event);
		
		// lastly, do post-log activity
		doPostLogActivity((ApplicationEvent) event);
	}

	/**
	 * This method is only a hook for the subclasses to override.
	 */
	protected void doPreLogActivity(ApplicationEvent event) {
		// method only hook for subclasses
	}

	/**
	 * This method is only a hook for the subclasses to override.
	 */
	protected void doPostLogActivity(ApplicationEvent event) {
		// method only hook for subclasses
	}
	
	public String getApplicationName() {
		return appName;
	}
	
	@Override
	public String getLogFileDirectory()
	{
		return DirectoryStructure.getInstance().getApplicationLoggerFileDirectory(appName, instanceName);
	}
	
	/**
	 * Build the path to a log file.
	 * 
	 * @param logName	the log file name without a path but with <i>&lt;appdeploydir&gt;/&lt;applicationname&gt;</i>
	 * @param timestamp	a <code>Calendar</code> instance representing the timestamp suffixed to log files
	 * @return the path to the log file: <i>/some/path/some/more/path/&lt;logName&gt;&lt;timestamp in yyyy-mm-dd format&gt;</i>
	 */
	public String getLogFilePath(String logName, Calendar timestamp)
	{
		return getLogFilePath(logName, timestamp, "");
	}
	
	/**
	 * Build the path to a log file with a suffix.
	 * 
	 * @param logName	the log file name without a path but with <i>&lt;appdeploydir&gt;/&lt;applicationname&gt;</i>
	 * @param timestamp	a <code>Calendar</code> instance representing the timestamp suffixed to log files
	 * @param suffix	a string to place before the <i>.txt</i> extension
	 * @return the path to the log file: <i>/some/path/some/more/path/&lt;logName&gt;&lt;timestamp in yyyy-mm-dd format&gt;&lt;suffix&gt;.txt</i>
	 */
	public String getLogFilePath(String logName, Calendar timestamp, String suffix)
	{
		return String.format("%s%s%d-%02d-%02d%s.txt", 
									getLogFileDirectory(), 
									logName, 
									timestamp.get(Calendar.YEAR),
									timestamp.get(Calendar.MONTH) + 1,
									timestamp.get(Calendar.DAY_OF_MONTH),
									suffix);
	}

	
	public boolean enforceCallEventOrder () {
		return this.enforceCallEventOrder;
	}
	
	public void writeAllLogsToDisk(ApplicationEvent event, StringBuffer buffer) throws Exception {
	}
}
