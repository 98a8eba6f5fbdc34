package app.utils.connman;

/**
 * The connection under its last name, the only one that is created: the store, the pool and the
 * dialogs make Connection3 objects, so each is also every other connection type. All members are
 * in {@link Connection}.
 */
public class Connection3 extends ConnectionInfo {

	/** A new connection to localhost:27017 without authentication, with a fresh id. */
	public Connection3() {
	}
}
