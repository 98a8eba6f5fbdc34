package t3.utils.connman.servers;

/**
 * A replica set member as the driver describes it, with the name of its set.
 */
public class ReplicaSetMemberDescription extends ReplicaMember {

	/** The replica set a member belongs to. */
	public static final class ReplicaSet {
		public final String name;

		ReplicaSet(final String name) {
			this.name = name == null ? "" : name;
		}
	}

	private final ReplicaSet replicaSet;

	public ReplicaSetMemberDescription(final String host, final int port, final String replicaSetName) {
		super(host, port);
		this.replicaSet = new ReplicaSet(replicaSetName);
	}

	public ReplicaSet getReplicaSet() {
		return replicaSet;
	}
}
