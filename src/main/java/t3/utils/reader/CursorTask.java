/*
 * Paged reader whose batchSize argument becomes the page size and whose document numbering
 * continues from a caller-given processed count.
 */
package t3.utils.reader;

import app.utils.connman.Connection2;
import t3.utils.query.core.PagedQuery;

public class CursorTask extends PagedReader
{
	public CursorTask(Connection2 connection, PagedQuery cursor, int processed, int batchSize, int limit,
			TaskSink listener)
	{
		super(connection, cursor, listener, batchSize);

		// Continue numbering after the documents already processed
		this.processed = processed;

		progress.setBatchSize(limit);
		progress.setLimit(limit);
	}
}
