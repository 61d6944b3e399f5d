/*
 * Replays recorded Dialogflow query results from JSON files instead of calling the service,
 * filling the intent map kept by SessionContextAbstract. A call without an intent name loads
 * "intent.json" and records the matched intent. A call naming both an intent and a parameter loads
 * a file named after the parameter and reports whether it filled the slot. clearContext empties
 * the intent map and then drops it, so init must run again before reuse.
 */
package com.lanrenor.server.contextManager;

import com.google.cloud.dialogflow.v2beta1.QueryResult;
import com.google.gson.JsonParser;
import com.google.protobuf.util.JsonFormat;

import java.io.FileReader;
import java.util.Map;

import org.apache.commons.collections4.map.LinkedMap;
import org.apache.commons.lang3.StringUtils;

public class DummySessionContext extends SessionContextAbstract implements SessionContext {

        
	public DummySessionContext() {
		super();
	}
	
	
	@Override
	public void init() {
		setIntentMap(new LinkedMap<String,Intent>());
	}
	
	
	@Override
	public QueryIntentResponse detectIntentTextWithParam(String text, String intentName, String paramName, String language) throws Exception {
		QueryIntentResponse queryIntentResponse = QueryIntentResponse.builder().build();
		QueryResult queryResult = null;


		// Post Processing
		if(StringUtils.isBlank(intentName)) {
			queryResult = fileReader("intent");

			queryIntentResponse.setIntent(queryResult.getIntent().getDisplayName());
			queryIntentResponse.setStatusCode(StatusCode.INTENT_MATCH);

			Intent intent = Intent.builder().intentName(queryResult.getIntent().getDisplayName()).build();
			getIntentMap().put(queryResult.getIntent().getDisplayName(), intent);

			processParameters(intent, queryResult, null);
		} else if(StringUtils.isNotBlank(intentName) && StringUtils.isNotBlank(paramName)){
			Intent intent = getIntent(intentName);
			queryResult = fileReader(paramName);
			Parameter parameter = processParameters(intent, queryResult, paramName);
			// The slot counts as filled only when both the parameter's object and its value are
			// non-blank; the value becomes the original value and the object becomes the response
			// value.
			if (null!=parameter && StringUtils.isNotBlank(parameter.getParamObject()) && StringUtils.isNotBlank(parameter.getParamValue())) {

				queryIntentResponse.setStatusCode(StatusCode.VARIABLE_FILLED);
				queryIntentResponse.setOriginalValue(parameter.getParamValue());
				queryIntentResponse.setValue(parameter.getParamObject());
				setChangedIntent(null);
			}
			else {
				queryIntentResponse.setStatusCode(StatusCode.NO_MATCH);
				setChangedIntent(null);
			}
			updateElementData(intent);
		} 
		else {
			// Reached when an intent name is given but the parameter name is blank.
			queryIntentResponse.setStatusCode(StatusCode.NO_MATCH);
		}

		return queryIntentResponse;
	}
	
	@Override
	public void clearContext() {
		if(null != getIntentMap()) {
			for(Map.Entry<String,Intent> entry : getIntentMap().entrySet()) {
				Intent intent = entry.getValue();
				if(null != intent) {
					intent.clearParameters();
				}
			}
			getIntentMap().clear();
			setIntentMap(null);
		}
	}

	private QueryResult fileReader(String fileName)  throws Exception {
		// read json file data to string
		StringBuilder filePath = new StringBuilder(System.getenv("CVP_HOME"));
		filePath.append("\\conf\\").append(fileName).append(".json");

		QueryResult.Builder queryResult = QueryResult.newBuilder();
		JsonParser jsonParser=new JsonParser();
		FileReader reader=new FileReader(filePath.toString());
		// Gson reparses the file into a JSON string, which protobuf's JsonFormat merges into the
		// builder, so the file's field names must follow the QueryResult JSON mapping.
		JsonFormat.parser().merge(jsonParser.parse(reader).toString(), queryResult);
		reader.close();
		return queryResult.build();
	}
}
