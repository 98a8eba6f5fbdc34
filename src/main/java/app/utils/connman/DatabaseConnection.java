package app.utils.connman;

/**
 * The connection under the name the schema analysis uses. All members are in {@link Connection}; see there why the names form one chain.
 */
public abstract class DatabaseConnection extends Connection2 {

	protected DatabaseConnection() {
	}
}
