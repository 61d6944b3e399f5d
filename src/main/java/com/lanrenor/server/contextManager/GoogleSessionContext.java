/*
 * Drives one Dialogflow v2beta1 session for a call and maps its replies onto the inherited intent
 * map. init picks the region and credentials, opens the sessions and contexts clients, and, when a
 * profile ID has been set, switches to the participant AnalyzeContent path. detectIntentText fills
 * the shared query-parameter builder from voice element properties, sends either a DetectIntent or
 * an AnalyzeContent request, and keeps the reply's JSON in resultJson. detectIntentTextWithParam
 * either classifies free text or seeds contexts to extract one parameter of a named intent.
 * setProfileID must come before init, init before any detect call, and clearContext releases every
 * client.
 */
package com.lanrenor.server.contextManager;

import com.lanrenor.core.serviceability.SvcMgrUtil;
import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.session.ControllerData;
import com.cisco.cvp.callserver.agentassist.CVAConfig;
import com.cisco.cvp.ivr.WxmRestClient;
import com.cisco.cvp.serviceability.CVPLogMessages;
import com.google.api.gax.core.CredentialsProvider;
import com.google.api.gax.core.FixedCredentialsProvider;
import com.google.auth.oauth2.ServiceAccountCredentials;
import com.google.cloud.dialogflow.v2beta1.AnalyzeContentRequest;
import com.google.cloud.dialogflow.v2beta1.AnalyzeContentResponse;
import com.google.cloud.dialogflow.v2beta1.Context;
import com.google.cloud.dialogflow.v2beta1.ContextName;
import com.google.cloud.dialogflow.v2beta1.ContextsClient;
import com.google.cloud.dialogflow.v2beta1.ContextsSettings;
import com.google.cloud.dialogflow.v2beta1.ConversationsClient;
import com.google.cloud.dialogflow.v2beta1.DetectIntentRequest;
import com.google.cloud.dialogflow.v2beta1.DetectIntentResponse;
import com.google.cloud.dialogflow.v2beta1.EntityType;
import com.google.cloud.dialogflow.v2beta1.Participant;
import com.google.cloud.dialogflow.v2beta1.ParticipantsClient;
import com.google.cloud.dialogflow.v2beta1.QueryInput;
import com.google.cloud.dialogflow.v2beta1.QueryParameters;
import com.google.cloud.dialogflow.v2beta1.QueryResult;
import com.google.cloud.dialogflow.v2beta1.SentimentAnalysisRequestConfig;
import com.google.cloud.dialogflow.v2beta1.SessionEntityType;
import com.google.cloud.dialogflow.v2beta1.SessionName;
import com.google.cloud.dialogflow.v2beta1.SessionsClient;
import com.google.cloud.dialogflow.v2beta1.SessionsSettings;
import com.google.cloud.dialogflow.v2beta1.TextInput;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Struct;
import com.google.protobuf.Value;
import com.google.protobuf.util.JsonFormat;
import com.google.type.LatLng;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import org.apache.commons.collections4.map.LinkedMap;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.BooleanUtils;

public class GoogleSessionContext extends SessionContextAbstract implements SessionContext {

	/**
	 * Lifespan given to every context this class creates, so each lasts for two query turns unless
	 * deleted sooner.
	 */
	private static final int LIFE_SPAN = 2;
	private ControllerData cData;

	public static final String CUSTOM_PARAM_KEY_NAME = "name";
	public static final String CUSTOM_PARAM_KEY_ENTITY_OVERRIDE_MODE = "entityOverrideMode";
	public static final String CUSTOM_PARAM_KEY_ENTITIES = "entities";
	public static final String CUSTOM_PARAM_KEY_VALUE = "value";
	public static final String CUSTOM_PARAM_KEY_SYNONYMS = "synonyms";
	public static final String CUSTOM_PARAM_PAYLOAD = "Dialogflow.queryParams.payload";
	public static final String CUSTOM_PARAM_TIMEZONE = "Dialogflow.queryParams.timeZone";
	public static final String CUSTOM_PARAM_GEOLOCATION = "Dialogflow.queryParams.geoLocation";
	public static final String CUSTOM_PARAM_SESSIONENTITYTYPES = "Dialogflow.queryParams.sessionEntityTypes";
	public static final String CUSTOM_PARAM_SENTIMENT_ANALYSIS = "Dialogflow.queryParams.sentimentAnalysisRequestConfig";
	public static final String CUSTOM_PARAM_PROFILE_ID = "Dialogflow.profileId";
	
