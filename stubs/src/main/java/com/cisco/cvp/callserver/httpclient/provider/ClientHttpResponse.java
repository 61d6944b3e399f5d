// Stand-in for Cisco's Unified CVP Call Server framework, which cannot be had here:
// the answer of an HTTP request made through the framework's HTTP client (WxmRestClient makes them here).
package com.cisco.cvp.callserver.httpclient.provider;

/**
 * An HTTP answer: its status code and its body (a String; null when the request failed or had no body).
 */
public class ClientHttpResponse {

	private final int statusCode;
	private final Object response;

	public ClientHttpResponse(int statusCode, Object response) {
		this.statusCode = statusCode;
		this.response = response;
	}

	public Object getResponse() {
		return response;
	}

	@Override
	public String toString() {
		return "ClientHttpResponse[status=" + statusCode + " body=" + response + ']';
	}
}
