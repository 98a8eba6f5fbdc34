package t3.utils.ssh;

import java.util.IdentityHashMap;
import java.util.Map;

import org.pmw.tinylog.Logger;

import app.utils.connman.ClientSettings;
import app.utils.connman.Connection;
import app.utils.connman.Connection3;
import app.utils.connman.ConnectionConfig;

/**
 * Opens SSH tunnels with the SSH settings of one connection: a forwarded port to one server, or a
 * SOCKS proxy for all of them. Proxy tunnels are kept per owner (a shell, a client), so an owner
 * closes what it opened.
 */
public final class SshTunnelFactory {

	/** The tunnel a socket holds before it connects: closing it does nothing. */
	public static final SshTunnel NONE = new SshTunnel() {
		@Override
		public String getLocalHost() {
			throw new IllegalStateException("No SSH tunnel is open");
		}

		@Override
		public int getLocalPort() {
			throw new IllegalStateException("No SSH tunnel is open");
		}

		@Override
		public boolean isOpen() {
			return false;
		}

		@Override
		public void close() {
			// nothing was opened
		}

		@Override
		public String toString() {
			return "no SSH tunnel";
		}
	};

	private final SshLogin login;
	private final Map<Object, SshProxyTunnel> proxies = new IdentityHashMap<>();

	private SshTunnelFactory(final Connection connection) {
		this.login = new SshLogin(connection);
	}

	/** @throws IllegalArgumentException for an entry that is not a MongoDB connection */
	public static SshTunnelFactory of(final ClientSettings settings) {
		if (!(settings instanceof Connection)) {
			throw new IllegalArgumentException("No SSH settings in " + settings);
		}
		return new SshTunnelFactory((Connection) settings);
	}

	/** The tunnels of a SQL connection's SSH settings. */
	public static SshTunnelFactory of(final SshConfig config) {
		return new SshTunnelFactory(new SshLogin(config));
	}

	private SshTunnelFactory(final SshLogin login) {
		this.login = login;
	}

	public static SshTunnelFactory of(final ConnectionConfig config) {
		return new SshTunnelFactory(config);
	}

	public static SshTunnelFactory forConnection(final Connection3 connection) {
		return new SshTunnelFactory(connection);
	}

	/** Forwards a loopback port to host:port through the SSH server. */
	public SshTunnel openTunnel(final String host, final int port) throws SshException {
		return new LocalForwardTunnel(login, host, port);
	}

	public SshTunnel open(final String host, final int port) throws SshException {
		return openTunnel(host, port);
	}

	/** The owner's SOCKS proxy through the SSH server, opened on first use or after it closed. */
	public synchronized SshProxyTunnel openTunnel(final Object owner) throws SshException {
		SshProxyTunnel proxy = proxies.get(owner);
		if (proxy == null || !proxy.isOpen()) {
			proxy = new SshProxyTunnel(login);
			proxies.put(owner, proxy);
		}
		return proxy;
	}

	public synchronized void closeTunnel(final Object owner) {
		final SshProxyTunnel proxy = proxies.remove(owner);
		if (proxy != null) {
			Logger.debug("Closing SSH proxy of {}", owner);
			proxy.close();
		}
	}
}
