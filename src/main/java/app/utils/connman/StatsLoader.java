package app.utils.connman;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import org.bson.Document;

import app.utils.document.DocumentField;
import app.utils.uuid.DocumentConverter;

/**
 * Reads collection statistics (the collStats command) off the UI thread for a connection's
 * {@link ServerStatsCache}; the result or the failure goes to the callbacks on the reading thread.
 */
public class StatsLoader {

	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
		final Thread t = new Thread(r, "Collection stats");
		t.setDaemon(true);
		return t;
	});

	/**
	 * The statistics of the collection a cache key names: "database.collection" (a database name
	 * holds no dot, so the first one ends it).
	 */
	public void loadStats(final Connection connection, final String key, final Consumer<DocumentField> onSuccess,
			final Consumer<Throwable> onFailure) {
		final int dot = key.indexOf('.');
		if (dot <= 0) {
			onFailure.accept(new IllegalArgumentException("Not a collection key: " + key));
			return;
		}
		loadCollectionStats(connection, key.substring(0, dot), key.substring(dot + 1), onSuccess, onFailure);
	}

	public void loadCollectionStats(final Connection connection, final String database, final String collection,
			final Consumer<DocumentField> onSuccess, final Consumer<Throwable> onFailure) {
		EXECUTOR.execute(() -> {
			final Document stats;
			try {
				stats = connection.getDatabase(database).runCommand(new Document("collStats", collection));
			} catch (RuntimeException e) {
				onFailure.accept(e);
				return;
			}
			onSuccess.accept(DocumentConverter.toRootField(stats));
		});
	}
}
