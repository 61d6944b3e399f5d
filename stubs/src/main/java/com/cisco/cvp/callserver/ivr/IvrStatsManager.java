// Stand-in for Cisco's Unified CVP Call Server framework, which cannot be had here:
// the call server's IVR statistics. The VXML Server keeps none, so only the type is used.
package com.cisco.cvp.callserver.ivr;

/**
 * The call server's IVR statistics (a type only: the VXML Server's subsystem has none).
 */
public interface IvrStatsManager {
}
