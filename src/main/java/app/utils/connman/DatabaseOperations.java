package app.utils.connman;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import org.bson.Document;

import app.utils.document.DocumentField;
import app.utils.uuid.DocumentConverter;

/**
 * Reads database-level command replies (dbStats) of a connection off the UI thread; the result or
 * the failure goes to the callbacks on the reading thread.
 */
public class DatabaseOperations {

	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
		final Thread t = new Thread(r, "Database command");
		t.setDaemon(true);
		return t;
	});

	private final Connection connection;

	DatabaseOperations(final Connection connection) {
		this.connection = connection;
	}

	public void readDatabaseStats(final String database, final Consumer<DocumentField> onResult,
			final Consumer<Throwable> onError) {
		EXECUTOR.execute(() -> {
			final Document stats;
			try {
				stats = connection.getDatabase(database).runCommand(new Document("dbStats", 1));
			} catch (RuntimeException e) {
				onError.accept(e);
				return;
			}
			onResult.accept(DocumentConverter.toRootField(stats));
		});
	}
}
