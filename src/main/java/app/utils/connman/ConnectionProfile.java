package app.utils.connman;

/**
 * The connection under the name the script runner and compare panel use for its settings. All members are in {@link Connection}; see there why the names form one chain.
 */
public abstract class ConnectionProfile extends ConnectionConfig {

	protected ConnectionProfile() {
	}
}
