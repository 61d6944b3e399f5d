// Stand-in for the FlexLM licence client (com.macrovision.flexlm), which cannot be had here:
// there is no licence server, so no licence source can be opened and none yields a licence.
package com.macrovision.flexlm;

import java.util.Map;

/**
 * A licence file or licence server, to check licences out of. None can be opened here.
 */
public abstract class LicenseSource {

	/**
	 * Opens a licence file.
	 *
	 * @throws FlexlmException always: there is no licence server here to check the file against
	 */
	public static LicenseSource createLicenseSource(String licenseFile, VendorInfo vendor, Map<String, String> options)
			throws FlexlmException {
		throw new FlexlmException("No licence server is available; the licence file " + licenseFile
				+ " cannot be used");
	}

	/** @return the names of the features that the source licenses */
	public abstract String[] getFeatureList();

	/** @return the licences of a feature */
	public abstract Feature[] getFeatureDetails(String feature);
}
