/*
 * Merges every read document into one accumulated schema under the session's result lock and
 * republishes it to the session after each merge. Initial documents are merged first. Reading is
 * then paced by session.await(), which decides whether to stop, except for skipLimit reads that
 * skip waiting when the initial merge left the schema unmodified. The session is flagged paused
 * for the whole run.
 */
package t3.utils.scanner;

import java.util.Collection;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.utils.connman.Connection2;
import app.utils.document.DocumentField;
import t3.utils.query.core.PagedQuery;
import t3.utils.schema.ScanJob;
import t3.utils.schema.SchemaScanner;
import app.utils.uuid.DocumentConverter;

class CollectionRetriever extends DocumentRetrieverBase
{
	int skipCount = 0;

	final ScanJob session;
	final DocumentField accumulator;
	final boolean withIndexes;
	final Collection initialDocs;
	final int skipLimit;
	final IndexLoaderImpl scanState;

	CollectionRetriever(IndexLoaderImpl scanState, Connection2 connection, PagedQuery cursor, RetrieverCallback callback,
			ScanJob session, DocumentField accumulator, boolean withIndexes, Collection initialDocs, int skipLimit)
	{
		super(connection, cursor, callback);
		this.scanState = scanState;
		this.session = session;
		this.accumulator = accumulator;
		this.withIndexes = withIndexes;
		this.initialDocs = initialDocs;
		this.skipLimit = skipLimit;
	}

	@Override
	protected void onDocument(DocumentField field, Document doc)
	{
		if(field == null) {
			field = DocumentConverter.toRootField(doc);
		}

		synchronized(session.getResult()) {
			if(field != null) {
				SchemaScanner.merge(accumulator, field, withIndexes);
			}

			++scanState.maxDepth;
			session.setSchema(accumulator);
		}

		super.onDocument(field, doc);
	}

	@Override
	protected boolean isLimitReached() throws InterruptedException
	{
		// E.g. skipLimit 5: the first five checks return false at once, the sixth blocks in
		// session.await().
		if(skipCount > 0) {
			--skipCount;
			return false;
		}

		return session.await();
	}

	@Override
	public void run()
	{
		session.setPaused(true);

		try {
			if(initialDocs != null && !initialDocs.isEmpty()) {
				synchronized(session.getResult()) {
					for(Object doc : initialDocs) {
						SchemaScanner.merge(accumulator, (DocumentField)doc, withIndexes);
					}

					session.setSchema(accumulator);
				}
			}

			if(!accumulator.isModified()) {
				skipCount = skipLimit;
			}

			// With no pending skips and an unfinished session, nothing is read and the session is
			// marked not cancelled.
			if(skipCount <= 0 && !session.isFinished()) {
				session.setCancelled(false);
			}
			else {
				super.run();
			}
		}
		catch(Exception e) {
			Logger.error(e, "Problem with DocumentRetriever");
		}

		// Reached after any Exception too, since it is caught and logged above.
		session.setPaused(false);
	}
}
