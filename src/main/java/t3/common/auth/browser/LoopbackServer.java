package t3.common.auth.browser;

import java.net.InetSocketAddress;
import java.net.URI;
import java.util.concurrent.CompletableFuture;

import org.eclipse.jetty.http.pathmap.PathSpec;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.PathMappingsHandler;
import org.eclipse.jetty.util.thread.QueuedThreadPool;
import org.pmw.tinylog.Logger;

import t3.utils.LicenseChecker;

/**
 * Simple HTTP server to handle an OAuth callback.
 */
class LoopbackServer {
	/**
	 * Loopback HTTP server that waits for a single callback and then stops. The account future is
	 * supplied by the caller, and the code future is completed by CallbackHandler.
	 */
	private static final boolean DEBUG = false;
	private static final String CALLBACK_PATH = "/authenticated";

	private final Server server;
	private final int port;

	// This is the account that was logged in to the browser
	final CompletableFuture accountFuture;
	// This is the authentication code provided by the IDP to be exchanged for an access token
	final CompletableFuture<String> codeFuture = new CompletableFuture<>();

	public LoopbackServer(CompletableFuture accountFuture) throws Exception {
		this.accountFuture = accountFuture;

		// Port 0 asks the operating system for a free port. The real port is read only after
		// start, once the server is bound.
		server = new Server(new InetSocketAddress("127.0.0.1", 0));

		// Daemon threads keep the server from holding the JVM open if it is never stopped.
		configureDaemon(server);

		ServerConnector connector = new ServerConnector(server);
		connector.setHost("127.0.0.1");
		server.addConnector(connector);

		PathMappingsHandler handler = new PathMappingsHandler();
		handler.addMapping(PathSpec.from(CALLBACK_PATH), new CallbackHandler(this));

		server.setHandler(handler);
		server.start();
		// Reads the port from the first connector, so the connector must stay at index 0.
		port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	private static void configureDaemon(Server server) {
		if (server.getThreadPool() instanceof QueuedThreadPool) {
			((QueuedThreadPool) server.getThreadPool()).setDaemon(true);
		} else {
			Logger.warn("Cannot instruct Jetty server to run as daemon");
		}
	}

	/**
	 * Returns the URI to provide to the login flow, which will redirect to our server.
	 */
	public String getRedirectUri() {
		// The loopback address is used rather than localhost, and the port is the one chosen at
		// start.
		return "http://127.0.0.1:" + port + CALLBACK_PATH;
	}

	/**
	 * Clean up the server once it isn't needed
	 */
	public void stop() {
		try {
			server.stop();
		} catch (Exception e) {
			// Stop failures are rethrown unchecked so callers need no throws clause.
			throw new RuntimeException(e);
		}
	}

	public CompletableFuture<String> getCodeFuture() {
		return codeFuture;
	}

	/**
	 * Allows any host ending in ".vendor.example", and also "localhost" in dev mode. An origin
	 * with no host, or one that fails to parse, lands in the catch and returns false.
	 */
	static boolean isAllowedOrigin(String origin) {
		try {
			String host = new URI(origin).getHost();
			if (host.endsWith(".vendor.example")) {
				return true;
			}
			return LicenseChecker.isDevMode() && host.equals("localhost");
		} catch (Exception e) {
			Logger.warn(e);
			return false;
		}
	}
}
