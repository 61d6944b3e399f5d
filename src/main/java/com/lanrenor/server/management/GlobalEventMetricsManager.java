package com.lanrenor.server.management;

import java.util.Observable;

/**
 * Tells the management observers (the JMX beans and the OAMPManager) about the
 * metrics of the server, such as the time taken to answer each HTTP request
 * (ManagementHttpResponseTimeEvent).
 */
public class GlobalEventMetricsManager extends Observable {

	private static final GlobalEventMetricsManager instance = new GlobalEventMetricsManager();

	private GlobalEventMetricsManager() {
	}

	public static GlobalEventMetricsManager getInstance() {
		return instance;
	}

	/**
	 * Passes the event to every observer.
	 */
	@Override
	public synchronized void notifyObservers(Object arg) {
		// Observable notifies only when the changed flag is set. The lock keeps concurrent callers
		// from clearing each other's flag.
		setChanged();
		super.notifyObservers(arg);
	}
}
