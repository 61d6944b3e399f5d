/*
 * Reads one piece of data about the caller's user record for a <user_info> decision tag and
 * returns it as a string. The constructor looks at the element's children once. It picks a
 * category from the first child present, in the order demographic, ani_info, user_date_time,
 * called_from_ani, account_info, and stores integer codes for the category and its sub-choice in
 * instance fields. Later, get() reads only those codes. It checks that user management is on and
 * that a current user exists, then dispatches on the codes either to the user record or to a
 * last-call-record query. Unrecognised attribute values fail when the object is built, not when
 * get() runs.
 */
package com.lanrenor.server.rules;

import com.lanrenor.server.session.ElementAPI;
import com.lanrenor.server.session.user.CallRecord;
import com.lanrenor.server.session.user.CallRecordQuery;
import com.lanrenor.server.session.user.User;
import com.lanrenor.server.session.user.UserAPI;
import com.lanrenor.server.session.user.UserException;
import com.lanrenor.server.voiceElement.ElementException;
import org.jdom.Element;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * The XML Tag corresponding to this class is &lt;user_info&gt;.
 *
 */
public class UserInfoCondition extends ConditionBase {
	
	/* Type-related Constants. */
	
	protected final static int DEMOGRAPHIC = 0;
	/**
	 * Category codes held in type. The constructor sets at most one of them and leaves type at -1
	 * when the tag has none of the five recognised children.
	 */
	protected final static int ANI_INFO = 1;
	protected final static int USER_DATE_TIME = 2;
	protected final static int CALLED_FROM_ANI = 3;
	protected final static int ACCOUNT_INFO = 4;
	
	/* DEMOGRAPHIC Constants */
	
	protected final static int DEMOGRAPHIC_NAME = 0;
	/**
	 * Sub-codes for demographicType. get() tests them in this order and returns custom4 for any
	 * code that matches none of 0 to 9, so only the constructor's mapping keeps the field
	 * meaningful.
	 */
	protected final static int DEMOGRAPHIC_ZIPCODE = 1;
	protected final static int DEMOGRAPHIC_BIRTHDAY = 2;
	protected final static int DEMOGRAPHIC_GENDER = 3;
	protected final static int DEMOGRAPHIC_SSN = 4;
	protected final static int DEMOGRAPHIC_COUNTRY = 5;
	protected final static int DEMOGRAPHIC_LANGUAGE = 6;
	protected final static int DEMOGRAPHIC_CUSTOM1 = 7;
	protected final static int DEMOGRAPHIC_CUSTOM2 = 8;
	protected final static int DEMOGRAPHIC_CUSTOM3 = 9;
	protected final static int DEMOGRAPHIC_CUSTOM4 = 10;
	
	/* ANI_INFO Constants. */
	
	protected final static int ANI_INFO_FIRST = 0;
	/**
	 * Sub-codes for aniInfoType. ANI_INFO_FIRST makes get() return the first stored phone number;
	 * ANI_INFO_NUM_DIFF makes it return how many numbers are stored.
	 */
	protected final static int ANI_INFO_NUM_DIFF = 1;
	
	/* USER_DATE_TIME Constants. */
	
	protected final static int USER_DATE_TIME_LAST_MODIFIED = 0;
	/**
	 * Source codes for userDateTimeType, which choose the date that gets split into fields. Their
	 * numbering restarts at 0 and overlaps the field codes below, so the two sets live in separate
	 * fields.
	 */
	protected final static int USER_DATE_TIME_CREATION = 1;
	protected final static int USER_DATE_TIME_LAST_CALL = 2;
	
	/**
	 * Field codes for userDateTimeField. get() maps each one to a single java.util.Calendar field.
	 */
	protected final static int USER_DATE_TIME_HOUR_OF_DAY = 0;
	protected final static int USER_DATE_TIME_MINUTE = 1;
	protected final static int USER_DATE_TIME_DAY_OF_MONTH = 2;
	protected final static int USER_DATE_TIME_MONTH = 3;
	protected final static int USER_DATE_TIME_DAY_OF_WEEK = 4;
	protected final static int USER_DATE_TIME_YEAR = 5;
	
