// Stand-in for Cisco's CCBU infrastructure library (serviceability.LogMessages), which cannot be had here:
// the infrastructure's own messages that the product logs.
package com.cisco.ccbu.infra.serviceability;

/**
 * The infrastructure's messages that the product logs.
 */
public final class LogMessages {

	/** A licence expires soon: {0} the licence type, {1} the days left. */
	public static final LogMsg LOGMSG_LIC_WARNING = new LogMsg("LOGMSG_LIC_WARNING",
			"The {0} license expires in {1} days.");

	/** A licence has expired: {0} the licence type, {1} the expiry date. */
	public static final LogMsg LOGMSG_LIC_EXPIRED = new LogMsg("LOGMSG_LIC_EXPIRED",
			"The {0} license expired on {1}.");

	private LogMessages() {
	}
}
