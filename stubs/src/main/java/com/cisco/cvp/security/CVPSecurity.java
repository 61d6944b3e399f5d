// Stand-in for Cisco's CVP security library (CVPSecurity), which cannot be had here:
// tells whether the JVM runs a FIPS security provider.
package com.cisco.cvp.security;

import java.security.Provider;
import java.security.Security;
import java.util.Locale;

/**
 * CVP's security settings.
 */
public final class CVPSecurity {

	private CVPSecurity() {
	}

	/**
	 * @return whether a FIPS security provider is installed in the JVM
	 */
	public static boolean isFipsModeEnabled() {
		for (Provider provider : Security.getProviders()) {
			if (provider.getName().toUpperCase(Locale.ROOT).contains("FIPS")) {
				return true;
			}
		}
		return false;
	}
}