	private static final String CCAI_CONFIGID_KEY = "CCAI.configId";
	public static final String DIALOGFLOW_REGIONID = "Dialogflow.regionId";
	
	private static final String DIALOGFLOW_HOST_NAME = "-dialogflow.googleapis.com:443";
	private static final String DEFAULT_DIALOGFLOW_REGIONID = "global";

	/**
	 * Shared across calls: geo location, time zone and payload are only set when their property is
	 * non-blank, so a value from an earlier request stays in later ones; session entity types and
	 * sentiment config are reset on each build.
	 */
	QueryParameters.Builder queryParams = QueryParameters.newBuilder();

	private String sessionId;
	private SessionsClient sessionsClient;
	private SessionName session;
	private ContextsClient contextsClient;
	
	/**
	 * JSON of the last reply, written by detectIntentText and copied into intents as their query
	 * result.
	 */
	String resultJson ="";
	private String transcribedText;
	/**
	 * Set in init when a profile ID exists; selects AnalyzeContent instead of DetectIntent.
	 */
	private boolean isGoogleAnalyseRequest = false;
	private ParticipantsClient participantsClient;
	private String participantId;
	private ConversationsClient conversationsClient;
	private String regionId;
	private String profileID;
	
	private CredentialsProvider credentialsProvider;

	/**
	 * cData is kept both through setControllerData and in this class's own field, which the rest
	 * of this class reads.
	 */
	public GoogleSessionContext(final String sessionId,final String projectId,
			final ControllerData cData) {

		this.sessionId = sessionId;
		setProjectId(projectId);
		setControllerData(cData);
		this.cData = cData;

	}

	/**
	 * Returns the Dialogflow session name.
	 * 
	 * @return the session name
	 */
	public SessionName getSessionName() throws Exception {
		return session;
	}

	@Override
	public void init() throws Exception {
		// Region must be known before the clients are built, because it forms their endpoint;
		// credentials must exist before either client is created.
		setRegionId();
		setCredentialProvider();
		sessionsClient = createSession();
		contextsClient = createContextClient();
		setIntentMap(new LinkedMap());

		// With a profile ID, a participant ID cached per project in the controller data is reused,
		// so later contexts for the same project skip creating a conversation and participant.
		if(StringUtils.isNotEmpty(profileID)) {
			isGoogleAnalyseRequest = true;
			participantId = cData.getParticipantIdFromMap(getProjectId());
			if(StringUtils.isEmpty(participantId)) {
				conversationsClient = GoogleAnalyzeApiUtil.getConversationClient(getProjectId());
				String conversationId = GoogleAnalyzeApiUtil.getConversationId(conversationsClient, getProjectId(),profileID);
				participantsClient = GoogleAnalyzeApiUtil.getParticipantsClient(getProjectId());
				participantId = GoogleAnalyzeApiUtil.getParticipantId(participantsClient, Participant.Role.END_USER, conversationId);
				cData.setParticipantIdInMap(getProjectId(), participantId);
			} else {
				participantsClient = GoogleAnalyzeApiUtil.getParticipantsClient(getProjectId());
				participantId = cData.getParticipantIdFromMap(getProjectId());
			}
			if(StringUtils.isNotEmpty(participantId)) {
				// The session ID is replaced by the fourth slash-separated segment of the
				// participant name, e.g. "projects/p/conversations/c/participants/x" gives "c".
				sessionId = participantId.split("/")[3];
			}
		}

		SvcMgrUtil.getSvcMgr().info(CVPLogMessages.VXML_INFO, "isGoogleAnalyseRequest="+isGoogleAnalyseRequest);
		// Built last, after setCredentialProvider may have replaced the project ID and the
		// participant path may have replaced the session ID.
		session = SessionName.ofProjectLocationSessionName(getProjectId(),regionId,sessionId);
	}

