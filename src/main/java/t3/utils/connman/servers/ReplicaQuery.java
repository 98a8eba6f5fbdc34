package t3.utils.connman.servers;

import java.util.Objects;

/**
 * One MongoDB server of a connection, by host and port: what a menu offers to open directly, and
 * what the server status and build info are asked of.
 */
public class ReplicaQuery {

	private final String host;
	private final int port;

	public ReplicaQuery(final String host, final int port) {
		this.host = Objects.requireNonNull(host, "host");
		this.port = port;
	}

	/** A member id as the replica set reports it: "host:port" (port 27017 when missing). */
	public ReplicaQuery(final String memberId) {
		this(hostOf(memberId), portOf(memberId));
	}

	private static String hostOf(final String id) {
		final int colon = id.lastIndexOf(':');
		return colon > 0 && id.indexOf(']') < colon ? id.substring(0, colon) : id;
	}

	private static int portOf(final String id) {
		final int colon = id.lastIndexOf(':');
		return colon > 0 && id.indexOf(']') < colon ? Integer.parseInt(id.substring(colon + 1)) : 27017;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	/** "host:port", as the server lists name it. */
	public String getDisplayName() {
		return host + ":" + port;
	}

	@Override
	public boolean equals(final Object o) {
		return o instanceof ReplicaQuery && ((ReplicaQuery) o).host.equals(host) && ((ReplicaQuery) o).port == port;
	}

	@Override
	public int hashCode() {
		return host.hashCode() * 31 + port;
	}

	@Override
	public String toString() {
		return getDisplayName();
	}
}
