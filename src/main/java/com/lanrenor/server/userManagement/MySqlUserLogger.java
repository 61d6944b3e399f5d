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
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.TreeSet;

import javax.sql.DataSource;

/**
 * The MySqlUserLogger class is a UserLogger for the MySQL DBMS.
 */
public class MySqlUserLogger extends UserLogger
{
	/**
	 * The only constructor for this class. It simply calls its super constructor.
	 * @param theDataSource An open DataSource for the users and user_phone tables
	 * in the logger database.
	 */
	public MySqlUserLogger(DataSource theDataSource)
	{
		// All queries in this class draw connections from the data source held by the superclass
		// as source.
		super(theDataSource);
	}
	
	/**
	 * Writes a User object to the specified open DataSource. The User
	 * information is added to the users table, and all phone numbers associated
	 * with the specified User are added to the user_phone table.
	 * 
	 * @param u The User to be written to the logger database.
	 * @return The UID associated with the added User.
	 * @throws LoggingException if the user or its phone numbers cannot be
	 * logged properly.
	 */
	@Override
	protected synchronized int addUser(User u) throws LoggingException
	{	
		// Stays 0 unless the whole insert succeeds, because any SQLException is rethrown before
		// the return.
		int uid = 0;
		
		String sql = "INSERT INTO users (external_uid, account_created, " +
				"account_modified, account_number, pin, name, birthday, " +
				"zip_code, gender, social_security, country, language, custom1, " +
				"custom2, custom3, custom4) " +
				"values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

		PreparedStatement s = null;
		Connection conn = null;
		ResultSet uidSet = null;
		try
		{
			conn = source.getConnection();
			if (conn == null)
			{
				throw new LoggingException("Unable to acquire free connection from pool.");
			}
			// The user row and its phone rows commit or roll back together, so a failed phone
			// insert leaves no user row behind.
			conn.setAutoCommit(false);
				
			s = conn.prepareStatement(sql);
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
			s.executeUpdate();

			// LAST_INSERT_ID() is scoped to the MySQL connection, so this must run on the same
			// conn as the insert above. Every row returned carries the same id, and the row just
			// inserted guarantees at least one.
			sql = "SELECT LAST_INSERT_ID() FROM users";
			s = conn.prepareStatement(sql);
			uidSet = s.executeQuery();
			uidSet.first();
			uid = uidSet.getInt(1);
			uidSet.close();
			s.close();
			
			sql = "INSERT INTO user_phone (uid, phone) values (?, ?)";
			ArrayList phones = u.getPhoneNumbers();
			// Phone rows are keyed by the uid read above, so this must come after the id lookup.
			// An empty phone list adds only the users row.
			for (int i = 0; i < phones.size(); i++)
			{
				s = conn.prepareStatement(sql);
				s.setInt(1, uid);
				s.setString(2, (String)phones.get(i));
				s.executeUpdate();
			}
			conn.commit();
		}
		catch (SQLException e)
		{
			try
			{
				if (conn != null)
				{
					// A failed rollback is swallowed so that the original SQLException is the one
					// reported.
					conn.rollback();
				}
			}
			catch (SQLException re)
			{
			}
			closeDBStream(s, conn);
			// The finally block closes s and conn again. Closing an already closed JDBC object has
			// no effect.
			throw new LoggingException(e.toString());
		}
		finally
		{
			if (uidSet != null)
			{
				try
				{
					uidSet.close();
				}
				catch (SQLException e)
				{
				}
			}
			closeDBStream(s, conn);
		}
			
		return uid;
	}

