/*
 * Stores call sessions and their flags in a SQL Server database and reads them back by query.
 * addCallRecord inserts a sessions row, reads the identity value it was given, then inserts one
 * flags row per flag under that ID. The three read methods share getSessionsStatement, which
 * builds a filtered SELECT over sessions and binds its parameters. The search type passed in
 * decides whether the query counts rows or returns them, and in which start_time order. Every
 * method takes its own connection from the inherited DataSource and hands it to closeDBStream when
 * done.
 */
package com.lanrenor.server.userManagement;

import com.lanrenor.core.data.DatabaseDAO;
import com.lanrenor.server.session.user.CallRecord;
import com.lanrenor.server.session.user.CallRecordQuery;
import com.lanrenor.server.session.user.Query;
import com.lanrenor.server.session.user.UserException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;

import javax.sql.DataSource;

public class SqlServerCallRecordLogger extends CallRecordLogger
{

    /**
     * Search-type codes passed to getSessionsStatement: the last and first types pick the sort
     * direction on start_time, and the count type switches the SELECT list to COUNT.
     */
    private static final int LAST_CALL_SEARCH_TYPE = 1;
    private static final int FIRST_CALL_SEARCH_TYPE = 2;
    private static final int NUM_CALLS_SEARCH_TYPE = 3;

    /**
     * Convenience method to close a DB stream.
     *
     * @param s the Statement to close
     * @param conn the Connection to close
     */
    private void closeDBStream(Statement s, Connection conn)
    {
        // The statement is closed before its connection, and each close swallows its own
        // SQLException, so the finally blocks that call this never throw over an exception already
        // in flight.
        if (s != null)
        {
            try
            {
                s.close();
            }
            catch (SQLException e)
            {
                // There's nothing we can do, and nothing else to release
            }
        }
        // A null connection is skipped, which covers a failure in getConnection before conn was
        // assigned.
        if (conn != null)
        {
            try
            {
                conn.close();
            }
            catch (SQLException e)
            {
                // There's nothing we can do
            }
        }
    }

    /**
     * Constructor.
     *
     * @param source the <b>DataSource</b>
     */
    public SqlServerCallRecordLogger(DataSource source)
    {
        // The superclass keeps the DataSource as the source field that every method here draws a
        // connection from.
        super(source);
    }

