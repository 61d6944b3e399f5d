/*
 * Checks the Users application's database work end to end. It covers the tables made on deploy,
 * the user records handled by the AddUser, GetUser, UpdateUser and DeleteUser servlets, and the
 * records written when a Users call ends. Servlet requests go as a data form field through
 * TestServer's Browser, and the answers are matched as text. The stored rows are then read
 * straight from the database with plain SQL through count. Tests share one server and database, so
 * each works on its own ANI or on the uid the server issues.
 */
package com.lanrenor.server.session.user;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.lanrenor.server.controller.TestServer;
import com.lanrenor.server.controller.TestServer.Browser;

/**
 * The user management database (MariaDB, see .ci/run) as the shipped Users
 * application, its calls and the user servlets meet it in the running server.
 */
public class UsersDatabaseTest {

	@BeforeAll
	public static void startServer() throws Exception {
		TestServer.start();
	}

	@Test
	public void deployingTheUsersApplicationCreatesItsTables() throws Exception {
		assertTrue(TestServer.admin("globalstatus").matches("(?s).*Users\\s+Running.*"));
		List<String> tables = new ArrayList<String>();
		try (Connection db = TestServer.database();
				ResultSet rs = db.getMetaData().getTables("cvp_users", null, "%", null)) {
			while (rs.next()) {
				tables.add(rs.getString("TABLE_NAME").toLowerCase());
			}
		}
		// containsAll lets other tables exist beside the expected six.
		assertTrue(tables.containsAll(List.of("applications", "users", "user_phone", "users_by_ani", "sessions",
				"flags")), tables.toString());
		assertTrue(count("SELECT COUNT(*) FROM applications WHERE application_name = 'Users'") == 1);
	}

	@Test
	public void userIsAddedReadUpdatedAndDeletedThroughTheServlets() throws Exception {
		String answer = call("/AddUser", "<add_user><application>Users</application><name>Ada</name><pin>1234</pin>"
				+ "<birthday>19701231</birthday><user_phone><phone>5551000</phone><phone>5551001</phone></user_phone>"
				+ "</add_user>");
		Matcher uid = Pattern.compile("<uid>(\\d+)</uid>").matcher(answer);
		assertTrue(uid.find(), answer);
		// Spliced into each later request's opening tag. For uid 42 this gives <get_info
		// uid="42"><application>Users</application>...
		String user = " uid=\"" + uid.group(1) + "\"><application>Users</application>";
		// A request may name its DTD, which the server does not fetch
		answer = call("/GetUser", "<!DOCTYPE get_info SYSTEM \"get_info.dtd\"><get_info" + user + "</get_info>");
		assertTrue(answer.contains("<name>Ada</name>") && answer.contains("<birthday>19701231</birthday>")
				&& answer.contains("<phone>5551000</phone>") && answer.contains("<phone>5551001</phone>"), answer);

		// An empty field is cleared; the phones are deleted and added
		answer = call("/UpdateUser", "<update_user" + user + "<name>Ada L</name><pin/><user_phone>"
				+ "<delete><phone>5551000</phone></delete><add><phone>5552000</phone></add></user_phone></update_user>");
		assertTrue(answer.contains("<modification_date>"), answer);
		answer = call("/GetUser", "<get_info" + user + "</get_info>");
		// The empty pin element cleared the PIN, so GetUser no longer returns one. 5551000 must
		// appear nowhere, only the added 5552000.
		assertTrue(answer.contains("<name>Ada L</name>") && !answer.contains("<pin>")
				&& answer.contains("<phone>5552000</phone>") && !answer.contains("5551000"), answer);

		answer = call("/DeleteUser", "<delete_user" + user + "</delete_user>");
		assertTrue(answer.contains("<success/>"), answer);
		// The sum is 0 only if both the user row and every phone row are gone.
		assertEquals(0, count("SELECT COUNT(*) FROM users WHERE uid = " + uid.group(1))
				+ count("SELECT COUNT(*) FROM user_phone WHERE uid = " + uid.group(1)));
	}

	@Test
	public void callOfTheUsersApplicationCountsItsAniAndLeavesACallRecord() throws Exception {
		// count returns the first column, so it reads the app_id here rather than a count.
		int appId = count("SELECT app_id FROM applications WHERE application_name = 'Users'");
		// Seeds an earlier call_count of 4 for this ANI, so the call below must raise it to 5.
		try (Connection db = TestServer.database(); PreparedStatement s = db.prepareStatement(
				"INSERT INTO users_by_ani (ani, app_id, call_count, last_call) VALUES ('6175550123', ?, 4, NOW())")) {
			s.setInt(1, appId);
			s.executeUpdate();
		}
		Browser browser = new Browser();
		String page = browser.get("/Server?application=Users&_ani=6175550123");
		assertTrue(page.contains("builtin://cvp_cc"), page);
		page = browser.post("/Server", "lanrenor_vxmlLog", "", "lanrenor_action", "hangup");
		assertTrue(page.contains("<exit"), page);

		// The caller's earlier calls were found by ANI, and the call is recorded with its area code and exchange
		assertEquals(5, count("SELECT call_count FROM users_by_ani WHERE ani = '6175550123' AND app_id = " + appId));
		// 617 and 555 are the first three and next three digits of 6175550123. A non-null end_time
		// shows the hangup closed the session record.
		assertEquals(1, count("SELECT COUNT(*) FROM sessions WHERE ani = '6175550123' AND area_code = '617'"
				+ " AND exchange = '555' AND end_time IS NOT NULL AND app_id = " + appId));
	}

	@Test
	public void servletsAnswerErrorsWithTheirCodes() throws Exception {
		// Unknown uid 999999 gives code 4 on GetUser and DeleteUser but bad_xml on this
		// UpdateUser. Example as the application gives 14, and a PIN with a letter gives 6.
		assertError("4", call("/GetUser", "<get_info uid=\"999999\"><application>Users</application></get_info>"));
		assertError("bad_xml", call("/UpdateUser", "<update_user uid=\"999999\"><application>Users</application><name>A</name>"
				+ "</update_user>"));
		assertError("4", call("/DeleteUser", "<delete_user uid=\"999999\"><application>Users</application></delete_user>"));
		assertError("14", call("/GetUser", "<get_info uid=\"1\"><application>Example</application></get_info>"));
		assertError("6", call("/AddUser", "<add_user><application>Users</application><pin>12a4</pin></add_user>"));
		// A post with no data field at all gives bad_args.
		assertError("bad_args", new Browser().post("/AddUser"));
	}

	private static void assertError(String code, String answer) {
		// Matches the whole opening tag, so code 4 does not also match 14.
		assertTrue(answer.contains("<error code=\"" + code + "\">"), answer);
	}

	private static String call(String servlet, String data) throws Exception {
		// Each servlet takes its XML in the data form field, sent from a new Browser each time.
		return new Browser().post(servlet, "data", data);
	}

	/** The first column of the first row of a query, 0 for no row. */
	private static int count(String query) throws Exception {
		// The connection and result set close on return, so each query opens its own connection.
		try (Connection db = TestServer.database(); ResultSet rs = db.createStatement().executeQuery(query)) {
			return rs.next() ? rs.getInt(1) : 0;
		}
	}
}
