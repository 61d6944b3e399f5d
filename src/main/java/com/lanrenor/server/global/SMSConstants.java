/*
 * String constants for SMS: three name strings and a session URL whose token value is appended.
 */
package com.lanrenor.server.global;

public class SMSConstants {
	public static final String API_KEY = "ApiKey";
	public static final String APPS_KEYS = "AppsKeys";
	public static final String SMS_URL = "https://api.tropo.com/1.0/sessions?action=create&token=";
	public static final String PROXY_URL = "ProxyURL";
}
