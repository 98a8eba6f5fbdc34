package t3.utils.codegen.bson;

import java.util.Arrays;
import java.util.regex.Pattern;

import org.bson.BsonRegularExpression;

import t3.utils.FormatOptions;
import t3.utils.RegexFlags;
import t3.utils.export.format.serializer.BaseValueSerializer;

/**
 * Writes a regular expression as a BsonRegularExpression of the pattern and its option letters,
 * sorted so that equal flag sets give the same text.
 */
class RegexSerializer extends BaseValueSerializer
{
	final BsonSerializer generator;

	RegexSerializer(BsonSerializer generator)
	{
		this.generator = generator;
	}

	@Override
	public void write(Object value, StringBuilder buffer, FormatOptions options)
	{
		String pattern;
		String flags;
		if (value instanceof Pattern)
		{
			pattern = ((Pattern) value).pattern();
			char[] letters = RegexFlags.toOptions(((Pattern) value).flags()).toCharArray();
			Arrays.sort(letters);
			flags = new String(letters);
		}
		else
		{
			pattern = ((BsonRegularExpression) value).getPattern();
			flags = ((BsonRegularExpression) value).getOptions();
		}
		generator.addImport("MongoDB.Bson");
		appendText(buffer, "new BsonRegularExpression(" + generator.quote(pattern) + ", " + generator.quote(flags) + ")");
	}
}
