package com.lanrenor.server.substitution;

import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.session.user.CallRecord;
import com.lanrenor.server.session.user.CallRecordQuery;
import com.lanrenor.server.session.user.User;
import com.lanrenor.server.session.user.UserAPI;
import com.lanrenor.server.session.user.UserByAni;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

/**
 * This is a stripped down API that lets the substitutions look up the
 * user management data of a call without giving access to the full UserAPI.
 * A facade built without a UserAPI stands for an application that does not
 * use the user management system: every look-up then fails.
 */
public class UserAPIFacade {

	private static final String NO_USER_MANAGEMENT_ERROR =
		"User management data cannot be substituted because the application does not use the user management system.";

	private static final String NO_CURRENT_USER_ERROR =
		"User data cannot be substituted because the call has not been associated with a user of the user management system.";

	/**
	 * This is null only for the facade built without user management; getUserAPI then throws on
	 * every look-up.
	 */
	private UserAPI userAPI = null;
	private String ani = null;

	/**
	 * Create a facade for an application without user management.
	 */
	public UserAPIFacade()
	{
	}

	/**
	 * Create a facade wrapping the given UserAPI.
	 * @param userAPI The UserAPI of the call.
	 * @param ani The ANI of the call.
	 */
	public UserAPIFacade(UserAPI userAPI, String ani)
	{
		this.userAPI = userAPI;
		this.ani = ani;
	}

	/**
	 * Get the user associated with the call.
	 * @return User - the current user.
	 * @throws LanrenorException if there is no user management or no current user.
	 */
	public User getUser() throws LanrenorException
	{
		// getUserAPI throws first when there is no user management, so that message comes before
		// the no-current-user one.
		User user = getUserAPI().getCurrentUser();
		if (user == null) {
			throw new LanrenorException(NO_CURRENT_USER_ERROR);
		}
		return user;
	}

	/**
	 * Get the number of calls made from the ANI of this call.
	 * @return Integer - the number of calls, null if the call has no ANI.
	 */
	public Object getNumCallsFromANI() throws LanrenorException
	{
		return getNumCallsFromANI(ani);
	}

	/**
	 * Get the number of calls made from the given ANI.
	 * @param ani The ANI to look up.
	 * @return Integer - the number of calls, null if no ANI was given.
	 */
	public Object getNumCallsFromANI(String ani) throws LanrenorException
	{
		UserByAni userByAni = getUserAPI().getUserByAni(ani);
		if (userByAni == null) {
			return null;
		}
		// A null look-up result gives null, not zero.
		return userByAni.getNumCalls();
	}

	/**
	 * Count the call records that match a historical data query.
	 * @param crq The query.
	 * @param setUid Whether to restrict the query to the current user.
	 * @param useCurrentAni Whether to restrict the query to the ANI of this call.
	 * @return Integer - the number of matching call records.
	 */
	public Object runNumHistoryQuery(CallRecordQuery crq, Boolean setUid, Boolean useCurrentAni)
		throws LanrenorException
	{
		CallRecordQuery query = prepareQuery(crq, setUid, useCurrentAni);
		// prepareQuery has already checked that userAPI is set, so it is used directly here.
		return Integer.valueOf(userAPI.getNumCallRecords(query));
	}

	/**
	 * Get the start of the first or last call record that matches a
	 * historical data query.
	 * @param crq The query.
	 * @param setUid Whether to restrict the query to the current user.
	 * @param useCurrentAni Whether to restrict the query to the ANI of this call.
	 * @param first True for the first matching call record, false for the last.
	 * @return Date - the start of the call, null if no call record matches.
	 */
	Date runDateHistoryQuery(CallRecordQuery crq, Boolean setUid, Boolean useCurrentAni, boolean first)
		throws LanrenorException
	{
		CallRecordQuery query = prepareQuery(crq, setUid, useCurrentAni);
		CallRecord record = null;
		if (first) {
			record = userAPI.getFirstCallRecord(query);
		} else {
			record = userAPI.getLastCallRecord(query);
		}
		// No matching record gives null, which CalendarFacade returns as an unknown date.
		return (record == null) ? null : record.getStartTime();
	}

	/**
	 * Get the first phone number listed for the current user.
	 * @return String - the phone number, null if the user has none.
	 */
	public Object getFirstANI() throws LanrenorException
	{
		ArrayList phoneNumbers = getUser().getPhoneNumbers();
		if (phoneNumbers == null || phoneNumbers.size() == 0) {
			return null;
		}
		return phoneNumbers.get(0);
	}

