// Stand-in for Cisco's Unified CVP subsystem library, which cannot be had here: the IVR property checks
// that the micro-apps use.
package com.cisco.cvp.subsystem;

/**
 * Checks of IVR property values.
 */
public final class IvrProperties {

	private IvrProperties() {
	}

	/**
	 * @param view a video recording view: A (agent), B (all participants) or C (caller)
	 * @return true if the view is one of these
	 */
	public static boolean isValidVideoRecordingView(String view) {
		return "A".equalsIgnoreCase(view) || "B".equalsIgnoreCase(view) || "C".equalsIgnoreCase(view);
	}
}
