package app.utils.connman;

import t3.utils.connman.socket.ConnectionPool;

/**
 * The connection under the name the connection controller and the import units use. All members
 * are in {@link Connection}; see there why the names form one chain.
 */
public abstract class MongoConnection extends ActiveConnection {

	protected MongoConnection() {
	}

	/** Before everything is reconnected: the connects still under way are cancelled and forgotten. */
	public static void clearPendingState() {
		ConnectionPool.getInstance().clearPending();
	}
}
