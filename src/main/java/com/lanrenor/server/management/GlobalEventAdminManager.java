package com.lanrenor.server.management;

import java.util.Observable;

/**
 * Tells the management observers (the JMX beans and the OAMPManager) about the
 * administration activities on the whole server.
 */
public class GlobalEventAdminManager extends Observable {

	private static final GlobalEventAdminManager instance = new GlobalEventAdminManager();

	private GlobalEventAdminManager() {
	}

	public static GlobalEventAdminManager getInstance() {
		return instance;
	}

	/**
	 * Passes the event to every observer.
	 */
	@Override
	public void notifyObservers(Object arg) {
		// Observable skips notifying unless the changed flag is set, and it clears that flag
		// afterwards.
		setChanged();
		super.notifyObservers(arg);
	}
}
