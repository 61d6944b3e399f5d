package com.cisco.cvp.vxml.custelem.callback;

import com.cisco.ccbu.infra.Version;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.protocol.DefaultProtocolSocketFactory;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.ProtocolSocketFactory;
import org.apache.commons.httpclient.protocol.SSLProtocolSocketFactory;

/**
 * Manager for HTTP calls down to the Callback Servlet. This is responsible for
 * creating the query string and submitting the HTTP request.
 */
public class HttpClientMgr {
	/**
	 * HTTP status code that comes back in response from servlet.
	 */
	private int statusCode = -1;
	
	URI methodURI = null;
	/** StringBuffer to capture errors that occur. */
	private final StringBuffer error = new StringBuffer(80);
    /** The XML return status */
    private String xmlResultStatus = null;
	/** A map of the data returned from the Callback servlet. */
	private Map<String, DataObject> resultMap = null;

	private static final String PROTOCOL_HTTPS_NAME = "https";
	private static final String PROTOCOL_HTTP_NAME = "http";
	
	/**
	 * flag indicating whether we accept untrusted certs
	 */
	private boolean acceptUntrusted = false;

	/**
	 * Initialize "httpclient" properties.
	 */
	private void init(String url){
		// Protocol registration is process-wide. It replaces the handlers for "http" and "https"
		// for every HttpClient in the JVM, not just this instance. On a malformed URL nothing is
		// registered, and any earlier registration stays in effect.
		try {
			URLParser _parsedURL = new URLParser(url);
			acceptUntrusted = _parsedURL.getCCBAcceptUntrustedCerts();
			
				Protocol httpsProtocol;
				// The flag is true exactly when the URL scheme is "https", so every HTTPS callback
				// URL takes this branch.
				if ( acceptUntrusted )
				{
					// 8443 is the default port, used only when the URL names no port of its own.
					httpsProtocol = new Protocol( PROTOCOL_HTTPS_NAME, (ProtocolSocketFactory) new EasySSLProtocolSocketFactory(), 8443);


				}
				else
				{
					httpsProtocol = new Protocol( PROTOCOL_HTTPS_NAME, (ProtocolSocketFactory) new SSLProtocolSocketFactory(), 8443);
				}
				Protocol.registerProtocol( PROTOCOL_HTTPS_NAME, httpsProtocol);
				
				ProtocolSocketFactory httpFactory = new DefaultProtocolSocketFactory(); 
				// Likewise, 8000 is used for an http URL with no explicit port.
				Protocol httpProtocol = new Protocol( PROTOCOL_HTTP_NAME, httpFactory, 8000);
				Protocol.registerProtocol( PROTOCOL_HTTP_NAME, httpProtocol);			
		} catch (MalformedURLException e) {
			/*
			 * invalid URL: no protocols are registered.
			 */
		}
	}
	
	/**
	 * Utility class to parse a URL for various elements
	 * 
	 *
	 */
	public static class URLParser {
		private URL _url = null;
		
		/**
		 * Throws MalformedURLException for an unknown scheme or bad syntax; init relies on that to
		 * skip registration.
		 */
		URLParser (String url) throws MalformedURLException{
			_url = new URL(url);
		}
		
		/*
		 * untrusted server certificates are accepted if our callback
		 * url is an HTTPS connection.
		 */
		private boolean getCCBAcceptUntrustedCerts(){
			boolean acceptUntrusted = false;
			
			if ( ( _url != null ) && ( PROTOCOL_HTTPS_NAME.equals(_url.getProtocol()) ) ){
				acceptUntrusted = true;
			}
			
			return acceptUntrusted;
		}
		
	}

