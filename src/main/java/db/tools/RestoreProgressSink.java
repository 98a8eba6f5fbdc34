package db.tools;

import app.utils.docsview.MessageLevel;

/**
 * Receives what {@link MongoRestorer#parseOutputLine} reads from mongorestore's output lines.
 */
public interface RestoreProgressSink {

	/** A status or warning about one collection. */
	void onCollectionMessage(String db, String coll, String message, MessageLevel level);

	/** A message about the restore as a whole, e.g. an error without a namespace. */
	void onMessage(String message, MessageLevel level);

	/** Bytes restored so far of one collection. */
	void onProgress(String db, String coll, long done, long total);

	/** A failure of the restore. */
	void onError(String message);

	/**
	 * A collection finished: the tool's message with the counts of restored and failed documents
	 * as printed (the failed count may be null).
	 */
	void onFormattedProgress(String database, String collection, String message, String currentDocs, String totalDocs);

	/** A step of the whole run, or an output line no pattern knows. */
	void onGlobalMessage(String message, MessageLevel level);
}
