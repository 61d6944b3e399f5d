/*
 * Stores call records in a MySQL logging database and answers queries over them. Each record is
 * one row in the sessions table plus any number of rows in a flags table linked by call_id. The
 * lookup and count methods all follow the same path. getValidFlagsForQuery first strips wildcard
 * flag names. With no flags left, one sessions query built by getSessionsStatement does the work.
 * Otherwise getRowSetMatchingQuery runs one joined query per flag and intersects the call IDs in a
 * CallRecordRowSet, which is ordered by start time. Each method takes its own pooled connection
 * from the inherited source and closes it before returning.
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
import java.util.Comparator;
import java.util.Date;
import java.util.TreeSet;

import javax.sql.DataSource;

/**
 ** Call record logger backed by a MySQL logging database.
 **/
public class MySqlCallRecordLogger extends CallRecordLogger
{
  /**
   * Query types decide the SELECT list and ORDER BY in getSessionsStatement. ASC and DESC return
   * call_id and start_time sorted by start time, for the first and last lookups. COUNT returns a
   * single COUNT column with no ordering. DEFAULT returns the same distinct columns unsorted, for
   * building flag row sets.
   */
  private static final int ASC_QUERY_TYPE = 1;
  private static final int DESC_QUERY_TYPE = 2;
  private static final int COUNT_QUERY_TYPE = 3;
  private static final int DEFAULT_QUERY_TYPE = 4;

  public MySqlCallRecordLogger(DataSource ds)
  {
    super(ds);
  }

  // Inserts the session row and its flags in one transaction and returns the generated call ID.
  protected synchronized int addCallRecord(CallRecord callRecord) throws LoggingException
  {
    int callID = 0;
    String sql = "INSERT INTO sessions (source, app_id, ani, dnis, uui, iidigits, area_code, "
               + "exchange, uid, start_time, end_time) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    PreparedStatement s = null;
    Connection conn = null;
    try
    {
      conn = source.getConnection();
      if (conn == null)
        throw new LoggingException("Unable to acquire free connection from pool.");
      // Auto-commit is turned off so that the session row and all its flag rows are committed
      // together, or rolled back together if any statement fails.
      conn.setAutoCommit(false);
      s = conn.prepareStatement(sql);
      s.setString(1, callRecord.getSource());
      s.setInt(2, callRecord.getAppId());
      s.setString(3, callRecord.getAni());
      s.setString(4, callRecord.getDnis());
      s.setString(5, callRecord.getUui());
      s.setString(6, callRecord.getIIDigits());
      s.setString(7, callRecord.getAreaCode());
      s.setString(8, callRecord.getExchange());
      // A null uid or time is bound as SQL NULL instead of being unboxed, which would throw.
      Integer uid = callRecord.getUid();
      if (uid == null)
        s.setNull(9, Types.INTEGER);
      else
        s.setInt(9, uid.intValue());
      Date startTime = callRecord.getStartTime();
      if (startTime == null)
        s.setNull(10, Types.TIMESTAMP);
      else
        s.setTimestamp(10, DatabaseDAO.toTimestamp(startTime));
      Date endTime = callRecord.getEndTime();
      if (endTime == null)
        s.setNull(11, Types.TIMESTAMP);
      else
        s.setTimestamp(11, DatabaseDAO.toTimestamp(endTime));
      s.executeUpdate();
      s.close();
      // MySQL's LAST_INSERT_ID is tracked per connection. It must therefore run on the same
      // connection as the insert, before the commit, to return the ID generated for this session
      // row.
      sql = "SELECT LAST_INSERT_ID() FROM sessions";
      s = conn.prepareStatement(sql);
      ResultSet callIDSet = s.executeQuery();
      callIDSet.first();
      callID = callIDSet.getInt(1);
      callIDSet.close();
      s.close();
      sql = "INSERT INTO flags (call_id, flag_name, flag_time) values (?, ?, ?)";
      ArrayList flags = callRecord.getFlags();
      // Each flag row carries the new call ID, which links it back to the session row.
      for (int i = 0; i < flags.size(); i++)
      {
        CallRecord.Flag aFlag = (CallRecord.Flag) flags.get(i);
        s = conn.prepareStatement(sql);
        s.setInt(1, callID);
        s.setString(2, aFlag.getName());
        s.setTimestamp(3, DatabaseDAO.toTimestamp(aFlag.getTime()));
        s.executeUpdate();
      }

      // The returned call ID is valid only once this commit succeeds. Any SQLException before it
      // rolls back the whole record and is rethrown as a LoggingException.
      conn.commit();
    }
    catch (SQLException e)
    {
      try {
        // A failure during rollback is ignored so that the original SQL error is the one reported.
        if (conn != null) conn.rollback();
      } catch (SQLException e1) {
        // Do nothing.
      }
      throw new LoggingException(e.toString());
    }
    finally
    {
      closeDBStream(s, conn);
    }

    return callID;
  }

