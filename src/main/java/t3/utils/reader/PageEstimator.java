/*
 * Static helpers for sizing cursor batches: one turns a latency into a bandwidth estimate, the
 * other checks a collection-stats pair and unpacks it into an ActionResult or null.
 */
package t3.utils.reader;

import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import t3.utils.ActionResult;
import app.utils.document.DocumentField;

public final class PageEstimator
{
	private PageEstimator()
	{
	}

	public static int estimateBandwidth(long latency)
	{
		final double MY_MAGIC_WEIGHT = 1.1;
		latency = Math.max(latency, 1);
		// This is latency^(-1/1.1) * 102400, never below 100; e.g. 1 ms gives 102400, 10 ms gives
		// 12624 and 100 ms gives 1556.
		long bandwidth = Math.round(Math.pow(10.0, -Math.log10(latency) / MY_MAGIC_WEIGHT) * 100 * 1024);
		bandwidth = Math.max(100, bandwidth);

		Logger.debug(String.format("given latency of %d ms, bandwidth estimate is %d KB/sec",
				latency, bandwidth));

		return (int) bandwidth;
	}

	@SuppressWarnings("unchecked")
	public static ActionResult toPageStats(Pair pair)
	{
		DocumentField doc;
		long count;
		long avgObjSize;
		int latency;

		// Any missing, non-numeric or out-of-range value yields null, which estimateDocsPerBatch
		// answers with the plain page size.
		if(pair == null) {
			return null;
		}

		doc = (DocumentField)pair.getFirst();
		if(doc == null) {
			return null;
		}

		if(doc.getField("count") == null || !(doc.getField("count").getValue() instanceof Number)) {
			return null;
		}

		count = ((Number)doc.getField("count").getValue()).longValue();
		if(count <= 0) {
			return null;
		}

		if(doc.getField("avgObjSize") == null || !(doc.getField("avgObjSize").getValue() instanceof Number)) {
			return null;
		}

		avgObjSize = ((Number)doc.getField("avgObjSize").getValue()).longValue();
		if(avgObjSize <= 0 || avgObjSize > 16 * 1024 * 1024) {
			return null; // 16 MB overflow, reject it
		}

		latency = (Integer)pair.getSecond();
		if(latency < 0) {
			return null;
		}

		return new ActionResult(count, (int)avgObjSize, latency);
	}
}
