/*
 * Holds one user's account record: identifiers, personal details, a list of phone numbers and four
 * free-form custom fields, along with creation and last-change timestamps. The public constructors
 * validate birthday, pin, social security, zipcode, gender and phones before storing anything. The
 * protected constructor stores its input without checks, and the ResultSet constructor reads the
 * first user row and the phone rows, then closes both sets. Public setters validate where a
 * validator exists and then stamp modifiedDate with the current time, while the package-private
 * setters leave modifiedDate alone. Each rejection throws a UserException carrying a message and a
 * numeric code.
 */
package com.lanrenor.server.session.user;

import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.userManagement.SynchSimpleDateFormat;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

/**
 * This is the concrete object for a User. A User instance is responsible for
 * keeping track of phone numbers, validating input, and tracking creation and
 * modified dates for the user object.
 * 
 */
public class User implements Serializable {

	// Standard user type fields
	private Integer uid;
	/**
	 * Set to construction time by the in-memory constructors, or read from the account_created
	 * column by the ResultSet constructor.
	 */
	private Date creationDate;
	/**
	 * Starts as the very same Date object as creationDate; public setters assign a new Date
	 * instead of mutating it, so creationDate is never changed through this field.
	 */
	private Date modifiedDate;
	private String externalUid;
	private String accountNumber;
	private String pin;
	private String name;
	private String birthday; // in YYYYMMDD format
	private String zipcode;
	private String gender; // currently male or female
	private String socialSecurity;
	private String country;
	private String language;
	/**
	 * Raw list of phone number Strings; an empty list rather than null after any successful
	 * construction.
	 */
	private ArrayList phones;

	// Your big opportunity to do some customizing
	private String custom1;
	/**
	 * Like custom1, custom3 and custom4, this is stored as given and never validated.
	 */
	private String custom2;
	private String custom3;
	private String custom4;

	// Static fields for validation.
	private final static String NUMERIC_STR = "0123456789";
	// this is used for zip codes, which are alphanumeric
	private final static String ALPHANUMERIC_STR = "0123456789abcdefghijklmnopqrstuvwxyz";
	/**
	 * One static formatter shared by every instance; only its parse outcome is used, and any
	 * ParseException marks a birthday as invalid.
	 */
	private final static SynchSimpleDateFormat birthdayDateFormat = new SynchSimpleDateFormat(
			"yyyyMMdd");

	/**
	 * Creates a new user with no uid after validating the birthday, pin,
	 * social security, zipcode, gender and phone numbers.
	 */
	public User(String externalUid, String accountNumber, String pin,
			String name, String birthday, String zipcode, String gender,
			String socialSecurity, String country, String language,
			String[] phoneArray, String custom1, String custom2, String custom3,
			String custom4) throws UserException {

		this.creationDate = new Date();
		// Both dates are the same moment for a new, unsaved user.
		this.modifiedDate = creationDate;

		// Runs before initUser assigns any field, so a rejected input aborts construction; null
		// birthday, pin, ssn, zipcode or gender pass, but any null element in phoneArray fails.
		validate(birthday, pin, socialSecurity, zipcode, gender, phoneArray);

		// The uid stays null here; it can be assigned later through setUid, which refuses null.
		initUser(null, externalUid, accountNumber, pin, name, birthday,
				zipcode, gender, socialSecurity, country, language, phoneArray,
				custom1, custom2, custom3, custom4);
	}

	/**
	 * Creates a user with the given uid. Unlike the public constructor, the
	 * input is not validated.
	 */
	protected User(Integer uid, String externalUid, String accountNumber,
			String pin, String name, String birthday, String zipcode,
			String gender, String socialSecurity, String country,
			String language, String[] phoneArray, String custom1,
			String custom2, String custom3, String custom4) {

		// No validate call on this path, so any values, including a null phone entry, are stored
		// as given.
		creationDate = new Date();
		modifiedDate = creationDate;
		initUser(uid, externalUid, accountNumber, pin, name, birthday, zipcode,
				gender, socialSecurity, country, language, phoneArray,
				custom1, custom2, custom3, custom4);
	}

	/**
	 * Creates a user with a null uid and no custom fields.
	 */
	public User(String externalUid, String accountNumber, String pin,
			String name, String birthday, String zipcode, String gender,
			String socialSecurity, String country, String language,
			String[] phoneArray) throws UserException {
		// Delegates to the validating constructor, so the same checks and error codes apply, with
		// all four custom fields null.
		this(externalUid, accountNumber, pin, name, birthday, zipcode, gender,
				socialSecurity, country, language, phoneArray, null, null,
				null, null);
	}

