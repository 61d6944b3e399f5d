/*
 * Date-time substitution for the last call from an ANI named in the tag. Only the type last_call
 * is accepted, and the ani attribute is supplied as the argument
 * DateTimeDataWithArgSubstituteMethod works with.
 */
package com.lanrenor.server.substitution;

import com.lanrenor.server.LanrenorException;

import org.w3c.dom.Element;

public class GivenANIDateTimeSubstituteMethod extends DateTimeDataWithArgSubstituteMethod{

	public static final String DATE_TIME_DATA = "given_ani_date_time";

	private static final String LAST_CALL = "last_call";
	
	private static final String ANI = "ani";
	
	private static final String NO_SUCH_TYPE = "No such ani date-time type. Please double check the type attribute and see the documentation";
	
	public String getTagName(){
		return DATE_TIME_DATA;
	}
	
	public CalendarType getCalendarType(String type)
							throws LanrenorException{
		if(LAST_CALL.equals(type)){
			return CalendarType.GIVEN_ANI_LAST_CALL;
		}
		
		throw new LanrenorException("Type: "+type+", "+NO_SUCH_TYPE);	     
	}
	
	/**
	 * DOM getAttribute yields an empty string, not null, when the attribute is absent.
	 */
	public Object getArgument(Element e){
		String ani = e.getAttribute(ANI);
		return ani;
	}
	
	public String getDescription(){
		return super.getDescription() + " a call was received from this ANI";
	}

	public String getMaskedSubtitutionName()
	{
		return DATE_TIME_DATA + "_" + LAST_CALL;
	}
	
}
