package com.lanrenor.server.management.common;

import javax.servlet.ServletContext;

/**
 * Keeps the servlet context of the web application for the management beans,
 * which are not servlets and have no other way to reach it.
 */
public final class Config {

	/**
	 * volatile so that a context set by init on one thread is seen by beans reading it on other
	 * threads.
	 */
	private static volatile ServletContext servletContext = null;

	private Config() {
	}

	/**
	 * Called by the OAMPManager when the web application starts.
	 */
	public static void init(ServletContext context) {
		servletContext = context;
	}

	/**
	 * @return the servlet context, or null before the web application started
	 */
	public static ServletContext getServletContext() {
		return servletContext;
	}
}
