// Stand-in for Cisco's Unified CVP Call Server framework, which cannot be had here:
// the call server's session manager. The VXML Server keeps no call-server sessions, so only the type is used.
package com.cisco.cvp.callserver.session;

/**
 * Manager of the call server's call sessions (a type only: the VXML Server's subsystem has none).
 */
public interface SessionManager {
}
