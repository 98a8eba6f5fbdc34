package t3.utils;

import com.mongodb.AggregationOptions;

import java.util.concurrent.TimeUnit;

import org.bson.BsonValue;
import org.bson.Document;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;

/**
 * Pretty JSON of aggregation stages and options for the aggregation viewer, indented with tabs.
 */
public final class JsonFormatter
{
	private JsonFormatter()
	{
	}

	/**
	 * The value as relaxed JSON indented with tabs; level tabs are added before every line but
	 * the first, so the text can continue a line that is already indented that far.
	 */
	public static String toJson(Object value, int level)
	{
		JsonWriterSettings settings = JsonWriterSettings.builder().outputMode(JsonMode.RELAXED).indent(true)
				.indentCharacters("\t").build();
		String json = new Document("v", value).toJson(settings);
		// The wrapper document adds one level and the "v" key; only the value's text is kept.
		String inner = json.substring(json.indexOf(':') + 1, json.lastIndexOf('}')).trim();
		String indent = "\t".repeat(Math.max(0, level));
		return inner.replace("\n\t", "\n" + indent);
	}

	/**
	 * The options as a JSON document of the set options and the collation.
	 */
	public static String formatOptions(AggregationOptions options, BsonValue collation)
	{
		Document document = new Document();
		if (options != null)
		{
			if (options.getAllowDiskUse() != null)
			{
				document.append("allowDiskUse", options.getAllowDiskUse());
			}
			if (options.getBatchSize() != null)
			{
				document.append("cursor", new Document("batchSize", options.getBatchSize()));
			}
			if (options.getMaxTime(TimeUnit.MILLISECONDS) > 0)
			{
				document.append("maxTimeMS", options.getMaxTime(TimeUnit.MILLISECONDS));
			}
			if (options.getBypassDocumentValidation() != null)
			{
				document.append("bypassDocumentValidation", options.getBypassDocumentValidation());
			}
		}
		if (collation != null)
		{
			document.append("collation", collation);
		}
		return toJson(document, 0);
	}
}
