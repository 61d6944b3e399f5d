/*
 * Numbered failure reasons, each pairing an int code with a human-readable description, and
 * printed with both.
 */
package com.lanrenor.core.util;

public enum ReasonCode {
	CALL_END_URL(1,"The URL configuration is incorrect."),
	SESSION_ATTRIBUTE_CALL_END_NULL(2,"Session attributes found null."),
	APP_START_URL(3,"The URL configuration is incorrect"),
	APP_END_URL(4,"The URL configuration is incorrect"),
	SESSION_ATTRIBUTE_CALL_START_NULL(5,"Session attributes found null."),
	SESSION_ATTRIBUTE_APP_START_NULL(6,"Session attributes found null."),
	SESSION_ATTRIBUTE_APP_END_NULL(7,"Session attributes found null."),
	DATABASE_CONNECTION_FAILURE(8,"Please check database connection."),
	/**
	 * Declared before codes 9 and 10, so ordinal() does not equal getCode(); look constants up by
	 * their code, not by their position.
	 */
	SESSION_ATTRIBUTE_ACTION_ELEMENT_NULL(11,"Session attributes found null. "),
	CALL_START_URL(9,"The URL configuration is incorrect."),
	CONTROLLER_DATA_NOT_FOUND(10,"Controller data not found");
	
	private final int code;
	private final String description;
	
	/**
	 * Codes and descriptions are fixed at declaration; several constants share the same
	 * description text and differ only in code.
	 */
	private ReasonCode(int code, String description) {
		this.code = code;
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public int getCode() {
		return code;
	}
	
	@Override
	public String toString() {
		// For example, DATABASE_CONNECTION_FAILURE prints as "ReasonCode:8:: Please check database
		// connection.".
		return "ReasonCode:"+code+":: "+description;
	}	
}