  /**
   * Returns the matching call with the latest start time, or null when none match. The ID is found
   * first, then the full session row and its flag rows are loaded with it.
   */
  protected CallRecord getLastCallRecord(CallRecordQuery query) throws LoggingException, UserException
  {
    Connection conn = null;
    PreparedStatement s = null;
    ResultSet callInfo = null;
    int theCallID = 0;
    try
    {
      conn = source.getConnection();
      if (conn == null)
        throw new LoggingException("Unable to acquire free connection from pool.");
      ArrayList validFlagsForQuery = getValidFlagsForQuery(query);
      if (validFlagsForQuery.size() == 0)
      {
        // Just order by start time and get the first one if it is there ...
        s = getSessionsStatement(conn, query, DESC_QUERY_TYPE, null);
        callInfo = s.executeQuery();
        if (!callInfo.first())
          return null;
        else
          theCallID = callInfo.getInt("call_id");
      }
      else
      {
        // I have to create a set of results that match the criteria ...
        CallRecordRowSet rowSet = getRowSetMatchingQuery(conn, query, validFlagsForQuery);
        if (rowSet.isEmpty())
          return null;
        else
        {
          // The row set is sorted by start time and then by ID, with null times sorted first.
          // last() is therefore the latest start, and on a tie the highest call ID.
          CallRecordRow theRow = (CallRecordRow) rowSet.last();
          theCallID = theRow.getID();
        }
      }
      // So now I have the call's ID, so get it!
      String sql = "SELECT * FROM sessions WHERE call_id = ?";
      s = conn.prepareStatement(sql);
      s.setInt(1, theCallID);
      callInfo = s.executeQuery();
      // Returns null if no session row has that ID by the time of this lookup.
      if (!callInfo.first())
        return null;
      sql = "SELECT * FROM flags WHERE call_id = ? ";
      s = conn.prepareStatement(sql);
      s.setInt(1, theCallID);
      ResultSet flagInfo = s.executeQuery();
      // CallRecord is built while both result sets are still open. The finally block closes the
      // statement and connection only after the constructor returns.
      return new CallRecord(callInfo, flagInfo);
    }
    catch (SQLException e)
    {
      throw new LoggingException(e.toString());
    }
    finally
    {
      closeDBStream(s, conn);
    }
  }

  /**
   * Mirror of getLastCallRecord: it returns the matching call with the earliest start time, or
   * null when none match.
   */
  protected CallRecord getFirstCallRecord(CallRecordQuery query) throws LoggingException, UserException
  {
    Connection conn = null;
    PreparedStatement s = null;
    ResultSet callInfo = null;
    int theCallID = 0;
    try
    {
      conn = source.getConnection();
      if (conn == null)
        throw new LoggingException("Unable to acquire free connection from pool.");
      ArrayList validFlagsForQuery = getValidFlagsForQuery(query);
      if (validFlagsForQuery.size() == 0)
      {
        // Just order by start time and get the first one if it is there ...
        s = getSessionsStatement(conn, query, ASC_QUERY_TYPE, null);
        callInfo = s.executeQuery();
        if (!callInfo.first())
          return null;
        else
          theCallID = callInfo.getInt("call_id");
      }
      else
      {
        // I have to create a set of results that match the criteria ...
        CallRecordRowSet rowSet = getRowSetMatchingQuery(conn, query, validFlagsForQuery);
        if (rowSet.isEmpty())
          return null;
        else
        {
          // first() of the sorted set is the earliest start. A row with a null start time sorts
          // ahead of every dated row.
          CallRecordRow theRow = (CallRecordRow) rowSet.first();
          theCallID = theRow.getID();
        }
      }
      // So now I have the call's ID, so get it!
      String sql = "SELECT * FROM sessions WHERE call_id = ?";
      s = conn.prepareStatement(sql);
      s.setInt(1, theCallID);
      callInfo = s.executeQuery();
      if (!callInfo.first())
        return null;
      sql = "SELECT * FROM flags WHERE call_id = ? ";
      s = conn.prepareStatement(sql);
      s.setInt(1, theCallID);
      ResultSet flagInfo = s.executeQuery();
      return new CallRecord(callInfo, flagInfo);
    }
    catch (SQLException e)
    {
      throw new LoggingException(e.toString());
    }
    finally
    {
      closeDBStream(s, conn);
    }
  }

