package com.lanrenor.server.management;

import java.util.Observable;

/**
 * Tells the management observers (the JMX beans and the OAMPManager) about the
 * start and the end of every call (ManagementCallStartEvent,
 * ManagementCallEndEvent).
 */
public class ApplicationEventActivityManager extends Observable {

	private static final ApplicationEventActivityManager instance = new ApplicationEventActivityManager();

	private ApplicationEventActivityManager() {
	}

	public static ApplicationEventActivityManager getInstance() {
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
