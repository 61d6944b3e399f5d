// Stand-in for Cisco's Unified CVP Call Server framework, which cannot be had here:
// the call server's timer manager. The VXML Server runs no call-server timers, so only the type is used.
package com.cisco.cvp.callserver.timer;

/**
 * Manager of the call server's timers (a type only: the VXML Server's subsystem has none).
 */
public interface CallServerTimerManager {
}
