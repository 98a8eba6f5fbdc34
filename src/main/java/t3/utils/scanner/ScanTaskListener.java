/*
 * Success reports aborted false, interruption or error true; in each case the schema collected
 * from progress with withIndexes and sampleSize is named database.collection before it reaches the
 * schema handler.
 */
package t3.utils.scanner;

import t3.utils.CurrentOpsQuery;
import app.utils.document.DocumentField;
import t3.utils.schema.SchemaScanListener;
import t3.utils.schema.SchemaScanner;
import t3.utils.reader.TaskSink;

/**
 * ScanTaskListener
 * Builds the schema from the documents read and reports it when the read ends
 */
class ScanTaskListener implements TaskSink
{
	final boolean withIndexes;
	final int sampleSize;
	final String databaseName;
	final String collectionName;

	final SchemaScanListener schemaHandler;
	final IndexLoaderImpl scanState;

	ScanTaskListener(IndexLoaderImpl scanState, boolean withIndexes, int sampleSize, String databaseName,
			String collectionName, SchemaScanListener schemaHandler)
	{
		this.scanState = scanState;
		this.withIndexes = withIndexes;
		this.sampleSize = sampleSize;
		this.databaseName = databaseName;
		this.collectionName = collectionName;
		this.schemaHandler = schemaHandler;
	}

	@Override
	public void onSuccess(CurrentOpsQuery progress) {
		finish(progress, false);
	}

	@Override
	public void onInterrupted(CurrentOpsQuery progress) {
		finish(progress, true);
	}

	@Override
	public void onError(CurrentOpsQuery progress, Throwable exception) {
		// The exception itself is dropped; the handler only learns that the scan was aborted.
		finish(progress, true);
	}

	private void finish(CurrentOpsQuery progress, boolean aborted)
	{
		// Set before the schema is built, so the scanner is re-enabled even if collecting the
		// schema throws.
		scanState.enabled = true;

		DocumentField field = SchemaScanner.collect(progress.getOutput().getDocuments(), withIndexes, sampleSize);
		field.setName(databaseName + "." + collectionName);

		schemaHandler.schemaScanDone(field, aborted);
	}
}
