package com.lanrenor.server.cvpUtil;

import com.jayway.jsonpath.InvalidPathException;
import com.jayway.jsonpath.JsonPath;

import java.util.HashMap;
import java.util.Map;

import net.minidev.json.JSONArray;

public abstract class JSONPathUtil {
	
	
	static final String SINGLE_ROW_JSONPATH_ERROR = "An error occured while evaluating the JSONPath expression. ";

	/**
	 * Returns the map of key and corresponding value from the JSON read via the Json path.
	 * If specific key is provided that maps to a plain string value or single array containing values, e.g.
	 * ['tags']=['value1','value2'] this API will return a map with key as the json key name and the value as
	 * the JSON path value.
	 * 
	 * However, if the expression is $.tags[*].tag, in this case it means that you are attempting to read an array of key. Therefore,
	 * this API will throw a JSONPath exception.
	 * 
	 * Ex:
	 * 
	 *  { "tags": { "tag": [ { "key": "outpulse_addr", "value": "31100" }, { "key":
	 * "output-type", "value": "ani-or-pani" } ] } }
	 * 
	 * @param inputJson in JSON format
	 * @param jsonPath Json path expression
	 * @return hash map of Json key-value pair
	 * @throws InvalidPathException
	 */
	public static HashMap<Object, Object> evalSingleRow(String inputJson, String jsonPath) throws InvalidPathException {
		
		// In case there is no error, this map is returned (or maybe null / exception is thrown).
		HashMap<Object, Object> resultMap = null;
		
		// JsonPath.read returns a HashMap when the path selects an object and a JSONArray or a
		// scalar otherwise. The branches below depend on that runtime type.
		Object jsonPathEval = JsonPath.read(inputJson, jsonPath);
		
		if (jsonPathEval instanceof HashMap){
			// Check to see that the entries of the map doesn't contain any key for the array node.
			// This is because scenario where using the JSONPath to read a specific array node text
			// i.e. $.tags[*].tag will return a map. There is risk that we may
			// not be able to identify which key had a single node where
			// this exception is thrown.
			for (Map.Entry<Object, Object> entries : ((HashMap<Object, Object>) jsonPathEval).entrySet()) {
				// One array-valued entry rejects the whole row. For example, {"a":"1","b":["x"]}
				// throws and names 'b'.
				if (entries.getValue() instanceof JSONArray) {
					throw new InvalidPathException(SINGLE_ROW_JSONPATH_ERROR
							+ "'" + entries.getKey() + "'"
							+ " is not a single value node.");
				}
			}
			
			
			// If there is no error, just populate the map as-is.
			resultMap = (HashMap<Object, Object>) jsonPathEval;
		} else {
			// Could be a string, interpret as a single value key name.
			
			resultMap = new HashMap<Object, Object>();
			
			// Determine the key name
			String key = extractKey(jsonPath);
			
			// Any non-map result, arrays included, is stored whole under one key taken from the
			// path. For example, $.store.name gives key "name".
			resultMap.put(key, jsonPathEval);
		}
		
		return resultMap;
	}

	/* Returns the last key name of the path, either after the last dot or inside the last ['...'] */
	private static String extractKey(String jsonPath) {
		String key = "";
		int dotIndex = jsonPath.lastIndexOf(".");
		// Without a usable dot, fall back to the bracket notation key.
		if (dotIndex <= 0) {
			// A dot at index 0, or no dot at all, falls back to brackets: "$['tags']" gives
			// "tags". With neither form present the key stays "".
			if(jsonPath.lastIndexOf("['") != -1 && jsonPath.lastIndexOf("']") != -1)
				key = jsonPath.substring(jsonPath.lastIndexOf("['")+2, jsonPath.lastIndexOf("']"));
		} else {
			key = jsonPath.substring(dotIndex+1);
		}
		return key;
	}
	
	/**
	 * Simple evaluation of the JSON against the JSON Path expression. This API
	 * returns a single value as a string. For an array with several elements
	 * only the first element is returned (without quotes); null is returned
	 * when the result is an object or the first array element is an object.
	 * 
	 * @param inputJson in JSON format
	 * @param jsonPath Json path expression
	 * @return the evaluated value as a string, or null
	 */
	public static String eval(String inputJson, String jsonPath) {
		Object jsonPathEval = JsonPath.read(inputJson, jsonPath);
		
		String jsonPathStringEval = String.valueOf(jsonPathEval);
		
		// An object result has no single value, so it yields null.
		if (jsonPathEval instanceof HashMap) {
			return null;
		} else if (String.valueOf(jsonPathEval).startsWith("[")
				&& String.valueOf(jsonPathEval).endsWith("]")
				&& String.valueOf(jsonPathEval).contains(",")) {
			// Only arrays with more than one element reach here. They are split on their printed
			// form, so ["a","b"] gives a.
			String[] vals = jsonPathStringEval.split(",");
			
			 // A colon in the first piece means the first element is an object.
			 if (vals[0].contains(":")) { return null;} else {
			return vals[0].replaceAll("\"", "").replace("[", "");
		}
		}
		return jsonPathStringEval;
	}

}
