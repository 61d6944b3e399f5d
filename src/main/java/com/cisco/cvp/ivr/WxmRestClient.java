package com.cisco.cvp.ivr;

import com.cisco.ccbu.infra.properties.PropertyManager;
import com.cisco.cvp.callserver.agentassist.CVAConfig;
import com.cisco.cvp.callserver.httpclient.provider.ClientHttpResponse;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.lanrenor.core.serviceability.SvcMgrUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;

/**
 * REST client of the WXM (experience management) service, and the HTTP client of the remote (HTTP RPC)
 * elements. The service's base URL is the property VXML.WxmServiceUrl; under it:
 *
 * <pre>
 * GET  surveys/{survey}/questions        the survey's questions (JSON)
 * GET  surveys/{survey}/token            a survey token (JSON)
 * GET  surveys/{survey}/settings         the questionnaire settings (JSON)
 * POST surveys/{survey}/answers?questionnaireId=..&amp;callGuid=..   the answers (JSON)
 * GET  config                            the deployment id
 * GET  cva/config/{configId}             a CVA (Dialogflow) configuration (JSON)
 * </pre>
 *
 * An auth token, when given, goes as "Authorization: Bearer token". The audio files are under
 * VXML.WxmAudioUrl (default: base URL + "audio/"). Requests time out after VXML.WxmTimeoutMsecs (10000).
 */
public final class WxmRestClient {

	/**
	 * Every property is read through PropertyManager. The two URL properties are read again on
	 * each request, so changes take effect without rebuilding the client. The timeout is read only
	 * when the singleton is built.
	 */
	private static final String PROP_SERVICE_URL = "VXML.WxmServiceUrl";
	private static final String PROP_AUDIO_URL = "VXML.WxmAudioUrl";
	private static final String PROP_TIMEOUT = "VXML.WxmTimeoutMsecs";

	private static WxmRestClient instance;

	private final CloseableHttpClient httpClient;
	private final PoolingHttpClientConnectionManager connectionMgr;
	private final Gson gson = new Gson();

	private WxmRestClient() {
		// One value in milliseconds, default 10000, bounds three waits: the connect, each socket
		// read, and the wait for a free pooled connection.
		int timeout = PropertyManager.getIntProperty(PROP_TIMEOUT, 10000);
		RequestConfig config = RequestConfig.custom().setConnectTimeout(timeout).setSocketTimeout(timeout)
				.setConnectionRequestTimeout(timeout).build();
		connectionMgr = new PoolingHttpClientConnectionManager();
		httpClient = HttpClients.custom().setConnectionManager(connectionMgr).setDefaultRequestConfig(config).build();
	}

	/**
	 * The client is created lazily under the class lock. shutDown() clears the field, so the next
	 * call here builds a fresh client with a fresh pool.
	 */
	public static synchronized WxmRestClient getInstance() {
		if (instance == null) {
			instance = new WxmRestClient();
		}
		return instance;
	}

	/**
	 * Posts a body to a URL.
	 *
	 * @return the answer; its body is null unless the status is 2xx
	 */
	public ClientHttpResponse sendHTTPRPCCall(byte[] body, String contentType, String url) throws IOException {
		HttpPost post = new HttpPost(url);
		post.setEntity(new ByteArrayEntity(body, ContentType.parse(contentType)));
		// Closing the response in try-with-resources releases the pooled connection. The body must
		// be read inside this block, before the close.
		try (CloseableHttpResponse response = httpClient.execute(post)) {
			int status = response.getStatusLine().getStatusCode();
			String text = bodyOf(response.getEntity());
			// Any status outside 200–299 counts as a failure, e.g. 204 passes while 302 and 404
			// fail. Unlike execute(), this path returns the status with a null body instead of
			// throwing.
			if (status / 100 != 2) {
				SvcMgrUtil.trace("MESSAGE", "HTTP RPC call to " + url + " answered " + status + ": " + text);
				text = null;
			}
			return new ClientHttpResponse(status, text);
		}
	}

	public Object getSurveyQuestion(String surveyName) throws IOException {
		return getSurveyQuestion(surveyName, null);
	}

	public Object getSurveyQuestion(String surveyName, String authToken) throws IOException {
		return get(surveyUrl(surveyName, "questions"), authToken, false);
	}

	public Object getSurveyToken(String surveyName) throws IOException {
		return getSurveyToken(surveyName, null);
	}

	public Object getSurveyToken(String surveyName, String authToken) throws IOException {
		return get(surveyUrl(surveyName, "token"), authToken, false);
	}

	public Object getQuestionnaireSettings(String surveyName) throws IOException {
		return getQuestionnaireSettings(surveyName, null);
	}

	public Object getQuestionnaireSettings(String surveyName, String authToken) throws IOException {
		return get(surveyUrl(surveyName, "settings"), authToken, false);
	}