	/**
	 * Update a User object already written in the database. The User
	 * information is changed in the users table, and all phone numbers
	 * associated with the specified User are changed in the user_phone 
	 * table. 
	 * 
	 * @param u The User to be updated in the logger database.
	 * @param modifiedDate Not used; the modified date is taken from the User.
	 * @return The number of rows updated; this should have a value of one.
	 * @throws LoggingException if the user or its phone numbers cannot be
	 * updated properly.
	 */
	@Override
	protected int updateUser(User u, Date modifiedDate) throws LoggingException
	{
		// Every column is overwritten from u, and the row is found by u.getUid(). The modifiedDate
		// argument plays no part.
		String sql = "UPDATE users SET external_uid = ?, account_created = ?, " +
				"account_modified = ?, account_number = ?, pin = ?, name = ?, " +
				"birthday = ?, zip_code = ?, gender = ?, social_security = ?, " +
				"country = ?, language = ?, custom1 = ?, " +
				"custom2 = ?, custom3 = ?, custom4 = ? " +
				"WHERE uid = ?";
		PreparedStatement s = null;
		Connection conn = null;
		int numRowsUpdated;
		try
		{
			conn = source.getConnection();
			if (conn == null)
			{
				throw new LoggingException("Unable to acquire free connection from pool.");
			}
			conn.setAutoCommit(false);
				
			s = conn.prepareStatement(sql);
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
			int uid = u.getUid();
			s.setInt(17, uid);
			// This is 0 when no users row has this uid, but the phone rows below are still
			// rewritten for that uid.
			numRowsUpdated = s.executeUpdate();
			s.close();
			
			// Phones are replaced, not merged: all old rows are deleted and the current list is
			// inserted in the same transaction. For example, the stored {A, B} becomes exactly {B,
			// C} when u holds B and C.
			sql = "DELETE FROM user_phone WHERE uid = ?";
			s = conn.prepareStatement(sql);
			s.setInt(1, uid);
			s.executeUpdate();
			s.close();
			sql = "INSERT INTO user_phone (uid, phone) values (?, ?)";
			ArrayList phones = u.getPhoneNumbers();
			for (int i = 0; i < phones.size(); i++)
			{
				s = conn.prepareStatement(sql);
				s.setInt(1, uid);
				s.setString(2, (String)phones.get(i));
				s.executeUpdate();
			}
			conn.commit();
		}
		catch (SQLException e)
		{
			try
			{
				if (conn != null)
				{
					conn.rollback();
				}
			}
			catch (SQLException re)
			{
			}
			closeDBStream(s, conn);
			throw new LoggingException(e.toString());
		}
		finally
		{
			if (s != null)
			{
				try
				{
					s.close();
				}
				catch (SQLException e)
				{
				}
			}
			if (conn != null)
			{
				try
				{
					conn.close();
				}
				catch (SQLException e)
				{
				}
			}
		}
		
		return numRowsUpdated;
	}
	
	/**
	 * Returns the User in the logger database with the specified UID.
	 * 
	 * @param uid The UID of the user to be obtained from the
	 * logger database.
	 * @return The User in the logger database with the specified UID, or null
	 * if there is no User with the specified UID in the logger database.
	 * @throws LoggingException if the user cannot be obtained properly.
	 */
	@Override
	protected User getUser(int uid) throws LoggingException
	{
		// This is read-only, so autocommit is left as the pool supplies it.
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
				throw new LoggingException("Unable to acquire free connection from pool.");
			}
			
