package t3.utils;

import com.mongodb.client.model.Collation;

import org.bson.Document;

/**
 * Driver options built from documents the user entered.
 */
public final class MongoHelpers
{
	private MongoHelpers()
	{
	}

	/** See {@link IndexNames#fromKeys(Document)}. */
	public static String generateIndexName(Document keys)
	{
		return IndexNames.fromKeys(keys);
	}

	/** See {@link DocumentConverter#toCollation(Document)}. */
	public static Collation toCollation(Document document) throws CollationException
	{
		return DocumentConverter.toCollation(document);
	}
}
