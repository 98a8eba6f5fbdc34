package app.utils.connman;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import org.bson.Document;

import app.utils.document.DocumentField;
import app.utils.uuid.DocumentConverter;
import t3.utils.CurrentOpsQuery;

/**
 * Reads the replies of server commands (serverStatus, buildInfo and the commands of the statistics
 * tabs) off the UI thread. Each reply document becomes one document of a finished result; the result
 * or the failure goes to the callbacks on the reading thread, so the callers post back to the UI.
 */
public class ServerOperations {

	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
		final Thread t = new Thread(r, "Server command");
		t.setDaemon(true);
		return t;
	});

	public void readServerStatus(final Connection connection, final Consumer<CurrentOpsQuery> onResult,
			final Consumer<Throwable> onError) {
		readCommand(connection, "admin", new Document("serverStatus", 1), "server status", onResult, onError);
	}

	public void readBuildInfo(final Connection connection, final Consumer<CurrentOpsQuery> onResult,
			final Consumer<Throwable> onError) {
		readCommand(connection, "admin", new Document("buildInfo", 1), "build info", onResult, onError);
	}

	/** Runs the command on the database; the reply is shown as "(1) {label}". */
	public void readCommand(final Connection connection, final String database, final Document command,
			final String label, final Consumer<CurrentOpsQuery> onResult, final Consumer<Throwable> onError) {
		readDocuments(connection, () -> List.of(connection.getDatabase(database).runCommand(command)),
				List.of(label), onResult, onError);
	}

	/**
	 * Reads the documents the reader returns; the n-th is named "(n) {label}" with the n-th label
	 * (the last label for the rest).
	 */
	public void readDocuments(final Connection connection, final java.util.function.Supplier<List<Document>> reader,
			final List<String> labels, final Consumer<CurrentOpsQuery> onResult, final Consumer<Throwable> onError) {
		EXECUTOR.execute(() -> {
			final long start = System.nanoTime();
			final CurrentOpsQuery result = new CurrentOpsQuery();
			try {
				int n = 0;
				for (Document document : reader.get()) {
					DocumentField field = DocumentConverter.toRootField(document);
					String label = labels.get(Math.min(n, labels.size() - 1));
					field.setName("(" + (++n) + ") {" + label + "}");
					result.addDocument(field);
					result.recordRead();
				}
			} catch (RuntimeException e) {
				onError.accept(e);
				return;
			}
			result.finishReading();
			result.setDuration(Duration.ofNanos(System.nanoTime() - start));
			onResult.accept(result);
		});
	}
}
