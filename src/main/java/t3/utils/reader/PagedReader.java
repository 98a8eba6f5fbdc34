/*
 * Stops each run after pageSize documents and sizes the cursor batch from collection statistics.
 * Fetch time per page is derived from measured latency and an estimated bandwidth. As many whole
 * pages as fit a 500 ms budget, capped near 10 MB, then make up one batch. Missing stats or a
 * latency of 500 ms or more fall back to one page.
 */
package t3.utils.reader;

import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import t3.utils.ActionResult;
import app.utils.connman.Connection2;
import t3.utils.query.core.PagedQuery;

public class PagedReader extends AbstractDocumentReader
{
	/** Time budget for fetching one batch, in milliseconds */
	private static final int MAX_PAGE_MSECS = 500;

	/** Chunk limit, in documents */
	private final int pageSize;

	public PagedReader(Connection2 connection, PagedQuery cursor, TaskSink listener, int pageSize)
	{
		super(connection, cursor, listener);

		// Must be set before computeBatchSize, which reads it; a non-positive pageSize skips the
		// estimate and goes to the cursor unchanged.
		this.pageSize = pageSize;

		int batchSize = pageSize;
		if(batchSize > 0) {
			batchSize = computeBatchSize();
		}

		cursor.setBatchSize(batchSize);
	}

	@Override
	protected boolean isLimitReached()
	{
		// With pageSize 0 or less this is true before the first read, so a run yields nothing.
		return (yieldedCount >= pageSize);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected int computeBatchSize()
	{
		Pair pair = connection.getStats().getStats(cursor.getDatabaseName(), cursor.getCollectionName(), 3000);

		return estimateDocsPerBatch(cursor.getDatabaseName(), cursor.getCollectionName(),
				pair, pageSize);
	}

	public static int estimateDocsPerBatch(String databaseName, String collectionName, Pair pair, int pageSize)
	{
		assert pageSize > 0;

		long count;
		int avgObjSize;
		int pageBytes;
		int bandwidth;
		int pageMsecs;
		double pageSecs;
		int pagesPerBatch;
		int latency;

		ActionResult stats = PageEstimator.toPageStats(pair);
		if(stats == null) {
			return pageSize;
		}

		count = (Long)stats.count;
		avgObjSize = (Integer)stats.avgObjSize;
		latency = (Integer)stats.latency;

		// Too slow a connection: keep the plain page size
		if(latency >= MAX_PAGE_MSECS) {
			return pageSize;
		}

		pageBytes = pageSize * avgObjSize;
		bandwidth = PageEstimator.estimateBandwidth(latency);

		Logger.debug(String.format(
				"statistics for %s.%s: total document count = %d, average document size = %d, page size = %d, bytes per page = %d",
				databaseName, collectionName,
				count, avgObjSize, pageSize, pageBytes));

		pageMsecs = MAX_PAGE_MSECS - latency;
		pageSecs = pageBytes / (bandwidth * 1024.0);

		// Estimated number of pages that would take at most half a second to fetch
		pagesPerBatch = (int)Math.max((long)Math.floor(pageMsecs / (pageSecs * 1000)), 1L);
		// Cap a batch at about 10 MB
		if(pagesPerBatch * pageBytes > 10000000) {
			// E.g. 1000000-byte pages at 1 ms latency give 52 pages, over 10 MB, so the batch
			// becomes 10 pages.
			pagesPerBatch = Math.max(10000000 / pageBytes, 1);
		}

		Logger.debug(String.format("by our estimate, %d page(s) will yield %d document(s) = %d byte(s) and take %.03f second(s) to fetch",
				pagesPerBatch, pagesPerBatch * pageSize, pagesPerBatch * pageBytes, pagesPerBatch * pageSecs));

		return pagesPerBatch * pageSize;
	}
}
