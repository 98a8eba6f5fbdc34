/*
 * Reader for a single-document FindQuery: the constructor rejects any limit other than 1 with
 * IllegalArgumentException and fixes the cursor batch size to 1.
 */
package t3.utils.reader;

import app.utils.connman.Connection2;
import t3.utils.queries.find.FindQuery;

public class FindTask extends AbstractDocumentReader
{
	public FindTask(Connection2 connection, FindQuery query, TaskSink listener)
	{
		super(connection, query, listener);
		if(query.getLimit() != 1) {
			throw new IllegalArgumentException("expected limit(1)");
		}
		cursor.setBatchSize(computeBatchSize());
	}

	@Override
	protected int computeBatchSize()
	{
		return 1;
	}
}
