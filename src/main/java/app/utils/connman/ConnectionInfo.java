package app.utils.connman;

/**
 * The connection under the name the connection manager uses for a saved entry. All members are in {@link Connection}; see there why the names form one chain.
 */
public abstract class ConnectionInfo extends ConnectionProfile {

	protected ConnectionInfo() {
	}
}
