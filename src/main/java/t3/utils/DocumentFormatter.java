package t3.utils;

import org.bson.Document;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;

/**
 * Documents as indented relaxed JSON for messages and logs.
 */
public final class DocumentFormatter
{
	private static final JsonWriterSettings SETTINGS = JsonWriterSettings.builder().outputMode(JsonMode.RELAXED).indent(true).build();

	private DocumentFormatter()
	{
	}

	public static String format(Document document)
	{
		return document == null ? "null" : document.toJson(SETTINGS);
	}
}
