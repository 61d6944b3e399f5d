package com.lanrenor.server.util;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

/**
 * The parameters that a voice browser sent with a request.
 */
public class ParameterMap {

	private final HttpServletRequest request;

	/**
	 * Holds the request itself, not a copy of its parameters, so every read sees what the request
	 * holds at that moment.
	 */
	private ParameterMap(HttpServletRequest request) {
		this.request = request;
	}

	public static ParameterMap get(HttpServletRequest request) {
		return new ParameterMap(request);
	}

	public static String getParameter(HttpServletRequest request, String name) {
		return request.getParameter(name);
	}

	/**
	 * Reads a parameter that a subdialog returned: "prefix.name".
	 */
	public static String getParameterWithDot(HttpServletRequest request, String prefix, String name) {
		// With prefix "menu" and name "value" this reads the parameter "menu.value", and gives
		// null when the browser did not send it.
		return request.getParameter(prefix + "." + name);
	}

	public Enumeration<String> getParameterNames() {
		return request.getParameterNames();
	}

	public String[] getParameterValues(String name) {
		return request.getParameterValues(name);
	}
}
