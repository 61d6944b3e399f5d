/*
 * Holds one RPC request and converts it to and from JSON with Jackson. Null fields are left out
 * when writing and unknown properties are ignored when reading, so either side can add fields.
 * Both conversions print the stack trace and return null on failure instead of throwing.
 */
package com.lanrenor.server.controller;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class RPCRequest {
	private String apiVersion;
	private String softwareVersion;
	private String callGuid;
	/**
	 * This is a primitive, so the NON_NULL rule never drops it; it is always written and reads as
	 * false when absent.
	 */
	private boolean local;
	private String sessionId;
	/**
	 * Name/value pairs, written as a JSON object of strings; the map is stored as given, not
	 * copied.
	 */
	private Map<String, String> payLoad;	//json payload name:value

	/**
	 * A new ObjectMapper is built per call; null means serialization failed.
	 */
	public static String toJson(RPCRequest rpcReq) {	
		ObjectMapper objectMapper = new ObjectMapper();
		try {
			return objectMapper.writeValueAsString(rpcReq);
		} catch (JsonProcessingException e) {
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * JsonMappingException extends JsonProcessingException, so mapping errors reach the first
	 * catch and malformed JSON reaches the second; both fall through to return null.
	 */
	public static RPCRequest fromJson(String json) {
		ObjectMapper objectMapper = new ObjectMapper();
		try {
			return objectMapper.readValue(json, RPCRequest.class);
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (JsonProcessingException e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Jackson needs this no-argument constructor to instantiate the object in fromJson before
	 * calling the setters.
	 */
	public RPCRequest() {
		
	}
	/**
	 * The parameter order differs from the field order: local comes before callGuid, so check
	 * positional arguments carefully.
	 */
	public RPCRequest(String apiVer, String softwareVer, boolean local, String callGuid,String sessionId,
			Map<String, String> map) {
		this.apiVersion = apiVer;
		this.softwareVersion = softwareVer;
		this.callGuid = callGuid;
		this.payLoad = map;
		this.local = local;
		this.sessionId = sessionId;
	}

	@Override
	public String toString() {
		return "RPCRequest [apiVersion=" + apiVersion + ", softwareVersion=" + softwareVersion + ", callGuid="
				+ callGuid + ", local=" + local + ", sessionId=" + sessionId + ", payLoad=" + payLoad + "]";
	}
	public String getApiVersion() {
		return apiVersion;
	}
	public String getSoftwareVersion() {
		return softwareVersion;
	}
	public String getCallGuid() {
		return callGuid;
	}
	public boolean isLocal() {
		return local;
	}
	public String getSessionId() {
		return sessionId;
	}
	
	public Map<String, String> getPayLoad() {
		return payLoad;
	}
	
	public void setApiVersion(String apiVersion) {
		this.apiVersion = apiVersion;
	}
	public void setSoftwareVersion(String softwareVersion) {
		this.softwareVersion = softwareVersion;
	}
	public void setCallGuid(String callGuid) {
		this.callGuid = callGuid;
	}
	public void setLocal(boolean local) {
		this.local = local;
	}
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
	public void setPayLoad(Map<String, String> payLoad) {
		this.payLoad = payLoad;
	}
	
}
