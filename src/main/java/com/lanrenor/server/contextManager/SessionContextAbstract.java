/*
 * Shared base for session contexts, holding controller data, an ordered intent map, the
 * changed-intent name and project id. processParameters merges detected parameters from a
 * Dialogflow QueryResult into an Intent. updateElementData then copies the intent's filled
 * parameters into controller element data. Subclasses supply init and clearContext.
 */
package com.lanrenor.server.contextManager;

import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.session.ControllerData;
import com.google.cloud.dialogflow.v2beta1.QueryResult;
import com.google.protobuf.Value;
import com.google.protobuf.util.JsonFormat;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.map.LinkedMap;
import org.apache.commons.lang.StringUtils;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public abstract class SessionContextAbstract implements SessionContext {

	protected static final String CVP_HOME = "CVP_HOME";
	private ControllerData controllerData;
	private LinkedMap<String, Intent> intentMap;
	private String changedIntent;	
	private String projectId;

	public abstract void init() throws Exception;

	public abstract void clearContext();

	@Override
	public Intent getIntent(String intentName) {

		Intent intent = null;
		// Returns null when the map is unset, the name is null or the name is unknown.
		if (null != getIntentMap() && null != intentName && getIntentMap().containsKey(intentName)) {
			intent = getIntentMap().get(intentName);
		}
		return intent;
	}

	/**
	 * For each parameter name in the query result, it reuses the intent's Parameter or builds a
	 * new one. It fills that parameter from the first output context and returns the entry for
	 * paramKey, or null when paramKey is null.
	 */
	public Parameter processParameters(Intent intent, QueryResult queryResult, String paramKey) throws Exception {

		if (null == intent.getParameters()) {
			intent.setParameters(new HashMap<>());
		}

		if (null != queryResult && null != queryResult.getParameters()
				&& null != queryResult.getParameters().getFieldsMap()) {

			Set<String> params = queryResult.getParameters().getFieldsMap().keySet();

			String originalValue = null;
			String jsonValue = null;

			// Only the first output context is read; with none, the empty map leaves every
			// parameter unfilled.
			Map<String, Value> paramMap = queryResult.getOutputContextsCount() > 0
					? queryResult.getOutputContexts(0).getParameters().getFieldsMap()
					: new HashMap<String, Value>();

			// iterate through parameters
			for (String paramName : params) {

				Parameter param = null;
				// parameter name already exists, then update the same object
				if (intent.getParameters().containsKey(paramName) && null != intent.getParameters().get(paramName)) {
					param = intent.getParameters().get(paramName);
				} else {
					param = Parameter.builder().paramName(paramName).build();
				}

				originalValue = getOriginalValue(paramMap, paramName);
				jsonValue = getJsonValue(paramMap, paramName);

				// Example: a context map holding city as string Paris and city.original as paris
				// gives paramValue "paris" and paramObject "\"Paris\"". A parameter is stored only
				// when both are present.
				if (StringUtils.isNotBlank(originalValue) && StringUtils.isNotBlank(jsonValue)) {
					param.setParamValue(originalValue);
					param.setParamObject(jsonValue);
					intent.getParameters().put(paramName, param);
				}
				// Scores are set whether or not the parameter was filled. A newly built parameter
				// that was not stored is not kept.
				param.setConfidence(queryResult.getIntentDetectionConfidence());
				param.setSentimentScore(getSentimentScore(queryResult));
			}

			// When the requested key was not among the detected parameters, an empty placeholder
			// is added so the return below finds an entry.
			if (StringUtils.isNotBlank(paramKey) && !intent.getParameters().containsKey(paramKey)) {
				Parameter param = Parameter.builder().paramName(paramKey).build();
				param.setParamValue(paramKey);
				param.setParamValue(null);
				param.setParamObject(null);
				intent.getParameters().put(paramKey, param);
			}

		}
		// When queryResult carries no parameters, this returns only an entry already in the
		// intent, possibly null.
		if (null != paramKey) {
			return intent.getParameters().get(paramKey);
		}
		return null;
	}

	/**
	 * Dialogflow exposes the user's original text under the name with a .original suffix.
	 */
	protected String getOriginalValue(Map<String, Value> paramMap, String paramName) {
		if (paramMap.containsKey(paramName + ".original") && null != paramMap.get(paramName + ".original")) {
			return paramMap.get(paramName + ".original").getStringValue();
		}
		return null;
	}

	protected String getJsonValue(Map<String, Value> paramMap, String paramName) throws Exception {
		if (paramMap.containsKey(paramName) && null != paramMap.get(paramName)) {
			// The protobuf Value is rendered as JSON text, so strings keep their quotes.
			return JsonFormat.printer().print(paramMap.get(paramName));
		}
		return null;
	}

	/**
	 * Uses the element and subflow names set on each parameter. Nothing is written when the intent
	 * has no parameters or there is no controller data.
	 */
	public void updateElementData(Intent intent) throws LanrenorException {

		ControllerData controllerData = getControllerData();
		if (null != intent.getParameters() && null != controllerData) {
			for (Map.Entry<String, Parameter> entry : intent.getParameters().entrySet()) {
				Parameter parameter = entry.getValue();
				if (null != parameter && StringUtils.isNotBlank(parameter.getParamValue())
						&& StringUtils.isNotBlank(parameter.getParamObject())) {

					// Each filled parameter produces two entries: value holds the JSON object and
					// original_value holds the raw text.
					controllerData.setElementData(parameter.getElementName(), parameter.getSubFlowName(), "value",
							parameter.getParamObject(), 0, false);
					controllerData.setElementData(parameter.getElementName(), parameter.getSubFlowName(),
							"original_value", parameter.getParamValue(), 0, false);
				}
			}
		}
	}

	protected Float getSentimentScore(QueryResult queryResult) {
		// Any exception while reading the sentiment chain yields null instead of failing parameter
		// processing.
		try {
			return queryResult.getSentimentAnalysisResult().getQueryTextSentiment().getScore();
		} catch (Exception ex) {
			return null;
		}
	}

}
