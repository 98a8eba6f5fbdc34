package t3.utils;

import com.mongodb.client.model.Collation;

import org.bson.BsonValue;
import org.bson.Document;

/**
 * BSON values from the Java values of documents, for building queries on the profiler.
 */
public final class BsonConversions
{
	private BsonConversions()
	{
	}

	/**
	 * The BSON form of a value, converted by the driver's default codecs.
	 */
	public static BsonValue toBsonValue(Object value)
	{
		return DocumentConverter.toBsonValue(new Document("value", value)).get("value");
	}

	/** See {@link DocumentConverter#toCollation(Document)}. */
	public static Collation toCollation(Document document) throws CollationException
	{
		return DocumentConverter.toCollation(document);
	}
}
