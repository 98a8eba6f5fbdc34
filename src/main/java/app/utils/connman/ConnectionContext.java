package app.utils.connman;

/**
 * The connection under the name the import units validate against. All members are in {@link Connection}; see there why the names form one chain.
 */
public abstract class ConnectionContext extends DatabaseConnection {

	protected ConnectionContext() {
	}
}