	private SessionsClient createSession() throws IOException {

		@SuppressWarnings("deprecation")
		SessionsSettings sessionSettings =
		    SessionsSettings.newBuilder()
		        .setEndpoint(regionId+DIALOGFLOW_HOST_NAME)
		        .setCredentialsProvider(credentialsProvider)
		        .build();
		return SessionsClient.create(sessionSettings);
	}
	
	private ContextsClient createContextClient() throws IOException {
		
		ContextsSettings contextsSettings =
			    ContextsSettings.newBuilder()
			        .setEndpoint(regionId+ DIALOGFLOW_HOST_NAME)
			        .setCredentialsProvider(credentialsProvider)
			        .build();
		
		   return ContextsClient.create(contextsSettings);
	}

	/**
	 * Joins the CVP_HOME environment variable with a Windows-style conf folder, e.g. "C:\app"
	 * gives "C:\app\conf\"; if the variable is unset, new StringBuilder(null) throws a
	 * NullPointerException.
	 */
	private String getBaseKeyPath(){
		StringBuilder basePath = new StringBuilder(System.getenv("CVP_HOME"));
		return basePath.append("\\conf\\").toString();
	}
	
	/**
	 * A config ID takes priority: its remote config supplies the service account key and overrides
	 * the project ID; otherwise a key file named after the project ID is read from the conf
	 * folder.
	 */
	private void setCredentialProvider() throws Exception {

		String configId=getConfigId();
		// When neither a config ID nor a project ID is present, lookup falls back to the fixed key
		// "DEFAULT_CONFIG_KEY".
		if(StringUtils.isBlank(configId) && StringUtils.isBlank(getProjectId())) {
			configId="DEFAULT_CONFIG_KEY";
		}
		if(StringUtils.isNotBlank(configId)) {
			SvcMgrUtil.getSvcMgr().info(CVPLogMessages.VXML_INFO, "Dialogflow fetching from configid="+configId
					+" sessionid="+this.cData.getCallId());
			CVAConfig cvaConfig=WxmRestClient.getInstance().getCVAConfig(configId);
			if(null == cvaConfig) {
				SvcMgrUtil.getSvcMgr().info(CVPLogMessages.VXML_INFO, "CVA Config nnot found for configId="+configId);
				throw new RuntimeException("CVA Config not found for configId="+configId);
			}
			credentialsProvider =FixedCredentialsProvider.create(
					ServiceAccountCredentials.fromPkcs8(cvaConfig.getClientId(), cvaConfig.getClientEmail(),
							cvaConfig.getPrivateKey(), cvaConfig.getPrivateKeyId(), null).createScoped(
									"https://www.googleapis.com/auth/cloud-platform"));
			SvcMgrUtil.getSvcMgr().info(CVPLogMessages.VXML_INFO, "setting Dialogflow projectId="+cvaConfig.getInternalProjectId() +" sessionid="+cData.getCallId());
			// From here on getProjectId returns the config's internal project, which init then
			// uses for the participant lookup and the session name.
			setProjectId(cvaConfig.getInternalProjectId());
		} else if(StringUtils.isNotBlank(getProjectId())){
			SvcMgrUtil.getSvcMgr().info(CVPLogMessages.VXML_INFO, "ConfigId for Dialogflow is not configured. "
					+ "Fetching key from local file system. projectId="+getProjectId());
			credentialsProvider =FixedCredentialsProvider.create(ServiceAccountCredentials.fromStream(new FileInputStream(
					getBaseKeyPath()+getProjectId()+".json")).createScoped(
							"https://www.googleapis.com/auth/cloud-platform"));
		} else {
			throw new RuntimeException("No configId/service account Id configured");
		}
		
	}

	/**
	 * The voice element's property wins over the root document property; a blank value in either
	 * is skipped, and null means no config ID.
	 */
	private String getConfigId() {
		if(null != cData.getVoiceElementConfig() && 
				StringUtils.isNotBlank(cData.getVoiceElementConfig().getVxmlPropertyValue(CCAI_CONFIGID_KEY))) {
			return cData.getVoiceElementConfig().getVxmlPropertyValue(CCAI_CONFIGID_KEY);
		}
		if(null != cData.getRootDocumentProperties() &&
				StringUtils.isNotBlank((String) cData.getRootDocumentProperties().get(CCAI_CONFIGID_KEY))) {
			return (String) cData.getRootDocumentProperties().get(CCAI_CONFIGID_KEY);
		}
		return null;
	}
	
