package app.utils.connman;

import org.pmw.tinylog.Logger;

import com.google.common.util.concurrent.ListenableFuture;
import com.mongodb.MongoException;

/**
 * What the connection tree asks of the server for one of its databases or collections: reading
 * a database's collections and views again, and the collection statistics behind the counts and
 * tooltips.
 */
public final class ConnectionCommands {

	private final Connection connection;

	ConnectionCommands(final Connection connection) {
		this.connection = connection;
	}

	/**
	 * Reads the collections and views of the database from the server into the model; when the
	 * server cannot be read the model keeps what it had.
	 */
	public void refreshDatabase(final String database) {
		try {
			connection.listCollectionNames(database);
		} catch (MongoException | IllegalStateException e) {
			Logger.warn("Could not read the collections of {} on {}: {}", database, connection.getDisplayName(), e.getMessage());
		}
	}

	/** Drops the cached statistics of the collection and reads them again. */
	public void refreshCollection(final String database, final String collection) {
		connection.getStats().invalidate(database, collection);
	}

	/**
	 * The statistics of the collection (a DocumentField), from the cache unless they are missing
	 * or older than a minute.
	 */
	public ListenableFuture getCollectionStats(final String database, final String collection) {
		return connection.getStats().getPairFuture(database, collection);
	}
}
