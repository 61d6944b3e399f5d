package com.lanrenor.server.management.event;

import com.lanrenor.server.global.ApplicationAPI;
import com.lanrenor.server.session.ManagementAPI;

import java.util.Calendar;
import java.util.HashMap;

/**
 * Sent to the management observers when a call starts in an application.
 */
public class ManagementCallStartEvent extends ManagementEvent {

	private final String ani;
	private final String dnis;
	private final String uui;
	private final String iiDigits;
	private final String srcAppName;
	private final HashMap initialURLParameters;

	public ManagementCallStartEvent(String applicationName, Calendar date, ApplicationAPI applicationAPI,
			ManagementAPI managementAPI, String ani, String dnis, String uui, String iiDigits,
			String srcAppName, HashMap initialURLParameters) {
		super(applicationName, date, applicationAPI, managementAPI);
		// Five Strings arrive in a row. Callers must keep the order ani, dnis, uui, iiDigits,
		// srcAppName, because any swap still compiles.
		this.ani = ani;
		this.dnis = dnis;
		this.uui = uui;
		this.iiDigits = iiDigits;
		this.srcAppName = srcAppName;
		// The map is kept as passed, not copied, so changes the caller makes later show through
		// getInitialURLParameters.
		this.initialURLParameters = initialURLParameters;
	}

	public String getAni() {
		return ani;
	}

	public String getDnis() {
		return dnis;
	}

	public String getUui() {
		return uui;
	}

	public String getIIDigits() {
		return iiDigits;
	}

	/**
	 * @return the application that transferred the call here, or null for a new call
	 */
	public String getSrcAppName() {
		return srcAppName;
	}

	public HashMap getInitialURLParameters() {
		return initialURLParameters;
	}
}
