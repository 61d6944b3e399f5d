package com.lanrenor.server.logger;

import com.lanrenor.server.controller.LanrenorServerConfiguration;
import com.lanrenor.server.logger.events.LoggerEvent;
import com.lanrenor.server.session.ControllerData;

/**
 * This class is the help class to contain the reference to the events object and where the content should be stored.
 *
 */
public class Content {

	public LoggerEvent event = null;
	public LoggerBase logger = null;
	/**
	 * True for an activity event, false for a system event.
	 */
	public boolean activityEvent; // is activity event or system event
	public ControllerData data = null;
	public LanrenorServerConfiguration serverConfig = null;

	
	/**
	 * Fields are stored as given, with no null checks.
	 */
	public Content (LoggerEvent theEvent, LoggerBase theLogger, boolean isEventActivity, LanrenorServerConfiguration theServerConfig , ControllerData theControllerData) {
		this.event = theEvent;
		this.logger = theLogger;
		this.activityEvent = isEventActivity;
		this.serverConfig = theServerConfig;
		this.data = theControllerData;
	}
}
