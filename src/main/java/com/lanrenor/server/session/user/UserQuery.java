package com.lanrenor.server.session.user;

import com.lanrenor.server.LanrenorException;

import java.util.ArrayList;

/**
 * The UserQuery class encapsulates a set of parameters to a
 * query submitted to the user management database.  For an 
 * explanation of what each parameter means, please see the
 * User class.
 * 
 * @see User 
 *
 */
public class UserQuery extends Query {

	/**
	 * Constraints are held in a User used as a template. Each unconstrained String field holds
	 * "%%%%%" and an unconstrained uid holds WILDCARD_INTEGER. Removing a constraint writes that
	 * wildcard back.
	 */
	private User user = null;
	private ArrayList phones = null;
	private TimeRange creationTimeRange = null;
	private TimeRange modifiedTimeRange = null;

	/**
	 * Construct an empty UserQuery.  An empty UserQuery will match
	 * every User in the user management table.
	 */
	public UserQuery() {
		user = new User(WILDCARD_INTEGER, "%%%%%", "%%%%%", 
					"%%%%%", "%%%%%", "%%%%%", "%%%%%", 
					"%%%%%", "%%%%%", "%%%%%", "%%%%%",
					null, "%%%%%", "%%%%%", "%%%%%", "%%%%%"); 
		// An empty list places no constraint on phone numbers.
		phones = new ArrayList();
	}

	/**
	 * Return the uid constraint.
	 * @return The uid constraint.
	 */
	public Integer getUidConstraint() {
		// Returns WILDCARD_INTEGER, not null, when no uid constraint is set.
		return(user.getUid());
	}

	/**
	 * Return the creation time range constraint.
	 * @return The creation time range constraint.
	 */
	public TimeRange getCreationTimeRangeConstraint() {
		if (creationTimeRange == null) {
			return null;
		}
		else {
			// A copy is returned so callers cannot change the stored range through the getter. The
			// setters, however, keep the very instance they are given.
			return((TimeRange) creationTimeRange.clone());
		}
	}
	
	/**
	 * Return the modified date time range constraint.
	 * @return The modified date time range constraint.
	 */
	public TimeRange getModifiedTimeRangeConstraint() {
		if (modifiedTimeRange == null) {
			return null;
		}
		else {
			return((TimeRange) modifiedTimeRange.clone());
		}
	}

	/**
	 * Return the external uid constraint.
	 * @return The external uid constraint.
	 */
	public String getExternalUidConstraint() {
		// After construction or removal, the String constraint getters return "%%%%%" rather than
		// null.
		return(user.getExternalUid());
	}

	/**
	 * Return the account number constraint.
	 * @return The account number constraint.
	 */
	public String getAccountNumberConstraint() {
		return(user.getAccountNumber());
	}

	/**
	 * Return the PIN constraint.
	 * @return The PIN constraint.
	 */
	public String getPinConstraint() {
		return(user.getPin());
	}

	/**
	 * Return the name constraint.
	 * @return The name constraint.
	 */
	public String getNameConstraint() {
		return(user.getName());
	}

	/**
	 * Return the birthday constraint.
	 * @return The birthday constraint.
	 */
	public String getBirthdayConstraint() {
		return(user.getBirthday());
	}

	/**
	 * Return the zipcode constraint.
	 * @return The zipcode constraint.
	 */
	public String getZipcodeConstraint() {
		return(user.getZipcode());
	}

	/**
	 * Return the gender constraint.
	 * @return The gender constraint.
	 */
	public String getGenderConstraint() {
		return(user.getGender());
	}

	/**
	 * Return the social security constraint.
	 * @return The social security constraint.
	 */
	public String getSocialSecurityConstraint() {
		return(user.getSocialSecurity());
	}

	/**
	 * Return the country constraint.
	 * @return The country constraint.
	 */
	public String getCountryConstraint() {
		return(user.getCountry());
		}

	/**
	 * Return the language constraint.
	 * @return The language constraint.
	 */
	public String getLanguageConstraint() {
		return(user.getLanguage());
	}

	/**
	 * Return the phone number constraints.
	 * @return The phone number constraints.
	 */
	public ArrayList getPhoneNumberConstraints() {
		// The live list is returned, so changes made by the caller alter this query.
		return(phones);
	}
	
	/**
	 * Return the first custom field constraint.
	 * @return The first custom field constraint.
	 */
	public String getCustom1Constraint() {
		return user.getCustom1();
	}
	
	/**
	 * Return the second custom field constraint.
	 * @return The second custom field constraint.
	 */
	public String getCustom2Constraint() {
		return user.getCustom2();
	}
	
