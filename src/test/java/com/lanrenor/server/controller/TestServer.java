package com.lanrenor.server.controller;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.jetty.plus.webapp.EnvConfiguration;
import org.eclipse.jetty.plus.webapp.PlusConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.FragmentConfiguration;
import org.eclipse.jetty.webapp.WebAppContext;

import com.cisco.ccbu.infra.properties.PropertyManager;
import com.cisco.cvp.callserver.standin.CallServerStandIn;
import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.proxy.EndCallInterface;
import com.lanrenor.server.session.CallEndAPI;

/**
 * The web application in an embedded Jetty 9.4, started once for all the
 * tests, on a copy of the shipped CVP home: the copy's administration port is
 * a free one, the server runs in debug mode at another free port, ended
 * sessions are invalidated after one second, the Example
 * and Users applications time out after three idle seconds, Example runs
 * {@link RecordingEndCall} at the end of each call, and the test-only
 * applications of src/test/home are added. The IVR part talks to a stand-in
 * call server, and the Users application to the MariaDB database cvp_users.
 */
public final class TestServer {

	/** The on-end-call class of the tests' Example application. */
	public static class RecordingEndCall implements EndCallInterface {

		/** The ANI of each call that ended, as its on-end-call class saw it. */
		public static final List<String> ANIS = new CopyOnWriteArrayList<String>();

		@Override
		public void onEndCall(CallEndAPI callEndAPI) throws LanrenorException {
			ANIS.add(callEndAPI.getAni());
		}
	}

	private static String baseUrl;
	private static int adminPort;
	private static Path home;
	private static CallServerStandIn callServer;

	private TestServer() {
	}

