package com.lanrenor.server.userManagement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.lanrenor.server.controller.TestServer;
import com.lanrenor.server.session.user.User;
import com.mysql.cj.jdbc.MysqlDataSource;

/**
 * The SQL Server user logger on the tests' database (MariaDB answers its
 * {@code @@IDENTITY}), in the tables that the Users application creates.
 */
public class SqlServerUserLoggerTest {

	@BeforeAll
	public static void startServer() throws Exception {
		TestServer.start();
	}

	@Test
	public void userWhosePhoneCannotBeStoredIsNotAddedAtAll() throws Exception {
		MysqlDataSource source = new MysqlDataSource();
		source.setURL("jdbc:mysql://localhost:3306/cvp_users");
		source.setUser("cvp");
		source.setPassword("cvp");
		User user = new User(null, null, null, "Half Saved", null, null, null, null, null, null,
				new String[] { "5".repeat(256) }, null, null, null, null);

		// The phone is longer than its column
		assertThrows(LoggingException.class, () -> new SqlServerUserLogger(source).addUser(user));
		try (Connection db = TestServer.database();
				ResultSet rs = db.createStatement().executeQuery("SELECT COUNT(*) FROM users WHERE name = 'Half Saved'")) {
			rs.next();
			assertEquals(0, rs.getInt(1));
		}
	}
}
