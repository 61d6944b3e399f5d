package com.lanrenor.server.substitution;

/**
 * The date from which a date-time substitution reads its field, as handed to
 * {@link CalendarFacade#getField(CalendarType, int)}.
 */
public enum CalendarType {

	/** The current date and time. */
	CURRENT,

	/** The start of the current call. */
	CALL_START,

	/** The creation of the current user's account. */
	USER_CREATION,

	/** The start of the current user's last call. */
	USER_LAST_CALL,

	/** The last modification of the current user's account. */
	USER_LAST_MOD,

	/** The last call made from the ANI of the current call. */
	CURRENT_ANI_LAST_CALL,

	/** The last call made from a given ANI. */
	GIVEN_ANI_LAST_CALL,

	/** The start of the call record found by a historical data query. */
	CALL_RECORD_DATE
}
