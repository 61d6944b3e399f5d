/*
 * Answers call-history questions chosen by the type attribute. For num, init builds a query map
 * once and each invoke runs it through UserAPIFacade. For last_date_time, the whole element goes
 * to a CallRecordDateTimeSubstituteMethod and invoke is forwarded to it. init must come before
 * every other method except getTagName, since they all branch on the type it stores.
 */
package com.lanrenor.server.substitution;

import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.session.user.CallRecordQuery;

import java.util.Map;

import org.w3c.dom.Element;

public class HistoricalDataSubstituteMethod implements SubstituteMethod{

	private static final String HISTORICAL_DATA = "historical_data";
	private static final String TYPE_NUM = "num";
	private static final String TYPE_DATE_TIME = "last_date_time";
	private static final String TYPE = "type";
	
	private static final String NO_SUCH_TYPE = "Invalid history type specified. Please double check the type attribute and see the documentation";
	private static final String IMPROPER_INIT = "A historical data substitution was improperly initialized. ";

    // Type of historical data can only be num OR last_date_time
    private String typeOfData;
    /**
     * Filled only for num, by HistoricalDataUtil; invoke reads the keys crq, setUid and ani from
     * it and casts each.
     */
    private Map argMap;
    private SubstituteMethod sm;
	
	public String getTagName(){
		return HISTORICAL_DATA;
	}

	public void init(Element e) throws LanrenorException{
		typeOfData = null;
		argMap = null;
		sm = null;
        // typeOfData takes the attribute before validation, so after a rejected type it holds that
        // value and invoke reaches its final else.
        typeOfData = e.getAttribute(TYPE);
        if(TYPE_NUM.equals(typeOfData)){
            argMap = HistoricalDataUtil.getCallRecordQuery(e);
        }
        else if(TYPE_DATE_TIME.equals(typeOfData)){

            sm = new CallRecordDateTimeSubstituteMethod();
            // The delegate receives this same element, not a child, so it sees the same attributes
            // and children as this method.
            sm.init(e);
        }
        else {    
            throw new LanrenorException(NO_SUCH_TYPE);	   
        }
    }
    
    
    public Object invoke(SessionAPIFacade eaf, UserAPIFacade uaf, CalendarFacade cf) throws LanrenorException{
        if(typeOfData == null){
            throw new LanrenorException(IMPROPER_INIT + " : " + NO_SUCH_TYPE);
        }
        if(typeOfData.equals(TYPE_NUM)){
            CallRecordQuery crq = (CallRecordQuery) argMap.get("crq");
            Boolean setUID = (Boolean) argMap.get("setUid");
            Boolean setCurrentAni = (Boolean) argMap.get("ani");
            return uaf.runNumHistoryQuery(crq, setUID, setCurrentAni);
        }
        else if(TYPE_DATE_TIME.equals(typeOfData)){
            return sm.invoke(eaf, uaf, cf);
        }
        else {
            throw new LanrenorException(IMPROPER_INIT);
        }
    }


    public String getCurrentTypeOfData(){
    	return typeOfData;
    }
    
    public Map getCurrentArgMap(){
    	if(typeOfData.equals(TYPE_DATE_TIME)){
    		// For last_date_time the map comes from the delegate's current argument, cast to Map.
    		return (Map) ((CallRecordDateTimeSubstituteMethod)sm).getCurrentArgument();
    	}
        return argMap;
    }    
    
    public String getDescription(){
    	if(typeOfData.equals(TYPE_NUM)){
    		return "the number of times a call was received conforming to a certain criteria";
    	}
    	return "the last time a call was received conforming to a certain criteria";
    }
    
    public String getMaskedSubtitutionName(){
		// For example, historical_data_num or historical_data_last_date_time.
		return HISTORICAL_DATA+"_"+typeOfData;    
    }
    
    public Object invokeForJavaScript(SessionAPIFacade eaf, UserAPIFacade uaf, CalendarFacade cf) throws LanrenorException 
    { 
    	return invoke(eaf, uaf, cf);
    }    
}
