/*
 * Holds the fixed strings used to read the XML decision document: element names, attribute names
 * and the allowed attribute values. Parsing code such as UserInfoCondition's constructor compares
 * attribute text to these values with String.equals, so a match must be exact and case-sensitive.
 * Several constants share the same text, such as the many attribute names that are "type", "name"
 * or "value", and both operator sets using "equal". This works because each one is read only on
 * its own element. As an interface, all of its fields are implicitly public, static and final.
 */
package com.lanrenor.server.rules;

/**
 * 
 * The <code>XMLDecisionConstants</code> interface contains constants that are
 * used by other classes in the rules package to make xml decision parsing much
 * easier. Any classes that need to interpret parts of the xml Lanrenor decision
 * document should use these constants.  These constants contain:
 * <UL>
 *		<LI> XML tag names </LI>
 *		<LI> XML tag attribute names </LI>
 *		<LI> XML tag attribute values </LI>
 * </UL>
 *
 */
public interface XMLDecisionConstants {
	
	/* XML Tag Names */
	
	public static final String KNOWLEDGEBASE_TAG = "knowledge_base";
	/**
	 * Names of the main elements in the decision document, from the knowledge base and its rules
	 * down to the data-source tags that supply values.
	 */
	public static final String RULE_TAG = "rule";
	public static final String EXIT_STATE_TAG ="exit_state";
	public static final String STRING_EXPRESSION_TAG = "string";
	public static final String NUMBER_EXPRESSION_TAG = "number";
	public static final String BOOLEAN_EXPRESSION_TAG = "boolean";
	public static final String CONSTANT_STRING_TAG = "constant_string";
	public static final String CONSTANT_NUMBER_TAG = "constant_number";
	public static final String CALL_DATA_TAG = "call_data";
	public static final String DATA_TAG = "data";
	public static final String DATA_SESSION_TAG = "session";
	public static final String DATA_ELEMENT_TAG = "element";
	public static final String USER_INFO_TAG = "user_info";
	public static final String GENERAL_DATE_TIME_TAG = "general_date_time";
	public static final String CALLER_ACTIVITY_TAG = "caller_activity";
	public static final String HISTORICAL_DATA_TAG = "historical_data";
	public static final String LOCAL_VARIABLE_TAG = "local_variable";
	
	/**
	 * Child tags of user_info. UserInfoCondition acts on at most one of them and prefers them in
	 * the order listed here when several are present.
	 */
	public static final String USER_INFO_DEMOGRAPHIC_TAG = "demographic";
	public static final String USER_INFO_ANI_INFO_TAG = "ani_info";
	public static final String USER_INFO_USER_DATE_TIME_TAG = "user_date_time";
	public static final String USER_INFO_CALLED_FROM_ANI_TAG = "called_from_ani";
	public static final String USER_INFO_ACCOUNT_INFO_TAG = "account_info";
	
	/**
	 * Child tag names for caller_activity, covering the nth element or exit state and visit
	 * counts.
	 */
	public static final String CALLER_ACTIVITY_NTH_ELEMENT_TAG = "nth_element";
	public static final String CALLER_ACTIVITY_NTH_EXIT_STATE_TAG = "nth_exit_state";
	public static final String CALLER_ACTIVITY_TIMES_ELEMENT_VISITED_TAG = "times_elemvis";
	public static final String CALLER_ACTIVITY_TIMES_EXIT_STATE_VISITED_TAG = "times_elemvis_exit";
	
	/**
	 * Child tag names for historical_data, including the start and end bounds and a constant
	 * date-time.
	 */
	public static final String HISTORICAL_DATA_CALLER_TAG = "caller";
	public static final String HISTORICAL_DATA_ANI_TAG = "ani";
	public static final String HISTORICAL_DATA_START_TAG = "start";
	public static final String HISTORICAL_DATA_CONSTANT_DATE_TIME_TAG = "constant_date_time";
	public static final String HISTORICAL_DATA_END_TAG = "end";
	public static final String HISTORICAL_DATA_FLAG_TAG = "flag";
	
	/* XML Attribute Names */
	
	public static final String RULE_NAME_ATTRIBUTE = "name";
	/**
	 * Attribute names read from rule and expression elements.
	 */
	public static final String RULE_DEFAULT_EXIT_STATE_ATTRIBUTE = "default_exit_state";
	
	public static final String STRING_CONDITION_OPERATOR_ATTRIBUTE = "operator";
	public static final String NUMBER_CONDITION_OPERATOR_ATTRIBUTE = "operator";
	public static final String BOOLEAN_CONDITION_CHECK_EXISTENCE_ATTRIBUTE = "check_existence";
	public static final String BOOLEAN_CONDITION_VALUE_ATTRIBUTE = "value";
	public static final String CONSTANT_STRING_VALUE_ATTRIBUTE = "value";
	public static final String CONSTANT_NUMBER_VALUE_ATTRIBUTE = "value";
	
	public static final String CALL_DATA_TYPE_ATTRIBUTE = "type";
	public static final String DATA_SESSION_NAME_ATTRIBUTE = "name";
	public static final String DATA_ELEMENT_NAME_ATTRIBUTE = "name";
	public static final String DATA_ELEMENT_VARIABLE_ATTRIBUTE = "variable";
	
