package t3.utils.connman.toolinfo;

/**
 * A located MongoDB tool executable (mongodump, mongorestore) that was run to read its version.
 */
public interface ToolInstance {

	/** The version the tool reported, e.g. "100.9.4". */
	String getVersion();
}
