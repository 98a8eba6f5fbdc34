/*
 * Writes a Java Pattern or a BSON regular expression as new Regex(pattern, options), and adds the
 * Regex import. The options argument is left out when there are no options. Any other value logs a
 * warning and writes nothing.
 */
package t3.utils.codegen.php;

import java.util.Arrays;
import java.util.regex.Pattern;

import org.bson.BsonRegularExpression;
import org.pmw.tinylog.Logger;

import t3.utils.FormatOptions;
import t3.utils.RegexFlags;
import t3.utils.export.format.serializer.BaseValueSerializer;

class RegexSerializer extends BaseValueSerializer {
    final PhpSerializer owner;

    RegexSerializer(PhpSerializer owner) {
        this.owner = owner;
    }

    @Override
    public void write(Object value, StringBuilder ln, FormatOptions ctx) {
        String pattern = null;
        String options = null;

        if (value instanceof Pattern) {
            Pattern regex = (Pattern) value;
            pattern = regex.pattern();
            // Flag letters are sorted so the same flags always give the same text, for example
            // "mi" is written as "im". Options from a BSON regular expression are used as given,
            // without sorting.
            char[] charArr = RegexFlags.toOptions(regex.flags()).toCharArray();
            Arrays.sort(charArr);
            options = new String(charArr);

        } else if (value instanceof BsonRegularExpression) {
            BsonRegularExpression regex = (BsonRegularExpression) value;
            pattern = regex.getPattern();
            options = regex.getOptions();

        } else {
            Logger.warn("Invalid Regex serialization: " + value);
            return;
        }

        owner.addImport("MongoDB\\BSON\\Regex");
        appendText(ln, "new Regex(" + PhpSerializer.quoteString(pattern) + (options.isEmpty() ? "" : ", " + PhpSerializer.quoteString(options)) + ")");
    }
}
