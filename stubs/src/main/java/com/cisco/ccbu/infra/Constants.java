// Stand-in for Cisco's CCBU infrastructure library (Constants), which cannot be had here:
// the states of a subsystem and the reasons for a change of state.
package com.cisco.ccbu.infra;

/**
 * The states of a subsystem and the reasons for a change of state.
 */
public final class Constants {

	private Constants() {
	}

	/**
	 * The state of a subsystem. On the message bus a state travels as its number, its ordinal.
	 */
	public enum CCBUState {
		STATE_STARTING,
		STATE_IN_SERVICE,
		STATE_IN_SERVICE_WARNING,
		STATE_IN_SERVICE_CRITICAL,
		STATE_STOPPING,
		STATE_STOPPED;

		/**
		 * @param state a state's number
		 * @return the state of that number
		 * @throws IllegalArgumentException if no state has that number
		 */
		public static CCBUState convert(int state) {
			CCBUState[] states = values();
			if (state < 0 || state >= states.length) {
				throw new IllegalArgumentException("No CCBUState has the number " + state);
			}
			return states[state];
		}
	}

	/**
	 * The reason for a change of state.
	 */
	public enum CCBUTransition {
		REASON_NONE,
		REASON_NORMAL,
		REASON_CONFIG_BAD
	}
}
