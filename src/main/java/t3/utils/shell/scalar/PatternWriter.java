/*
 * Emits a regular expression as a Pattern.compile call with the quoted source and, when any flags
 * apply, a second argument that joins Pattern constant names with " | ". Pattern and
 * BsonRegularExpression inputs are first reduced to a source string and a flag-letter string. A
 * Pattern's int flags become letters through RegexFlags.toOptionString, so both inputs share the
 * same decoding loop.
 */
package t3.utils.shell.scalar;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.bson.BsonRegularExpression;
import org.pmw.tinylog.Logger;

import t3.utils.FormatOptions;
import t3.utils.RegexFlags;
import t3.utils.export.format.serializer.BaseValueSerializer;

class PatternWriter extends BaseValueSerializer {

    final MongoJavaCodeGenerator generator;

    PatternWriter(MongoJavaCodeGenerator generator) {
        super();
        this.generator = generator;
    }

    @Override
    public void write(Object value, StringBuilder sb, FormatOptions options) {
        String source;
        String flagString;
        if (value instanceof Pattern) {
            Pattern ptn = (Pattern) value;
            source = ptn.pattern();
            flagString = RegexFlags.toOptionString(ptn.flags());
        } else if (value instanceof BsonRegularExpression) {
            BsonRegularExpression bsrx = (BsonRegularExpression) value;
            source = bsrx.getPattern();
            // BSON options are already a letter string and are used as they are.
            flagString = bsrx.getOptions();
        } else {
            Logger.warn("Invalid Regex serialization: " + value);
            // Values of other types are logged and emit nothing.
            return;
        }

        var flb = new ArrayList<String>();
        // Each letter is mapped back to a flag value by RegexFlags.flagOf and tested against nine
        // Pattern constants. A value matching none of them adds nothing, and a repeated letter
        // adds its name again. If flagOf returns Pattern.CASE_INSENSITIVE for one letter and
        // Pattern.MULTILINE for another, the output is Pattern.compile("src",
        // Pattern.CASE_INSENSITIVE | Pattern.MULTILINE).
        for (char flc : flagString.toCharArray()) {
            int flag = RegexFlags.flagOf(flc);
            if ((flag & Pattern.CASE_INSENSITIVE) != 0) {
                flb.add("Pattern.CASE_INSENSITIVE");
            }
            if ((flag & Pattern.MULTILINE) != 0) {
                flb.add("Pattern.MULTILINE");
            }
            if ((flag & Pattern.DOTALL) != 0) {
                flb.add("Pattern.DOTALL");
            }
            if ((flag & Pattern.UNICODE_CASE) != 0) {
                flb.add("Pattern.UNICODE_CASE");
            }
            if ((flag & Pattern.CANON_EQ) != 0) {
                flb.add("Pattern.CANON_EQ");
            }
            if ((flag & Pattern.UNIX_LINES) != 0) {
                flb.add("Pattern.UNIX_LINES");
            }
            if ((flag & Pattern.LITERAL) != 0) {
                flb.add("Pattern.LITERAL");
            }
            if ((flag & Pattern.UNICODE_CHARACTER_CLASS) != 0) {
                flb.add("Pattern.UNICODE_CHARACTER_CLASS");
            }
            if ((flag & Pattern.COMMENTS) != 0) {
                flb.add("Pattern.COMMENTS");
            }
        }

        generator.addImport("java.util.regex.Pattern");
        // When no names were collected, the flags argument is left out entirely.
        append(sb, "Pattern.compile(" + generator.quote(source) + (flb.isEmpty() ? "" : ", " + String.join(" | ", flb)) + ")");
    }

}
