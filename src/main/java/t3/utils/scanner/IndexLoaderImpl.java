package t3.utils.scanner;

import java.util.Collection;

import org.bson.Document;

import t3.utils.NamedThread;
import app.utils.connman.Connection2;
import app.utils.document.DocumentField;
import t3.utils.properties.EntryPosition;
import t3.utils.query.model.FindQuery;
import t3.utils.schema.ScanJob;
import t3.utils.schema.SchemaScanListener;
import t3.utils.schema.SchemaScanner;
import t3.utils.reader.PagedReader;

/**
 * IndexLoaderImpl
 * Scans a mongoDB collection and parses the document list to extract the schema
 */
public class IndexLoaderImpl extends SchemaScanner
{
	/**
	 * Both fields are replaced on every scan; an earlier thread is not stopped here.
	 */
	private Thread thread = null;
	private Runnable runnable = null;

	/* Reads the newest documents of a collection in a background thread and reports their schema */
	@Override
	public void scan(Connection2 connection, String databaseName, String collectionName, int pageSize,
			boolean withIndexes, SchemaScanListener schemaHandler, int sampleSize)
	{
		if(connection == null) {
			return;
		}

		// Stays false until the listener finishes. A null connection returns before this point,
		// leaving enabled unchanged, and no callback fires.
		enabled = false;

		// Reads the newest documents first by descending _id, limited to pageSize.
		final Document sortKey = new Document("_id", -1);
		final FindQuery query = FindQuery.of(connection, databaseName, collectionName).sort(sortKey).limit(pageSize);

		// pageSize is also the reader's page size. When it is positive, the cursor batch is
		// estimated from the collection statistics.
		runnable = new PagedReader(connection, query, new ScanTaskListener(this,
				withIndexes, sampleSize, databaseName, collectionName, schemaHandler), pageSize);

		thread = new NamedThread(runnable, "SchemaScannerMongoDB::readAndScanDocuments");
		thread.start();
	}

	/* Keeps scanning the collection from the given end in a background thread */
	@Override
	@Deprecated
	public void scan(Connection2 connection, String databaseName, String collectionName, boolean withIndexes,
			ScanJob session, Collection initialDocs, int skipLimit, EntryPosition position)
	{
		enabled = false;

		final DocumentField accumulator = new DocumentField();
		// LAST_ENTRIES reads newest first and any other position reads in ascending order. There
		// is no limit, so the read lasts until await stops it or the cursor ends.
		final Document sortKey = new Document("_id", position == EntryPosition.LAST_ENTRIES? -1 : 1);
		final FindQuery query = FindQuery.of(connection, databaseName, collectionName).sort(sortKey);

		runnable = new CollectionRetriever(this, connection, query, new CallbackAdapter(this, session),
				session, accumulator, withIndexes, initialDocs, skipLimit);

		thread = new NamedThread(runnable, "SchemaScannerMongoDB::LiveReadAndScanDocuments");
		thread.start();
	}
}
