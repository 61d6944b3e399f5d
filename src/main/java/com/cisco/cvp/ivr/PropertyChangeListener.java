package com.cisco.cvp.ivr;

/**
 * Notification of property changes.
 */

public interface PropertyChangeListener {

	/**
	 * The property changed implementation.
	 * 
	 * @param propertyName
	 *            one of the properties in the Property Manager is changed.
	 */
	public void propertyChanged(String propertyName);
}
