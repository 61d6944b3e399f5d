// Stand-in for Cisco's CCBU infrastructure library (Version), which cannot be had here:
// the product version, read from the Version file in the conf folder of the CVP home.
package com.cisco.ccbu.infra;

import com.cisco.ccbu.infra.properties.PropertyManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The product version, read once from {@code <CVP_HOME>/conf/Version}, whose lines are NAME=value
 * (MAJOR_NUMBER, MINOR_NUMBER, MAINT_NUMBER, ES_NUMBER, BUILD_NUMBER). Without that file the version
 * strings are empty.
 */
public final class Version {

	private static final Logger log = Logger.getLogger(Version.class.getName());

	private static Version instance;

	private final Properties numbers = new Properties();

	private Version() {
		File file = new File(PropertyManager.getConfDirAbsPath(), "Version");
		if (file.isFile()) {
			try (InputStream in = Files.newInputStream(file.toPath())) {
				numbers.load(in);
			} catch (IOException | IllegalArgumentException e) {
				log.log(Level.WARNING, "Cannot read the version file " + file, e);
			}
		}
	}

	public static synchronized Version getInstance() {
		if (instance == null) {
			instance = new Version();
		}
		return instance;
	}

	/**
	 * @return e.g. {@code 12.6(2) ES3 Build-45}, or "" if the version is not known
	 */
	public String getCompleteVersionAsString() {
		String major = number("MAJOR_NUMBER");
		if (major.isEmpty()) {
			return "";
		}
		StringBuilder sb = new StringBuilder(major).append('.').append(number("MINOR_NUMBER"))
				.append('(').append(number("MAINT_NUMBER")).append(')');
		if (!number("ES_NUMBER").isEmpty()) {
			sb.append(" ES").append(number("ES_NUMBER"));
		}
		if (!number("BUILD_NUMBER").isEmpty()) {
			sb.append(" Build-").append(number("BUILD_NUMBER"));
		}
		return sb.toString();
	}

	/**
	 * @return e.g. {@code 12.6.2.45}, or "" if the version is not known
	 */
	public String getLoggingCompactVersionAsString() {
		String major = number("MAJOR_NUMBER");
		if (major.isEmpty()) {
			return "";
		}
		StringBuilder sb = new StringBuilder(major).append('.').append(number("MINOR_NUMBER"))
				.append('.').append(number("MAINT_NUMBER"));
		if (!number("BUILD_NUMBER").isEmpty()) {
			sb.append('.').append(number("BUILD_NUMBER"));
		}
		return sb.toString();
	}

	private String number(String name) {
		return numbers.getProperty(name, "").trim();
	}
}
