/*
 * Writes a Java Pattern or a BSON regular expression for Ruby as a $regex and $options document,
 * which goes back through the value dispatch. Any other object is logged and produces nothing.
 */
package t3.utils.codegen.ruby;

import java.util.Arrays;
import java.util.regex.Pattern;

import org.bson.BsonRegularExpression;
import org.bson.Document;
import org.pmw.tinylog.Logger;

import t3.utils.RegexFlags;
import t3.utils.FormatOptions;
import t3.utils.codegen.BaseValueSerializer;
import t3.utils.export.format.serializer.SerializerConfig;

class RubyRegexSerializer extends BaseValueSerializer {
    final RubySerializer root;

    public RubyRegexSerializer(RubySerializer root, SerializerConfig config) {
        super(root, config);
        this.root = root;
    }

    @Override
    public void write(Object obj, StringBuilder buf, FormatOptions opts) {
        String pattern;
        String option;

        if (obj instanceof Pattern) {
            Pattern p = (Pattern) obj;
            pattern = p.pattern();
            // Java flag bits become option letters through RegexFlags. Sorting gives a fixed
            // spelling whatever order they come in, so "xi" becomes "ix".
            char[] optionChars = RegexFlags.toOptions(p.flags()).toCharArray();
            Arrays.sort(optionChars);
            option = new String(optionChars);
        } else if (obj instanceof BsonRegularExpression) {
            BsonRegularExpression p = (BsonRegularExpression) obj;
            pattern = p.getPattern();
            // BSON options are used exactly as stored, with no sorting.
            option = p.getOptions();
        } else {
            Logger.warn("Invalid Regex serialization: " + obj);
            return;
        }

        // The pattern goes out as a quoted string and not as a /.../ literal, so a pattern a/b
        // with option i gives $regex "a/b" and $options "i".
        final Document regex = new Document();
        regex.append("$regex", pattern);
        regex.append("$options", option);
        writeValue(regex, buf, opts);
    }
}
