/*
 * Writes a java.util.regex.Pattern or a BsonRegularExpression as a new BsonRegularExpression call,
 * so both produce the same generated type; other values are logged as a warning and write nothing.
 */
package t3.utils.f.scalars;

import java.util.regex.Pattern;

import org.bson.BsonRegularExpression;
import org.pmw.tinylog.Logger;

import t3.utils.FormatOptions;
import t3.utils.RegexFlags;
import t3.utils.export.format.serializer.BaseValueSerializer;

class RegexSerializer extends BaseValueSerializer {
    final JavaBsonFormatter registry;

    RegexSerializer(JavaBsonFormatter registry) {
        super();

        this.registry = registry;
    }

    @Override
    public void write(Object value, StringBuilder output, FormatOptions options) {
        String pattern;
        String flags;

        if (value instanceof Pattern) {
            Pattern regex = (Pattern)value;
            pattern = regex.pattern();
            // Pattern's integer flags are converted by RegexFlags into an options string.
            flags = RegexFlags.toOptions(regex.flags());
        } else if (value instanceof BsonRegularExpression) {
            BsonRegularExpression bre = (BsonRegularExpression) value;
            pattern = bre.getPattern();
            flags = bre.getOptions();

        } else {
            Logger.warn("Invalid Regex serialization: " + value);
            return;
        }

        registry.addImport("org.bson.BsonRegularExpression");
        // The options argument is left out when empty, so a pattern with no flags becomes a
        // one-argument call.
        append(output, "new BsonRegularExpression(" + registry.quote(pattern) + (flags.isEmpty() ? "" : ", " + registry.quote(flags)) + ")");
    }
}