  /**
   * Close failures are swallowed, so cleanup never hides the exception or result from the try
   * block. The statement is closed before its connection.
   */
  private void closeDBStream(Statement s, Connection conn)
  {
    if (s !=null ) try {s.close();} catch (SQLException e) { }
    if (conn !=null ) try {conn.close();} catch (SQLException e) { }
  }

  /**
   * Counts matching calls. With no flag constraints the database does the counting; otherwise the
   * result is the size of the intersected row set.
   */
  protected int getNumCallRecords(CallRecordQuery query) throws LoggingException
  {
    Connection conn = null;
    PreparedStatement s = null;
    ResultSet callInfo = null;
    try
    {
      conn = source.getConnection();
      if (conn == null)
        throw new LoggingException("Unable to acquire free connection from pool.");
      ArrayList validFlagsForQuery = getValidFlagsForQuery(query);
      if (validFlagsForQuery.size() == 0)
      {
        // No flag constraints, so let the database count the sessions ...
        s = getSessionsStatement(conn, query, COUNT_QUERY_TYPE, null);
        callInfo = s.executeQuery();
        // A COUNT query always yields exactly one row, so no empty check is needed before reading
        // column 1.
        callInfo.first();
        return callInfo.getInt(1);
      }
      else
      {
        // I have to create a set of results that match the criteria ...
        CallRecordRowSet rowSet = getRowSetMatchingQuery(conn, query, validFlagsForQuery);
        return rowSet.size();
      }
    }
    catch (SQLException e)
    {
      throw new LoggingException(e.toString());
    }
    finally
    {
      // Unlike closeDBStream, a close failure here is not ignored: it surfaces as a
      // LoggingException.
      try
      {
        if (s != null) s.close();
        if (conn != null) conn.close();
      }
      catch (SQLException e)
      {
        throw new LoggingException(e.toString());
      }
    }
  }

