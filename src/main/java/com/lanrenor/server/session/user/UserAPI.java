package com.lanrenor.server.session.user;

import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.controller.LanrenorServerConfiguration;
import com.lanrenor.server.controller.DirectoryStructure;
import com.lanrenor.server.session.ControllerData;
import com.lanrenor.server.userManagement.UserManagementLoggerAPI;
import com.lanrenor.server.xml.Settings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import javax.servlet.http.HttpSession;

/**
 * The UserAPI class provides a Java API that an application can
 * use programmatically to interact with a user management database.
 *
 */
public class UserAPI implements Serializable {

	/**
	 * Transient, so it is null after deserialization. Every database call then falls back to
	 * looking up the configuration by appName until setSession is called again.
	 */
	private transient HttpSession session = null;
	private String appName = null;
	private Integer appId = null;
	/**
	 * The cached current user. Edits to it stay in memory and reach the database only through
	 * loadUserIntoDatabase, which setUid calls when switching away and getNumUsers calls before
	 * counting. Its uid is dereferenced without a null check wherever it is used.
	 */
	private User currentUser = null;

	/**
	 * Returns null, rather than throwing, when the session's controller data lacks either the user
	 * management database type or its JNDI name.
	 */
	public static UserAPI getInstance(HttpSession session, Integer appId) {
		ControllerData data = ControllerData.get(session);
		String dbType = data.getUserManagementDB();
		String jndiName = data.getUserManagementJNDI();
		if (dbType == null || jndiName == null) {
			return null;
		}
		else {
			return new UserAPI(session, appId);
		}
	}

	/**
	 * Unlike the name-based constructor this never throws. Without both settings appName stays
	 * null, while appId is still stored.
	 */
	public UserAPI(HttpSession session, Integer appId) {
		this.session = session;
		ControllerData data = ControllerData.get(session);
		this.appId = appId;
		String dbType = data.getUserManagementDB();
		String jndiName = data.getUserManagementJNDI();
		if ((dbType != null) && (jndiName != null)) {
			appName = data.getApplicationName();
		}
	}

	/**
	 * Create a UserAPI instance that can be used to access a user management database.
	 * @param appName The name of the application to access the user management DB for.
	 * @throws UserException
	 */
	public UserAPI(String appName) throws UserException {

		// Check to make sure the appName is in valid format
		DirectoryStructure ds = DirectoryStructure.getInstance();
		// The name is validated before any configuration lookup. An invalid name is reported with
		// code 5, and an application without user management settings with code 14.
		if (ds.isValidAppName(appName) == false) {
			UserException u = null;
			// Building the detailed UserException can itself throw LanrenorException. In that case
			// the no-argument form is thrown instead, so a UserException is always raised. The
			// same fallback is used throughout this class.
			try {
				u = new UserException("Could not use the UserAPI because an invalid application "
										+"name was specified: "+appName,
										5);
			} catch (LanrenorException e) { }
			if (u == null) {
				u = new UserException();
			}
			throw u;
		}

		// Get the LanrenorServerConfiguration for the specified application
		LanrenorServerConfiguration config = LanrenorServerConfiguration.get(appName);

		// Set the app ID
		this.appId = config.getAppId();

		// Get the settings from the configuration
		Settings settings = config.getSettings();

		// Get the user management database info from the settings
		String dbType = settings.getUserManagementDB();
		String jndiName = settings.getUserManagementJNDI();
		if ((dbType != null) && (jndiName != null)) {
			// The app does use a user management database.  Store the name of
			// the application so the UserAPI can use it to get an LanrenorServerConfiguration
			// when needed.
			this.appName = appName;
		}
		else {
			// The app does not use a user management database.
			UserException u = null;
			try {
				u = new UserException("Could not use the UserAPI because the application "
										+"specified does not use a user management database: "
										+appName, 14);
			} catch (LanrenorException e) { }
			if (u == null) {
				u = new UserException();
			}
			throw u;
		}
	}

