package app.utils.connman;

/**
 * The connection under the name the editors and tabs use for the connection they work on. All members are in {@link Connection}; see there why the names form one chain.
 */
public abstract class ActiveConnection extends ConnectionContext {

	protected ActiveConnection() {
	}
}
