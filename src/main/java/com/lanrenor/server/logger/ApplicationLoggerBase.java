package com.lanrenor.server.logger;

import com.cisco.ccbu.infra.util.LogUtil;
import com.lanrenor.core.xml.XmlAccessUtil;
import com.lanrenor.server.controller.DirectoryStructure;
import com.lanrenor.server.global.LoggerApplicationAPI;
import com.lanrenor.server.logger.events.ApplicationEvent;
import com.lanrenor.server.logger.events.EventException;
import com.lanrenor.server.logger.events.IEventIDs;
import com.lanrenor.server.logger.events.LoggerEvent;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class ApplicationLoggerBase extends LoggerBase implements IEventIDs {

	protected String appName = null;
	private boolean enforceCallEventOrder = false;
	private boolean consoleLoggingEnabled = false;

	// The line format of a logger that writes files, from the <format> of its configuration
	private String delimiter = ",";
	private boolean removeDelimiterFromContent = true;
	private boolean printStackTraces = false;
	/**
	 * These defaults hold until readFormat runs. A subclass that never calls it writes
	 * comma-separated lines with millisecond dates and strips commas from the fields.
	 */
	private String datePattern = "MM/dd/yyyy HH:mm:ss.SSS";
	
	/**
	 * The order matters. The instance name and appName are set before initialize, so a subclass's
	 * initialize can already use getLogFileDirectory, which needs both, and
	 * enforceCallEventOrder().
	 */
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
		
	/**
	 * Only ApplicationEvents may reach an application logger, or the cast fails. Both hooks run on
	 * the same thread as log. If log throws, doPostLogActivity is skipped.
	 */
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
		// Calendar.MONTH counts from 0, hence the +1. %02d pads, so the ninth day gives 09. The
		// directory and logName are joined with no separator, which is why writeLine prefixes
		// File.separator.
		return String.format("%s%s%d-%02d-%02d%s.txt", 
									getLogFileDirectory(), 
									logName, 
									timestamp.get(Calendar.YEAR),
									timestamp.get(Calendar.MONTH) + 1,
									timestamp.get(Calendar.DAY_OF_MONTH),
									suffix);
	}

	/**
	 * Reads the line format (the <code>format</code> element: delimiter,
	 * remove_delimiter_from_content, date_format, date_granularity,
	 * print_stack_traces) of a logger configuration.
	 * 
	 * @param configurationFile	the logger's configuration file
	 * @return the configuration's root element, for the rest of its settings
	 * @throws EventException if the file cannot be read
	 */
	protected Element readFormat(File configurationFile) throws EventException {
		try {
			Document doc = XmlAccessUtil.getDocument(configurationFile);
			Element format = (Element) XmlAccessUtil.getChildTag("format", doc.getDocumentElement());
			delimiter = format.getAttribute("delimiter");
			// Only the exact text "true" turns these on. Any other value, or a missing attribute,
			// turns them off rather than keeping the default of removeDelimiterFromContent.
			removeDelimiterFromContent = "true".equals(format.getAttribute("remove_delimiter_from_content"));
			printStackTraces = "true".equals(format.getAttribute("print_stack_traces"));
			// For example, date_format "iso" with date_granularity "milliseconds" gives
			// yyyy-MM-dd'T'HH:mm:ss.SSS. Any other pair of values gives MM/dd/yyyy HH:mm:ss
			// without milliseconds, unlike the field default.
			datePattern = ("iso".equals(format.getAttribute("date_format")) ? "yyyy-MM-dd'T'HH:mm:ss" : "MM/dd/yyyy HH:mm:ss")
					+ ("milliseconds".equals(format.getAttribute("date_granularity")) ? ".SSS" : "");
			return doc.getDocumentElement();
		} catch (Exception e) {
			// Any failure, a malformed file included, is wrapped with the file and the logger
			// name, so init fails with an EventException.
			throw new EventException("The configuration " + configurationFile + " of the logger " + instanceName
					+ " could not be read.", e);
		}
	}

	/**
	 * Appends a line to the logger's file of the day (see {@link #getLogFilePath(String, Calendar)}):
	 * the date of the event and the fields, separated by the delimiter, then the
	 * stack trace of the exception when the format asks for it.
	 * 
	 * @param logName	the name of the log file, without the date
	 * @param date		the date of the event
	 * @param exception	the exception of the event, or null
	 * @param fields	the contents of the line after the date
	 * @throws EventException if the file cannot be written
	 */
	protected synchronized void writeLine(String logName, Calendar date, Throwable exception, String... fields)
			throws EventException {
		// The method is synchronized, so lines from concurrent events of one logger instance never
		// interleave in its file.
		StringBuilder line = new StringBuilder(new SimpleDateFormat(datePattern).format(date.getTime()));
		for (String field : fields) {
			String content = field == null ? "" : field;
			// A null field is written as empty. With delimiter "," and stripping on, the field
			// "a,b" becomes "ab", so each delimiter in the line starts exactly one field.
			line.append(delimiter).append(removeDelimiterFromContent ? content.replace(delimiter, "") : content);
		}
		line.append(System.lineSeparator());
		if (printStackTraces && exception != null) {
			// The stack trace follows the line separator, so it goes on its own lines beneath the
			// entry.
			line.append(LogUtil.stackTrace(exception));
		}
		if (consoleLoggingEnabled) {
			System.out.print(line);
		}
		// The file is opened in append mode and closed after each line. The event's date, not the
		// current time, picks the file, so a new day starts a new file with no rollover step.
		try (FileWriter writer = new FileWriter(getLogFilePath(File.separator + logName, date), true)) {
			writer.write(line.toString());
		} catch (IOException e) {
			throw new EventException("The logger " + instanceName + " could not write its log.", e);
		}
	}
	
	public boolean enforceCallEventOrder () {
		return this.enforceCallEventOrder;
	}
	
	/**
	 * This default does nothing. A subclass that buffers its output overrides it.
	 */
	public void writeAllLogsToDisk(ApplicationEvent event, StringBuffer buffer) throws Exception {
	}
}