	/**
	 * Get the number of phone numbers listed for the current user.
	 * @return Integer - the number of phone numbers.
	 */
	public Object getNumDiffUserANIs() throws LanrenorException
	{
		ArrayList phoneNumbers = getUser().getPhoneNumbers();
		return Integer.valueOf(phoneNumbers == null ? 0 : phoneNumbers.size());
	}

	/**
	 * Whether the current user has called this application before from the
	 * ANI of this call.
	 * @return Boolean - true if a call record of the user with this ANI exists.
	 */
	public Object ANIMaps() throws LanrenorException
	{
		// This is called only for its checks: it throws when there is no user management or no
		// current user, before the ANI is looked at.
		getUser();
		if (ani == null) {
			// A call without an ANI cannot match, so no query is run.
			return Boolean.FALSE;
		}
		CallRecordQuery query = new CallRecordQuery();
		query.setAppIdConstraint(userAPI.getApplicationId());
		query.setUidConstraint(userAPI.getUid());
		query.setAniConstraint(ani);
		return Boolean.valueOf(userAPI.getLastCallRecord(query) != null);
	}

	/**
	 * Get the start of the current user's last call to this application.
	 * @return Date - the start of the call, null if the user has no call record.
	 */
	Date getUserLastCallDate() throws LanrenorException
	{
		// The same checks as in ANIMaps run before the uid is read from userAPI.
		getUser();
		CallRecordQuery query = new CallRecordQuery();
		query.setAppIdConstraint(userAPI.getApplicationId());
		query.setUidConstraint(userAPI.getUid());
		CallRecord record = userAPI.getLastCallRecord(query);
		return (record == null) ? null : record.getStartTime();
	}

	/**
	 * Get the date of the last call made from the given ANI.
	 * @param ani The ANI to look up, null for the ANI of this call.
	 * @return Date - the date of the last call, null if no ANI is known.
	 */
	Date getLastCallDateFromANI(String ani) throws LanrenorException
	{
		// A null argument stands for the ANI of this call, which may itself be null.
		UserByAni userByAni = getUserAPI().getUserByAni(ani == null ? this.ani : ani);
		return (userByAni == null) ? null : userByAni.getLastCalled();
	}

	private UserAPI getUserAPI() throws LanrenorException
	{
		if (userAPI == null) {
			throw new LanrenorException(NO_USER_MANAGEMENT_ERROR);
		}
		return userAPI;
	}

	/**
	 * Restrict a copy of a query to this application and, when asked, to the
	 * current user and to the ANI of this call.
	 */
	private CallRecordQuery prepareQuery(CallRecordQuery crq, Boolean setUid, Boolean useCurrentAni)
		throws LanrenorException
	{
		// This is called only for its check, so the direct uses of userAPI below and in the
		// callers never meet a null.
		getUserAPI();
		CallRecordQuery query = copyQuery(crq);
		query.setAppIdConstraint(userAPI.getApplicationId());
		if (Boolean.TRUE.equals(setUid)) {
			// Throws when the call has no current user, before its uid is used.
			getUser();
			query.setUidConstraint(userAPI.getUid());
		}
		if (Boolean.TRUE.equals(useCurrentAni)) {
			// Applied to the copy only, with the ANI given when this facade was built.
			query.setAniConstraint(ani);
		}
		return query;
	}

	/**
	 * Copy a query, so that the query parsed from the configuration, which
	 * all calls share, is never changed by one of them.
	 */
	private CallRecordQuery copyQuery(CallRecordQuery crq)
	{
		CallRecordQuery copy = new CallRecordQuery();
		copy.setCallIdConstraint(crq.getCallIdConstraint());
		copy.setAppIdConstraint(crq.getAppIdConstraint());
		copy.setUidConstraint(crq.getUidConstraint());
		copy.setSourceConstraint(crq.getSourceConstraint());
		copy.setAniConstraint(crq.getAniConstraint());
		copy.setDnisConstraint(crq.getDnisConstraint());
		copy.setUuiConstraint(crq.getUuiConstraint());
		copy.setIIDigitsConstraint(crq.getIIDigitsConstraint());
		copy.setAreaCodeConstraint(crq.getAreaCodeConstraint());
		copy.setExchangeConstraint(crq.getExchangeConstraint());
		// TimeRange has no setters, so the copy can share the same range objects with crq.
		copy.setCallStartTimeRangeConstraint(crq.getCallStartTimeRangeConstraint());
		copy.setCallEndTimeRangeConstraint(crq.getCallEndTimeRangeConstraint());
		// Flag constraints are added one at a time, keeping their order.
		Iterator flags = crq.getFlagNameConstraints().iterator();
		while (flags.hasNext()) {
			copy.addFlagNameConstraint((String) flags.next());
		}
		return copy;
	}
}
