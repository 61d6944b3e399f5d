package com.lanrenor.server.controller;

import java.io.Serializable;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

/**
 * Counts the sessions that use one configuration (revision) of an
 * application: it is bound in each such session, and every bind and unbind
 * wakes the threads that wait on it (Admin waits for the last caller of an
 * old configuration).
 */
public class InstanceCounter implements HttpSessionBindingListener, Serializable {

	private static final long serialVersionUID = 1L;

	private int count = 0;

	/**
	 * Each bind adds one and wakes every thread waiting on this monitor, so that thread can check
	 * the count again.
	 */
	public synchronized void valueBound(HttpSessionBindingEvent event) {
		count++;
		notifyAll();
	}

	public synchronized void valueUnbound(HttpSessionBindingEvent event) {
		// An unbind with no matching bind leaves the count at zero instead of making it negative.
		if (count > 0) {
			count--;
		}
		notifyAll();
	}

	/**
	 * @return The number of sessions this counter is bound in.
	 */
	public synchronized int getInstanceCount() {
		return count;
	}
}
