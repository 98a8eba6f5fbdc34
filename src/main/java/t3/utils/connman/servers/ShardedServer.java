package t3.utils.connman.servers;

/**
 * A server of a sharded cluster that clients talk to (a mongos router).
 */
public class ShardedServer extends ReplicaQuery {

	public ShardedServer(final String host, final int port) {
		super(host, port);
	}
}
