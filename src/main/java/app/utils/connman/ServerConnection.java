package app.utils.connman;

/**
 * The connection under the name the collection tabs and scanners use. All members are in {@link Connection}; see there why the names form one chain.
 */
public abstract class ServerConnection extends MongoConnection {

	protected ServerConnection() {
	}
}
