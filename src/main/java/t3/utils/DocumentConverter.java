package t3.utils;

import com.mongodb.AggregationOptions;
import com.mongodb.DBRef;
import com.mongodb.MongoClientSettings;
import com.mongodb.client.model.Collation;
import com.mongodb.client.model.CollationAlternate;
import com.mongodb.client.model.CollationCaseFirst;
import com.mongodb.client.model.CollationMaxVariable;
import com.mongodb.client.model.CollationStrength;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import org.bson.BsonDbPointer;
import org.bson.BsonDocument;
import org.bson.BsonValue;
import org.bson.Document;
import org.bson.codecs.DecoderContext;
import org.bson.codecs.DocumentCodec;
import org.bson.conversions.Bson;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;

/**
 * Conversions between the driver's document types and the options the application builds from
 * documents (collations, aggregation options, hints), and path look-ups in documents.
 */
public final class DocumentConverter
{
	private static final JsonWriterSettings RELAXED = JsonWriterSettings.builder().outputMode(JsonMode.RELAXED).build();

	private DocumentConverter()
	{
	}

	// =================================================
	// == Document types
	// =================================================

	public static BsonDocument toBsonValue(Document document)
	{
		return document.toBsonDocument(BsonDocument.class, MongoClientSettings.getDefaultCodecRegistry());
	}

	public static Document fromBsonDocument(BsonDocument document)
	{
		return new DocumentCodec().decode(document.asBsonReader(), DecoderContext.builder().build());
	}

	/** Same as {@link #fromBsonDocument(BsonDocument)}. */
	public static Document convert(BsonDocument document)
	{
		return fromBsonDocument(document);
	}

	/** Same as {@link #toBsonValue(Document)}. */
	public static BsonDocument convert(Document document)
	{
		return toBsonValue(document);
	}

	/**
	 * A copy in which nested maps are documents and values have their BSON types, as a document
	 * read from the server has.
	 */
	public static Document normalize(Document document)
	{
		return fromBsonDocument(toBsonValue(document));
	}

	/** Same as {@link #normalize(Document)}. */
	public static Document toDocument(Document document)
	{
		return normalize(document);
	}

	/** A query filter for the driver. */
	public static Bson toFilter(Document document)
	{
		return toBsonValue(document);
	}

	/** Relaxed extended JSON, as the shell shows documents. */
	public static String toJson(Document document)
	{
		return document.toJson(RELAXED);
	}

	public static DBRef toDbRef(BsonDbPointer pointer)
	{
		String namespace = pointer.getNamespace();
		int dot = namespace.indexOf('.');
		return dot < 0 ? new DBRef(namespace, pointer.getId()) : new DBRef(namespace.substring(0, dot), namespace.substring(dot + 1), pointer.getId());
	}

	/**
	 * The error message of a failed command reply: its errmsg, else the reply itself.
	 */
	public static String errorMessage(Document reply)
	{
		Object message = reply.get("errmsg");
		return message != null ? message.toString() : "Command failed: " + toJson(reply);
	}

	// =================================================
	// == Fields
	// =================================================

	public static Object getField(Document document, String key)
	{
		return document.get(key);
	}

	/**
	 * The value at the path of nested documents, or the default when a step is missing or the
	 * value is not of the type.
	 */
	public static <T> T get(Document document, List<String> path, Class<T> type, T defaultValue)
	{
		Object value = document;
		for (String key : path)
		{
			if (!(value instanceof Map))
			{
				return defaultValue;
			}
			value = ((Map<?, ?>) value).get(key);
		}
		return type.isInstance(value) ? type.cast(value) : defaultValue;
	}

	/** Same as {@link #get(Document, List, Class, Object)}. */
	public static Object getValue(Document document, List<String> path, Class<?> type, Object defaultValue)
	{
		Object value = get(document, path, Object.class, null);
		return type.isInstance(value) ? value : defaultValue;
	}

