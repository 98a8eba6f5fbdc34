/*
 * Holds mutable bookkeeping for one SqlDocumentWriter: a sequence, a batch size, a retry count and
 * an SqlExecutionException.
 */
package t3.utils.sqlexport;

import app.veltavio.SqlExecutionException;

class ExportState {
	
	ExportState(SqlDocumentWriter context) {
		this.source = context;
	}
	
	final SqlDocumentWriter source;

	long sequence;
	int batchSize;
	int retryCount;
	SqlExecutionException sqlType;
}
