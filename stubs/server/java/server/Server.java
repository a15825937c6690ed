// Stand-in backend: stands in for the app's server, which answers under every host name in stubs/server/hosts
// (the JVM maps them to 127.0.0.1 with -Djdk.net.hosts.file). A JDK com.sun.net.httpserver on 127.0.0.1:80,
// and on 127.0.0.1:443 with the key in -Dserver.keystore (made by the build; the JVM trusts it).
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Started in-process by the tests and the start command, before the app. Calls go to the API table
 * ({@link Apis}); its records live in {@link Store}. Two control paths serve the tests: /__server/reset
 * empties the records, /__server/records/&lt;Entity&gt; lists them.
 */
public final class Server {

	/** Set once this JVM serves the ports (Robolectric may load this class more than once). */
	private static final String RUNNING = "server.running";
	private static final String CONTROL = "http://localhost/__server/";

	private Server() {
	}

	/** Starts the server unless this JVM already runs it; waits while another JVM holds the ports. */
	public static synchronized void start() {
		if (System.getProperty(RUNNING) != null) {
			return;
		}
		// opened from a daemon thread, whose daemon state the servers' own threads take, so they never keep
		// the JVM alive
		FutureTask<Void> open = new FutureTask<Void>(Server::open, null);
		Thread thread = new Thread(open, "stand-in server start");
		thread.setDaemon(true);
		thread.start();
		try {
			open.get();
		} catch (Exception e) {
			throw new IllegalStateException("stand-in server did not start", e);
		}
		System.setProperty(RUNNING, "80");
	}

	private static void open() {
		try {
			InetAddress loopback = InetAddress.getByAddress("localhost", new byte[] { 127, 0, 0, 1 });
			ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
				Thread thread = new Thread(r, "stand-in server");
				thread.setDaemon(true);
				return thread;
			});
			HttpServer http = null;
			boolean told = false;
			for (long end = System.currentTimeMillis() + 300000; http == null;) {
				try {
					http = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
				} catch (BindException e) {
					if (System.currentTimeMillis() > end) {
						throw e;
					}
					if (!told) {
						System.out.println("[server] port 80 is taken, waiting for the other run to end");
						told = true;
					}
					Thread.sleep(500);
				}
			}
			serve(http, worker);
			String keystore = System.getProperty("server.keystore");
			if (keystore != null && new File(keystore).isFile()) {
				char[] password = "changeit".toCharArray();
				KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				keys.init(KeyStore.getInstance(new File(keystore), password), password);
				SSLContext tls = SSLContext.getInstance("TLS");
				tls.init(keys.getKeyManagers(), null, null);
				HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
				https.setHttpsConfigurator(new HttpsConfigurator(tls));
				serve(https, worker);
			} else {
				System.out.println("[server] no -Dserver.keystore: https not served");
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Empties the records (seeds come back), for a test's clean start. */
	public static void reset() {
		control("reset");
	}

	/** The records of an entity as they are now, e.g. records("User"). */
	public static JSONArray records(String entity) {
		try {
			return new JSONArray(control("records/" + entity));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String control(String what) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(CONTROL + what).openConnection();
			try (InputStream in = connection.getInputStream()) {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		} catch (IOException e) {
			throw new IllegalStateException("stand-in server not reachable", e);
		}
	}

	private static void serve(HttpServer server, ExecutorService worker) {
		server.createContext("/", Server::handle);
		server.setExecutor(worker);
		server.start();
	}

	private static void handle(HttpExchange exchange) throws IOException {
		Reply reply;
		try {
			reply = route(new Call(exchange));
		} catch (Exception e) {
			e.printStackTrace();
			reply = Reply.refused(500, String.valueOf(e));
		}
		exchange.getResponseHeaders().set("Content-Type", reply.type);
		exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(reply.body);
		}
	}

	private static Reply route(Call call) throws Exception {
		if (call.path.equals("/__server/reset")) {
			Store.reset();
			return Reply.text("reset");
		}
		if (call.path.startsWith("/__server/records/")) {
			return Reply.json(new JSONArray(Store.table(call.path.substring("/__server/records/".length()))));
		}
		Api api = call.path.endsWith("/handler.aspx") ? Apis.TABLE.get(call.api) : Apis.TABLE.get(call.path);
		if (api == null) {
			String below = "";
			for (Map.Entry<String, Api> row : Apis.TABLE.entrySet()) {
				if (row.getKey().endsWith("/") && call.path.startsWith(row.getKey()) && row.getKey().length() > below.length()) {
					below = row.getKey();
					api = row.getValue();
				}
			}
		}
		if (api == null) {
			String what = call.api != null ? call.api : call.path;
			System.out.println("[server] no API for " + call.method + " " + what);
			return Reply.missing(what);
		}
		return api.answer(call);
	}
}