	/* ACCOUNT_INFO Constants. */
	
	protected final static int ACCOUNT_INFO_PIN = 0;
	/**
	 * Sub-codes for accountInfoType, choosing between the PIN, account number and external UID on
	 * the user record.
	 */
	protected final static int ACCOUNT_INFO_ACCOUNT_NUMBER = 1;
	protected final static int ACCOUNT_INFO_EXTERNAL_UID = 2;
	
	/* Constants for interpreting tag attributes */
	
	protected static final String BAD_DEMOGRAPHIC_TYPE_ERROR =
		"The 'type' attribute of the <"
		+ XMLDecisionConstants.USER_INFO_DEMOGRAPHIC_TAG
		+ "> tag does not have a valid value. Only the following values are supported: '" 
		+ XMLDecisionConstants.USER_INFO_DEMOGRAPHIC_TYPE_NAME
		+ "', '"
		+ XMLDecisionConstants.USER_INFO_DEMOGRAPHIC_TYPE_ZIPCODE
		+ "', '"
		+ XMLDecisionConstants.USER_INFO_DEMOGRAPHIC_TYPE_BIRTHDAY
		+ "', '"
		+ XMLDecisionConstants.USER_INFO_DEMOGRAPHIC_TYPE_GENDER
		+ "', '"
		+ XMLDecisionConstants.USER_INFO_DEMOGRAPHIC_TYPE_GENDER
		+ "', '"
		+ XMLDecisionConstants.USER_INFO_DEMOGRAPHIC_TYPE_COUNTRY
		+ "', '"
		+ XMLDecisionConstants.USER_INFO_DEMOGRAPHIC_TYPE_LANGUAGE
		+ "', " 
		+ XMLDecisionConstants.USER_INFO_DEMOGRAPHIC_TYPE_CUSTOM1
		+ "', "
		+ XMLDecisionConstants.USER_INFO_DEMOGRAPHIC_TYPE_CUSTOM2
		+ "', "
		+ XMLDecisionConstants.USER_INFO_DEMOGRAPHIC_TYPE_CUSTOM3
		+ "', and '"
		+ XMLDecisionConstants.USER_INFO_DEMOGRAPHIC_TYPE_CUSTOM4
		+ "'. The value given was \"";
		
	/**
	 * Each BAD_*_ERROR string is only a prefix. The constructor appends the rejected value, a
	 * closing quote and a period, so type="age" ends the message with: The value given was "age".
	 */
	protected static final String BAD_ANI_INFO_TYPE_ERROR =
		"The 'type' attribute of the <"
		+ XMLDecisionConstants.USER_INFO_ANI_INFO_TAG
		+ "> tag does not have a valid value. Only the following values are supported: '" 
		+ XMLDecisionConstants.USER_INFO_ANI_INFO_TYPE_FIRST
		+ "', and '"
		+ XMLDecisionConstants.USER_INFO_ANI_INFO_TYPE_NUM_DIFF
		+ "'. The value given was \"";
	
	/**
	 * Used when the 'type' attribute of user_date_time is not one of the three sources. That check
	 * runs before the 'field' attribute is read.
	 */
	protected static final String BAD_USER_DATE_TIME_TYPE_ERROR =
		"The 'type' attribute of the <"
		+ XMLDecisionConstants.USER_INFO_USER_DATE_TIME_TAG
		+ "> tag does not have a valid value. Only the following values are supported: '" 
		+ XMLDecisionConstants.USER_INFO_USER_DATE_TIME_TYPE_LAST_CREATION
		+ "', '"
		+ XMLDecisionConstants.USER_INFO_USER_DATE_TIME_TYPE_LAST_CALL
		+ "', and '"
		+ XMLDecisionConstants.USER_INFO_USER_DATE_TIME_TYPE_LAST_MODIFIED
		+ "'. The value given was \"";
	
