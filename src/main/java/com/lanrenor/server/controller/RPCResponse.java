/*
 * Holds one RPC response (cause and reason codes, exception details and a name/value payload) and
 * converts it to and from JSON with Jackson. Under NON_DEFAULT, fields that still equal a freshly
 * built instance's values (zero codes, null strings or map) are left out of the JSON. A missing
 * field reads back as that same default, so a zero code survives a round trip. Both conversions
 * return null on failure after printing the stack trace.
 */
package com.lanrenor.server.controller;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(value = JsonInclude.Include.NON_DEFAULT)
public class RPCResponse {  
	/**
	 * The explicit JSON names match the field names, so renaming a field keeps the wire name
	 * unchanged.
	 */
	@JsonProperty(value="causeCode")private int causeCode;
	@JsonProperty(value="reasonCode")private int reasonCode;
	@JsonProperty(value="exceptionName")private String exceptionName;				
	@JsonProperty(value="exceptionTrace")private String exceptionTrace;	

	@JsonProperty(value="payLoad")private Map<String, String> payLoad;

	@Override
	public String toString() {
		return "RPCResponse [causeCode=" + causeCode + ", reasonCode=" + reasonCode + ", exceptionName=" + exceptionName
				+ ", exceptionTrace=" + exceptionTrace + ", payLoad=" + payLoad + "]";
	}

	/**
	 * A new ObjectMapper is built per call; null means serialization failed.
	 */
	public static String toJson(RPCResponse resp) {
		ObjectMapper objectMapper = new ObjectMapper();
		try {
			return   objectMapper.writeValueAsString(resp);	
		} catch (JsonProcessingException e) {
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * Malformed JSON or a type mismatch, for example a non-numeric causeCode, is caught here and
	 * yields null.
	 */
	public static RPCResponse fromJson(String json) {
		ObjectMapper objectMapper = new ObjectMapper();
		try {
			return objectMapper.readValue(json, RPCResponse.class);
		} catch (JsonMappingException e) {

			e.printStackTrace();
		} catch (JsonProcessingException e) {

			e.printStackTrace();
		}

		return null;
	}
	public int getCauseCode() {
		return causeCode;
	}
	public int getReasonCode() {
		return reasonCode;
	}
	public String getExceptionName() {
		return exceptionName;
	}
	public String getExceptionTrace() {
		return exceptionTrace;
	}
	public Map<String, String> getPayLoad() {
		return payLoad;
	}
	public void setCauseCode(int causeCode) {
		this.causeCode = causeCode;
	}
	public void setReasonCode(int reasonCode) {
		this.reasonCode = reasonCode;
	}
	public void setExceptionName(String exceptionName) {
		this.exceptionName = exceptionName;
	}
	public void setExceptionTrace(String exceptionTrace) {
		this.exceptionTrace = exceptionTrace;
	}
	public void setPayLoad(Map<String, String> payLoad) {
		this.payLoad = payLoad;
	}

}
