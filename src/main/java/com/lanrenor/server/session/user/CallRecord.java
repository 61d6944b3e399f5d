/*
 * Holds one call's identifiers, text fields and start and end times, plus a list of named,
 * timestamped Flag entries. A record is built either from given values, where a null application
 * ID or a non-Flag list element is rejected with UserException, or from two JDBC result sets: one
 * row of call columns and any number of flag rows. Public setters change the text and time fields,
 * while callId, appId and uid can be changed only from inside the package.
 */
package com.lanrenor.server.session.user;

import com.lanrenor.server.LanrenorException;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class CallRecord {
	private Integer callId;
	private String 	source; 
	private Integer	appId;
	private String ani; 
	private String dnis; 
	private String uui; 
	private String iidigits; 
	private String areaCode;
	private String exchange;
	private Integer uid;
	private Date startTime;
	private Date endTime;
	ArrayList flags;

	/**
	 * Both name and time are required, and two flags are equal only when both match, which
	 * removeFlag relies on.
	 */
	public static class Flag implements Serializable {
		private String flagName;
		private Date flagTime;

		private Flag() { }

		/**
		 * Code 12 is used for both a null name and a null time, so callers tell them apart only by
		 * message.
		 */
		public Flag(String name, Date time) throws UserException {
			UserException ue = null;
		
			if (name == null) {
				try {
					ue = 
						new UserException(
								"The name for a Flag cannot be null.", 
								12
							);
				}
				catch (LanrenorException ignore) { }
				
				throw ue;
			}
				

			if (time == null) {
				try {
					ue = 
						new UserException(
								"The time for a Flag cannot be null.",
								12
							);	
				}
				catch (LanrenorException ignore) { }
					
				throw ue;
			}

			flagName = name;
			flagTime = time;
		}

		public String getName() { return(flagName); }

		public Date getTime() { return(flagTime); }

		public boolean equals(Object object)
		{
			boolean toReturn = false;

			if (object != null && (object instanceof Flag)) 
			{
				Flag f = (Flag) object;
				
				if (flagName.equals(f.getName()) && flagTime.equals(f.getTime()))
					toReturn = true;
			}
						
			return(toReturn);
		}
	}	
	
	// A call record cannot be constructed without arguments.
	private CallRecord() { flags = new ArrayList(); }
	
	/**
	 * Only aAppId is required, failing with code 5; every other value, dates included, may be
	 * null.
	 */
	public CallRecord (
		Integer aCallId,
		Integer aAppId,
		Integer aUid,
		String aSource, 
		String aAni, 
		String aDnis, 
		String aIIDigits,
		String aUui,
		String aAreaCode,
		String aExchange,
		Date aStartTime,
		Date aEndTime,
		ArrayList aFlags
	) throws UserException
	{
		flags = new ArrayList();
		UserException ue = null;

		if (aAppId == null) {
			try {
				ue = 
					new UserException(
							"The command to construct a call record was invalid "
							+"because the application ID was null.",
							5
						);
			}
			catch (LanrenorException ignore) { }

			throw ue;
		}
		else
			appId = aAppId;

		callId = aCallId;
		uid = aUid;
		source = aSource;
		ani = aAni;
		dnis = aDnis;
		iidigits = aIIDigits;
		uui = aUui;
		areaCode = aAreaCode;
		exchange = aExchange;
		startTime = aStartTime;
		endTime = aEndTime;
		
		// Check that the ArrayList aFlags only contains valid values (an
		// array list can hold any type of object).
		if (aFlags != null) 
		{
			Iterator i = aFlags.iterator();

			while (i.hasNext()) 
			{
				Object element = i.next();

				if (!(element instanceof com.lanrenor.server.session.user.CallRecord.Flag))
				{
					try {
						ue = new UserException(
							"The element " +element.toString() 
								+" in ArrayList aFlags is not a Flag.", 
							12
						);
					}
					catch (LanrenorException ignore) { }

					throw ue;
				}
			}

			// The caller's list itself becomes this record's flag list, not a copy.
			flags = aFlags;
		}
	}
	
	public CallRecord(ResultSet callInfo, ResultSet flagInfo) throws SQLException, UserException 
	{ 
		flags = new ArrayList(); 

		UserException ue = null;

		// first() returns false when there are no rows, which is reported as code 4; under JDBC it
		// needs a scrollable result set.
		if (callInfo == null || !(callInfo.first())) {
			try {		
				ue = 
					new UserException(
							"The command to get a call record from the user "
								+"management database was invalid because  no "
								+"records were found matching the specified "
								+"constraints.",
							4
						);
			}
			catch (LanrenorException ignore) { }
			throw ue;
		}
		
		// getInt returns 0 for an SQL NULL, so a null call_id, app_id or uid becomes 0 here.
		callId = new Integer(callInfo.getInt("call_id"));
		appId = new Integer(callInfo.getInt("app_id"));
		uid = new Integer(callInfo.getInt("uid"));
		source = callInfo.getString("source");
		ani = callInfo.getString("ani");
		dnis = callInfo.getString("dnis");
		iidigits = callInfo.getString("iidigits");
		uui = callInfo.getString("uui");
		areaCode = callInfo.getString("area_code");
		exchange = callInfo.getString("exchange");
		startTime = callInfo.getTimestamp("start_time");
		endTime = callInfo.getTimestamp("end_time");

		// A flag row with a null flag_name or flag_time makes the Flag constructor throw and stops
		// construction.
		while (flagInfo.next())
			flags.add(
				new CallRecord.Flag(
					flagInfo.getString("flag_name"),
					flagInfo.getTimestamp("flag_time")
				)
			);

		callInfo.close();
		flagInfo.close();
	}
	
	public Integer getCallId() { 
		return(callId); 
	}

	public Integer getAppId() {
	 	return(appId); 
	}
	
	public Integer getUid() { 
		return(uid); 
	}
	
	public String getSource() { 
		return(source); 
	}

	public String getAni() { 
		return(ani); 
	}
	
	public String getDnis() { 
		return(dnis); 
	}
	
	public String getUui() { 
		return(uui); 
	}
	
	public String getIIDigits() { 
		return(iidigits); 
	}

	public String getAreaCode() { 
		return(areaCode); 
	} 
	
	public String getExchange() { 
		return(exchange); 
	}
	
	public Date getStartTime() { 
		return(startTime); 
	}
	
	public Date getEndTime() { 
		return(endTime); 
	}
	
	/**
	 * A shallow copy: callers can't add or remove flags through it, but the Flag objects are
	 * shared.
	 */
	public ArrayList getFlags() { 
		return((ArrayList) flags.clone()); 
	}

	public void setSource(String aSource) { 
		source = aSource; 
	}

	public void setAni(String aAni) { 
		ani = aAni; 
	}

	public void setDnis(String aDnis) { 
		dnis = aDnis; 
	}

	public void setUui(String aUui) { 
		uui = aUui; 
	}

	public void setIIDigits(String aIIDigits) { 
		iidigits = aIIDigits; 
	}

	public void setAreaCode(String aAreaCode) { 
		areaCode = aAreaCode; 
	}

	public void setExchange(String aExchange) { 
		exchange = aExchange; 
	}

	public void setStartTime(Date aStartTime) { 
		startTime = aStartTime; 
	}
	 
	public void setEndTime(Date aEndTime) { 
		endTime = aEndTime; 
	}
	   
	public void addFlag(CallRecord.Flag f) { 
		flags.add(f); 
	}
	     
	/**
	 * Removes only the first flag equal by name and time; nothing happens if none matches.
	 */
	public void removeFlag(CallRecord.Flag f) { 
		flags.remove(f); 
	}

	/**
	 * These package-private setters let CallRecordQuery store wildcard ids without the
	 * constructor's null check on appId.
	 */
	void setCallId(Integer aCallId) { 
		callId = aCallId; 
	}

	void setAppId(Integer aAppId) { 
		appId = aAppId; 
	}

	void setUid(Integer aUid) { 
		uid = aUid; 
	}
}
