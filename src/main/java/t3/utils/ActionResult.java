package t3.utils;

/**
 * Three values passed together. The connection tree uses them as the target of an action
 * (connection, database name, collection name); page estimation as collection statistics
 * (document count, average object size, latency). Both views name the same three slots.
 */
public class ActionResult
{
	public final Object connection;
	public final Object databaseName;
	public final Object collectionName;

	public final Object count;
	public final Object avgObjSize;
	public final Object latency;

	public ActionResult(Object first, Object second, Object third)
	{
		this.connection = first;
		this.databaseName = second;
		this.collectionName = third;
		this.count = first;
		this.avgObjSize = second;
		this.latency = third;
	}
}