    /**
     * Adds a call record to the database.
     *
     * @param record the <b>CallRecord</b>
     *
     * @return The Call ID of the successfully added call record
     *
     * @throws LoggingException
     */
    @Override
    protected synchronized int addCallRecord(CallRecord record) throws LoggingException
    {
        // Stays 0 only until the identity read succeeds; any SQLException leaves this method by
        // throwing, so 0 is never returned from a failed insert.
        int callID = 0;
        String sql = "INSERT INTO sessions "
            + "(source, app_id, ani, dnis, uui, iidigits, area_code, "
            + "exchange, uid, start_time, end_time) "
            + "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

        PreparedStatement s = null;
        Connection conn = null;
        try
        {
            conn = source.getConnection();
            // A pool that hands back null is reported as a LoggingException rather than failing
            // later with a NullPointerException.
            if (conn == null)
            {
                throw new LoggingException("Unable to acquire free connection from pool.");
            }
            // With auto-commit off, the session insert and the flag inserts are each made durable
            // only by the explicit commit calls below.
            conn.setAutoCommit(false);
            s = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);

            // Source
            s.setString(1, record.getSource());
            // App ID
            s.setInt(2, record.getAppId());
            // ANI
            s.setString(3, record.getAni());
            // DNIS
            s.setString(4, record.getDnis());
            // UUI
            s.setString(5, record.getUui());
            // II Digits
            s.setString(6, record.getIIDigits());
            // Area Code
            s.setString(7, record.getAreaCode());
            // Exchange
            s.setString(8, record.getExchange());

            // UID
            Integer uid = record.getUid();
            // A missing uid is stored as SQL NULL, because setInt cannot take a null Integer.
            if (uid == null)
            {
                s.setNull(9, Types.INTEGER);
            }
            else
            {
                s.setInt(9, uid.intValue());
            }

            // Start time
            java.util.Date startTime = record.getStartTime();
            // Start and end times are optional in the same way; a present Date is converted
            // through DatabaseDAO.toTimestamp before binding.
            if (startTime == null)
            {
                s.setNull(10, Types.TIMESTAMP);
            }
            else
            {
                s.setTimestamp(10, com.lanrenor.core.data.DatabaseDAO.toTimestamp(startTime));
            }

            // End time
            java.util.Date endTime = record.getEndTime();
            if (endTime == null)
            {
                s.setNull(11, Types.TIMESTAMP);
            }
            else
            {
                s.setTimestamp(11, com.lanrenor.core.data.DatabaseDAO.toTimestamp(endTime));
            }
            s.executeUpdate();
            // The insert statement is closed here because s is reused for the identity query, and
            // only the last statement assigned to s reaches closeDBStream.
            s.close();

            // Commit the session row, then fetch the ID it was given
            conn.commit();

            // @@IDENTITY is read on the same connection that ran the insert; the first row of the
            // result supplies the new call ID.
            sql = "SELECT @@IDENTITY FROM sessions";
            s = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
            ResultSet callIDSet = s.executeQuery();
            callIDSet.first();
            callID = callIDSet.getInt(1);
            callIDSet.close();
            s.close();

            // Now log the flags
            sql = "INSERT INTO flags (call_id, flag_name, flag_time) "
                + "values (?, ?, ?)";
            // Each flag becomes its own row keyed by the call ID just read, so this loop must come
            // after the identity lookup. An empty flag list inserts nothing.
            ArrayList flags = record.getFlags();
            for (int i = 0; i < flags.size(); i++)
            {
                CallRecord.Flag aFlag = (CallRecord.Flag)flags.get(i);
                s = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
                s.setInt(1, callID);
                s.setString(2, aFlag.getName());
                s.setTimestamp(3, com.lanrenor.core.data.DatabaseDAO.toTimestamp(aFlag.getTime()));
                s.executeUpdate();
            }
            // This second commit covers only the flag rows, because the session row was committed
            // before the identity read.
            conn.commit();
        }
        catch (SQLException e)
        {
            try
            {
                if (conn != null)
                {
                    // Rollback undoes only uncommitted work: a failure while inserting flags
                    // removes those flag rows, but the session row committed earlier stays in the
                    // table.
                    conn.rollback();
                }
            }
            catch (SQLException e1)
            {
                // There is nothing we can do, and nothing else to release
            }
            // The SQLException is passed on as its text only, wrapped in a LoggingException for
            // callers of the superclass API.
            throw new LoggingException(e.toString());
        }
        finally
        {
            // Runs on success and failure alike; only the statement last held in s is passed in.
            closeDBStream(s, conn);
        }