	/**
	 * Creates a user from the first row of userInfo and all rows of phoneInfo.
	 * userInfo must contain at least one row and uid must not be null. Both
	 * ResultSets are closed afterwards.
	 */
	public User(Integer uid, ResultSet userInfo, ResultSet phoneInfo)
			throws SQLException, UserException {

		// first() moves to the first row and returns false for an empty set; a null or empty
		// userInfo goes to the else branch and throws code 4.
		if (userInfo != null && userInfo.first()) {
			if (uid == null) {
				// Creating the coded UserException can itself throw LanrenorException; that is
				// swallowed and a no-arg UserException is thrown instead, so callers always get a
				// UserException. The same pattern repeats in every validator below.
				UserException ue = null;
				try {
					ue = new UserException(
							"Could not create a new User because the uid parameter was null.",
							4);
				} catch (LanrenorException e) {
				}
				if (ue == null) {
					ue = new UserException();
				}
				throw ue;
			}
			this.uid = uid;
			externalUid = userInfo.getString("external_uid");
			// Stored timestamps replace the construction-time defaults, so a loaded user keeps its
			// persisted dates.
			creationDate = userInfo.getTimestamp("account_created");
			modifiedDate = userInfo.getTimestamp("account_modified");
			accountNumber = userInfo.getString("account_number");
			pin = userInfo.getString("pin");
			name = userInfo.getString("name");
			birthday = userInfo.getString("birthday");
			zipcode = userInfo.getString("zip_code");
			gender = userInfo.getString("gender");
			socialSecurity = userInfo.getString("social_security");
			country = userInfo.getString("country");
			language = userInfo.getString("language");
			custom1 = userInfo.getString("custom1");
			custom2 = userInfo.getString("custom2");
			custom3 = userInfo.getString("custom3");
			custom4 = userInfo.getString("custom4");

			// Phones are read from wherever phoneInfo's cursor stands, which is every row for a
			// fresh set; loaded numbers are not validated, and a null phoneInfo gives an empty
			// list.
			phones = new ArrayList();
			if (phoneInfo != null) {
				while (phoneInfo.next()) {
					phones.add(phoneInfo.getString("phone"));
				}
			}
		} else {
			UserException ue = null;
			try {
				ue = new UserException(
						"Could not create a new User from the ResultSets given because the userInfo ResultSet parameter was empty.",
						4);
			} catch (LanrenorException e) {
			}
			if (ue == null) {
				ue = new UserException();
			}
			throw ue;
		}

		// The result sets are not used again, so close them.
		userInfo.close();
		if (phoneInfo != null) {
			phoneInfo.close();
		}
	}

	/**
	 * Shared by both in-memory constructors. Elements are copied into a new list, so later changes
	 * to the caller's array do not affect the user.
	 */
	private void initUser(Integer uid, String externalUid,
			String accountNumber, String pin, String name, String birthday,
			String zipcode, String gender, String socialSecurity,
			String country, String language, String[] phoneArray,
			String custom1, String custom2, String custom3, String custom4) {
		this.uid = uid;

		this.externalUid = externalUid;
		this.accountNumber = accountNumber;
		this.pin = pin;
		this.name = name;
		this.birthday = birthday;
		this.zipcode = zipcode;
		this.gender = gender;
		this.socialSecurity = socialSecurity;
		this.country = country;
		this.language = language;
		if (phoneArray == null) {
			// A null array still yields an empty list, so addPhoneNumber and deletePhoneNumber
			// work without a null check.
			phones = new ArrayList(1);
		} else {
			int numPhones = phoneArray.length;
			phones = new ArrayList(numPhones);
			for (int i = 0; i < numPhones; i++) {
				phones.add(phoneArray[i]);
			}
		}

		this.custom1 = custom1;
		this.custom2 = custom2;
		this.custom3 = custom3;
		this.custom4 = custom4;
	}

	/** Getter methods to access the user info **/
	public Integer getUid() {
		return uid;
	}

	public Date getCreationDate() {
		return creationDate;
	}

	public Date getModifiedDate() {
		return modifiedDate;
	}

	public String getExternalUid() {
		return externalUid;
	}

	public String getAccountNumber() {
		return accountNumber;
	}

	public String getPin() {
		return pin;
	}