	/**
	 * Runs the query against the callback servlet passed as a URL string. Each
	 * name/value pair in the query map is sent across in the query portion of
	 * the HTTP request.
	 * 
	 * @param url
	 *            servlet URL
	 * @param queryMap
	 *            is the map of name/value pairs to be put into the querystring
	 *            for the HTTP request.
	 * @param _httpClientTimeout
	 *            httpclient timeout in milliseconds
	 */
	public HttpClientMgr(String url, Map<String, String> queryMap, int _httpClientTimeout) {
		
		// Runs first, so the protocols are registered before the request is built and sent.
		init(url);
		/*
		 * Create an instance of HttpClient. We need to set the timeout values
		 * so that we can control how long we wait for the servlet to respond.
		 */
		HttpClient method = new HttpClient();
		// Socket read timeout in milliseconds; 0 means wait without limit.
		method.getParams().setParameter("http.socket.timeout", _httpClientTimeout);
		
		// Create a method instance. 
		HttpMethod get = new GetMethod(url);
		// Set again on the method; a method-level value takes precedence over the client's.
		get.getParams().setParameter("http.socket.timeout", _httpClientTimeout);
		
		// This changes the caller's map: it gains a "version" entry, overwriting any existing one.
		// A null map sends no query string at all, not even the version.
		if (queryMap != null) {
			queryMap.put("version", Version.getInstance()
					.getCompleteVersionAsString());
		}

		/*
		 * Create the query name/value pair for submitting the request. No
		 * query string is set if the query map is null or empty.
		 */
		NameValuePair[] queryParams = createQueryParams(queryMap);
		// Null when the map is null or empty. When set, it replaces any query already present in
		// the URL.
		if (queryParams != null) {
			get.setQueryString(queryParams);
		}
		
		try {
			// Read after the query string is set, so the stored URI includes the parameters.
			methodURI = get.getURI();
		} catch (URIException e1) {
			// the URI is only kept for getMethodURI
		}

		/*
		 * Execute the method to send out request and return the HTTP STATUS
		 * code. a status code of 200 means everything is good to go.
		 */
		try {
			// statusCode stays -1 if executeMethod throws, so -1 means no HTTP response was
			// received.
			statusCode = method.executeMethod(get);			
			// Only exactly 200 counts as success. Any other code, including other 2xx codes, is
			// recorded as an error and the body is not parsed.
			if (statusCode != 200) { /* means an error has occurred */
				error.append("Error: Failed to connect to the servlet -- \""
						+ get.getStatusLine() + '\\'
						+ CallbackConstants.NEW_LINE);
			}

			else { /* success */
				String response = get.getResponseBodyAsString();
				parseResponse(response);
			}
		} catch (HttpException e) {
			error.append("Fatal protocol violation: " + e.getMessage()
					+ CallbackConstants.NEW_LINE);
			e.printStackTrace();
		} catch (IOException e) {
			error.append("Fatal transport error: " + e.getMessage()
					+ CallbackConstants.NEW_LINE);
			e.printStackTrace();
		} finally {
			// Runs on every path, including exceptions thrown out of parseResponse.
			get.releaseConnection(); /* making sure to release any HTTP connection */
		}
	}

	/**
	 * Creates a manager without sending any request.
	 */
	public HttpClientMgr(){
	}

	/**
	 * Creates a manager that only registers the protocols for the given URL.
	 */
	public HttpClientMgr(String url){
		
		init(url);
	}
	
	/**
	 * This method parses the server's XML response. <br>
	 * <p>
	 * Given below is the XML response format:
	 * 
	 * <pre>
	 * {@code
	 * <result>
	 * 	<status>valid status message</status>
	 * 		*optional* new data <new_data>
	 * 			*one or more* elements <element name="name" log="log" type="type" create="create">value</element>
	 * 		</new_data>
	 * </result>
	 * }
	 * </pre>
	 */
	 protected void parseResponse(String response) {

			// Created only here, so the map is non-null only after a 200 response was parsed.
			resultMap = new HashMap<String, DataObject>(10);

			// make sure return response contains a <result> element
			if (response.contains("<result>")) {
				// now make sure it contains a <status> element
				if (response.contains("<status>")) {
					// assume this can mean the query executed successfully
					if (response.contains("<status>success</status>")) {
						
						// resultMap stays empty unless a <new_data> block follows.
						xmlResultStatus = "success";

						// now look for any new data that we received
						if (response.contains("<new_data>")) {

							// get the data and parse out all the elements.
							String temp = response.substring(response.indexOf("<new_data>")
											+ "<new_data>".length(), response.indexOf("</new_data>"));

							// make sure that we have element sections to parse.
							String elementName = null;
							String log = null;
							String type = null;
							String value = null;
							String create = null;

							// Matching is by plain text, not XML parsing. Attributes must appear
							// in the order name, log, type, create, with double quotes, since each
							// field ends where the next attribute's text begins. After each pass,
							// temp becomes the text after the first </element> up to the last one.
							// For example, "<element ...>5</element><element ...>x</element>"
							// leaves only the second element for the next pass.
							while (temp.contains("<element name=")) {

								// get the name
								elementName = temp.substring(
										temp.indexOf("<element name=\"")
												+ "<element name=\"".length(),
										temp.indexOf("\" log="));

								// get the log flag
								log = temp.substring(temp.indexOf("log=\"")
										+ "log=\"".length(),
										temp.indexOf("\" type="));
								
								// get the elements type
								type = temp.substring(temp.indexOf("type=\"")
										+ "type=\"".length(),
										temp.indexOf("\" create="));
								
								// get the elements create value
								create = temp.substring(temp.indexOf("create=\"")
										+ "create=\"".length(),
										temp.indexOf("\">"));

								// get the elements value
								value = temp.substring(
										temp.indexOf("\">") + "\">".length(),
										temp.indexOf("</element>"));

								// reset temp so we can continue parsing the
								// rest of the data.
								temp = temp.substring(
										temp.indexOf("</element>")
												+ "</element>".length(), temp
												.lastIndexOf("</element>")
												+ "</element>".length());

								// add this element to out var map.
								if ("boolean".equals(type)) {
									// A duplicate name overwrites the earlier entry, and a type
									// other than boolean, int, long or string is dropped. A
									// non-numeric int or long value throws NumberFormatException,
									// which the constructor does not catch.
									resultMap.put(elementName, new DataObject(elementName, log,
											type, create, Boolean.valueOf(value)));
								} 
								else if ("int".equals(type)) {
									resultMap.put(elementName, new DataObject(elementName, log,
											type, create, Integer.valueOf(value)));
								} 
								else if ("long".equals(type)) {
									resultMap.put(elementName, new DataObject(elementName, log,
											type, create, Long.valueOf(value)));
								}
								else if ("string"
										.equals(type)) {
									resultMap.put(elementName, new DataObject(elementName, log,
											type, create, value));
								}

							}
						}
					} else { /* all status message's are valid messages */
						// Any other status text is kept as-is, e.g. "<status>busy</status>" yields
						// "busy", and no data is read.
						xmlResultStatus = response.substring(response.indexOf("<status>")
									+ "<status>".length(), response.indexOf("</status>"));
					}
				}

				else {
					// The HTTP status remains 200 here; callers see the problem only through
					// getError and a null XML status.
					error.append("Return response incorrect. Could not find <status> element"
							+ CallbackConstants.NEW_LINE);
				}
			}

			else {
				error.append("Return response incorrect. Could not find <result> element"
						+ CallbackConstants.NEW_LINE);
			}
		} 