			s = conn.prepareStatement(sql);
			s.setInt(1, uid);
			userInfo = s.executeQuery();	
			sql = "SELECT DISTINCT phone FROM user_phone WHERE uid = ?";
			s = conn.prepareStatement(sql);
			s.setInt(1, uid);
			phoneInfo = s.executeQuery();
			try
			{
				// User builds itself from both result sets. A UserException means no such uid,
				// which gives null.
				u = new User(Integer.valueOf(uid), userInfo, phoneInfo);
			}
			catch (UserException ue)
			{	
				// Returning here still runs the finally block, so the connection is released.
				return null;
			}
		}
		catch (SQLException e)
		{
			closeDBStream(s, conn);
			throw new LoggingException(e.toString());
		}
		finally
		{
			closeDBStream(s, conn);
		}
		
		return u;
	}
	
	/**
	 * The private helper method closeDBStream() cleanly closes a statement
	 * and its connection.
	 */
	private void closeDBStream(Statement s, Connection conn)
	{
		if (s != null)
		{
			try
			{
				s.close();
			}
			catch (SQLException e)
			{
			}
		}
		if (conn != null)
		{
			try
			{
				conn.close();
			}
			catch (SQLException e)
			{
			}
		}
	}
	
	/**
	 * Gets an array list of Users that match the specified query.
	 * @param query The query describing the features of the Users that
	 * should be returned from the logger database.
	 * @return an array list of Users that match the specified query, or
	 * an empty list if no Users match the specified query.
	 * @throws LoggingException if the query cannot be executed properly.
	 */
	@Override
	protected ArrayList getUsers(UserQuery query) throws LoggingException
	{
		Connection conn = null;
		PreparedStatement s = null;
		ResultSet userInfo = null;
		ArrayList list = new ArrayList();
	
		try
		{
			conn = source.getConnection();
			if (conn == null)
			{
				throw new LoggingException("Unable to acquire free connection from " +
						"pool.");
			}
			
			// Wildcard phone entries are dropped first. With none left, one SQL query is enough;
			// otherwise each phone is queried separately and the results are intersected.
			ArrayList validPhonesForQuery = getValidPhonesForQuery(query);
			if (validPhonesForQuery.size() == 0)
			{
				s = getUsersStatement(conn, query, 1, null);
				userInfo = s.executeQuery();
				int uid = 0;
				while (userInfo.next())
				{
					uid = userInfo.getInt("uid");
					// Each getUser call takes its own connection while conn is still open, so the
					// pool must allow two at once. A user deleted between the two queries shows up
					// as null in the list.
					list.add(getUser(uid));
				}
			}
			else
			{
				UserRowSet rowSet = getRowSetMatchingQuery(conn, query, validPhonesForQuery);
				Object[] uidArray = rowSet.toArray();				
				int uid = 0;
				for (int i = 0; i < uidArray.length; i++)
				{
					uid = ((Integer)uidArray[i]).intValue();
					list.add(getUser(uid));
				}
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
	
		return list;	
	}

	/**
	 * Gets the number of Users that match the specified query.
	 * @param query The query describing the features of the Users whose
	 * number is being counted.
	 * @return The number of Users matching the specified query.
	 */
	@Override
	protected int getNumUsers(UserQuery query) throws LoggingException
	{	
		Connection conn = null;
		PreparedStatement s = null;
		ResultSet userInfo = null;
	
		try
		{
			conn = source.getConnection();
			if (conn == null)
			{
				throw new LoggingException("Unable to acquire free connection from " +
						"pool.");
			}
		
			ArrayList validPhonesForQuery = getValidPhonesForQuery(query);
			if (validPhonesForQuery.size() == 0)
			{
				// Query type 2 yields COUNT(users.uid). Without the phone join no uid repeats, so
				// the count matches the number of distinct users.
				s = getUsersStatement(conn, query, 2, null);
				userInfo = s.executeQuery();
				// A COUNT query always returns exactly one row.
				userInfo.first();
				return userInfo.getInt(1);
			}
			else
			{
				UserRowSet rowSet = getRowSetMatchingQuery(conn, query, validPhonesForQuery);
				// This is the size of the intersection across all queried phones.
				return rowSet.size();
			}
		}
		catch (SQLException e)
		{
			closeDBStream(s, conn);
			throw new LoggingException(e.toString());
		}
		finally
		{
			closeDBStream(s, conn);	
		}
	}

	/**
	 * Deletes the specified user from the logger database.
	 * @param uid The UID of the user to be deleted from the logger database.
	 * @return The number of users deleted from the database (should be one,
	 * or zero if the specified user is not present in the database).
	 * @throws LoggingException if the specified user cannot be deleted from
	 * the logger database properly.
	 */
	@Override
	protected int deleteUser(int uid) throws LoggingException
	{		
		PreparedStatement s = null;
		Connection conn = null;
		int numRowsDeleted;
		try
		{
			conn = source.getConnection();
			if (conn == null)
			{
				throw new LoggingException("Unable to acquire free connection from pool.");
			}
			// Phone rows go first so that no user_phone row outlives its users row. Both deletes
			// commit together.
			conn.setAutoCommit(false);
			
			String sql = "DELETE FROM user_phone WHERE uid = ?";
			s = conn.prepareStatement(sql);
			s.setInt(1, uid);
			s.executeUpdate();
			s.close();

			sql = "DELETE FROM users WHERE uid = ?"; 
			s = conn.prepareStatement(sql);
			s.setInt(1, uid);
			// Only the users delete is counted. The phone rows removed above are not included.
			numRowsDeleted = s.executeUpdate();
			conn.commit();
		}
		catch (SQLException e)
		{
			try
			{
				if (conn != null)
				{
					conn.rollback();
				}
			}
			catch (SQLException re)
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
	 * The getUsersStatement() method is a private helper method that builds
	 * a PreparedStatement with a "?" parameter placeholder for every
	 * constraint of the query that is not a wildcard, and fills in those
	 * placeholders with the constraint values.
	 * 
	 * @param query A representation of the SQL query to be executed. This is
	 * merely a shortcut to all the constraints that should be checked against
	 * the users table in the logger database.
	 * @param queryType An int flag: 2 counts the matching rows, any other
	 * value selects the UIDs of the matching rows.
	 * @param phone The phone number associated with the user (if not null).
	 * @return A PreparedStatement using the specified query.
	 */
	@edu.umd.cs.findbugs.annotations.SuppressWarnings(value="SQL_PREPARED_STATEMENT_GENERATED_FROM_NONCONSTANT_STRING")
	private PreparedStatement getUsersStatement(Connection conn, UserQuery query,
			int queryType, String phone) throws SQLException
	{	
		// The WHERE terms and the parameters bound below are built by two parallel sequences of
		// the same tests, in the same order. Adding, removing or reordering a constraint in one
		// sequence without the other shifts every later parameter index.
		StringBuffer sql = new StringBuffer();
		if (queryType == 2)
		{
			sql.append("SELECT COUNT(users.uid) FROM users");
		}
		else
		{
			sql.append("SELECT DISTINCT users.uid FROM users");
		}
		ArrayList queryAddOns = new ArrayList();
		if (phone != null)
		{
			sql.append(", user_phone");
			// The join condition has no placeholder, so it consumes no parameter index.
			queryAddOns.add("users.uid = user_phone.uid");
		}
		
		Integer uidInteger = query.getUidConstraint();
		// A null constraint still adds a term and binds SQL NULL. Because "= NULL" is never true
		// in SQL, such a query matches no rows. Only the wildcard value drops the term.
		if (uidInteger == null ||
				uidInteger.intValue() != UserQuery.WILDCARD_INTEGER.intValue())
		{
			queryAddOns.add("users.uid = ?");
		}
		
		String externalUid = query.getExternalUidConstraint();
		// "%%%%%" is the string wildcard: that column is left unconstrained.
		if (externalUid == null || !externalUid.equals("%%%%%"))
		{
			queryAddOns.add("users.external_uid = ?");
		}

		String accountNumber = query.getAccountNumberConstraint();
		if (accountNumber == null || 
				!accountNumber.equals("%%%%%"))
		{
			queryAddOns.add("users.account_number = ?");
		}
	
		String pin = query.getPinConstraint();
		if (pin == null || !pin.equals("%%%%%"))
		{
			queryAddOns.add("users.pin = ?");
		}

		String name = query.getNameConstraint();
		if (name == null || !name.equals("%%%%%"))
		{
			queryAddOns.add("users.name = ?");
		}

		String birthday = query.getBirthdayConstraint();
		if (birthday == null || !birthday.equals("%%%%%"))
		{
			queryAddOns.add("users.birthday = ?");
		}

		String zipCode = query.getZipcodeConstraint();
		if (zipCode == null || !zipCode.equals("%%%%%"))
		{
			queryAddOns.add("users.zip_code = ?");
		}
	
		String gender = query.getGenderConstraint();
		if (gender == null || !gender.equals("%%%%%"))
		{
			queryAddOns.add("users.gender = ?");
		}

		String ssn = query.getSocialSecurityConstraint();
		if (ssn == null || !ssn.equals("%%%%%"))
		{
			queryAddOns.add("users.social_security = ?");
		}

		String country = query.getCountryConstraint();
		if (country == null || !country.equals("%%%%%"))
		{
			queryAddOns.add("users.country = ?");
		}

		String language = query.getLanguageConstraint();
		if (language == null || !language.equals("%%%%%"))
		{
			queryAddOns.add("users.language = ?");
		}

		String custom1 = query.getCustom1Constraint();
		if (custom1 == null || !custom1.equals("%%%%%"))
		{
			queryAddOns.add("users.custom1 = ?");
		}

		String custom2 = query.getCustom2Constraint();
		if (custom2 == null || !custom2.equals("%%%%%"))
		{
			queryAddOns.add("users.custom2 = ?");
		}

		String custom3 = query.getCustom3Constraint();
		if (custom3 == null || !custom3.equals("%%%%%"))
		{
			queryAddOns.add("users.custom3 = ?");
		}

		String custom4 = query.getCustom4Constraint();
		if (custom4 == null || !custom4.equals("%%%%%"))
		{
			queryAddOns.add("users.custom4 = ?");
		}
	
		Date startOfCreationTimeRange = null;
		Date endOfCreationTimeRange = null;
		Date startOfModifiedTimeRange = null;
		Date endOfModifiedTimeRange = null;
	
		Query.TimeRange creationTimeRange = query.getCreationTimeRangeConstraint();
		// Either end of a time range may be null, giving an open-ended bound. Both bounds are
		// inclusive.
		if (creationTimeRange != null)
		{
			startOfCreationTimeRange = creationTimeRange.getStartTime();
			if (startOfCreationTimeRange != null)
			{
				queryAddOns.add("users.account_created >= ?"); 
			}
			endOfCreationTimeRange = creationTimeRange.getEndTime();
			if (endOfCreationTimeRange != null)
			{
				queryAddOns.add("users.account_created <= ?");
			}		
		}
	
		Query.TimeRange modifiedTimeRange = query.getModifiedTimeRangeConstraint();
		if (modifiedTimeRange != null)
		{
			startOfModifiedTimeRange = modifiedTimeRange.getStartTime();
			if (startOfModifiedTimeRange != null)
			{
				queryAddOns.add("users.account_modified >= ?"); 
			}
			endOfModifiedTimeRange = modifiedTimeRange.getEndTime();
			if (endOfModifiedTimeRange != null)
			{
				queryAddOns.add("users.account_modified <= ?");
			}		
		}
	
		if (phone != null)
		{
			queryAddOns.add("user_phone.phone = ?");
		}
	
		int numQueryAddOns = queryAddOns.size();
		if (numQueryAddOns > 0)
		{
			// With no terms at all, the statement runs unfiltered over the whole users table.
			sql.append(" WHERE " + (String)queryAddOns.get(0));
		}
		for (int i = 1; i < numQueryAddOns; i++)
		{
			sql.append(" AND " + (String)queryAddOns.get(i));
		}
	
		// The statement is scrollable so that callers can call first() on the result.
		PreparedStatement s = conn.prepareStatement(sql.toString(), 
				ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
		
		// Pre-incremented, so JDBC's 1-based parameter indexes start at 1. For example, with only
		// a uid and a name set, the uid binds at 1 and the name at 2.
		int placeHolderCounter = 0;
		// These tests mirror the conditions used when the terms were added, including binding null
		// for a null constraint.
		if (uidInteger == null)
		{
			s.setNull(++placeHolderCounter, Types.INTEGER);
		}
		else
		{
			int uidIntValue = uidInteger.intValue();
			if (uidIntValue != UserQuery.WILDCARD_INTEGER.intValue())
			{
				s.setInt(++placeHolderCounter, uidIntValue);
			}
		}
	
		if (externalUid == null || !externalUid.equals("%%%%%"))
		{
			s.setString(++placeHolderCounter, externalUid);
		}
	
		if (accountNumber == null || 
				!accountNumber.equals("%%%%%"))
		{
			s.setString(++placeHolderCounter, accountNumber);
		}
	
		if (pin == null || !pin.equals("%%%%%"))
		{
			s.setString(++placeHolderCounter, pin);
		}
	
		if (name == null || !name.equals("%%%%%"))
		{
			s.setString(++placeHolderCounter, name);
		}
	
		if (birthday == null || !birthday.equals("%%%%%"))
		{
			s.setString(++placeHolderCounter, birthday);
		}
	
		if (zipCode == null || !zipCode.equals("%%%%%"))
		{
			s.setString(++placeHolderCounter, zipCode);
		}
	
		if (gender == null || !gender.equals("%%%%%"))
		{
			s.setString(++placeHolderCounter, gender);
		}
	
		if (ssn == null || !ssn.equals("%%%%%"))
		{
			s.setString(++placeHolderCounter, ssn);
		}
	
		if (country == null || !country.equals("%%%%%"))
		{
			s.setString(++placeHolderCounter, country);
		}
	
		if (language == null || !language.equals("%%%%%"))
		{
			s.setString(++placeHolderCounter, language);
		}
	
		if (custom1 == null || !custom1.equals("%%%%%"))
		{
			s.setString(++placeHolderCounter, custom1);
		}
	
		if (custom2 == null || !custom2.equals("%%%%%"))
		{
			s.setString(++placeHolderCounter, custom2);
		}

		if (custom3 == null || !custom3.equals("%%%%%"))
		{
			s.setString(++placeHolderCounter, custom3);
		}

		if (custom4 == null || !custom4.equals("%%%%%"))
		{
			s.setString(++placeHolderCounter, custom4);
		}

		if (startOfCreationTimeRange != null)
		{
			s.setTimestamp(++placeHolderCounter, DatabaseDAO.toTimestamp(startOfCreationTimeRange));
		}
	
		if (endOfCreationTimeRange != null)
		{
			s.setTimestamp(++placeHolderCounter, DatabaseDAO.toTimestamp(endOfCreationTimeRange));
		}
		
		if (startOfModifiedTimeRange != null)
		{
			s.setTimestamp(++placeHolderCounter, DatabaseDAO.toTimestamp(startOfModifiedTimeRange));
		}
	
		if (endOfModifiedTimeRange != null)
		{
			s.setTimestamp(++placeHolderCounter, DatabaseDAO.toTimestamp(endOfModifiedTimeRange));
		}
		
		if (phone != null)
		{
			// The phone is always added last in both sequences, so its index is always the
			// highest.
			s.setString(++placeHolderCounter, phone);
		}
		return s;
	}
	
	/**
	 * Returns the UIDs of the users that match the query for every one of
	 * the given phone numbers, by intersecting the results of one query
	 * per phone number.
	 */
	private UserRowSet getRowSetMatchingQuery(Connection conn, UserQuery query, 
			ArrayList queryPhones) throws SQLException
	{
		// Called only with a non-empty phone list. A user must match the query for every listed
		// phone: if phone A matches uids {3,5,7} and phone B matches {5,7,9}, the result is {5,7}.
		UserRowSet rowSet = new UserRowSet();
	
		PreparedStatement s = null;
		ResultSet rs = null;
		Integer uid = null;
		UserRowSet currentPhoneRowSet = null;
	
		for (int i = 0; i < queryPhones.size(); i++)
		{
			s = getUsersStatement(conn, query, 1,
						(String)queryPhones.get(i));	
			rs = s.executeQuery();
			currentPhoneRowSet = new UserRowSet();
			while (rs.next())
			{
				uid = Integer.valueOf(rs.getInt("uid"));
				currentPhoneRowSet.add(uid);
			}
						
			// The first phone seeds the set and each later phone narrows it. Once the set is empty
			// it stays empty.
			if (i == 0)
			{	
				rowSet.addAll(currentPhoneRowSet);
			}
			else
			{
				// The argument's static type is UserRowSet, so this calls the overload below
				// rather than TreeSet.retainAll(Collection).
				rowSet.retainAll(currentPhoneRowSet);
			}
		}

		return rowSet;
	}

	/**
	 * The private helper method getValidPhonesForQuery() returns a list of the
	 * phone numbers in the query that are not wildcards.
	 */
	private ArrayList getValidPhonesForQuery(UserQuery query)
	{
		// A null list means no phone constraint. Entries must be non-null Strings, since equals is
		// called on each one.
		ArrayList phoneList = query.getPhoneNumberConstraints();
		ArrayList validPhonesForQuery = new ArrayList();
		if (phoneList != null)
		{
			String aPhone;
			for (int i = 0; i < phoneList.size(); i++)
			{
				aPhone = (String)phoneList.get(i);
				if (!aPhone.equals("%%%%%"))
				{
					validPhonesForQuery.add(aPhone);
				}
			}
		}
		return validPhonesForQuery;
	}
	
	/**
	 * UserRowSet is a private class extending TreeSet. Its "contains" and
	 * "remove" compare Integer objects by their int values.
	 */
	private class UserRowSet extends TreeSet
	{
		/**
		 * Comparisons with Integer objects should be allowed.
		 */
		@Override
		public boolean contains(Object o)
		{
			// Lookups scan every element and compare int values, so they take linear time rather
			// than using the tree.
			if (!(o instanceof Integer))
			{
				return false;
			}
			Integer uid = (Integer)o;
			Integer myCurrentUid = null;
		
			Object[] myArray = toArray();
			for (int i = 0; i < myArray.length; i++)
			{
				myCurrentUid = (Integer)myArray[i];
				if (myCurrentUid.intValue() == uid.intValue())
				{
					return true;
				}
			}
			return false;
		}

		/**
		 * Comparisons with Integer objects should be allowed. 
		 */
		@Override
		public boolean remove(Object o)
		{
			if (!(o instanceof Integer))
			{
				return false;
			}
			Integer uid = (Integer)o;
			Integer myCurrentUid = null;
		
			Object[] myArray = toArray();
			for (int i = 0; i < myArray.length; i++)
			{
				myCurrentUid = (Integer)myArray[i];
				if (myCurrentUid.intValue() == uid.intValue())
				{
					// Removes the element actually stored in the set, the one found by value.
					super.remove(myCurrentUid);
					return true;
				}
			}
			return false;
		}

		/**
		 * Comparisons with Integer objects should be allowed. 
		 */
		public boolean retainAll(UserRowSet s)
		{
			boolean changed = false;
			Integer myCurrentUid = null;
		
			// It iterates over an array snapshot, so removing elements during the loop does not
			// disturb the iteration.
			Object[] myArray = toArray();
			for (int i = 0; i < myArray.length; i++)
			{
				myCurrentUid = (Integer)myArray[i];
				if (!s.contains(myCurrentUid))
				{
					remove(myCurrentUid);
					changed = true;
				}
			}
			return changed;
		}
	}
}
