package t3.utils.connman.servers;

/**
 * A server that is a member of a replica set.
 */
public class ReplicaMember extends ReplicaQuery {

	public ReplicaMember(final String host, final int port) {
		super(host, port);
	}
}
