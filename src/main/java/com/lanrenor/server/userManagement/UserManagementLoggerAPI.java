/*
 * A static entry point that sends user, application, ANI and call record requests to the logger
 * that UserManagementLoggerFactory returns for the application's configuration. Most methods pass
 * their arguments straight through to that logger and return its result. addApplication registers
 * the application only when its lookup fails. getUserByAni turns a not-found error into an empty
 * record. addCallRecord writes the call record, puts its database ID in the call's data, and then
 * adds one call to the ANI's count, inserting or updating that row.
 */
package com.lanrenor.server.userManagement;

import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.controller.LanrenorServerConfiguration;
import com.lanrenor.server.session.ControllerData;
import com.lanrenor.server.session.user.CallRecord;
import com.lanrenor.server.session.user.CallRecordQuery;
import com.lanrenor.server.session.user.User;
import com.lanrenor.server.session.user.UserByAni;
import com.lanrenor.server.session.user.UserException;
import com.lanrenor.server.session.user.UserQuery;

import java.util.ArrayList;
import java.util.Date;

/**
 * The entry to the user management database for the rest of the server: each
 * method takes the logger of the application's database from
 * UserManagementLoggerFactory and runs the request through it.
 */
public class UserManagementLoggerAPI
{
    /** The code of a UserException for a record that is not in the database. */
    private static final String NOT_FOUND_CODE = "4";

    /**
     * Every member is static, so the class is never instantiated.
     */
    private UserManagementLoggerAPI()
    {
    }

    /**
     * Registers the application in the applications table, unless it is
     * there already.
     *
     * @return The application ID.
     */
    public static Integer addApplication (LanrenorServerConfiguration config)
        throws LanrenorException
    {
        ApplicationLogger logger = UserManagementLoggerFactory.getApplicationLogger(config);
        try
        {
            // Any UserException from the lookup is taken to mean the application is not yet
            // registered, and the catch adds it.
            return Integer.valueOf(logger.getApplication(config.getAppName()));
        }
        catch (UserException notFound)
        {
            return Integer.valueOf(logger.addApplication(config.getAppName()));
        }
    }

    public static int addUser (LanrenorServerConfiguration config, User u)
        throws LanrenorException
    {
        return UserManagementLoggerFactory.getUserLogger(config).addUser(u);
    }

    public static User getUser (LanrenorServerConfiguration config, int uid)
        throws LanrenorException
    {
        return UserManagementLoggerFactory.getUserLogger(config).getUser(uid);
    }

    public static ArrayList getUsers (LanrenorServerConfiguration config, UserQuery query)
        throws LanrenorException
    {
        return UserManagementLoggerFactory.getUserLogger(config).getUsers(query);
    }

    public static int getNumUsers (LanrenorServerConfiguration config, UserQuery query)
        throws LanrenorException
    {
        return UserManagementLoggerFactory.getUserLogger(config).getNumUsers(query);
    }

    public static int updateUser (LanrenorServerConfiguration config, User u, Date modifiedDate)
        throws LanrenorException
    {
        return UserManagementLoggerFactory.getUserLogger(config).updateUser(u, modifiedDate);
    }

    public static int deleteUser (LanrenorServerConfiguration config, int uid)
        throws LanrenorException
    {
        return UserManagementLoggerFactory.getUserLogger(config).deleteUser(uid);
    }

    /**
     * @return The calls of the ANI to the application; a count of zero when
     * the ANI never called it.
     */
    public static UserByAni getUserByAni (LanrenorServerConfiguration config, String ani)
        throws LanrenorException
    {
        try
        {
            return UserManagementLoggerFactory.getUserByAniLogger(config)
                .getUserByAni(ani, config.getAppId().intValue());
        }
        catch (UserException ue)
        {
            // Only the not-found code is recovered from; every other UserException reaches the
            // caller unchanged.
            if (!NOT_FOUND_CODE.equals(ue.getCode()))
            {
                throw ue;
            }
            // The fallback record is not written to the database here; addCallRecord inserts it
            // once it has counted the call.
            return new UserByAni(ani, config.getAppId());
        }
    }

    public static CallRecord getLastCallRecord (LanrenorServerConfiguration config, CallRecordQuery query)
        throws LanrenorException
    {
        return UserManagementLoggerFactory.getCallRecordLogger(config).getLastCallRecord(query);
    }

    public static CallRecord getFirstCallRecord (LanrenorServerConfiguration config, CallRecordQuery query)
        throws LanrenorException
    {
        return UserManagementLoggerFactory.getCallRecordLogger(config).getFirstCallRecord(query);
    }

    public static int getNumCallRecords (LanrenorServerConfiguration config, CallRecordQuery query)
        throws LanrenorException
    {
        return UserManagementLoggerFactory.getCallRecordLogger(config).getNumCallRecords(query);
    }

    /**
     * Records a call that ended: its call record, with the flags it reached,
     * and one more call of its ANI.
     */
    public static void addCallRecord (LanrenorServerConfiguration config, ControllerData cd)
        throws LanrenorException
    {
        // Without a user API or a current user, the record is stored with a null UID.
        User user = cd.getUserAPI() == null ? null : cd.getUserAPI().getCurrentUser();
        // The ID is passed as null for the logger to assign, and the end time is the moment the
        // record is built.
        CallRecord record = new CallRecord(null, config.getAppId(), user == null ? null : user.getUid(),
            cd.getSrcAppName(), cd.getAni(), cd.getDnis(), cd.getIIDigits(), cd.getUui(),
            cd.getAreaCode(), cd.getExchange(), cd.getStartDate(), new Date(), cd.getActionFlagList());
        // The ID the logger returns is kept in the call's data, so later code can refer to the
        // stored record.
        cd.setDatabaseCallID(Integer.valueOf(
            UserManagementLoggerFactory.getCallRecordLogger(config).addCallRecord(record)));

        // A call with no ANI gets a call record but no per-ANI count.
        if (cd.getAni() == null)
        {
            return;
        }
        UserByAniLogger aniLogger = UserManagementLoggerFactory.getUserByAniLogger(config);
        // Going through getUserByAni means an ANI with no row comes back as a fresh record instead
        // of an error.
        UserByAni byAni = getUserByAni(config, cd.getAni());
        byAni.setNumCalls(Integer.valueOf(byAni.getNumCalls().intValue() + 1));
        byAni.setLastCalled(new Date());
        // A count of 1 means the ANI had no row (0 became 1), so a row is inserted; a count of 4
        // becomes 5 and the existing row is updated.
        if (byAni.getNumCalls().intValue() == 1)
        {
            aniLogger.addUserByAni(byAni);
        }
        else
        {
            aniLogger.updateUserByAni(byAni);
        }
    }
}