	/**
	 * Set the session used to look up the application configuration.
	 * The session reference is transient, so it must be set again after
	 * this instance has been deserialized.
	 * 
	 * @param session
	 */
	
	public void setSession(HttpSession session) {
		this.session = session;
	}
	
	/**
	 * Add a user to the user management database for the application specified in the constructor.
	 * Note: After the addUser() call is completed, the uid field of the
	 * User object is filled in with the uid of the newly-created user. The 
	 * returned uid can be used to retrieve the user at a later time.
	 * @param u The user to be added to the database.  The uid field in the User object
	 * will be updated with the user ID for the newly-created user.
	 * @throws UserException
	 */
	public void addUser(User u) throws UserException {
		UserException ue = null;
		
		int uid = 0;

		if (u == null) {
			try {
				ue = new UserException("Could not use the UserAPI because no User was specified, "+
									"or an invalid user ID was specified.",
									4);
			} catch (LanrenorException e) {}
			if (ue == null) {
				ue = new UserException();
			}
			throw ue;
		}

		try {
			// The session, when present, always takes precedence over appName for finding the
			// configuration. appName is only used for instances built by name, or deserialized
			// ones whose session was not set again.
			if(session != null)
				uid = UserManagementLoggerAPI.addUser(LanrenorServerConfiguration.get(session), u);
			else
				uid = UserManagementLoggerAPI.addUser(LanrenorServerConfiguration.get(this.appName), u);
		} catch (LanrenorException e) {
			// appName can be null for instances built from a session, and the message then names
			// the application as "null".
			String msg = "An exception occurred while trying to access the user management "
						+"database for application "+appName;
			String rootMsg = e.getMessage();
			if (rootMsg != null) {
				msg = msg + ".  The exception was: "+rootMsg;
			}
			try {
				ue = new UserException(msg, 1);
			} catch (LanrenorException e1) {}
			if (ue == null) {
				ue = new UserException();
			}
			throw ue;
		}

		// Set only after the insert succeeded; on failure u keeps its previous uid.
		u.setUid(uid);
	}

	/**
	 * Retrieve a user from the user management database.
	 * @param uid The user's uid.
	 * @return The user's User object.  If the user is not found, returns
	 * null.
	 */
	public User getUser(int uid) throws UserException {
		User toReturn = null;
		// Served from the cache so callers see unsaved edits and get the same instance back. Only
		// other uids go to the database.
		if ((currentUser != null) && (currentUser.getUid().intValue() == uid)) {
			toReturn = currentUser;
		}
		else {
			try {
				if(session != null)
					toReturn = UserManagementLoggerAPI.getUser(LanrenorServerConfiguration.get(session), uid);
				else
					toReturn = UserManagementLoggerAPI.getUser(LanrenorServerConfiguration.get(this.appName), uid);
			} catch (LanrenorException e) {
				String msg = "An exception occurred while trying to access the user management "
							+"database for application "+appName;
				String rootMsg = e.getMessage();
				if (rootMsg != null) {
					msg = msg + ".  The exception was: "+rootMsg;
				}
				UserException ue = null;
				try {
					ue = new UserException(msg, 1);
				} catch (LanrenorException e1) {}
				if (ue == null) {
					ue = new UserException();
				}
				throw ue;
			}
		}

		return toReturn;
	}