	/**
	 * Same lookup order as getConfigId, falling back to "global" when neither source has a
	 * non-blank value.
	 */
	private void setRegionId() {
		if(null != cData.getVoiceElementConfig() && 
				StringUtils.isNotBlank(cData.getVoiceElementConfig().getVxmlPropertyValue(DIALOGFLOW_REGIONID))) {
			regionId= cData.getVoiceElementConfig().getVxmlPropertyValue(DIALOGFLOW_REGIONID);
		}else if(null != cData.getRootDocumentProperties() &&
				StringUtils.isNotBlank((String) cData.getRootDocumentProperties().get(DIALOGFLOW_REGIONID))) {
			regionId= (String) cData.getRootDocumentProperties().get(DIALOGFLOW_REGIONID);
		} else {
			regionId= DEFAULT_DIALOGFLOW_REGIONID;
		}
	}
			
	/**
	 * Only builds the resource name from project, region and session ID; no context is created on
	 * the server.
	 */
	public ContextName createContext(final String contextId) {
		ContextName contextName =
				ContextName.ofProjectLocationSessionContextName(getProjectId(),regionId,
		          sessionId, contextId);
		return contextName;
	}

	@Override
	public QueryIntentResponse detectIntentTextWithParam(final String text, final String intentName,
			final String paramName, final String language) throws Exception {
		Intent intent = null;
		QueryIntentResponse queryIntentResponse = null;
		// A named intent is reused from the map if present, otherwise created and registered
		// first, so its parameters are collected on the same Intent object across turns.
		if(StringUtils.isNotBlank(intentName)) {
			if (getIntentMap().containsKey(intentName)) {
				intent = getIntentMap().get(intentName);
				return extractParameters(intent, text, paramName, language);
			}
			intent = Intent.builder().intentName(intentName).build();
			getIntentMap().put(intentName, intent);
			return extractParameters(intent, text, paramName, language);
		}

		// Creates an empty "output" context before plain detection; a matched intent with a
		// display name deletes it again in getQueryIntentResponse.
		createContext("output", null);
		// Use the result to get the response text to send back.
		QueryResult result = detectIntentText(text, language);
		queryIntentResponse = getQueryIntentResponse(result);
		return queryIntentResponse;
	}

	/**
	 * Returns a response with no intent or status set when the result is null, which happens for
	 * blank input text.
	 */
	private QueryIntentResponse getQueryIntentResponse(final QueryResult queryResult) throws Exception {
		QueryIntentResponse queryIntentResponse = QueryIntentResponse.builder().build();
		String intentDisplayName;
		if (null != queryResult && null != queryResult.getIntent()) {
			Intent intent = Intent.builder().intentName(queryResult.getIntent().getDisplayName())
					.intentText(queryResult.getQueryText()).build();
			// An action-only match (blank display name, non-blank action) is keyed by its action
			// and takes no parameter processing.
			if (StringUtils.isBlank(queryResult.getIntent().getDisplayName())
					&& StringUtils.isNotBlank(queryResult.getAction())) {
				intentDisplayName = queryResult.getAction();
				intent.setIntentName(queryResult.getAction());
				intent.setIntentId(queryResult.getAction());
				intent.setActionOnly(true);
			} else {
				// The intent ID is the last segment of the resource name, e.g.
				// "projects/p/agent/intents/abc123" gives "abc123".
				String[] list = (queryResult.getIntent().getName().split("/"));
				intent.setIntentId(list[list.length - 1]);
				intentDisplayName = queryResult.getIntent().getDisplayName();
				intent.setAction(queryResult.getAction());
				processParameters(intent, queryResult, null);
				deleteContext("output");
			}
			// Any parameter field in the result marks the intent incomplete, so pop will still
			// return it; a result without parameters counts as completed.
			if (null != queryResult.getParameters() && null != queryResult.getParameters().getFieldsMap() && queryResult.getParameters().getFieldsMap().size() > 0) {
				intent.setCompleted(false);
			}else {
				intent.setCompleted(true);
			}
			
			intent.setQueryResult(resultJson);
			intent.setAction(queryResult.getAction());
			intent.setFulfillmentText(queryResult.getFulfillmentText());
			intent.setConfidence(queryResult.getIntentDetectionConfidence());
			intent.setLanguageCode(queryResult.getLanguageCode());
			intent.setSentimentScore(getSentimentScore(queryResult));
			addIntent(intentDisplayName, intent);
			queryIntentResponse.setIntent(intentDisplayName);
			queryIntentResponse.setStatusCode(StatusCode.INTENT_MATCH);
			// Transcribed text is cleared after each matched result; only the intent-changed
			// branch of extractParameters sets it.
			transcribedText = null;
		}

		return queryIntentResponse;
	}

