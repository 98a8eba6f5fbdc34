/*
 * Paged reader where pageSize alone drives stopping and batch sizing; batchSize and limit are only
 * recorded on progress.
 */
package t3.utils.reader;

import app.utils.connman.Connection2;
import t3.utils.query.core.PagedQuery;

public class PageTask extends PagedReader
{
	public PageTask(Connection2 connection, PagedQuery cursor, int batchSize, int limit, int pageSize, TaskSink listener)
	{
		super(connection, cursor, listener, pageSize);
		progress.setBatchSize(batchSize);
		progress.setLimit(limit);
	}
}
