package t3.utils.codegen.python;

import java.util.Arrays;
import java.util.regex.Pattern;

import org.bson.BsonRegularExpression;

import t3.utils.FormatOptions;
import t3.utils.export.format.serializer.BaseValueSerializer;

/**
 * Writes a regular expression as a bson Regex of the pattern and its option letters, sorted so
 * that equal flag sets give the same text.
 */
class PythonRegexSerializer extends BaseValueSerializer {
    final PythonSerializer root;

    PythonRegexSerializer(PythonSerializer root) {
        this.root = root;
    }

    @Override
    public void write(Object value, StringBuilder buf, FormatOptions opts) {
        String pattern;
        String options;
        if (value instanceof Pattern) {
            pattern = ((Pattern) value).pattern();
            char[] letters = t3.utils.RegexFlags.toOptions(((Pattern) value).flags()).toCharArray();
            Arrays.sort(letters);
            options = new String(letters);
        } else {
            pattern = ((BsonRegularExpression) value).getPattern();
            options = ((BsonRegularExpression) value).getOptions();
        }
        root.addImport("bson.regex.Regex");
        append(buf, "Regex(" + root.quoteUnicode(pattern) + ", " + root.quoteUnicode(options) + ")");
    }
}