  /**
   * Builds and binds the sessions query for one CallRecordQuery. A string constraint equal to the
   * "%%%%%" literal, or an integer constraint equal to WILDCARD_INTEGER, adds no condition. A null
   * constraint is not skipped: it adds an equality condition and is bound as SQL NULL. A non-null
   * flagName joins the flags table and restricts the query to that flag.
   */
  @edu.umd.cs.findbugs.annotations.SuppressWarnings(value={"SQL_PREPARED_STATEMENT_GENERATED_FROM_NONCONSTANT_STRING"})
  private PreparedStatement getSessionsStatement(Connection conn, CallRecordQuery query, int queryType, String flagName) throws SQLException
  {
    StringBuffer sql = new StringBuffer();
    if (queryType == COUNT_QUERY_TYPE)
      sql.append("SELECT COUNT(sessions.call_id) FROM sessions");
    else
      sql.append("SELECT DISTINCT sessions.call_id, sessions.start_time FROM sessions");
    ArrayList queryAddOns = new ArrayList();
    if ( flagName!= null )
    {
      sql.append(", flags");
      // The join condition is the first entry in the list, so it always follows WHERE directly.
      queryAddOns.add("sessions.call_id = flags.call_id");
    }
    // Sessions Table Info
    Integer callIDInteger = query.getCallIdConstraint();
    if ((callIDInteger == null) || (callIDInteger.intValue() != CallRecordQuery.WILDCARD_INTEGER.intValue()))
      queryAddOns.add("sessions.call_id = ?");
    String sourceStr = query.getSourceConstraint();
    if ((sourceStr == null) || (!sourceStr.equals("%%%%%")))
      queryAddOns.add("sessions.source = ?");
    Integer appIDInteger = query.getAppIdConstraint();
    if ((appIDInteger == null) || (appIDInteger.intValue() != CallRecordQuery.WILDCARD_INTEGER.intValue()))
      queryAddOns.add("sessions.app_id = ?");
    String ani = query.getAniConstraint();
    if ((ani == null) || (!ani.equals("%%%%%")))
      queryAddOns.add("sessions.ani = ?");
    String dnis = query.getDnisConstraint();
    if ((dnis == null) || (!dnis.equals("%%%%%")))
      queryAddOns.add("sessions.dnis = ?");
    String uui = query.getUuiConstraint();
    if ((uui == null) || (!uui.equals("%%%%%")))
      queryAddOns.add("sessions.uui = ?");
    String iidigits = query.getIIDigitsConstraint();
    if ((iidigits == null) || (!iidigits.equals("%%%%%")))
      queryAddOns.add("sessions.iidigits = ?");
    String areaCode = query.getAreaCodeConstraint();
    if ((areaCode== null) || (!areaCode.equals("%%%%%")))
      queryAddOns.add("sessions.area_code = ?");
    String exchange = query.getExchangeConstraint();
    if ((exchange== null) || (!exchange.equals("%%%%%")))
      queryAddOns.add("sessions.exchange = ?");
    Integer uidInteger = query.getUidConstraint();
    if ((uidInteger == null) || (uidInteger.intValue() != CallRecordQuery.WILDCARD_INTEGER.intValue()))
      queryAddOns.add("sessions.uid = ?");
    // Each end of a time range is optional. A range with only a start time, for example, adds just
    // the ">=" condition.
    Date startOfStartTimeRange = null;
    Date endOfStartTimeRange = null;
    Date startOfEndTimeRange = null;
    Date endOfEndTimeRange = null;
    Query.TimeRange startTimeRange = query.getCallStartTimeRangeConstraint();
    if (startTimeRange != null)
    {
      startOfStartTimeRange = startTimeRange.getStartTime();
      if (startOfStartTimeRange != null)
        queryAddOns.add("sessions.start_time >= ?");
      endOfStartTimeRange = startTimeRange.getEndTime();
      if (endOfStartTimeRange != null)
        queryAddOns.add("sessions.start_time <= ?");
    }
    Query.TimeRange endTimeRange = query.getCallEndTimeRangeConstraint();
    if (endTimeRange != null)
    {
      startOfEndTimeRange = endTimeRange.getStartTime();
      if (startOfEndTimeRange!= null)
        queryAddOns.add("sessions.end_time >= ?");
      endOfEndTimeRange = endTimeRange.getEndTime();
      if (endOfEndTimeRange != null)
        queryAddOns.add("sessions.end_time <= ?");
    }
    // Flags
    if ( flagName!= null )
      queryAddOns.add("flags.flag_name = ?");
    // The first condition is prefixed with WHERE and each later one with AND. With no conditions
    // at all, no WHERE clause is written.
    int numQueryAddOns = queryAddOns.size();
    if (numQueryAddOns > 0)
      sql.append(" WHERE " + (String) queryAddOns.get(0));
    for (int i = 1; i < numQueryAddOns; i++)
      sql.append(" AND " + (String) queryAddOns.get(i));
    if (queryType == ASC_QUERY_TYPE)
      sql.append(" ORDER BY start_time ASC");
    else if (queryType == DESC_QUERY_TYPE)
      sql.append(" ORDER BY start_time DESC");
    // The result set is scrollable, which lets callers call first() on it.
    PreparedStatement s = conn.prepareStatement(sql.toString(), java.sql.ResultSet.TYPE_SCROLL_INSENSITIVE, java.sql.ResultSet.CONCUR_READ_ONLY);
    // Placeholders must be bound in exactly the order their conditions were appended above. Take a
    // query where only the source is "X", the start range has only a start time, and flagName is
    // "f": source is bound to 1, the start time to 2 and the flag to 3. A new condition needs
    // matching entries in both places at the same position.
    int placeHolderCounter = 0;
    // A null integer constraint counts as a condition, so it uses a placeholder slot just as a
    // concrete value does. Only the wildcard value skips the slot.
    if (callIDInteger == null)
    {
      placeHolderCounter++;
      s.setNull(placeHolderCounter, Types.INTEGER);
    }
    else
    {
      int callIDIntValue = callIDInteger.intValue();
      if (callIDIntValue != CallRecordQuery.WILDCARD_INTEGER.intValue())
      {
        placeHolderCounter++;
        s.setInt(placeHolderCounter, callIDIntValue);
      }
    }
    if ((sourceStr == null) || (!sourceStr.equals("%%%%%")))
    {
      placeHolderCounter++;
      s.setString(placeHolderCounter, sourceStr);
    }
    if (appIDInteger == null)
    {
      placeHolderCounter++;
      s.setNull(placeHolderCounter, Types.INTEGER);
    }
    else
    {
      int appIDIntValue = appIDInteger.intValue();
      if (appIDIntValue != CallRecordQuery.WILDCARD_INTEGER.intValue())
      {
        placeHolderCounter++;
        s.setInt(placeHolderCounter, appIDIntValue);
      }
    }
    if ((ani == null) || (!ani.equals("%%%%%")))
    {
      placeHolderCounter++;
      s.setString(placeHolderCounter, ani);
    }
    if ((dnis == null) || (!dnis.equals("%%%%%")))
    {
      placeHolderCounter++;
      s.setString(placeHolderCounter, dnis);
    }
    if ((uui== null) || (!uui.equals("%%%%%")))
    {
      placeHolderCounter++;
      s.setString(placeHolderCounter, uui);
    }
    if ((iidigits== null) || (!iidigits.equals("%%%%%")))
    {
      placeHolderCounter++;
      s.setString(placeHolderCounter, iidigits);
    }
    if ((areaCode== null) || (!areaCode.equals("%%%%%")))
    {
      placeHolderCounter++;
      s.setString(placeHolderCounter, areaCode);
    }
    if ((exchange== null) || (!exchange.equals("%%%%%")))
    {
      placeHolderCounter++;
      s.setString(placeHolderCounter, exchange);
    }
    if (uidInteger == null)
    {
      placeHolderCounter++;
      s.setNull(placeHolderCounter, Types.INTEGER);
    }
    else
    {
      int uidIntValue = uidInteger.intValue();
      if (uidIntValue != CallRecordQuery.WILDCARD_INTEGER.intValue())
      {
        placeHolderCounter++;
        s.setInt(placeHolderCounter, uidIntValue);
      }
    }
    // These checks use the same null tests that decided whether each time condition was added, so
    // the slot count stays in step.
    if ((startOfStartTimeRange != null))
    {
      placeHolderCounter++;
      s.setTimestamp(placeHolderCounter, DatabaseDAO.toTimestamp(startOfStartTimeRange));
    }
    if ((endOfStartTimeRange != null))
    {
      placeHolderCounter++;
      s.setTimestamp(placeHolderCounter, DatabaseDAO.toTimestamp(endOfStartTimeRange));
    }
    if ((startOfEndTimeRange != null))
    {
      placeHolderCounter++;
      s.setTimestamp(placeHolderCounter, DatabaseDAO.toTimestamp(startOfEndTimeRange));
    }
    if ((endOfEndTimeRange != null))
    {
      placeHolderCounter++;
      s.setTimestamp(placeHolderCounter, DatabaseDAO.toTimestamp(endOfEndTimeRange));
    }
    if ( flagName != null )
    {
      placeHolderCounter++;
      s.setString(placeHolderCounter, flagName);
    }
    return s;
  }