	/**
	 * Used when the 'field' attribute of user_date_time is unrecognised. A missing attribute
	 * arrives as null, equals() rejects it, and the message then shows null as the given value.
	 */
	protected static final String BAD_USER_DATE_TIME_FIELD_ERROR =
		"The 'field' attribute of the <"
		+ XMLDecisionConstants.USER_INFO_USER_DATE_TIME_TAG
		+ "> tag does not have a valid value. Only the following values are supported: '" 
		+ XMLDecisionConstants.DATE_TIME_ATTRIBUTE_FIELD_DAY_OF_MONTH
		+ "', '"
		+ XMLDecisionConstants.DATE_TIME_ATTRIBUTE_FIELD_DAY_OF_WEEK
		+ "', '"
		+ XMLDecisionConstants.DATE_TIME_ATTRIBUTE_FIELD_HOUR_OF_DAY
		+ "', '"
		+ XMLDecisionConstants.DATE_TIME_ATTRIBUTE_FIELD_MINUTE
		+ "', '"
		+ XMLDecisionConstants.DATE_TIME_ATTRIBUTE_FIELD_MONTH
		+ "', and '"
		+ XMLDecisionConstants.DATE_TIME_ATTRIBUTE_FIELD_YEAR
		+ "'. The value given was \"";
	
	/**
	 * Used when account_info's 'type' attribute names none of the three account fields.
	 */
	protected static final String BAD_ACCOUNT_INFO_TYPE_ERROR =
		"The 'type' attribute of the <"
		+ XMLDecisionConstants.USER_INFO_ACCOUNT_INFO_TAG
		+ "> tag does not have a valid value. Only the following values are supported: '" 
		+ XMLDecisionConstants.USER_INFO_ACCOUNT_INFO_TYPE_ACCOUNT_NUMBER
		+ "', '"
		+ XMLDecisionConstants.USER_INFO_ACCOUNT_INFO_TYPE_EXTERNAL_UID
		+ "', and '"
		+ XMLDecisionConstants.USER_INFO_ACCOUNT_INFO_TYPE_PIN
		+ "'. The value given was \"";
		
	/* Error message constants */
	
	protected static final String NO_USER_MANAGEMENT_ERROR =
		"The <"
		+ XMLDecisionConstants.USER_INFO_TAG
		+ "> tag cannot be used in an XML decision unless the User Management System is on.";
	
	/**
	 * Thrown by get() when user management is on but getCurrentUser() returns null.
	 */
	protected static final String NO_CURRENT_USER_ERROR =
		"The <"
		+ XMLDecisionConstants.USER_INFO_TAG
		+ "> tag cannot be used in an XML decision unless the call has been associated with a particular user ID in the User Management System.";
	
	/**
	 * Stays -1 until the constructor recognises a child tag. Each sub-code field below also stays
	 * -1 unless type selects its category.
	 */
	private int type = -1;
	private int demographicType = -1;
	private int accountInfoType = -1;
	private int aniInfoType = -1;
	private int userDateTimeType = -1;
	/**
	 * Set only for USER_DATE_TIME, together with userDateTimeType. The constructor throws unless
	 * both get a valid code.
	 */
	private int userDateTimeField = -1;