	/**
	 * Removes the field at a dotted path; missing steps are ignored.
	 */
	public static void removeKey(Document document, String path)
	{
		String[] keys = path.split("\\.");
		Object current = document;
		for (int i = 0; i < keys.length - 1; i++)
		{
			if (!(current instanceof Map))
			{
				return;
			}
			current = ((Map<?, ?>) current).get(keys[i]);
		}
		if (current instanceof Map)
		{
			((Map<?, ?>) current).remove(keys[keys.length - 1]);
		}
	}

	// =================================================
	// == Options
	// =================================================

	/**
	 * Builds a collation from its document form, e.g. {locale: "en", strength: 2}.
	 *
	 * @throws CollationException for an unknown option or a value of the wrong type
	 */
	public static Collation toCollation(Document document) throws CollationException
	{
		Collation.Builder builder = Collation.builder();
		try
		{
			for (Map.Entry<String, Object> entry : document.entrySet())
			{
				Object value = entry.getValue();
				switch (entry.getKey())
				{
					case "locale":
						builder.locale((String) value);
						break;
					case "caseLevel":
						builder.caseLevel((Boolean) value);
						break;
					case "caseFirst":
						builder.collationCaseFirst(CollationCaseFirst.fromString((String) value));
						break;
					case "strength":
						builder.collationStrength(CollationStrength.fromInt(((Number) value).intValue()));
						break;
					case "numericOrdering":
						builder.numericOrdering((Boolean) value);
						break;
					case "alternate":
						builder.collationAlternate(CollationAlternate.fromString((String) value));
						break;
					case "maxVariable":
						builder.collationMaxVariable(CollationMaxVariable.fromString((String) value));
						break;
					case "normalization":
						builder.normalization((Boolean) value);
						break;
					case "backwards":
						builder.backwards((Boolean) value);
						break;
					default:
						throw new CollationException("Unknown collation option: " + entry.getKey());
				}
			}
		}
		catch (ClassCastException | IllegalArgumentException | NullPointerException e)
		{
			throw new CollationException("Invalid collation: " + toJson(document), e);
		}
		return builder.build();
	}

	public static Document fromCollation(Collation collation)
	{
		return fromBsonDocument(collation.asDocument());
	}

	public static Document fromCollation(BsonValue collation)
	{
		return fromBsonDocument(collation.asDocument());
	}

	/**
	 * The collation entry of command options, as BSON.
	 */
	public static Optional<BsonValue> getCollation(Document options)
	{
		Object collation = options.get("collation");
		return collation instanceof Document ? Optional.of(toBsonValue((Document) collation)) : Optional.empty();
	}

	/**
	 * The hint entry of command options, as BSON: an index name or a key document.
	 */
	public static Optional<BsonValue> getHint(Document options)
	{
		Object hint = options.get("hint");
		if (hint == null)
		{
			return Optional.empty();
		}
		return Optional.of(toBsonValue(new Document("hint", hint)).get("hint"));
	}

	/**
	 * Aggregation options from the options document of an aggregate command.
	 *
	 * @throws CollationException when its collation is invalid
	 */
	public static AggregationOptions toAggregationOptions(Document options) throws CollationException
	{
		AggregationOptions.Builder builder = AggregationOptions.builder();
		if (options == null)
		{
			return builder.build();
		}
		if (options.get("allowDiskUse") instanceof Boolean)
		{
			builder.allowDiskUse(options.getBoolean("allowDiskUse"));
		}
		if (options.get("bypassDocumentValidation") instanceof Boolean)
		{
			builder.bypassDocumentValidation(options.getBoolean("bypassDocumentValidation"));
		}
		if (options.get("maxTimeMS") instanceof Number)
		{
			builder.maxTime(((Number) options.get("maxTimeMS")).longValue(), TimeUnit.MILLISECONDS);
		}
		Object cursor = options.get("cursor");
		if (cursor instanceof Document && ((Document) cursor).get("batchSize") instanceof Number)
		{
			builder.batchSize(((Number) ((Document) cursor).get("batchSize")).intValue());
		}
		if (options.get("collation") instanceof Document)
		{
			builder.collation(toCollation((Document) options.get("collation")));
		}
		return builder.build();
	}
}