	/**
	 * Retrieve a list of users from the user management database.  
	 * @param query A UserQuery object to search the database for.
	 * @return An ArrayList of all the users matching the specified query.
	 */
	public ArrayList getUsers(UserQuery query) throws UserException {
		ArrayList toReturn = null;
		if (query == null) {
			UserException ue = null;
			try {
				ue = new UserException("The query object was invalid or null.",
										15);
			} catch (LanrenorException ignore) {
				throw new UserException();
			}
			if (ue == null) {
				ue = new UserException();
			}
			throw ue;
		}

		try {
			if(session != null)
				toReturn = UserManagementLoggerAPI.getUsers(LanrenorServerConfiguration.get(session), query);
			else
				toReturn = UserManagementLoggerAPI.getUsers(LanrenorServerConfiguration.get(this.appName), query);
		} catch (LanrenorException e) {
			String msg = "An exception occurred while trying to access the user management "
				+"database for application "+appName;
			String rootMsg = e.getMessage();
			if (rootMsg != null) {
				msg = msg + ".  The exception was: "+rootMsg;
			}
			UserException ue = null;
			try {
				ue = new UserException(msg, 1);
			} catch (LanrenorException e1) {}
			if (ue == null) {
				ue = new UserException();
			}
			throw ue;
		}

		// Replace the database copy of the current user with the in-memory instance
		if ((currentUser != null) && (toReturn != null)) {
			int currentUid = currentUser.getUid().intValue();
			User aUser = null;
			// Only the first entry with the current uid is replaced, and the list returned by the
			// logger API is changed in place.
			for (int i = 0; i < toReturn.size(); i++) {
				aUser = (User) toReturn.get(i);
				if (aUser.getUid().intValue() == currentUid) {
					// The returned list contains an out-of-date version of currentUser.
					toReturn.set(i, currentUser);
					break;
				}
			}
		}

		return toReturn;
	}

	/**
	 * Retrieve the number of users in the user management database.
	 * @param query A UserQuery object to restrict the users to be looked at.
	 * @return The number of users in the user management database that
	 * match the query.
	 */
	public int getNumUsers(UserQuery query) throws UserException {
		int numUsers = 0;
		if (query == null) {
			UserException ue = null;
			try {
				ue = new UserException("The query object was invalid or null.",
										15);
			} catch (LanrenorException e) {}
			if (ue == null) {
				ue = new UserException();
			}
			throw ue;
		}

		try {
			// A failed write of the current user ends the call before any count is taken. A
			// successful write also updates its modified date, even when nothing about the user
			// changed.
			if (currentUser != null) {
				// Make sure the current user is loaded into the database so they are included in the
				// count.  If they have not changed, then this should have no effect.
				loadUserIntoDatabase(currentUser);
			}

			if(session != null)
				numUsers = UserManagementLoggerAPI.getNumUsers(LanrenorServerConfiguration.get(session), query);
			else
				numUsers = UserManagementLoggerAPI.getNumUsers(LanrenorServerConfiguration.get(this.appName), query);
		} catch (LanrenorException e) {
			String msg = "An exception occurred while trying to access the user management "
				+"database for application "+appName;
			String rootMsg = e.getMessage();
			if (rootMsg != null) {
				msg = msg + ".  The exception was: "+rootMsg;
			}
			UserException ue = null;
			try {
				ue = new UserException(msg, 1);
			} catch (LanrenorException e1) {}
			if (ue == null) {
				ue = new UserException();
			}
			throw ue;
		}

		return numUsers;
	}
	
	/**
	 * Update a user in the user management database.
	 * @param u The User object to be updated.  The uid field of the User
	 * object must contain a valid user ID.
	 */
	public void updateUser(User u) throws UserException {
		UserException ue = null;
		if (u == null) {
			try {
				ue = new UserException("Could not use the UserAPI because no User was specified, "+
									"or an invalid user ID was specified.",
									4);
			} catch (LanrenorException e) { }
			if (ue == null) {
				ue = new UserException();
			}
			throw ue;
		}

		Integer theUid = u.getUid();
		if (theUid == null) {
			try {
				ue = new UserException("Cannot update a user that has not been added yet.  "+
										"Call addUser(User) to add this user to the database.",
										4);
			} catch (LanrenorException e) {}
			if (ue == null) {
				ue = new UserException();
			}
			throw ue;
		}
		int theUidIntValue = theUid.intValue(); 
		// For the current user this check is answered from the cache, not the database. For any
		// other uid it costs one read before the write.
		if (getUser(theUidIntValue) == null) {
			try {
				ue = new UserException("Cannot update a user that has an invalid user ID.  "+
										"This user has probably been deleted from the database.  "+
										"Call addUser(User) to add this user to the database.",
										4);
			} catch (LanrenorException e) {}
			if (ue == null) {
				ue = new UserException();
			}
			throw ue;
		}
		
		// The current user is not written to the database here. u replaces the cached instance and
		// is stored later by setUid or getNumUsers, while any other user is written immediately.
		if ((currentUser != null) && (currentUser.getUid().intValue() == u.getUid().intValue())) {
			// Handle the currentUser as a special case.  If u is the currentUser, then simply
			// update the instance in memory.
			currentUser = u;
		}
		else {
			// Update the database using the new information in the User
			loadUserIntoDatabase(u);
		}
	}

