/*
 * Starts ExportTask runs for a document source on new named threads and lets a caller request a
 * stop. start returns the task's future, while startAsync returns nothing. The recursive and
 * compressed settings are chained setters on the shared runner, which each task receives.
 */
package t3.utils.export.source;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Consumer;

import t3.utils.NamedThread;
import t3.utils.ResultHandler;
import t3.utils.pylo.documents.DocumentSource;

public class ExportRunner {

    ReentrantLock lock = new ReentrantLock();
    volatile boolean stopRequested = false;

    boolean recursive = false;
    boolean compressed = false;

    public synchronized CompletableFuture start(DocumentSource source, ResultHandler handler, Consumer sync) {
        ExportTask task = new ExportTask(this, source, handler, sync);
        startThread(task);

        return task.getFuture();
    }

    private static void startThread(ExportTask task) {
        new NamedThread(task, "SchemaScannableExportSource::getSchema").start();
    }

    public synchronized void startAsync(DocumentSource source, ResultHandler handler, Consumer sync) {
        ExportTask task = new ExportTask(this, source, handler, sync);
        startThread(task);
    }

    public void stop() {
        // The flag is set only while some thread holds the lock, so a stop call at any other time
        // is dropped rather than kept for a later run.
        if (lock.isLocked()) {
            stopRequested = true;
        }
    }

    public ExportRunner setRecursive(boolean recursive) {
        this.recursive = recursive;
        return this;
    }

    public ExportRunner setCompressed(boolean compressed) {
        this.compressed = compressed;
        return this;
    }

}
