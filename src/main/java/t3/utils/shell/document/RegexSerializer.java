/*
 * Writes a regular expression as a new BsonRegularExpression(...) call. A java.util.regex.Pattern
 * has its flag bits turned into an option string by RegexFlags, while a BsonRegularExpression
 * supplies its options directly.
 */
package t3.utils.shell.document;

import java.util.regex.Pattern;

import org.bson.BsonRegularExpression;
import org.pmw.tinylog.Logger;

import t3.utils.FormatOptions;
import t3.utils.RegexFlags;
import t3.utils.export.format.serializer.BaseValueSerializer;

class RegexSerializer extends BaseValueSerializer {
	final MongoShellSerializer owner;

	RegexSerializer(MongoShellSerializer owner) {
		this.owner = owner;
	}

	@Override
	public void serialize(Object value, StringBuilder buffer, FormatOptions options) {
		String pattern;
		String flags;

		if(value instanceof Pattern) {
			Pattern re = (Pattern)value;
			pattern = re.pattern();
			flags = RegexFlags.toOptionString(re.flags());
		} else if(value instanceof BsonRegularExpression) {
			BsonRegularExpression bre = (BsonRegularExpression)value;
			pattern = bre.getPattern();
			flags = bre.getOptions();
		} else {
			Logger.warn("Invalid Regex serialization: " + value);
			// Any other type only logs a warning and writes nothing.
			return;
		}

	    owner.importClass("org.bson.BsonRegularExpression");
	    // The options argument is omitted when empty, so pattern a.c with no flags gives new
	    // BsonRegularExpression("a.c"), while flags i give new BsonRegularExpression("a.c", "i").
	    append(buffer, "new BsonRegularExpression("
	    		+ owner.quoteJava(pattern)
	    		+ (flags.isEmpty() ? "" : ", " + owner.quoteJava(flags))
	    		+ ")");
	}
}
