/*
 * Collects search constraints for call records: a CallRecord template holds one constraint per id
 * or text field, a wildcard value meaning any value matches, alongside optional start and end
 * TimeRanges and a list of flag names. Set methods store a value in the template, remove methods
 * put the wildcard back, and getters return copies of the time ranges and the flag list so callers
 * can't change the query through them.
 */
package com.lanrenor.server.session.user;

import java.util.ArrayList;

public class CallRecordQuery extends Query {
	private CallRecord mCallRecord = null;
	private ArrayList mFlagNames = null;
	private TimeRange startTimeRange = null;
	private TimeRange endTimeRange = null;

	/**
	 * Every field starts unconstrained: ids take the inherited WILDCARD_INTEGER, text fields take
	 * "%%%%%", and the time ranges and flag names are empty. A UserException from CallRecord is
	 * ignored here.
	 */
	public CallRecordQuery() {
		try {
			mCallRecord = 
				new CallRecord(
						WILDCARD_INTEGER,
						WILDCARD_INTEGER,
						WILDCARD_INTEGER,
						"%%%%%",
						"%%%%%",
						"%%%%%",
						"%%%%%",
						"%%%%%",
						"%%%%%",
						"%%%%%",
						null,
						null,	
						null	
					);
			
			mFlagNames = new ArrayList();
		}
		catch (UserException ignore) { }
	}
	
	public Integer getCallIdConstraint() { 
		return(mCallRecord.getCallId()); 
	}
	
	public Integer getAppIdConstraint() { 
		return(mCallRecord.getAppId()); 
	}
	
	public Integer getUidConstraint() { 
		return(mCallRecord.getUid()); 
	}
	
	public String getSourceConstraint() { 
		return(mCallRecord.getSource()); 
	}
	
	public String getAniConstraint() { 
		return(mCallRecord.getAni()); 
	}
	
	public String getDnisConstraint() { 
		return(mCallRecord.getDnis()); 
	}
	
	public String getUuiConstraint() { 
		return(mCallRecord.getUui()); 
	}
	
	public String getIIDigitsConstraint() { 
		return(mCallRecord.getIIDigits()); 
	}
	
	public String getAreaCodeConstraint() { 
		return(mCallRecord.getAreaCode()); 
	}
	
	public String getExchangeConstraint() { 
		return(mCallRecord.getExchange()); 
	}
	
	/**
	 * Null means the start time is unconstrained; otherwise a clone is handed out.
	 */
	public TimeRange getCallStartTimeRangeConstraint() { 
		if (startTimeRange == null)
			return(null); 

		return((TimeRange) startTimeRange.clone()); 
	}
	
	public TimeRange getCallEndTimeRangeConstraint() { 
		if (endTimeRange == null)
			return(null); 

		return((TimeRange) endTimeRange.clone()); 
	}
	
	public ArrayList getFlagNameConstraints() { 
		return((ArrayList) mFlagNames.clone()); 
	}
	
	public void setCallIdConstraint(Integer aCallId) { 
		mCallRecord.setCallId(aCallId); 
	}
	
	public void setAppIdConstraint(Integer aAppId) { 
		mCallRecord.setAppId(aAppId); 
	}

	public void setUidConstraint(Integer aUid) { 
		mCallRecord.setUid(aUid); 
	}
	
	public void setSourceConstraint(String aSource) { 
		mCallRecord.setSource(aSource); 
	}

	public void setAniConstraint(String aAni) { 
		mCallRecord.setAni(aAni); 
	}

	public void setDnisConstraint(String aDnis) {
	   	mCallRecord.setDnis(aDnis); 
	}
	
	public void setUuiConstraint(String aUui) { 
		mCallRecord.setUui(aUui); 
	}
	
	public void setIIDigitsConstraint(String aIIDigits) { 
		mCallRecord.setIIDigits(aIIDigits); 
	}

	public void setAreaCodeConstraint(String aAreaCode) { 
		mCallRecord.setAreaCode(aAreaCode); 
	}
	
	public void setExchangeConstraint(String aExchange) { 
		mCallRecord.setExchange(aExchange); 
	}

	/**
	 * The range is stored without copying, so later changes to the caller's object affect the
	 * query.
	 */
	public void setCallStartTimeRangeConstraint(TimeRange startTimeRange) { 
		this.startTimeRange = startTimeRange; 
	}
	
	public void setCallEndTimeRangeConstraint(TimeRange endTimeRange) { 
		this.endTimeRange = endTimeRange; 
	}
	
	/**
	 * Duplicate names are kept; removeFlagNameConstraint removes one occurrence per call.
	 */
	public void addFlagNameConstraint(String flagName) { 
		mFlagNames.add(flagName); 
	}
				
	/**
	 * Restores the same wildcard the constructor used, so a removed constraint looks exactly like
	 * one never set.
	 */
	public void removeCallIdConstraint() { 
		mCallRecord.setCallId(WILDCARD_INTEGER); 
	}
	
	public void removeAppIdConstraint() { 
		mCallRecord.setAppId(WILDCARD_INTEGER); 
	}
	
	public void removeUidConstraint() { 
		mCallRecord.setUid(WILDCARD_INTEGER); 
	}
	
	/**
	 * Text constraints reset to the same "%%%%%" string the constructor gives them.
	 */
	public void removeSourceConstraint() { 
		mCallRecord.setSource("%%%%%"); 
	}
	
	public void removeAniConstraint() { 
		mCallRecord.setAni("%%%%%"); 
	}
	
	public void removeDnisConstraint() { 
		mCallRecord.setDnis("%%%%%"); 
	}
	
	public void removeUuiConstraint() { 
		mCallRecord.setUui("%%%%%"); 
	}
	
	public void removeIIDigitsConstraint() { 
		mCallRecord.setIIDigits("%%%%%"); 
	}
	
	public void removeAreaCodeConstraint() { 
		mCallRecord.setAreaCode("%%%%%"); 
	}
	
	public void removeExchangeConstraint() { 
		mCallRecord.setExchange("%%%%%"); 
	}
	
	public void removeCallStartTimeRangeConstraint() { 
		startTimeRange = null; 
	}
	
	public void removeCallEndTimeRangeConstraint() { 
		endTimeRange = null; 
	}
	
	public void removeFlagNameConstraint(String flagName) { 
		mFlagNames.remove(flagName); 
	}
	
	public void removeAllFlagNameConstraints() { 
		mFlagNames.clear(); 
	}
}
