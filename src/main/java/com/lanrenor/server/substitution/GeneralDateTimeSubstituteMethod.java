/*
 * Maps the type attribute of a general_date_time tag to the current-time or call-start calendar
 * type and adds matching description text, leaving the rest of the work to
 * DateTimeDataSubstituteMethod.
 */
package com.lanrenor.server.substitution;

import com.lanrenor.server.LanrenorException;

public class GeneralDateTimeSubstituteMethod extends DateTimeDataSubstituteMethod{


	public static final String DATE_TIME_DATA = "general_date_time";

	private static final String CALL_START = "call_start";
	private static final String CURRENT = "current";
	
	private static final String NO_SUCH_TYPE = "No such date-time type. Please double check the type attribute and see the documentation";
	
	public String getTagName(){
		return DATE_TIME_DATA;
	}

	public CalendarType getCalendarType(String type)
	throws LanrenorException
	{
		if(CURRENT.equals(type)){
			return CalendarType.CURRENT;
		}
		if(CALL_START.equals(type)){
			return CalendarType.CALL_START;
		}    
		// Any other type, including null, is rejected with the offending value in the message.
		throw new LanrenorException("Type: " + type + ", " + NO_SUCH_TYPE);	    
	}
	
	public String getDescription(){
		if(getCurrentType().equals(CalendarType.CURRENT)){
			return super.getDescription() + " of the current time";
		}
		return super.getDescription() + " of the call start time";
	}

	public String getMaskedSubtitutionName()
	{
		// The masked name is general_date_time_call_start whichever type was chosen.
		return DATE_TIME_DATA + "_" + CALL_START;
	}
	
}