	/**
	 * Build an array of type {@link NameValuePair} from the query map.
	 * 
	 * @param queryMap
	 *            is the map of name and value pairs to pass to the Callback
	 *            Servlet.
	 * @return an array of NameValuePair objects, null if the map is null or empty.
	 */
	private NameValuePair[] createQueryParams(Map<String, String> queryMap) {

		NameValuePair[] query = null;
		// if the query Map is empty... don't create the query name/value pairs.
		if (!((queryMap == null) || (queryMap.isEmpty()))) {
			// Array order follows the map's iteration order, which for a HashMap is unspecified.
			query = new NameValuePair[queryMap.size()];
			int counter = 0;
			for (Map.Entry<String, String> aQuery : queryMap.entrySet()) {
				query[counter] = new NameValuePair(aQuery.getKey(), aQuery.getValue());
				++counter;
			}
		} 
		return query;
	}
	
	/**
	 * Get the HTTP status code captured while running the query.
	 * 
	 * @return HTTP status code of 200 means that the servlet executed
	 *         successfully and something should be in the response.
	 */
	public int getStatusCode() {
		return statusCode;
	}
	
	/**
	 * Get the resulting XML status from the response.
	 * 
	 * @return the status string found in the XML response
	 */
	public String getXMLReturnStatus() {
	    return xmlResultStatus;
	}	
	
	/**
	 * Gets the current method URI.
	 */
	public String getMethodURI(){
		// methodURI is null unless the three-argument constructor built the URI; this call then
		// throws NullPointerException.
		return methodURI.toString();
	}
	
	/**
	 * Get the error messages that were captured while running the query.
	 * 
	 * @return String message
	 */
	public String getError() {
		return error.toString();
	}

	/**
	 * Get the returned result map size.
	 * 
	 * @return the size of the result map.
	 */
	public int getResultMapSize() {
		// resultMap is null unless a 200 response was parsed, so call this only after
		// getStatusCode() returned 200.
		return resultMap.size();
	}

	/**
	 * @param key the map key to look for.
	 * @return true if the map contains the key.
	 */
	public boolean doesResultMapContainKey(String key) {
		
		return resultMap.containsKey(key);
	}

	/**
	 * @param key the map key.
	 * @return the value stored for the specified key found in the map
	 */
	@SuppressWarnings("unchecked")
	public <T> T getValue(String key) {
		
		T result = null;
		
		if ((resultMap != null) && (!resultMap.isEmpty())) {
			if (resultMap.containsKey(key)) {
				// The cast is unchecked. Values are Boolean, Integer, Long or String according to
				// the element type, and reading an "int" entry as String fails with
				// ClassCastException at the caller.
				result = (T) resultMap.get(key).getValue();
			}
		}
		
		return result;
	}

	/**
	 * @param key the map key.
	 * @return true if the value should be written to the Lanrenor log.
	 */
	public boolean getLog(String key) {

		boolean result = false;
		if ((resultMap != null) && (!resultMap.isEmpty())) {
			if (resultMap.containsKey(key)) {
				// Boolean.valueOf is true only for "true" in any case; other log text, or a
				// missing key, yields false.
				result = Boolean.valueOf(resultMap.get(key).getLog());
			}
		}
		return result;
	}
			
	/**
	 * @return true if untrusted server certificates are accepted, which is the
	 * case for an HTTPS url.
	 */
	public boolean isAcceptUntrusted(){
		return acceptUntrusted;
	}
}
