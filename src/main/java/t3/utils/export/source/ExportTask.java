package t3.utils.export.source;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import org.pmw.tinylog.Logger;

import app.utils.document.DocumentField;
import t3.utils.ResultHandler;
import t3.utils.pylo.documents.DocumentCursor;
import t3.utils.pylo.documents.DocumentSource;

/**
 * Reads every document of a source on a thread of its own, for an {@link ExportRunner}: each
 * document is handed to the sync consumer as it is read; at the end the handler gets the
 * documents read, the source and the error, if any (null otherwise). The runner's lock is held
 * while reading, so a stop asked for meanwhile ends the read after the current document.
 */
class ExportTask implements Runnable {

    private final ExportRunner runner;
    private final DocumentSource source;
    private final ResultHandler handler;
    private final Consumer sync;
    private final CompletableFuture<List<DocumentField>> future = new CompletableFuture<>();

    ExportTask(ExportRunner runner, DocumentSource source, ResultHandler handler, Consumer sync) {
        this.runner = runner;
        this.source = source;
        this.handler = handler;
        this.sync = sync;
    }

    CompletableFuture getFuture() {
        return future;
    }

    @Override
    public void run() {
        List<DocumentField> documents = new ArrayList<>();
        Exception error = null;
        runner.lock.lock();
        try {
            runner.stopRequested = false;
            DocumentCursor cursor = source.openCursor();
            while (!runner.stopRequested && cursor.hasNext()) {
                DocumentField document = cursor.next();
                documents.add(document);
                sync.accept(document);
            }
        } catch (Exception e) {
            Logger.warn(e, "Reading {} failed", source.getDisplayString());
            error = e;
        } finally {
            runner.lock.unlock();
            try {
                source.close();
            } catch (Exception e) {
                Logger.warn(e, "Could not close {}", source.getDisplayString());
            }
        }
        handler.accept(documents, source, error);
        if (error != null) {
            future.completeExceptionally(error);
        } else {
            future.complete(documents);
        }
    }
}