	/**
	 * Attribute names on user_info's children. Four of them share the text "type", and "field"
	 * appears only on user_date_time.
	 */
	public static final String USER_INFO_DEMOGRAPHIC_TYPE_ATTRIBUTE = "type";
	public static final String USER_INFO_ANI_INFO_TYPE_ATTRIBUTE = "type";
	public static final String USER_INFO_USER_DATE_TIME_TYPE_ATTRIBUTE = "type";
	public static final String USER_INFO_USER_DATE_TIME_FIELD_ATTRIBUTE = "field";
	public static final String USER_INFO_ACCOUNT_INFO_TYPE_ATTRIBUTE = "type";
	
	public static final String GENERAL_DATE_TIME_TYPE_ATTRIBUTE = "type";
	public static final String GENERAL_DATE_TIME_FIELD_ATTRIBUTE = "field";
	
	/**
	 * Both nth tags take their position from an attribute named "n".
	 */
	public static final String CALLER_ACTIVITY_NTH_ELEMENT_N_ATTRIBUTE = "n";
	public static final String CALLER_ACTIVITY_NTH_EXIT_STATE_N_ATTRIBUTE = "n";
	public static final String CALLER_ACTIVITY_TIMES_ELEMENT_VISITED_ELEMENT_NAME_ATTRIBUTE = "element";
	public static final String CALLER_ACTIVITY_TIMES_EXIT_STATE_VISITED_ELEMENT_NAME_ATTRIBUTE = "element";
	public static final String CALLER_ACTIVITY_TIMES_EXIT_STATE_VISITED_EXIT_STATE_NAME_ATTRIBUTE = "exit_state";
	
	public static final String HISTORICAL_DATA_TYPE_ATTRIBUTE = "type";
	public static final String HISTORICAL_DATA_FIELD_ATTRIBUTE = "field";
	public static final String HISTORICAL_DATA_ANI_VALUE_ATTRIBUTE = "value";
	/**
	 * Attributes of constant_date_time, one for each part of a date and time down to the second.
	 */
	public static final String HISTORICAL_DATA_CONSTANT_DATE_TIME_MONTH_ATTRIBUTE = "month";
	public static final String HISTORICAL_DATA_CONSTANT_DATE_TIME_DAY_OF_MONTH_ATTRIBUTE = "day_of_month";
	public static final String HISTORICAL_DATA_CONSTANT_DATE_TIME_YEAR_ATTRIBUTE = "year";
	public static final String HISTORICAL_DATA_CONSTANT_DATE_TIME_HOUR_OF_DAY_ATTRIBUTE = "hour_of_day";
	public static final String HISTORICAL_DATA_CONSTANT_DATE_TIME_MINUTE_ATTRIBUTE = "minute";
	public static final String HISTORICAL_DATA_CONSTANT_DATE_TIME_SECOND_ATTRIBUTE = "second";
	public static final String HISTORICAL_DATA_FLAG_NAME_ATTRIBUTE = "name";
	
	public static final String LOCAL_VARIABLE_NAME_ATTRIBUTE = "name";
	
	/* XML Constant Values */
	
	public static final String CALL_DATA_TYPE_ANI = "ani";
	/**
	 * Allowed values for call_data's 'type' attribute.
	 */
	public static final String CALL_DATA_TYPE_DNIS = "dnis";
	public static final String CALL_DATA_TYPE_UUI = "uui";
	public static final String CALL_DATA_TYPE_IIDIGITS = "iidigits";
	public static final String CALL_DATA_TYPE_SOURCE = "source";
	public static final String CALL_DATA_TYPE_APPNAME = "appname";
	public static final String CALL_DATA_TYPE_DURATION = "duration";
	public static final String CALL_DATA_TYPE_LANGUAGE = "language";
	public static final String CALL_DATA_TYPE_ENCODING = "encoding";
	
	/**
	 * Allowed demographic 'type' values. UserInfoCondition maps each one to exactly one
	 * DEMOGRAPHIC_* code and rejects any other text.
	 */
	public static final String USER_INFO_DEMOGRAPHIC_TYPE_NAME = "name";
	public static final String USER_INFO_DEMOGRAPHIC_TYPE_ZIPCODE = "zipcode";
	public static final String USER_INFO_DEMOGRAPHIC_TYPE_BIRTHDAY = "birthday";
	public static final String USER_INFO_DEMOGRAPHIC_TYPE_GENDER = "gender";
	public static final String USER_INFO_DEMOGRAPHIC_TYPE_SSN = "ssn";
	public static final String USER_INFO_DEMOGRAPHIC_TYPE_COUNTRY = "country";
	public static final String USER_INFO_DEMOGRAPHIC_TYPE_LANGUAGE = "language";
	public static final String USER_INFO_DEMOGRAPHIC_TYPE_CUSTOM1 = "custom1";
	public static final String USER_INFO_DEMOGRAPHIC_TYPE_CUSTOM2 = "custom2";
	public static final String USER_INFO_DEMOGRAPHIC_TYPE_CUSTOM3 = "custom3";
	public static final String USER_INFO_DEMOGRAPHIC_TYPE_CUSTOM4 = "custom4";
	
