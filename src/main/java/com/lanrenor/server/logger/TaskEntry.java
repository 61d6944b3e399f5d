/*
 * Holds an application logger, its event and the text buffer for one task passed to
 * LoggerManager.addTasktoQueue.
 */
package com.lanrenor.server.logger;

import com.lanrenor.server.logger.events.ApplicationEvent;

public class TaskEntry {

	
	public TaskEntry(ApplicationLoggerBase appLogger, ApplicationEvent event, StringBuffer buffer) {
		this.appLogger = appLogger;
		this.event = event;
		this.logBuffer = buffer;
	}
	
	public ApplicationLoggerBase appLogger =null;
	public ApplicationEvent event;
	public StringBuffer logBuffer;

}