	/**
	 * A stored intent that is still incomplete keeps its parameters and only takes the new query
	 * result, and the passed intent is dropped; a completed one is removed and re-added so it
	 * moves to the end of the insertion-ordered map.
	 */
	public void addIntent(final String intentName, final Intent intent) {
		if (getIntentMap().containsKey(intentName)) {
			final Intent mapIntent = getIntentMap().get(intentName);
			if (null != mapIntent) {
				mapIntent.setQueryResult(intent.getQueryResult());
				if (mapIntent.isCompleted()) {
					mapIntent.clearParameters();
					getIntentMap().remove(intentName);
					getIntentMap().put(intentName, intent);
				}
			}
		} else {
			getIntentMap().put(intentName, intent);
		}
	}

	/**
	 * Walks back from the newest entry, removing completed intents as it goes, and returns the
	 * newest incomplete one; null once the map is empty.
	 */
	public Intent pop() {
		while(!getIntentMap().isEmpty()) {
			final Intent topIntent = getIntentMap().get(getIntentMap().lastKey());
			if(!topIntent.isCompleted()) {
				return getIntentMap().get(getIntentMap().lastKey());
			}
			getIntentMap().remove(getIntentMap().lastKey());
		}
		return null;
	}

	/**
	 * Runs before every request so the shared builder reflects the current voice element
	 * properties.
	 */
	private void buildRequestQueryParameter() throws Exception {
		setGeoLocation();
		setTimeZone();
		setSessionEntityTypes();
		setPayload();
		setSentimentAnalysisRequestConfig();
	}

	public QueryResult detectIntentText(final String text, final String language) throws Exception {
		// Blank text sends no request and yields null, which callers treat as no match.
		if (StringUtils.isBlank(text)) {
			return null;
		}
		buildRequestQueryParameter();

		QueryParameters queryParameters = queryParams.build();

		QueryResult queryResult=null;
		
		if(isGoogleAnalyseRequest) {
			
			AnalyzeContentRequest analyzeContentRequest =
					AnalyzeContentRequest.newBuilder()
					.setParticipant(participantId)
					.setQueryParams(queryParameters)
					.setTextInput(TextInput.newBuilder().setText(text).setLanguageCode(language).build())
					.build();
			
			AnalyzeContentResponse analyzeContentResponse = participantsClient.analyzeContent(analyzeContentRequest);
			
			// In the analyze path only the automated agent reply is serialized into resultJson,
			// not the whole AnalyzeContent response.
			queryResult = analyzeContentResponse.getAutomatedAgentReply().getDetectIntentResponse().getQueryResult();
			
			try {
				resultJson = JsonFormat.printer().print(analyzeContentResponse.getAutomatedAgentReply());
			} catch (InvalidProtocolBufferException e) {
				throw new RuntimeException("Failed to convert result to json", e);
			}
			
			
		}else {
			
			final TextInput.Builder textInput =
					TextInput.newBuilder().setText(text).setLanguageCode(language);
			final QueryInput queryInput = QueryInput.newBuilder().setText(textInput).build();
			DetectIntentRequest detectIntentRequest =
					DetectIntentRequest.newBuilder()
					.setSession(session.toString())
					.setQueryInput(queryInput)
					.setQueryParams(queryParameters)
					.build();
			
			DetectIntentResponse response = sessionsClient.detectIntent(detectIntentRequest);
			queryResult= response.getQueryResult();
			
			try {
				// In the DetectIntent path resultJson holds the full response, including the query
				// result.
				resultJson = JsonFormat.printer().print(response);
			} catch (InvalidProtocolBufferException e) {
				throw new RuntimeException("Failed to convert result to json", e);
			}
		}
		
		return queryResult;
	}

