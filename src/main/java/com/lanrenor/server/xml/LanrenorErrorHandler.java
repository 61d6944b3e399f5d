package com.lanrenor.server.xml;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXParseException;

/**
 * Collects the errors that the parser finds in one of an application's XML
 * files, so that the loader can report them all in one message.
 */
public class LanrenorErrorHandler implements ErrorHandler {

	private String appName;
	private String filePath;
	/**
	 * Each error adds " line L, column C: message", so all errors of a file end up in one report.
	 */
	private StringBuffer errors = new StringBuffer();
	private boolean foundError = false;

	public LanrenorErrorHandler() {
	}

	/**
	 * @param appName The application whose files are parsed.
	 */
	public LanrenorErrorHandler(String appName) {
		this.appName = appName;
	}

	/**
	 * Starts over for a new file.
	 *
	 * @param filePath The path of the file about to be parsed.
	 */
	public void resetFilePath(String filePath) {
		// Call this before each file, or errors from earlier files stay in the report.
		this.filePath = filePath;
		this.errors = new StringBuffer();
		this.foundError = false;
	}

	public boolean foundError() {
		return foundError;
	}

	public String getErrorMsg() {
		// Without an application name, the phrase naming the application is left out.
		StringBuffer msg = new StringBuffer("The XML file ").append(filePath);
		if (appName != null) {
			msg.append(" of the application '").append(appName).append("'");
		}
		return msg.append(" is not valid:").append(errors).toString();
	}

	/**
	 * Warnings are dropped and never mark a file as invalid.
	 */
	public void warning(SAXParseException e) {
	}

	public void error(SAXParseException e) {
		add(e);
	}

	public void fatalError(SAXParseException e) {
		add(e);
	}

	private void add(SAXParseException e) {
		foundError = true;
		errors.append(" line ").append(e.getLineNumber()).append(", column ")
				.append(e.getColumnNumber()).append(": ").append(e.getMessage());
	}
}
