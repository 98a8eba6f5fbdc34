/*
 * Drains a MongoDB cursor on a worker thread, turning each document into a numbered DocumentField
 * added to progress, until the cursor is exhausted, a subclass limit is hit, or the thread is
 * interrupted or aborted. The TaskSink then gets onError with a wrapped exception, onInterrupted,
 * or onSuccess with the elapsed time. Subclasses supply isLimitReached, checked before each read,
 * and computeBatchSize. An abort() from another thread reaches the loop through the volatile
 * flags.
 */
package t3.utils.reader;

import com.mongodb.MongoException;
import com.mongodb.MongoInterruptedException;
import com.mongodb.MongoSocketException;

import java.time.Duration;
import java.time.Instant;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import t3.utils.CurrentOpsQuery;
import app.utils.connman.Connection2;
import app.utils.docsview.AsyncTask;
import app.utils.document.DocumentField;
import t3.utils.query.core.PagedQuery;
import app.utils.uuid.DocumentConverter;
import app.utils.uuid.DocumentSerializer;

public abstract class AbstractDocumentReader implements AsyncTask
{
	/** Source connection handle */
	protected final Connection2 connection;

	/** Execution logic for the MongoDB request */
	protected final PagedQuery cursor;

	/** Counter of documents processed from the collection */
	protected int processed = 0;

	/** Receives the outcome of the read */
	private final TaskSink listener;

	protected volatile long position = 0;

	/** Number of documents yielded by the current run */
	protected volatile long yieldedCount = 0;

	/** Collected documents and read statistics */
	protected final CurrentOpsQuery progress;

	/** Run state */
	protected volatile boolean started = false;
	protected volatile boolean stopped = false;

	/** JSON _id formatter */
	private final DocumentSerializer idFormatter = new DocumentSerializer();

	/**
	 * Binds the cursor to the connection, then attaches it once progress is built from it; a null
	 * cursor skips both steps.
	 */
	AbstractDocumentReader(Connection2 connection, PagedQuery cursor, TaskSink listener)
	{
		if(cursor != null && connection != null) {
			cursor.bind(connection);
		}

		this.connection = connection;
		this.cursor = cursor;
		this.listener = listener;
		this.progress = new CurrentOpsQuery(cursor);

		if(this.cursor != null) {
			this.cursor.attach(this.connection);
		}
	}

	private String describeSource()
	{
		return cursor.getDatabaseName() + "." + cursor.getCollectionName() + "@" + connection.getAddress();
	}

	@Override
	public void run()
	{
		int exitCode = 0;
		final Instant start;
		Document doc;

		start = Instant.now();
		// Clearing stopped here means an abort() made before run starts does not end the loop;
		// yieldedCount restarts each run, processed does not.
		started = true;
		stopped = false;
		yieldedCount = 0;

		Logger.debug(getClass().getSimpleName() + " starting " + cursor);

		try {
			position = -2;

			for(;;) {
				// Check for thread interruption or an abort request
				if(Thread.currentThread().isInterrupted() || stopped) {
					exitCode = 1;
					break;
				}

				// Stop at the end of the cursor
				if(!cursor.hasNext()) {
					progress.finishReading();
					closeCursor();
					break;
				}

				// Checked after hasNext, so a reached limit leaves the cursor open and
				// finishReading uncalled while more documents remain.
				if(isLimitReached()) {
					break;
				}

				doc = cursor.nextDocument();
				progress.recordRead();
				++processed;

				DocumentField field = DocumentConverter.toRootField(doc);
				// E.g. the third document with an _id is named "(3) {_id : ...}", one without an
				// _id just "(3)".
				field.setName("(" + processed + ")" + (field.hasField("_id") ?
						" {_id : " + idFormatter.toJson(field.findSelfField()) + "}" : ""));

				progress.addDocument(field);
				++yieldedCount;
			}
		}
		catch(ScanException ex) {
			listener.onError(progress, ex);
			return;
		}
		catch(MongoSocketException e) {
			// MongoSocketException and MongoInterruptedException subclass MongoException, so their
			// catches must come first; each failure message names the db.collection@address
			// source.
			String message = "[" + describeSource() + "] Connection error!";
			listener.onError(progress, new Exception(message, e));
			return;
		}
		catch(MongoInterruptedException e) {
			// An interrupted driver call is treated like an abort and ends as onInterrupted.
			exitCode = 1;
		}
		catch(MongoException e) {
			String message = "[" + describeSource() + "] Database error!";
			listener.onError(progress, new Exception(message, e));
			return;
		}
		catch(IllegalStateException e) {
			Logger.error(e, "Unexpected error: " + e);
			String message = "[" + describeSource() + "] : Connection was closed!";
			listener.onError(progress, new Exception(message, e));
			return;
		}
		catch(Exception e) {
			Logger.error(e, "Unexpected error: " + e);
			String message = "[" + describeSource() + "] : An error occurred while retrieving documents!";
			listener.onError(progress, new Exception(message, e));
			return;
		}
		catch(OutOfMemoryError e) {
			// OutOfMemoryError is the one Error reported to the listener; other Errors propagate
			// with no callback.
			listener.onError(progress, new Exception("Out of heap memory.", e));
			return;
		}
		finally {
			Logger.debug(getClass().getSimpleName() + " returned from " + cursor + " yielding " + yieldedCount + " document(s)");
			// Runs on every exit path, so stopped is true once run returns, whatever the outcome.
			stopped = true;
		}

		if(exitCode != 0) {
			listener.onInterrupted(progress);
			return;
		}

		progress.setDuration(Duration.between(start, Instant.now()));
		listener.onSuccess(progress);
	}

	protected boolean isLimitReached()
	{
		return false;
	}

	private void closeCursor()
	{
		if(cursor != null) {
			cursor.closeCursor();
		}
	}

	@Override
	public boolean isAborted()
	{
		return started;
	}

	@Override
	public boolean isPending()
	{
		return stopped;
	}

	@Override
	public void abort()
	{
		// Only sets the flag; the loop sees it before its next read.
		stopped = true;
	}

	@Override
	public long getTimeout()
	{
		return position;
	}

	@Override
	public long getDeadline()
	{
		return yieldedCount;
	}

	protected abstract int computeBatchSize();
}
