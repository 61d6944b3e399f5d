package com.lanrenor.server.session.user;

import com.lanrenor.server.LanrenorException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

/**
 * The UserByAni class represents a record in the user-by-ani table
 * of the user management database.  This table records a call count
 * for every ANI that calls into an application.
 *
 */
public class UserByAni {
    private String ani;
    private Integer appId;
    private Integer numCalls;
    private Date lastCalled;
    
    /**
     * Construct a UserByAni object for a record not found in the
     * user management database.  The numCalls attribute will be
     * initialized and set to zero. The lastCalled attribute will
     * be initialized to the current date.
     * 
     * @param ani The ANI that the UserByAni object will represent.
     * @param appId The application ID for the UserByAni object.
     */
    public UserByAni(String ani, Integer appId) throws UserException {
        UserException ue = null;
    	// Only appId is required; a null ANI is accepted and stored.
    	if (appId == null) {
            try {
                ue = new UserException("The command to construct a user-by-ani was invalid because "+ 
                						" the application ID was null.", 
                						5);
            } catch (LanrenorException e) {}
            throw ue;
    	}
        
        this.ani = ani;
        this.appId = appId;
        // A record not yet in the database starts at zero calls, with the current time as its last
        // call.
        this.numCalls = new Integer(0);
        this.lastCalled = new Date();
    }
        
    /**
     * Construct a UserByAni object from a ResultSet containing a record
     * from the user management database.
     * 
     * @param ani The ANI that the UserByAni object will represent.
     * @param appId The application ID for the UserByAni object.
     * @param userInfo A ResultSet pointing at the appropriate row of the
     * user management database user-by-ani table.
     */
    public UserByAni(String ani, Integer appId, ResultSet userInfo) throws SQLException, UserException {
        UserException ue = null;
        
        // first() moves the cursor back to the first row, so the ResultSet must be scrollable, and
        // only that row is read. A missing row is reported before a null appId is checked.
        if ((userInfo == null) || (userInfo.first() == false)) {
            try {
                ue = new UserException("The command to get a user-by-ani from the user management "+
                						"database was invalid because "+ 
                						" the ANI "+ani+" for application ID "+appId+
                						" was not found in the database.", 
                						4);
            } catch (LanrenorException e) {}
            throw ue;
        }
    	if (appId == null) {
            try {
                ue = new UserException("The command to get a user-by-ani from the user management "+
                						"database was invalid because "+ 
                						" the application ID was null.", 
                						5);
            } catch (LanrenorException e) {}
            throw ue;
    	}
        
        this.ani = ani;
        this.appId = appId;
        // For SQL NULL, getInt yields 0 and getTimestamp yields null. lastCalled can therefore be
        // null here, although the other constructor never leaves it null.
        this.numCalls = new Integer(userInfo.getInt("call_count"));
        this.lastCalled = userInfo.getTimestamp("last_call");
    }
    
    /**
     * Return the ANI associated with this UserByAni object.
     * @return The UserByAni's ANI.
     */
    public String getAni() {
        return ani;
    }
    
    /**
     * Return the application ID associated with this UserByAni object.
     * @return The UserByAni's application ID.
     */
    public Integer getAppId() {
        return appId;
    }
    
    /**
     * Return the number of calls received by the application
     * from the phone number represented by this UserByAni object.
     * 
     * @return The number of calls received by the UserByAni's phone.
     */
    public Integer getNumCalls() {
        return numCalls;
    }
    
    /**
     * Return the date at which the application last received
     * a call from this UserByAni object's phone.
     * 
     * @return The date of the last call that this UserByAni's phone
     * made to the application.
     */
    public Date getLastCalled() {
        return lastCalled;
    }
    
    /**
     * Set the number of calls that the application has
     * received from this UserByAni's phone number.
     * @param i The number of calls received by this phone.
     */
    public void setNumCalls(Integer i) {
        this.numCalls = i;
    }

    /**
     * Set the date at which the application last received
     * a call from this UserByAni object's phone.
     * @param d The date of the last call received by this phone.
     */
    public void setLastCalled(Date d) {
        this.lastCalled = d;
    }

    /**
     * Set the phone number represented by this UserByAni object.
     * @param s The phone number represented by this UserByAni object.
     */
    void setAni(String s) {
        // Package-private, so only classes in this package can change which phone and application
        // the record refers to.
        this.ani = s;
    }

    /**
     * Set the application ID of this UserByAni object.
     * 
     * @param i The application ID of this UserByAni object.
     */
    void setAppId(Integer i) {
        this.appId = i;
    }
}
