package app.utils.connman;

/**
 * The connection under the name most tabs and services use. All members are in {@link Connection}; see there why the names form one chain.
 */
public abstract class Connection2 extends Connection {

	protected Connection2() {
	}
}
