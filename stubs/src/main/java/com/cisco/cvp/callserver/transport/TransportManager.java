// Stand-in for Cisco's Unified CVP Call Server framework, which cannot be had here:
// the transport manager type that a subsystem hands out.
package com.cisco.cvp.callserver.transport;

/**
 * A subsystem's transport manager (the type that ISubsystem.getCsTransportManager() returns).
 */
public interface TransportManager {
}
