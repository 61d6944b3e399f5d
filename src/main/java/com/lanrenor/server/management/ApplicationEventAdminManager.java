package com.lanrenor.server.management;

import java.util.Observable;

/**
 * Tells the management observers (the JMX beans and the OAMPManager) about the
 * administration activities on the applications (ManagementApplicationAdminEvent).
 */
public class ApplicationEventAdminManager extends Observable {

	private static final ApplicationEventAdminManager instance = new ApplicationEventAdminManager();

	private ApplicationEventAdminManager() {
	}

	public static ApplicationEventAdminManager getInstance() {
		return instance;
	}

	/**
	 * Passes the event to every observer.
	 */
	@Override
	public void notifyObservers(Object arg) {
		// Observable notifies only when the changed flag is set and clears it afterwards, so the
		// flag is set on every call.
		setChanged();
		super.notifyObservers(arg);
	}
}
