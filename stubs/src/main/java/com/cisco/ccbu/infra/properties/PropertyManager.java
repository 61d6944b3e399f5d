// Stand-in for Cisco's CCBU infrastructure library (properties.PropertyManager), which cannot be had here:
// reads the VXML Server's properties from conf/vxml.properties in the CVP home.
package com.cisco.ccbu.infra.properties;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The VXML Server's properties. They are read from {@code <CVP_HOME>/conf/vxml.properties}, where CVP_HOME
 * is the environment variable of that name, else the system property, else {@code /Cisco/CVP}. A key that
 * the file lacks, or whose value does not parse, gives the caller's default.
 */
public final class PropertyManager {

	/** The name of the properties file in the conf folder. */
	public static final String PROPERTIES_FILE_NAME = "vxml.properties";

	private static final Logger log = Logger.getLogger(PropertyManager.class.getName());

	private static volatile Properties properties;

	private PropertyManager() {
	}

	/**
	 * @return the absolute path of the conf folder of the CVP home
	 */
	public static String getConfDirAbsPath() {
		String cvpHome = System.getenv("CVP_HOME");
		if (cvpHome == null) {
			cvpHome = System.getProperty("CVP_HOME");
		}
		if (cvpHome == null || "".equals(cvpHome)) {
			cvpHome = "/Cisco/CVP";
		}
		return cvpHome + File.separator + "conf";
	}

	/**
	 * Reads the properties file again; a missing or unreadable file leaves no properties.
	 */
	public static synchronized void reloadProperties() {
		Properties read = new Properties();
		File file = new File(getConfDirAbsPath(), PROPERTIES_FILE_NAME);
		if (file.isFile()) {
			try (InputStream in = Files.newInputStream(file.toPath())) {
				read.load(in);
			} catch (IOException | IllegalArgumentException e) {
				log.log(Level.WARNING, "Cannot read the properties file " + file, e);
			}
		} else {
			log.config("No properties file at " + file + "; every property takes its default");
		}
		properties = read;
	}

	/**
	 * Sets a property until the file is read again.
	 */
	public static synchronized void setProperty(String key, String value) {
		properties().setProperty(key, value);
	}

	/**
	 * @return the value of the key, or null if the file lacks it
	 */
	public static String getProperty(String key) {
		String value = properties().getProperty(key);
		return value == null ? null : value.trim();
	}

	public static String getProperty(String key, String defaultValue) {
		String value = getProperty(key);
		return value == null ? defaultValue : value;
	}

	public static int getIntProperty(String key, int defaultValue) {
		String value = getProperty(key);
		if (value != null) {
			try {
				return Integer.parseInt(value);
			} catch (NumberFormatException e) {
				log.warning("Property " + key + " is not an int: " + value);
			}
		}
		return defaultValue;
	}

	public static long getLongProperty(String key, long defaultValue) {
		String value = getProperty(key);
		if (value != null) {
			try {
				return Long.parseLong(value);
			} catch (NumberFormatException e) {
				log.warning("Property " + key + " is not a long: " + value);
			}
		}
		return defaultValue;
	}

	public static double getDoubleProperty(String key, double defaultValue) {
		String value = getProperty(key);
		if (value != null) {
			try {
				return Double.parseDouble(value);
			} catch (NumberFormatException e) {
				log.warning("Property " + key + " is not a number: " + value);
			}
		}
		return defaultValue;
	}

	private static Properties properties() {
		Properties current = properties;
		if (current == null) {
			synchronized (PropertyManager.class) {
				if (properties == null) {
					reloadProperties();
				}
				current = properties;
			}
		}
		return current;
	}
}