	/**
	 * Writes a user into the user management database and, on success,
	 * sets the user's modified date.
	 * 
	 * @param u The user to be written into the database.
	 * @throws UserException
	 */
	private void loadUserIntoDatabase(User u) throws UserException {
		UserException ue = null;
		int numRowsUpdated = 0;
		
		try {
			// One timestamp is passed to the database and then copied onto u, so the stored and
			// in-memory modified dates match.
			Date modifiedDate = new Date();
			if(session != null)
				numRowsUpdated = UserManagementLoggerAPI.updateUser(LanrenorServerConfiguration.get(session), u, modifiedDate);
			else
				numRowsUpdated = UserManagementLoggerAPI.updateUser(LanrenorServerConfiguration.get(this.appName), u, modifiedDate);
			u.setModifiedDate(modifiedDate); // only set the modified date if it succeeded			
		} catch (LanrenorException e) {
			String msg = "An exception occurred while trying to access the user management "
				+"database for application "+appName;
			String rootMsg = e.getMessage();
			if (rootMsg != null) {
				msg = msg + ".  The exception was: "+rootMsg;
			}
			try {
				ue = new UserException(msg, 1);
			} catch (LanrenorException e1) {}
			if (ue == null) {
				ue = new UserException();
			}
			throw ue;
		}
		// Zero updated rows means the uid is not in the database. This is reported with code 4,
		// separately from access failures, which use code 1.
		if (numRowsUpdated < 1) {
			try {
				ue = new UserException("The command to update the user management database "+
										"was invalid because the User parameter contained a "+
										"uid that was not found in the database.  The invalid "+
										"uid was "+u.getUid().intValue(),
										4);
			} catch (LanrenorException e) {}
			if (ue == null) {
				ue = new UserException();
			}
			throw ue;
		}
	}
	
	/**
	 * Delete a user from the user management database for the
	 * application that was specified when the UserAPI instance was
	 * constructed. 
	 * @param uid The uid of the user to be deleted from the database.
	 * @throws UserException
	 */
	public void deleteUser(int uid) throws UserException {

		// Cleared before the delete is attempted, so the current user stays dropped, along with
		// any unsaved edits, even when the delete below fails or finds no row.
		if ((currentUser != null) && (currentUser.getUid().intValue() == uid)) {
			// Drop the current user so that it is no longer written back
			// into the database.
			currentUser = null;
		}

		int numRowsDeleted = 0;
		try {
			if(session != null)
				numRowsDeleted = UserManagementLoggerAPI.deleteUser(LanrenorServerConfiguration.get(session), uid);
			else
				numRowsDeleted = UserManagementLoggerAPI.deleteUser(LanrenorServerConfiguration.get(this.appName), uid);
		} catch (LanrenorException e) {
			String msg = "An exception occurred while trying to access the user management "
				+"database for application "+appName;
			String rootMsg = e.getMessage();
			if (rootMsg != null) {
				msg = msg + ".  The exception was: "+rootMsg;
			}
			UserException ue = null;
			try {
				ue = new UserException(msg, 1);
			} catch (LanrenorException e1) {}
			if (ue == null) {
				ue = new UserException();
			}
			throw ue;
		}
		// A uid not present in the database is reported with code 4. If it was the current user,
		// that user has already been cleared above.
		if (numRowsDeleted < 1) {
			UserException ue = null;
			try {
				ue = new UserException("The command to delete a user from the user management "+
										"database was invalid because the uid parameter was not found "+
										"in the database.  The invalid uid was "+uid,
										4);
			} catch (LanrenorException e) {}
			if (ue == null) {
				ue = new UserException();
			}
			throw ue;
		}
	}

