// Stand-in for Cisco's Unified CVP Call Server framework, which cannot be had here:
// the call server's event router. The VXML Server routes no call-server events, so only the type is used.
package com.cisco.cvp.callserver.router;

/**
 * Router of the call server's events (a type only: the VXML Server's subsystem has none).
 */
public interface EventRouter {
}
