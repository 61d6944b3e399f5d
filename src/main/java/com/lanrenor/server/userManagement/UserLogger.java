package com.lanrenor.server.userManagement;

import com.lanrenor.server.session.user.User;
import com.lanrenor.server.session.user.UserQuery;

import java.util.ArrayList;
import java.util.Date;

import javax.sql.DataSource;

/**
 * Keeps an application's users, with their phone numbers, in the users and
 * user_phone tables of the user management database.
 */
public abstract class UserLogger extends DatabaseLogger
{
    /**
     * The only place a user logger receives its data source. Each method takes its own connection
     * from it.
     */
    public UserLogger (DataSource source)
    {
        this.source = source;
    }

    /** @return The UID of the added user. */
    protected abstract int addUser (User u) throws LoggingException;

    /** @return The number of users updated. */
    protected abstract int updateUser (User u, Date modifiedDate) throws LoggingException;

    /** @return The user, or null when there is none with that UID. */
    protected abstract User getUser (int uid) throws LoggingException;

    /** @return The users that match the query. */
    protected abstract ArrayList getUsers (UserQuery query) throws LoggingException;

    /**
     * Counts the users that match the query, with the same query rules as getUsers.
     */
    protected abstract int getNumUsers (UserQuery query) throws LoggingException;

    /** @return The number of users deleted. */
    protected abstract int deleteUser (int uid) throws LoggingException;
}
