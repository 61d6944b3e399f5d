// Stand-in for Cisco's CVP infrastructure manager (com.cisco.cvp.central), which cannot be had here:
// sets up the infrastructure's log file in the CVP home.
package com.cisco.cvp.central;

import com.cisco.ccbu.infra.properties.PropertyManager;

import java.io.File;
import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * Sets up the infrastructure's logging: when the CVP home has a logs/VXML folder, the records of the
 * "com.cisco" loggers also go to the rotating files CVP.0.log ... CVP.9.log there (10 MB each).
 */
public final class CVPInfraMgr {

	private static final int FILE_LIMIT_BYTES = 10 * 1024 * 1024;

	private static final int FILE_COUNT = 10;

	private static final Logger log = Logger.getLogger(CVPInfraMgr.class.getName());

	/** Held, so that the handler set on it stays. */
	private static final Logger CISCO_LOGGER = Logger.getLogger("com.cisco");

	private static FileHandler handler;

	private CVPInfraMgr() {
	}

	/**
	 * Adds the log file handler, once.
	 */
	public static synchronized void infraLoggingInit() {
		if (handler != null) {
			return;
		}
		File dir = new File(new File(PropertyManager.getConfDirAbsPath()).getParentFile(),
				"logs" + File.separator + "VXML");
		if (!dir.isDirectory()) {
			log.config("No folder " + dir + ": the infrastructure logs only through the JVM's handlers");
			return;
		}
		try {
			handler = new FileHandler(new File(dir, "CVP.%g.log").getPath(), FILE_LIMIT_BYTES, FILE_COUNT, true);
			handler.setFormatter(new SimpleFormatter());
			CISCO_LOGGER.addHandler(handler);
		} catch (IOException e) {
			log.log(Level.WARNING, "Cannot open the log files in " + dir, e);
		}
	}

	/**
	 * Removes and closes the log file handler.
	 */
	static synchronized void infraLoggingShutdown() {
		if (handler != null) {
			CISCO_LOGGER.removeHandler(handler);
			handler.close();
			handler = null;
		}
	}
}
