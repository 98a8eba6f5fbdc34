package t3.utils.connman.server;

import t3.utils.connman.servers.ReplicaQuery;

/**
 * The server a shell is opened on when the user picked one member of a replica set.
 */
public class ReplicaMemberInfo extends ReplicaQuery {

	public ReplicaMemberInfo(final String host, final int port) {
		super(host, port);
	}
}