  /**
   * Returns the calls that match the query and carry every given flag. Each flag gets its own
   * joined query, and the results are intersected. For example, if flag A matches calls {1,2,3}
   * and flag B matches {2,3,4}, the result is {2,3}. An empty flag list yields an empty set.
   */
  private CallRecordRowSet getRowSetMatchingQuery(Connection conn, CallRecordQuery query, ArrayList queryFlags) throws SQLException
  {
    CallRecordRowSet rowSet = new CallRecordRowSet();
    PreparedStatement s = null;
    ResultSet rs = null;
    CallRecordRow row = null;
    CallRecordRowSet currentFlagRowSet = null;
    for (int i = 0; i < queryFlags.size(); i++)
    {
      // Run the internal query and fill the result map ...
      s = getSessionsStatement(conn, query, DEFAULT_QUERY_TYPE, (String) queryFlags.get(i));
      rs = s.executeQuery();
      // First create a set of all the rows that match this flag ....
      currentFlagRowSet = new CallRecordRowSet();
      while (rs.next())
      {
        // Each row keeps the start time so that the set can be ordered for first and last lookups.
        row = new CallRecordRow(rs.getInt("call_id"), rs.getTimestamp("start_time"));
        currentFlagRowSet.add(row);
      }
      // Now add or retain from the results map appropriately ...
      if (i == 0)
        rowSet.addAll(currentFlagRowSet);
      else
        rowSet.retainAll(currentFlagRowSet);
    }
    return rowSet;
  }

