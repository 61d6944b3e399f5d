// Stand-in for Cisco's Unified CVP Call Server framework, which cannot be had here:
// the base of the call server's events, with the factory that makes them.
package com.cisco.cvp.callserver.event;

import java.io.Serializable;

/**
 * A call-server event. New events come from {@link #factory}.
 */
public abstract class CSEvent implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Makes new events. */
	public static final Factory factory = new Factory();

	/**
	 * The event factory.
	 */
	public static final class Factory {

		private Factory() {
		}

		public IVREvent newIVREventInstance() {
			return new IVREvent();
		}
	}
}
