/*
 * Copies, when it is built, the parts of a servlet request that the logger reads, so they can
 * still be read once the request itself is gone. The constructor reads each value from the request
 * once and sets every field only there. The getters just return the copies. The exception is
 * getLocales, which wraps the stored list in a new enumeration on each call.
 */
package com.lanrenor.server.controller;

import com.lanrenor.server.logger.EventFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

/**
 * A copy of the first HTTP request of a call that was put on hold, kept
 * until the call gets a port so that the request can then be logged like any
 * other (EventFactory.handleHttpRequest).
 */
public class OnHoldCallRequestWrapper implements Serializable {

	private static final long serialVersionUID = 1L;

	private final HashMap<String, String[]> headers;
	private final HashMap<String, String[]> httpParameters;
	private final String method;
	private final int contentLength;
	private final String contentType;
	private final String characterEncoding;
	private final Locale locale;
	private final ArrayList<Locale> locales;
	private final String protocol;
	private final String remoteAddr;
	private final String remoteHost;
	private final String scheme;
	private final int serverPort;

	public OnHoldCallRequestWrapper(HttpServletRequest request) {
		headers = EventFactory.getHttpHeaders(request);
		httpParameters = EventFactory.getHttpParameters(request);
		method = request.getMethod();
		// getContentLength gives -1 when the length is unknown, and that value is kept unchanged.
		contentLength = request.getContentLength();
		contentType = request.getContentType();
		characterEncoding = request.getCharacterEncoding();
		locale = request.getLocale();
		// Collections.list reads the request's enumeration to its end and stores the locales in an
		// ArrayList. Unlike the enumeration, the list is serializable and can be read any number
		// of times.
		locales = Collections.list(request.getLocales());
		protocol = request.getProtocol();
		remoteAddr = request.getRemoteAddr();
		remoteHost = request.getRemoteHost();
		scheme = request.getScheme();
		serverPort = request.getServerPort();
	}

	public HashMap<String, String[]> getHeaders() {
		return headers;
	}

	public HashMap<String, String[]> getHttpParameters() {
		return httpParameters;
	}

	public String getMethod() {
		return method;
	}

	public int getContentLength() {
		return contentLength;
	}

	public String getContentType() {
		return contentType;
	}

	public String getCharacterEncoding() {
		return characterEncoding;
	}

	public Locale getLocale() {
		return locale;
	}

	/**
	 * Each call returns a new enumeration over the stored list. Every caller therefore starts at
	 * the first locale, even after another caller has walked to the end.
	 */
	public Enumeration<Locale> getLocales() {
		return Collections.enumeration(locales);
	}

	public String getProtocol() {
		return protocol;
	}

	public String getRemoteAddr() {
		return remoteAddr;
	}

	public String getRemoteHost() {
		return remoteHost;
	}

	public String getScheme() {
		return scheme;
	}

	public int getServerPort() {
		return serverPort;
	}
}
