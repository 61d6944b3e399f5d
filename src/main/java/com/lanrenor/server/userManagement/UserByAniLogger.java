/*
 * Stores, changes, reads and removes rows of the users_by_ani table, each row keyed by the pair of
 * ani and app_id, using connections drawn from the inherited pooled source. Each method opens its
 * own connection, builds its statement through the abstract prepareStatement, binds parameters by
 * position and closes the statement and then the connection in a finally block. The three writing
 * methods turn auto-commit off, commit after the statement runs and roll back on an SQLException.
 * Every SQLException is rethrown as a LoggingException carrying its text.
 */
package com.lanrenor.server.userManagement;

import com.lanrenor.core.data.DatabaseDAO;
import com.lanrenor.server.session.user.UserByAni;
import com.lanrenor.server.session.user.UserException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

import javax.sql.DataSource;

abstract public class UserByAniLogger extends DatabaseLogger {
  
  /**
   * Every method below draws its connection from this pool, so a null pool fails at the first
   * getConnection call.
   */
  public UserByAniLogger(DataSource s) {
    source = s;
  }

  /**
   * Subclasses decide how a statement is built for their database; each of the four methods passes
   * the connection it just opened and its SQL text.
   */
  abstract PreparedStatement prepareStatement(Connection c, String q) throws SQLException;

	protected void addUserByAni(UserByAni u) throws LoggingException {
		String sql = "INSERT INTO users_by_ani (ani, app_id, call_count, last_call) values (?, ?, ?, ?)";
		PreparedStatement s = null;
		Connection conn = null;
		try {
			try {
        conn = source.getConnection();
        // This throw happens before any statement exists, so the finally block finds both s and
        // conn null and closes nothing.
        if (conn == null) {
          throw new LoggingException("Unable to acquire free connection from pool.");
        }
        // With auto-commit off, the insert becomes visible only at the commit below, and the
        // rollback in the catch can undo it.
        conn.setAutoCommit(false);
        s = prepareStatement(conn, sql);
        s.setString(1, u.getAni());
        s.setInt(2, u.getAppId());
        s.setInt(3, u.getNumCalls());
        s.setTimestamp(4, DatabaseDAO.toTimestamp(u.getLastCalled()));

        s.executeUpdate();
        conn.commit();
			}
			catch (SQLException e) {
        // Errors from the rollback itself are swallowed so that the original SQLException is the
        // one reported.
        try {if (conn != null) conn.rollback();} catch (SQLException e1) {}
        throw new LoggingException(e.toString());
			}
		}
		finally {
      // The statement is closed before its connection whether or not the insert succeeded, and a
      // failure while closing becomes a LoggingException.
      try {
        if (s != null)
          s.close();
        if (conn != null)
          conn.close();
      }
			catch(SQLException e) {
				throw new LoggingException(e.toString());
			}
		}
	}

	/**
	 * Updates an existing user
	 * 
	 * @param u
	 *          The user to be updated
	 * @throws LoggingException
	 *           Thrown if the logging attempt fails
	 * @return the number of rows updated
	 */
	protected int updateUserByAni(UserByAni u) throws LoggingException {
		String sql = "UPDATE users_by_ani SET call_count = ?, last_call = ? WHERE ani = ? AND app_id = ?";
		int numRowsUpdated;
		
		int callCount = u.getNumCalls();
		Date lastCalled = u.getLastCalled();
		
		String ani = u.getAni();
		int appId = u.getAppId();

		PreparedStatement s = null;
		Connection conn = null;
		try {
			try {
        conn = source.getConnection();
        if (conn == null) {
          throw new LoggingException("Unable to acquire free connection from pool.");
        }
        conn.setAutoCommit(false);
        s = prepareStatement(conn, sql);
        s.setInt(1, callCount);
        s.setTimestamp(2, DatabaseDAO.toTimestamp(lastCalled));
        s.setString(3, ani);
        s.setInt(4, appId);
        // executeUpdate returns the count of matched rows, so 0 means no row had this ani and
        // app_id.
        numRowsUpdated = s.executeUpdate();
        conn.commit();
			}
			catch (SQLException e) {
        try {if (conn != null) conn.rollback();} catch (SQLException e1) {}
        throw new LoggingException(e.toString());
			}
		}
		finally {
      try {
        if (s != null)
          s.close();
        if (conn != null)
          conn.close();
      }
      catch (SQLException e) {
        throw new LoggingException(e.toString());
      }
    }
		
		return numRowsUpdated;
	}


	protected UserByAni getUserByAni(String ani, int appId) throws LoggingException, UserException {
		String sql = "SELECT * FROM users_by_ani WHERE ani = ? AND app_id = ?";
		PreparedStatement s = null;
		Connection conn = null;
    ResultSet userInfo = null;
    UserByAni u = null;

		try {
			try {
        conn = source.getConnection();
        if (conn == null) {
          throw new LoggingException("Unable to acquire free connection from pool.");
        }
        // Reading needs no transaction, so auto-commit is left as the pool supplied it.
        s = prepareStatement(conn, sql);
        s.setString(1, ani);
        s.setInt(2, appId);
        userInfo = s.executeQuery();
        // The result set is still open here; the finally block closes the statement, which under
        // JDBC also closes its result sets, so any reading of the row has to happen inside this
        // constructor.
        u = new UserByAni(ani, new Integer(appId), userInfo);
			}
			catch (SQLException e) {
        throw new LoggingException(e.toString());
			}
		}
		finally {
      try {
        if (s != null)
          s.close();
        if (conn != null)
          conn.close();
      }
      catch (SQLException e) {
        throw new LoggingException(e.toString());
      }
    }
		
		return u;
	}

	protected int deleteUserByAni(String ani, int appId) throws LoggingException {
		String sql;
		int numRowsDeleted = 0;
		PreparedStatement s = null;
		Connection conn = null;
		try {
			try {
        conn = source.getConnection();
        if (conn == null) {
          throw new LoggingException("Unable to acquire free connection from pool.");
        }
        conn.setAutoCommit(false);
        sql = "DELETE FROM users_by_ani WHERE ani = ? AND app_id = ?";
        s = prepareStatement(conn, sql);
        s.setString(1, ani);
        s.setInt(2, appId);
        // The count is returned to the caller; 0 means no row matched the ani and app_id pair.
        numRowsDeleted = s.executeUpdate();
        conn.commit();
			}
			catch (SQLException e) {
				try {if (conn != null) conn.rollback();} catch (SQLException e1) {}
        throw new LoggingException(e.toString());
			}
		}
		finally {
      try {
        if (s != null)
          s.close();
        if (conn != null)
          conn.close();
      }
      catch(SQLException e) {
        throw new LoggingException(e.toString());
      }
    }
 
		return numRowsDeleted;
	}
}
