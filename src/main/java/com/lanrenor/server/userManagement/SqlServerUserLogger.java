/*
 * Stores, reads, counts and deletes user records in a relational database reached through a
 * DataSource, using a users table keyed by uid and a user_phone table holding each user's phone
 * numbers. Every operation takes its own connection from the source. The writing operations turn
 * off auto-commit so the users row and its phone rows commit or roll back together. Inserts read
 * the new uid back with SQL Server's @@IDENTITY before writing phone rows, while updates and
 * deletes replace or remove phone rows by uid. Searches and counts share one builder that turns a
 * UserQuery into a WHERE clause of equality, time-range and phone-existence tests, skipping fields
 * set to a wildcard.
 */
package com.lanrenor.server.userManagement;

import com.lanrenor.core.data.DatabaseDAO;
import com.lanrenor.server.session.user.Query;
import com.lanrenor.server.session.user.User;
import com.lanrenor.server.session.user.UserException;
import com.lanrenor.server.session.user.UserQuery;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;

import javax.sql.DataSource;

/**
 * Implements the protected hooks of UserLogger against SQL Server; every method draws its
 * connections from the source handed to the constructor.
 */
public class SqlServerUserLogger extends UserLogger
{
    // closes the statement and the connection, ignoring any errors
    private void closeDBStream(Statement s, Connection conn)
    {
        // Each close sits in its own try, so a failure while closing the statement still lets the
        // connection be closed.
        try
        {
            if (s != null)
            {
                s.close();
            }
        }
        catch (SQLException sqle)
        {
            // ignore this.
        }

        try
        {
            if (conn != null)
            {
                conn.close();
            }
        }
        catch (SQLException sqle)
        {
            // ignore this.
        }
    }

    /**
     * Inserts one users row and its phone rows in one transaction and returns the uid the database
     * assigned; synchronized, so calls on the same logger instance run one at a time.
     */
    @Override
    protected synchronized int addUser(User u) throws LoggingException
    {
        int uid = 0;
        // The sixteen column names line up one-to-one with the parameter indexes bound below; uid
        // is absent because it is read back afterwards as an identity value.
        String sql = "INSERT INTO users " +
            "(external_uid, " +
            "account_created, " +
            "account_modified, " +
            "account_number, " +
            "pin, " +
            "name, " +
            "birthday, " +
            "zip_code, " +
            "gender, " +
            "social_security, " +
            "country, " +
            "language, " +
            "custom1, " +
            "custom2, " +
            "custom3, " +
            "custom4) values " +
            "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

        PreparedStatement s = null;
        Connection conn = null;
        ResultSet uidSet = null;
        try
        {
            conn = source.getConnection();
            // A null connection is reported as an exhausted pool instead of failing later on a
            // null reference.
            if (conn == null)
            {
                throw new LoggingException("Unable to acquire free " +
                                           "connection from pool.");
            }

            // to make sure we insert in a transactional safe way as to
            // not clash with other writers
            conn.setAutoCommit(false);

            // insert the user's info
            s = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE,
                                      ResultSet.CONCUR_UPDATABLE);
            // Indexes 1 to 16 follow the column order of the INSERT; the two dates go through
            // DatabaseDAO.toTimestamp to become SQL timestamps.
            s.setString(1, u.getExternalUid());
            s.setTimestamp(2, DatabaseDAO.toTimestamp(u.getCreationDate()));
            s.setTimestamp(3, DatabaseDAO.toTimestamp(u.getModifiedDate()));
            s.setString(4, u.getAccountNumber());
            s.setString(5, u.getPin());
            s.setString(6, u.getName());
            s.setString(7, u.getBirthday());
            s.setString(8, u.getZipcode());
            s.setString(9, u.getGender());
            s.setString(10, u.getSocialSecurity());
            s.setString(11, u.getCountry());
            s.setString(12, u.getLanguage());
            s.setString(13, u.getCustom1());
            s.setString(14, u.getCustom2());
            s.setString(15, u.getCustom3());
            s.setString(16, u.getCustom4());

            // Runs inside the open transaction, so the row stays uncommitted until the phone rows
            // are written too.
            s.executeUpdate();

            // we need to find the uid we were assigned,
            // we will do this by querying for the last added user
            sql = "SELECT @@IDENTITY FROM users";

            // @@IDENTITY gives the last identity value produced on this connection, so it has to
            // run on the same connection as the insert; selecting it FROM users repeats that one
            // value on every row, and only the first row is read.
            s = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE,
                                      ResultSet.CONCUR_UPDATABLE);
            uidSet = s.executeQuery();
            // first() needs a scrollable result set, which the TYPE_SCROLL_INSENSITIVE preparation
            // provides.
            uidSet.first();
            uid = uidSet.getInt(1);

