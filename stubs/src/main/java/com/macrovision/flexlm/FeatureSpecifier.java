// Stand-in for the FlexLM licence client (com.macrovision.flexlm), which cannot be had here:
// names a feature and version to ask a licence for; it gives no licence.
package com.macrovision.flexlm;

/**
 * A feature and version to ask a licence for.
 */
public class FeatureSpecifier {

	private final String feature;

	private final String version;

	public FeatureSpecifier(String feature, String version) {
		this.feature = feature;
		this.version = version;
	}

	@Override
	public String toString() {
		return feature + ' ' + version;
	}
}