	/**
	 * ani_info 'type' values: the first stored number, or how many numbers are stored.
	 */
	public static final String USER_INFO_ANI_INFO_TYPE_FIRST = "first";
	public static final String USER_INFO_ANI_INFO_TYPE_NUM_DIFF = "num_diff";
	
	/**
	 * user_date_time 'type' values. UserInfoCondition maps "creation" to its creation-date code.
	 */
	public static final String USER_INFO_USER_DATE_TIME_TYPE_LAST_MODIFIED = "last_modified";
	public static final String USER_INFO_USER_DATE_TIME_TYPE_LAST_CREATION = "creation";
	public static final String USER_INFO_USER_DATE_TIME_TYPE_LAST_CALL = "last_call";
	
	public static final String USER_INFO_ACCOUNT_INFO_TYPE_PIN = "pin";
	public static final String USER_INFO_ACCOUNT_INFO_TYPE_ACCOUNT_NUMBER = "account_number";
	public static final String USER_INFO_ACCOUNT_INFO_TYPE_EXTERNAL_UID = "external_uid";
	
	/**
	 * Allowed 'type' values for general_date_time.
	 */
	public static final String GENERAL_DATE_TIME_TYPE_CURRENT = "current";
	public static final String GENERAL_DATE_TIME_TYPE_CALL_START = "call_start";
	
	/**
	 * Field names used by user_date_time's 'field' attribute. UserInfoCondition turns each into a
	 * Calendar field, with month reported 1-based.
	 */
	public static final String DATE_TIME_ATTRIBUTE_FIELD_HOUR_OF_DAY = "hour_of_day";
	public static final String DATE_TIME_ATTRIBUTE_FIELD_MINUTE = "minute";
	public static final String DATE_TIME_ATTRIBUTE_FIELD_DAY_OF_MONTH = "day_of_month";
	public static final String DATE_TIME_ATTRIBUTE_FIELD_MONTH = "month";
	public static final String DATE_TIME_ATTRIBUTE_FIELD_DAY_OF_WEEK = "day_of_week";
	public static final String DATE_TIME_ATTRIBUTE_FIELD_YEAR = "year";
	
	/**
	 * Allowed 'type' values for historical_data.
	 */
	public static final String HISTORICAL_DATA_TYPE_NUM = "num";
	public static final String HISTORICAL_DATA_TYPE_LAST_DATE_TIME = "last_date_time";
	public static final String HISTORICAL_DATA_TYPE_FIRST_DATE_TIME = "first_date_time";

	/**
	 * String operators, each with its negated "not_" partner.
	 */
	public static final String STRING_OPERATOR_CONTAINS = "contains";
	public static final String STRING_OPERATOR_NOT_CONTAINS = "not_contains";
	public static final String STRING_OPERATOR_ENDS_WITH = "ends_with";
	public static final String STRING_OPERATOR_NOT_ENDS_WITH = "not_ends_with";
	public static final String STRING_OPERATOR_EQUAL = "equal";
	public static final String STRING_OPERATOR_NOT_EQUAL = "not_equal";
	public static final String STRING_OPERATOR_STARTS_WITH = "starts_with";
	public static final String STRING_OPERATOR_NOT_STARTS_WITH = "not_starts_with";
	
	/**
	 * Number operators. "equal" and "not_equal" share their text with the string operators and are
	 * told apart by the expression tag that holds them.
	 */
	public static final String NUMBER_OPERATOR_EQUAL = "equal";
	public static final String NUMBER_OPERATOR_NOT_EQUAL = "not_equal";
	public static final String NUMBER_OPERATOR_GREATER = "greater";
	public static final String NUMBER_OPERATOR_GREATER_EQUAL = "greater_equal";
	public static final String NUMBER_OPERATOR_LESS = "less";
	public static final String NUMBER_OPERATOR_LESS_EQUAL = "less_equal";
	
	/**
	 * Allowed text for the boolean condition attributes. The "true" and "false" strings match what
	 * UserInfoCondition returns for called_from_ani.
	 */
	public static final String BOOLEAN_CHECK_EXISTENCE_ATTRIBUTE_YES = "yes";
	public static final String BOOLEAN_CHECK_EXISTENCE_ATTRIBUTE_NO = "no";
	public static final String BOOLEAN_VALUE_ATTRIBUTE_TRUE = "true";
	public static final String BOOLEAN_VALUE_ATTRIBUTE_FALSE = "false";
	
	/* Exit State Tag Specific Constants */
	
	public static final String EXIT_STATE_NAME_ATTRIBUTE = "name";
	/**
	 * The conjugate attribute on exit_state takes "and" or "or".
	 */
	public static final String EXIT_STATE_CONJUGATE_ATTRIBUTE = "conjugate";
	public static final String EXIT_STATE_CONJUGATE_ATTRIBUTE_AND = "and";
	public static final String EXIT_STATE_CONJUGATE_ATTRIBUTE_OR = "or";
}