	public void deleteContext(final String contextId) throws Exception {
		getSessionName();
		ContextName contextName =
				createContext(contextId);
		contextsClient.deleteContext(contextName);
	}

	/**
	 * Context name joins intent and parameter, e.g. intent "book" and parameter "date" give
	 * "book_dialog_params_date".
	 */
	public Context createParamContext(final String param, final String intentName) throws Exception {
		return createContext(intentName + "_dialog_params_" + param, param);
	}

	/**
	 * Context name from the intent ID, e.g. "abc123" gives "abc123_id_dialog_context".
	 */
	public Context createIntentIdContext(final String intentId, final String param) throws Exception {
		return createContext(intentId + "_id_dialog_context", param);
	}

	public com.google.cloud.dialogflow.v2beta1.Context createContext(final String contextId,
			final String paramName) throws Exception {
		SessionName session = getSessionName();
		ContextName contextName =
				createContext(contextId);
		final Struct.Builder struct = Struct.newBuilder();
		final Value stringValue = Value.newBuilder().setStringValue("").build();
		// With a parameter name such as "date", the context carries empty string fields "date" and
		// "date.original"; a blank name gives an empty parameter struct.
		if (StringUtils.isNotBlank(paramName)) {
			struct.putFields(paramName, stringValue);
			struct.putFields(paramName + ".original", stringValue);
		}
		com.google.cloud.dialogflow.v2beta1.Context context =
				com.google.cloud.dialogflow.v2beta1.Context.newBuilder().setName(contextName.toString())
				.setLifespanCount(LIFE_SPAN).setParameters(struct).build();
		com.google.cloud.dialogflow.v2beta1.Context response =
				contextsClient.createContext(session, context);
		return response;
	}

	@Override
	public void clearContext() {
		if (null != getIntentMap()) {
			for (final Map.Entry<String, Intent> entry : getIntentMap().entrySet()) {
				final Intent intent = entry.getValue();
				if(null != intent) {
					intent.clearParameters();
				}
			}
			getIntentMap().clear();
			setIntentMap(null);
		}
		if(null != sessionsClient) {
			sessionsClient.close();
			sessionsClient = null;
		}

		if(null != contextsClient) {
			contextsClient.close();
			contextsClient = null;
		}
		
		if(null != participantsClient) {
			participantsClient.close();
			participantsClient = null;
		}
		if(null != conversationsClient) {
			conversationsClient.close();
			conversationsClient = null;
		}
	}

