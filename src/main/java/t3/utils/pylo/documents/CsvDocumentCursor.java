/*
 * Reads CSV records on a background thread and hands them to the caller through a bounded queue.
 * The reader thread starts lazily, on the first hasNext or next call. It processes all records
 * through the callback built from Command, then puts an end marker, even after a failure, so a
 * waiting take returns. hasNext moves one queued item into current and next hands it out, so each
 * next needs a hasNext before it. Exceptions on the reader thread are stored in error and rethrown
 * on the caller's thread as ValidationException.
 */
package t3.utils.pylo.documents;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicLong;

import t3.utils.NamedThread;
import app.utils.document.DocumentField;
import t3.utils.export.csv.ResourceType;
import t3.utils.transfer.ValidationException;

class CsvDocumentCursor implements DocumentCursor {
    final BlockingQueue queue;
    private DocumentValue current;
    private boolean started;
    /**
     * Written by the reader thread and read by the caller; volatile makes that write visible
     * across threads.
     */
    private volatile Exception error;
    private AtomicLong position;

    private final ResourceType callback;

    final FileImporter source;

    CsvDocumentCursor(FileImporter source) {
        this.source = source;
        // Capacity ten bounds how much can wait for the consumer; a put into a full queue blocks
        // until the consumer takes.
        queue = new ArrayBlockingQueue(10);
        current = null;
        started = false;
        error = null;
        position = new AtomicLong(0);
        callback = new Command(this);
    }

    private void startReader() {
        started = true;

        source.thread = new NamedThread(() -> {
            try {
                source.csvReader.init();
                source.csvReader.processAllRecords(callback);
            } catch (Exception ex) {
                error = ex;
            }

            try {
                queue.put(DocumentValue.endMarker());
            } catch (InterruptedException e) {
                // An interrupt while putting the end marker is recorded, so the consumer's next
                // check throws instead of waiting.
                error = e;
            }
        }, FileImporter.class.getSimpleName() + " - call DocumentReaderFromCsv.processAllRecords");
        source.thread.start();
    }

    @Override
    public boolean hasNext() {
        if (!started) {
            startReader();
        }

        //if we have at least one document ready, we can proceed.
        //If not, we transfer one from the queue.
        if (current == null) {
            try {
                // Blocks until the reader thread queues something; an interrupt leaves current
                // null but sets error, so the check below throws before current is used.
                current = (DocumentValue) queue.take();
            } catch (InterruptedException e) {
                error = e;
            }
        }

        if (error != null) {
            throw new ValidationException(error);
        }

        // Ends at the end marker or when source.remaining reaches zero; remaining is only
        // decremented in next, so a negative value never reaches zero and sets no limit.
        return (!current.terminator && source.remaining != 0);
    }

    @Override
    public DocumentField next() {
        if (!started) {
            startReader();
        }

        DocumentField next = current.document;

        //the next document might not be ready, so we should set the current document to null
        current = null;

        if (error != null) {
            throw new ValidationException(error);
        }

        position.incrementAndGet();
        source.remaining--;

        return next;
    }

    @Override
    public long position() {
        // Reports the CSV reader's own position, not the count kept in the position field.
        return source.csvReader.getPosition();
    }
}
