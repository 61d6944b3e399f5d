/*
 * Holds one detected intent's state: its parameter map, texts, action, raw query result, language
 * and scores. Parameters are keyed by name and count as filled only when both their value and
 * object are non-blank. Callers check a slot with checkIfParameterExistsInIntent, which also
 * registers an empty placeholder for an unknown name. They then point the slot at an element and
 * subflow with updateElementName, and blank it with clearParameter or drop the whole map with
 * clearParameters.
 */
package com.lanrenor.server.contextManager;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

@Builder
@Getter
@Setter
public class Intent {

	private String intentName;
	private String intentId;
	private Map<String, Parameter> parameters;
	private boolean isCompleted = false;
	private String intentText;
	private String fulfillmentText;
	private String action;
	@Setter
	private boolean actionOnly = false;
	@Setter
	private String queryResult;
	private String languageCode;
	private Float confidence;
	private Float sentimentScore;

	/**
	 * Works only on the two maps passed in, not on this intent's own map. It copies each filled
	 * parameter into parametersOld under the parameter's own name rather than its key in
	 * parametersNew. Entries that are null or unfilled are skipped, and nothing happens if either
	 * map is null.
	 */
	public void updateParameters(Map<String, Parameter> parametersNew,
			Map<String, Parameter> parametersOld) {

		if (null != parametersNew && null != parametersOld) {
			for (Map.Entry<String, Parameter> entry : parametersNew
					.entrySet()) {
				Parameter parameter = entry.getValue();
				if(null != parameter
						&& StringUtils
								.isNotBlank(parameter.getParamObject())
						&& StringUtils
								.isNotBlank(parameter
										.getParamValue())) {
					parametersOld.put(parameter.getParamName(), parameter);
				}
			}
		}
	}

	public void clearParameters() {
		if (null != parameters) {
			parameters.clear();
			// Setting the map to null means later calls to checkIfParameterExistsInIntent return
			// false without adding placeholders until a new map is set.
			parameters = null;
		}
	}

	public void updateElementName(String paramName, String subFlow,
			String elementName) {

		// Does nothing for an unknown or null-valued name, so the slot must already exist, for
		// example from checkIfParameterExistsInIntent.
		if (null != parameters && parameters.containsKey(paramName)
				&& null != parameters.get(paramName)) {
			parameters.get(paramName).setSubFlowName(subFlow);
			parameters.get(paramName).setElementName(elementName);
		}
	}

	/**
	 * Returns true only for a present, filled parameter. An unknown name gets a placeholder with
	 * noMatchCount 0 and returns false, so a second call with that name also returns false until
	 * the slot is filled. With a null map nothing is added.
	 */
	public boolean checkIfParameterExistsInIntent(String paramName) {

		if (null != parameters) {
			if (parameters.containsKey(paramName)) {
				Parameter parameter = parameters.get(paramName);
				if (StringUtils.isNotBlank(parameter
						.getParamValue())
						&& StringUtils.isNotBlank(parameter
								.getParamObject())) {
					return true;
				}
			}
			// param key does not exists, create one and add it to the parameter object
			else {
				Parameter parameter = Parameter
						.builder()
						.paramName(paramName)
						.noMatchCount(0)
						.build();

				parameters.put(paramName, parameter);
			}
		}
		return false;
	}

	public void clearParameter(String paramName) {

		// The entry stays in the map with value and object nulled, so it counts as unfilled but
		// keeps its element and subflow names.
		if (null != parameters && parameters.containsKey(paramName)) {
			Parameter parameter = parameters.get(paramName);
			parameter.setParamObject(null);
			parameter.setParamValue(null);	
		}
	}
}
