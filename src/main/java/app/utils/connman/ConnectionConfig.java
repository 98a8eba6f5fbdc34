package app.utils.connman;

/**
 * The connection under the name the shells and export selections use for its settings. All members are in {@link Connection}; see there why the names form one chain.
 */
public abstract class ConnectionConfig extends ServerConnection {

	protected ConnectionConfig() {
	}
}