  /**
   * Copies the query's flag names without the "%%%%%" wildcard entries. A null flag list gives an
   * empty list, which sends callers down the plain sessions query path.
   */
  private ArrayList getValidFlagsForQuery(CallRecordQuery query)
  {
    ArrayList flagList = query.getFlagNameConstraints();
    ArrayList validFlagsForQuery = new ArrayList();
    if (flagList != null)
    {
      for (int i = 0; i < flagList.size(); i++)
      {
        String aFlagName = (String) flagList.get(i);
        if (!aFlagName.equals ("%%%%%"))
          validFlagsForQuery.add(aFlagName);
      }
    }
    return validFlagsForQuery;
  }

  /**
   * A TreeSet of CallRecordRow, ordered by compareTo (start time, then ID). It overrides
   * membership so that rows are matched by call ID only.
   */
  private class CallRecordRowSet extends TreeSet
  {

    public CallRecordRowSet() { }

    // Matches rows by call ID rather than by sort order.
    public boolean contains(Object o)
    {
      if (!(o instanceof CallRecordRow))
        return false;
      CallRecordRow row = (CallRecordRow) o;
      CallRecordRow myCurrentRow = null;
      // Linear scan over a snapshot array, so each lookup costs time proportional to the set size.
      Object[] myArray = this.toArray();
      for (int i = 0; i < myArray.length; i++)
      {
        myCurrentRow = (CallRecordRow) myArray[i];
        if (myCurrentRow.equals(row))
          return true;
      }
      return false;
    }

    /**
     * Finds the stored row whose ID matches, then removes that exact instance through the
     * superclass. TreeSet locates elements by compareTo, so a probe with the same ID but a
     * different time would not be found directly.
     */
    public boolean remove(Object o)
    {
      if (!(o instanceof CallRecordRow))
        return false;
      CallRecordRow row = (CallRecordRow) o;
      CallRecordRow myCurrentRow = null;
      Object[] myArray = this.toArray();
      for (int i = 0; i < myArray.length; i++)
      {
        myCurrentRow = (CallRecordRow) myArray[i];
        if (myCurrentRow.equals(row))
        {
          super.remove(myCurrentRow);
          return true;
        }
      }
      return false;
    }

    /**
     * This overloads rather than overrides retainAll(Collection). It is chosen only when the
     * argument's static type is CallRecordRowSet, as in getRowSetMatchingQuery, and it tests
     * membership by ID through the overridden contains.
     */
    public boolean retainAll(CallRecordRowSet s)
    {
      boolean changed = false;
      CallRecordRow myCurrentRow = null;
      // Iterating a snapshot array lets rows be removed during the loop. Removing them while
      // walking the set's own iterator would throw ConcurrentModificationException.
      Object[] myArray = this.toArray();
      for (int i = 0; i < myArray.length; i++)
      {
        myCurrentRow = (CallRecordRow) myArray[i];
        if (!s.contains(myCurrentRow))
        {
          remove(myCurrentRow);
          changed = true;
        }
      }
      return changed;
    }

  }

  /**
   * One candidate call, reduced to its ID and start time, used to order and intersect results.
   */
  private class CallRecordRow implements Comparable
  {
    private int ID;
    private Date time;
    public CallRecordRow(int ID, Date time)
    {
      this.ID = ID;
      this.time = time;
    }
    public int getID() { return ID; }
    public Date getTime() { return time; }
    public int compareTo(Object obj)
    {
      CallRecordRow row = (CallRecordRow) obj;
      // Null start times sort before any real date instead of throwing.
      int result = Comparator.nullsFirst(Comparator.<Date>naturalOrder()).compare(this.time, row.getTime());
      // Calls starting at the same time are still distinct rows.
      if (result == 0)
        result = Integer.compare(this.ID, row.getID());
      return result;
    }
    /**
     * Equality looks at the ID alone, while ordering uses time and then ID. Two rows with the same
     * ID but different times are equal, yet compare as different.
     */
    public boolean equals(Object obj)
    {
      if (obj == null)
        return false;
      if (obj instanceof CallRecordRow)
      {
        CallRecordRow row = (CallRecordRow) obj;
        return (this.ID == row.getID());
      }
      return false;
    }

    public int hashCode() {
      return super.hashCode();
    }
  }

}