	/**
	 * Return the third custom field constraint.
	 * @return The third custom field constraint.
	 */
	public String getCustom3Constraint() {
		return user.getCustom3();
	}
	
	/**
	 * Return the fourth custom field constraint.
	 * @return The fourth custom field constraint.
	 */
	public String getCustom4Constraint() {
		return user.getCustom4();
	}
	
	/**
	 * Set the uid constraint.
	 * @param uid The uid to constrain on.
	 * @throws UserException
	 */
	public void setUidConstraint(Integer uid) throws UserException {
		try {
			user.setUid(uid);
		} catch (UserException e) {
			// Starts as the original exception, so if building the clearer message fails, the one
			// from setUid is rethrown. The message assumes a null uid was the cause.
			UserException ue = e;
			try {
				ue = new UserException("Setting the uid constraint failed because "+
										" the uid parameter was null.",
										4);			
			} catch(LanrenorException ignore) {}
			throw ue;
		}		
	}

	/**
	 * Set the creation time range constraint.
	 * @param creationTimeRange The time range constraint on all of the 
	 * created times of the User.
	 */
	public void setCreationTimeRangeConstraint(TimeRange creationTimeRange) {
		// Passing null has the same effect as removeCreationTimeRangeConstraint.
		this.creationTimeRange = creationTimeRange;
	}
	
	/**
	 * Set the modified date time range constraint.
	 * @param modifiedTimeRange The time range constraint on all of the 
	 * modified times of the User.
	 */
	public void setModifiedTimeRangeConstraint(TimeRange modifiedTimeRange) {
		// Passing null has the same effect as removeModifiedTimeRangeConstraint.
		this.modifiedTimeRange = modifiedTimeRange;
	}
	
	/**
	 * Remove the creation time range constraint from the query.
	 */
	public void removeCreationTimeRangeConstraint() {
		creationTimeRange = null;
	}
	
	/**
	 * Remove the modified time range constraint from the query.
	 */
	public void removeModifiedTimeRangeConstraint() {
		modifiedTimeRange = null;
	}

	/**
	 * Set the external uid constraint.
	 * @param externalUid The externalUid to constrain on.
	 */
	public void setExternalUidConstraint(String externalUid) {
		user.setExternalUid(externalUid);
	}

	/**
	 * Set the account number constraint.
	 * @param accountNumber The account number to constrain on.
	 */
	public void setAccountNumberConstraint(String accountNumber) {
		user.setAccountNumber(accountNumber);
	}

	/**
	 * Set the PIN constraint.
	 * @param pin The PIN to constrain on.
	 */
	public void setPinConstraint(String pin) {
		try {
			// On an invalid value the previous constraint, or the wildcard, stays in place and the
			// caller is not told.
			user.setPin(pin);
		}
		catch (UserException e) {
			// Invalid values are ignored.
		}
	}

	/**
	 * Set the name constraint.
	 * @param name The name to constrain on.
	 */
	public void setNameConstraint(String name) {
		user.setName(name);
	}

	/**
	 * Set the birthday constraint.
	 * @param birthday The birthday to constrain on.
	 */
	public void setBirthdayConstraint(String birthday) {
		try {
			user.setBirthday(birthday);
		}
		catch (UserException e) {
			// Invalid values are ignored.
		}
	}

	/**
	 * Set the zipcode constraint.
	 * @param zipcode The zipcode to constrain on.
	 */
	public void setZipcodeConstraint(String zipcode) {
		try {
			user.setZipcode(zipcode);
		}
		catch (UserException e) {
			// Invalid values are ignored.
		}
	}

	/**
	 * Set the gender constraint.
	 * @param gender The gender to constrain on.
	 */
	public void setGenderConstraint(String gender) {
		try {
			user.setGender(gender);
		}
		catch (UserException e) {
			// Invalid values are ignored.
		}
	}

	/**
	 * Set the social security constraint.
	 * @param socialSecurity The social security to constrain on.
	 */
	public void setSocialSecurityConstraint(String socialSecurity) {
		try {
			user.setSocialSecurity(socialSecurity);
		}
		catch (UserException e) {
			// Invalid values are ignored.
		}
	}

	/**
	 * Set the country constraint.
	 * @param country The country to constrain on.
	 */
	public void setCountryConstraint(String country) {
		user.setCountry(country);
	}

	/**
	 * Set the language constraint.
	 * @param language The language to constrain on.
	 */
	public void setLanguageConstraint(String language) {
		user.setLanguage(language);
	}