        return callID;
    }

    /**
     * Gets the last call record matching a {@link CallRecordQuery}.
     *
     * @param query the <b>CallRecordQuery</b>
     *
     * @return a <b>CallRecord</b> or <b>null</b> if there are no results
     *
     * @throws LoggingException
     * @throws UserException
     */
    @Override
    protected CallRecord getLastCallRecord(CallRecordQuery query) throws LoggingException,
        UserException
    {
        Connection conn = null;
        PreparedStatement s = null;
        try {
        	conn = source.getConnection();
        	if (conn == null)
        	{
        		throw new LoggingException("Unable to acquire free connection from pool.");
        	}
        	// The last-call search sorts by start_time descending, so the first row of the result
        	// is the matching call with the latest start.
        	s = getSessionsStatement(conn, LAST_CALL_SEARCH_TYPE, query);
        	ResultSet callInfo = s.executeQuery();
        	// An empty result returns null before any flags query is made.
        	if (callInfo.first() == false)
        	{
        		return null;
        	}
        	// The call_id of that row selects its flags from the flags table, where addCallRecord
        	// stored them under the same ID.
        	int theCallID = callInfo.getInt("call_id");
        	String sql = "SELECT * FROM flags WHERE call_id = ?";
        	s = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
        	s.setInt(1, theCallID);
        	ResultSet flagInfo = s.executeQuery();
        	
        	// The CallRecord is built from both result sets while they are still open, before the
        	// finally block closes the statement and connection.
        	return new CallRecord(callInfo, flagInfo);
        } catch(SQLException e) {
        	throw new LoggingException(e.toString());
        } finally {
        	closeDBStream(s, conn);
        }
        
    }

    /**
    * Gets the first call record matching a {@link CallRecordQuery}.
    *
    * @param query the <b>CallRecordQuery</b>
    *
    * @return a <b>CallRecord</b> or <b>null</b> if there are no results
    *
    * @throws LoggingException
    * @throws UserException
    */
    @Override
    protected CallRecord getFirstCallRecord(CallRecordQuery query) throws LoggingException,
       UserException
   {
       Connection conn = null;
       PreparedStatement s = null;
       try {
       	conn = source.getConnection();
       	if (conn == null)
       	{
       		throw new LoggingException("Unable to acquire free connection from pool.");
       	}
       	// Same path as getLastCallRecord, except that the ascending sort makes the first row the
       	// matching call with the earliest start.
       	s = getSessionsStatement(conn, FIRST_CALL_SEARCH_TYPE, query);
       	ResultSet callInfo = s.executeQuery();
       	if (callInfo.first() == false)
       	{
       		return null;
       	}
       	int theCallID = callInfo.getInt("call_id");
       	String sql = "SELECT * FROM flags WHERE call_id = ?";
       	s = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
       	s.setInt(1, theCallID);
       	ResultSet flagInfo = s.executeQuery();
       	// The record is built from both open result sets before finally runs.
       	return new CallRecord(callInfo, flagInfo);
       } catch(SQLException e) {
       	throw new LoggingException(e.toString());
       } finally {
       	closeDBStream(s, conn);
       }
       
   }

    /**
     * Returns the number of call records matching a {@link CallRecordQuery}.
     *
     * @param query the <b>CallRecordQuery</b>
     *
     * @return the number of call records
     *
     * @throws LoggingException
     */
    @Override
    protected int getNumCallRecords(CallRecordQuery query) throws LoggingException
    {
    	Connection conn = null;
    	PreparedStatement s = null;
    	ResultSet callInfo = null;
    	try {
    		conn = source.getConnection();
    		if (conn == null)
    		{
    			throw new LoggingException("Unable to acquire free connection from pool.");
    		}
    		// With the count search type the statement is SELECT COUNT (call_id) with no ORDER BY,
    		// which yields a single row.
    		s = getSessionsStatement(conn, NUM_CALLS_SEARCH_TYPE, query);
    		callInfo = s.executeQuery();
    		// That single row holds the count, 0 when nothing matches, read by column index
    		// because the COUNT column has no alias.
    		callInfo.first();
    		return callInfo.getInt(1);
    	} catch(SQLException e) {
    		throw new LoggingException(e.toString());
    	} finally {
    		closeDBStream(s, conn);
    	}
        
    }

    /**
     * Constructs a "SELECT * FROM sessions WHERE..." query based on the input
     * call record parameters. This method also sets the values in the
     * PreparedStatement.
     */
    @edu.umd.cs.findbugs.annotations.SuppressWarnings("SQL_PREPARED_STATEMENT_GENERATED_FROM_NONCONSTANT_STRING")
	private PreparedStatement getSessionsStatement(Connection conn, int queryType,
        CallRecordQuery query) throws SQLException
    {
        StringBuffer sql = new StringBuffer();
        // The table is aliased outerquery so that the flag EXISTS subqueries below can refer to
        // outerquery.call_id.
        if (queryType == NUM_CALLS_SEARCH_TYPE)
        {
            sql.append("SELECT COUNT (call_id) ");
            sql.append("FROM sessions outerquery");
        }
        else
        {
            sql.append("SELECT * ");
            sql.append("FROM sessions outerquery");
        }

        ArrayList queryAddOns = new ArrayList();

        // Call ID constraint
        Integer callIDInteger = query.getCallIdConstraint();
        // An integer constraint is left out of the query only when it equals
        // CallRecordQuery.WILDCARD_INTEGER; a null constraint still adds a clause and is later
        // bound as SQL NULL.
        if (callIDInteger == null
            || callIDInteger.intValue() != CallRecordQuery.WILDCARD_INTEGER.intValue())
        {
            queryAddOns.add("call_id = ?");
        }
        // Source constraint
        String source = query.getSourceConstraint();
        // For string constraints the literal %%%%% plays the wildcard role and drops the clause;
        // null or any other value adds an equality clause bound to that value.
        if (source == null
            || !source.equals("%%%%%"))
        {
            queryAddOns.add("source = ?");
        }

        // App ID constraint
        Integer appIDInteger = query.getAppIdConstraint();
        if (appIDInteger == null
            || appIDInteger.intValue() != CallRecordQuery.WILDCARD_INTEGER.intValue())
        {
            queryAddOns.add("app_id = ?");
        }
        // ANI constraint
        String ani = query.getAniConstraint();
        if (ani == null
            || !ani.equals("%%%%%"))
        {
            queryAddOns.add("ani = ?");
        }
        // DNIS constraint
        String dnis = query.getDnisConstraint();
        if (dnis == null
            || !dnis.equals("%%%%%"))
        {
            queryAddOns.add("dnis = ?");
        }
        // UUI constraint
        String uui = query.getUuiConstraint();
        if (uui == null
            || !uui.equals("%%%%%"))
        {
            queryAddOns.add("uui = ?");
        }
        // II Digits constraint
        String iidigits = query.getIIDigitsConstraint();
        if (iidigits == null
            || !iidigits.equals("%%%%%"))
        {
            queryAddOns.add("iidigits = ?");
        }
        // Area Code constraint
        String areaCode = query.getAreaCodeConstraint();
        if (areaCode == null
            || !areaCode.equals("%%%%%"))
        {
            queryAddOns.add("area_code = ?");
        }
        // Exchange constraint
        String exchange = query.getExchangeConstraint();
        if (exchange == null
            || !exchange.equals("%%%%%"))
        {
            queryAddOns.add("exchange = ?");
        }
        // UID constraint
        Integer uidInteger = null;
        uidInteger = query.getUidConstraint();
        if (uidInteger == null
            || uidInteger.intValue() != CallRecordQuery.WILDCARD_INTEGER.intValue())
        {
            queryAddOns.add("uid = ?");
        }
        // Start Time constraints
        Date startOfStartTimeRange = null;
        Date endOfStartTimeRange = null;
        // Each time range adds up to two clauses, one per bound that is not null, so a range with
        // only a start date gives just a >= test.
        Query.TimeRange startTimeRange = query.getCallStartTimeRangeConstraint();
        if (startTimeRange != null)
        {
            startOfStartTimeRange = startTimeRange.getStartTime();
            if (startOfStartTimeRange != null)
            {
                queryAddOns.add("start_time >= ?");
            }
            endOfStartTimeRange = startTimeRange.getEndTime();
            if (endOfStartTimeRange != null)
            {
                queryAddOns.add("start_time <= ?");
            }
        }
        // End Time constraints
        Date startOfEndTimeRange = null;
        Date endOfEndTimeRange = null;
        Query.TimeRange endTimeRange = query.getCallEndTimeRangeConstraint();
        if (endTimeRange != null)
        {
            startOfEndTimeRange = endTimeRange.getStartTime();
            if (startOfEndTimeRange != null)
            {
                queryAddOns.add("end_time >= ?");
            }
            endOfEndTimeRange = endTimeRange.getEndTime();
            if (endOfEndTimeRange != null)
            {
                queryAddOns.add("end_time <= ?");
            }
        }

        // Flag constraints
        ArrayList flagList = query.getFlagNameConstraints();
        // Each flag name other than %%%%% adds its own EXISTS subquery, so a call must carry every
        // listed flag to match.
        if (flagList != null)
        {
            for (int i = 0; i < flagList.size(); i++)
            {
                String aFlagName = (String)flagList.get(i);
                if (!aFlagName.equals("%%%%%"))
                {
                    queryAddOns.add("EXISTS (SELECT flag_name, call_id " +
                        "FROM flags innerquery " +
                        "WHERE flag_name " +
                        "= ? AND " +
                        "innerquery.call_id = " +
                        "outerquery.call_id)");
                }
            }
        }

        // Now build the string...
        int numQueryAddOns = queryAddOns.size();
        // Example: source "abc", every other integer and string constraint a wildcard, a
        // start-time range with only its start set, and one flag "x" give WHERE source = ? AND
        // start_time >= ? AND EXISTS (...), with three placeholders.
        if (numQueryAddOns > 0)
        {
            sql.append(" WHERE " + (String)queryAddOns.get(0));
        }
        for (int i = 1; i < numQueryAddOns; i++)
        {
            sql.append(" AND " + (String)queryAddOns.get(i));
        }

        // Determine if we order ascending or descending
        if (queryType == LAST_CALL_SEARCH_TYPE)
        {
            // The count search type matches neither branch and so gets no ORDER BY, which a COUNT
            // query does not need.
            sql.append(" ORDER BY start_time DESC");
        }
        else if (queryType == FIRST_CALL_SEARCH_TYPE)
        {
            sql.append(" ORDER BY start_time ASC");
        }

        // Parameters are bound below in exactly the order the clauses were added above, each test
        // repeated. Changing the order or a test in only one place shifts every later placeholder
        // onto the wrong column.
        PreparedStatement s = conn.prepareStatement(sql.toString(),
            ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

        // Now, the hard part: bind all objects to their place-holders
        int placeHolderCounter = 0;
        // Call ID
        if (callIDInteger == null)
        {
            // A null call ID constraint fills its placeholder with SQL NULL; a wildcard value
            // binds nothing and moves no index, matching the clause that was left out.
            s.setNull(++placeHolderCounter, Types.INTEGER);
        }
        else
        {
            int callIDIntValue = callIDInteger.intValue();
            if (callIDIntValue != CallRecordQuery.WILDCARD_INTEGER.intValue())
            {
                s.setInt(++placeHolderCounter, callIDIntValue);
            }
        }
        // Source
        if (source == null || !source.equals("%%%%%"))
        {
            s.setString(++placeHolderCounter, source);
        }
        // App ID
        if (appIDInteger == null)
        {
            s.setNull(++placeHolderCounter, Types.INTEGER);
        }
        else
        {
            int appIDIntValue = appIDInteger.intValue();
            if (appIDIntValue != CallRecordQuery.WILDCARD_INTEGER.intValue())
            {
                s.setInt(++placeHolderCounter, appIDIntValue);
            }
        }
        // ANI
        if (ani == null || !ani.equals("%%%%%"))
        {
            s.setString(++placeHolderCounter, ani);
        }
        // DNIS
        if (dnis == null || !dnis.equals("%%%%%"))
        {
            s.setString(++placeHolderCounter, dnis);
        }
        // UUI
        if (uui == null || !uui.equals("%%%%%"))
        {
            s.setString(++placeHolderCounter, uui);
        }
        // II Digits
        if (iidigits == null || !iidigits.equals("%%%%%"))
        {
            s.setString(++placeHolderCounter, iidigits);
        }
        // Area Code
        if (areaCode == null || !areaCode.equals("%%%%%"))
        {
            s.setString(++placeHolderCounter, areaCode);
        }
        // Exchange
        if (exchange == null || !exchange.equals("%%%%%"))
        {
            s.setString(++placeHolderCounter, exchange);
        }
        // UID
        if (uidInteger == null)
        {
            // The uid binding follows the same null and wildcard cases as call ID and app ID
            // above.
            s.setNull(++placeHolderCounter, Types.INTEGER);
        }
        else
        {
            int uidIntValue = uidInteger.intValue();
            if (uidIntValue != CallRecordQuery.WILDCARD_INTEGER.intValue())
            {
                s.setInt(++placeHolderCounter, uidIntValue);
            }
        }
        // Start Time...
        if (startOfStartTimeRange != null)
        {
            // Up to four timestamps follow, each bound only when its bound was present, in the
            // order start-of-start, end-of-start, start-of-end, end-of-end used when adding
            // clauses.
            s.setTimestamp(++placeHolderCounter, com.lanrenor.core.data.DatabaseDAO
                .toTimestamp(startOfStartTimeRange));
        }
        if (endOfStartTimeRange != null)
        {
            s.setTimestamp(++placeHolderCounter, com.lanrenor.core.data.DatabaseDAO
                .toTimestamp(endOfStartTimeRange));
        }
        // End Time
        if (startOfEndTimeRange != null)
        {
            s.setTimestamp(++placeHolderCounter, com.lanrenor.core.data.DatabaseDAO
                .toTimestamp(startOfEndTimeRange));
        }
        if (endOfEndTimeRange != null)
        {
            s.setTimestamp(++placeHolderCounter, com.lanrenor.core.data.DatabaseDAO
                .toTimestamp(endOfEndTimeRange));
        }
        // Flags
        if (flagList != null)
        {
            // Flag names are bound last, in list order, because their EXISTS clauses were added
            // last.
            for (int i = 0; i < flagList.size(); i++)
            {
                String aFlagName = (String)flagList.get(i);
                if (!aFlagName.equals("%%%%%"))
                {
                    s.setString(++placeHolderCounter, aFlagName);
                }
            }
        }

        // The statement is returned with every parameter bound; the caller executes it and closes
        // it through closeDBStream.
        return s;
    }

}