            // close out this result set
            uidSet.close();
            s.close();

            // insert our phone numbers
            sql = "INSERT INTO user_phone (uid, phone) values (?, ?)";

            // Each entry is cast to String and stored as its own row against the new uid; an empty
            // list writes no phone rows.
            ArrayList phones = u.getPhoneNumbers();
            for (int i = 0; i < phones.size(); i++)
            {
                s = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE,
                                          ResultSet.CONCUR_UPDATABLE);
                s.setInt(1, uid);
                s.setString(2, (String) phones.get(i));
                s.executeUpdate();
            }

            // commit the user and its phone numbers
            conn.commit();
        }
        catch (SQLException e)
        {
            // rollback our changes, this way we don't have a partial
            // commit, which could be bad.
            try
            {
                // conn may be null if the getConnection failed
                if (conn != null)
                {
                    conn.rollback();
                }
            }
            catch (SQLException rbe)
            {
            }

            // close the DB stream
            closeDBStream(s, conn);

            // Only the text of the SQLException is carried into the LoggingException the caller
            // receives.
            throw new LoggingException(e.toString());
        }
        finally
        {
            // Runs on success as well, closing the last statement and the connection.
            closeDBStream(s, conn);
        }

        return uid;
    }


    /**
     * Overwrites every column of the users row whose uid matches u.getUid(), then replaces that
     * user's phone rows, all in one transaction; returns the number of users rows changed.
     */
    @Override
    protected int updateUser(User u, Date modifiedDate)
        throws LoggingException
    {
        // Parameters 1 to 16 match the column order used by addUser; parameter 17 is the uid in
        // the WHERE clause.
        String sql = "UPDATE users SET " +
                     "external_uid = ?, " +
                     "account_created = ?, " +
                     "account_modified = ?, " +
                     "account_number = ?, " +
                     "pin = ?, " +
                     "name = ?, " +
                     "birthday = ?, " +
                     "zip_code = ?, " +
                     "gender = ?, " +
                     "social_security = ?, " +
                     "country = ?, " +
                     "language = ?, " +
                     "custom1 = ?, " +
                     "custom2 = ?, " +
                     "custom3 = ?, " +
                     "custom4 = ? " +
                     "WHERE uid = ?";
        int numRowsUpdated = 0;
        PreparedStatement s = null;
        Connection conn = null;

        try
        {
            conn = source.getConnection();
            if (conn == null)
            {
                throw new LoggingException("Unable to acquire free " +
                                           "connection from pool.");
            }
            // With auto-commit off, the row update, the phone delete and the phone inserts become
            // visible together at the commit.
            conn.setAutoCommit(false);

            // update the user's info
            s = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE,
                                      ResultSet.CONCUR_UPDATABLE);

            s.setString(1, u.getExternalUid());
            s.setTimestamp(2, DatabaseDAO.toTimestamp(u.getCreationDate()));
            s.setTimestamp(3, DatabaseDAO.toTimestamp(u.getModifiedDate()));
            s.setString(4, u.getAccountNumber());
            s.setString(5, u.getPin());
            s.setString(6, u.getName());
            s.setString(7, u.getBirthday());
            s.setString(8, u.getZipcode());
            s.setString(9, u.getGender());
            s.setString(10, u.getSocialSecurity());
            s.setString(11, u.getCountry());
            s.setString(12, u.getLanguage());
            s.setString(13, u.getCustom1());
            s.setString(14, u.getCustom2());
            s.setString(15, u.getCustom3());
            s.setString(16, u.getCustom4());

            // The same uid keys the row update, the phone delete and every phone insert.
            int uid = u.getUid();
            s.setInt(17, uid);

            // This is 0 when no row has this uid; the phone delete and inserts below still run and
            // commit in that case.
            numRowsUpdated = s.executeUpdate();
            s.close();

            // first, get rid of the user's saved phone numbers
            sql = "DELETE FROM user_phone WHERE uid = ?";

            // Deleting first and re-inserting leaves the stored phones equal to the current list,
            // so numbers dropped from the list disappear from the table.
            s = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE,
                                      ResultSet.CONCUR_UPDATABLE);
            s.setInt(1, uid);
            s.executeUpdate();
            s.close();

            // insert the new phone numbers into the user_phone table
            sql = "INSERT INTO user_phone (uid, phone) values (?, ?)";

            // An empty list leaves the user with no phone rows at all.
            ArrayList phones = u.getPhoneNumbers();
            for (int i = 0; i < phones.size(); i++)
            {
                s = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE,
                                          ResultSet.CONCUR_UPDATABLE);
                s.setInt(1, uid);
                s.setString(2, (String) phones.get(i));
                s.executeUpdate();
            }

            conn.commit();
        }
        catch (SQLException e)
        {
            // rollback our changes, this way we don't have a partial
            // commit, which could be bad.
            try
            {
              if (conn != null)
              {
                conn.rollback();
              }
            }
            catch (SQLException rbe)
            {
            }

            throw new LoggingException(e.toString());
        }
        finally
        {
            // Closes the last statement and the connection on both success and failure.
            closeDBStream(s, conn);
        }

        return numRowsUpdated;
    }

     /**
      * Reads one users row and its phone rows and hands both result sets to the User constructor;
      * a UserException from that constructor leaves the result null, so callers get null instead
      * of an exception.
      */
     @Override
     protected User getUser(int uid) throws LoggingException
     {
         String sql = "SELECT * FROM users WHERE uid = ?";

         PreparedStatement s = null;
         Connection conn = null;
         ResultSet userInfo = null;
         ResultSet phoneInfo = null;
         User u = null;

         try
         {
             conn = source.getConnection();
             if (conn == null)
             {
                 throw new LoggingException("Unable to acquire free " +
                                            "connection from pool.");
             }

             // Both queries run on one connection, and the User must be built inside the try
             // because the finally block closes that connection.
             s = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE,
                                       ResultSet.CONCUR_UPDATABLE);
             s.setInt(1, uid);

             userInfo = s.executeQuery();

             sql = "SELECT phone FROM user_phone WHERE uid = ?";

             s = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE,
                                       ResultSet.CONCUR_UPDATABLE);
             s.setInt(1, uid);
             phoneInfo = s.executeQuery();
             try
             {
                 // The uid is boxed as an Integer; both result sets are passed without next()
                 // having been called, so User decides how to read them.
                 u = new User(Integer.valueOf(uid), userInfo, phoneInfo);
             }
             catch (UserException ue)
             {
             }
         }
         catch (SQLException e)
         {
             throw new LoggingException(e.toString());
         }
         finally
         {
             closeDBStream(s, conn);
         }
         return u;
     }

     /**
      * Runs the query built by getUsersStatement in row mode and loads each match through getUser,
      * so each list element is whatever getUser returns for that uid, null included.
      */
     @Override
     protected ArrayList getUsers(UserQuery query) throws LoggingException
     {
         Connection conn = null;
         PreparedStatement s = null;
         ArrayList list = new ArrayList();
         int theUserID = 0;

         try
         {
             conn = source.getConnection();
             if (conn == null)
             {
                 throw new LoggingException("Unable to acquire free " +
                                            "connection from pool.");
             }

             // Query type 1 selects whole rows; only type 2 switches the builder to COUNT.
             s = getUsersStatement(conn, 1, query);
             ResultSet userInfo = s.executeQuery();

             // Only the uid column of each row is used; getUser opens its own connection, so each
             // row needs a second connection from the source while this one is still held.
             while (userInfo.next())
             {
                 theUserID = userInfo.getInt("uid");
                 list.add(getUser(theUserID));
             }
         }
         catch (SQLException e)
         {
             throw new LoggingException(e.toString());
         }
         finally
         {
             // Close failures here surface as LoggingException instead of being ignored as in
             // closeDBStream.
             try
             {
                 if (s != null)
                 {
                     s.close();
                 }

                 if (conn != null)
                 {
                     conn.close();
                 }
             }
             catch (SQLException se)
             {
                 throw new LoggingException(se.toString());
             }
         }

         return list;
     }

     /**
      * Counts the users that match the query, using the same WHERE clause as getUsers through
      * query type 2.
      */
     @Override
     protected int getNumUsers(UserQuery query) throws LoggingException
     {
         Connection conn = null;
         PreparedStatement s = null;
         ResultSet userInfo = null;
         int i = 0;

         try
         {
             conn = source.getConnection();
             if (conn == null)
             {
                 throw new LoggingException("Unable to acquire free " +
                                            "connection from pool.");
             }

             s = getUsersStatement(conn, 2, query);
             userInfo = s.executeQuery();
             // The COUNT query yields a single row, which first() moves to; the scrollable
             // statement type set by getUsersStatement allows this call.
             userInfo.first();
             i = userInfo.getInt(1);
         }
         catch (SQLException e)
         {
             throw new LoggingException(e.toString());
         }
         finally
         {
             try
             {
                 if (s != null)
                 {
                     s.close();
                 }

                 if (conn != null)
                 {
                     conn.close();
                 }
             }
             catch (SQLException se)
             {
                 throw new LoggingException(se.toString());
             }
         }

         return i;
     }

    /**
     * Removes a user's phone rows and then the users row in one transaction; returns how many
     * users rows were deleted, 0 when the uid did not exist.
     */
    @Override
    protected int deleteUser(int uid) throws LoggingException
    {
        PreparedStatement s = null;
        Connection conn = null;
        int numRowsDeleted = 0;

        try
        {
            conn = source.getConnection();
            if (conn == null)
            {
                throw new LoggingException("Unable to acquire free " +
                                           "connection from pool.");
            }

            conn.setAutoCommit(false);

            // see updateUser() about this algorithm

            // delete the current phone numbers
            String sql = "DELETE FROM user_phone WHERE uid = ?";

            // Phone rows are removed before the users row, and the two deletes commit together or
            // roll back together.
            s = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE,
                                      ResultSet.CONCUR_UPDATABLE);
            s.setInt(1, uid);
            s.executeUpdate();
            s.close();

            // delete all other user info
            sql = "DELETE FROM users WHERE uid = ?";

            s = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE,
                                      ResultSet.CONCUR_UPDATABLE);
            s.setInt(1, uid);
            // Only this count is returned; the count from the phone delete is not kept.
            numRowsDeleted = s.executeUpdate();

            conn.commit();
        }
        catch (SQLException e)
        {
            // rollback our changes, this way we don't have a partial
            // commit, which could be bad.
            try
            {
                if (conn != null)
                {
                    conn.rollback();
                }
            }
            catch (SQLException rbe)
            {
            }

            throw new LoggingException(e.toString());
        }
        finally
        {
            closeDBStream(s, conn);
        }

        return numRowsDeleted;
    }

    /**
     * Builds a SELECT over users aliased outerquery, with one AND-joined condition per constrained
     * field, then binds the values in the same order. A field is skipped only when it equals its
     * wildcard, the five percent signs for strings or UserQuery.WILDCARD_INTEGER for the uid; a
     * null constraint still adds its condition.
     */
    @edu.umd.cs.findbugs.annotations.SuppressWarnings("SQL_PREPARED_STATEMENT_GENERATED_FROM_NONCONSTANT_STRING")
    private PreparedStatement getUsersStatement(Connection conn,
                                                int queryType,
                                                UserQuery query)
        throws SQLException
    {
        StringBuffer sql = new StringBuffer();
        // Any queryType other than 2 selects full rows.
        if (queryType == 2)
        {
            sql.append("SELECT COUNT (uid) FROM users outerquery");
        }
        else
        {
            sql.append("SELECT * FROM users outerquery");
        }

        int numQueryAddOns, i;
        // queryAddOns collects the condition texts in order, and that order fixes the parameter
        // indexes bound later.
        ArrayList queryAddOns = new ArrayList();
        String aPhone = null;

        // See if the uid condition should be added
        Integer uidInteger = query.getUidConstraint();
        // The null test comes first, so the unboxing cast never sees null; a null uid counts as a
        // real constraint and is later bound as SQL NULL.
        if ((uidInteger == null) ||
            ((int) uidInteger != UserQuery.WILDCARD_INTEGER.intValue()))
        {
            // The uidInteger is not the wildcard, so add the condition to
            // the SQL query
            queryAddOns.add("uid = ?");
        }

        // See if other conditions should be added
        String externalUid = query.getExternalUidConstraint();
        // The same rule holds for every string field below: null or any value other than the
        // wildcard adds an equality test, and a null is later bound as a null string.
        if ((externalUid == null) ||
            (!externalUid.equals("%%%%%")))
        {
            // The externalUid is != "%%%%%", so add the condition to the SQL
            // query
            queryAddOns.add("external_uid = ?");
        }

        String accountNumber = query.getAccountNumberConstraint();
        if ((accountNumber == null) ||
            (!accountNumber.equals("%%%%%")))
        {
            // The accountNumber is != "%%%%%", so add the condition to the SQL
            // query
            queryAddOns.add("account_number = ?");
        }

        String pin = query.getPinConstraint();
        if ((pin == null) ||
            (!pin.equals("%%%%%")))
        {
            // The pin is != "%%%%%", so add the condition to the SQL
            // query
            queryAddOns.add("pin = ?");
        }

        String name = query.getNameConstraint();
        if ((name == null) ||
            (!name.equals("%%%%%")))
        {
            // The name is != "%%%%%", so add the condition to the SQL
            // query
            queryAddOns.add("name = ?");
        }

        String birthday = query.getBirthdayConstraint();
        if ((birthday == null) ||
            (!birthday.equals("%%%%%")))
        {
            // The birthday is != "%%%%%", so add the condition to the SQL
            // query
            queryAddOns.add("birthday = ?");
        }

        String zipCode = query.getZipcodeConstraint();
        if ((zipCode == null) ||
            (!zipCode.equals("%%%%%")))
        {
            // The zipCode is != "%%%%%", so add the condition to the SQL
            // query
            queryAddOns.add("zip_code = ?");
        }

        String gender = query.getGenderConstraint();
        if ((gender == null) ||
            (!gender.equals("%%%%%")))
        {
            // The gender is != "%%%%%", so add the condition to the SQL
            // query
            queryAddOns.add("gender = ?");
        }

        String ssn = query.getSocialSecurityConstraint();
        if ((ssn == null) ||
            (!ssn.equals("%%%%%")))
        {
            // The ssn is != "%%%%%", so add the condition to the SQL
            // query
            queryAddOns.add("social_security = ?");
        }

        String country = query.getCountryConstraint();
        if ((country == null) ||
            (!country.equals("%%%%%")))
        {
            // The country is != "%%%%%", so add the condition to the SQL
            // query
            queryAddOns.add("country = ?");
        }

        String language = query.getLanguageConstraint();
        if ((language == null) ||
            (!language.equals("%%%%%")))
        {
            // The language is != "%%%%%", so add the condition to the SQL
            // query
            queryAddOns.add("language = ?");
        }

        String custom1 = query.getCustom1Constraint();
        if ((custom1 == null) ||
            (!custom1.equals("%%%%%")))
        {
            // The custom1 is != "%%%%%", so add the condition to the SQL
            // query
            queryAddOns.add("custom1 = ?");
        }

        String custom2 = query.getCustom2Constraint();
        if ((custom2 == null) ||
            (!custom2.equals("%%%%%")))
        {
            // The custom2 is != "%%%%%", so add the condition to the SQL
            // query
            queryAddOns.add("custom2 = ?");
        }

        String custom3 = query.getCustom3Constraint();
        if ((custom3 == null) ||
            (!custom3.equals("%%%%%")))
        {
            // The custom3 is != "%%%%%", so add the condition to the SQL
            // query
            queryAddOns.add("custom3 = ?");
        }

        String custom4 = query.getCustom4Constraint();
        if ((custom4 == null) ||
            (!custom4.equals("%%%%%")))
        {
            // The custom4 is != "%%%%%", so add the condition to the SQL
            // query
            queryAddOns.add("custom4 = ?");
        }

        Date startOfCreationTimeRange = null;
        Date endOfCreationTimeRange = null;

        Date startOfModifiedTimeRange = null;
        Date endOfModifiedTimeRange = null;

        // Each time range adds up to two inclusive bounds, one for each non-null end; for example,
        // a range with only a start adds just account_created >= ?.
        Query.TimeRange creationTimeRange = query.getCreationTimeRangeConstraint();
        if (creationTimeRange != null)
        {
            startOfCreationTimeRange = creationTimeRange.getStartTime();
            if (startOfCreationTimeRange != null)
            {
                queryAddOns.add("account_created >= ?");
            }

            endOfCreationTimeRange = creationTimeRange.getEndTime();
            if (endOfCreationTimeRange != null)
            {
                queryAddOns.add("account_created <= ?");
            }
        }

        Query.TimeRange modifiedTimeRange = query.getModifiedTimeRangeConstraint();
        if (modifiedTimeRange != null)
        {
            startOfModifiedTimeRange = modifiedTimeRange.getStartTime();
            if (startOfModifiedTimeRange != null)
            {
                queryAddOns.add("account_modified >= ?");
            }

            endOfModifiedTimeRange = modifiedTimeRange.getEndTime();
            if (endOfModifiedTimeRange != null)
            {
                queryAddOns.add("account_modified <= ?");
            }
        }

        // Each non-wildcard phone adds its own EXISTS test tied to the outer row by uid, and the
        // tests are joined with AND, so phones A and B match only users that have rows for both A
        // and B.
        ArrayList phoneList = query.getPhoneNumberConstraints();
        if (phoneList != null)
        {
            for (i = 0; i < phoneList.size(); i++)
            {
                aPhone = (String) phoneList.get(i);
                if (aPhone.equals("%%%%%") == false)
                {
                    queryAddOns.add("EXISTS (SELECT phone, uid FROM " +
                                    "user_phone innerquery WHERE phone = ? " +
                                    "AND innerquery.uid = outerquery.uid)");
                }
            }
        }

        // Now, with all the queries added in, append them together in SQL
        numQueryAddOns = queryAddOns.size();

        // The first query add-on starts the WHERE clause
        if (numQueryAddOns > 0)
        {
            // Example: with only name set to Ann and a creation start time, the text becomes
            // SELECT * FROM users outerquery WHERE name = ? AND account_created >= ?; with no
            // conditions at all, no WHERE is added and every row matches.
            sql.append(" WHERE " + (String) queryAddOns.get(0));
        }

        // Then select all the others after the first
        for (i = 1; i < numQueryAddOns; i++)
        {
            sql.append(" AND " + (String) queryAddOns.get(i));
        }

        // Create the statement
        PreparedStatement s = conn.prepareStatement(sql.toString(),
                                                    ResultSet.TYPE_SCROLL_INSENSITIVE,
                                                    ResultSet.CONCUR_READ_ONLY);

        // Binding replays the same tests in the same order as the condition list above, so each ?
        // receives its own value; a change to one block has to be mirrored in the other, or the
        // indexes shift.
        int placeHolderCounter = 0;

        // Now, place in all our arguments
        if (uidInteger == null)
        {
            placeHolderCounter++;
            // NULL is bound here because the uid condition is also added when the constraint is
            // null.
            s.setNull(placeHolderCounter, java.sql.Types.INTEGER);
        }
        else
        {
            int uidIntValue = (int) uidInteger;
            if (uidIntValue != UserQuery.WILDCARD_INTEGER.intValue())
            {
                placeHolderCounter++;
                s.setInt(placeHolderCounter, uidIntValue);
            }
        }

        if ((externalUid == null) ||
            (!externalUid.equals("%%%%%")))
        {
            placeHolderCounter++;
            s.setString(placeHolderCounter, externalUid);
        }

        if ((accountNumber == null) ||
            (!accountNumber.equals("%%%%%")))
        {
            placeHolderCounter++;
            s.setString(placeHolderCounter, accountNumber);
        }

        if ((pin == null) ||
            (!pin.equals("%%%%%")))
        {
            placeHolderCounter++;
            s.setString(placeHolderCounter, pin);
        }

        if ((name == null) ||
            (!name.equals("%%%%%")))
        {
            placeHolderCounter++;
            s.setString(placeHolderCounter, name);
        }

        if ((birthday == null) ||
            (!birthday.equals("%%%%%")))
        {
            placeHolderCounter++;
            s.setString(placeHolderCounter, birthday);
        }

        if ((zipCode == null) ||
            (!zipCode.equals("%%%%%")))
        {
            placeHolderCounter++;
            s.setString(placeHolderCounter, zipCode);
        }

        if ((gender == null) ||
            (!gender.equals("%%%%%")))
        {
            placeHolderCounter++;
            s.setString(placeHolderCounter, gender);
        }

        if ((ssn == null) ||
            (!ssn.equals("%%%%%")))
        {
            placeHolderCounter++;
            s.setString(placeHolderCounter, ssn);
        }

        if ((country == null) ||
            (!country.equals("%%%%%")))
        {
            placeHolderCounter++;
            s.setString(placeHolderCounter, country);
        }

        if ((language == null) ||
            (!language.equals("%%%%%")))
        {
            placeHolderCounter++;
            s.setString(placeHolderCounter, language);
        }

        if ((custom1 == null) ||
            (!custom1.equals("%%%%%")))
        {
            placeHolderCounter++;
            s.setString(placeHolderCounter, custom1);
        }

        if ((custom2 == null) ||
            (!custom2.equals("%%%%%")))
        {
            placeHolderCounter++;
            s.setString(placeHolderCounter, custom2);
        }

        if ((custom3 == null) ||
            (!custom3.equals("%%%%%")))
        {
            placeHolderCounter++;
            s.setString(placeHolderCounter, custom3);
        }

        if ((custom4 == null) ||
            (!custom4.equals("%%%%%")))
        {
            placeHolderCounter++;
            s.setString(placeHolderCounter, custom4);
        }

        // Each date bound is set only when it is non-null, matching the conditions added from the
        // time ranges.
        if (startOfCreationTimeRange != null)
        {
            placeHolderCounter++;
            s.setTimestamp(placeHolderCounter,
                           DatabaseDAO.toTimestamp(startOfCreationTimeRange));
        }

        if (endOfCreationTimeRange != null)
        {
            placeHolderCounter++;
            s.setTimestamp(placeHolderCounter,
                           DatabaseDAO.toTimestamp(endOfCreationTimeRange));
        }

        if (startOfModifiedTimeRange != null)
        {
            placeHolderCounter++;
            s.setTimestamp(placeHolderCounter,
                           DatabaseDAO.toTimestamp(startOfModifiedTimeRange));
        }

        if (endOfModifiedTimeRange != null)
        {
            placeHolderCounter++;
            s.setTimestamp(placeHolderCounter,
                           DatabaseDAO.toTimestamp(endOfModifiedTimeRange));
        }

        // If the earlier example also listed phones A and the wildcard, only A adds a condition,
        // and it is bound here at index 3, after the name and the start time.
        if (phoneList != null)
        {
            for (i = 0; i < phoneList.size(); i++)
            {
                aPhone = (String) phoneList.get(i);
                if (aPhone.equals("%%%%%") == false)
                {
                    placeHolderCounter++;
                    s.setString(placeHolderCounter, aPhone);
                }
            }
        }

        // The caller gets the statement unexecuted and is responsible for closing it.
        return s;
    }

    /**
     * Hands the data source to UserLogger; every method above draws its connections from it
     * through source.
     */
    public SqlServerUserLogger(DataSource src)
    {
        super(src);
    }
}
