/*
 * Maps the type attribute of a user_date_time tag to one of three user calendar types (creation,
 * last_call, last_modified) and builds a matching description. Parsing and the value lookup are
 * left to DateTimeDataSubstituteMethod.
 */
package com.lanrenor.server.substitution;

import com.lanrenor.server.LanrenorException;

public class UserDateTimeSubstituteMethod extends DateTimeDataSubstituteMethod{


	public static final String DATE_TIME_DATA = "user_date_time";

	private static final String USER_LAST_CALL = "last_call";
	private static final String USER_CREATION = "creation";
	private static final String USER_LAST_MOD = "last_modified";
	
	private static final String NO_SUCH_TYPE = "No such date-time type. Please double check the type attribute and see the documentation";
	
	public String getTagName(){
		return DATE_TIME_DATA;
	}

	public CalendarType getCalendarType(String type)
							throws LanrenorException{
		if("creation".equals(type)){
			return CalendarType.USER_CREATION;
		}
		if(USER_LAST_CALL.equals(type)){
			return CalendarType.USER_LAST_CALL;
		}
		if(USER_LAST_MOD.equals(type)){
			return CalendarType.USER_LAST_MOD;
		}
		    
		// Unknown or missing types fail here, naming the value given.
		throw new LanrenorException("Type: "+type+", "+NO_SUCH_TYPE);	     
	}
	
	public String getDescription(){
		if(getCurrentType().equals(CalendarType.USER_CREATION)){
			return super.getDescription() + " the caller's account was created";
		}
		if(getCurrentType().equals(CalendarType.USER_LAST_CALL)){
			return super.getDescription() + " the last time the caller called";
		}
		// Every type other than creation and last_call falls through to the last-modified text.
		return super.getDescription() + " the last time the caller's account was modified";
	}

	public String getMaskedSubtitutionName() {
		// The masked name is user_date_time_last_modified for all three types.
		return DATE_TIME_DATA+"_"+USER_LAST_MOD;
	}
}
