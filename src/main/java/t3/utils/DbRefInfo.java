package t3.utils;

/**
 * Where a DBRef points: the referenced document's _id, database and collection.
 */
public class DbRefInfo
{
	public Object id;
	public String databaseName;
	public String collectionName;

	public DbRefInfo(Object id, String databaseName, String collectionName)
	{
		this.id = id;
		this.databaseName = databaseName;
		this.collectionName = collectionName;
	}
}
