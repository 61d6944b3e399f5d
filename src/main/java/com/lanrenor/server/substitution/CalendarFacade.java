package com.lanrenor.server.substitution;

import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.session.user.CallRecordQuery;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

/**
 * This is a stripped down API that gives the date-time substitutions one
 * field of a date known to the call: the current time, the call start, a
 * date of the user management system or the date of a call record.
 */
public class CalendarFacade {

	private static final String NO_SUCH_CALENDAR_TYPE = "No such date-time type: ";

	private SessionAPIFacade sessionFacade = null;
	private UserAPIFacade userFacade = null;

	/**
	 * Create a facade reading the dates of one call.
	 * @param sessionFacade The session facade of the call.
	 * @param userFacade The user facade of the call.
	 */
	public CalendarFacade(SessionAPIFacade sessionFacade, UserAPIFacade userFacade)
	{
		this.sessionFacade = sessionFacade;
		this.userFacade = userFacade;
	}

	/**
	 * Get a field of a date that needs no argument.
	 * @param type The date to read.
	 * @param calendarField The java.util.Calendar field to read.
	 * @return Integer - the field, months counted from 1; null if the date is unknown.
	 */
	public Object getField(CalendarType type, int calendarField) throws LanrenorException
	{
		return getField(type, calendarField, null);
	}

	/**
	 * Get a field of a date.
	 * @param type The date to read.
	 * @param calendarField The java.util.Calendar field to read.
	 * @param arg The ANI for GIVEN_ANI_LAST_CALL; for CALL_RECORD_DATE the map
	 *            made by HistoricalDataUtil.getCallRecordQuery plus a "first" Boolean.
	 * @return Integer - the field, months counted from 1; null if the date is unknown.
	 */
	public Object getField(CalendarType type, int calendarField, Object arg) throws LanrenorException
	{
		Date date = getDate(type, arg);
		// An unknown date, such as that of a user with no call record, gives null rather than an
		// error.
		if (date == null) {
			return null;
		}

		// Fields are read in the server's default time zone and locale.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int value = calendar.get(calendarField);

		// the months of a java Calendar start at zero
		if (calendarField == Calendar.MONTH) {
			// For example, March is 2 in a Calendar and is returned as 3. Other fields pass
			// through unchanged.
			value++;
		}
		return Integer.valueOf(value);
	}

	private Date getDate(CalendarType type, Object arg) throws LanrenorException
	{
		switch (type) {
			case CURRENT:
				return new Date();
			case CALL_START:
				return sessionFacade.getStartDateTime().getTime();
			case USER_CREATION:
				return userFacade.getUser().getCreationDate();
			case USER_LAST_CALL:
				return userFacade.getUserLastCallDate();
			case USER_LAST_MOD:
				return userFacade.getUser().getModifiedDate();
			case CURRENT_ANI_LAST_CALL:
				// Null makes the user facade use the ANI of this call.
				return userFacade.getLastCallDateFromANI(null);
			case GIVEN_ANI_LAST_CALL:
				return userFacade.getLastCallDateFromANI((String) arg);
			case CALL_RECORD_DATE:
				Map argMap = (Map) arg;
				// A missing or non-true "first" entry selects the last matching call record.
				return userFacade.runDateHistoryQuery(
					(CallRecordQuery) argMap.get("crq"),
					(Boolean) argMap.get("setUid"),
					(Boolean) argMap.get("ani"),
					Boolean.TRUE.equals(argMap.get("first")));
			default:
				// Reached only by a CalendarType constant that has no case above.
				throw new LanrenorException(NO_SUCH_CALENDAR_TYPE + type);
		}
	}
}