	/**
	 * Remove the uid constraint from this UserQuery.
	 */
	public void removeUidConstraint() {
		try {
			// The wildcard uid is expected to pass setUid. Any exception is ignored, and the old
			// uid constraint would then remain.
			user.setUid(WILDCARD_INTEGER);
		} catch(UserException ue) {}
	}
	
	/**
	 * Remove the external uid constraint from this UserQuery.
	 */
	public void removeExternalUidConstraint() {
		user.setExternalUid("%%%%%");
	}

	/**
	 * Remove the account number constraint from this UserQuery.
	 */
	public void removeAccountNumberConstraint() {
		user.setAccountNumber("%%%%%");
	}

	/**
	 * Remove the PIN constraint from this UserQuery.
	 */
	public void removePinConstraint() {
		try { 
			// The wildcard goes through the same validating setter as user input. If it were
			// rejected, the old PIN constraint would silently remain. The same holds for the other
			// try-wrapped removals below.
			user.setPin("%%%%%");
		} catch(UserException ue) {}
	}

	/**
	 * Remove the name constraint from this UserQuery.
	 */
	public void removeNameConstraint() {
		user.setName("%%%%%");
	}

	/**
	 * Remove the birthday constraint from this UserQuery.
	 */
	public void removeBirthdayConstraint() {
		try { 
			user.setBirthday("%%%%%");
		} catch(UserException ue) {}
	}

	/**
	 * Remove the zipcode constraint from this UserQuery.
	 */
	public void removeZipcodeConstraint() {
		try { 
			user.setZipcode("%%%%%");
		} catch(UserException ue) {}
	}

	/**
	 * Remove the gender constraint from this UserQuery.
	 */
	public void removeGenderConstraint() {
		try { 
			user.setGender("%%%%%");
		} catch(UserException ue) {}
	}

	/**
	 * Remove the social security constraint from this UserQuery.
	 */
	public void removeSocialSecurityConstraint() {
		try { 
			user.setSocialSecurity("%%%%%");
		} catch(UserException ue) {}
	}

	/**
	 * Remove the country constraint from this UserQuery.
	 */
	public void removeCountryConstraint() {
		user.setCountry("%%%%%");
	}

	/**
	 * Remove the language constraint from this UserQuery.
	 */
	public void removeLanguageConstraint() {
		user.setLanguage("%%%%%");
	}

	/**
	 * Add a phone number constraint to this UserQuery.  A User that has
	 * all of the phone number constraints, as well as the constraints
	 * on all the other User fields, will be matched.
	 * @param phone The phone number to add as a constraint.
	 */
	public void addPhoneNumberConstraint(String phone) {
		// Duplicates and null are accepted.
		phones.add(phone);
	}

	/**
	 * Remove a phone number constraint from this UserQuery.  
	 * @param phone The phone number to remove as a constraint.
	 */
	public void removePhoneNumberConstraint(String phone) {
		// Removes only the first entry equal to phone. Nothing happens when the phone is not
		// present.
		phones.remove(phone);
	}
	
	/**
	 * Remove all phone number constraints from this UserQuery.
	 */
	public void removeAllPhoneNumberConstraints() {
		phones.clear();
	}

	/**
	 * Set the first custom field constraint.
	 * @param custom1 The first custom field constraint.
	 */
	public void setCustom1Constraint(String custom1) {
		user.setCustom1(custom1);
	}
	
	/**
	 * Set the second custom field constraint.
	 * @param custom2 The second custom field constraint.
	 */
	public void setCustom2Constraint(String custom2) {
		user.setCustom2(custom2);
	}
	
	/**
	 * Set the third custom field constraint.
	 * @param custom3 The third custom field constraint.
	 */
	public void setCustom3Constraint(String custom3) {
		user.setCustom3(custom3);
	}
	
	/**
	 * Set the fourth custom field constraint.
	 * @param custom4 The fourth custom field constraint.
	 */
	public void setCustom4Constraint(String custom4) {
		user.setCustom4(custom4);
	}
	
	/**
	 * Remove the first custom field constraint.
	 */
	public void removeCustom1Constraint() {
		user.setCustom1("%%%%%");
	}
	
	/**
	 * Remove the second custom field constraint.
	 */
	public void removeCustom2Constraint() {
		user.setCustom2("%%%%%");
	}
	
	/**
	 * Remove the third custom field constraint.
	 */
	public void removeCustom3Constraint() {
		user.setCustom3("%%%%%");
	}
	
	/**
	 * Remove the fourth custom field constraint.
	 */
	public void removeCustom4Constraint() {
		user.setCustom4("%%%%%");
	}	
}