	/**
	 * Constructs a new UserInfoCondition using the given XML element from
	 * the Decision DTD
	 */
	public UserInfoCondition(Element node) throws ElementException{
		// All five children are looked up first; getChild gives the first child with that name, or
		// null. The if-chain below acts on the first non-null child in this order and ignores any
		// others.
		Element demographic = node.getChild(XMLDecisionConstants.USER_INFO_DEMOGRAPHIC_TAG);
 		Element aniInfo = node.getChild(XMLDecisionConstants.USER_INFO_ANI_INFO_TAG);
 		Element userDateTime = node.getChild(XMLDecisionConstants.USER_INFO_USER_DATE_TIME_TAG);
		Element calledFromANI = node.getChild(XMLDecisionConstants.USER_INFO_CALLED_FROM_ANI_TAG);
		Element accountInfo = node.getChild(XMLDecisionConstants.USER_INFO_ACCOUNT_INFO_TAG);

		/* determine what type of value this condition is checking */
		if(demographic != null) {
			type = DEMOGRAPHIC;
			// A missing attribute gives null. Calling equals with null on a constant is false, so
			// a missing type falls through to the throw at the end of the chain.
			String theType = demographic.getAttributeValue(XMLDecisionConstants.USER_INFO_DEMOGRAPHIC_TYPE_ATTRIBUTE);
			if(XMLDecisionConstants.USER_INFO_DEMOGRAPHIC_TYPE_NAME.equals(theType)) {
				demographicType = DEMOGRAPHIC_NAME;
			}
			else if(XMLDecisionConstants.USER_INFO_DEMOGRAPHIC_TYPE_ZIPCODE.equals(theType)) {
				demographicType = DEMOGRAPHIC_ZIPCODE;
			}
			else if(XMLDecisionConstants.USER_INFO_DEMOGRAPHIC_TYPE_BIRTHDAY.equals(theType)) {
				demographicType = DEMOGRAPHIC_BIRTHDAY;
			}
			else if(XMLDecisionConstants.USER_INFO_DEMOGRAPHIC_TYPE_GENDER.equals(theType)) {
				demographicType = DEMOGRAPHIC_GENDER;
			}
			else if(XMLDecisionConstants.USER_INFO_DEMOGRAPHIC_TYPE_SSN.equals(theType)) {
				demographicType = DEMOGRAPHIC_SSN;
			}
			else if(XMLDecisionConstants.USER_INFO_DEMOGRAPHIC_TYPE_COUNTRY.equals(theType)) {
				demographicType = DEMOGRAPHIC_COUNTRY;
			}
			else if(XMLDecisionConstants.USER_INFO_DEMOGRAPHIC_TYPE_LANGUAGE.equals(theType)) {
				demographicType = DEMOGRAPHIC_LANGUAGE;
			}
			else if(XMLDecisionConstants.USER_INFO_DEMOGRAPHIC_TYPE_CUSTOM1.equals(theType)) {
				demographicType = DEMOGRAPHIC_CUSTOM1;
			}
			else if(XMLDecisionConstants.USER_INFO_DEMOGRAPHIC_TYPE_CUSTOM2.equals(theType)) {
				demographicType = DEMOGRAPHIC_CUSTOM2;
			}
			else if(XMLDecisionConstants.USER_INFO_DEMOGRAPHIC_TYPE_CUSTOM3.equals(theType)) {
				demographicType = DEMOGRAPHIC_CUSTOM3;
			}
			else if(XMLDecisionConstants.USER_INFO_DEMOGRAPHIC_TYPE_CUSTOM4.equals(theType)) {
				demographicType = DEMOGRAPHIC_CUSTOM4;
			}
			else {
				throw new ElementException(BAD_DEMOGRAPHIC_TYPE_ERROR
					+ theType + "\".");
			}
		}
		else if(aniInfo != null) {
			type = ANI_INFO;
			String theType = aniInfo.getAttributeValue(XMLDecisionConstants.USER_INFO_ANI_INFO_TYPE_ATTRIBUTE);
			if(XMLDecisionConstants.USER_INFO_ANI_INFO_TYPE_FIRST.equals(theType)) {
				aniInfoType = ANI_INFO_FIRST;
			}
			else if(XMLDecisionConstants.USER_INFO_ANI_INFO_TYPE_NUM_DIFF.equals(theType)) {
				aniInfoType = ANI_INFO_NUM_DIFF;
			}
			else {
				throw new ElementException(BAD_ANI_INFO_TYPE_ERROR
					+ theType + "\".");
			}
		}
		else if(userDateTime != null) {
			// user_date_time needs both a type and a field attribute. The type is validated first,
			// so a bad type throws before the field is looked at.
			type = USER_DATE_TIME;
			String theType = userDateTime.getAttributeValue(XMLDecisionConstants.USER_INFO_USER_DATE_TIME_TYPE_ATTRIBUTE);
			if(XMLDecisionConstants.USER_INFO_USER_DATE_TIME_TYPE_LAST_CREATION.equals(theType)) {
				userDateTimeType = USER_DATE_TIME_CREATION;
			}
			else if(XMLDecisionConstants.USER_INFO_USER_DATE_TIME_TYPE_LAST_CALL.equals(theType)) {
				userDateTimeType = USER_DATE_TIME_LAST_CALL;
			}
			else if(XMLDecisionConstants.USER_INFO_USER_DATE_TIME_TYPE_LAST_MODIFIED.equals(theType)) {
				userDateTimeType = USER_DATE_TIME_LAST_MODIFIED;
			}
			else {
				throw new ElementException(BAD_USER_DATE_TIME_TYPE_ERROR
					+ theType + "\".");
			}
		
			String theField = 
				userDateTime.getAttributeValue(XMLDecisionConstants.USER_INFO_USER_DATE_TIME_FIELD_ATTRIBUTE);
			if(XMLDecisionConstants.DATE_TIME_ATTRIBUTE_FIELD_DAY_OF_MONTH.equals(theField)) {
				userDateTimeField = USER_DATE_TIME_DAY_OF_MONTH;
			}
			else if(XMLDecisionConstants.DATE_TIME_ATTRIBUTE_FIELD_DAY_OF_WEEK.equals(theField)) {
				userDateTimeField = USER_DATE_TIME_DAY_OF_WEEK;
			}
			else if(XMLDecisionConstants.DATE_TIME_ATTRIBUTE_FIELD_HOUR_OF_DAY.equals(theField)) {
				userDateTimeField = USER_DATE_TIME_HOUR_OF_DAY;
			}
			else if(XMLDecisionConstants.DATE_TIME_ATTRIBUTE_FIELD_MINUTE.equals(theField)) {
				userDateTimeField = USER_DATE_TIME_MINUTE;
			}
			else if(XMLDecisionConstants.DATE_TIME_ATTRIBUTE_FIELD_MONTH.equals(theField)) {
				userDateTimeField = USER_DATE_TIME_MONTH;
			}
			else if(XMLDecisionConstants.DATE_TIME_ATTRIBUTE_FIELD_YEAR.equals(theField)) {
				userDateTimeField = USER_DATE_TIME_YEAR;
			}
			else {
				throw new ElementException(BAD_USER_DATE_TIME_FIELD_ERROR
					+ theField + "\".");
			}
		}
		else if(calledFromANI != null){
			// called_from_ani carries no attributes, so no sub-code is stored.
			type = CALLED_FROM_ANI;
		}else if(accountInfo != null) {
			type = ACCOUNT_INFO;
			String theType = accountInfo.getAttributeValue(XMLDecisionConstants.USER_INFO_ACCOUNT_INFO_TYPE_ATTRIBUTE);
			if(XMLDecisionConstants.USER_INFO_ACCOUNT_INFO_TYPE_ACCOUNT_NUMBER.equals(theType)) {
				accountInfoType = ACCOUNT_INFO_ACCOUNT_NUMBER;
			}
			else if(XMLDecisionConstants.USER_INFO_ACCOUNT_INFO_TYPE_EXTERNAL_UID.equals(theType)) {
				accountInfoType = ACCOUNT_INFO_EXTERNAL_UID;
			}
			else if(XMLDecisionConstants.USER_INFO_ACCOUNT_INFO_TYPE_PIN.equals(theType)) {
				accountInfoType = ACCOUNT_INFO_PIN;
			}
			else {
				throw new ElementException(BAD_ACCOUNT_INFO_TYPE_ERROR
					+ theType + "\".");
			}
		}
	}
	
