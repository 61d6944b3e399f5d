// Stand-in for the FlexLM licence client (com.macrovision.flexlm), which cannot be had here:
// a licensed feature, which only a licence source gives; none is opened here.
package com.macrovision.flexlm;

/**
 * A licence of a feature, as a licence source holds it.
 */
public abstract class Feature {

	/** @return the vendor's text of the licence, e.g. its ports */
	public abstract String getVendorString();

	/** @return the expiry date, dd-MMM-yyyy, or "permanent" */
	public abstract String getExpirationDate();

	/** @return the days left until the licence expires */
	public abstract int daysUntilExpiration();
}
