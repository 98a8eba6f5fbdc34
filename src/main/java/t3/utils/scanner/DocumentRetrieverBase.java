/*
 * Runnable that reads a cursor document by document, names each as a numbered DocumentField with
 * its _id, and passes it with the raw Document to the onDocument hook, which does nothing here.
 * Subclasses decide when to stop through isLimitReached, checked before each read. The run ends
 * with one argument-free callback: onInterrupted for thread interruption, onError for any other
 * caught exception, else onSuccess.
 */
package t3.utils.scanner;

import com.mongodb.MongoException;
import com.mongodb.MongoInterruptedException;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.utils.connman.Connection2;
import app.utils.document.DocumentField;
import t3.utils.query.core.PagedQuery;
import app.utils.uuid.DocumentConverter;
import app.utils.uuid.DocumentSerializer;

abstract class DocumentRetrieverBase implements Runnable
{
	/** Source connection handle */
	protected final Connection2 connection;

	/** Execution logic for the MongoDB request */
	protected final PagedQuery cursor;

	/** Receives the outcome of the read */
	protected RetrieverCallback callback;

	/** JSON _id formatter */
	private final DocumentSerializer idFormatter = new DocumentSerializer();

	public DocumentRetrieverBase(Connection2 connection, PagedQuery cursor, RetrieverCallback callback)
	{
		if(cursor != null && connection != null) {
			cursor.bind(connection);
		}

		this.connection = connection;
		this.cursor = cursor;
		this.callback = callback;
		this.cursor.attach(this.connection);
	}

	@Override
	public void run()
	{
		int exitCode = 0;
		int count;
		Document doc;

		Logger.debug(getClass().getSimpleName() + " starting " + cursor);

		try {
			// The count restarts for every run, so names read "(1) {_id : ...}", "(2) {_id : ...}"
			// and so on.
			count = 0;

			for(;;) {
				if(Thread.currentThread().isInterrupted()) {
					exitCode = 1;
					break;
				}

				if(!cursor.hasNext()) {
					closeCursor();
					break;
				}

				// An InterruptedException thrown here is caught as a general Exception and
				// reported through onError.
				if(isLimitReached()) {
					break;
				}

				doc = cursor.nextDocument();
				++count;

				DocumentField field = DocumentConverter.toRootField(doc);
				field.setName("(" + count + ") {_id : " + idFormatter.toJson(field.findSelfField()) + "}");

				onDocument(field, doc);
			}
		}
		catch(MongoInterruptedException e) {
			 // Caught before MongoException, its supertype, so it ends as onInterrupted.
			 exitCode = 1;
		}
		catch(MongoException e) {
			callback.onError();
			return;
		}
		catch(Exception e) {
			Logger.error(e, "Unexpected error: " + e);
			callback.onError();
			return;
		}
		finally {
			Logger.debug(getClass().getSimpleName() + " returned from " + cursor);
		}

		if(exitCode != 0) {
			callback.onInterrupted();
			return;
		}

		callback.onSuccess();
	}

	protected abstract boolean isLimitReached() throws InterruptedException;

	private void closeCursor()
	{
		if(cursor != null) {
			cursor.closeCursor();
		}
	}

	protected void onDocument(DocumentField field, Document doc)
	{
	}
}