	/**
	 * Returns the value specified in the XML decision by this tag.
	 */
	@Override
	public String get(ElementAPI api) throws ElementException {
		
		/* Make sure the User Management System is on, and a user has
		 * been associated with this call.
		 */
		if (!api.userManagementExists()) {
			// This check comes first, so getUserAPI is called only once user management is
			// reported on.
			throw new ElementException(NO_USER_MANAGEMENT_ERROR);
		}
		UserAPI userAPI = api.getUserAPI();
		// A null user means the call has not been tied to a user ID. Every category depends on the
		// user, including called_from_ani, so all of them stop here.
		User theUser = userAPI.getCurrentUser();
		if (theUser == null) {
			throw new ElementException(NO_CURRENT_USER_ERROR);
		}
		
		/* Once the checks are ok, start looking for the desired data. */
		if (type == DEMOGRAPHIC) {
			
			// The demographic branch maps each code to one getter on the user and returns the
			// user's value unchanged.
			if (demographicType == DEMOGRAPHIC_NAME) {
				return theUser.getName();
			} else if (demographicType == DEMOGRAPHIC_ZIPCODE) {
				return theUser.getZipcode();
			} else if (demographicType == DEMOGRAPHIC_BIRTHDAY) {
				return theUser.getBirthday();
			} else if (demographicType == DEMOGRAPHIC_GENDER) {
				return theUser.getGender();
			} else if (demographicType == DEMOGRAPHIC_SSN) {
				return theUser.getSocialSecurity();
			} else if (demographicType == DEMOGRAPHIC_COUNTRY) {
				return theUser.getCountry();
			} else if (demographicType == DEMOGRAPHIC_LANGUAGE) {
				return theUser.getLanguage();
			} else if (demographicType == DEMOGRAPHIC_CUSTOM1) {
				return theUser.getCustom1();
			} else if (demographicType == DEMOGRAPHIC_CUSTOM2) {
				return theUser.getCustom2();
			} else if (demographicType == DEMOGRAPHIC_CUSTOM3) {
				return theUser.getCustom3();
			} else {
				return theUser.getCustom4();
			}
			
		} else if (type == ANI_INFO) {
			
			// An empty list returns null instead of "0", so num_diff never reports zero numbers.
			ArrayList phoneNumbers = theUser.getPhoneNumbers();
			if (phoneNumbers.size() == 0) {
				return null;
			}
			
			if (aniInfoType == ANI_INFO_FIRST) {
				// Returns the toString() of the first list element.
				return phoneNumbers.get(0).toString();
			} else {
				// Returns the size as a decimal string; for example, three stored numbers give
				// "3".
				return (new Integer(phoneNumbers.size())).toString();
			}
			
		} else if (type == USER_DATE_TIME) {
			
			/* Store the date returned to print part of it out. */
			GregorianCalendar theDate = new GregorianCalendar();
			
			// theDate starts as the current time in the JVM default time zone, and setTime then
			// replaces the instant. Every field read below is therefore interpreted in that
			// default zone.
			if (userDateTimeType == USER_DATE_TIME_LAST_MODIFIED) {
				theDate.setTime(theUser.getModifiedDate());
			} else if (userDateTimeType == USER_DATE_TIME_CREATION) {
				theDate.setTime(theUser.getCreationDate());
			} else {
				// For last_call, the calendar built from the latest call record replaces theDate.
				// When no record matches, get() returns null instead of a field value.
				theDate = determineLastCallFromUser(userAPI);
				if (theDate == null) {
					return null;
				}
			}
			
			if (userDateTimeField == USER_DATE_TIME_MONTH) {
				// the +1 is needed since the months start at zero for Java Date Objects
				return Integer.toString(theDate.get(Calendar.MONTH) + 1);
			} else if (userDateTimeField == USER_DATE_TIME_DAY_OF_MONTH) {
				return Integer.toString(theDate.get(Calendar.DAY_OF_MONTH));
			} else if (userDateTimeField == USER_DATE_TIME_DAY_OF_WEEK) {
				// This uses Calendar's own weekday numbering, Sunday = 1 through Saturday = 7, so
				// a Monday gives "2".
				return Integer.toString(theDate.get(Calendar.DAY_OF_WEEK));
			} else if (userDateTimeField == USER_DATE_TIME_YEAR) {
				return Integer.toString(theDate.get(Calendar.YEAR));
			} else if (userDateTimeField == USER_DATE_TIME_HOUR_OF_DAY) {
				// HOUR_OF_DAY is on a 24-hour clock, so 3:05 pm gives "15" and the minute branch
				// gives "5".
				return Integer.toString(theDate.get(Calendar.HOUR_OF_DAY));
			} else {
				// Any field code not matched above ends up here and returns the minute.
				return Integer.toString(theDate.get(Calendar.MINUTE));
			}
			
		} else if (type == CALLED_FROM_ANI) {
			
			// The result is the literal string "true" or "false", so it can be compared with the
			// same text the decision document uses for boolean values.
			return determineIfUserCalledFromANI(api);
			
		} else {
			
			// This final branch handles every type not matched above, including ACCOUNT_INFO.
			if (accountInfoType == ACCOUNT_INFO_PIN) {
				return theUser.getPin();
			} else if (accountInfoType == ACCOUNT_INFO_ACCOUNT_NUMBER) {
				return theUser.getAccountNumber();
			} else {
				return theUser.getExternalUid();
			}
		}
	}
	