	/**
	 * Seeds four contexts (intent ID, intent dialog, output and parameter) before sending the
	 * text, even when the text is blank and no request follows.
	 */
	public QueryIntentResponse extractParameters(final Intent intent, final String text, final String paramName,
			final String language) throws Exception {

		QueryIntentResponse queryIntentResponse = QueryIntentResponse.builder().build();
		createIntentIdContext(intent.getIntentId(), paramName);
		createContext(intent.getIntentName() + "_dialog_context", paramName);
		createContext("output", paramName);
		createParamContext(paramName, intent.getIntentName());

		QueryResult result = detectIntentText(text, language);
		if (null != result
				&& null != result.getIntent()) {
			intent.setFulfillmentText(result.getFulfillmentText());
			// Only a reply whose display name equals the expected intent fills the parameter; any
			// other matched intent is reported as INTENT_CHANGED.
			if (intent.getIntentName().equals(result.getIntent().getDisplayName())) {
				intent.setQueryResult(resultJson);
				final Parameter parameter = processParameters(intent, result, paramName);
				queryIntentResponse.setIntent(intent.getIntentName());
				// VARIABLE_FILLED needs both the resolved object and the original value to be
				// non-blank; otherwise the same intent is reported as NO_MATCH.
				if (null != parameter && StringUtils.isNotBlank(parameter.getParamObject()) && StringUtils.isNotBlank(parameter.getParamValue())) {
					queryIntentResponse.setStatusCode(StatusCode.VARIABLE_FILLED);
					queryIntentResponse.setOriginalValue(parameter.getParamValue());
					queryIntentResponse.setValue(parameter.getParamObject());
					setChangedIntent(null);
				} else {
					queryIntentResponse.setStatusCode(StatusCode.NO_MATCH);
					setChangedIntent(null);
				}
				updateElementData(intent);
			} else {
				queryIntentResponse.setStatusCode(StatusCode.INTENT_CHANGED);
				if (null != result.getIntent()
						&& StringUtils.isNotBlank(result.getIntent().getDisplayName())) {
					queryIntentResponse.setIntent(result.getIntent().getDisplayName());
					setChangedIntent(result.getIntent().getDisplayName());
					Intent newIntent = null;
					Intent changedIntent = getIntent(result.getIntent().getDisplayName());

					String[] list = result.getIntent().getName().split("/");

					newIntent = Intent.builder().intentName(result.getIntent().getDisplayName())
							.intentText(result.getQueryText()).intentId(list[list.length - 1])
							.action(result.getAction()).fulfillmentText(result.getFulfillmentText())
							.confidence(result.getIntentDetectionConfidence()).languageCode(result.getLanguageCode())
							.sentimentScore(getSentimentScore(result)).build();
					// If the changed-to intent is already stored and incomplete, the new intent's
					// parameters go to updateParameters with the stored one's and are then
					// cleared, and the new intent is not stored; otherwise it is added to the map
					// with the current resultJson.
					if (null != changedIntent && !changedIntent.isCompleted()) {
						processParameters(newIntent, result, null);
						newIntent.updateParameters(newIntent.getParameters(), changedIntent.getParameters());
						newIntent.clearParameters();
					} else {
						newIntent.setQueryResult(resultJson);
						addIntent(result.getIntent().getDisplayName(), newIntent);
					}
				}
				// Keeps the utterance that switched intents so it can be read back through
				// getTranscribedText.
				if (StringUtils.isNotBlank(text)) {
					setTranscribedText(text);
				}
			}
		} else {
			// Null result, e.g. from blank text, reports UNKNOWN_INTENT.
			queryIntentResponse.setStatusCode(StatusCode.UNKNOWN_INTENT);
		}

		return queryIntentResponse;
	}

	public void setGeoLocation() throws LanrenorException {
		String geoLocation=cData.getVoiceElementConfig().getVxmlPropertyValue(CUSTOM_PARAM_GEOLOCATION);
		if(StringUtils.isBlank(geoLocation))
			return;

		// Expects "latitude,longitude", e.g. "12.5,-3.25" gives 12.5 and -3.25; "12.5" alone sets
		// only latitude, and any count other than two leaves longitude unset; non-numeric parts
		// throw NumberFormatException.
		String[] values=geoLocation.split(",");
		String latitude=values[0];
		String longitude=values.length==2?values[1]:null;

		LatLng.Builder latlng = LatLng.newBuilder();
		if(StringUtils.isNotBlank(latitude))
		{
			Double lat=Double.parseDouble(latitude);
			latlng.setLatitude(lat);
		}
		if(StringUtils.isNotBlank(longitude))
		{
			Double lng=Double.parseDouble(longitude);
			latlng.setLongitude(lng);
		}
		cData.setElementData("geoLocation query parameter set to ", "latitude: "+latitude+", longitude: "+longitude, 0, true);
		queryParams.setGeoLocation(latlng.build());
	} 

	public void setTimeZone() throws LanrenorException {
		String timeZone=cData.getVoiceElementConfig().getVxmlPropertyValue(CUSTOM_PARAM_TIMEZONE);
		if(StringUtils.isNotBlank(timeZone)){
			cData.setElementData("timeZone set to ", timeZone, 0, true);
			queryParams.setTimeZone(timeZone);
		}
	}