	/**
	 * @return The URL of the web application, /CVP, started on first use.
	 */
	public static synchronized String start() throws Exception {
		// Only the first call builds and starts the server. Later calls return the same URL, and
		// synchronized lets test classes share it without starting a second one.
		if (baseUrl != null) {
			return baseUrl;
		}
		home = Files.createTempDirectory("cvp-home");
		// The shipped home is copied first. copy never overwrites, so src/test/home may add files
		// and folders but must not hold a file the shipped home already has.
		copy(Paths.get("home"), home);
		// The tests' own applications (ICMLabel), added to the copy
		copy(Paths.get("src/test/home"), home);
		int debuggerPort;
		// Both sockets are open at the same time, so the administration and debugger ports always
		// differ.
		try (ServerSocket socket = new ServerSocket(0); ServerSocket debugger = new ServerSocket(0)) {
			adminPort = socket.getLocalPort();
			debuggerPort = debugger.getLocalPort();
		}
		// Each pair is an exact text match. If the shipped file holds other text, such as another
		// port, that setting stays as shipped and nothing fails.
		edit(home.resolve("VXMLServer/conf/global_config.xml"),
				"<administration_port>10100<", "<administration_port>" + adminPort + "<",
				"<session_invalidation_delay>30<", "<session_invalidation_delay>1<",
				"</config>", "<debugger><port>" + debuggerPort + "</port></debugger></config>");
		edit(home.resolve("VXMLServer/applications/Example/data/application/settings.xml"),
				"<session_timeout>900</session_timeout>",
				"<session_timeout>3</session_timeout><endpoints><on_end_call class=\""
						+ RecordingEndCall.class.getName() + "\"/></endpoints>");
		edit(home.resolve("VXMLServer/applications/Users/data/application/settings.xml"),
				"<session_timeout>900</session_timeout>", "<session_timeout>3</session_timeout>");
		// The server reads its home through PropertyManager, which takes an environment variable
		// CVP_HOME before this property.
		System.setProperty("CVP_HOME", home.toString());
		// IVR: the stand-in call server, at the port the IVR part reads when the server starts
		callServer = new CallServerStandIn(0);
		callServer.start();
		// The leading newline keeps the key on its own line even if the file has no final newline.
		// If the key appears earlier in the file, this later line wins when the file is loaded.
		Files.write(home.resolve("conf/vxml.properties"), ("\nIVR.ServerPort=" + callServer.getPort() + "\n")
				.getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
		// Also set in memory, in case the properties were read before the append.
		PropertyManager.setProperty(CallServerStandIn.PORT_SETTING, Integer.toString(callServer.getPort()));

		Server server = new Server(0);
		// The user management data source of WEB-INF/jetty-env.xml, as jetty:run reads it, on a
		// database without the tables, so that deploying the Users application creates them
		Configuration.ClassList.setServerDefault(server).addAfter(FragmentConfiguration.class.getName(),
				EnvConfiguration.class.getName(), PlusConfiguration.class.getName());
		// The tables are dropped before the server starts, so deploying Users must create them. If
		// the database is unreachable, start fails here.
		try (Connection db = database(); Statement statement = db.createStatement()) {
			statement.execute("DROP TABLE IF EXISTS applications, users, user_phone, users_by_ani, sessions, flags");
		}
		WebAppContext webapp = new WebAppContext("src/main/webapp", "/CVP");
		// Classes on the test classpath, RecordingEndCall among them, come from the parent loader.
		// The tests then read the same static ANIS that the web application fills.
		webapp.setParentLoaderPriority(true);
		server.setHandler(webapp);
		server.start();
		baseUrl = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/CVP";
		return baseUrl;
	}

	/**
	 * @return The stand-in call server that the IVR part talks to.
	 */
	public static CallServerStandIn callServer() {
		return callServer;
	}

	/**
	 * @return The copy of the CVP home that the server runs on.
	 */
	public static Path home() {
		return home;
	}

	/**
	 * @return A connection to the user management database of the tests (MariaDB, see .ci/run).
	 */
	public static Connection database() throws SQLException {
		return DriverManager.getConnection("jdbc:mysql://localhost:3306/cvp_users", "cvp", "cvp");
	}

	/**
	 * Sends a command to the administration socket and returns its answer.
	 */
	public static String admin(String command) throws IOException {
		// adminPort is only set by start(), so start() must run first.
		try (Socket socket = new Socket("127.0.0.1", adminPort)) {
			OutputStream out = socket.getOutputStream();
			out.write((command + "\n").getBytes(StandardCharsets.US_ASCII));
			out.flush();
			InputStream in = socket.getInputStream();
			StringBuilder answer = new StringBuilder();
			// The answer ends at the end of the stream or at a 255 byte. Each byte becomes one
			// char.
			for (int b = in.read(); b != -1 && b != 255; b = in.read()) {
				answer.append((char) b);
			}
			return answer.toString();
		}
	}

	/**
	 * Waits up to ten seconds for a condition.
	 */
	public static boolean await(BooleanSupplier condition) throws InterruptedException {
		// 100 checks 100 ms apart, about ten seconds. The last check comes after the final sleep.
		for (int i = 0; i < 100; i++) {
			if (condition.getAsBoolean()) {
				return true;
			}
			Thread.sleep(100);
		}
		return condition.getAsBoolean();
	}

	/**
	 * A voice browser: one session cookie, posting name=value pairs.
	 */
	public static final class Browser {

		/**
		 * Each Browser has its own cookies, so each Browser is one call with its own session.
		 */
		private final HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

		/** GETs a path with its query under the web application. */
		public String get(String pathAndQuery) throws Exception {
			HttpRequest request = HttpRequest.newBuilder(URI.create(start() + pathAndQuery)).build();
			return client.send(request, HttpResponse.BodyHandlers.ofString()).body();
		}

		/** POSTs parameters, given as name, value, name, value..., to a path. */
		public String post(String path, String... parameters) throws Exception {
			StringBuilder form = new StringBuilder();
			// parameters must have an even length, or parameters[i + 1] throws. Only values are
			// encoded, not names.
			for (int i = 0; i < parameters.length; i += 2) {
				form.append(i == 0 ? "" : "&").append(parameters[i]).append('=')
						.append(URLEncoder.encode(parameters[i + 1], StandardCharsets.UTF_8));
			}
			HttpRequest request = HttpRequest.newBuilder(URI.create(start() + path))
					.header("Content-Type", "application/x-www-form-urlencoded")
					.POST(HttpRequest.BodyPublishers.ofString(form.toString())).build();
			return client.send(request, HttpResponse.BodyHandlers.ofString()).body();
		}
	}

	private static void copy(Path from, Path to) throws IOException {
		try (Stream<Path> paths = Files.walk(from)) {
			// Sorting puts each folder ahead of the paths inside it, so it exists before its files
			// are copied.
			for (Path path : paths.sorted(Comparator.naturalOrder()).collect(Collectors.toList())) {
				Path target = to.resolve(from.relativize(path).toString());
				if (Files.isDirectory(path)) {
					Files.createDirectories(target);
				} else {
					Files.copy(path, target);
				}
			}
		}
	}

	private static void edit(Path file, String... replacements) throws IOException {
		String text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
		for (int i = 0; i < replacements.length; i += 2) {
			// Pairs apply in order, so a later pair sees the earlier pairs' output. Every
			// occurrence is replaced.
			text = text.replace(replacements[i], replacements[i + 1]);
		}
		Files.write(file, text.getBytes(StandardCharsets.UTF_8));
	}
}