	/**
	 * Builds a query limited to the user API's application ID and UID, then fetches the latest
	 * matching call record and turns its start time into a calendar. Returns null when nothing
	 * matches.
	 */
	private GregorianCalendar determineLastCallFromUser(UserAPI api) throws ElementException {
		
		/* Get the last call record for the user. */
		CallRecordQuery query = new CallRecordQuery();
		query.setAppIdConstraint(api.getApplicationId());
		query.setUidConstraint(api.getUid());
		
		CallRecord callRecord = executeCallQuery(api, query);
		if (callRecord == null) {
			return null;
		}
		
		/* Parse the date information. */
		GregorianCalendar toReturn = new GregorianCalendar();
		toReturn.setTime(callRecord.getStartTime());
		return toReturn;
	}

	private String determineIfUserCalledFromANI(ElementAPI api)
		throws ElementException {
		
		UserAPI userAPI = api.getUserAPI();
		
		/* Make the query based on the user ID from the current user,
		 * this application's ID and the caller's ANI.
		 */
		CallRecordQuery query = new CallRecordQuery();
		// Uses the same application and UID constraints as the last-call lookup, plus the current
		// call's ANI, so any earlier call by this user from this number produces a match.
		query.setAppIdConstraint(userAPI.getApplicationId());
		query.setUidConstraint(userAPI.getUid());
		query.setAniConstraint(api.getAni());

		// A non-null record means at least one matching call exists.
		if (executeCallQuery(userAPI, query) == null) {
			return "false";
		} else {
			return "true";
		}
	}
	
	/**
	 * Wraps any UserException from the lookup in an ElementException, so callers handle only one
	 * exception type. A null return means no record matched the query.
	 */
	private CallRecord executeCallQuery(UserAPI api, CallRecordQuery query) 
		throws ElementException 
	{
		
		CallRecord callRecord = null;
		try {
			callRecord = api.getLastCallRecord(query);
		} catch (UserException ue) {
			throw new ElementException(ue);
		}
		
		return callRecord;
	}
	
	/**
	 * These getters expose the codes parsed by the constructor. Each one returns -1 when its code
	 * was never set.
	 */
	public int getType() {
		return type;
	}
	
	public int getDemograpicType() {
		return demographicType;
	}
	
	public int getAccountInfoType() {
		return accountInfoType;
	}
	
	public int getAniInfoType() {
		return aniInfoType;
	}
	
	public int getUserDateTimeType() {
		return userDateTimeType;
	}

	public int getUserDateTimeField() {
		return userDateTimeField;
	}
}