	public String getName() {
		return name;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getZipcode() {
		return zipcode;
	}

	public String getGender() {
		return gender;
	}

	public String getSocialSecurity() {
		return socialSecurity;
	}

	public String getCountry() {
		return country;
	}

	public String getLanguage() {
		return language;
	}

	/**
	 * This getter method gets the phone numbers associated with this user in
	 * the form of an ArrayList.
	 */
	public ArrayList getPhoneNumbers() {
		// Returns the internal list itself, so additions by a caller skip validatePhone and leave
		// modifiedDate unchanged.
		return phones;
	}

	public String getCustom1() {
		return custom1;
	}

	public String getCustom2() {
		return custom2;
	}

	public String getCustom3() {
		return custom3;
	}

	public String getCustom4() {
		return custom4;
	}

	/*
	 * Package-private setters; these do not update the modifiedDate field.
	 */
	void setUid(Integer uid) throws UserException {
		// Rejects null with code 4, the same code the ResultSet constructor uses for a null uid.
		if (uid == null) {
			UserException ue = null;
			try {
				ue = new UserException(
						"Setting the uid failed because  the uid parameter was null.",
						4);
			} catch (LanrenorException e) {
			}
			if (ue == null) {
				ue = new UserException();
			}
			throw ue;
		}
		this.uid = uid;
	}

	/**
	 * Like setModifiedDate, this assigns directly without stamping modifiedDate, so loaded or
	 * persisted dates can be restored as they were.
	 */
	void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	void setModifiedDate(Date modifiedDate) {
		this.modifiedDate = modifiedDate;
	}

	/*
	 * From here on these setter methods should be used in code where a client
	 * wants to modify a user. You should notice that each setter method updates
	 * the modifiedDate field but the creationDate field does not change.
	 */
	public void setExternalUid(String externalUid) {
		// Setters without a validator stamp modifiedDate and assign unconditionally, and null is
		// accepted.
		modifiedDate = new Date();
		this.externalUid = externalUid;
	}

	public void setAccountNumber(String accountNumber) {
		modifiedDate = new Date();
		this.accountNumber = accountNumber;
	}

	public void setPin(String pin) throws UserException {
		// Validation comes first, so an invalid pin leaves both the old pin and modifiedDate
		// unchanged.
		validatePin(pin);
		modifiedDate = new Date();
		this.pin = pin;
	}

	public void setName(String name) {
		modifiedDate = new Date();
		this.name = name;
	}

	public void setBirthday(String birthday) throws UserException {
		validateBirthday(birthday);
		modifiedDate = new Date();
		this.birthday = birthday;
	}

	public void setZipcode(String zipcode) throws UserException {
		validateZipcode(zipcode);
		modifiedDate = new Date();
		this.zipcode = zipcode;
	}

	public void setGender(String gender) throws UserException {
		validateGender(gender);
		modifiedDate = new Date();
		this.gender = gender;
	}

	public void setSocialSecurity(String socialSecurity) throws UserException {
		validateSocialSecurity(socialSecurity);
		modifiedDate = new Date();
		this.socialSecurity = socialSecurity;
	}

	public void setCountry(String country) {
		modifiedDate = new Date();
		this.country = country;
	}

	public void setLanguage(String language) {
		modifiedDate = new Date();
		this.language = language;
	}

	public void addPhoneNumber(String phone) throws UserException {
		// A null or non-digit phone throws before the list or modifiedDate changes.
		validatePhone(phone);
		modifiedDate = new Date();
		phones.add(phone);
	}

	public void deletePhoneNumber(String phone) {
		// modifiedDate is updated even when the number is absent; ArrayList.remove(Object) removes
		// only the first equal entry, so one of two duplicates remains.
		modifiedDate = new Date();
		phones.remove(phone);
	}

	public void setCustom1(String custom1) {
		modifiedDate = new Date();
		this.custom1 = custom1;
	}

	public void setCustom2(String custom2) {
		modifiedDate = new Date();
		this.custom2 = custom2;
	}

	public void setCustom3(String custom3) {
		modifiedDate = new Date();
		this.custom3 = custom3;
	}

	public void setCustom4(String custom4) {
		modifiedDate = new Date();
		this.custom4 = custom4;
	}

	/************* Private methods to validate user input **************/

	/**
	 * Validates the birthday, pin, social security, zipcode, gender and phone
	 * numbers for the constructor.
	 */
	private void validate(String birthday, String pin, String ssn,
			String zipcode, String gender, String[] phones)
			throws UserException {
		// The order decides which error is reported: a bad birthday and a bad pin together yield
		// code 7, not 6.
		validateBirthday(birthday);
		validatePin(pin);
		validateSocialSecurity(ssn);
		validateZipcode(zipcode);
		validateGender(gender);
		// A null array is skipped, but every element it holds must be non-null and all digits.
		if (phones != null) {
			for (int i = 0; i < phones.length; i++) {
				validatePhone(phones[i]);
			}
		}
	}

	private void validateBirthday(String birthday) throws UserException {
		if (birthday != null) {
			try {
				// The parsed Date is discarded; only whether parsing throws matters.
				birthdayDateFormat.parse(birthday);
			} catch (ParseException p) {
				UserException ue = null;
				try {
					ue = new UserException(
							"The user birthday was formatted incorrectly. The format should be YYYYMMDD.  The birthday received was "
									+ birthday,
							7);
				} catch (LanrenorException e) {
				}
				if (ue == null) {
					ue = new UserException();
				}
				throw ue;
			}
		}
	}

	private void validatePin(String pin) throws UserException {
		if (pin != null) {
			for (int i = 0; i < pin.length(); i++) {
				// Each character must appear in NUMERIC_STR. For example, "12a4" fails at index 2
				// with code 6, and an empty pin passes because the loop never runs.
				if (-1 == NUMERIC_STR.indexOf(pin.charAt(i))) {
					UserException ue = null;
					try {
						ue = new UserException(
								"The user pin was formatted incorrectly. It should only contain numbers 0-9.  The pin received was "
										+ pin, 6);
					} catch (LanrenorException e) {
					}
					if (ue == null) {
						ue = new UserException();
					}
					throw ue;
				}
			}
		}
	}

	private void validateSocialSecurity(String ssn) throws UserException {
		if (ssn != null) {
			for (int i = 0; i < ssn.length(); i++) {
				// Same digit-only rule with code 10, so "123-45-6789" fails at the first hyphen.
				if (-1 == NUMERIC_STR.indexOf(ssn.charAt(i))) {
					UserException ue = null;
					try {
						ue = new UserException(
								"The user social security was formatted incorrectly. It should only contain numbers 0-9.  The social security received was "
										+ ssn,
								10);
					} catch (LanrenorException e) {
					}
					if (ue == null) {
						ue = new UserException();
					}
					throw ue;
				}
			}
		}
	}

	private void validateZipcode(String zipcode) throws UserException {
		if (zipcode != null) {
			// Lowercasing lets uppercase letters match the lowercase table, so "K1A0B6" becomes
			// "k1a0b6" and passes; "12345-6789" fails at the hyphen with code 8, and the message
			// shows the original casing.
			String lowerZipcode = zipcode.toLowerCase();
			for (int i = 0; i < lowerZipcode.length(); i++) {
				if (-1 == ALPHANUMERIC_STR.indexOf(lowerZipcode.charAt(i))) {
					UserException ue = null;
					try {
						ue = new UserException(
								"The user zipcode was formatted incorrectly. It should only letters a-z, letters A-Z, and numbers 0-9.  The zipcode received was "
										+ zipcode,
								8);
					} catch (LanrenorException e) {
					}
					if (ue == null) {
						ue = new UserException();
					}
					throw ue;
				}
			}
		}
	}

	private void validateGender(String gender) throws UserException {
		/*
		 * Only "male" and "female" are accepted; null is allowed.
		 */
		if (gender != null && !("male".equals(gender))
				&& !("female".equals(gender))) {
			UserException ue = null;
			try {
				ue = new UserException(
						"The user gender was not a valid value. Valid values are male or female.  The gender received was "
								+ gender, 9);
			} catch (LanrenorException e) {
			}
			if (ue == null) {
				ue = new UserException();
			}
			throw ue;
		}
	}

	private void validatePhone(String phone) throws UserException {
		UserException ue = null;
		// Unlike the other validators, null is rejected here with code 11; an empty string still
		// passes.
		if (phone == null) {
			try {
				ue = new UserException(
						"The user phone number was formatted incorrectly. It should only contain numbers 0-9.  The phone number received was "
								+ phone, 11);
			} catch (LanrenorException e) {
			}
			if (ue == null) {
				ue = new UserException();
			}
			throw ue;
		} else {
			for (int i = 0; i < phone.length(); i++) {
				// A space, plus sign or hyphen fails, so "555-1234" is rejected at index 3.
				if (-1 == NUMERIC_STR.indexOf(phone.charAt(i))) {
					try {
						ue = new UserException(
								"The user phone number was formatted incorrectly. It should only contain numbers 0-9.  The phone number received was "
										+ phone,
								11);
					} catch (LanrenorException e) {
					}
					if (ue == null) {
						ue = new UserException();
					}
					throw ue;
				}
			}
		}
	}
}