	public void setSessionEntityTypes()throws LanrenorException {
		// Cleared first so entity types from a previous request are not sent again.
		queryParams.clearSessionEntityTypes();
		try {
			String sessionEntityTypeString=cData.getVoiceElementConfig().getVxmlPropertyValue(CUSTOM_PARAM_SESSIONENTITYTYPES);
			if(StringUtils.isBlank(sessionEntityTypeString))
				return;
			// Expects a JSON array such as
			// [{"name":"size","entityOverrideMode":"ENTITY_OVERRIDE_MODE_OVERRIDE","entities":[{"value":"large","synonyms":["big"]}]}];
			// a missing key causes a NullPointerException rather than a JsonSyntaxException.
			JsonArray sessionEntities= new JsonParser().parse(sessionEntityTypeString).getAsJsonArray();
			for (JsonElement sessionElement : sessionEntities) {
				JsonObject sessionEntity = sessionElement.getAsJsonObject();
				String name=sessionEntity.get(CUSTOM_PARAM_KEY_NAME).getAsString();
				String entityOverrideMode=sessionEntity.get(CUSTOM_PARAM_KEY_ENTITY_OVERRIDE_MODE).getAsString(); 
				JsonArray entitiesJsonArray = sessionEntity.getAsJsonArray(CUSTOM_PARAM_KEY_ENTITIES);
				Collection<EntityType.Entity> entities = buildSessionEntities(entitiesJsonArray);
				// The mode string must match an enum constant name exactly or valueOf throws
				// IllegalArgumentException; the name is appended to the session path, so init must
				// have run.
				SessionEntityType sessionEntityType = SessionEntityType.newBuilder()
						.setEntityOverrideMode(SessionEntityType.EntityOverrideMode.valueOf(entityOverrideMode))
						.setName(session.toString()+"/entityTypes/"+name)
						.addAllEntities(entities)
						.build();
				queryParams.addSessionEntityTypes(sessionEntityType);
			}
		} catch (JsonSyntaxException e) {
			// Syntax errors are recorded in element data for the call log and then rethrown to the
			// caller.
			cData.setElementData("Parse exception in sessionEntityTypes", e.getMessage(), 0, true);
			throw e;
		}
	}

	/**
	 * Each entity gets its value plus every synonym in order; a missing synonyms array fails when
	 * iterated.
	 */
	private static Collection<EntityType.Entity> buildSessionEntities(JsonArray sessionEntities) {
		Collection<EntityType.Entity> entities = new ArrayList<>();
		for (JsonElement entityElement : sessionEntities) {
			EntityType.Entity.Builder entityBuilder = EntityType.Entity.newBuilder();
			JsonObject entity = entityElement.getAsJsonObject();
			String value = entity.get(CUSTOM_PARAM_KEY_VALUE).getAsString();
			JsonArray synonyms = entity.getAsJsonArray(CUSTOM_PARAM_KEY_SYNONYMS);
			for(JsonElement synonymElement:synonyms) {
				entityBuilder.addSynonyms(synonymElement.getAsString());}
			entities.add(entityBuilder.setValue(value).build());
		}
		return entities;
	}

	public void setPayload() throws LanrenorException { 
		String payloadString=cData.getVoiceElementConfig().getVxmlPropertyValue(CUSTOM_PARAM_PAYLOAD);
		if(StringUtils.isBlank(payloadString))
			return;
		cData.setElementData("custom payload set. ", payloadString, 0, true);
		// The payload text is not parsed; it is sent as the single string field "payload".
		queryParams.setPayload(Struct.newBuilder()
                .putFields("payload", Value.newBuilder().setStringValue(payloadString).build()));
	}

	public void setSentimentAnalysisRequestConfig() {
		// Set on every build, so a missing property turns analysis off; BooleanUtils.toBoolean
		// accepts "true", "yes" or "on" in any case and treats null as false.
		boolean setSentiment = BooleanUtils.toBoolean(cData.getVoiceElementConfig().getVxmlPropertyValue(CUSTOM_PARAM_SENTIMENT_ANALYSIS));
		queryParams.setSentimentAnalysisRequestConfig(SentimentAnalysisRequestConfig.newBuilder()
				.setAnalyzeQueryTextSentiment(setSentiment).build());
	}
	
	public String getTranscribedText() {
		return transcribedText;
	}

	public void setTranscribedText(String transcribedText) {
		this.transcribedText = transcribedText;
	}


	public String getProfileID() {
		return profileID;
	}

	/**
	 * Must be set before init, which reads it to choose the AnalyzeContent path.
	 */
	public void setProfileID(String profileID) {
		this.profileID = profileID;
	}

}