	/**
	 * This method sets the current user (whose memory-image is cached in the
	 * UserAPI instance).  If there is a current user and the uid differs
	 * from it, the current user is written into the database before the
	 * current user is changed.
	 * @param uid The uid of the user to be set as the current user.
	 * If uid is null, then the current user of this UserAPI instance 
	 * will be set to null.
	 * @throws UserException
	 */
	public void setUid(Integer uid) throws UserException {

		// Flush only when the uid actually changes. Calling setUid with the current uid writes
		// nothing. Because getUser returns the cached instance for a matching uid, it also keeps
		// the same in-memory object with its unsaved edits.
		if (currentUser != null) {
			if ((uid == null) || (uid.intValue() != currentUser.getUid().intValue())) {
				// The current user ID is getting changed to a different ID or null,
				// so save the current user into the user management database first.
				loadUserIntoDatabase(currentUser);
			}
		}

		if (uid == null) {
			// Set the current user to null
			currentUser = null;
		}
		else {
			// Set the current user to the user whose uid is uid
			currentUser = getUser(uid.intValue());
			// By now the previous user has been written and currentUser has been overwritten with
			// null, so a failed lookup leaves this instance with no current user.
			if (currentUser == null) {
				UserException ue = null;
				try {
					ue = new UserException("Could not use the UserAPI because no User was specified, "+
										"or an invalid user ID was specified.",
										4);
				} catch (LanrenorException ignore) {
					throw new UserException();
				}
				if (ue == null) {
					ue = new UserException();
				}
				throw ue;
			}
		}
	}

	/**
	 * Return the current user ID of this UserAPI instance.
	 * @return The current user ID of this UserAPI instance.
	 */
	public Integer getUid() {
		if (currentUser != null) {
			return currentUser.getUid();
		}
		else {
			return null;
		}
	}

	/**
	 * Return the UserAPI instance's current user.
	 * @return the UserAPI instance's current user.
	 */
	public User getCurrentUser() {
		if (currentUser != null) {
			return currentUser;
		}
		else {
			return null;
		}
	}

	/**
	 * Retrieve information about an ANI from the user-by-ani table of the
	 * user management database for application appName.  This can be used
	 * to find out information about the user's phone.  For example, how
	 * frequently it has called in the past, and what day it last called.
	 * @param ani The ANI to retrieve the information for.
	 * @return The UserByAni instance with the ANI information filled in.
	 */
	public UserByAni getUserByAni(String ani) throws UserException {
		UserByAni u = null;
		// A null ANI returns null without touching the database, whereas a null query in the
		// methods below raises code 15.
		if (ani == null) {
			return null;
		}
		try {
			if(session != null)
				u = UserManagementLoggerAPI.getUserByAni(LanrenorServerConfiguration.get(session), ani);
			else
				u = UserManagementLoggerAPI.getUserByAni(LanrenorServerConfiguration.get(this.appName), ani);
		} catch (LanrenorException e) {
			String msg = "An exception occurred while trying to access the user management "
				+"database for application "+appName;
			String rootMsg = e.getMessage();
			if (rootMsg != null) {
				msg = msg + ".  The exception was: "+rootMsg;
			}
			UserException ue = null;
			try {
				ue = new UserException(msg, 1);
			} catch (LanrenorException e1) {}
			if (ue == null) {
				ue = new UserException();
			}
			throw ue;
		}


		return u;
	}

