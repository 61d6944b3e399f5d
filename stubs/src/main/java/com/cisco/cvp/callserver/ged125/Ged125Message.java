// Stand-in for Cisco's Unified CVP Call Server framework, which cannot be had here:
// the base of the GED-125 message bodies that travel between the VXML Server and the call server.
package com.cisco.cvp.callserver.ged125;

import java.io.Serializable;

/**
 * A GED-125 message body.
 */
public abstract class Ged125Message implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * @return a one-line description for the logs
	 */
	public abstract String getTrace();
}
