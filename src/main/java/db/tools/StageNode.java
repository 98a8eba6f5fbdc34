package db.tools;

import java.util.Optional;

/**
 * Receives what {@link MongoDump#parseOutputLine} reads from mongodump's output lines.
 */
public interface StageNode {

	/** "writing db.coll to path" and the like; the file, when the line names one. */
	void onMessage(String database, String collection, String message, Optional file);

	/** Documents dumped so far of one collection. */
	void onProgress(String database, String collection, long current, long total);

	/** "done dumping db.coll (n documents)": the collection is complete. */
	void onDocumentCount(String database, String collection, String message, long count);

	/** A failure of the dump. */
	void onError(String message);

	/** "dumping users and roles for db". */
	void onRolesFound(String id);

	/** A line no pattern knows. */
	void onUnparsedOutput(String line);

	/** "repair cursor found n documents in db.coll". */
	void onRepairCursor(String database, String collection, long count);

	/** Documents written by a repair of one collection. */
	void onRepairDone(String database, String collection, long count);
}
