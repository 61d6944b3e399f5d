// Stand-in for the FlexLM licence client (com.macrovision.flexlm), which cannot be had here:
// there is no licence server, so a checkout is always refused.
package com.macrovision.flexlm;

/**
 * A licence of a feature, to check out of a licence source.
 */
public class License {

	private final FeatureSpecifier feature;

	/**
	 * This stub ignores the source; FlexLM checks the licence out of it.
	 */
	public License(FeatureSpecifier feature, LicenseSource source) {
		this.feature = feature;
	}

	/**
	 * Checks licences out.
	 *
	 * @throws FlexlmException always: there is no licence server here
	 */
	public void checkout(int count) throws FlexlmException {
		throw new FlexlmException("No licence server is available; " + count + " licence(s) of " + feature
				+ " cannot be checked out");
	}
}