	/**
	 * @return the deployment id the service is configured with
	 */
	public String getWxmConfig() throws IOException {
		String text = get(serviceUrl() + "config", null, false);
		// An empty or missing body comes back from execute() as null and is reported as "".
		return text == null ? "" : text.trim();
	}

	/**
	 * Posts a questionnaire's answers.
	 *
	 * @return the service's answer body, or null when it has none
	 */
	public Object submitwxmAnswers(byte[] json, String contentType, String questionnaireId, String callGuid,
			String surveyName) throws IOException {
		// Both query values are percent-encoded. A null value is sent as the text "null" (see
		// encode).
		String url = surveyUrl(surveyName, "answers") + "?questionnaireId=" + encode(questionnaireId) + "&callGuid="
				+ encode(callGuid);
		HttpPost post = new HttpPost(url);
		post.setEntity(new ByteArrayEntity(json, ContentType.parse(contentType)));
		return execute(post, false);
	}

	/**
	 * @return the base URL of the survey audio files, ending in '/'
	 */
	public String getAudioUrl() {
		String audioUrl = PropertyManager.getProperty(PROP_AUDIO_URL);
		if (audioUrl == null || audioUrl.isEmpty()) {
			return serviceUrl() + "audio/";
		}
		return audioUrl.endsWith("/") ? audioUrl : audioUrl + '/';
	}

	/**
	 * @return the CVA configuration, or null when the service has none for the id
	 */
	public CVAConfig getCVAConfig(String configId) throws IOException {
		// With notFoundIsNull set, a 404 for an unknown id yields null instead of an IOException.
		String text = get(serviceUrl() + "cva/config/" + encode(configId), null, true);
		if (text == null) {
			return null;
		}
		try {
			return gson.fromJson(text, CVAConfig.class);
		} catch (JsonParseException e) {
			throw new IOException("The CVA configuration of '" + configId + "' is not valid JSON", e);
		}
	}

	public void shutDown() throws IOException {
		// The field is cleared only if it still holds this object, so a newer instance made after
		// this one is not dropped. The client is closed outside the lock.
		synchronized (WxmRestClient.class) {
			if (instance == this) {
				instance = null;
			}
		}
		httpClient.close();
		connectionMgr.shutdown();
	}

	private String get(String url, String authToken, boolean notFoundIsNull) throws IOException {
		HttpGet get = new HttpGet(url);
		// A null or empty token sends no Authorization header at all.
		if (authToken != null && !authToken.isEmpty()) {
			get.setHeader("Authorization", "Bearer " + authToken);
		}
		return execute(get, notFoundIsNull);
	}

	/**
	 * @return the body of a 2xx answer (null when empty, or on 404 when notFoundIsNull)
	 * @throws IOException on any other status
	 */
	private String execute(HttpUriRequest request, boolean notFoundIsNull) throws IOException {
		try (CloseableHttpResponse response = httpClient.execute(request)) {
			int status = response.getStatusLine().getStatusCode();
			// The body is read before the status checks, so the error message can include it and
			// the entity is consumed before the connection returns to the pool.
			String text = bodyOf(response.getEntity());
			if (status == HttpStatus.SC_NOT_FOUND && notFoundIsNull) {
				return null;
			}
			if (status / 100 != 2) {
				throw new IOException("WXM service answered " + status + " for " + request.getURI() + ": " + text);
			}
			// A 2xx answer with an empty body is reported as null, the same as having no entity.
			return text == null || text.isEmpty() ? null : text;
		}
	}

	private static String bodyOf(HttpEntity entity) throws IOException {
		return entity == null ? null : EntityUtils.toString(entity, StandardCharsets.UTF_8);
	}

	private static String surveyUrl(String surveyName, String what) {
		return serviceUrl() + "surveys/" + encode(surveyName) + '/' + what;
	}

	/**
	 * @return the service's base URL, ending in '/'
	 */
	private static String serviceUrl() {
		String url = PropertyManager.getProperty(PROP_SERVICE_URL);
		// This is unchecked. Callers that catch only IOException will not see a missing URL
		// setting.
		if (url == null || url.isEmpty()) {
			throw new IllegalStateException("The WXM service URL (" + PROP_SERVICE_URL + ") is not configured");
		}
		return url.endsWith("/") ? url : url + '/';
	}

	private static String encode(String value) {
		try {
			// URLEncoder uses form encoding, which turns a space into '+'. A literal '+' is
			// already "%2B" by then, so the replace touches only spaces: "my survey" becomes
			// "my%20survey". A null value becomes "null".
			return URLEncoder.encode(String.valueOf(value), "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this branch does not run in practice.
			throw new IllegalStateException(e);
		}
	}
}
