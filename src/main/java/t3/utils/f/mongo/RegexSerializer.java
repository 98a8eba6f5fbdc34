/*
 * Writes a regular expression as a BSONRegExp constructor call taking the quoted pattern and, only
 * when options exist, a quoted options string. Java Pattern and BSON regular expressions are both
 * accepted and are reduced to a pattern and option-letter pair first.
 */
package t3.utils.f.mongo;

import java.util.Arrays;

import org.bson.BsonRegularExpression;
import org.pmw.tinylog.Logger;

import t3.utils.FormatOptions;
import t3.utils.RegexFlags;
import t3.utils.export.format.serializer.BaseValueSerializer;

class RegexSerializer extends BaseValueSerializer
{
    final MongoSerializer owner;

    RegexSerializer(MongoSerializer owner) {
        this.owner = owner;
    }

    /**
     * @see BaseValueSerializer#write(Object, StringBuilder, FormatOptions)
     */
    @Override
    public void write(Object item, StringBuilder buff, FormatOptions sink)
    {
        String pattern;
        String options;

        if(item instanceof java.util.regex.Pattern) {
            java.util.regex.Pattern value = (java.util.regex.Pattern) item;
            pattern = value.pattern();

            // Flag letters are sorted so the same flag set always yields the same options string,
            // whatever order RegexFlags returns them in.
            char[] flags = RegexFlags.toFlagString(value.flags()).toCharArray();
            Arrays.sort(flags);
            options = new String(flags);
        } else if(item instanceof BsonRegularExpression) {
            BsonRegularExpression value = (BsonRegularExpression) item;
            pattern = value.getPattern();
            options = value.getOptions();
        } else {
            Logger.warn("Invalid Regex serialization: " + item);
            return;
        }

        owner.addImport("BSONRegExp");
        // An empty options string drops the second argument, giving new BSONRegExp("a+") rather
        // than new BSONRegExp("a+", "").
        append(buff, "new BSONRegExp(" + owner.quote(pattern) + (options.isEmpty() ? "" : (", " + owner.quote(options))) + ")");
    }

}
