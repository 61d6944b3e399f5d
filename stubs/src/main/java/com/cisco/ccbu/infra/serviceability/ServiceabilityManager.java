// Stand-in for Cisco's CCBU infrastructure library (serviceability.ServiceabilityManager), which cannot be
// had here: a subsystem's alarms and traces, written through java.util.logging.
package com.cisco.ccbu.infra.serviceability;

import com.cisco.ccbu.infra.serviceability.logging.CCBULevel;

import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logs the messages and traces of one subsystem. There is one manager per name; each writes to the
 * java.util.logging logger {@code com.cisco.ccbu.infra.serviceability.<name>}. Messages go out at their
 * {@link CCBULevel}, traces at {@link Level#FINE}: a trace is written, whatever its mask, when that logger
 * is loggable at FINE.
 */
public final class ServiceabilityManager {

	private static final ConcurrentMap<String, ServiceabilityManager> MANAGERS = new ConcurrentHashMap<>();

	/** The application version that the messages carry, if one was set. */
	private static volatile String defaultAppVer;

	private final Logger logger;

	private ServiceabilityManager(String name) {
		logger = Logger.getLogger(ServiceabilityManager.class.getPackage().getName() + '.' + name);
	}

	/**
	 * @param name the subsystem's name, e.g. VXML
	 * @return the manager of that name, made at the first call
	 */
	public static ServiceabilityManager getManager(String name) {
		return MANAGERS.computeIfAbsent(name, ServiceabilityManager::new);
	}

	/**
	 * Sets the application version that every message carries.
	 */
	public static void setDefaultAppVer(String appVer) {
		defaultAppVer = appVer;
	}

	/**
	 * The log groomer purges old log files. java.util.logging's file handlers keep their own number of
	 * files, so none runs here.
	 *
	 * @return null: no groomer runs
	 */
	public static Timer getLogGroomer() {
		return null;
	}

	/**
	 * Stops the timer that purges old log files; none runs here (see {@link #getLogGroomer()}).
	 */
	public static void stopPurgeTimer() {
		// no purge timer is started by this stand-in
	}

	/**
	 * @param mask the trace mask of the caller
	 * @return whether a trace would be written
	 */
	public boolean willTrace(long mask) {
		return logger.isLoggable(Level.FINE);
	}

	public void trace(String category, String msg) {
		trace(category, msg, null, null);
	}

	public void trace(String category, String msg, Object src, String method) {
		if (logger.isLoggable(Level.FINE)) {
			logger.logp(Level.FINE, sourceName(src), method, '[' + category + "] " + msg);
		}
	}

	/**
	 * Writes a trace whose text takes the arguments in java.text.MessageFormat form.
	 */
	public void trace(String category, String msg, Object... args) {
		if (logger.isLoggable(Level.FINE)) {
			logger.logp(Level.FINE, logger.getName(), null, '[' + category + "] " + msg, args);
		}
	}

	/**
	 * Traces a throwable with its stack.
	 */
	public void dumpStackTrace(Throwable t, Object src, String method) {
		if (logger.isLoggable(Level.FINE)) {
			logger.logp(Level.FINE, sourceName(src), method, "[HANDLED_EXCEPTION] " + t, t);
		}
	}

	public boolean isEnabled(CCBULevel level) {
		return logger.isLoggable(level);
	}

	public boolean isAlertEnabled() {
		return isEnabled(CCBULevel.ALERT);
	}

	public boolean isErrorEnabled() {
		return isEnabled(CCBULevel.ERROR);
	}

	/**
	 * Logs a message at a level.
	 *
	 * @param level the level
	 * @param msg the message
	 * @param args the message's arguments
	 */
	public void log(CCBULevel level, LogMsg msg, Object... args) {
		if (logger.isLoggable(level)) {
			String appVer = defaultAppVer;
			String text = msg.format(args);
			logger.logp(level, logger.getName(), null, appVer == null ? text : '[' + appVer + "] " + text);
		}
	}

	public void alert(LogMsg msg, Object... args) {
		log(CCBULevel.ALERT, msg, args);
	}

	public void critical(LogMsg msg, Object... args) {
		log(CCBULevel.CRITICAL, msg, args);
	}

	public void error(LogMsg msg, Object... args) {
		log(CCBULevel.ERROR, msg, args);
	}

	public void warn(LogMsg msg, Object... args) {
		log(CCBULevel.WARN, msg, args);
	}

	public void info(LogMsg msg, Object... args) {
		log(CCBULevel.INFO, msg, args);
	}

	private String sourceName(Object src) {
		return src == null ? logger.getName() : src.getClass().getName();
	}
}
