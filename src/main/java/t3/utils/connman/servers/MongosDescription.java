package t3.utils.connman.servers;

/**
 * A mongos router as the driver describes it; labelled "(mongos)" in server lists.
 */
public class MongosDescription extends ShardedServer {

	public MongosDescription(final String host, final int port) {
		super(host, port);
	}
}
