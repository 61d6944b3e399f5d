// Stand-in for Cisco's Unified CVP Call Server framework, which cannot be had here:
// the call server's provider manager. The VXML Server has no call-server providers, so only the type is used.
package com.cisco.cvp.callserver.provider;

/**
 * Manager of the call server's protocol providers (a type only: the VXML Server's subsystem has none).
 */
public interface ProviderManager {
}
