package app.utils.connman;

/**
 * The connection under the name the connection controller and the import units use. All members are in {@link Connection}; see there why the names form one chain.
 */
public abstract class MongoConnection extends ActiveConnection {

	protected MongoConnection() {
	}
}