	/**
	 * Retrieve the most recent call record for the current application
	 * that matches the search criteria specified.
	 * @param query A CallRecordQuery object to search the call record
	 * database for.
	 * @return A CallRecord object corresponding to the most recent
	 * (AKA last) call record that matches the query.
	 */
	public CallRecord getLastCallRecord(CallRecordQuery query) throws UserException {
		CallRecord record = null;

		if (query == null) {
			UserException ue = null;
			try {
				ue = new UserException("The query object was invalid or null.",
										15);
			} catch (LanrenorException e) {}
			if (ue == null) {
				ue = new UserException();
			}
			throw ue;
		}

		try {
			if(session != null)
				record = UserManagementLoggerAPI.getLastCallRecord(LanrenorServerConfiguration.get(session), query);
			else
				record = UserManagementLoggerAPI.getLastCallRecord(LanrenorServerConfiguration.get(this.appName), query);
		} catch (LanrenorException e) {
			String msg = "An exception occurred while trying to access the user management "
				+"database for application "+appName;
			String rootMsg = e.getMessage();
			if (rootMsg != null) {
				msg = msg + ".  The exception was: "+rootMsg;
			}
			UserException ue = null;
			try {
				ue = new UserException(msg, 1);
			} catch (LanrenorException e1) {}
			if (ue == null) {
				ue = new UserException();
			}
			throw ue;
		}

		return record;
	}

	/**
	 * Retrieve the least-recent call record for the current application
	 * that matches the search criteria specified.
	 * @param query A CallRecordQuery object to search the call record
	 * database for.
	 * @return A CallRecord object corresponding to the least recent
	 * (AKA first) call record that matches the query.
	 */
	public CallRecord getFirstCallRecord(CallRecordQuery query) throws UserException {
		CallRecord record = null;

		if (query == null) {
			UserException ue = null;
			try {
				ue = new UserException("The query object was invalid or null.",
										15);
			} catch (LanrenorException e) {}
			if (ue == null) {
				ue = new UserException();
			}
			throw ue;
		}

		try {
			if(session != null)
				record = UserManagementLoggerAPI.getFirstCallRecord(LanrenorServerConfiguration.get(session), query);
			else
				record = UserManagementLoggerAPI.getFirstCallRecord(LanrenorServerConfiguration.get(this.appName), query);
		} catch (LanrenorException e) {
			String msg = "An exception occurred while trying to access the user management "
				+"database for application "+appName;
			String rootMsg = e.getMessage();
			if (rootMsg != null) {
				msg = msg + ".  The exception was: "+rootMsg;
			}
			UserException ue = null;
			try {
				ue = new UserException(msg, 1);
			} catch (LanrenorException e1) {}
			if (ue == null) {
				ue = new UserException();
			}
			throw ue;
		}

		return record;
	}

	/**
	 * Returns the number of call records that match the specified query.
	 * @param query A CallRecordQuery object to specify the constraints
	 * of the query.
	 * @return The number of call records in the call record database
	 * that match the specified query.
	 */
	public int getNumCallRecords(CallRecordQuery query) throws UserException {
		int numRecords = 0;

		if (query == null) {
			UserException ue = null;
			try {
				ue = new UserException("The query object was invalid or null.",
										15);
			} catch (LanrenorException e) {}
			if (ue == null) {
				ue = new UserException();
			}
			throw ue;
		}

		try {
			if(session != null)
				numRecords = UserManagementLoggerAPI.getNumCallRecords(LanrenorServerConfiguration.get(session), query);
			else
				numRecords = UserManagementLoggerAPI.getNumCallRecords(LanrenorServerConfiguration.get(this.appName), query);
		} catch (LanrenorException e) {
			String msg = "An exception occurred while trying to access the user management "
				+"database for application "+appName;
			String rootMsg = e.getMessage();
			if (rootMsg != null) {
				msg = msg + ".  The exception was: "+rootMsg;
			}
			UserException ue = null;
			try {
				ue = new UserException(msg, 1);
			} catch (LanrenorException e1) {}
			if (ue == null) {
				ue = new UserException();
			}
			throw ue;
		}

		return numRecords;
	}
	
	/*
	 * Gets the appId for the UserAPI	 
	 * */
	
	public Integer getApplicationId(){
		
		return appId;
		
	}      
}
