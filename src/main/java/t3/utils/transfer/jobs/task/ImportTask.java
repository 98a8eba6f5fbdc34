package t3.utils.transfer.jobs.task;

import org.pmw.tinylog.Logger;

import app.utils.docsview.AsyncTask;
import app.utils.document.DocumentField;
import t3.utils.jobs.transfer.sink.DocumentValue;
import t3.utils.jobs.transfer.sink.ImportSinkTask;
import t3.utils.pylo.documents.DocumentCursor;
import t3.utils.pylo.documents.DocumentSource;
import t3.utils.transfer.pipeline.sink.ImportContext;
import t3.utils.transfer.pipeline.sink.ImportSinkSource;

/**
 * One transfer: reads every document of a source and hands it to a sink (a collection, a file
 * writer, a masking step...). Runs on an executor; the listener set with setSink hears the
 * outcome. getTimeout and getDeadline carry the two counters the progress pane polls (see
 * TaskHandle2): the cursor position and the documents read.
 */
public class ImportTask implements AsyncTask {

    private final DocumentSource source;
    private final ImportSinkSource target;
    private ImportSinkTask listener;
    private volatile boolean aborted;
    private volatile boolean pending = true;
    private volatile long read;
    private volatile DocumentCursor cursor;

    public ImportTask(DocumentSource source, ImportSinkSource target) {
        this.source = source;
        this.target = target;
    }

    /** The listener told of the outcome; without one the outcome is only logged. */
    public void setSink(ImportSinkTask listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        ImportContext context = new ImportContext();
        try {
            target.start();
            cursor = source.openCursor();
            while (!aborted && cursor.hasNext()) {
                DocumentField document = cursor.next();
                context.addRead();
                read = context.getRead();
                target.accept(document, context);
            }
            if (aborted) {
                if (listener != null) {
                    listener.onAborted(result(context));
                }
                return;
            }
            target.finish(context);
            if (listener != null) {
                listener.onCompleted(result(context));
            } else {
                Logger.info("{} -> {} document(s) transferred", source.getDisplayString(), context.getRead());
            }
        } catch (Throwable t) {
            Logger.warn(t, "Transfer from {} failed", source.getDisplayString());
            if (listener != null) {
                listener.onFailed(result(context), t);
            }
        } finally {
            pending = false;
            target.close();
            try {
                source.close();
            } catch (Exception e) {
                Logger.warn(e, "Could not close {}", source.getDisplayString());
            }
        }
    }

    private static DocumentValue result(ImportContext context) {
        return new DocumentValue((int) context.getRead(), (int) context.getSkipped(), (int) context.getReplaced(), null);
    }

    @Override
    public boolean isAborted() {
        return aborted;
    }

    @Override
    public boolean isPending() {
        return pending;
    }

    /** Stops after the document being written; what was written stays. */
    @Override
    public void abort() {
        aborted = true;
    }

    /** The cursor position, 0 before the source is opened. */
    @Override
    public long getTimeout() {
        DocumentCursor current = cursor;
        return current == null ? 0 : current.position();
    }

    /** Documents read so far. */
    @Override
    public long getDeadline() {
        return read;
    }
}
